/*
 * Hosts one chat room. onCreate parses the room from the DATA extra, sets the header title and
 * places pageChatDlg's view in layCont. Resume, new intents, activity results, configuration
 * changes and destroy are each forwarded to that page. Pushes reach the page only when their
 * CHT_SEQ matches this room.
 */
package com.sky.and.mania.acts.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;

/**
 * One chat room (extra DATA: the room's trans string {CHT_SEQ, TIT, COM...}) hosting pageChatDlg.
 * Back hands the room back to Chat as RESULT_OK + DATA.
 */
public class ChatCont extends CommonActivity {
	/** Chat costs points when the Setting menu's PAY_TARGET names "cht". */
	public static boolean ispay = false;

	/**
	 * Parsed once in onCreate; getChatInfo returns this same map, so any change made through it is
	 * what Back hands to Chat.
	 */
	private SkyDataMap chatinfo = new SkyDataMap();
	private pageChatDlg page = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recomputed on every creation; it is static so the room's other classes can read it.
		ispay = isPay("cht");
		chatinfo.parseFromTransSt(getIntent().getStringExtra("DATA"));
		setContentView(R.layout.act_chat_cont);
		((TextView) findViewById(R.id.hdrTitle)).setText(chatinfo.getAsString("TIT"));
		page = new pageChatDlg(this);
		((ViewGroup) findViewById(R.id.layCont)).addView(page.getFragmentView());
	}

	public SkyDataMap getChatInfo() {
		return chatinfo;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// chatinfo is not reparsed from the new intent; the page only reloads from the server.
		page.loadNewFromServer(true);
	}

	/** A push for this room (PushProcessor): a message arrived (CHT), or one was deleted (CHT_DEL). */
	@Override
	public void pushMsgFromPush(SkyDataMap data) {
		// Pushes for any other room are ignored.
		if (!data.isEqual("CHT_SEQ", chatinfo.getAsString("CHT_SEQ"))) return;
		if (data.isEqual("PUT_KND", "CHT_DEL")) page.removeChtCnt(data);
		else page.newChatDlgArrived(data);
	}

	@Override
	public void onBackPressed() {
		// When canBackFinish returns false the page keeps Back for itself and the activity stays
		// open.
		if (page.canBackFinish()) {
			setResult(Activity.RESULT_OK, new Intent().putExtra("DATA", chatinfo.toTransString()));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		page.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		page.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// The page is released before the activity's own teardown.
		page.destroyFragmentView();
		super.onDestroy();
	}

	@Override
	public void doResume() {
		page.viewSelected();
	}

	@Override
	public void doPause() {}

	@Override
	public boolean aliveOrDie() { return true; }

	@Override
	public void OnSkyEvent(SkyEvent se) {}

	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {}
}
