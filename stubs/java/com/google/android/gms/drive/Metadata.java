// Stand-in for the Google Drive API: an item on the stand-in's Drive (see Drive.putItemForTest):
// its id, title, MIME type and whether it is shared.
package com.google.android.gms.drive;

public class Metadata {
	private final DriveId driveId;
	private final String title;
	final String mimeType;
	private final boolean shared;

	Metadata(DriveId driveId, String title, String mimeType, boolean shared) {
		this.driveId = driveId;
		this.title = title;
		this.mimeType = mimeType;
		this.shared = shared;
	}

	public DriveId getDriveId() { return driveId; }

	public String getTitle() { return title; }

	public boolean isShared() { return shared; }
}
