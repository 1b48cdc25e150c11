package com.sky.and.mania.acts.join;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.sky.and.data.SkyDataMap;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Gets an OAuth token for the picked Google account, reads the account's profile with it and
 * hands JoinSelect {EML, NICK, PRF_URL} (EML alone when the profile cannot be read). Auth errors
 * go to JoinSelect.handleGoogleException.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {
	
	private static final String TAG = "AbstractGetNameTask";
	private static final String PROFILE_URL = "https://www.googleapis.com/oauth2/v1/userinfo?access_token=";
	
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
		try {
			JSONObject profile = new JSONObject(readProfile(token));
			if (profile.has("name")) info.put("NICK", profile.getString("name"));
			if (profile.has("picture")) info.put("PRF_URL", profile.getString("picture"));
		} catch (Exception e) {
			Log.d(TAG, "profile not read: " + e);
		}
		mActivity.callBackGoogleData(info);
		return null;
	}
	
	private String readProfile(String token) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(PROFILE_URL + URLEncoder.encode(token, "UTF-8")).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(10000);
		try {
			if (con.getResponseCode() != 200) throw new IOException("HTTP " + con.getResponseCode());
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int n;
			while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
			is.close();
			return bos.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
