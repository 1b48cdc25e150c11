package com.sky.and.mania.acts.talk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.Util;

/**
 * One talk. Opened with TAR_USR (a member's profile, as OneMemberView sends it) it opens, or goes
 * on with, my talk with that member; opened with TLK_SEQ, that talk. It shows the messages (older
 * ones on pull), sends text, invites the members picked in SelectMember and leaves the talk.
 */
public class TalkDlg extends CommonActivity implements SwipeRefreshLayout.OnRefreshListener, ConfirmCallback {
	private static final int REQ_ACT_INVITE = 45470;
	private static final int CONFIRM_TALK_EXIT = 121322;

	private TextView hdrTitle = null;
	private SwipeRefreshLayout swype = null;
	private ListView lstMain = null;
	private EditText etCnt = null;
	private Button butSend = null;
	private TalkDlgListAdapter adapter = null;

	/** TLK_SEQ (or, until the server names it, TAR_SEQ), then the server's view of the talk (TIT, JON_NUM...). */
	private SkyDataMap tlk = new SkyDataMap();
	/** True while messages are being loaded; loadNewFromServer skips then. */
	private boolean isGetting = false;
	/** Set once the server has opened the talk; a refusal before that closes the screen. */
	private boolean isOpened = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_talk_dlg);
		hdrTitle = (TextView) findViewById(R.id.hdrTitle);
		swype = (SwipeRefreshLayout) findViewById(R.id.swype);
		swype.setColorSchemeResources(R.color.swipe_color1);
		swype.setOnRefreshListener(this);
		lstMain = (ListView) findViewById(R.id.lstMain);
		adapter = new TalkDlgListAdapter(this);
		lstMain.setAdapter(adapter);
		etCnt = (EditText) findViewById(R.id.etCnt);
		butSend = (Button) findViewById(R.id.butSend);
		butSend.setOnClickListener(this);
		findViewById(R.id.hdrLeft).setOnClickListener(this);
		findViewById(R.id.butInvite).setOnClickListener(this);
		findViewById(R.id.butExit).setOnClickListener(this);
		setUpData();
	}

	/** Another talk in this screen: its messages load on the resume that follows. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		setUpData();
	}

	private void setUpData() {
		SkyDataMap tar = new SkyDataMap();
		if (getIntent().getStringExtra("TAR_USR") != null) tar.parseFromTransSt(getIntent().getStringExtra("TAR_USR"));
		tlk = new SkyDataMap();
		if (tar.checkSt("USR_SEQ")) tlk.put("TAR_SEQ", tar.getAsString("USR_SEQ"));
		else tlk.put("TLK_SEQ", String.valueOf(getIntent().getIntExtra("TLK_SEQ", 0)));
		isOpened = false;
		hdrTitle.setText(tar.getAsString("TLK_NM"));
		adapter.removeAll();
	}

	@Override
	public void doResume() {
		loadNewFromServer();
	}

	/**
	 * A talk message pushed to me (TLK_SEQ, TLK_NM, CNT). Returns true when it belongs to this
	 * talk, which then loads the newer messages and so has read it.
	 */
	public boolean newTlkArrived(SkyDataMap data) {
		if (!tlk.isEqual("TLK_SEQ", data.getAsString("TLK_SEQ"))) return false;
		loadNewFromServer();
		return true;
	}

	/** The talk as the server knows it: by TLK_SEQ, or by the member it is with until then. */
	private SkyDataMap talkParam() {
		SkyDataMap wparam = doc.git().getBaseParam();
		if (tlk.checkSt("TLK_SEQ")) wparam.put("TLK_SEQ", tlk.getAsString("TLK_SEQ"));
		else wparam.put("TAR_SEQ", tlk.getAsString("TAR_SEQ"));
		return wparam;
	}

	/** Messages newer than the last one shown; with none shown, the newest page (with the wait popup). */
	public void loadNewFromServer() {
		if (isGetting) return;
		isGetting = true;
		int max_seq = adapter.getMaxSeq();
		SkyDataMap wparam = talkParam();
		if (max_seq != 0) wparam.put("MAX_SEQ", max_seq);
		SkyWebServiceCaller.webServiceAction(this, "maniam", "getTlkDlgList", wparam, max_seq == 0);
	}

	/** Pull: the page before the first message shown. */
	@Override
	public void onRefresh() {
		isGetting = true;
		int min_seq = adapter.getMinSeq();
		SkyDataMap wparam = talkParam();
		if (min_seq != 0) wparam.put("MIN_SEQ", min_seq);
		SkyWebServiceCaller.webServiceAction(this, "maniam", "getTlkDlgList", wparam, true);
	}

	/** Sends the typed text; an empty text is not sent. */
	private void sendTlkCnt() {
		String cnt = etCnt.getText().toString();
		if (cnt.length() > getResources().getInteger(R.integer.MAX_DLG_STR_LENGTH)) {
			Util.toastShort(Util.getString(R.string.form_too_long_dlg, new SkyDataMap("NUM", String.valueOf(getResources().getInteger(R.integer.MAX_DLG_STR_LENGTH)))));
		} else if (!Util.checkSt(cnt)) {
			Util.toastShort(R.string.senten_cont_not_input);
		} else {
			SkyDataMap wparam = doc.git().getBaseParam();
			wparam.put("TLK_SEQ", tlk.getAsString("TLK_SEQ"));
			wparam.put("CNT", cnt);
			// Stays disabled until the answer, so one tap sends once.
			butSend.setEnabled(false);
			SkyWebServiceCaller.webServiceAction(this, "maniam", "sendTlkDlg", wparam, false);
		}
	}

	@Override
	public void onClick(View v) {
		int tid = v.getId();
		if (tid == R.id.hdrLeft) {
			finish();
		} else if (tid == R.id.butSend) {
			sendTlkCnt();
		} else if (tid == R.id.butInvite) {
			Intent intent = new Intent(this, SelectMember.class);
			intent.putExtra("TLK_SEQ", tlk.getAsInt("TLK_SEQ"));
			startActivityForResult(intent, REQ_ACT_INVITE);
		} else if (tid == R.id.butExit) {
			ConfirmDialog.pushConfirm(this, CONFIRM_TALK_EXIT, Util.getString(R.string.senten_tlk_want_exit),
					Util.getString(R.string.word_ok), Util.getString(R.string.word_cancel), null);
		}
	}

	/** SelectMember's RESULT rows are sent as the invitation; none picked sends nothing. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_ACT_INVITE && resultCode == RESULT_OK) {
			SkyDataList picked = new SkyDataList();
			picked.parseFromTransSt(data.getStringExtra("RESULT"));
			if (picked.size() > 0) {
				SkyDataMap wparam = doc.git().getBaseParam();
				wparam.put("TLK_SEQ", tlk.getAsString("TLK_SEQ"));
				wparam.put("list", picked);
				SkyWebServiceCaller.webServiceAction(this, "maniam", "tlkInvite", wparam, true);
			}
		}
	}

	@Override
	public void confirmDialogResult(boolean result, int what, Object param) {
		if (result && what == CONFIRM_TALK_EXIT) {
			SkyDataMap wparam = doc.git().getBaseParam();
			wparam.put("TLK_SEQ", tlk.getAsString("TLK_SEQ"));
			SkyWebServiceCaller.webServiceAction(this, "maniam", "tlkExit", wparam, true);
		}
	}

	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		if (id.equals("getTlkDlgList")) {
			isGetting = false;
			swype.setRefreshing(false);
		} else if (id.equals("sendTlkDlg")) {
			butSend.setEnabled(true);
		}
		if (resultcode != 1) {
			if (result != null && result.checkSt("ErrSt")) {
				Util.toastShort(result.getAsString("ErrSt"));
			} else {
				Util.toastShort(R.string.err_inet_com);
			}
			// A talk the server would not open leaves nothing to show.
			if (!isOpened) finish();
		} else if (id.equals("getTlkDlgList")) {
			isOpened = true;
			tlk.putAll(result.getAsSkyMap("tlk"));
			hdrTitle.setText(tlk.getAsString("TIT"));
			// Read here: the talk leaves the menu badge.
			DbHelper.getInstance().excuteSql("deleteTlkCnt_Tlkseq", tlk);
			// Follows new messages only when the list was empty or at its last row.
			boolean needBottom = adapter.getCount() == 0 || lstMain.getLastVisiblePosition() == adapter.getCount() - 1;
			SkyDataList list = result.getAsSkyList("list");
			adapter.genDupList(list);
			if (param.checkSt("MIN_SEQ")) {
				adapter.addBefore(list);
				lstMain.setSelection(Math.max(adapter.getIndexOf(param.getAsString("MIN_SEQ")) - 1, 0));
			} else {
				adapter.addAfter(list);
				if (needBottom && adapter.getCount() > 1) lstMain.setSelection(adapter.getCount() - 1);
			}
		} else if (id.equals("sendTlkDlg")) {
			etCnt.setText("");
			loadNewFromServer();
		} else if (id.equals("tlkInvite")) {
			tlk.putAll(result.getAsSkyMap("tlk"));
			hdrTitle.setText(tlk.getAsString("TIT"));
			loadNewFromServer();
		} else if (id.equals("tlkExit")) {
			doc.git().deleteTlkSeq(tlk.getAsString("TLK_SEQ"));
			finish();
		}
	}

	@Override
	public void OnSkyEvent(SkyEvent se) {
	}

	@Override
	public void doPause() {
	}

	@Override
	public boolean aliveOrDie() {
		return true;
	}
}
