// Stand-in for Google Cloud Messaging: no network. register() returns a registration id made on
// this device (random, kept per app and project number in SharedPreferences), so it stays stable.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public static GoogleCloudMessaging getInstance(Context context) { return new GoogleCloudMessaging(context); }

	public String register(String projectNumber) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
		String key = "regid_" + projectNumber;
		String regid = prefs.getString(key, null);
		if (regid == null) {
			regid = "standin-" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, regid).commit();
		}
		return regid;
	}
}
