// Stand-in for the Google Drive API: the id of a Drive item, as the picker would return it.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveId implements Parcelable {
	private final String resourceId;

	public DriveId(String resourceId) { this.resourceId = resourceId; }

	public String getResourceId() { return resourceId; }

	@Override public int describeContents() { return 0; }

	@Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(resourceId); }

	public static final Parcelable.Creator<DriveId> CREATOR = new Parcelable.Creator<DriveId>() {
		public DriveId createFromParcel(Parcel in) { return new DriveId(in.readString()); }
		public DriveId[] newArray(int size) { return new DriveId[size]; }
	};
}
