/*
 * Shows a paged list of records from the "cas" service's "getPstOutLog" call in a ListView inside
 * a pull-to-refresh layout. The first load starts when the page is first selected, or first
 * selected after invalidate. A pull restarts the list from the top, and scrolling to the last row
 * asks for the next page after the adapter's last seq. needClear and isGetting are shared between
 * loadFromServer and webResultCallback. A reply is used only if its parameter map is the one
 * stored by the latest request.
 */
package com.sky.and.mania.acts.cas;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

public class pagePstOutList extends PageFragmentInterface implements View.OnClickListener, OnSkyListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

	private String tag="pagePstOutForm";
	private View myView = null;
	private SwipeRefreshLayout swype = null;
	private ListView lstMain = null;
	private PstOutListAdapter adapter;
	/**
	 * Set once the first load has been started by viewSelected and cleared by invalidate; onScroll
	 * also needs it before paging.
	 */
	private boolean isLoaded = false;
	/**
	 * Tells webResultCallback whether to replace the adapter's rows (true) or append to them
	 * (false).
	 */
	private boolean needClear = false;
	/**
	 * True from a request until its result arrives; onScroll starts no further page while it is
	 * set, though onRefresh does not check it.
	 */
	private boolean isGetting = false;
	/** The latest request's parameters: the reply to an earlier one, come late, is dropped. */
	private SkyDataMap lastParam = null;
	
	/**
	 * The view is built here, so getFragmentView returns it as soon as the object exists.
	 */
	public pagePstOutList(CommonActivity act){
		this.base = act;
		setUpLayout();
	}
	
	
	private void setUpLayout(){
		myView = LayoutInflater.from(base).inflate(R.layout.page_pstout_list, null);
		swype = (SwipeRefreshLayout) myView.findViewById(R.id.swype);
		lstMain = (ListView) myView.findViewById(R.id.lstMain);
		adapter = new PstOutListAdapter(base);
		lstMain.setAdapter(adapter);
		// Adapter events are routed to OnSkyEvent on this page.
		adapter.setOnSkyListener(this);
		lstMain.setOnScrollListener(this);
		swype.setColorSchemeResources(R.color.swipe_color1);
		swype.setOnRefreshListener(this);
	}
	
	private void setUpData(){
	}

	//콜백 받는 이벤트 함수
	@Override
	public void OnSkyEvent(SkyEvent se){
		se.obj.getId();
	}
	
	/**
	 * Only the flag is cleared; the next viewSelected then reloads from the start.
	 */
	@Override
	public void invalidate() {	isLoaded = false; }

	//외부에서 페이지가 선택되었을 때 호출하는 함수(중요!!)
	@Override
	public void viewSelected() {
		if(!isLoaded){
			loadFromServer(true);
			isLoaded = true;
		}
	}
	
	@Override
	public void onRefresh(){
		loadFromServer(true);
	}
	
	/**
	 * With clear=true the list is fetched from the start. Otherwise the adapter's last seq is sent
	 * as START_SEQ so the server continues after it. needClear is kept so the callback knows
	 * whether to replace or append; it holds for the latest request alone.
	 */
	private void loadFromServer(boolean clear){
		needClear = clear;
		isGetting = true;
		SkyDataMap wparam = doc.git().getBaseParam();
		// START_SEQ is sent only for a next-page load when the adapter's last seq passes
		// Util.checkSt; otherwise the request carries no START_SEQ, yet its reply is still
		// appended.
		if(!needClear&&Util.checkSt(adapter.getLastSeq())){
			wparam.put("START_SEQ", adapter.getLastSeq());
		}
		Log.d(tag,wparam.toString());
		// Stored before the call so the callback can match its reply by identity.
		lastParam = wparam;
		SkyWebServiceCaller.webServiceAction(this, "cas", "getPstOutLog", wparam, true);
	}
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(view.getId()==R.id.lstMain){
			// Pull-to-refresh is enabled only when row 0 is shown with its top at the list's top
			// edge, so a swipe down in mid-list scrolls instead of refreshing.
			boolean enable = false;
			
			if (lstMain.getChildCount() > 0) {
				boolean firstItemVisible = lstMain.getFirstVisiblePosition() == 0;
				boolean topOfFirstItemVisible = lstMain.getChildAt(0).getTop() == 0;
				enable = firstItemVisible && topOfFirstItemVisible;
			}

			swype.setEnabled(enable);
			
			// Example: 20 rows, 8 visible gives count 12; once the first visible row is 12 or
			// more, the last row is on screen and the next page is asked for.
			int count = totalItemCount - visibleItemCount;
			// A zero total keeps an empty list from paging, and isLoaded keeps it from paging
			// before the first load.
			if (firstVisibleItem >= count && totalItemCount != 0 &&!isGetting&& adapter.getHasMore()&&isLoaded) {
				loadFromServer(false);
			}
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}


	@Override
	public void onClick(View v) {
		int tid = v.getId();
		if(tid == R.id.layNoti){}
	}


	@Override
	public View getFragmentView() {
		return myView;
	}


	@Override
	public void destroyFragmentView() {}


	@Override
	public void onDestroy() {}

	@Override
	public void webResultCallback(String module, String id, int resultcode,
			SkyDataMap result, SkyDataMap param) {
		if(id.equals("getPstOutLog")){
			// A reference check, not equals, so a reply to an older request is ignored and does
			// not touch the spinner or isGetting.
			if(param != lastParam) return;
			// The spinner and isGetting are reset on every result of the latest request, including
			// failures, so later loads are not blocked.
			swype.setRefreshing(false);
			isGetting = false;
			if(resultcode == 1){
				SkyDataList list = result.getAsSkyList("list");
				if(needClear){
					adapter.setList(list);
				}else{
					adapter.addAll(list);
				}
				
				// A full page means more may follow: with ROW_NUM 20, 20 rows keeps paging on
				// while 7 rows turns it off.
				if(list.size()==result.getAsInt("ROW_NUM")){
					adapter.setHasMore(true);
				}else{
					adapter.setHasMore(false);
				}
			}else{
				// The server's ErrSt text is shown when present; otherwise a generic network error
				// is shown.
				if(result!=null&&result.checkSt("ErrSt")){
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "onActivityResult("+requestCode+","+resultCode+","+data);
		Log.d(tag, "onActivityResult handled by IABUtil.");
	}

}
