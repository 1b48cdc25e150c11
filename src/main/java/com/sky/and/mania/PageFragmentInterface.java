package com.sky.and.mania;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.sky.and.data.SkyDataMap;
import com.sky.and.net.WebServiceCallback;

/**
 * One page of a pager screen (CasAll, WebTab, Chat, BoardImageViewer...). The host keeps the
 * pages in an array and hands their views to its PagerAdapter; subclasses set base themselves.
 */
abstract public class PageFragmentInterface implements WebServiceCallback {
	
	protected CommonActivity base = null;
	
	/** Marks the page's data stale, so the next viewSelected reloads it. */
	abstract public void invalidate();
	/** Called when the page becomes the current one. */
	abstract public void viewSelected();
	abstract public View getFragmentView();
	abstract public void destroyFragmentView();
	abstract public void onActivityResult(int requestCode, int resultCode, Intent data);
	abstract public void onConfigurationChanged(Configuration newConfig);
	@Override
	abstract public void webResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param);
	
	public void onDestroy() {}
	
	public Context getContext() {
		return base;
	}
}
