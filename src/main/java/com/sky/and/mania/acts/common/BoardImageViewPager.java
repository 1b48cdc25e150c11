package com.sky.and.mania.acts.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * BoardImageViewer's pager. A multi-touch gesture over an image can make ViewPager's
 * interception throw (pointer index out of range); such an event is just not intercepted.
 */
public class BoardImageViewPager extends ViewPager {
	
	public BoardImageViewPager(Context context) {
		super(context);
	}
	
	public BoardImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
