// Stand-in for Google Play services: the outcome of a failed GoogleApiClient connection. The
// stand-in client always connects, so none is made; a result would have no resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	private final int errorCode;

	public ConnectionResult(int errorCode) { this.errorCode = errorCode; }

	public int getErrorCode() { return errorCode; }

	public boolean hasResolution() { return false; }

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution (stand-in)");
	}

	@Override public String toString() { return "ConnectionResult{errorCode=" + errorCode + "}"; }
}
