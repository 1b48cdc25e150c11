// Stand-in for the Google Drive API: the Drive file picker. No client ever connects here, so
// build() refuses, as it does for a client that is not connected.
package com.google.android.gms.drive;

import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {
	public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

	public OpenFileActivityBuilder setMimeType(String[] mimeTypes) { return this; }

	public IntentSender build(GoogleApiClient client) {
		if (client == null || !client.isConnected()) throw new IllegalStateException("Client must be connected");
		return null;
	}
}
