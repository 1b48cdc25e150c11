package com.sky.and.mania.acts.talk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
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
import com.sky.and.util.Util;

/**
 * The talk menu screen: my talks with their last message and unread count, each opening TalkDlg.
 * The talks are kept as the local tlk rows and their counts as the tlkcnt rows whose sum badges
 * this menu (getBadgeInfo's TLK_UN_RED_NUM).
 */
public class Talk extends CommonActivity implements SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout swype = null;
	private TalkListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_talk);
		((TextView) findViewById(R.id.hdrTitle)).setText(getIntent().getStringExtra("TITLE"));
		findViewById(R.id.hdrMenu).setOnClickListener(this);
		swype = (SwipeRefreshLayout) findViewById(R.id.swype);
		swype.setColorSchemeResources(R.color.swipe_color1);
		swype.setOnRefreshListener(this);
		adapter = new TalkListAdapter(this);
		adapter.setOnSkyListener(this);
		((ListView) findViewById(R.id.lstMain)).setAdapter(adapter);
		makeSlideMenu();
	}

	/** Reloads on every return, so a talk just read no longer counts. */
	@Override
	public void doResume() {
		loadFromServer();
	}

	@Override
	public void onRefresh() {
		loadFromServer();
	}

	private void loadFromServer() {
		SkyWebServiceCaller.webServiceAction(this, "maniam", "getTlkList", doc.git().getBaseParam(), true);
	}

	/** The server's talks replace the local rows; talks no longer mine lose their counts. */
	private void saveTalks(SkyDataList list) {
		DbHelper.getInstance().excuteSql("truncateTlk");
		for (SkyDataMap one : list) {
			DbHelper.getInstance().excuteSql("insertTlk", one);
			DbHelper.getInstance().excuteSql("deleteTlkCnt_Tlkseq", one);
			DbHelper.getInstance().excuteSql("insertTlkCnt", one);
		}
		DbHelper.getInstance().excuteSql("cleanTlkcnt");
		touchBadge();
	}

	/** A talk push not shown in a talk (PushProcessor): the talks reload with their counts. */
	@Override
	public void pushMsgFromPush(SkyDataMap data) {
		if (data.isEqual("PUT_KND", "TLK")) loadFromServer();
	}

	@Override
	public void OnSkyEvent(SkyEvent se) {
		Intent intent = new Intent(this, TalkDlg.class);
		intent.putExtra("TLK_SEQ", ((SkyDataMap) se.extraValue).getAsInt("TLK_SEQ"));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		if (id.equals("getTlkList")) {
			swype.setRefreshing(false);
			if (resultcode == 1) {
				SkyDataList list = result.getAsSkyList("list");
				saveTalks(list);
				adapter.setList(list);
			} else if (result != null && result.checkSt("ErrSt")) {
				Util.toastShort(result.getAsString("ErrSt"));
			} else {
				Util.toastShort(R.string.err_inet_com);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.hdrMenu) _left_main_menu.toggle();
	}

	@Override
	public void onBackPressed() {
		if (_left_main_menu != null && _left_main_menu.isMenuShowing()) _left_main_menu.toggle();
		else goToHomeAndMyFinish();
	}

	@Override
	public void doPause() {
	}

	@Override
	public boolean aliveOrDie() {
		return true;
	}
}
