/*
 * Shows a server-paged list of gift-log entries in a pull-to-refresh list. The first load runs
 * when the page is selected, a swipe reloads from the start, and scrolling to the last row appends
 * the next page from START_SEQ. loadFromServer sets needClear, isGetting and lastParam before each
 * request. webResultCallback reads them to decide whether to replace or append rows and to drop
 * replies to superseded requests. The adapter's hasMore flag and isLoaded together gate further
 * paging.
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

/**
 * 선물 내역 화면
 * 
 */
public class pagePstLog extends PageFragmentInterface implements View.OnClickListener, OnSkyListener,SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

	private String tag="pagePstLog";

	private View myView=null;
	private SwipeRefreshLayout swype=null;
	private ListView lstMain=null;

	private CasLogListAdapter adapter;
	/**
	 * Set by viewSelected after the first load and cleared by invalidate. onScroll also requires
	 * it, so no append runs before the first full load has been requested.
	 */
	private boolean isLoaded=false;
	
	/**
	 * When true, the next reply replaces the adapter's rows; when false, it appends to them.
	 * webResultCallback reads it for the latest request only.
	 */
	private boolean needClear=false;
	private boolean isGetting=false;
	/** The latest request's parameters: the reply to an earlier one, come late, is dropped. */
	private SkyDataMap lastParam=null;
	
	
	/**
	 * 생성자.
	 * @param base
	 */
	public pagePstLog(CommonActivity base) {
		this.base=base;
		setUpLayout();
	}

	/**
	 * 화면 구성
	 */
	private void setUpLayout(){
		myView =  LayoutInflater.from(base).inflate(R.layout.page_pstout_list, null);

		swype=(SwipeRefreshLayout) myView.findViewById(R.id.swype);
		lstMain=(ListView) myView.findViewById(R.id.lstMain);
		
		adapter=new CasLogListAdapter(base);
		lstMain.setAdapter(adapter);
		adapter.setOnSkyListener(this);
		lstMain.setOnScrollListener(this);

		swype.setColorSchemeResources(R.color.swipe_color1);
		swype.setOnRefreshListener(this);
	}

	private void setUpData(){
		
	}
	
	@Override
	public void OnSkyEvent(SkyEvent se) {
		switch (se.obj.getId()) {
		
		}
	}


	/**
	 * 갱신
	 */
	@Override
	public void invalidate(){
		isLoaded=false;
	}
	
	@Override
	public void viewSelected() {
		if(!isLoaded){
			loadFromServer(true);
			isLoaded=true;
		}
	}

	
	@Override
	public void onRefresh() {
		loadFromServer(true);
	}
	
	/**
	 * 서버에서 내역 조회.
	 */
	private void loadFromServer(boolean clear) {
		needClear=clear;
		
		// This blocks onScroll from starting another page while a request is pending. It is
		// cleared in the callback of the latest request, on success and on failure.
		isGetting=true;
		SkyDataMap wparam=doc.git().getBaseParam();
		// START_SEQ is sent only when appending and the adapter reports a last sequence. A reload
		// omits it, so the server starts again from the first row.
		if(!needClear && Util.checkSt(adapter.getLastSeq())) wparam.put("START_SEQ", adapter.getLastSeq());
		Log.d(tag, wparam.toString());
		lastParam=wparam;
		SkyWebServiceCaller.webServiceAction(this, "cas", "getPSTLogList", wparam, true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(view.getId()==R.id.lstMain){
			boolean enable=false;
			//swype은 처음 아이템이 나타난 경우에만 사용하도록 한다.
			if(lstMain.getChildCount()>0){
				boolean firstItemVisible = (lstMain.getFirstVisiblePosition()==0);
                boolean topOfFirstItemVisible = (lstMain.getChildAt(0).getTop()==0);
				enable = firstItemVisible && topOfFirstItemVisible;
			}
			// Pull-to-refresh stays off unless row 0 is shown with its top exactly at the list's
			// top, so a downward swipe in the middle of the list scrolls instead of refreshing.
			swype.setEnabled(enable);
			
			//apppend asynch
			int threshold=(totalItemCount - visibleItemCount);
			if(firstVisibleItem>=threshold && totalItemCount!=0 && !isGetting){
				if(adapter.getHasMore() && isLoaded) loadFromServer(false);
			}			
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	
	@Override
	public void onClick(View v) {
		int tid=v.getId();
		if(tid==R.id.layNoti){
			
		}
	}

	@Override
	public View getFragmentView() {
		return myView;
	}

	@Override
	public void destroyFragmentView() {
		
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void webResultCallback(String module,String id, int resultcode,
			SkyDataMap result,SkyDataMap param) {
		if(id.equals("getPSTLogList")){
			if(param!=lastParam) return;
			// The spinner is stopped for any reply to the latest request, whether it succeeded or
			// failed.
			swype.setRefreshing(false);
			isGetting=false;
			if(resultcode==1){
				SkyDataList list=result.getAsSkyList("list");
				if(needClear)adapter.setList(list);
				else	adapter.addAll(list);

				// A full page means more rows may follow. With ROW_NUM 20, a reply of 20 rows
				// keeps paging on and a reply of 13 rows stops it.
				if(list.size()==result.getAsInt("ROW_NUM"))adapter.setHasMore(true);
				else adapter.setHasMore(false);
			}else if(result!=null && result.checkSt("ErrSt") ){
				Util.toastShort(result.getAsString("ErrSt"));
			}else Util.toastShort(R.string.err_inet_com);
		}
	}

	/**
	 * 액티비티 결과 처리
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag,"onActivityResult("+requestCode+","+resultCode+","+data);

		Log.d(tag, "onActivityResult handled by IABUtil.");
	}

	/**
	 * configuration 변경시 처리
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
	
}
