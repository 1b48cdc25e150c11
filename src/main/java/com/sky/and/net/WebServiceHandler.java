package com.sky.and.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sky.and.data.SkyDataMap;
import com.sky.and.util.Util;

/**
 * Brings a SkyWebServiceCaller reply back to the thread that made the call and hands it to the
 * callback.
 */
public class WebServiceHandler extends Handler {
	private SkyWebServiceCaller caller;
	private WebServiceCallback callback;

	public WebServiceHandler(SkyWebServiceCaller caller, WebServiceCallback callback) {
		super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
		this.caller = caller;
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != SkyWebServiceCaller.WEB_ACTION || !(msg.obj instanceof SkyDataMap)) return;
		SkyDataMap r = (SkyDataMap) msg.obj;
		// The caller pushed the wait popup only when WAIT_YN is Y.
		if (r.isEqual("WAIT_YN", "Y")) Util.hideWaitPopup();
		int resultcode;
		try {
			resultcode = Integer.parseInt(r.getAsString("ResultCode").trim());
		} catch (Exception e) {
			resultcode = -100;
		}
		String module = r.getAsString(SkyWebServiceCaller.ModuleKey);
		String id = r.getAsString(SkyWebServiceCaller.idKey);
		SkyDataMap param = (SkyDataMap) r.get("PARAMETER");
		if (callback != null) callback.webResultCallback(module, id, resultcode, r, param);
	}
}
