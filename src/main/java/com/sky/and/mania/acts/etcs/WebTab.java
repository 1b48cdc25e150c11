/*
 * Shows a set of web pages as swipeable tabs, built from the Intent that starts or re-targets this
 * activity. setUpLayoutData splits the "WEBS" extra into title/URL rows. setUpTabLayout builds one
 * pageWebtab per row and connects them to the pager and the JcyActionBar tab strip. setUpData sets
 * the header title and locks paging when there is only one tab. onCreate and onNewIntent both run
 * these steps in that order, because the tab build reads tabdatalist and setUpData reads tabs.
 * doResume then tells the right page it was selected, and the back key steps from the side menu,
 * to the first tab, to leaving.
 */
package com.sky.and.mania.acts.etcs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.acts.board.NullAdtBoard;
import com.sky.and.mania.acts.common.EndPushDialog;
import com.sky.and.mania.widget.CustomViewPager;
import com.sky.and.mania.widget.JcyActionBar;
import com.sky.and.util.Util;

public class WebTab extends CommonActivity implements ViewPager.OnPageChangeListener, DialogInterface.OnDismissListener
{
	private ImageView hdrMenu = null;
	private TextView hdrTitle = null;
	private CustomViewPager mPager = null;
	private JcyActionBar jcyAction = null;
	
	/**
	 * One page object per row of tabdatalist, in the same order, rebuilt for each Intent; the
	 * pager callbacks index into it directly by position.
	 */
	private PageFragmentInterface[] tabs = null;
	private boolean isLoaded = false;
	
	/**
	 * Default tab text size, replaced by the TXT_SIZE extra (a numeric string) when that extra is
	 * present.
	 */
	private int tabtxtsize = 14;
	private String tabmode = "fit";
	private SkyDataList tabdatalist = new SkyDataList();
	/**
	 * One-based tab to open first, taken from TAB_IDX; -1 or 0 opens the first tab, and doResume
	 * uses it once and then resets it to -1.
	 */
	private int initTabIdx = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpLayoutData();
		setLayout();
		setUpTabLayout();
		setUpData();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
		// Views already exist from onCreate, so only the data and tabs are rebuilt; clearing
		// isLoaded makes doResume apply the new TAB_IDX again.
		setUpLayoutData();
		setUpTabLayout();
		isLoaded = false;
		
