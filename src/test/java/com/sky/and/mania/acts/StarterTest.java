/*
 * Launch tests for Starter, each against a fresh AppRun that is stopped afterwards. They cover
 * where Starter sends an unknown or a registered device, what start-up copies into doc.git() and
 * the local database, the upgrade prompt, an unreachable server and registering the push ID.
 * knownMember() registers the male member "tester" for the tests that need a recognized device.
 */
package com.sky.and.mania.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.AppRun;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.acts.join.JoinSelect;
import com.sky.and.mania.doc;
import com.sky.and.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {
	private AppRun app;

	@Before
	public void setUp() {
		app = new AppRun();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private SkyDataMap knownMember() {
		return app.knownMember("tester", "M");
	}

	@Test
	public void unknownDeviceOpensJoin() {
		app.launch();
		Intent next = app.next();
		assertNotNull(next);
		assertEquals(JoinSelect.class.getName(), next.getComponent().getClassName());
		// The starter screen finishes itself once it has handed over to JoinSelect.
		assertTrue(app.current.isFinishing());
	}

	@Test
	public void knownDeviceStoresStartUpDataAndGoesHome() {
		SkyDataMap m = knownMember();
		app.launch();
		Intent next = app.next();
		assertEquals("com.sky.and.mania.acts.etcs.WebTab", next.getComponent().getClassName());
		// getStarUpInfo must be the first call the server records.
		assertEquals("maniam/getStarUpInfo", app.server.store().calls.get(0).getAsString("KEY"));
		assertEquals(app.server.store().chkDat, doc.git().getChkDat());
		assertEquals(app.server.store().menus.size(), doc.git().getMainMenus().size());
		assertNotNull(doc.git().getBrdKnd("FREE"));
		// The server's code version must end up as NUM_ETC of the local selectComCd_ver row, and
		// the member's USR_SEQ in the local getMyInfo row.
		assertEquals(String.valueOf(app.server.store().comVer), DbHelper.getInstance().selectForMap("selectComCd_ver").getAsString("NUM_ETC"));
		assertEquals(m.getAsString("USR_SEQ"), DbHelper.getInstance().selectForMap("getMyInfo").getAsString("USR_SEQ"));
	}

	@Test
	public void menusFollowTheMemberWhoseInfoIsStored() {
		knownMember();
		// This phone now belongs to a female member: start-up stores the menus before her info.
		app.server.store().addMember(doc.git().getDevId(), "jisu", "F", 25);
		app.launch();
		app.next();
		assertEquals("F", doc.git().getMyInfo().getAsString("SEX"));
		// No PhoneChat menu entry is expected once the female member's info is stored.
		assertNull(doc.git().getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.etcs.PhoneChat"));
	}

	@Test
	public void manifestDeclaresOnlyActivitiesThatExist() throws Exception {
		android.content.pm.PackageInfo pi = doc.getApplication().getPackageManager()
				.getPackageInfo(doc.getApplication().getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES);
		// Class.forName throws for any declared activity whose class does not exist, and that
		// fails the test.
		for (android.content.pm.ActivityInfo a : pi.activities) Class.forName(a.name);
	}

	@Test
	public void newerServerVersionAsksForUpgradeAndWaits() {
		knownMember();
		// appVer 2 makes the server report a newer version than the app; Starter then shows a
		// dialog and neither starts a screen nor finishes.
		app.server.store().appVer = 2;
		Starter st = app.launch();
		assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertNull(app.next());
		assertFalse(st.isFinishing());
	}

	@Test
	public void unreachableServerToastsAndCloses() {
		// The server is stopped before launch, so the start-up call fails.
		app.stop();
		Starter st = app.launch();
		assertTrue(AppRun.until(st::isFinishing));
		assertEquals(Util.getString(R.string.err_inet_com), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushIdIsStoredAndSentToServer() {
		SkyDataMap m = knownMember();
		app.launch();
		// PUT_ID reaches the server asynchronously, so it is polled; the local selectPutId row
		// must then hold the same value.
		assertTrue(AppRun.until(() -> m.checkSt("PUT_ID")));
		SkyDataMap local = DbHelper.getInstance().selectForMap("selectPutId");
		assertEquals(m.getAsString("PUT_ID"), local.getAsString("PUT_ID"));
	}
}
