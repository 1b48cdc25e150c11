package com.sky.and.mania;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.acts.board.BoardView;
import com.sky.and.mania.acts.chat.Chat;
import com.sky.and.mania.acts.chat.ChatCont;
import com.sky.and.mania.acts.nmc.NmcDlg;
import com.sky.and.mania.acts.talk.Talk;
import com.sky.and.mania.acts.talk.TalkDlg;
import com.sky.and.util.Util;

/**
 * Receiving end of the pushes (GcmBroadcastReceiver hands each message here on the main thread) and
 * owner of this app's push notifications. A message's PUT_KND names its kind; each kind writes the
 * local rows its screens read, posts the notification its clear method cancels and hands the
 * message to the screen in front, whose menu badges are then refreshed. 1:1 and talk notices use
 * one id (each screen's start cancels it); board, chat-board and chat notices are tagged by kind
 * and keyed by their sequence, so each can be cleared on its own.
 */
public class PushProcessor {
	
	public static final int NOTI_MSG_ID = 805213;
	public static final String TAG_BRD = "BRD";
	public static final String TAG_CHT_BRD = "CHT_BRD";
	public static final String TAG_CHT = "CHT";
	private static final String CHANNEL = "push";
	
	private static PushProcessor me = null;
	
	private PushProcessor() {
	}
	
	public static PushProcessor git() {
		if (me == null) {
			me = new PushProcessor();
		}
		return me;
	}
	
	/** One message: PUT_KND and the fields of that kind. */
	public void process(SkyDataMap data) {
		Activity act = CommonActivity.getCurrentAct();
		CommonActivity front = act instanceof CommonActivity ? (CommonActivity) act : null;
		String knd = data.getAsString("PUT_KND");
		if ("NMC".equals(knd)) nmcDlg(data, front);
		else if ("NMC_ASK".equals(knd)) nmcAsk(data, front);
		else if ("NMC_RED".equals(knd)) nmcRead(data, front);
		else if ("NMC_DEL".equals(knd)) nmcDeleted(data, front);
		else if ("CHT".equals(knd)) cht(data, front);
		else if ("CHT_DEL".equals(knd)) chtDeleted(data, front);
		else if ("BRD_SAT".equals(knd)) brdSat(data);
		else if ("TLK".equals(knd)) tlk(data, front);
		if (front != null) front.touchBadge();
	}
	
	/** A 1:1 message: NMC_SEQ, the writer (USR_SEQ, TLK_NM), CNT, and the chat as I see it. */
	private void nmcDlg(SkyDataMap data, CommonActivity front) {
		if (front instanceof NmcDlg && ((NmcDlg) front).newDlgArrived(data)) return;
		nmcAlarm(data, front);
	}
	
	/** A 1:1 event of the other member: ASK_FLG EXT, FRD_ASK, FRD_OK or FRD_DEN, CNT its notice. */
	private void nmcAsk(SkyDataMap data, CommonActivity front) {
		if (front instanceof NmcDlg && ((NmcDlg) front).nmcAskFired(data)) return;
		nmcAlarm(data, front);
	}
	
	/** The other member read my messages in NMC_SEQ. */
	private void nmcRead(SkyDataMap data, CommonActivity front) {
		if (front instanceof NmcDlg) ((NmcDlg) front).dlgReaded(data);
	}
	
	/** A 1:1 message was deleted (CHT_CNT_SEQ). */
	private void nmcDeleted(SkyDataMap data, CommonActivity front) {
		if (front instanceof NmcDlg) ((NmcDlg) front).removeChtCnt(data);
	}
	
	/** Not shown in its open chat: a badge row for the chat, the 1:1 notice opening it, and the screen told. */
	private void nmcAlarm(SkyDataMap data, CommonActivity front) {
		DbHelper.getInstance().excuteSql("insertNmcAlm", data);
		notify(null, NOTI_MSG_ID, data.getAsString("TLK_NM"), Util.getString(data.getAsString("CNT")),
				new Intent(doc.getApplication(), NmcDlg.class).putExtra("POP_DATA", data.toTransString()));
		if (front != null) front.pushMsgFromPush(data);
	}
	
