/*
 * Checks the app-wide pay state in doc.git() directly, with no server and no screens except one
 * built Starter: the expiry of the paid state, the point threshold and the pay targets. setting()
 * installs a single main menu row whose SEP_CHA carries the pay settings and clears the pay info,
 * so each case reads only that row.
 */
package com.sky.and.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.acts.Starter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the pay gate rests on: paid state for 6 hours, enough points, pay targets. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

	private static void setting(String addst) {
		SkyDataList menus = new SkyDataList();
		SkyDataMap row = new SkyDataMap();
		row.put("CNT", "Settings");
		row.put("CHA_ETC", "com.sky.and.mania.acts.setting.Setting");
		// SEP_CHA is "true," followed by '|'-separated KEY=VALUE pairs, e.g.
		// "true,PAY_PNT=Y|PAY_PNT_AMT=100".
		row.put("SEP_CHA", "true," + addst);
		menus.add(row);
		doc.git().setMainMenus(menus);
		doc.git().setPayinfo(null);
	}

	private static SkyDataMap map(String k, String v) {
		SkyDataMap m = new SkyDataMap();
		m.put(k, v);
		return m;
	}

	@Test
	public void paidStateHoldsSixHours() {
		doc.git().setPayinfo(map("PAY_YN", "Y"));
		assertTrue(doc.git().isPayed());
		// TIM_SMP is set 6 hours and 2 seconds in the past; isPayed must then be false and must
		// also have reset PAY_YN to "N".
		doc.git().getPayinfo().put("TIM_SMP", String.valueOf(System.currentTimeMillis() - 6 * 3600 * 1000L - 2000));
		assertFalse(doc.git().isPayed());
		assertEquals("N", doc.git().getPayinfo().getAsString("PAY_YN"));
	}

	@Test
	public void enoughPointsMeansAtLeastTheSettingsAmount() {
		setting("PAY_PNT=Y|PAY_PNT_AMT=100");
		// 99 points fall short of PAY_PNT_AMT 100, and exactly 100 is enough.
		doc.git().setPayinfo(map("PNT", "99"));
		assertFalse(doc.git().hasEnoughPnt());
		doc.git().setPayinfo(map("PNT", "100"));
		assertTrue(doc.git().hasEnoughPnt());
		assertEquals(100, doc.git().getPayPnt());

		// With PAY_PNT=N, points never count: 500 is not enough and getPayPnt returns -1.
		setting("PAY_PNT=N|PAY_PNT_AMT=100");
		doc.git().setPayinfo(map("PNT", "500"));
		assertFalse(doc.git().hasEnoughPnt());
		assertEquals(-1, doc.git().getPayPnt());
	}

	@Test
	public void payTargetsIncludeTheFirstOne() {
		// PAY_TARGET "cht_nmc" names two targets joined by '_': both the first, cht, and nmc pay,
		// brd does not, and PAY_YN=N turns cht off.
		setting("PAY_YN=Y|PAY_TARGET=cht_nmc");
		Starter act = Robolectric.buildActivity(Starter.class).get();
		assertTrue(act.isPay("cht"));
		assertTrue(act.isPay("nmc"));
		assertFalse(act.isPay("brd"));
		setting("PAY_YN=N|PAY_TARGET=cht_nmc");
		assertFalse(act.isPay("cht"));
	}
}
