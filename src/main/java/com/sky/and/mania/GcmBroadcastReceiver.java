package com.sky.and.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sky.and.data.SkyDataMap;

/**
 * Receives the GCM message (com.google.android.c2dm.intent.RECEIVE) and hands its data, one
 * field an extra, to PushProcessor. Runs on the main thread.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) return;
		SkyDataMap data = new SkyDataMap();
		for (String key : extras.keySet()) data.put(key, extras.getString(key));
		PushProcessor.git().process(data);
	}
}
