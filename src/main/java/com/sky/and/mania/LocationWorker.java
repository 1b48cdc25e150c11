package com.sky.and.mania;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Shared location source. While at least one observer is registered it listens to the enabled
 * GPS and network providers and passes every fix to the observers; it stops listening when the
 * last observer is removed.
 */
public class LocationWorker implements LocationListener {
	
	private static final long MIN_TIME_MS = 5000;
	private static final float MIN_DIST_M = 10;
	// A fix older than this is not "valid" for distance lists.
	private static final long VALID_MS = 30 * 60 * 1000L;
	
	private static LocationWorker me = null;
	
	private final ArrayList<LocationObsInterface> observers = new ArrayList<LocationObsInterface>();
	private Location current = null;
	private boolean listening = false;
	
	private LocationWorker() {
	}
	
	public static LocationWorker getInstance() {
		if (me == null) {
			me = new LocationWorker();
		}
		return me;
	}
	
	public static boolean hasLocationPermission(Context context) {
		return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
	
	public static boolean isOnGps(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	private LocationManager getManager() {
		Context context = doc.getApplication();
		if (context == null || !hasLocationPermission(context)) return null;
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public void addLocationObserver(LocationObsInterface obs) {
		addLocationObserver(obs, false);
	}
	
	/**
	 * With fresh false the observer is told the last known fix at once; with fresh true it waits
	 * for a new one.
	 */
	public void addLocationObserver(LocationObsInterface obs, boolean fresh) {
		if (obs == null) return;
		if (!observers.contains(obs)) observers.add(obs);
		startListening();
		if (!fresh) {
			Location loc = getCurrentLocation();
			if (loc != null) obs.LocationChanged(loc);
		}
	}
	
	public void removeLocationObserver(LocationObsInterface obs) {
		observers.remove(obs);
		if (observers.isEmpty()) stopListening();
	}
	
	/** The latest fix, or the best last known one; null when none or no permission. */
	public Location getCurrentLocation() {
		LocationManager lm = getManager();
		if (lm != null) {
			try {
				for (String provider : lm.getProviders(true)) {
					Location loc = lm.getLastKnownLocation(provider);
					if (isNewer(loc, current)) current = loc;
				}
			} catch (SecurityException e) { }
		}
		return current;
	}
	
	/** The current location only if it is recent enough, else null. */
	public Location getValidCurrentLocation() {
		Location loc = getCurrentLocation();
		if (loc != null && System.currentTimeMillis() - loc.getTime() <= VALID_MS) return loc;
		return null;
	}
	
	private static boolean isNewer(Location loc, Location than) {
		return loc != null && (than == null || loc.getTime() > than.getTime());
	}
	
	private void startListening() {
		if (listening) return;
		LocationManager lm = getManager();
		if (lm == null) return;
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (lm.isProviderEnabled(provider)) {
					lm.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DIST_M, this, Looper.getMainLooper());
					listening = true;
				}
			}
		} catch (SecurityException e) { }
	}
	
	private void stopListening() {
		if (!listening) return;
		listening = false;
		LocationManager lm = getManager();
		if (lm != null) lm.removeUpdates(this);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if (isNewer(location, current)) current = location;
		// A copy, because observers may remove themselves while being told.
		for (LocationObsInterface obs : new ArrayList<LocationObsInterface>(observers)) {
			obs.LocationChanged(location);
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	@Override
	public void onProviderEnabled(String provider) {}
	
	@Override
	public void onProviderDisabled(String provider) {}
}
