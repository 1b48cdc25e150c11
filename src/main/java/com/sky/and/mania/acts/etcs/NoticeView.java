package com.sky.and.mania.acts.etcs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;

/**
 * The popup notice (extra "popnoti", a trans string): title NOTI_TIT and text NOTI_CONT. When the
 * notice names a target (NOTI_MNU or NOTI_CLS) a "go" button sets needAfterPop and closes, so the
 * menu screen below opens the target on resume.
 */
public class NoticeView extends CommonActivity {
	
	private SkyDataMap popnoti = new SkyDataMap();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice_view);
		findViewById(R.id.butClose).setOnClickListener(this);
		findViewById(R.id.butGo).setOnClickListener(this);
		setUpData();
	}
	
	@Override
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		setUpData();
	}
	
	private void setUpData() {
		popnoti = new SkyDataMap();
		String st = getIntent().getStringExtra("popnoti");
		if (st != null) popnoti.parseFromTransSt(st);
		
		((TextView) findViewById(R.id.tvTitle)).setText(popnoti.getAsString("NOTI_TIT"));
		((TextView) findViewById(R.id.tvCont)).setText(popnoti.getAsString("NOTI_CONT"));
		boolean hasTarget = popnoti.checkSt("NOTI_MNU") || popnoti.checkSt("NOTI_CLS");
		findViewById(R.id.butGo).setVisibility(hasTarget ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		int tid = v.getId();
		if (tid == R.id.butGo) {
			needAfterPop = true;
			finish();
		} else if (tid == R.id.butClose) {
			finish();
		}
	}
	
	@Override public void doResume() {}
	@Override public void doPause() {}
	@Override public boolean aliveOrDie() { return true; }
	@Override public void OnSkyEvent(SkyEvent se) {}
	@Override public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {}
}
