package com.sky.and.mania.acts.cas;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Brings pagePointGet's "video loaded" message (213421) back to the main thread. */
public class PointGetHandler extends Handler {
	private final pagePointGet page;

	public PointGetHandler(pagePointGet page) {
		super(Looper.getMainLooper());
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 213421) page.kmVideoLoadDone();
	}
}
