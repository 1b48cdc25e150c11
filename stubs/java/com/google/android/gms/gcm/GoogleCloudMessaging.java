// Stand-in for Google Cloud Messaging: no network. register() returns a registration id made on
// this device (random, kept per app and project number in SharedPreferences), so it stays stable.
// deliver() plays the GCM service: it hands a server's message to the app that registered the id
// in this same process, as GCM does (a RECEIVE broadcast to the app's receiver with the message's
// data as extras). An id no app in this process registered reaches nobody.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class GoogleCloudMessaging {
	/** The apps that registered in this process and their ids (weak: a closed app drops out). */
	private static final Map<Context, String> REGISTERED = new WeakHashMap<Context, String>();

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
		synchronized (REGISTERED) { REGISTERED.put(context, regid); }
		return regid;
	}

	/** Sends data to the app holding regid, on its main thread. */
	public static void deliver(String regid, Map<String, String> data) {
		Context app = null;
		synchronized (REGISTERED) {
			for (Map.Entry<Context, String> e : REGISTERED.entrySet()) if (e.getValue().equals(regid)) app = e.getKey();
		}
		if (app == null) return;
		final Context to = app;
		final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(to.getPackageName()).addCategory(to.getPackageName());
		for (Map.Entry<String, String> e : data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { to.sendBroadcast(intent, to.getPackageName() + ".permission.C2D_MESSAGE"); }
		});
	}
}
