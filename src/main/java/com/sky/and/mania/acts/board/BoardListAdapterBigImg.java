package com.sky.and.mania.acts.board;

import android.content.Context;

/** Board list for the BigImg formats: the picture-and-title rows of BoardListAdapterTit. */
public class BoardListAdapterBigImg extends BoardListAdapterTit {
	public BoardListAdapterBigImg(Context base) {
		super(base);
	}
}
