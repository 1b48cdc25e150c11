package com.sky.and.mania.acts.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.AppRun;
import com.sky.and.mania.Base.R;
import com.sky.and.net.SkyWebServiceCaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.server.Friends;
import replacement.server.Store;

@RunWith(RobolectricTestRunner.class)
public class SelectMemberTest {
	private AppRun app = new AppRun();
	private SkyDataMap me, ann, bob;

	/** Me with two friends, ann and bob. */
	@Before
	public void setUp() {
		Store store = app.server.store();
		me = app.knownMember("tester", "M");
		ann = store.addMember(null, "ann", "F", 25);
		bob = store.addMember(null, "bob", "M", 27);
		Friends.setMark(store, me.getAsString("USR_SEQ"), ann.getAsString("USR_SEQ"), "O");
		Friends.setMark(store, me.getAsString("USR_SEQ"), bob.getAsString("USR_SEQ"), "O");
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void pickFriendsToInviteAndReturnThem() {
		SkyDataMap stranger = app.server.store().addMember(null, "stranger", "M", 40);
		int tlkSeq = talk(me, stranger);

		Activity sel = app.open(new Intent(RuntimeEnvironment.getApplication(), SelectMember.class).putExtra("TLK_SEQ", tlkSeq));
		ListView list = (ListView) sel.findViewById(R.id.lstMain);
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 2));
		shadowOf(list).populateItems();
		list.getChildAt(1).performClick();
		shadowOf(list).populateItems();
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cbSel)).isChecked());

		sel.findViewById(R.id.hdrRight).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
		SkyDataList picked = new SkyDataList();
		picked.parseFromTransSt(shadowOf(sel).getResultIntent().getStringExtra("RESULT"));
		assertEquals(1, picked.size());
		assertEquals("bob", picked.get(0).getAsString("NICK"));
		assertTrue(sel.isFinishing());
	}

	@Test
	public void anotherTalkListsItsOwnInvitees() {
		int withAnn = talk(me, ann), withBob = talk(me, bob);

		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectMember.class);
		Activity sel = app.open(i.putExtra("TLK_SEQ", withAnn));
		ListView list = (ListView) sel.findViewById(R.id.lstMain);
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 1 && "bob".equals(nick(list))));
		app.controller.pause().newIntent(new Intent(i).putExtra("TLK_SEQ", withBob)).resume();
		assertTrue(AppRun.until(() -> "ann".equals(nick(list))));
	}

	private static String nick(ListView list) {
		return ((SkyDataMap) list.getAdapter().getItem(0)).getAsString("NICK");
	}

	/** The talk of me and tar alone, as a profile opens it. */
	private static int talk(SkyDataMap me, SkyDataMap tar) {
		SkyDataMap p = new SkyDataMap("USR_SEQ", me.getAsString("USR_SEQ"));
		p.put("TAR_SEQ", tar.getAsString("USR_SEQ"));
		return SkyWebServiceCaller.callSyncWebService("maniam", "getTlkDlgList", p).getAsSkyMap("tlk").getAsInt("TLK_SEQ");
	}
}
