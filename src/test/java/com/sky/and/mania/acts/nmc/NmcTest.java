/*
 * Robolectric tests of the 1:1 chat (nmc) feature: member search, asks and their answers, the chat
 * screen, friend requests, the pay gate, profile buttons and push notices. setUp puts member a on
 * this device as myinfo and member b on another device. The as helper calls the nmc service
 * synchronously as any member, so one side acts through the screens while the other acts on the
 * server directly. home, openNmc and openChat bring the app to the home screen, the Nmc tabs or an
 * NmcDlg chat; list, row and item read a tab's or chat's list through its adapter; calls counts
 * recorded server calls by key to prove a refused action sent nothing.
 */
package com.sky.and.mania.acts.nmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.AppRun;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.PushProcessor;
import com.sky.and.mania.acts.common.OneMemberView;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import replacement.server.Friends;
import replacement.server.Store;

/** 1:1 chat: member A (M) through the app; member B (F) through the app after switching, or posting to the server. */
@RunWith(RobolectricTestRunner.class)
public class NmcTest {
	private AppRun app;
	private Store st;
	/**
	 * a is the male member on this device; b is the female member on dev-b.
	 */
	private SkyDataMap a, b;

	@Before
	public void setUp() {
		app = new AppRun();
		st = app.server.store();
		a = st.addMember(doc.git().getDevId(), "alex", "M", 30);
		b = st.addMember("dev-b", "bora", "F", 25);
		// LOC_CD 01 is the value the search test's location filter selects.
		b.put("LOC_CD", "01");
		b.put("PUR_CD", "01");
		// Tests that switch to b reset myinfo; openNmc and openChat read it to decide whom to
		// launch as.
		doc.git().setMyInfo(st.myinfo(a));
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Starts the app on this device as member m, up to the home screen. */
	private void home(SkyDataMap m) {
		// Binding the device to m and setting myinfo before launch starts the app as m, and
		// app.next then gives the home screen.
		st.devices.put(doc.git().getDevId(), m.getAsString("USR_SEQ"));
		doc.git().setMyInfo(st.myinfo(m));
		app.launch();
		app.open(app.next());
	}

	private Nmc openNmc() {
		// Launches as whoever myinfo names, so switching myinfo first lets the same helper open
		// the list as b.
		home(st.member(doc.git().getMyInfo().getAsString("USR_SEQ")));
		((CommonActivity) app.current).mainMenuAction(doc.git().getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.nmc.Nmc"));
		return (Nmc) app.open(app.next());
	}

	private static ListView list(Nmc nmc, int page) throws Exception {
		// Nmc's tabs field is private, so reflection reads it; the tests use page 0 as the search
		// list and page 2 as the member's own asks and chats.
		Field f = Nmc.class.getDeclaredField("tabs");
		f.setAccessible(true);
		return (ListView) ((com.sky.and.mania.PageFragmentInterface[]) f.get(nmc))[page].getFragmentView().findViewById(R.id.lstMain);
	}

	/** Row i of a list, built by its adapter, so its buttons can be tapped. */
	private static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a fresh row each call, so taps act on a new
		// view bound to the adapter's current data.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static SkyDataMap item(ListView lv, int i) {
		return (SkyDataMap) lv.getAdapter().getItem(i);
	}

	private int calls(String key) {
		int n = 0;
		// The store's call list is read under the store's lock, the same lock the phone chat test
		// takes to change the store.
		synchronized (st) {
			for (SkyDataMap c : st.calls) if (c.isEqual("KEY", key)) n++;
		}
		return n;
	}

	private SkyDataMap as(SkyDataMap m, String id, String... kv) {
		SkyDataMap p = new SkyDataMap();
		p.put("USR_SEQ", m.getAsString("USR_SEQ"));
		// Pairs up the key/value arguments; the i + 1 bound drops an odd trailing key, so
		// ("TAR_SEQ", "7", "X") sets only TAR_SEQ.
		for (int i = 0; i + 1 < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		// The USR_SEQ parameter selects which member the call acts as.
		return SkyWebServiceCaller.callSyncWebService("nmc", id, p);
	}

	/** An ING chat between A and B, made on the server; returns A's view of it. */
	private SkyDataMap chat() {
		SkyDataMap r = as(a, "doNmcAsk", "TAR_SEQ", b.getAsString("USR_SEQ"), "ASK_ST", "hi");
		SkyDataMap list = as(b, "getNmcList");
		// b approves the first entry of its own list, which is a's fresh ask.
		as(b, "nmcAskAppr", "NMC_SEQ", list.getAsSkyList("list").get(0).getAsString("NMC_SEQ"));
		return as(a, "getNmcList").getAsSkyList("list").get(0);
	}

	private NmcDlg openChat(SkyDataMap nmc) {
		home(st.member(doc.git().getMyInfo().getAsString("USR_SEQ")));
		Intent i = new Intent(app.current, NmcDlg.class);
		// NmcDlg receives the chat as the serialized DATA extra.
		i.putExtra("DATA", nmc.toTransString());
		NmcDlg d = (NmcDlg) app.open(i);
		// The wait's result is not asserted; a chat that never loads shows up in the test's later
		// checks instead.
		AppRun.until(() -> NmcDlg.isLoaded && dlgList(d).getAdapter().getCount() > 0 && d.findViewById(R.id.layInput).getVisibility() == View.VISIBLE);
		return d;
	}

	private static ListView dlgList(NmcDlg d) {
		return (ListView) d.findViewById(R.id.lstMain);
	}

	private static void confirm() {
		// Assumes the latest dialog is an AlertDialog; its positive button confirms.
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void findsMembersByFilterAndOpensProfile() throws Exception {
		// cara has LOC_CD 02 and dan is male like a; the unfiltered list a sees holds two rows,
		// cara first.
		SkyDataMap c = st.addMember(null, "cara", "F", 40);
		c.put("LOC_CD", "02");
		st.addMember(null, "dan", "M", 33);
		Nmc nmc = openNmc();
		ListView lv = list(nmc, 0);
		assertTrue(AppRun.until(() -> lv.getAdapter().getCount() == 2 && item(lv, 0).checkSt("USR_SEQ")));
		assertEquals("cara", item(lv, 0).getAsString("TLK_NM"));
		nmc.findViewById(R.id.butLocSt).performClick();
		Dialog combo = ShadowDialog.getLatestDialog();
		// The combo dialog's content is a bare ListView, reached as the first child of
		// android.R.id.content.
		ListView cl = (ListView) ((android.view.ViewGroup) combo.findViewById(android.R.id.content)).getChildAt(0);
		// Picking the combo's item 1 reloads the list with LOC_CD 01, as the PARAM of the last
		// recorded call shows.
		shadowOf(cl).performItemClick(1);
		assertTrue(AppRun.until(() -> lv.getAdapter().getCount() == 1 && item(lv, 0).isEqual("TLK_NM", "bora")));
		assertEquals("01", st.calls.get(st.calls.size() - 1).getAsSkyMap("PARAM").getAsString("LOC_CD"));
		// A row tap opens OneMemberView for that member in NMC mode.
		row(lv, 0).findViewById(R.id.layRow).performClick();
		Intent next = app.next();
		assertEquals("com.sky.and.mania.acts.common.OneMemberView", next.getComponent().getClassName());
		assertEquals(b.getAsString("USR_SEQ"), next.getStringExtra("TAR_SEQ"));
		assertEquals("NMC", next.getStringExtra("MODE"));
	}

	@Test
	public void asksAndTheOtherAccepts() throws Exception {
		// PAY_YN Y on the stored member, followed by checkMyPayInfo, makes doc report paid, so the
		// ask is not diverted to the pay screen.
		a.put("PAY_YN", "Y");
		Nmc nmc = openNmc();
		nmc.checkMyPayInfo();
		assertTrue(AppRun.until(doc.git()::isPayed));
		ListView lv = list(nmc, 0);
		assertTrue(AppRun.until(() -> item(lv, 0).isEqual("TLK_NM", "bora")));
		row(lv, 0).findViewById(R.id.butAsk).performClick();
		// After the tap, the latest dialog is the NmcAskDlg.
		NmcAskDlg ask = (NmcAskDlg) ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.etInput)).setText("coffee talk?");
		ask.findViewById(R.id.butOk).performClick();
		ListView mine = list(nmc, 2);
		// The sent ask shows on a's page 2 as an ASK row, and its text is kept in getMyNmc's
		// ASK_TMP_ST.
		assertTrue(AppRun.until(() -> item(mine, 0).isEqual("NMC_FLG", "ASK")));
		assertEquals("coffee talk?", nmc.getMyNmc().getAsString("ASK_TMP_ST"));
		// B sees the ask and accepts it: the chat opens on B's side.
		doc.git().setMyInfo(st.myinfo(b));
		Nmc nmcB = openNmc();
		ListView asked = list(nmcB, 2);
		assertTrue(AppRun.until(() -> item(asked, 0).isEqual("NMC_FLG", "ASKD") && item(asked, 0).isEqual("ASK_ST", "coffee talk?")));
		row(asked, 0).findViewById(R.id.butAppr).performClick();
		Intent next = app.next();
		assertEquals(NmcDlg.class.getName(), next.getComponent().getClassName());
		// Approving starts NmcDlg with the chat, already ING, in DATA, and a's list on the server
		// agrees.
		assertTrue(next.getStringExtra("DATA").contains("ING"));
		assertEquals("ING", as(a, "getNmcList").getAsSkyList("list").get(0).getAsString("NMC_FLG"));
	}

	@Test
	public void refusesBlocksAndCancelsAsks() throws Exception {
		SkyDataMap c = st.addMember(null, "cara", "F", 40);
		// a receives asks from b and c and sends one to eve, so page 2 starts with three rows, a's
		// own ASK first.
		as(b, "doNmcAsk", "TAR_SEQ", a.getAsString("USR_SEQ"), "ASK_ST", "hi");
		as(c, "doNmcAsk", "TAR_SEQ", a.getAsString("USR_SEQ"), "ASK_ST", "hello");
		as(a, "doNmcAsk", "TAR_SEQ", st.addMember(null, "eve", "F", 22).getAsString("USR_SEQ"), "ASK_ST", "hey");
		Nmc nmc = openNmc();
		ListView mine = list(nmc, 2);
		assertTrue(AppRun.until(() -> mine.getAdapter().getCount() == 3 && item(mine, 0).isEqual("NMC_FLG", "ASK")));
		// Cancel removes a's ask to eve; block and refuse then each act on whatever row is first.
		row(mine, 0).findViewById(R.id.butCancel).performClick();
		assertTrue(AppRun.until(() -> mine.getAdapter().getCount() == 2));
		row(mine, 0).findViewById(R.id.butBlock).performClick();
		assertTrue(AppRun.until(() -> mine.getAdapter().getCount() == 1));
		row(mine, 0).findViewById(R.id.butRefuse).performClick();
		// One row remains after the refusal, but it no longer carries an NMC_SEQ.
		assertTrue(AppRun.until(() -> !item(mine, 0).checkSt("NMC_SEQ")));
		// The block fell on c's ask and the refusal on b's: c asking again gets ResultCode -2,
		// while b gets 1.
		assertEquals(-2, as(c, "doNmcAsk", "TAR_SEQ", a.getAsString("USR_SEQ"), "ASK_ST", "again").getAsInt("ResultCode"));
		assertEquals(1, as(b, "doNmcAsk", "TAR_SEQ", a.getAsString("USR_SEQ"), "ASK_ST", "again").getAsInt("ResultCode"));
	}

	@Test
	public void asksAndAnswersReachTheOtherMemberWithoutPulling() throws Exception {
		SkyDataMap c = st.addMember(null, "cara", "F", 40);
		as(a, "doNmcAsk", "TAR_SEQ", c.getAsString("USR_SEQ"), "ASK_ST", "hello");
		Nmc n = openNmc();
		((ViewPager) n.findViewById(R.id.pager)).setCurrentItem(2);
		ListView mine = list(n, 2);
		// Waits for the stored member a to carry a PUT_ID before b asks, since the new row has to
		// come by push, not by a reload.
		assertTrue(AppRun.until(() -> a.checkSt("PUT_ID") && item(mine, 0).isEqual("NMC_FLG", "ASK")));
		// B asks me: the row with its badge and the notice come by push.
		as(b, "doNmcAsk", "TAR_SEQ", a.getAsString("USR_SEQ"), "ASK_ST", "hi there");
		// b's ask arrives on top as ASKD, with the unread badge shown on its row.
		assertTrue(AppRun.until(() -> item(mine, 0).isEqual("NMC_FLG", "ASKD") && row(mine, 0).findViewById(R.id.tvBadgeNum).getVisibility() == View.VISIBLE));
		NotificationManager nm = (NotificationManager) n.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notice is posted with a null tag and PushProcessor.NOTI_MSG_ID, so each new notice
		// replaces the last.
		Notification noti = shadowOf(nm).getNotification(null, PushProcessor.NOTI_MSG_ID);
		assertEquals("bora", noti.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("hi there", noti.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// C accepts my ask: my row becomes the chat and I am told.
		as(c, "nmcAskAppr", "NMC_SEQ", as(c, "getNmcList").getAsSkyList("list").get(0).getAsString("NMC_SEQ"));
		// c's acceptance turns a's earlier ask, now row 1 below b's newer row, into ING.
		assertTrue(AppRun.until(() -> item(mine, 1).isEqual("NMC_FLG", "ING")));
		noti = shadowOf(nm).getNotification(null, PushProcessor.NOTI_MSG_ID);
		assertEquals("cara", noti.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("1:1 대화 신청을 수락했습니다.", noti.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void chatsWithTextEmoticonPicturePositionAndOlderMessages() throws Exception {
		SkyDataMap nmc = chat();
		// 24 messages from b plus the opening ask make 25 in all; the chat first shows the newest
		// 20.
		for (int i = 0; i < 24; i++) as(b, "sendNmcDlg", "NMC_SEQ", nmc.getAsString("NMC_SEQ"), "CNT", "b" + i);
		a.put("PAY_YN", "Y");
		NmcDlg d = openChat(nmc);
		d.checkMyPayInfo();
		assertTrue(AppRun.until(doc.git()::isPayed));
		ListView lv = dlgList(d);
		assertTrue(AppRun.until(() -> lv.getAdapter().getCount() == 20));
		d.onRefresh();
		// After onRefresh loads the older messages, the first row is the ask text hi made in
		// chat().
		assertTrue(AppRun.until(() -> lv.getAdapter().getCount() == 25 && item(lv, 0).isEqual("CNT", "hi")));
		// No Drive app on this device: the menu has no Drive items.
		assertFalse(AppRun.plusMenu(d, R.string.menu_google_pick_file));
		((EditText) d.findViewById(R.id.etCnt)).setText("hello bora");
		// Send posts the typed text, which then shows as the list's last row.
		d.findViewById(R.id.butSend).performClick();
		assertTrue(AppRun.until(() -> item(lv, lv.getAdapter().getCount() - 1).isEqual("CNT", "hello bora")));
		d.findViewById(R.id.butEmo).performClick();
		ListView emo = (ListView) d.findViewById(R.id.lstEmo);
		((android.view.ViewGroup) emo.getAdapter().getView(0, null, emo)).getChildAt(1).performClick();
		// With the emoticon at child 1 of the first emoticon row chosen, Send posts it as EMO_CD
		// 002.
		d.findViewById(R.id.butSend).performClick();
		assertTrue(AppRun.until(() -> item(lv, lv.getAdapter().getCount() - 1).isEqual("EMO_CD", "002")));
		// The PNG written where the camera result is read from is what Send uploads; its FIL_SEQ
		// has to name an image stored under /img/tlk/.
		try (FileOutputStream out = new FileOutputStream(com.sky.and.util.Util.tmpCameraFile(d, ""))) {
			out.write(Store.png(0xFF2196F3));
		}
		d.onActivityResult(NmcDlg.REQ_ACT_CAMERA, android.app.Activity.RESULT_OK, null);
		d.findViewById(R.id.butSend).performClick();
		assertTrue(AppRun.until(() -> item(lv, lv.getAdapter().getCount() - 1).checkSt("FIL_SEQ")));
		assertNotNull(st.images.get("/img/tlk/" + item(lv, lv.getAdapter().getCount() - 1).getAsString("FIL_SEQ")));
		android.location.Location loc = new android.location.Location("gps");
		loc.setLatitude(37.5);
		loc.setLongitude(127.0);
		loc.setAccuracy(20);
		// A location fix asks for confirmation; once confirmed it is sent with POS_LAT 37.5.
		d.LocationChanged(loc);
		confirm();
		assertTrue(AppRun.until(() -> item(lv, lv.getAdapter().getCount() - 1).isEqual("POS_LAT", "37.5")));
		// B answers from the server; A's screen fetches the newer message.
		as(b, "sendNmcDlg", "NMC_SEQ", nmc.getAsString("NMC_SEQ"), "CNT", "nice to meet you");
		// Called directly with the push fields; the row it brings is read from the server, which
		// already holds b's message.
		d.newDlgArrived(Store.map("NMC_SEQ", nmc.getAsString("NMC_SEQ"), "TLK_NM", "bora", "CNT", "nice to meet you"));
		assertTrue(AppRun.until(() -> item(lv, lv.getAdapter().getCount() - 1).isEqual("CNT", "nice to meet you")));
		// Back first closes the open emoticon panel, and only then leaves the chat.
		d.findViewById(R.id.butEmo).performClick();
		d.onBackPressed();
		assertEquals(View.GONE, d.findViewById(R.id.lstEmo).getVisibility());
		assertFalse(d.isFinishing());
		d.onBackPressed();
		assertTrue(d.isFinishing());
	}

	@Test
	public void sendsDriveFileAndFolderLinksThatOpen() throws Exception {
		a.put("PAY_YN", "Y");
		// installDriveApp makes the plus menu offer Drive items, which the previous test showed
		// absent without it.
		AppRun.installDriveApp();
		// The last argument marks an item as shared; 일기.txt is the one left unshared.
		Drive.putItemForTest("file-1", "회의록.pdf", "application/pdf", true);
		Drive.putItemForTest("file-2", "일기.txt", "text/plain", false);
		Drive.putItemForTest("folder-1", "여행 사진", DriveFolder.MIME_TYPE, true);
		NmcDlg d = openChat(chat());
		ListView lv = dlgList(d);
		AppRun.sendDriveLink(d, R.string.menu_google_pick_file, "회의록.pdf");
		assertTrue(AppRun.until(() -> item(lv, lv.getAdapter().getCount() - 1).isEqual("LNK_ID", "file-1")));
		AppRun.sendDriveLink(d, R.string.menu_google_pick_folder, "여행 사진");
		assertTrue(AppRun.until(() -> item(lv, lv.getAdapter().getCount() - 1).isEqual("LNK_KND_CD", "FOLD")));
		int last = lv.getAdapter().getCount() - 1;
		// myLink gives the shown title and the link it opens: a file uses the docs uc?id= form, a
		// folder the folderview?id= form.
		assertEquals(Arrays.asList("회의록.pdf", "https://docs.google.com/uc?id=file-1"), AppRun.myLink(lv, last - 1));
		assertEquals(Arrays.asList("여행 사진", "https://drive.google.com/folderview?id=folder-1"), AppRun.myLink(lv, last));
		// An unshared file is refused and nothing is sent.
		int sent = calls("nmc/sendNmcDlg");
		assertTrue(AppRun.plusMenu(d, R.string.menu_google_pick_file));
		AppRun.pickOnDrive(d, "일기.txt");
		String refused = d.getString(R.string.err_google_driver_not_shared);
		assertTrue(AppRun.until(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(sent, calls("nmc/sendNmcDlg"));
		// A file gone from the Drive once picked gets no metadata: the wait ends with a notice.
		assertTrue(AppRun.plusMenu(d, R.string.menu_google_pick_file));
		// The picker is started after the menu choice, so the test waits until it appears.
		AppRun.until(() -> shadowOf(d).peekNextStartedActivity() != null);
		android.app.ListActivity picker = org.robolectric.Robolectric.buildActivity(com.google.android.gms.drive.DrivePickerActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		// Row 0 is picked and Drive is then cleared before the result arrives, so the metadata
		// lookup finds nothing.
		shadowOf(picker.getListView()).performItemClick(0);
		Drive.clearForTest();
		// The result is routed with the request code of the last IntentSender request, the one the
		// picker was started with.
		shadowOf(d).callOnActivityResult(shadowOf(d).getLastIntentSenderRequest().requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(AppRun.until(() -> d.getString(R.string.err_inet_com).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void reportsAndLeavesTheChat() throws Exception {
		SkyDataMap nmc = chat();
		NmcDlg d = openChat(nmc);
		// The menu callback is called directly with the report item and then confirmed.
		d.menuDialogCallback(70004, R.string.menu_cop, null);
		confirm();
		assertTrue(AppRun.until(() -> calls("nmc/doNmcCop") == 1));
		// After the one recorded doNmcCop, reporting again as a returns -1.
		assertEquals(-1, as(a, "doNmcCop", "NMC_SEQ", nmc.getAsString("NMC_SEQ")).getAsInt("ResultCode"));
		d.findViewById(R.id.butExit).performClick();
		confirm();
		// Leaving finishes the screen; b then sees the chat as EXT and a's list is empty.
		assertTrue(AppRun.until(d::isFinishing));
		SkyDataMap bside = as(b, "getNmcDlgList", "NMC_SEQ", nmc.getAsString("NMC_SEQ")).getAsSkyMap("nmc");
		assertEquals("EXT", bside.getAsString("NMC_FLG"));
		assertEquals(0, as(a, "getNmcList").getAsSkyList("list").size());
	}

	@Test
	public void asksToBeFriendsAndTheOtherAccepts() throws Exception {
		SkyDataMap nmc = chat();
		NmcDlg d = openChat(nmc);
		d.askFrd();
		// After askFrd the friend bar is shown without its accept button, which only the asked
		// side gets.
		assertTrue(AppRun.until(() -> d.findViewById(R.id.layFrd).getVisibility() == View.VISIBLE
				&& d.findViewById(R.id.butFrdOk).getVisibility() == View.GONE));
		// B's side shows the ask with accept and refuse, and accepts.
		doc.git().setMyInfo(st.myinfo(b));
		SkyDataMap bview = as(b, "getNmcList").getAsSkyList("list").get(0);
		NmcDlg db = openChat(bview);
		assertTrue(AppRun.until(() -> db.findViewById(R.id.butFrdOk).getVisibility() == View.VISIBLE));
		db.findViewById(R.id.butFrdOk).performClick();
		confirm();
		assertTrue(AppRun.until(() -> db.findViewById(R.id.layFrd).getVisibility() == View.GONE));
		// The wait calls the server again on every check, so it sees FRD_YN turn Y once b accepts.
		assertTrue(AppRun.until(() -> "Y".equals(as(a, "getNmcList").getAsSkyList("list").get(0).getAsString("FRD_YN"))));
		// Friends made here are friends in member search and profiles too.
		assertEquals("T", Friends.code(st, a.getAsString("USR_SEQ"), b.getAsString("USR_SEQ")));
	}

	/** Opens member m's profile as the 1:1 list does (MODE NMC), waits for its details and returns it. */
	private OneMemberView profile(SkyDataMap m) {
		// TAR_SEQ and MODE NMC are the extras a row tap in the list sends, as the search test
		// checks.
		OneMemberView p = (OneMemberView) app.open(new Intent(app.current, OneMemberView.class)
				.putExtra("TAR_SEQ", m.getAsString("USR_SEQ")).putExtra("MODE", "NMC"));
		// The header title reads the nick once the details have loaded.
		assertTrue(AppRun.until(() -> m.getAsString("NICK").equals(((TextView) p.findViewById(R.id.hdrTitle)).getText().toString())));
		return p;
	}

	@Test
	public void profileOffersAnAskOnlyWhenOneCanBeMade() {
		a.put("PAY_YN", "Y");
		SkyDataMap c = st.addMember(null, "cara", "F", 40);
		// a has an open ask to b and then blocks c's ask to a; dana, added later, has neither.
		as(a, "doNmcAsk", "TAR_SEQ", b.getAsString("USR_SEQ"), "ASK_ST", "hi");
		as(c, "doNmcAsk", "TAR_SEQ", a.getAsString("USR_SEQ"), "ASK_ST", "hello");
		as(a, "nmcAskBlock", "NMC_SEQ", as(a, "getNmcList").getAsSkyList("list").get(0).getAsString("NMC_SEQ"));
		home(a);
		// but001 is the ask button, shown for dana.
		assertEquals(View.VISIBLE, profile(st.addMember(null, "dana", "F", 28)).findViewById(R.id.but001).getVisibility());
		// An ask is open with bora: no second one.
		assertEquals(View.GONE, profile(b).findViewById(R.id.but001).getVisibility());
		// cara's ask was blocked in the 1:1 list: her profile shows the block and offers no ask.
		OneMemberView pc = profile(c);
		assertEquals(View.GONE, pc.findViewById(R.id.but001).getVisibility());
		// For a blocked member, tvBut004 reads phase_unblock.
		assertEquals(com.sky.and.util.Util.getString(R.string.phase_unblock), ((TextView) pc.findViewById(R.id.tvBut004)).getText().toString());
	}

	@Test
	public void payGateSendsUnpaidMembersToPay() throws Exception {
		SkyDataMap nmc = chat();
		Nmc n = openNmc();
		// Nmc.ispay has to be on for the pay gate to apply.
		assertTrue(Nmc.ispay);
		ListView lv = list(n, 0);
		assertTrue(AppRun.until(() -> item(lv, 0).checkSt("USR_SEQ")));
		row(lv, 0).findViewById(R.id.butAsk).performClick();
		// a has no PAY_YN here, so asking starts the pay screen.
		assertEquals(doc.git().getPayActClass().getName(), app.next().getComponent().getClassName());
		NmcDlg d = openChat(nmc);
		int sent = calls("nmc/sendNmcDlg");
		((EditText) d.findViewById(R.id.etCnt)).setText("hello");
		d.findViewById(R.id.butSend).performClick();
		assertEquals(doc.git().getPayActClass().getName(), app.next().getComponent().getClassName());
		// Send likewise leads to the pay screen and records no send call.
		assertEquals(sent, calls("nmc/sendNmcDlg"));
	}

	@Test
	public void theOthersMessagesAndAnswersArriveInTheOpenChat() throws Exception {
		a.put("PAY_YN", "Y");
		SkyDataMap nmc = chat();
		String seq = nmc.getAsString("NMC_SEQ");
		NmcDlg d = openChat(nmc);
		d.checkMyPayInfo();
		// Both are needed: the paid state lets sends pass the gate, and the PUT_ID lets b's
		// messages arrive by push.
		assertTrue(AppRun.until(() -> doc.git().isPayed() && a.checkSt("PUT_ID")));
		ListView lv = dlgList(d);
		as(b, "sendNmcDlg", "NMC_SEQ", seq, "CNT", "are you there?");
		assertTrue(AppRun.until(() -> item(lv, lv.getAdapter().getCount() - 1).isEqual("CNT", "are you there?")));
		// B asks to be friends: A's chat offers accept and refuse; A refuses, asks in turn, and B accepts.
		// Each step waits for the notice row its reload brings, so no older answer is still on its way.
		String ask = Util.getString(R.string.form_nmc_frd_ask, Store.map("TAR_TLK_NM", "bora"));
		String refused = Util.getString(R.string.form_nmc_frd_refuse, Store.map("TAR_TLK_NM", "bora"));
		as(b, "askNmcFriend", "NMC_SEQ", seq, "CNT", "friends?");
		assertTrue(AppRun.until(() -> d.findViewById(R.id.butFrdOk).getVisibility() == View.VISIBLE
				&& item(lv, lv.getAdapter().getCount() - 1).isEqual("CNT", "friends?")));
		// The ask also raises a toast with the filled form_nmc_frd_ask text.
		assertEquals(ask, ShadowToast.getTextOfLatestToast());
		// friendDeny hides the bar and adds the refusal notice row.
		d.friendDeny();
		assertTrue(AppRun.until(() -> d.findViewById(R.id.layFrd).getVisibility() == View.GONE
				&& item(lv, lv.getAdapter().getCount() - 1).isEqual("CNT", refused)));
		d.askFrd();
		assertTrue(AppRun.until(() -> d.findViewById(R.id.layFrd).getVisibility() == View.VISIBLE
				&& item(lv, lv.getAdapter().getCount() - 1).isEqual("CNT", ask)));
		as(b, "nmcFrdOk", "NMC_SEQ", seq, "CNT", "ok");
		assertTrue(AppRun.until(() -> d.findViewById(R.id.layFrd).getVisibility() == View.GONE
				&& item(lv, lv.getAdapter().getCount() - 1).isEqual("CNT", "ok")));
		assertEquals(Util.getString(R.string.form_nmc_frd_done, Store.map("TAR_TLK_NM", "bora")), ShadowToast.getTextOfLatestToast());
		// B reads A's message, then leaves.
		((EditText) d.findViewById(R.id.etCnt)).setText("still here");
		d.findViewById(R.id.butSend).performClick();
		assertTrue(AppRun.until(() -> item(lv, lv.getAdapter().getCount() - 1).isEqual("CNT", "still here")));
		as(b, "getNmcDlgList", "NMC_SEQ", seq);
		// b reading the chat marks a's message RED_YN Y, and the change reaches a's open screen.
		assertTrue(AppRun.until(() -> item(lv, lv.getAdapter().getCount() - 1).isEqual("RED_YN", "Y")));
		as(b, "nmcChatExit", "NMC_SEQ", seq);
		// b leaving shows the exit bar in a's chat, along with a toast.
		assertTrue(AppRun.until(() -> d.findViewById(R.id.layExit).getVisibility() == View.VISIBLE));
		assertEquals(Util.getString(R.string.form_nmc_exit, Store.map("TLK_NM", "bora")), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesAwayFromTheChatBadgeListMenuAndNoticeUntilRead() throws Exception {
		a.put("PAY_YN", "Y");
		SkyDataMap nmc = chat();
		Nmc n = openNmc();
		// app.controller belongs to Nmc at this point; it is kept before NmcDlg replaces it, so
		// Nmc can be resumed later.
		ActivityController<?> nmcCtl = app.controller;
		((ViewPager) n.findViewById(R.id.pager)).setCurrentItem(2);
		ListView mine = list(n, 2);
		assertTrue(AppRun.until(() -> a.checkSt("PUT_ID") && item(mine, 0).isEqual("NMC_SEQ", nmc.getAsString("NMC_SEQ"))));
		as(b, "sendNmcDlg", "NMC_SEQ", nmc.getAsString("NMC_SEQ"), "CNT", "ping");
		assertTrue(AppRun.until(() -> row(mine, 0).findViewById(R.id.tvBadgeNum).getVisibility() == View.VISIBLE));
		// The header menu icon turns to hdr_menu_check while an unread message waits.
		assertEquals(R.drawable.hdr_menu_check, shadowOf(((ImageView) n.findViewById(R.id.hdrMenu)).getDrawable()).getCreatedFromResId());
		NotificationManager nm = (NotificationManager) n.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti = shadowOf(nm).getNotification(null, PushProcessor.NOTI_MSG_ID);
		assertEquals("ping", noti.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notice opens the chat; reading it clears the notice, the row's badge and the menu's.
		nmcCtl.pause();
		// The notice's PendingIntent holds the intent that opens the chat, read back from its
		// shadow.
		NmcDlg d = (NmcDlg) app.open(shadowOf(noti.contentIntent).getSavedIntent());
		assertTrue(AppRun.until(() -> NmcDlg.isLoaded && item(dlgList(d), dlgList(d).getAdapter().getCount() - 1).isEqual("CNT", "ping")));
		// Once the chat is open, the notice is cleared.
		assertNull(shadowOf(nm).getNotification(null, PushProcessor.NOTI_MSG_ID));
		app.controller.pause();
		// With the chat paused and Nmc resumed, the row badge is gone and the menu icon is back to
		// hdr_menu.
		nmcCtl.resume();
		assertEquals(View.GONE, row(mine, 0).findViewById(R.id.tvBadgeNum).getVisibility());
		assertEquals(R.drawable.hdr_menu, shadowOf(((ImageView) n.findViewById(R.id.hdrMenu)).getDrawable()).getCreatedFromResId());
	}
}
