/*
 * Shows the SATS list of the "board" extra through SatListAdapter in laySatList. Every close
 * reports RESULT_OK with the list as a transport string under "sats".
 */
package com.sky.and.mania.acts.board;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;

/** All replies of the "board" extra (its SATS); hands them back as "sats". Replying stays in BoardView. */
public class BoardSatList extends CommonActivity {
	private SkyDataMap board = new SkyDataMap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_board_sat_list);
		board.parseFromTransSt(getIntent().getStringExtra("board"));
		findViewById(R.id.hdrLeft).setOnClickListener(this);
		new SatListAdapter(this, (LinearLayout) findViewById(R.id.laySatList)).setList(board.getAsSkyList("SATS"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hdrLeft) finish();
	}

	@Override
	public void finish() {
		SkyDataList sats = board.getAsSkyList("SATS");
		setResult(RESULT_OK, new Intent().putExtra("sats", (sats == null ? new SkyDataList() : sats).toTransString()));
		super.finish();
	}

	@Override public void doResume() {}
	@Override public void doPause() {}
	@Override public boolean aliveOrDie() { return true; }
	@Override public void OnSkyEvent(SkyEvent se) {}
	@Override public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {}
}
