package com.sky.and.mania.acts.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ChangImgLoaderInterface;

/**
 * One image of BoardImageViewer: the image (URL template urlRes keyed by seq) is loaded the first
 * time the page is selected once canStart is set, with a spinner until it arrives. mna (the
 * image's MNA_CD) is not part of the URL.
 */
public class pageImageView extends PageFragmentInterface implements ChangImgLoaderInterface {
	
	/** Set by the viewer once all pages exist; until then selection loads nothing. */
	public boolean canStart = false;
	
	private int urlRes;
	private int seq;
	private boolean isLoaded = false;
	private Bitmap bitmap = null;
	
	private FrameLayout myView;
	private ImageView ivImg;
	private ProgressBar pbLoad;
	
	public pageImageView(BoardImageViewer base, int urlRes, int seq, String mna) {
		this.base = base;
		this.urlRes = urlRes;
		this.seq = seq;
		
		myView = new FrameLayout(base);
		ivImg = new ImageView(base);
		ivImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		myView.addView(ivImg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		pbLoad = new ProgressBar(base);
		myView.addView(pbLoad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
	
	public int getImgSeq() {
		return seq;
	}
	
	@Override
	public void viewSelected() {
		if (canStart && !isLoaded) {
			isLoaded = true;
			DisplayMetrics dm = base.getResources().getDisplayMetrics();
			ChangImgLoader.getInstance().addToList(String.valueOf(seq), ivImg, urlRes, this, Math.max(dm.widthPixels, dm.heightPixels));
		}
	}
	
	/** Another page became current; this one keeps its image. */
	public void viewUnselected() {
	}
	
	/** Frees the image (the loader decodes a bitmap per request); a later selection loads it again. */
	public void recycleBitmap() {
		ivImg.setImageDrawable(null);
		if (bitmap != null) bitmap.recycle();
		bitmap = null;
		isLoaded = false;
	}
	
	@Override public void invalidate() { isLoaded = false; }
	@Override public View getFragmentView() { return myView; }
	@Override public void destroyFragmentView() {}
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	@Override public void onConfigurationChanged(Configuration newConfig) {}
	@Override public void webResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {}
	
	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap, int urlid) {
		return bitmap;
	}
	
	/** Viewer images stay cached for boardImgAliveDays. */
	@Override
	public int changCacheSecond(int urlid) {
		return base.getResources().getInteger(R.integer.boardImgAliveDays) * 24 * 60 * 60;
	}
	
	@Override
	public void changAfterApplyProcess(Bitmap bitmap, View v, int urlid) {
		pbLoad.setVisibility(View.GONE);
		if (bitmap != null) {
			this.bitmap = bitmap;
			ivImg.setImageBitmap(bitmap);
		}
	}
}
