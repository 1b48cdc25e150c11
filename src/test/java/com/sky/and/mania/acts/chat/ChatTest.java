/*
 * Exercises the chat list and chat room screens under Robolectric against a replacement server
 * whose Chat part, srv, holds rooms, joins and messages. setUp adds two members, the logged-in
 * tester (me) and a second member (other), so rooms and messages can be made on either side. The
 * as() helper calls the server's web service with other's USR_SEQ to act as that member. Screens
 * are reached either through start-up and the home screen's Chat menu entry or by opening ChatCont
 * directly with a room's data. Waits for asynchronous answers go through AppRun.until, and
 * assertions read both the views and the server's lists.
 */
package com.sky.and.mania.acts.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.AppRun;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.PushProcessor;
import com.sky.and.mania.doc;
import com.sky.and.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import replacement.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Runs the app and the replacement server; recreated for each test.
	 */
	private AppRun app;
	/**
	 * The server's chat state, built on the same store as app.server, so members added to the
	 * store are seen by it.
	 */
	private replacement.server.Chat srv;
	/**
	 * USR_SEQ values of the tester and of the second member.
	 */
	private String me, other;

	@Before
	public void setUp() {
		app = new AppRun();
		srv = replacement.server.Chat.of(app.server.store());
		// The tester is registered under the app's device id and becomes the app's own member
		// info.
		SkyDataMap m = app.server.store().addMember(doc.git().getDevId(), "tester", "M", 30);
		doc.git().setMyInfo(app.server.store().myinfo(m));
		me = m.getAsString("USR_SEQ");
		// The second member is registered without a device id.
		other = app.server.store().addMember(null, "other", "F", 25).getAsString("USR_SEQ");
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Start-up to the home screen, then the Chat menu entry. */
	private Chat openChat() {
		// Launches, opens the home screen, calls its menu action with the Chat entry's data, then
		// opens and returns the Chat screen it started.
		app.launch();
		app.open(app.next());
		((CommonActivity) app.current).mainMenuAction(doc.git().getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.chat.Chat"));
		return (Chat) app.open(app.next());
	}

	private static ListView list(View page) {
		// Each tab's page keeps its list under R.id.lstMain.
		return (ListView) page.findViewById(R.id.lstMain);
	}

	private static int rows(Chat chat, int tab) {
		// The adapter count of tab index tab, where 0 is the first tab; placeholder rows are
		// counted too.
		return list(chat.getFragmentView(tab)).getAdapter().getCount();
	}

	@Test
	public void browseTabsSearchAndOwnRoomBadge() {
		String mine = srv.makeRoom(me, "My room", "mine").getAsString("CHT_SEQ");
		srv.makeRoom(other, "Cats", "about cats");
		srv.makeRoom(other, "Dogs", "about dogs");
		// Stores two unread messages for my room in the local mycht table, which the own panel
		// shows as the badge "N".
		DbHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO mycht (CHT_SEQ, UN_RED_NUM) VALUES (?, ?)", new Object[] { mine, 2 });
		Chat chat = openChat();
		// Joined a room: the MINE tab (third) opens with it; the own panel shows it with its badge.
		assertTrue(AppRun.until(() -> rows(chat, 2) == 1));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layMine).getVisibility());
		assertEquals("My room", ((TextView) chat.findViewById(R.id.tvMyTit)).getText().toString());
		// An unread count of 2 shows as "N", not as the number.
		assertEquals("N", ((TextView) chat.findViewById(R.id.tvMyBadge)).getText().toString());
		chat.findViewById(R.id.tabOne).performClick();
		// The first tab lists all three rooms.
		assertTrue(AppRun.until(() -> rows(chat, 0) == 3));
		chat.findViewById(R.id.hdrSearch).performClick();
		// The search dialog is the latest dialog; "cats" narrows the first tab to the room titled
		// "Cats".
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etInput)).setText("cats");
		d.findViewById(R.id.butOk).performClick();
		assertTrue(AppRun.until(() -> rows(chat, 0) == 1));
		assertEquals("Cats", ((SkyDataMap) list(chat.getFragmentView(0)).getAdapter().getItem(0)).getAsString("TIT"));
	}

	@Test
	public void joinRoomFromListAndMakeOwnRoom() {
		String cats = srv.makeRoom(other, "Cats", "about cats").getAsString("CHT_SEQ");
		// PAY_YN=Y is set on the server record; isPayed turns true once the app has read it.
		app.server.store().member(me).put("PAY_YN", "Y");
		Chat chat = openChat();
		assertTrue(AppRun.until(doc.git()::isPayed));
		assertTrue(AppRun.until(() -> rows(chat, 0) == 1));
		ListView lst = list(chat.getFragmentView(0));
		// Clicking the first room joins the tester to it on the server and starts ChatCont.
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
		// The form finishes with result code 23499; that code and the result intent are handed
		// back to Chat by hand.
		assertEquals(23499, shadowOf(form).getResultCode());
		shadowOf(chat).receiveResult(formIntent, 23499, shadowOf(form).getResultIntent());
		app.current = chat;
		// Chat answers by starting ChatCont for the room just made.
		Intent made = app.next();
		assertEquals(ChatCont.class.getName(), made.getComponent().getClassName());
		ChatCont cont = (ChatCont) app.open(made);
		assertEquals("Birds", ((TextView) cont.findViewById(R.id.hdrTitle)).getText().toString());
		// The new room's USR_SEQ on the server is the tester's.
		assertEquals(me, srv.rooms.get(cont.getChatInfo().getAsString("CHT_SEQ")).getAsString("USR_SEQ"));
	}

	/** Start-up (menus stored), then the room screen for a room I joined. */
	private ChatCont openRoom(String cht) {
		// Joins the tester on the server before the room screen opens.
		srv.joins.get(cht).add(me);
		app.launch();
		// The home screen's intent is taken but not opened; ChatCont starts from app.current with
		// the room's data in the DATA extra.
		app.next();
		return (ChatCont) app.open(new Intent(app.current, ChatCont.class).putExtra("DATA", srv.rooms.get(cht).toTransString()));
	}

	private boolean sent(String key, String val) {
		// Scans srv.msgs while holding the store's lock, so the scan does not overlap other code
		// that holds the same lock.
		synchronized (app.server.store()) {
			for (SkyDataMap m : srv.msgs) if (m.isEqual(key, val)) return true;
		}
		return false;
	}

	@Test
	public void readOlderNewerDeleteCopyAndShare() throws Exception {
		String cht = srv.makeRoom(other, "Cats", "about cats").getAsString("CHT_SEQ");
		// other posts m1 to m25; the room first shows the newest 20.
		for (int i = 1; i <= 25; i++) srv.post(other, Store.map("CHT_SEQ", cht, "CNT", "m" + i), null);
		ChatCont cont = openRoom(cht);
		ListView lst = (ListView) cont.findViewById(R.id.lstMain);
		assertTrue(AppRun.until(() -> lst.getAdapter().getCount() == 20));
		// A swipe at the top fetches the older page.
		java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(cont.findViewById(R.id.swype))).onRefresh();
		// The older page adds the first 5 (20 + 5 = 25), with m1 at the top.
		assertTrue(AppRun.until(() -> lst.getAdapter().getCount() == 25));
		assertEquals("m1", ((SkyDataMap) lst.getAdapter().getItem(0)).getAsString("CNT"));
		// Newer ones come with the room's push.
		srv.post(other, Store.map("CHT_SEQ", cht, "CNT", "hello"), null);
		// "hello" from other and "mine" from the tester are on the server, and the push makes the
		// room fetch them: 25 + 2 = 27 rows.
		SkyDataMap mine = srv.post(me, Store.map("CHT_SEQ", cht, "CNT", "mine"), null);
		cont.pushMsgFromPush(Store.map("CHT_SEQ", cht, "NICK", "other", "CNT", "hello"));
		assertTrue(AppRun.until(() -> lst.getAdapter().getCount() == 27));
		// Row 26 is the tester's own message; its butMyDel removes it from the list and from
		// srv.msgs.
		lst.getAdapter().getView(26, null, lst).findViewById(R.id.butMyDel).performClick();
		assertTrue(AppRun.until(() -> lst.getAdapter().getCount() == 26));
		assertFalse(srv.msgs.contains(mine));
		// Copy and share a message.
		lst.getAdapter().getView(0, null, lst).findViewById(R.id.tvYouCnt).performClick();
		// Tapping another member's text opens a list: item 0 copies the text to the clipboard, and
		// item 1 starts a chooser whose EXTRA_INTENT carries the text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager cm = (ClipboardManager) cont.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("m1", cm.getPrimaryClip().getItemAt(0).getText().toString());
		lst.getAdapter().getView(0, null, lst).findViewById(R.id.tvYouCnt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent share = shadowOf(cont).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("m1", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sendTextEmoticonPictureAndPosition() throws Exception {
		String cht = srv.makeRoom(other, "Cats", "about cats").getAsString("CHT_SEQ");
		// Fine location is granted, so the position item can wait for a fix.
		shadowOf(doc.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		app.server.store().member(me).put("PAY_YN", "Y");
		ChatCont cont = openRoom(cht);
		// Pay info is read again after the room opened.
		cont.checkMyPayInfo();
		assertTrue(AppRun.until(doc.git()::isPayed));
		EditText et = (EditText) cont.findViewById(R.id.etCnt);
		View send = cont.findViewById(R.id.butSend);
		// 501 "a" characters, one over the 500 named in the too-long toast.
		et.setText(new String(new char[501]).replace('\0', 'a'));
		send.performClick();
		String tooLong = Util.getString(R.string.form_too_long_dlg, new SkyDataMap("NUM", "500"));
		assertTrue(AppRun.until(() -> tooLong.equals(ShadowToast.getTextOfLatestToast())));
		et.setText("hello");
		send.performClick();
		assertTrue(AppRun.until(() -> sent("CNT", "hello")));
		// An emoticon from the picker.
		cont.findViewById(R.id.butEmo).performClick();
		ListView emo = (ListView) cont.findViewById(R.id.lstEmo);
		((ViewGroup) emo.getAdapter().getView(0, null, emo)).getChildAt(1).performClick();
		send.performClick();
		assertTrue(AppRun.until(() -> sent("EMO_CD", "002")));
		// No Drive app on this device: the menu has no Drive items.
		assertFalse(AppRun.plusMenu(cont, R.string.menu_google_pick_file));
		// A picture from the gallery is uploaded and served.
		cont.findViewById(R.id.butPlus).performClick();
		// Item 1 of the plus menu picks a picture from the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(cont).getNextStartedActivity();
		java.io.File png = new java.io.File(cont.getCacheDir(), "pick.png");
		// Store.png's bytes are written to the cache file returned as the picked picture.
		java.nio.file.Files.write(png.toPath(), Store.png(0xFF0000FF));
		shadowOf(cont).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		send.performClick();
		// The last message gets a FIL_SEQ, and the store holds the upload at /img/tlk/<FIL_SEQ>.
		assertTrue(AppRun.until(() -> srv.msgs.get(srv.msgs.size() - 1).checkSt("FIL_SEQ")));
		assertNotNull(app.server.store().images.get("/img/tlk/" + srv.msgs.get(srv.msgs.size() - 1).getAsString("FIL_SEQ")));
		// My position: the first fix is confirmed, then sent.
		cont.findViewById(R.id.butPlus).performClick();
		// Item 2 asks for my position; the simulated GPS fix below brings up the send
		// confirmation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(37.5);
		loc.setLongitude(127.0);
		loc.setAccuracy(12);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) cont.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		String ask = Util.getString(R.string.senten_wnat_send_gps);
		assertTrue(AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ask.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The latitude reaches the server as the text "37.5" in POS_LAT.
		assertTrue(AppRun.until(() -> sent("POS_LAT", "37.5")));
	}

	@Test
	public void sendsDriveFileAndFolderLinksThatOpen() {
		app.server.store().member(me).put("PAY_YN", "Y");
		// With a Drive app installed, the plus menu offers the Drive pick items.
		AppRun.installDriveApp();
		// A shared file, an unshared file and a shared folder; the last argument decides sharing.
		Drive.putItemForTest("file-1", "회의록.pdf", "application/pdf", true);
		Drive.putItemForTest("file-2", "일기.txt", "text/plain", false);
		Drive.putItemForTest("folder-1", "여행 사진", DriveFolder.MIME_TYPE, true);
		String cht = srv.makeRoom(other, "Cats", "about cats").getAsString("CHT_SEQ");
		ChatCont cont = openRoom(cht);
		ListView lst = (ListView) cont.findViewById(R.id.lstMain);
		AppRun.sendDriveLink(cont, R.string.menu_google_pick_file, "회의록.pdf");
		assertTrue(AppRun.until(() -> lst.getAdapter().getCount() == 1));
		AppRun.sendDriveLink(cont, R.string.menu_google_pick_folder, "여행 사진");
		assertTrue(AppRun.until(() -> lst.getAdapter().getCount() == 2));
		// The folder link goes out with LNK_KND_CD FOLD and a fixed CNT text.
		assertTrue(sent("LNK_KND_CD", "FOLD") && sent("CNT", "#phase_google_dirlnk#"));
		// Each of my link rows shows the item's name and a URL built from its id.
		assertEquals(Arrays.asList("회의록.pdf", "https://docs.google.com/uc?id=file-1"), AppRun.myLink(lst, 0));
		assertEquals(Arrays.asList("여행 사진", "https://drive.google.com/folderview?id=folder-1"), AppRun.myLink(lst, 1));
		// An unshared file is refused and nothing is sent.
		assertTrue(AppRun.plusMenu(cont, R.string.menu_google_pick_file));
		AppRun.pickOnDrive(cont, "일기.txt");
		String refused = cont.getString(R.string.err_google_driver_not_shared);
		assertTrue(AppRun.until(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
		// Still only the 2 earlier messages.
		assertEquals(2, srv.msgs.size());
	}

	@Test
	public void payGateSendsUnpaidToPayScreenAndSpendsPoints() {
		// Adds a pay rule to the last menu entry's SEP_CHA. Below, an unpaid member is sent to the
		// pay screen, and with points one message costs 100 (300 leaves 200).
		SkyDataMap setting = app.server.store().menus.get(app.server.store().menus.size() - 1);
		setting.put("SEP_CHA", "true,PAY_YN=Y|PAY_TARGET=_cht_nmc|PAY_PNT=Y|PAY_PNT_AMT=100");
		String cht = srv.makeRoom(other, "Cats", "about cats").getAsString("CHT_SEQ");
		srv.joins.get(cht).add(me);
		Chat chat = openChat();
		assertTrue(AppRun.until(() -> rows(chat, 0) == 1));
		ListView lst = list(chat.getFragmentView(0));
		lst.performItemClick(lst.getAdapter().getView(0, null, lst), 0, 0);
		ChatCont cont = (ChatCont) app.open(app.next());
		EditText et = (EditText) cont.findViewById(R.id.etCnt);
		et.setText("hi");
		cont.findViewById(R.id.butSend).performClick();
		// The unpaid send starts the pay activity instead, and nothing is sent.
		assertEquals(doc.git().getPayActClass().getName(), shadowOf(cont).getNextStartedActivity().getComponent().getClassName());
		assertFalse(sent("CNT", "hi"));
		// With points the message goes and its price is taken.
		app.server.store().member(me).put("PNT", "300");
		// Pay info is read again, so hasEnoughPnt sees the 300 points.
		cont.checkMyPayInfo();
		assertTrue(AppRun.until(() -> doc.git().hasEnoughPnt()));
		cont.findViewById(R.id.butSend).performClick();
		assertTrue(AppRun.until(() -> app.server.store().member(me).isEqual("PNT", "200")));
		assertTrue(sent("CNT", "hi"));
	}

	/**
	 * Calls endpoint id synchronously with the kv pairs plus USR_SEQ=usr, acting as that member
	 * without a screen.
	 */
	private void as(String usr, String id, String... kv) {
		SkyDataMap p = Store.map(kv);
		p.put("USR_SEQ", usr);
		com.sky.and.net.SkyWebServiceCaller.callSyncWebService("maniam", id, p);
	}

	@Test
	public void theOthersMessagesMarkTheListAndArriveInTheOpenRoom() {
		app.server.store().member(me).put("PAY_YN", "Y");
		String mine = srv.makeRoom(me, "My room", "mine").getAsString("CHT_SEQ");
		srv.joins.get(mine).add(other);
		Chat chat = openChat();
		// Kept so the Chat screen can be paused when the room opens on top of it.
		ActivityController<? extends Activity> chatCtl = app.controller;
		// Waits until the server record has PUT_ID set and my room panel shows.
		assertTrue(AppRun.until(() -> app.server.store().member(me).checkSt("PUT_ID") && chat.findViewById(R.id.layMine).getVisibility() == View.VISIBLE));
		as(other, "sendChatDlg", "CHT_SEQ", mine, "CNT", "anyone?");
		// other's message in my room raises the badge and posts a notification tagged TAG_CHT,
		// with the room number as its id.
		assertTrue(AppRun.until(() -> chat.findViewById(R.id.tvMyBadge).getVisibility() == View.VISIBLE));
		NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(PushProcessor.TAG_CHT, Integer.parseInt(mine)));
		// In the room the message is read and its notice goes; the next ones show there at once, uncounted.
		chat.findViewById(R.id.layMine).performClick();
		// Chat is paused, as it would be when the room starts on top of it.
		chatCtl.pause();
		ChatCont cont = (ChatCont) app.open(app.next());
		ListView lst = (ListView) cont.findViewById(R.id.lstMain);
		assertTrue(AppRun.until(() -> lst.getAdapter().getCount() == 1));
		// Opening the room cancels its notification.
		assertNull(shadowOf(nm).getNotification(PushProcessor.TAG_CHT, Integer.parseInt(mine)));
		as(other, "sendChatDlg", "CHT_SEQ", mine, "CNT", "hello");
		// The next message arrives straight in the open room.
		assertTrue(AppRun.until(() -> lst.getAdapter().getCount() == 2));
		// other deletes that message by its CHT_CNT_SEQ, and the room drops it.
		as(other, "deleteChtDlg", "CHT_SEQ", mine, "CHT_CNT_SEQ", ((SkyDataMap) lst.getAdapter().getItem(1)).getAsString("CHT_CNT_SEQ"));
		assertTrue(AppRun.until(() -> lst.getAdapter().getCount() == 1));
		// The local unread count for the room reads 0, because the later messages came while the
		// room was open.
		assertEquals(0, DbHelper.getInstance().selectForMap("selectMyCht_chtseq", Store.map("CHT_SEQ", mine)).getAsInt("UN_RED_NUM"));
	}
}
