/*
 * Lists in-app purchase or heart history, chosen by the WHAT extra, with pull-to-refresh and
 * further pages loaded as the user scrolls to the end. loadFromServer sends getIABLogList or
 * getPSTLogList. It starts either from the top or from the adapter's last sequence number, and
 * keeps its parameter map in lastParam. doWebResultCallback drops replies for any other map. It
 * then replaces or appends the adapter's rows and uses the row count to decide whether another
 * page may exist.
 */
package com.sky.and.mania.acts.cas;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

public class CasLogList extends CommonActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	private CasLogListAdapter adapter;
	private ImageView hdrLeft =null;
	private TextView hdrTitle =null;
	
	private SwipeRefreshLayout swype = null;
	private ListView lstMain =null;
	/**
	 * Set on the first doResume; until then scrolling never triggers a page load.
	 */
	private boolean isLoaded =false;
	
	/**
	 * Mode of the latest request; because stale replies are dropped, the callback reads the value
	 * that matches the reply it handles.
	 */
	private boolean needClear = false;
	/**
	 * Blocks further scroll-triggered loads while a request is pending; pull-to-refresh does not
	 * check it.
	 */
	private boolean isGetting = false;
	/** The latest request's parameters: the reply to an earlier one, come late, is dropped. */
	private SkyDataMap lastParam = null;
	/**
	 * After setUpData this is only PSTLOG or IABLOG; a missing or unknown WHAT extra gives IABLOG.
	 */
	private String what ="IABLOG";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout();
		setUpData();
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		setUpData();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onRefresh() {
		loadFromServer(true);
	}
	@Override
	public void onScroll(AbsListView view,int firstVisibleItem, 
			int visibleItemCount, int totalItemCount) {
		if(view.getId() == R.id.lstMain)      {
			boolean enable = false;
			// Pull-to-refresh is allowed only when the first row's top edge sits at the list top;
			// an empty list disables it.
			if(lstMain.getChildCount() > 0) { 
				boolean firstItemVisible = lstMain.getFirstVisiblePosition() == 0; 
				boolean topOfFirstItemVisible = lstMain.getChildAt(0).getTop() == 0; 
				enable = firstItemVisible && topOfFirstItemVisible; 
			} 
			swype.setEnabled(enable); 
			// load the next page once the end of the list is reached
			int count = totalItemCount - visibleItemCount;
			// count is the first index at which the last row is on screen, e.g. 20 rows with 8
			// visible gives 12.
			if(firstVisibleItem>=count && totalItemCount != 0 && !isGetting && adapter.getHasMore() && isLoaded) {
				loadFromServer(false);
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int flag){}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
	}
	
	//layout setting
	//========================================================================================================================================================
	private void setLayout() {
		setContentView(R.layout.act_caslog);
		
		swype =(SwipeRefreshLayout)findViewById(R.id.swype);
		lstMain =(ListView)findViewById(R.id.lstMain);
		adapter =new CasLogListAdapter(this);
		lstMain.setAdapter(adapter);
		adapter.setOnSkyListener(this);
		
        lstMain.setOnScrollListener(this);
		swype.setColorSchemeResources(R.color.swipe_color1);
		swype.setOnRefreshListener(this); 
		
		hdrLeft =(ImageView)findViewById(R.id.hdrLeft);
		hdrTitle =(TextView)findViewById(R.id.hdrTitle);
		hdrLeft.setOnClickListener(this);
	}
	//setUpData
	//========================================================================================================================================================
	@SuppressWarnings("unchecked")
	private void setUpData() {
		if(getIntent().getStringExtra("TITLE")!=null) 	{ hdrTitle.setText(getIntent().getStringExtra("TITLE")); }
		
		what =getIntent().getStringExtra("WHAT");
		if("PSTLOG".equals(what)) {	what ="PSTLOG"; }
		else 						{ what ="IABLOG"; }
		
	}
	@Override
	public void doResume() {
		if(!isLoaded) { isLoaded =true; }
		
		// Each resume reloads from the top and replaces the list.
		loadFromServer(true);
	}
	@Override
	public void doPause() {
		
	}
	@Override
	public boolean aliveOrDie() {
		return true;
	}
	@Override
	public void OnSkyEvent(SkyEvent se) {
		se.obj.getId();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		final int tid =v.getId();
		
		if(tid == R.id.hdrLeft) {
			finish();
		}
	}

	/* server */
	//========================================================================================================================================================
	private void loadFromServer(boolean clear) {
		needClear =clear;
		isGetting =true;
		
		SkyDataMap wparam =doc.git().getBaseParam();
		// START_SEQ is sent only when appending and the adapter has a last sequence; a refresh
		// always starts from the top.
		if(!needClear&&Util.checkSt(adapter.getLastSeq())) {
			Log.d(tag,"asdfasdasdfasdf"+ adapter.getLastSeq());
			Log.d(tag, "adapter.getLastSeq() : "+adapter.getLastSeq());
			wparam.put("START_SEQ", adapter.getLastSeq());
		}
		Log.d(tag,wparam.toString());
		lastParam =wparam;
		if(what.equals("PSTLOG")) 	{ SkyWebServiceCaller.webServiceAction(this, "cas", "getPSTLogList", wparam, true);  }
		else 						{ SkyWebServiceCaller.webServiceAction(this, "cas", "getIABLogList", wparam, true);  }
	}
	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param)
	{
		if(id.equals("getIABLogList")||id.equals("getPSTLogList")) {
			// Compared by reference, so only the exact map object built by the latest
			// loadFromServer passes.
			if(param !=lastParam) return;
			// Cleared on every reply to the latest request, success or failure, so the spinner
			// stops and scrolling can request again.
			swype.setRefreshing(false);
			isGetting =false;

			if(resultcode ==1) {
				SkyDataList list =result.getAsSkyList("list");
		        if(needClear) 							{ adapter.setList(list); }
		        else 										{ adapter.addAll(list); }
		        
		        // A full page means more may follow, e.g. ROW_NUM 20 with 20 rows keeps paging and
		        // 13 rows stops it.
		        if(list.size()==result.getAsInt("ROW_NUM")) { adapter.setHasMore(true); }
		        else 											{ adapter.setHasMore(false); }

			}else {
				if(result!=null && result.checkSt("ErrSt")) { Util.toastShort(result.getAsString("ErrSt")); }
				else { Util.toastShort(R.string.err_inet_com); }
			}
		}
	}
	
	
}
