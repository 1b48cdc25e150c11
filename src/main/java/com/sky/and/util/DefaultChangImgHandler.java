package com.sky.and.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.sky.and.mania.Base.R;
import com.sky.and.mania.doc;

/**
 * The ChangImgLoader callback for plain image views: the image as loaded, kept the default time,
 * set on the ImageView when it came (a failed load leaves the view's placeholder).
 */
public class DefaultChangImgHandler implements ChangImgLoaderInterface {
	private static DefaultChangImgHandler me = null;

	public static synchronized ChangImgLoaderInterface getInstance() {
		if (me == null) me = new DefaultChangImgHandler();
		return me;
	}

	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap, int urlid) {
		return bitmap;
	}

	@Override
	public int changCacheSecond(int urlid) {
		return getContext().getResources().getInteger(R.integer.defaultImgAliveSeconds);
	}

	@Override
	public void changAfterApplyProcess(Bitmap bitmap, View v, int urlid) {
		if (bitmap != null && v instanceof ImageView) ((ImageView) v).setImageBitmap(bitmap);
	}

	@Override
	public Context getContext() {
		return doc.getApplication();
	}
}
