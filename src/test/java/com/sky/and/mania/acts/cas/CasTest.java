package com.sky.and.mania.acts.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
}
