// Stand-in for the Google Drive API (Play services): the API and scope tokens the client is built
// with, DriveApi, and the stand-in's Drive: the items a run puts on it (putItemForTest), which the
// picker (DrivePickerActivity) offers and Metadata describes.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class Drive {
	public static final Object API = "Drive.API";
	public static final Object SCOPE_FILE = "https://www.googleapis.com/auth/drive.file";

	static final List<Metadata> items = new ArrayList<Metadata>();

	/** Test/run hook: puts an item on the Drive; a folder has DriveFolder.MIME_TYPE. */
	public static synchronized void putItemForTest(String resourceId, String title, String mimeType, boolean shared) {
		items.add(new Metadata(new DriveId(resourceId), title, mimeType, shared));
	}

	/** Test/run hook: empties the Drive. */
	public static synchronized void clearForTest() { items.clear(); }

	static synchronized Metadata find(DriveId driveId) {
		for (Metadata m : items) if (m.getDriveId().getResourceId().equals(driveId.getResourceId())) return m;
		return null;
	}

	public static class DriveApi {
		public static DriveFile getFile(GoogleApiClient client, DriveId driveId) { return new DriveFile(driveId); }

		public static OpenFileActivityBuilder newOpenFileActivityBuilder() { return new OpenFileActivityBuilder(); }
	}
}
