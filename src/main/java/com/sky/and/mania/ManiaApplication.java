package com.sky.and.mania;

import android.app.Application;

import com.sky.and.data.DbHelper;
import com.sky.and.net.SkyWebServiceCaller;

/**
 * The app's Application: hands itself to doc and SkyWebServiceCaller before any screen runs,
 * readies the helper singletons and starts PushService if it is not running.
 */
public class ManiaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		doc.setApplication(this);
		SkyWebServiceCaller.setApplication(this);
		
		DbHelper.getInstance();
		PushProcessor.git();
		LocationWorker.getInstance();
		
		doc.git().startPutServiceIfStop();
	}
}
