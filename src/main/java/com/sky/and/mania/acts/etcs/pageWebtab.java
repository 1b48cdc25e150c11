/*
 * Pager page for WebTab that builds its WebView lazily in getFragmentView and loads the map's URL
 * on the first viewSelected. isLoaded makes later selections leave the page as it is, and
 * invalidate clears it so the next selection loads the URL again.
 */
package com.sky.and.mania.acts.etcs;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.PageFragmentInterface;

/**
 * One WebTab page: a WebView loading the tab's URL the first time the tab is selected.
 */
public class pageWebtab extends PageFragmentInterface {
	private SkyDataMap data;
	private View view = null;
	private WebView wvCont = null;
	private boolean isLoaded = false;

	public pageWebtab(WebTab base, SkyDataMap data) {
		this.base = base;
		this.data = data;
	}

	@Override
	public View getFragmentView() {
		// The view is built once and kept, and destroyFragmentView doesn't drop it, so the page's
		// state survives paging away.
		if (view == null) {
			view = LayoutInflater.from(base).inflate(R.layout.page_webtab, null);
			wvCont = (WebView) view.findViewById(R.id.wvCont);
			WebSettings ws = wvCont.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setBuiltInZoomControls(true);
			// This allows pinch zoom without showing the on-screen zoom buttons.
			ws.setDisplayZoomControls(false);
			ws.setLoadWithOverviewMode(true);
			// Together with overview mode, this lays a page out at its own width and zooms out
			// until it fits the screen.
			ws.setUseWideViewPort(true);
			wvCont.setWebViewClient(new WebTabViewClient(base));
		}
		return view;
	}

	@Override
	public void destroyFragmentView() {
	}

	@Override
	public void viewSelected() {
		// This makes sure wvCont exists even if the pager hasn't asked for this page's view yet.
		getFragmentView();
		if (!isLoaded) {
			isLoaded = true;
			wvCont.loadUrl(data.getAsString("URL"));
		}
	}

	@Override
	public void invalidate() {
		isLoaded = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void webResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
	}
}
