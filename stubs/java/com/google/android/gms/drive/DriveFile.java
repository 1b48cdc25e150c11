// Stand-in for the Google Drive API: an item picked on the stand-in's Drive; its metadata is that
// item's.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class DriveFile implements DriveResource {
	private final DriveId driveId;

	DriveFile(DriveId driveId) { this.driveId = driveId; }

	public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
		final Metadata metadata = Drive.find(driveId);
		return new PendingResult<MetadataResult>(new MetadataResult() {
			public Metadata getMetadata() { return metadata; }
		});
	}
}
