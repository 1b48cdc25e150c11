// Stand-in for Google Play services auth: no network. getToken returns a token made on this
// device for the account and scope, so a sign-in task can go on with the account e-mail.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		if (accountName == null || accountName.length() == 0) throw new GoogleAuthException("BadUsername");
		return "standin-" + UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes("UTF-8"));
	}
}
