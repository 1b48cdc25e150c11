package com.sky.and.mania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView the user's touches do not scroll (they go to the children, e.g. a list); the code
 * scrolls it (fullScroll, scrollTo).
 */
public class NoTouchScrollView extends ScrollView {

	public NoTouchScrollView(Context context) {
		super(context);
	}

	public NoTouchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
