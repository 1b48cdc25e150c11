package com.sky.and.widgets;

import android.widget.ImageView;

import com.sky.and.mania.Base.R;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.DefaultChangImgHandler;

/** Shows a video's thumbnail, asked of the app's own host by video id (MovThumbImgUrl). */
public class YoutubeInfoLoader {
	private static YoutubeInfoLoader me = null;

	public static synchronized YoutubeInfoLoader getInstance() {
		if (me == null) me = new YoutubeInfoLoader();
		return me;
	}

	public void addToList(String movId, ImageView target) {
		if (movId == null || movId.length() == 0) return;
		ChangImgLoader.getInstance().addToList(movId, target, R.string.MovThumbImgUrl, DefaultChangImgHandler.getInstance());
	}
}
