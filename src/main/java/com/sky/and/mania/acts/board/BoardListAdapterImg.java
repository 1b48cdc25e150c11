package com.sky.and.mania.acts.board;

import android.content.Context;

/** Board list for the Img formats: the picture-and-title rows of BoardListAdapterTit. */
public class BoardListAdapterImg extends BoardListAdapterTit {
	public BoardListAdapterImg(Context base) {
		super(base);
	}
}
