/*
 * Pager adapter with no state beyond its WebTab: the page count, page views, page destruction and
 * titles are all passed to that activity by position.
 */
package com.sky.and.mania.acts.etcs;

import android.view.View;

import com.sky.and.mania.widget.PageViewAdapter;

/**
 * Pager adapter over WebTab's pages.
 */
public class pageWebtabAdt extends PageViewAdapter {
	private WebTab base;

	public pageWebtabAdt(WebTab base) {
		this.base = base;
	}

	@Override
	public int getCount() {
		return base.getPageCount();
	}

	@Override
	protected View getPageView(int position) {
		return base.getFragmentView(position);
	}

	@Override
	protected void destroyPageView(int position) {
		base.destroyFragmentView(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return base.getPageTitle(position);
	}
}
