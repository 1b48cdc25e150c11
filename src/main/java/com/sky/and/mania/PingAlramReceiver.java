package com.sky.and.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of Starter's 6-hourly alarm: restarts PushService if it has stopped.
 */
public class PingAlramReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		doc.git().startPutServiceIfStop();
	}
}
