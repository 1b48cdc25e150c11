/*
 * Page that only shows a centered progress spinner inside a FrameLayout, built once in the
 * constructor and returned by getFragmentView. Every other callback is empty, so the page holds no
 * state besides its view and the base it stores.
 */
package com.sky.and.mania.acts.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.PageFragmentInterface;

/**
 * BoardImageViewer's placeholder page ("nulltab"): a progress spinner shown until the image list
 * arrives.
 */
public class pageImageNull extends PageFragmentInterface {
	
	private View myView;
	
	public pageImageNull(BoardImageViewer base) {
		// base is the field inherited from PageFragmentInterface; this page uses it only as the
		// context for building its views.
		this.base = base;
		FrameLayout lay = new FrameLayout(base);
		ProgressBar pb = new ProgressBar(base);
		// WRAP_CONTENT with CENTER gravity keeps the spinner at its natural size in the middle of
		// the page.
		lay.addView(pb, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		myView = lay;
	}
	
	@Override public void invalidate() {}
	@Override public void viewSelected() {}
	@Override public View getFragmentView() { return myView; }
	@Override public void destroyFragmentView() {}
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	@Override public void onConfigurationChanged(Configuration newConfig) {}
	@Override public void webResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {}
}
