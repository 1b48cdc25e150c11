/*
 * Pager adapter base in which subclasses supply one view per position through getPageView.
 * instantiateItem attaches that view to the pager, and destroyItem removes it before calling
 * destroyPageView.
 */
package com.sky.and.mania.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter plumbing shared by the page screens: the pager shows the view each page gives.
 */
public abstract class PageViewAdapter extends PagerAdapter {

	protected abstract View getPageView(int position);

	protected void destroyPageView(int position) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = getPageView(position);
		// A page view may come back while still attached elsewhere; detaching it first avoids the
		// exception addView throws for a child that already has a parent.
		if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		destroyPageView(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself.
		return view == object;
	}
}
