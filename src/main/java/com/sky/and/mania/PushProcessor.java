package com.sky.and.mania;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Owner of this app's push notifications. Message notices use one id; board, chat-board and chat
 * notices are tagged by kind and keyed by their sequence, so each can be cleared on its own.
 */
public class PushProcessor {
	
	public static final int NOTI_MSG_ID = 1;
	public static final String TAG_BRD = "BRD";
	public static final String TAG_CHT_BRD = "CHT_BRD";
	public static final String TAG_CHT = "CHT";
	
	private static PushProcessor me = null;
	
	private PushProcessor() {
	}
	
	public static PushProcessor git() {
		if (me == null) {
			me = new PushProcessor();
		}
		return me;
	}
	
	private NotificationManager getManager() {
		if (doc.getApplication() == null) return null;
		return (NotificationManager) doc.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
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
