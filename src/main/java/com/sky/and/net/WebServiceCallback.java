package com.sky.and.net;

import com.sky.and.data.SkyDataMap;

public interface WebServiceCallback {
	/**
	 * Runs on the thread that started the call. result is the whole reply (never null), param the
	 * request map.
	 */
	void webResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param);
}
