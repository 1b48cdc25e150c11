/*
 * Shows two server-hosted agreement pages in web views and lets the user either go back to
 * JoinSelect or continue to JoinForm. The "DATA" string extra it receives is carried unchanged
 * into JoinForm. The pages are requested once, on the first doResume after the layout exists, and
 * isLoaded keeps later resumes from reloading them.
 */
package com.sky.and.mania.acts.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;
import com.sky.and.util.Util;

public class Agree extends CommonActivity{

	/**
	 * Set on the first doResume so the two pages load only once per activity instance.
	 */
	private boolean isLoaded = false;
	private TextView hdrTitle = null;
	private WebView wvCont1 = null;
	private WebView wvCont2 = null;
	private View butClose = null;
	private View butOk = null;
	/**
	 * Raw "DATA" extra, kept only to be passed on to JoinForm when the user agrees.
	 */
	private String data = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		data = getIntent().getStringExtra("DATA");
		setLayout();
	}

	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so the getIntent call below reads the new extra rather than
		// the one from onCreate.
		setIntent(intent);

		data = getIntent().getStringExtra("DATA");
	}
	
	private void setLayout(){
		setContentView(R.layout.act_agree);
		
		/* getting ids */
		hdrTitle = (TextView) findViewById(R.id.hdrTitle);
		wvCont1 = (WebView) findViewById(R.id.wvCont1);
		wvCont2 = (WebView) findViewById(R.id.wvCont2);
		butClose = findViewById(R.id.butClose);
		butOk = findViewById(R.id.butOk);

		/* main process */
		hdrTitle.setText(Util.getString(R.string.senten_agree_rule));
		
		/* Listeners */
		findViewById(R.id.hdrLeft).setOnClickListener(this);
		butClose.setOnClickListener(this);
		butOk.setOnClickListener(this);
		
		wvCont1.getSettings().setLoadWithOverviewMode(true);
		wvCont2.getSettings().setLoadWithOverviewMode(true);
	}
	
	@Override
	public void onBackPressed() { 
		goBack();
	}

	@Override
	protected void onDestroy() { super.onDestroy(); }
	
	@Override
	public void OnSkyEvent(SkyEvent se) {
		se.obj.getId();
	}
	@Override public boolean aliveOrDie() { return true; }
	@Override public void doResume() {

		// doResume runs after onCreate has built the views, so both web views exist here; each
		// page URL carries the app's ManiaCode as MNA_CD.
		if(!isLoaded){
			isLoaded = true;
			wvCont1.loadUrl( doc.git().getHttpHost() + "/etcs/mob_agree.sky?MNA_CD=" + getResources().getString(R.string.ManiaCode) );
			wvCont2.loadUrl( doc.git().getHttpHost() + "/etcs/mob_private.sky?MNA_CD=" + getResources().getString(R.string.ManiaCode) );
		}
		
	}
	@Override public void doPause() { }

	@Override
	public void doWebResultCallback(String module, String id, int resultcode,SkyDataMap result, SkyDataMap param) { }

	@Override
	public void onClick(View v) {
		int tid = v.getId();
		// The close button and the header's left button behave the same as the back key.
		if(tid == R.id.butClose || tid == R.id.hdrLeft) {
			goBack();
		} else if(tid == R.id.butOk) {
			Intent intent = new Intent(this, JoinForm.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing JoinForm and delivers the extra through
			// its onNewIntent.
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			intent.putExtra("DATA", data);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Returns to the join choice screen and finishes this activity.
	 */
	private void goBack(){
		Intent intent = new Intent(this, JoinSelect.class);
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		startActivity(intent);
		finish();
	}
	
}
