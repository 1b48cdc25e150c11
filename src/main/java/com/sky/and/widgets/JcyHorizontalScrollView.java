/*
 * Watches horizontal scrolling and calls the registered listener when the visible window reaches
 * the right edge of the first child. The listener is optional and can be replaced at any time. The
 * check runs on each scroll change, so it fires again on every further horizontal move that still
 * ends at the edge.
 */
package com.sky.and.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** HorizontalScrollView that tells a listener when it has been scrolled to its right end. */
public class JcyHorizontalScrollView extends HorizontalScrollView {

	public interface OnEndScrollListener {
		void onEndScroll();
	}

	private OnEndScrollListener listener = null;

	public JcyHorizontalScrollView(Context context) {
		super(context);
	}

	public JcyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JcyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnEndScrollListener(OnEndScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A change of l rules out vertical-only changes. The child count check keeps getChildAt(0)
		// from returning null. With a width of 400 and a child whose right edge is 1000, l = 600
		// fires and l = 599 does not.
		if (listener != null && l != oldl && getChildCount() > 0
				&& l + getWidth() >= getChildAt(0).getRight()) {
			listener.onEndScroll();
		}
	}
}
