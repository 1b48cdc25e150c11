package com.sky.and.mania.acts.join;

import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.sky.and.data.SkyDataMap;

import java.io.IOException;

/**
 * Gets an OAuth token for the picked Google account and hands JoinSelect {EML} (no profile is read
 * over the network). Auth errors go to JoinSelect.handleGoogleException.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {
	
	protected JoinSelect mActivity;
	protected String mScope;
	protected String mEmail;
	
	AbstractGetNameTask(JoinSelect activity, String email, String scope) {
		this.mActivity = activity;
		this.mScope = scope;
		this.mEmail = email;
	}
	
	/** The token for mEmail and mScope. */
	protected abstract String fetchToken() throws IOException, GoogleAuthException;
	
	@Override
	protected Void doInBackground(Void... params) {
		String token;
		try {
			token = fetchToken();
		} catch (Exception e) {
			mActivity.handleGoogleException(e);
			return null;
		}
		if (token == null) return null;
		
		SkyDataMap info = new SkyDataMap();
		info.put("EML", mEmail);
		mActivity.callBackGoogleData(info);
		return null;
	}
}
