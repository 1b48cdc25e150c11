package com.sky.and.mania.acts.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.AppRun;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hearts, points and purchases, from the start command and the slide menu's rows. */
@RunWith(RobolectricTestRunner.class)
public class CasTest {
	private AppRun app;
	private SkyDataMap me;

	@Before
	public void setUp() {
		app = new AppRun();
		me = app.server.store().addMember(doc.git().getDevId(), "tester", "M", 30);
		doc.git().setMyInfo(app.server.store().myinfo(me));
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Starts the app to its home screen, then opens the menu row of cls as the slide menu does. */
	private Activity menu(String cls) {
		app.launch();
		app.current = app.open(app.next());
		final CommonActivity home = (CommonActivity) app.current;
		home.mainMenuAction(home.getMemnuIntentAsSkyDataMap(cls));
		return app.open(app.next());
	}

	private String text(int id) {
		return ((TextView) app.current.findViewById(id)).getText().toString();
	}

	private Activity click(int id) {
		app.current.findViewById(id).performClick();
		return app.open(app.next());
	}

	/** The list in the current screen whose adapter is of class c. */
	private ListView list(View v, Class<?> c) {
		if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getClass() == c) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i), c);
			if (l != null) return l;
		}
		return null;
	}

	private int rows(Class<?> c) {
		ListView l = list(app.current.getWindow().getDecorView(), c);
		return l == null ? -1 : ((CasLogListAdapter) l.getAdapter()).getSource().size();
	}

	@Test
	public void heartsAndPointsShowBalancesAndStatus() {
		me.put("PNT", "1200");
		me.put("BUY_PST", "30");
		me.put("SAV_PST", "5");
		menu("com.sky.and.mania.acts.cas.CasAll");
		assertTrue(AppRun.until(() -> text(R.id.txtPntInfo).length() > 0));
		assertEquals("1,200", text(R.id.txtPntInfo));
		assertEquals("30 / 5", text(R.id.txtPstInfo));
		assertEquals("무료회원", text(R.id.tvGrade));
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.butPay).getVisibility());
	}

	@Test
	public void heartPurchaseAndPointLogsArePaged() {
		for (int i = 0; i < 25; i++) app.server.store().cas.log(me, "PST", "P", i + 1, "heart " + i);
		app.server.store().cas.log(me, "IAB", "P", 1100, "100 hearts");
		app.server.store().cas.log(me, "PNT", "M", 1000, "Coffee coupon");
		Activity cas = menu("com.sky.and.mania.acts.cas.CasAll");
		assertTrue(AppRun.until(() -> rows(CasLogListAdapter.class) == 20));
		((ViewPager) cas.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(AppRun.until(() -> rows(PointLogListAdapter.class) == 1));

		click(R.id.butPstLog);
		assertTrue(AppRun.until(() -> rows(CasLogListAdapter.class) == 20));
		list(app.current.getWindow().getDecorView(), CasLogListAdapter.class).setSelection(19);
		assertTrue(AppRun.until(() -> rows(CasLogListAdapter.class) == 25));
		assertEquals("heart 0", ((CasLogListAdapter) list(app.current.getWindow().getDecorView(), CasLogListAdapter.class).getAdapter()).getLastOne().getAsString("CNT"));

		app.current = cas;
		click(R.id.butPayLog);
		assertTrue(AppRun.until(() -> rows(CasLogListAdapter.class) == 1));
		assertEquals("100 hearts", text(R.id.tvCnt));
	}
}
