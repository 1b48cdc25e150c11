package com.sky.and.mania.acts.common;

import android.view.View;

import com.sky.and.mania.widget.PageViewAdapter;

/**
 * Pager adapter over BoardImageViewer's pages (the placeholder until the list arrives).
 */
public class pageImgAdt extends PageViewAdapter {
	
	private BoardImageViewer viewer;
	
	public pageImgAdt(BoardImageViewer viewer) {
		this.viewer = viewer;
	}
	
	@Override
	public int getCount() {
		return viewer.getPageCount();
	}
	
	@Override
	protected View getPageView(int position) {
		return viewer.getFragmentView(position);
	}
	
	@Override
	protected void destroyPageView(int position) {
		if (position < viewer.getPageCount()) viewer.destroyFragmentView(position);
	}
	
	// Rebuilt on notifyDataSetChanged, so the placeholder gives way to the image pages.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
