// Stand-in for Google Play services' GoogleApiClient, as on a phone that has the Drive app:
// connect() always succeeds and tells the ConnectionCallbacks (posted on the main looper).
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
		private final GoogleApiClient client;

		public Builder(Context context) { client = new GoogleApiClient(context); }

		public Builder addApi(Object api) { return this; }
		public Builder addScope(Object scope) { return this; }
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { client.callbacks.add(callbacks); return this; }
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { return this; }
		public GoogleApiClient build() { return client; }
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting = false;
	private boolean connected = false;

	private GoogleApiClient(Context context) { this.context = context; }

	/** The context the client was built with (the Drive picker is started from it). */
	public Context getContext() { return context; }

	public void connect() {
		connecting = true;
		handler.post(new Runnable() {
			public void run() {
				if (!connecting) return;
				connecting = false;
				connected = true;
				for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) c.onConnected(null);
			}
		});
	}

	public void disconnect() { connecting = false; connected = false; }

	public boolean isConnected() { return connected; }

	public boolean isConnecting() { return connecting; }
}
