/*
 * Drives the home screen (web tabs), the slide menu, the popup notice, the exit dialog and point
 * payment through a fresh AppRun for each test. AppRun's replacement server supplies menus,
 * notices and member data. Each test starts from a member already stored on this device. Screens
 * are opened from the intents the app starts. The server's store is changed first when a test
 * needs other server data.
 */
package com.sky.and.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.acts.common.EndPushDialog;
import com.sky.and.mania.acts.common.WebShow;
import com.sky.and.mania.acts.etcs.NoticeView;
import com.sky.and.mania.acts.etcs.WebTab;
import com.sky.and.mania.acts.talk.MyInfo;
import com.sky.and.mania.widget.CustomViewPager;
import com.sky.and.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home (web tabs), the slide menu, the popup notice and the exit dialog, as a member uses them. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
	private AppRun app;
	private SkyDataMap me;

	@Before
	public void setUp() {
		// Before each test: a fresh AppRun (statics reset, server started) and a member the server
		// already knows on this device.
		app = new AppRun();
		me = app.knownMember("tester", "M");
	}

	@After
	public void tearDown() {
		// Stops the replacement server so the next test's AppRun can start its own.
		app.stop();
	}

	/** The view showing text inside root, or the nearest clickable view holding it. */
	static View find(View root, String text) {
		// Depth-first search. contentEquals compares the CharSequence from getText by its
		// characters. When a TextView matches, the search climbs its parents to the nearest one
		// with a click listener, stopping at the root view. If none has one, the TextView itself
		// is returned.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			View v = root;
			while (!v.hasOnClickListeners() && v.getParent() instanceof View && v != root.getRootView()) v = (View) v.getParent();
			return v.hasOnClickListeners() ? v : root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View f = find(((ViewGroup) root).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		// No view under root shows the text.
		return null;
	}

	@Test
	public void homeShowsTheServersWebTabs() {
		Activity home = app.home();
		assertTrue(home instanceof WebTab);
		View bar = home.findViewById(R.id.jcyAction);
		assertNotNull(find(bar, "공지사항"));
		CustomViewPager pager = (CustomViewPager) home.findViewById(R.id.pager);
		WebView first = (WebView) pager.getChildAt(0);
		// The first page of the pager is the notice tab's WebView, loaded from the server's
		// web_notice page.
		assertTrue(shadowOf(first).getLastLoadedUrl().endsWith("/etcs/web_notice.sky"));

		find(bar, "이용안내").performClick();
		// until with a condition that is already true idles the main looper once for 100 ms, so
		// the page change can take effect.
		AppRun.until(() -> true);
		assertEquals(1, pager.getCurrentItem());
		WebView second = (WebView) ((WebTab) home).getFragmentView(1);
		assertTrue(shadowOf(second).getLastLoadedUrl().endsWith("/etcs/web_guide.sky"));
	}

	@Test
	public void slideMenuShowsMeListsMenusAndOpensScreens() {
		CommonActivity home = (CommonActivity) app.home();
		home.findViewById(R.id.hdrMenu).performClick();
		assertTrue(home._left_main_menu.isMenuShowing());
		View menu = home._left_main_menu.getMenu();
		// The label is the nick and the sex word joined by "/". Sex "M" from knownMember shows as
		// the male word.
		assertEquals("tester/" + Util.getString(R.string.word_male), ((TextView) menu.findViewById(R.id.tvNick)).getText().toString());
		// The menu has one row per menu entry the server's store returns.
		assertEquals(app.server.store().menus.size(), ((ViewGroup) menu.findViewById(R.id.layMenu)).getChildCount());

		// The row of this very screen does nothing; another row opens its screen with its extras.
		find(menu, "홈").performClick();
		// Tapping the row of the screen already showing starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
		find(menu, "무료 포인트").performClick();
		Intent point = shadowOf(home).getNextStartedActivity();
		assertEquals("com.sky.and.mania.acts.cas.Point", point.getComponent().getClassName());
		assertEquals("NN&AN", point.getStringExtra("GET_BY"));
		assertEquals("무료 포인트", point.getStringExtra("TITLE"));
		// The extras come from the server's menu entry for that row. The index is expected to be
		// 5, the same row the popup notice test taps.
		assertEquals(5, point.getIntExtra("MENU_IDX", -1));

		// An unread chat in the local database marks the chat row and the header icon.
		DbHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO mycht (CHT_SEQ, UN_RED_NUM) VALUES (?, ?)", new Object[] { "1", 2 });
		home.touchBadge();
		assertEquals(R.drawable.hdr_menu_check, shadowOf(((ImageView) home.findViewById(R.id.hdrMenu)).getDrawable()).getCreatedFromResId());

		menu.findViewById(R.id.butMSModify).performClick();
		assertEquals(MyInfo.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.layMSUseRule).performClick();
		Intent rule = shadowOf(home).getNextStartedActivity();
		assertEquals(WebShow.class.getName(), rule.getComponent().getClassName());
		// The terms page is read from the HTTP host that AppRun points at the replacement server.
		assertEquals(doc.git().getHttpHost() + "/etcs/mob_agree.sky?MNA_CD=183", rule.getStringExtra("url"));
	}

	@Test
	public void popupNoticeShowsOncePerHoursAndOpensItsTarget() {
		// The server's popup notice is enabled, held back for 1 hour after it shows, titled Event.
		// Its target "6&2" is expected to lead to Point with tab 2.
		app.server.store().popnoti.putAll(app.server.store().map("NOTI_YN", "Y", "NOTI_HOR", "1", "NOTI_MNU", "6&2", "NOTI_TIT", "Event"));
		Activity home = app.home();
		// Kept here because app.open replaces app.controller with the notice screen's controller.
		ActivityController<? extends Activity> homeCtl = app.controller;
		Intent noti = app.next();
		assertEquals(NoticeView.class.getName(), noti.getComponent().getClassName());
		Activity nv = app.open(noti);
		assertEquals("Event", ((TextView) nv.findViewById(R.id.tvTitle)).getText().toString());
		nv.findViewById(R.id.butGo).performClick();
		assertTrue(nv.isFinishing());

		// After the notice closes through its button, resuming home starts the notice's target.
		homeCtl.pause().resume();
		Intent target = shadowOf(home).getNextStartedActivity();
		assertEquals("com.sky.and.mania.acts.cas.Point", target.getComponent().getClassName());
		assertEquals(2, target.getIntExtra("TAB_IDX", -1));

		// Within NOTI_HOR hours the notice stays away; after them it shows again.
		homeCtl.pause().resume();
		// Still within the 1 hour of NOTI_HOR, so resuming shows nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
		SkyDataMap pop = Util.getDocDatAsMap("popnoti");
		// Moves the stored last-shown time back 2 hours. That is more than NOTI_HOR of 1 hour, so
		// the next resume shows the notice again.
		pop.put("LST_POP_MIL", String.valueOf(System.currentTimeMillis() - 2 * 3600 * 1000L));
		Util.saveDocDat("popnoti", pop);
		homeCtl.pause().resume();
		assertEquals(NoticeView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The notice's tab went to its target only: the menu row opens its screen without it.
		ViewGroup rows = (ViewGroup) ((CommonActivity) home)._left_main_menu.getMenu().findViewById(R.id.layMenu);
		rows.getChildAt(5).findViewById(R.id.layButton).performClick();
		Intent row = shadowOf(home).getNextStartedActivity();
		assertEquals("com.sky.and.mania.acts.cas.Point", row.getComponent().getClassName());
		// TAB_IDX belonged to the notice's target only, so the plain menu row does not carry it.
		assertFalse(row.hasExtra("TAB_IDX"));
	}

	@Test
	public void backOnHomeOffersAppsThenExits() {
		Activity home = app.home();
		// Back on home opens EndPushDialog instead of leaving at once.
		home.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof EndPushDialog);
		ListView list = (ListView) d.findViewById(R.id.lstMain);
		// The dialog's app list is filled asynchronously, here with the single app the server
		// returns.
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 1));
		// Lays out the list's child views so getChildAt(0) can return the row.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.layRow).performClick();
		// A row tap logs to the server as maniam/sendAppLog and then opens a VIEW intent through
		// the application.
		assertTrue(AppRun.until(() -> app.server.store().calls.stream().anyMatch(c -> c.isEqual("KEY", "maniam/sendAppLog"))));
		Intent web = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());

		d.findViewById(R.id.butOk).performClick();
		assertFalse(d.isShowing());
		// OK closes the dialog and then finishes home.
		assertTrue(AppRun.until(home::isFinishing));
	}

	@Test
	public void payPointsAreCheckedAndSpent() {
		// The last menu entry is set to charge 100 points. The member has 300 on the server.
		app.server.store().menus.get(app.server.store().menus.size() - 1).put("SEP_CHA", "true,PAY_YN=N|PAY_PNT=Y|PAY_PNT_AMT=100");
		me.put("PNT", "300");
		CommonActivity home = (CommonActivity) app.home();
		// The pay info is fetched asynchronously; the PNT flag is set once the response arrives.
		home.checkMyPayInfo();
		assertTrue(AppRun.until(() -> doc.git().getPayinfo().checkSt("PNT")));
		assertTrue(doc.git().hasEnoughPnt());

		home.consumePntForPay();
		// Spending takes 300 - 100 = 200, both in the app's pay info and in the server's member
		// record. The toast ends with the balance left.
		assertTrue(AppRun.until(() -> "200".equals(doc.git().getPayinfo().getAsString("PNT"))));
		assertEquals("200", me.getAsString("PNT"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("200"));
	}
}
