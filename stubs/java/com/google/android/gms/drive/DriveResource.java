// Stand-in for the Google Drive API: an item whose metadata can be asked for.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface DriveResource {
	interface MetadataResult {
		Metadata getMetadata();
	}

	PendingResult<MetadataResult> getMetadata(GoogleApiClient client);
}
