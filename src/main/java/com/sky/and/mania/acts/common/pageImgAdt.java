package com.sky.and.mania.acts.common;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over BoardImageViewer's pages (the placeholder until the list arrives).
 */
public class pageImgAdt extends PagerAdapter {
	
	private BoardImageViewer viewer;
	
	public pageImgAdt(BoardImageViewer viewer) {
		this.viewer = viewer;
	}
	
	@Override
	public int getCount() {
		return viewer.getPageCount();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = viewer.getFragmentView(position);
		if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
		container.addView(v);
		return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		if (position < viewer.getPageCount()) viewer.destroyFragmentView(position);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	// Rebuilt on notifyDataSetChanged, so the placeholder gives way to the image pages.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
