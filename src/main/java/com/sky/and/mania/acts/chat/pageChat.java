/*
 * One tab of the Chat screen: a swipe-to-refresh ListView of rooms backed by an inline adapter
 * over list. viewSelected fetches maniam/getChatList once until invalidate clears isLoaded, a
 * swipe refetches without the wait popup, and each reply replaces the whole list. Tapping a joined
 * room opens ChatCont for a result; any other room goes through maniam/joinChat first, and that
 * reply opens the returned room. The search token is read from Chat at each fetch, so a new token
 * takes effect on the next load.
 */
package com.sky.and.mania.acts.chat;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.Util;

/**
 * One tab of Chat: the rooms of one kind (WHAT: ALL, NEW or MINE) filtered by the header's search
 * token. A room joined opens at once; another is joined first (maniam/joinChat).
 */
public class pageChat extends PageFragmentInterface implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * Holds the same object as the inherited base, typed as Chat for the Chat-only calls.
	 */
	private Chat chat;
	private String what;
	/**
	 * Display style; BAND adds each room's picture to its row.
	 */
	private String view;
	private View myView;
	private SwipeRefreshLayout swype;
	private SkyDataList list = new SkyDataList();
	private BaseAdapter adapter;
	/**
	 * Cleared by invalidate so the next viewSelected reloads.
	 */
	private boolean isLoaded = false;

	public pageChat(Chat base, String what, String view) {
		this.base = base;
		this.chat = base;
		this.what = what;
		this.view = view;
		myView = LayoutInflater.from(base).inflate(R.layout.page_chat, null);
		swype = (SwipeRefreshLayout) myView.findViewById(R.id.swype);
		swype.setColorSchemeResources(R.color.swipe_color1);
		swype.setOnRefreshListener(this);
		ListView lstMain = (ListView) myView.findViewById(R.id.lstMain);
		adapter = new BaseAdapter() {
			public int getCount() { return list.size(); }
			public Object getItem(int position) { return list.get(position); }
			public long getItemId(int position) { return position; }
			public View getView(int position, View v, ViewGroup parent) {
				// Rows are recycled, so every field is rebound below.
				if (v == null) v = LayoutInflater.from(chat).inflate(R.layout.row_chat, null);
				SkyDataMap one = list.get(position);
				ImageView ivImg = (ImageView) v.findViewById(R.id.ivImg);
				// Only the BAND view shows the room's picture.
				ivImg.setVisibility("BAND".equals(pageChat.this.view) ? View.VISIBLE : View.GONE);
				if ("BAND".equals(pageChat.this.view)) ChangImgLoader.getInstance().addToList(one.getAsString("CHT_SEQ"), ivImg, R.string.ChatOTImgUrl, chat);
				((TextView) v.findViewById(R.id.tvTit)).setText(one.getAsString("TIT"));
				((TextView) v.findViewById(R.id.tvCom)).setText(one.getAsString("COM"));
				((TextView) v.findViewById(R.id.tvNum)).setText(Util.getString(R.string.form_jon_num, new SkyDataMap("NUM", one.getAsString("JON_NUM"))));
				return v;
			}
		};
		lstMain.setAdapter(adapter);
		lstMain.setOnItemClickListener(this);
	}

	/** Reloads the rooms; wait shows the wait popup. */
	public void checkNews(boolean wait) {
		SkyDataMap wparam = doc.git().getBaseParam();
		wparam.put("WHAT", what);
		// The token is read fresh from Chat on every load.
		wparam.put("TOKEN", chat.getSearchToken());
		SkyWebServiceCaller.webServiceAction(this, "maniam", "getChatList", wparam, wait);
	}

	/** Takes the new values of a room shown here (matched by CHT_SEQ). */
	public void replaceOne(SkyDataMap one) {
		// Every row with a matching CHT_SEQ takes all of one's keys, and the list redraws.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isEqual("CHT_SEQ", one.getAsString("CHT_SEQ"))) {
				list.get(i).putAll(one);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void invalidate() {
		isLoaded = false;
	}

	@Override
	public void viewSelected() {
		if (!isLoaded) {
			isLoaded = true;
			checkNews(true);
		}
	}

	@Override
	public void onRefresh() {
		checkNews(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		SkyDataMap one = list.get(position);
		// JON_YN=Y marks a room already joined.
		if (one.isEqual("JON_YN", "Y")) {
			open(one);
		} else {
			SkyDataMap wparam = doc.git().getBaseParam();
			wparam.put("CHT_SEQ", one.getAsString("CHT_SEQ"));
			SkyWebServiceCaller.webServiceAction(this, "maniam", "joinChat", wparam, true);
		}
	}

	private void open(SkyDataMap one) {
		Intent intent = new Intent(chat, ChatCont.class);
		intent.putExtra("DATA", one.toTransString());
		// Started through base so Chat receives the result under REQ_ACT_CHAT_VIEW.
		base.startActivityForResult(intent, Chat.REQ_ACT_CHAT_VIEW);
	}

	@Override
	public View getFragmentView() {
		return myView;
	}

	@Override
	public void destroyFragmentView() {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {}

	@Override
	public void webResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		if (id.equals("getChatList")) {
			// The swipe spinner stops on every reply, success or failure.
			swype.setRefreshing(false);
			if (resultcode == 1) {
				list.clear();
				// The rooms are replaced entirely, not merged.
				list.addAll(result.getAsSkyList("list"));
				adapter.notifyDataSetChanged();
			} else {
				Util.toastShort(result.checkSt("ErrSt") ? result.getAsString("ErrSt") : Util.getString(R.string.err_inet_com));
			}
		} else if (id.equals("joinChat")) {
			if (resultcode == 1) {
				// The MINE tab and the own panel change, so every tab reloads on the next resume.
				Chat.needRefresh = true;
				open(result.getAsSkyMap("chat"));
			} else {
				Util.toastShort(result.checkSt("ErrSt") ? result.getAsString("ErrSt") : Util.getString(R.string.err_inet_com));
			}
		}
	}
}