		setUpData();
		doResume();
	}
	
	public CharSequence getPageTitle(int idx) {
		// Returns the TIT value stored for that row by setUpLayoutData.
		return Util.getString(tabdatalist.get(idx).getAsString("TIT"));
	}
	
	private void setLayout() {
		setContentView(R.layout.act_webtab);
		
		hdrMenu = (ImageView) findViewById(R.id.hdrMenu);
		hdrTitle = (TextView) findViewById(R.id.hdrTitle);
		hdrTitle.setText(getString(R.string.app_name));
		hdrMenu.setOnClickListener(this);
		
		makeSlideMenu();
	}

	private void setUpTabLayout() {
		initTabIdx = getIntent().getIntExtra("TAB_IDX", -1);
		jcyAction = (JcyActionBar)findViewById(R.id.jcyAction);
		jcyAction.setTextSize(tabtxtsize);
		jcyAction.setOnPageChangeListener(this);
		
		// On a rebuild the pager is first given a NullAdtBoard adapter, which detaches the old
		// page adapter before tabs is replaced.
		if( mPager != null ) {
			mPager.setAdapter(new NullAdtBoard(this));
		}  //end if
		
		tabs = new PageFragmentInterface[tabdatalist.size()];

		Log.d(tag, "setUpTabLayout : " + tabdatalist.size());
		for ( int i = 0; i < tabdatalist.size(); ++i ) {
			tabs[i] = new pageWebtab(this, tabdatalist.get(i));
		}
		
		// A TAB_IDX beyond the tab count falls back to the first tab; with 3 tabs, TAB_IDX 5
		// becomes -1.
		if( tabs.length < initTabIdx )	initTabIdx = -1;
		
		if( mPager == null )
			mPager = (CustomViewPager)findViewById(R.id.pager);
		mPager.setAdapter(new pageWebtabAdt(this));
		mPager.getAdapter().notifyDataSetChanged();

		jcyAction.setViewPager(mPager);
	}
	
	/** Tab Data */
	private void setUpLayoutData() {
		// Rows from an earlier Intent are dropped, so only this Intent's tabs are built.
		tabdatalist.clear();
		if( getIntent().getStringExtra("TXT_SIZE") != null )
			tabtxtsize = Integer.parseInt(getIntent().getStringExtra("TXT_SIZE"));
		// When TAB is absent the mode becomes "normal", so the "fit" default holds only until the
		// first call.
		if( getIntent().getStringExtra("TAB") != null )
			tabmode = getIntent().getStringExtra("TAB");
		else
			tabmode = "normal";
		
		// make brd list
		String brds = getIntent().getStringExtra("WEBS");
		if( brds == null ) {
			finish();
			return;
		}
		// WEBS is a '!'-separated list of title@url entries; "News@u1!Blog@u2" gives two rows,
		// (News, u1) and (Blog, u2).
		String[] brdsarr = brds.split("!");
		if( brdsarr.length == 0 ) {
			finish();
			return;
		}
		for (int i = 0; i < brdsarr.length; ++i ) {
			Log.d(tag, brdsarr[i]);
			// Only the first two '@'-separated parts are used, as TIT and URL.
			String[] onebrd = brdsarr[i].split("@");
			SkyDataMap one = new SkyDataMap();
			one.put("TIT", onebrd[0]);
			one.put("URL", onebrd[1]);
			tabdatalist.add(one);
		}
	}

	public int getPageCount() {
		// Reports 0 until tabs has been built.
		return tabs == null ? 0 : tabs.length;
	}

	public View getFragmentView(int tabnum) {
		return tabs[tabnum].getFragmentView();
	}

	public void destroyFragmentView(int tabnum) {
		tabs[tabnum].destroyFragmentView();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		Log.d(tag, "public void onPageSelected(int arg0) {" + position);
		// Lets the chosen page react to becoming visible.
		tabs[position].viewSelected();
	}
	
	@Override
	public void doResume() {
		Log.d(tag, "Home resume!!!!!");
		// On the first resume after create or a new Intent, the TAB_IDX tab is shown (TAB_IDX 2
		// gives position 1) and its page is told directly; later resumes just notify the current
		// page again.
		if( isLoaded == false ) { 
			isLoaded = true;			
			if( initTabIdx > 0 ) {
				mPager.setCurrentItem(initTabIdx-1);
				this.onPageSelected(initTabIdx-1);
				initTabIdx = -1;
			}
			else {
				this.onPageSelected(0);
			}
		}
		else {
			this.onPageSelected(mPager.getCurrentItem());
		}//end if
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
		// Only the page being shown is told about the change.
		tabs[mPager.getCurrentItem()].onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int tid = v.getId();
		if( tid == R.id.hdrMenu ) {
			_left_main_menu.toggle();
		}
	}

	@Override
	public void doWebResultCallback(String module, String id, 
			int resultcode, SkyDataMap result, SkyDataMap param ) {
		// Only checkDupNick is handled: on failure it shows the server's ErrSt text if present,
		// otherwise a generic network error.
		if( id.equals("checkDupNick") ) {
			if( resultcode != 1 ) {
				// 실패 시 처리
				if( result != null && result.checkSt("ErrSt") ) {
					Util.toastShort(result.getAsString("ErrSt"));
				}
				else {
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if( _left_main_menu != null && _left_main_menu.isMenuShowing() ) {
			_left_main_menu.toggle();
		}
		else if( tabs != null && tabs.length != 0 && mPager.getCurrentItem() != 0 ) {
			mPager.setCurrentItem(0);
		}
		else if( getIntent().getIntExtra("MENU_IDX", -1) != 0 ) {
			goToHomeAndMyFinish();
		}
		else {
			new EndPushDialog(this).setOnDismissListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 메뉴 설정
	 * 1.타이틀 설정
	 * 2.소스가 하나일 경우 스크롤 비활성화
	 */
	private void setUpData() {
		if( getIntent().getStringExtra("TITLE") != null )
			hdrTitle.setText(getIntent().getStringExtra("TITLE"));
		// 1.
		mPager.getAdapter().notifyDataSetChanged();
		
		// 2.
		if( tabs.length == 1 ) {
			mPager.setPagingEnabled(false);
		}
		else {
			mPager.setPagingEnabled(true);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void OnSkyEvent(SkyEvent se) {
		int svid = se.obj.getId();
		
	}
	
	/** 팝업 닫힌 후 처리 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The activity finishes and pushCloseAd runs only when the end dialog's RESULT is OK.
		if( dialog instanceof EndPushDialog &&
				((EndPushDialog)dialog).getResponse().isEqual("RESULT", "OK") ) {
			finish();
			pushCloseAd();
		}
	}
}
