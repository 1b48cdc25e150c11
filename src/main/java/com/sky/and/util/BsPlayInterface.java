package com.sky.and.util;

import com.sky.and.data.SkyDataMap;

/** Told when BsUtil starts or stops playing a stream (map with BRD_SEQ, BS_URL, TIT). */
public interface BsPlayInterface {
	void playStarted(SkyDataMap data);
	void playStopped(SkyDataMap data);
}
