package com.sky.and.event;

import android.view.View;

/**
 * A click passed from a list or widget to its OnSkyListener: obj is the source (usually the row's
 * parent view), objValue the clicked view, intValue the position, extraValue the row data.
 */
public class SkyEvent {
	public View obj;
	public Object objValue;
	public int intValue;
	public Object extraValue;

	public SkyEvent(View obj, Object objValue, int intValue) {
		this(obj, objValue, intValue, null);
	}

	public SkyEvent(View obj, Object objValue, int intValue, Object extraValue) {
		this.obj = obj;
		this.objValue = objValue;
		this.intValue = intValue;
		this.extraValue = extraValue;
	}
}
