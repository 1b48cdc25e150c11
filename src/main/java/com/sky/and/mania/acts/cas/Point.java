package com.sky.and.mania.acts.cas;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.CommonActivity;

/**
 * The points screen (menu class acts.cas.Point). Only the class is referenced so far; its
 * content comes with the hearts and points job.
 */
public class Point extends CommonActivity {
	
	@Override public void doResume() {}
	@Override public void doPause() {}
	@Override public boolean aliveOrDie() { return true; }
	@Override public void OnSkyEvent(SkyEvent se) {}
	@Override public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {}
}
