package com.sky.and.mania.acts.cas;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over CasAll's pages.
 */
public class pageAdtPstOut extends PagerAdapter {
	private CasAll base;

	public pageAdtPstOut(CasAll base) {
		this.base = base;
	}

	@Override
	public int getCount() {
		return base.getPageCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = base.getFragmentView(position);
		if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		base.destroyFragmentView(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return base.getPageTitle(position);
	}
}
