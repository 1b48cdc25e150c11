/*
 * Activity that shows one page from its intent's extras in a WebView, with a header back button.
 * The title is applied in onCreate and on each new intent, but the URL is loaded only in doResume
 * and is guarded by isLoaded, so it loads once per intent rather than on every resume. onNewIntent
 * swaps in the new intent and clears isLoaded, so the next resume loads the new URL. Back walks
 * the WebView's history before leaving the screen.
 */
package com.sky.and.mania.acts.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.acts.etcs.WebTabViewClient;

/**
 * Shows one web page: extras "url" (loaded in the WebView) and "title" (header text).
 */
public class WebShow extends CommonActivity {
	
	private TextView hdrTitle = null;
	private WebView wvCont = null;
	/**
	 * True once the current intent's URL has been requested; only onNewIntent resets it.
	 */
	private boolean isLoaded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		setUpData();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so that getIntent() in setUpData and doResume reads the new extras
		// and not the first intent's.
		setIntent(intent);
		isLoaded = false;
		setUpData();
	}
	
	private void setLayout() {
		setContentView(R.layout.act_webshow);
		hdrTitle = (TextView) findViewById(R.id.hdrTitle);
		wvCont = (WebView) findViewById(R.id.wvCont);
		findViewById(R.id.hdrLeft).setOnClickListener(this);
		
		wvCont.getSettings().setJavaScriptEnabled(true);
		wvCont.getSettings().setLoadWithOverviewMode(true);
		// WebTabViewClient keeps http and https links in this view and hands any other scheme to
		// the system.
		wvCont.setWebViewClient(new WebTabViewClient(this));
	}
	
	private void setUpData() {
		String title = getIntent().getStringExtra("title");
		if (title != null) hdrTitle.setText(title);
	}
	
	@Override
	public void doResume() {
		if (!isLoaded) {
			isLoaded = true;
			String url = getIntent().getStringExtra("url");
			// With no url extra the page stays blank, but isLoaded is still set, so later resumes
			// don't try again.
			if (url != null) wvCont.loadUrl(url);
		}
	}
	
	@Override
	public void onBackPressed() {
		if (wvCont.canGoBack()) wvCont.goBack();
		else super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hdrLeft) finish();
	}
	
	@Override public void doPause() {}
	@Override public boolean aliveOrDie() { return true; }
	@Override public void OnSkyEvent(SkyEvent se) {}
	@Override public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {}
}
