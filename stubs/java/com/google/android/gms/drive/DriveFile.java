// Stand-in for the Google Drive API: a file picked on Drive; its metadata comes from the id only.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class DriveFile implements DriveResource {
	private final DriveId driveId;

	DriveFile(DriveId driveId) { this.driveId = driveId; }

	public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
		final Metadata metadata = new Metadata(driveId);
		return new PendingResult<MetadataResult>(new MetadataResult() {
			public Metadata getMetadata() { return metadata; }
		});
	}
}
