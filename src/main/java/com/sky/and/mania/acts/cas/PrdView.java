/*
 * Shows a product's detail page in a WebView loaded from CNT_URL, taken from the map passed in the
 * "DATA" extra. The buy button opens PrdBuyForm with the same map serialized again. Each doResume
 * closes this screen once Point.isBought is set, which PrdBuyForm does after a successful
 * purchase.
 */
package com.sky.and.mania.acts.cas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;

public class PrdView extends CommonActivity {
	private TextView hdrTitle 		= null;
	private WebView wvCont 			= null;
	private View butBuy				= null;
	private SkyDataMap data			= new SkyDataMap();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String tstr = getIntent().getStringExtra("DATA");
		if(tstr==null) finish();
		data.parseFromTransSt(tstr);
		setUpLayout();
		setUpData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	

///////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Layout관련
	private void setUpLayout() {
		setContentView(R.layout.act_pntprd_view);
		
		findViewById(R.id.hdrLeft).setOnClickListener(this);
		
		hdrTitle 		= (TextView) findViewById(R.id.hdrTitle);
		wvCont 			= (WebView) findViewById(R.id.wvCont);
 		butBuy 			= findViewById(R.id.butBuy);
 		
 		// Fits the page to the screen and enables JavaScript and pinch zoom with the built-in
 		// controls. The plain WebViewClient keeps link clicks loading inside this WebView instead
 		// of handing them to a browser.
 		wvCont.getSettings().setLoadWithOverviewMode(true); 
 		wvCont.getSettings().setJavaScriptEnabled(true);
 		wvCont.getSettings().setSupportZoom(true); 
 		wvCont.getSettings().setBuiltInZoomControls(true);
        wvCont.setWebViewClient(new WebViewClient());
 
 		butBuy.setOnClickListener(this);
	}

	protected boolean isCanBeforeLogin() { return true; }
	private void setUpData () {
		String url = data.getAsString("CNT_URL");
		wvCont.loadUrl(url);
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Life cycle관련	--> doResume / doPause
	@Override public boolean aliveOrDie(){ return true; }
	
	@Override
	public void doResume() {	
		// Set by PrdBuyForm after a successful purchase, so going back from the form also leaves
		// the product page.
		if(Point.isBought) {
			finish();
		}
	}
	
	@Override
	public void doPause() {
	}	
	@Override public void onClick(View v) {
		int tid = v.getId();
		
		if(tid==R.id.hdrLeft){
			finish();
		} else if(tid==R.id.butBuy){
			Intent intent = new Intent(this, PrdBuyForm.class);
			// Passes the product map on unchanged; PrdBuyForm parses it back. CLEAR_TOP with
			// SINGLE_TOP reuses an existing PrdBuyForm in the back stack and removes the
			// activities above it.
			intent.putExtra("DATA", data.toTransString());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} 
	}

	/**
	 * As in PrdBuyForm, a task-root instance calls goToHome and finishes with no exit animation.
	 */
	@Override public void finish() {
		if(isTaskRoot()) {
			goToHome();
			super.finish();
			overridePendingTransition(0, 0);
		} else {
			super.finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void OnSkyEvent(SkyEvent se) {
		se.obj.getId();

	}
	
	
	@Override
	public void doWebResultCallback(String module, String id, int resultcode,
			SkyDataMap result, SkyDataMap param) {
	}	
}
