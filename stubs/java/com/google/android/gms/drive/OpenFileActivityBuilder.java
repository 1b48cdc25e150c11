// Stand-in for the Google Drive API: the Drive file picker. build() gives the IntentSender that
// opens DrivePickerActivity (a stand-in, declared in the manifest) for the MIME types set, and
// refuses a client that is not connected.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {
	public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

	private String[] mimeTypes = null;

	public OpenFileActivityBuilder setMimeType(String[] mimeTypes) { this.mimeTypes = mimeTypes; return this; }

	public IntentSender build(GoogleApiClient client) {
		if (client == null || !client.isConnected()) throw new IllegalStateException("Client must be connected");
		Intent intent = new Intent(client.getContext(), DrivePickerActivity.class);
		intent.putExtra(DrivePickerActivity.EXTRA_MIME_TYPES, mimeTypes);
		return PendingIntent.getActivity(client.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender();
	}
}
