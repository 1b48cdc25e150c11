package com.sky.and.mania.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service kept alive for push handling; doc.startPutServiceIfStop starts it when
 * isRunning() is false.
 */
public class PushService extends Service {
	
	private static boolean running = false;
	
	public static boolean isRunning() {
		return running;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		running = true;
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
