package com.sky.and.mania.acts.nmc;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.LocationWorker;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.doc;
import com.sky.and.mania.widget.CustomViewPager;
import com.sky.and.mania.widget.JcyActionBar;
import com.sky.and.mania.widget.PageViewAdapter;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

/**
 * The 1:1 chat menu screen: pages to find women and men (pageNmcUser) and my asks and chats
 * (pageNmcDlg). Menu extras: GEO_YN (distance order when the position is allowed), LIST (THUMB for
 * the thumbnail list), PST_YN (read by NmcDlg).
 */
public class Nmc extends CommonActivity implements ViewPager.OnPageChangeListener {
	/** Whether asking needs a paid account or points (Setting menu's PAY_TARGET holds "nmc"). */
	public static boolean ispay = false;
	/** Set by a screen that made an ask; the next resume shows my asks and chats. */
	public static boolean isFirst = false;
	public boolean isPosBase = false;

	private static final int PAGE_DLG = 2;
	private CustomViewPager mPager = null;
	private JcyActionBar jcyAction = null;
	private PageFragmentInterface[] tabs = null;
	private String[] titles = null;
	private SkyDataMap mynmc = new SkyDataMap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ispay = isPay("nmc");
		isPosBase = "Y".equals(getIntent().getStringExtra("GEO_YN")) && LocationWorker.hasLocationPermission(this);
		setContentView(R.layout.act_webtab);
		TextView hdrTitle = (TextView) findViewById(R.id.hdrTitle);
		hdrTitle.setText(getIntent().getStringExtra("TITLE"));
		findViewById(R.id.hdrMenu).setOnClickListener(this);
		makeSlideMenu();
		if (isPosBase) LocationWorker.getInstance().addLocationObserver(this);

		tabs = new PageFragmentInterface[] { new pageNmcUser(this, "F"), new pageNmcUser(this, "M"), new pageNmcDlg(this) };
		titles = new String[] { Util.getString(R.string.word_female), Util.getString(R.string.word_male), Util.getString(R.string.phase_nmc_my) };
		jcyAction = (JcyActionBar) findViewById(R.id.jcyAction);
		jcyAction.setOnPageChangeListener(this);
		mPager = (CustomViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PageViewAdapter() {
			public int getCount() { return tabs.length; }
			protected View getPageView(int position) { return tabs[position].getFragmentView(); }
			public CharSequence getPageTitle(int position) { return titles[position]; }
		});
		jcyAction.setViewPager(mPager);
		// My asks and chats load at once, so getMyNmc holds the last ask message before any ask.
		tabs[PAGE_DLG].viewSelected();
	}

	public SkyDataMap getMyNmc() {
		return mynmc;
	}

	/** Keeps the server's view of my asks (ASK_TMP_ST = the last ask message) and passes it to the pages. */
	public void setMyNmc(SkyDataMap map) {
		if (map == null) return;
		mynmc.putAll(map);
		((pageNmcUser) tabs[0]).setMmcSts(mynmc);
		((pageNmcUser) tabs[1]).setMmcSts(mynmc);
	}

	/** Sends the ask made in NmcAskDlg (USR_SEQ, ASK_ST). */
	public void processChatAsking(SkyDataMap res) {
		SkyDataMap wparam = doc.git().getBaseParam();
		wparam.put("TAR_SEQ", res.getAsString("USR_SEQ"));
		wparam.put("TLK_NM", doc.git().getMyInfo().getAsString("NICK"));
		wparam.put("ASK_ST", res.getAsString("ASK_ST"));
		SkyWebServiceCaller.webServiceAction(this, "nmc", "doNmcAsk", wparam, true);
	}

	/** A blocked member leaves both member lists. */
	public void removeUser(String usr_seq) {
		((pageNmcUser) tabs[0]).removeUser(usr_seq);
		((pageNmcUser) tabs[1]).removeUser(usr_seq);
	}

	private void showMyChats() {
		tabs[PAGE_DLG].invalidate();
		if (mPager.getCurrentItem() != PAGE_DLG) mPager.setCurrentItem(PAGE_DLG);
		else onPageSelected(PAGE_DLG);
	}

	/** A 1:1 push not shown in a chat (PushProcessor): my asks and chats reload, with their badges. */
	@Override
	public void pushMsgFromPush(SkyDataMap data) {
		tabs[PAGE_DLG].invalidate();
		if (mPager.getCurrentItem() == PAGE_DLG) onPageSelected(PAGE_DLG);
	}

	@Override
	public void onPageSelected(int position) {
		tabs[position].viewSelected();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void doResume() {
		if (isFirst) {
			isFirst = false;
			showMyChats();
		} else {
			onPageSelected(mPager.getCurrentItem());
		}
	}

	@Override
	public void doPause() {
	}

	@Override
	public boolean aliveOrDie() {
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.hdrMenu) _left_main_menu.toggle();
	}

	@Override
	public void OnSkyEvent(SkyEvent e) {
	}

	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		if (id.equals("doNmcAsk")) {
			if (resultcode == 1) {
				if (ispay && !doc.git().isPayed()) consumePntForPay();
				setMyNmc(result.getAsSkyMap("mynmc"));
				tabs[0].invalidate();
				tabs[1].invalidate();
				showMyChats();
			} else if (result != null && result.checkSt("ErrSt")) {
				Util.toastShort(result.getAsString("ErrSt"));
			} else {
				Util.toastShort(R.string.err_inet_com);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		tabs[mPager.getCurrentItem()].onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		tabs[mPager.getCurrentItem()].onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		if (_left_main_menu != null && _left_main_menu.isMenuShowing()) _left_main_menu.toggle();
		else goToHomeAndMyFinish();
	}
}
