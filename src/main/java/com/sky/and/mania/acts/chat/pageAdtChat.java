/*
 * Pager adapter that hands page count, page views and their destruction to Chat, which owns the
 * pages; unlike pageAdtPstOut it gives no titles.
 */
package com.sky.and.mania.acts.chat;

import android.view.View;

import com.sky.and.mania.widget.PageViewAdapter;

/**
 * Pager adapter over Chat's room list pages.
 */
public class pageAdtChat extends PageViewAdapter {
	private Chat base;

	public pageAdtChat(Chat base) {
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
}
