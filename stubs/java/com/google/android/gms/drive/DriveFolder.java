// Stand-in for the Google Drive API: the folder MIME type.
package com.google.android.gms.drive;

public class DriveFolder {
	public static final String MIME_TYPE = "application/vnd.google-apps.folder";
}
