package com.sky.and.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/** What ChangImgLoader asks of the one who requested an image. */
public interface ChangImgLoaderInterface {
	/** Runs off the main thread on each decoded image; returns what is applied. */
	Bitmap changImgGenProcessor(Bitmap bitmap, int urlid);

	int changCacheSecond(int urlid);

	/** Runs on the main thread; bitmap is null when the image could not be had. */
	void changAfterApplyProcess(Bitmap bitmap, View v, int urlid);

	Context getContext();
}
