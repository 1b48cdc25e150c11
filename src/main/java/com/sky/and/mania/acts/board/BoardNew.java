/*
 * Builds one pageBoardNew per board described in the BRDS extra and shows them in a pager with a
 * tab bar. tabs and titles are kept in the same order. The first resume selects page 0, which
 * loads it. Search, voice results and BoardView's edit or delete reports act on the page showing,
 * and other activity results go to it unchanged.
 */
package com.sky.and.mania.acts.board;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;
import com.sky.and.mania.widget.CustomViewPager;
import com.sky.and.mania.widget.JcyActionBar;
import com.sky.and.mania.widget.PageViewAdapter;
import java.util.ArrayList;

/**
 * The board menu screen: one pageBoardNew per board of the BRDS extra, "title@FRM@KIND&KIND"
 * joined by "!" (e.g. "Board@NOR@FREE&QNA!Q&A@TIT@QNA"); DTM_YN, WRI_YN, SCR and NOTI_YN extras
 * apply to every board. The Setting menu's PAY_TARGET "brd" makes posts cost, "sat" replies.
 */
public class BoardNew extends CommonActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static so BoardForm can read them after this screen set them. Each onCreate overwrites both.
	 */
	public static boolean ispay = false;
	public static boolean ispaysat = false;
	private static final int REQ_ACT_VOICE = 100024;

	private final ArrayList<pageBoardNew> tabs = new ArrayList<pageBoardNew>();
	private final SkyDataList titles = new SkyDataList();
	private CustomViewPager mPager = null;
	private EditText etSearch = null;
	/**
	 * Tells the first resume, which loads page 0, apart from later ones that reselect the current
	 * page.
	 */
	private boolean isLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_board_new);
		findViewById(R.id.hdrMenu).setOnClickListener(this);
		findViewById(R.id.butSearch).setOnClickListener(this);
		etSearch = (EditText) findViewById(R.id.etSearch);
		String title = getIntent().getStringExtra("TITLE");
		((TextView) findViewById(R.id.hdrTitle)).setText(title != null ? title : getString(R.string.app_name));
		makeSlideMenu();

		ispay = isPay("brd");
		ispaysat = isPay("sat");
		// The member's pay info is checked only when some payment applies and doc does not already
		// report the member as paid.
		if ((ispay || ispaysat) && !doc.git().isPayed()) checkMyPayInfo();

		String brds = getIntent().getStringExtra("BRDS");
		// For "Board@NOR@FREE&QNA!Q&A@TIT@QNA" this gives tab "Board" with form NOR and kinds FREE
		// and QNA, then tab "Q&A" with form TIT and kind QNA. A missing BRDS acts as an empty
		// string.
		for (String one : (brds == null ? "" : brds).split("!")) {
			String[] p = one.split("@");
			// Parts with fewer than three fields are skipped, so an empty BRDS yields no tabs.
			if (p.length < 3) continue;
			SkyDataList knds = new SkyDataList();
			for (String cd : p[2].split("&")) {
				SkyDataMap knd = doc.git().getBrdKnd(cd);
				// Kind codes that getBrdKnd does not know are dropped. A board may end up with no
				// kinds.
				if (knd != null) knds.add(knd);
			}
			SkyDataMap binfo = new SkyDataMap();
			binfo.put("FRM", p[1]);
			binfo.put("KNDS", knds);
			// extra turns an absent or empty value into the default, so boards show the date and
			// allow writing unless told otherwise.
			binfo.put("DTM_YN", extra("DTM_YN", "Y"));
			binfo.put("WRI_YN", extra("WRI_YN", "Y"));
			binfo.put("SCR", extra("SCR", ""));
			pageBoardNew page = new pageBoardNew(this, binfo);
			page.showNoti = "Y".equals(getIntent().getStringExtra("NOTI_YN"));
			tabs.add(page);
			titles.add(new SkyDataMap("TIT", p[0]));
		}
		// Without any board there is nothing to show. The screen closes and mPager stays null,
		// which doResume and onActivityResult check.
		if (tabs.size() == 0) {
			finish();
			return;
		}
		mPager = (CustomViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PageViewAdapter() {
			public int getCount() { return tabs.size(); }
			protected View getPageView(int position) { return tabs.get(position).getFragmentView(); }
			public CharSequence getPageTitle(int position) { return titles.get(position).getAsString("TIT"); }
		});
		// A single board neither swipes nor shows the tab bar.
		mPager.setPagingEnabled(tabs.size() > 1);
		JcyActionBar jcyAction = (JcyActionBar) findViewById(R.id.jcyAction);
		jcyAction.setOnPageChangeListener(this);
		jcyAction.setViewPager(mPager);
		if (tabs.size() == 1) jcyAction.setVisibility(View.GONE);
	}

	private String extra(String key, String def) {
		String v = getIntent().getStringExtra(key);
		return v == null || v.length() == 0 ? def : v;
	}

	private pageBoardNew current() {
		// Relies on tabs and pager positions matching one to one.
		return tabs.get(mPager.getCurrentItem());
	}

	/** Searches every board for token; the one shown reloads now, the others when selected. */
	private void search(String token) {
		// Every page takes the token, but only the one showing is invalidated and reloaded here.
		for (pageBoardNew p : tabs) p.setSearchToken(token);
		current().invalidate();
		current().viewSelected();
	}

	public void voiceSearch() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		startActivityForResult(intent, REQ_ACT_VOICE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.hdrMenu) _left_main_menu.toggle();
		else if (v.getId() == R.id.butSearch) search(etSearch.getText().toString().trim());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mPager is null when onCreate closed early for lack of boards, and the result is then
		// ignored.
		if (mPager == null) return;
		if (requestCode == 100023 && resultCode == RESULT_OK && data != null) {
			// BoardView reports a changed (MODIFY) or deleted (DELETE) post.
			if ("DELETE".equals(data.getStringExtra("MODE"))) current().removeBoard(data.getStringExtra("BRD_SEQ"));
			else current().replaceBoard(data.getStringExtra("BRD_SEQ"));
		} else if (requestCode == REQ_ACT_VOICE && resultCode == RESULT_OK && data != null) {
			// Only the first, most likely phrase is used. It fills the box and runs the same
			// search as the button.
			ArrayList<String> said = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (said != null && said.size() > 0) {
				etSearch.setText(said.get(0));
				search(said.get(0));
			}
		} else {
			// Any other request, including a cancelled or empty result, goes to the page showing.
			current().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPageSelected(int position) {
		tabs.get(position).viewSelected();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void doResume() {
		if (mPager == null) return;
		if (!isLoaded) {
			isLoaded = true;
			onPageSelected(0);
		} else {
			// Reselecting on return lets a page marked stale reload.
			onPageSelected(mPager.getCurrentItem());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every page is told, not only the one showing, since all keep views.
		for (pageBoardNew p : tabs) p.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// An open slide menu is closed first. A MENU_IDX other than 0, including an absent one,
		// goes home, and only 0 takes the normal back.
		if (_left_main_menu != null && _left_main_menu.isMenuShowing()) _left_main_menu.toggle();
		else if (getIntent().getIntExtra("MENU_IDX", -1) != 0) goToHomeAndMyFinish();
		else super.onBackPressed();
	}

	@Override public void doPause() {}
	@Override public boolean aliveOrDie() { return true; }
	@Override public void OnSkyEvent(SkyEvent se) {}
	@Override public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {}
}
