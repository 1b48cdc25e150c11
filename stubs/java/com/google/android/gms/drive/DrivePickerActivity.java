// Stand-in for the Drive app's picker screen: lists by title the items on the stand-in's Drive
// (Drive.putItemForTest) that the MIME types asked for match (with none asked, the files, folders
// left out) and returns the one tapped as RESULT_OK with its DriveId; back returns RESULT_CANCELED.
package com.google.android.gms.drive;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrivePickerActivity extends ListActivity {
	static final String EXTRA_MIME_TYPES = "mime_types";

	private final List<Metadata> shown = new ArrayList<Metadata>();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] mimeTypes = getIntent().getStringArrayExtra(EXTRA_MIME_TYPES);
		List<String> titles = new ArrayList<String>();
		synchronized (Drive.class) {
			for (Metadata m : Drive.items) {
				boolean match = mimeTypes == null ? !DriveFolder.MIME_TYPE.equals(m.mimeType) : Arrays.asList(mimeTypes).contains(m.mimeType);
				if (!match) continue;
				shown.add(m);
				titles.add(m.getTitle());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, shown.get(position).getDriveId()));
		finish();
	}
}
