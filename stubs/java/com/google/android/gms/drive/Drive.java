// Stand-in for the Google Drive API (Play services): the API and scope tokens the client is built
// with, and DriveApi. Drive is never reachable here (see GoogleApiClient).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

public class Drive {
	public static final Object API = "Drive.API";
	public static final Object SCOPE_FILE = "https://www.googleapis.com/auth/drive.file";

	public static class DriveApi {
		public static DriveFile getFile(GoogleApiClient client, DriveId driveId) { return new DriveFile(driveId); }

		public static OpenFileActivityBuilder newOpenFileActivityBuilder() { return new OpenFileActivityBuilder(); }
	}
}
