/*
 * Activity that turns the MOVS extra into video tabs: each "title@id" piece between "!" becomes a
 * SkyDataMap with TIT and CHL_ID, and one pageMovetab is built per map in the same order, so
 * tabs[i] always matches tabdatalist.get(i). An inner PageViewAdapter feeds the tabs' views and
 * titles to a CustomViewPager that JcyActionBar is bound to. Page changes come back through
 * onPageSelected, which calls viewSelected on that tab, and doResume repeats this for the current
 * tab. Back closes the menu, returns to tab 0, goes home, or, for menu 0, asks about exiting
 * through EndPushDialog.
 */
package com.sky.and.mania.acts.etcs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.acts.common.EndPushDialog;
import com.sky.and.mania.widget.CustomViewPager;
import com.sky.and.mania.widget.JcyActionBar;
import com.sky.and.mania.widget.PageViewAdapter;
import com.sky.and.util.Util;

/**
 * Menu screen of video tabs: one pageMovetab per "title@channel id" entry of the MOVS extra
 * ("A@id1!B@id2"), paged like WebTab.
 */
public class MoveTab extends CommonActivity implements ViewPager.OnPageChangeListener, DialogInterface.OnDismissListener
{
	private CustomViewPager mPager = null;
	private JcyActionBar jcyAction = null;
	private SkyDataList tabdatalist = new SkyDataList();
	/**
	 * An empty array rather than null, so the length checks hold even if no tabs are built.
	 */
	private pageMovetab[] tabs = new pageMovetab[0];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webtab);
		findViewById(R.id.hdrMenu).setOnClickListener(this);
		makeSlideMenu();

		String movs = getIntent().getStringExtra("MOVS");
		if( movs != null ) {
			// For "A@id1!B@id2" this gives the pairs (A, id1) and (B, id2); a piece with no "@",
			// such as "C", splits to length 1 and is skipped, and "A@id@x" keeps only its first
			// two parts.
			for( String one : movs.split("!") ) {
				String[] ti = one.split("@");
				if( ti.length > 1 ) {
					SkyDataMap tab = new SkyDataMap();
					tab.put("TIT", ti[0]);
					tab.put("CHL_ID", ti[1]);
					tabdatalist.add(tab);
				}
			}
		}
		// The array is sized after parsing, so skipped pieces leave no null slots.
		tabs = new pageMovetab[tabdatalist.size()];
		for( int i = 0; i < tabs.length; ++i ) {
			tabs[i] = new pageMovetab(this, tabdatalist.get(i));
		}

		String title = getIntent().getStringExtra("TITLE");
		((TextView) findViewById(R.id.hdrTitle)).setText(title != null ? title : getString(R.string.app_name));

		jcyAction = (JcyActionBar) findViewById(R.id.jcyAction);
		jcyAction.setOnPageChangeListener(this);
		mPager = (CustomViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new Adt());
		// With zero or one tab, swiping is turned off.
		mPager.setPagingEnabled(tabs.length > 1);
		// The action bar is bound only after the pager has its adapter.
		jcyAction.setViewPager(mPager);
	}

	/** Pager over the tabs' views. */
	private class Adt extends PageViewAdapter {
		@Override
		public int getCount() {
			return tabs.length;
		}

		@Override
		protected View getPageView(int position) {
			return tabs[position].getFragmentView();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Util.getString(tabdatalist.get(position).getAsString("TIT"));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The position indexes tabs directly, which relies on the pager's pages matching the tabs
		// array.
		tabs[position].viewSelected();
	}

	@Override
	public void doResume() {
		// The guard matters: with no tabs, the current item 0 would index an empty array.
		if( tabs.length > 0 ) onPageSelected(mPager.getCurrentItem());
	}

	@Override
	public void doPause() {
	}

	@Override
	public boolean aliveOrDie() {
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		jcyAction.onConfigurationChanged(newConfig);
		// The change is passed to every tab, not just the one showing.
		for( pageMovetab one : tabs ) one.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if( v.getId() == R.id.hdrMenu ) {
			_left_main_menu.toggle();
		}
	}

	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
	}

	@Override
	public void OnSkyEvent(SkyEvent se) {
	}

	@Override
	public void onBackPressed() {
		// As WebTab: menu, then first tab, then home unless this is menu 0, which asks to exit.
		if( _left_main_menu != null && _left_main_menu.isMenuShowing() ) {
			_left_main_menu.toggle();
		}
		else if( mPager.getCurrentItem() != 0 ) {
			// From any other tab, back first returns to tab 0; only a back press on tab 0 goes
			// further.
			mPager.setCurrentItem(0);
		}
		else if( getIntent().getIntExtra("MENU_IDX", -1) != 0 ) {
			goToHomeAndMyFinish();
		}
		else {
			// The answer is handled in onDismiss.
			new EndPushDialog(this).setOnDismissListener(this);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only an OK from EndPushDialog ends the screen; any other dismissal leaves it open.
		if( dialog instanceof EndPushDialog && ((EndPushDialog) dialog).getResponse().isEqual("RESULT", "OK") ) {
			finish();
			pushCloseAd();
		}
	}
}
