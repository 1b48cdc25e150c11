/*
 * Callback interface through which a SkyEvent reaches its receiver.
 */
package com.sky.and.event;

public interface OnSkyListener {
	void OnSkyEvent(SkyEvent se);
}
