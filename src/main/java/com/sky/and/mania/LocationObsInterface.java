package com.sky.and.mania;

import android.location.Location;

/**
 * Receives fixes from LocationWorker while registered with addLocationObserver.
 */
public interface LocationObsInterface {
	public void LocationChanged(Location location);
}
