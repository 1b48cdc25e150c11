package com.sky.and.mania.acts.board;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;

/**
 * Shows the positions of the DATA extra (a list of POS_NM, POS_LAT, POS_LOG), one line each. No map
 * service is used here, so the places are given by name and coordinates.
 */
public class ActMapView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SkyDataList list = new SkyDataList();
		if (getIntent().getStringExtra("DATA") != null) list.parseFromTransSt(getIntent().getStringExtra("DATA"));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i).getAsString("POS_NM")).append("\n").append(list.get(i).getAsString("POS_LAT"))
					.append(", ").append(list.get(i).getAsString("POS_LOG")).append("\n\n");
		}
		TextView tv = new TextView(this);
		tv.setPadding(24, 24, 24, 24);
		tv.setText(sb.toString());
		setContentView(tv);
	}
}
