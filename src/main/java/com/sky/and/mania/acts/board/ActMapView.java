/*
 * Lists the places of posts as plain text in one TextView, and the header's left button closes the
 * screen. The list comes from the DATA extra as a transport string or, without it, from the LIST
 * entry of the map saved under the DATADOC key. DATA wins when both are present.
 */
package com.sky.and.mania.acts.board;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.util.Util;

/**
 * The places of posts (DATA: a list; or DATADOC: the docdat key a list was saved under), shown as
 * their names and coordinates. No map is drawn.
 */
public class ActMapView extends CommonActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map_view);
		findViewById(R.id.hdrLeft).setOnClickListener(this);
		SkyDataList list = new SkyDataList();
		if (getIntent().getStringExtra("DATA") != null) list.parseFromTransSt(getIntent().getStringExtra("DATA"));
		else if (getIntent().getStringExtra("DATADOC") != null) {
			// Only a non-null LIST replaces the empty list, so a saved map without it leaves the
			// text blank.
			SkyDataList saved = Util.getDocDatAsMap(getIntent().getStringExtra("DATADOC")).getAsSkyList("LIST");
			if (saved != null) list = saved;
		}
		StringBuilder sb = new StringBuilder();
		for (SkyDataMap one : list) {
			// Each place becomes one line, "name (lat, log)". For example, a place Park at 37.5
			// and 127.0 gives "Park (37.5, 127.0)" and a newline.
			sb.append(one.getAsString("POS_NM")).append(" (").append(one.getAsString("POS_LAT")).append(", ")
					.append(one.getAsString("POS_LOG")).append(")\n");
		}
		((TextView) findViewById(R.id.tvPos)).setText(sb.toString());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hdrLeft) finish();
	}

	/**
	 * The hooks CommonActivity requires do nothing here, since the screen neither reloads nor
	 * calls the web service.
	 */
	@Override public void doResume() {}
	@Override public void doPause() {}
	@Override public boolean aliveOrDie() { return true; }
	@Override public void OnSkyEvent(SkyEvent se) {}
	@Override public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {}
}
