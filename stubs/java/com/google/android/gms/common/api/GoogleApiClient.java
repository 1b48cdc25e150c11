// Stand-in for Google Play services' GoogleApiClient: the services (Drive) are never reachable,
// so connect() tells the OnConnectionFailedListeners it failed (posted on the main looper), with
// no resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) { }

		public Builder addApi(Object api) { return this; }
		public Builder addScope(Object scope) { return this; }
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { return this; }
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { client.failedListeners.add(listener); return this; }
		public GoogleApiClient build() { return client; }
	}

	private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting = false;

	public void connect() {
		connecting = true;
		handler.post(new Runnable() {
			public void run() {
				if (!connecting) return;
				connecting = false;
				for (OnConnectionFailedListener l : new ArrayList<OnConnectionFailedListener>(failedListeners))
					l.onConnectionFailed(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
			}
		});
	}

	public void disconnect() { connecting = false; }

	public boolean isConnected() { return false; }

	public boolean isConnecting() { return connecting; }
}