	/**
	 * An open-chat message (CHT_SEQ, TIT, COM, CHT_CNT_SEQ, NICK, CNT): shown in its open room;
	 * otherwise counted unread for the room, noticed, and the room list marks it.
	 */
	private void cht(SkyDataMap data, CommonActivity front) {
		if (front instanceof ChatCont && ((ChatCont) front).getChatInfo().isEqual("CHT_SEQ", data.getAsString("CHT_SEQ"))) {
			front.pushMsgFromPush(data);
			return;
		}
		DbHelper.getInstance().excuteSql("addChtUnred", data);
		notify(TAG_CHT, data.getAsInt("CHT_SEQ"), data.getAsString("TIT"), data.getAsString("NICK") + ":" + Util.getString(data.getAsString("CNT")),
				new Intent(doc.getApplication(), ChatCont.class).putExtra("DATA", data.toTransString()));
		if (front instanceof Chat) ((Chat) front).reloadNewChat(data);
	}
	
	/** An open-chat message was deleted (CHT_SEQ, CHT_CNT_SEQ). */
	private void chtDeleted(SkyDataMap data, CommonActivity front) {
		if (front instanceof ChatCont) front.pushMsgFromPush(data);
		else if (front instanceof Chat) ((Chat) front).removeCht(data);
	}
	
	/**
	 * A talk message or notice (TLK_SEQ, TLK_NM, CNT): shown in its open talk; otherwise counted
	 * unread for the talk, whose tlk row keeps the count through cleanTlkcnt, noticed, and the Talk
	 * menu told.
	 */
	private void tlk(SkyDataMap data, CommonActivity front) {
		if (front instanceof TalkDlg && ((TalkDlg) front).newTlkArrived(data)) return;
		DbHelper.getInstance().excuteSql("deleteTlk_Tlkseq", data);
		DbHelper.getInstance().excuteSql("insertTlk", data);
		DbHelper.getInstance().excuteSql("addTlkCnt", data);
		notify(null, NOTI_MSG_ID, data.getAsString("TLK_NM"), Util.getString(data.getAsString("CNT")),
				new Intent(doc.getApplication(), TalkDlg.class).putExtra("TLK_SEQ", data.getAsInt("TLK_SEQ")));
		if (front instanceof Talk) front.pushMsgFromPush(data);
	}
	
	/** A reply on my post (BRD_SEQ, NICK, CNT): an alarm row for the post and a notice opening it. */
	private void brdSat(SkyDataMap data) {
		DbHelper.getInstance().excuteSql("insertBrdAlm", data);
		notify(TAG_BRD, data.getAsInt("BRD_SEQ"), Util.getString(R.string.push_brd_sat), data.getAsString("NICK") + ":" + Util.getString(data.getAsString("CNT")),
				new Intent(doc.getApplication(), BoardView.class).putExtra("POP_DATA", new SkyDataMap("BRD_SEQ", data.getAsString("BRD_SEQ")).toTransString()));
	}
	
	private NotificationManager getManager() {
		if (doc.getApplication() == null) return null;
		return (NotificationManager) doc.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/** Posts a notice that opens the screen of intent when tapped. */
	private void notify(String tag, int id, String title, String text, Intent intent) {
		NotificationManager nm = getManager();
		if (nm == null) return;
		Context app = doc.getApplication();
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, Util.getString(R.string.push_channel), NotificationManager.IMPORTANCE_DEFAULT));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(app, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		nm.notify(tag, id, new NotificationCompat.Builder(app, CHANNEL).setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title).setContentText(text).setContentIntent(pi).setAutoCancel(true).build());
	}
	
	private void cancel(String tag, int id) {
		NotificationManager nm = getManager();
		if (nm != null) {
			nm.cancel(tag, id);
		}
	}
	
	public void clearMsgNoti() {
		cancel(null, NOTI_MSG_ID);
	}
	
	public void clearBrdNoti(int brd_seq) {
		cancel(TAG_BRD, brd_seq);
	}
	
	public void clearChtBrdNoti(int cht_seq) {
		cancel(TAG_CHT_BRD, cht_seq);
	}
	
	public void clearChtNoti(int cht_seq) {
		cancel(TAG_CHT, cht_seq);
	}
}
