/*
 * Shows an image at a fixed width:height ratio. The width comes from the normal ImageView
 * measurement, and the height is derived from it on every measure pass. setRatio stores a new
 * ratio and asks for a new layout.
 */
package com.sky.and.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView whose height follows its width by a width:height ratio (1:1 unless set). */
public class ImageViewSquare extends ImageView {
	private float rw = 1f;
	private float rh = 1f;

	public ImageViewSquare(Context context) {
		super(context);
	}

	public ImageViewSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewSquare(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Both parts must be positive, so rw never becomes zero in onMeasure. Any other pair is
	 * ignored and the last ratio stays.
	 */
	public void setRatio(float width, float height) {
		if (width > 0 && height > 0) {
			rw = width;
			rh = height;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		// For setRatio(16, 9) and a measured width of 320, the height is Math.round(320 * 9 / 16)
		// = 180. Any height the parent asked for is overridden.
		setMeasuredDimension(w, Math.round(w * rh / rw));
	}

	/** Height follows width by w:h. */
	public void setByImg(int w, int h, boolean byWidth) {
		setRatio(w, h);
	}
}
