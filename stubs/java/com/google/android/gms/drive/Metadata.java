// Stand-in for the Google Drive API: an item's metadata. Nothing is reachable on Drive, so an item
// is never known as shared.
package com.google.android.gms.drive;

public class Metadata {
	private final DriveId driveId;

	public Metadata(DriveId driveId) { this.driveId = driveId; }

	public DriveId getDriveId() { return driveId; }

	public String getTitle() { return driveId.getResourceId(); }

	public boolean isShared() { return false; }
}
