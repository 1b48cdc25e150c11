package com.sky.and.mania.acts.board;

import android.content.Context;

/** Board list for the ImgTit formats: the picture-and-title rows of BoardListAdapterTit. */
public class BoardListAdapterImgTit extends BoardListAdapterTit {
	public BoardListAdapterImgTit(Context base) {
		super(base);
	}
}
