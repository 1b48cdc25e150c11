package com.sky.and.mania.acts.join;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;

/**
 * Name task run while JoinSelect is in front: a recoverable auth error goes back to the screen,
 * which asks the user through the error's intent.
 */
public class GetNameInForeground extends AbstractGetNameTask {
	
	public GetNameInForeground(JoinSelect activity, String email, String scope) {
		super(activity, email, scope);
	}
	
	@Override
	protected String fetchToken() throws IOException, GoogleAuthException {
		return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
	}
}
