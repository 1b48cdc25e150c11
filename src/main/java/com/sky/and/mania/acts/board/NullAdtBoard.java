package com.sky.and.mania.acts.board;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * Empty pager adapter, set while a pager's pages are rebuilt.
 */
public class NullAdtBoard extends PagerAdapter {

	public NullAdtBoard(Context context) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
