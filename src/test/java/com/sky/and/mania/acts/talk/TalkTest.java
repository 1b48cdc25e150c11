package com.sky.and.mania.acts.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.DbHelper;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import replacement.server.Friends;
import replacement.server.Store;

/** Talk: member A (alex) through the app; members B (bora) and C (cara) through the server. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {
	private AppRun app;
	private Store st;
	private SkyDataMap a, b, c;

	@Before
	public void setUp() {
		app = new AppRun();
		st = app.server.store();
		a = app.knownMember("alex", "M");
		b = st.addMember(null, "bora", "F", 25);
		c = st.addMember(null, "cara", "F", 28);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private SkyDataMap as(SkyDataMap m, String id, String... kv) {
		SkyDataMap p = new SkyDataMap("USR_SEQ", m.getAsString("USR_SEQ"));
		for (int i = 0; i + 1 < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		return SkyWebServiceCaller.callSyncWebService("maniam", id, p);
	}

	private int calls(String key) {
		int n = 0;
		synchronized (st) {
			for (SkyDataMap one : st.calls) if (one.isEqual("KEY", key)) n++;
		}
		return n;
	}

	private static SkyDataMap item(ListView lv, int i) {
		return (SkyDataMap) lv.getAdapter().getItem(i);
	}

	private static SkyDataMap last(ListView lv) {
		return item(lv, lv.getAdapter().getCount() - 1);
	}

	/** The talk screen, once the server has opened its talk and pushes reach the app. */
	private TalkDlg opened(Intent intent) throws Exception {
		TalkDlg dlg = (TalkDlg) app.open(intent);
		Field f = TalkDlg.class.getDeclaredField("isOpened");
		f.setAccessible(true);
		assertTrue(AppRun.until(() -> {
			try {
				return f.getBoolean(dlg) && a.checkSt("PUT_ID");
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}));
		return dlg;
	}

	private static void say(TalkDlg dlg, String text) {
		((EditText) dlg.findViewById(R.id.etCnt)).setText(text);
		dlg.findViewById(R.id.butSend).performClick();
	}

	/** m writes in talk seq through the server, which pushes it to the talk's other members. */
	private void writes(SkyDataMap m, String seq, String text) {
		as(m, "sendTlkDlg", "TLK_SEQ", seq, "CNT", text);
	}

	private static int unread() {
		return DbHelper.getInstance().selectForMap("getBadgeInfo").getAsInt("TLK_UN_RED_NUM");
	}

	@Test
	public void talksWithAMemberFromTheProfile() throws Exception {
		app.home();
		Activity omv = app.open(new Intent(app.current, OneMemberView.class).putExtra("TAR_SEQ", b.getAsString("USR_SEQ")));
		assertTrue(AppRun.until(() -> "bora".contentEquals(((TextView) omv.findViewById(R.id.hdrTitle)).getText())));
		omv.findViewById(R.id.but001).performClick();
		TalkDlg dlg = opened(app.next());
		ListView lv = (ListView) dlg.findViewById(R.id.lstMain);

		say(dlg, "  ");
		assertTrue(AppRun.until(() -> Util.getString(R.string.senten_cont_not_input).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, calls("maniam/sendTlkDlg"));

		say(dlg, "안녕하세요");
		assertTrue(AppRun.until(() -> last(lv).isEqual("CNT", "안녕하세요")));
		String seq = as(b, "getTlkList").getAsSkyList("list").get(0).getAsString("TLK_SEQ");
		writes(b, seq, "반가워요");
		assertTrue(AppRun.until(() -> last(lv).isEqual("CNT", "반가워요")));
		say(dlg, "잘 지내요?");
		assertTrue(AppRun.until(() -> last(lv).isEqual("CNT", "잘 지내요?")));
		writes(b, seq, "네, 잘 지내요");
		assertTrue(AppRun.until(() -> last(lv).isEqual("CNT", "네, 잘 지내요")));
		assertEquals(4, lv.getAdapter().getCount());
		View theirs = lv.getAdapter().getView(3, null, lv);
		assertEquals("bora", ((TextView) theirs.findViewById(R.id.tvYouTlkNm)).getText().toString());
		assertEquals(View.GONE, theirs.findViewById(R.id.layMy).getVisibility());

		// The profile's talk button goes on with the same talk.
		assertEquals(seq, as(a, "getTlkDlgList", "TAR_SEQ", b.getAsString("USR_SEQ")).getAsSkyMap("tlk").getAsString("TLK_SEQ"));
	}

	@Test
	public void invitesFriendsThroughSelectMemberUpToTheLimit() throws Exception {
		Friends.setMark(st, a.getAsString("USR_SEQ"), c.getAsString("USR_SEQ"), "O");
		for (int i = 1; i <= 8; i++) Friends.setMark(st, a.getAsString("USR_SEQ"), st.addMember(null, "f" + i, "M", 30).getAsString("USR_SEQ"), "O");
		String seq = as(a, "getTlkDlgList", "TAR_SEQ", b.getAsString("USR_SEQ")).getAsSkyMap("tlk").getAsString("TLK_SEQ");
		app.home();
		TalkDlg dlg = opened(new Intent(app.current, TalkDlg.class).putExtra("TLK_SEQ", Integer.parseInt(seq)));
		ActivityController<? extends Activity> dlgCtl = app.controller;

		dlg.findViewById(R.id.butInvite).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(dlg).getNextStartedActivityForResult();
		assertEquals(Integer.parseInt(seq), asked.intent.getIntExtra("TLK_SEQ", 0));
		SelectMember sel = (SelectMember) app.open(asked.intent);
		ListView friends = (ListView) sel.findViewById(R.id.lstMain);
		assertTrue(AppRun.until(() -> friends.getAdapter().getCount() == 9));
		// Two are in the talk, so eight more reach MAX_TALK_JOIN_NUM (10): the ninth is refused.
		for (int i = 0; i < 9; i++) friends.getAdapter().getView(i, null, friends).findViewById(R.id.layRow).performClick();
		assertTrue(AppRun.until(() -> Util.getString(R.string.senten_cann_invite_member_more).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("N", item(friends, 8).getAsString("SEL_YN"));
		sel.findViewById(R.id.hdrRight).performClick();
		shadowOf(dlg).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
		dlgCtl.pause().resume();

		ListView lv = (ListView) dlg.findViewById(R.id.lstMain);
		assertTrue(AppRun.until(() -> last(lv).getAsString("CNT").startsWith("alex님이 cara, f1")));
		assertEquals("10", as(a, "getInviteList", "TLK_SEQ", seq).getAsString("JON_NUM"));
		// C is in the talk now: what C writes reaches A's screen.
		writes(c, seq, "초대 고마워요");
		assertTrue(AppRun.until(() -> last(lv).isEqual("CNT", "초대 고마워요")));
	}

	@Test
	public void talkMenuShowsUnreadCountsReopensTheTalkAndLeaves() throws Exception {
		String seq = as(b, "getTlkDlgList", "TAR_SEQ", a.getAsString("USR_SEQ")).getAsSkyMap("tlk").getAsString("TLK_SEQ");
		CommonActivity home = (CommonActivity) app.home();
		assertTrue(AppRun.until(() -> a.checkSt("PUT_ID")));
		// Pushed while away: counted for the menu badge, noticed with the last one.
		for (int i = 0; i < 22; i++) writes(b, seq, "메시지 " + i);
		assertTrue(AppRun.until(() -> "22".equals(menuBadge(home))));
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("메시지 21", shadowOf(nm).getNotification(null, PushProcessor.NOTI_MSG_ID).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		home.mainMenuAction(doc.git().getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.talk.Talk"));
		Talk talk = (Talk) app.open(app.next());
		ActivityController<? extends Activity> talkCtl = app.controller;
		ListView lv = (ListView) talk.findViewById(R.id.lstMain);
		assertTrue(AppRun.until(() -> item(lv, 0).isEqual("UN_RED_NUM", "22")));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("bora", ((TextView) row.findViewById(R.id.tvTit)).getText().toString());
		assertEquals("메시지 21", ((TextView) row.findViewById(R.id.tvCnt)).getText().toString());
		assertEquals("22", ((TextView) row.findViewById(R.id.tvBadgeNum)).getText().toString());
		assertEquals("22", menuBadge(talk));

		// Reading the talk clears its count; older messages come on pull.
		row.findViewById(R.id.layRow).performClick();
		TalkDlg dlg = opened(app.next());
		ListView msgs = (ListView) dlg.findViewById(R.id.lstMain);
		assertTrue(AppRun.until(() -> msgs.getAdapter().getCount() == 20));
		dlg.onRefresh();
		assertTrue(AppRun.until(() -> msgs.getAdapter().getCount() == 22 && item(msgs, 0).isEqual("CNT", "메시지 0")));
		assertEquals(0, unread());
		assertNull(shadowOf(nm).getNotification(null, PushProcessor.NOTI_MSG_ID));
		// C's talk, pushed while A reads B's, is counted, not shown there, and kept when A leaves B's.
		String cseq = as(c, "getTlkDlgList", "TAR_SEQ", a.getAsString("USR_SEQ")).getAsSkyMap("tlk").getAsString("TLK_SEQ");
		writes(c, cseq, "나도 있어요");
		assertTrue(AppRun.until(() -> unread() == 1));
		assertEquals("메시지 21", last(msgs).getAsString("CNT"));

		// Leaving: on the server, then the talk's local rows.
		dlg.findViewById(R.id.butExit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.until(dlg::isFinishing));
		SkyDataList left = as(b, "getTlkDlgList", "TLK_SEQ", seq).getAsSkyList("list");
		assertEquals("alex님이 나갔습니다.", left.get(left.size() - 1).getAsString("CNT"));
		assertEquals(1, unread());
		talkCtl.pause().resume();
		assertTrue(AppRun.until(() -> lv.getAdapter().getCount() == 1 && item(lv, 0).isEqual("TLK_SEQ", cseq) && "1".equals(menuBadge(talk))));
	}

	/** The Talk row's badge in the slide menu. */
	private static String menuBadge(Activity act) {
		ViewGroup rows = (ViewGroup) act.getWindow().getDecorView().findViewById(R.id.layMenu);
		for (int i = 0; i < rows.getChildCount(); i++)
			if ("대화".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.tvMenu)).getText())) {
				TextView badge = (TextView) rows.getChildAt(i).findViewById(R.id.tvBadge);
				return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
			}
		return null;
	}
}
