package com.sky.and.mania.acts.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.DbHelper;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private AppRun app;
	private replacement.server.Chat srv;
	private String me, other;

	@Before
	public void setUp() {
		app = new AppRun();
		srv = replacement.server.Chat.of(app.server.store());
		SkyDataMap m = app.server.store().addMember(doc.git().getDevId(), "tester", "M", 30);
		doc.git().setMyInfo(app.server.store().myinfo(m));
		me = m.getAsString("USR_SEQ");
		other = app.server.store().addMember(null, "other", "F", 25).getAsString("USR_SEQ");
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Start-up to the home screen, then the Chat menu entry. */
	private Chat openChat() {
		app.launch();
		app.open(app.next());
		((CommonActivity) app.current).mainMenuAction(doc.git().getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.chat.Chat"));
		return (Chat) app.open(app.next());
	}

	private static ListView list(View page) {
		return (ListView) page.findViewById(R.id.lstMain);
	}

	private static int rows(Chat chat, int tab) {
		return list(chat.getFragmentView(tab)).getAdapter().getCount();
	}

	@Test
	public void browseTabsSearchAndOwnRoomBadge() {
		String mine = srv.makeRoom(me, "My room", "mine").getAsString("CHT_SEQ");
		srv.makeRoom(other, "Cats", "about cats");
		srv.makeRoom(other, "Dogs", "about dogs");
		DbHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO mycht (CHT_SEQ, UN_RED_NUM) VALUES (?, ?)", new Object[] { mine, 2 });
		Chat chat = openChat();
		// Joined a room: the MINE tab (third) opens with it; the own panel shows it with its badge.
		assertTrue(AppRun.until(() -> rows(chat, 2) == 1));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layMine).getVisibility());
		assertEquals("My room", ((TextView) chat.findViewById(R.id.tvMyTit)).getText().toString());
		assertEquals("N", ((TextView) chat.findViewById(R.id.tvMyBadge)).getText().toString());
		chat.findViewById(R.id.tabOne).performClick();
		assertTrue(AppRun.until(() -> rows(chat, 0) == 3));
		chat.findViewById(R.id.hdrSearch).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etInput)).setText("cats");
		d.findViewById(R.id.butOk).performClick();
		assertTrue(AppRun.until(() -> rows(chat, 0) == 1));
		assertEquals("Cats", ((SkyDataMap) list(chat.getFragmentView(0)).getAdapter().getItem(0)).getAsString("TIT"));
	}

	@Test
	public void joinRoomFromListAndMakeOwnRoom() {
		String cats = srv.makeRoom(other, "Cats", "about cats").getAsString("CHT_SEQ");
		Chat chat = openChat();
		assertTrue(AppRun.until(() -> rows(chat, 0) == 1));
		ListView lst = list(chat.getFragmentView(0));
		lst.performItemClick(lst.getAdapter().getView(0, null, lst), 0, 0);
		Intent room = app.next();
		assertEquals(ChatCont.class.getName(), room.getComponent().getClassName());
		assertTrue(srv.joins.get(cats).contains(me));

		chat.findViewById(R.id.flbutNew).performClick();
		Intent formIntent = app.next();
		ChatForm form = (ChatForm) app.open(formIntent);
		((EditText) form.findViewById(R.id.etTit)).setText("Birds");
		form.findViewById(R.id.butOk).performClick();
		assertTrue(AppRun.until(form::isFinishing));
		assertEquals(23499, shadowOf(form).getResultCode());
		shadowOf(chat).receiveResult(formIntent, 23499, shadowOf(form).getResultIntent());
		app.current = chat;
		Intent made = app.next();
		assertEquals(ChatCont.class.getName(), made.getComponent().getClassName());
		ChatCont cont = (ChatCont) app.open(made);
		assertEquals("Birds", ((TextView) cont.findViewById(R.id.hdrTitle)).getText().toString());
		assertEquals(me, srv.rooms.get(cont.getChatInfo().getAsString("CHT_SEQ")).getAsString("USR_SEQ"));
	}
}
