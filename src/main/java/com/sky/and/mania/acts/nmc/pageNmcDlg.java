/*
 * Shows the asks and chats that getNmcList returns and turns taps on a row into a server call or a
 * new screen. The five answers (approve, refuse, block, cancel, leave) all go through answer with
 * the row's NMC_SEQ, and each successful one reloads the list; an approval also opens the chat
 * from the returned nmc map. The static isLoaded flag is shared state: invalidate clears it, a
 * successful getNmcList sets it, and viewSelected reloads only while it is clear. Each list load
 * also passes mynmc to Nmc.setMyNmc, so both member pages get the last ask message.
 */
package com.sky.and.mania.acts.nmc;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.acts.common.OneMemberView;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

/**
 * Nmc's page of my asks and chats (NmcListAdatper): cancel my ask; accept, refuse or block an ask
 * made to me; open or leave a chat.
 */
public class pageNmcDlg extends PageFragmentInterface implements SwipeRefreshLayout.OnRefreshListener, OnSkyListener {
	/** False makes the next viewSelected reload (NmcDlg clears it when a chat is left). */
	public static boolean isLoaded = false;
	private View myView = null;
	private SwipeRefreshLayout swype = null;
	private NmcListAdatper adapter = null;

	public pageNmcDlg(Nmc base) {
		this.base = base;
		// The flag is static, so a new page clears it here and loads afresh even if an earlier
		// page had set it.
		isLoaded = false;
		// Reuses the member page layout; its filter bar is hidden because this list takes no
		// filter.
		myView = LayoutInflater.from(base).inflate(R.layout.page_nmc_user, null);
		myView.findViewById(R.id.layFilter).setVisibility(View.GONE);
		swype = (SwipeRefreshLayout) myView.findViewById(R.id.swype);
		swype.setColorSchemeResources(R.color.swipe_color1);
		swype.setOnRefreshListener(this);
		adapter = new NmcListAdatper(base);
		adapter.setOnSkyListener(this);
		((ListView) myView.findViewById(R.id.lstMain)).setAdapter(adapter);
	}

	private void loadFromServer() {
		// The page passes itself as the caller, matching the webResultCallback it overrides.
		SkyWebServiceCaller.webServiceAction(this, "nmc", "getNmcList", doc.git().getBaseParam(), true);
	}

	private void answer(String id, SkyDataMap one) {
		SkyDataMap wparam = doc.git().getBaseParam();
		wparam.put("NMC_SEQ", one.getAsString("NMC_SEQ"));
		SkyWebServiceCaller.webServiceAction(this, "nmc", id, wparam, true);
	}

	private void openChat(SkyDataMap one) {
		Intent intent = new Intent(base, NmcDlg.class);
		intent.putExtra("DATA", one.toTransString());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		base.startActivity(intent);
	}

	@Override
	public void OnSkyEvent(SkyEvent se) {
		// extraValue carries the row's map and objValue the tapped view, whose id picks the
		// action.
		SkyDataMap one = (SkyDataMap) se.extraValue;
		int vid = ((View) se.objValue).getId();
		if (vid == R.id.ivUsrImg) {
			Intent intent = new Intent(base, OneMemberView.class);
			intent.putExtra("TAR_SEQ", one.getAsString("TAR_SEQ"));
			intent.putExtra("MODE", "NMC");
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			base.startActivity(intent);
		} else if (vid == R.id.butAppr) {
			answer("nmcAskAppr", one);
		} else if (vid == R.id.butRefuse) {
			answer("nmcAskRefuse", one);
		} else if (vid == R.id.butBlock) {
			answer("nmcAskBlock", one);
		} else if (vid == R.id.butCancel) {
			answer("nmcAskCancel", one);
		} else if (vid == R.id.butExt) {
			answer("nmcChatExit", one);
		} else if (vid == R.id.butView || (vid == R.id.layRow && (one.isEqual("NMC_FLG", "ING") || one.isEqual("NMC_FLG", "EXT")))) {
			openChat(one);
		}
	}

	@Override
	public void webResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		// Every reply ends the pull spinner, including answers and failures, not only list loads.
		swype.setRefreshing(false);
		if (resultcode != 1) {
			if (result != null && result.checkSt("ErrSt")) Util.toastShort(result.getAsString("ErrSt"));
			else Util.toastShort(R.string.err_inet_com);
		} else if (id.equals("getNmcList")) {
			isLoaded = true;
			((Nmc) base).setMyNmc(result.getAsSkyMap("mynmc"));
			// touchBadge runs only when setList returns true.
			if (adapter.setList(result.getAsSkyList("list"))) base.touchBadge();
		} else {
			// TAR_SEQ comes from the server's result, and the blocked member leaves both member
			// pages through Nmc.
			if (id.equals("nmcAskBlock")) ((Nmc) base).removeUser(result.getAsString("TAR_SEQ"));
			// Any successful answer changes the rows, so the list reloads before an approval opens
			// the new chat.
			loadFromServer();
			if (id.equals("nmcAskAppr")) openChat(result.getAsSkyMap("nmc"));
		}
	}

	@Override
	public void onRefresh() {
		loadFromServer();
	}

	@Override
	public void invalidate() {
		// Only clears the flag; the reload waits for the next viewSelected.
		isLoaded = false;
	}

	/** Loads once; afterwards the rows redraw with the badges as they are now (a chat read clears its own). */
	@Override
	public void viewSelected() {
		if (!isLoaded) loadFromServer();
		else adapter.notifyDataSetChanged();
	}

	@Override
	public View getFragmentView() {
		return myView;
	}

	@Override
	public void destroyFragmentView() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
}
