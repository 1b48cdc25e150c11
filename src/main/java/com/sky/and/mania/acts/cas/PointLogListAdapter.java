package com.sky.and.mania.acts.cas;

import android.content.Context;

/** Point log rows: the same row fields and paging key (LOG_SEQ) as the heart log. */
public class PointLogListAdapter extends CasLogListAdapter {
	public PointLogListAdapter(Context context) {
		super(context);
	}
}
