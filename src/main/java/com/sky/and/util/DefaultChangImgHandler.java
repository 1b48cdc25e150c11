package com.sky.and.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.sky.and.mania.Base.R;
import com.sky.and.mania.doc;

/** Image loader callbacks for plain use: the image as loaded, the default cache time, set on the ImageView. */
public class DefaultChangImgHandler implements ChangImgLoaderInterface {
	private static final DefaultChangImgHandler me = new DefaultChangImgHandler();

	public static ChangImgLoaderInterface getInstance() { return me; }

	public Bitmap changImgGenProcessor(Bitmap bitmap, int urlid) { return bitmap; }

	public int changCacheSecond(int urlid) { return doc.getApplication().getResources().getInteger(R.integer.defaultImgAliveSeconds); }

	public void changAfterApplyProcess(Bitmap bitmap, View v, int urlid) {
		if (bitmap != null && v instanceof ImageView) ((ImageView) v).setImageBitmap(bitmap);
	}

	public Context getContext() { return null; }
}
