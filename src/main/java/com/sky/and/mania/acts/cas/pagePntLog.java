/*
 * Shows the server's point log in a paged ListView with pull-to-refresh. The first viewSelected
 * after creation or invalidate fetches the first page, onRefresh refetches from the start, and
 * onScroll fetches the next page when the last row comes into view. Every fetch goes through
 * loadFromServer, which sets isGetting and records in needClear whether the reply should replace
 * or extend the list. webResultCallback reads needClear, clears isGetting and decides from the
 * page size whether more pages remain.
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

public class pagePntLog extends PageFragmentInterface
	implements 	View.OnClickListener, OnSkyListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	private String tag = "pagePntLog";
	private View myView = null;

    private SwipeRefreshLayout swype= null;

    private ListView lstMain= null;

    /**
     * Set on the first selection and cleared by invalidate; onScroll also requires it, so no
     * next-page fetch starts before the first load.
     */
    private boolean isLoaded = false;

    private PointLogListAdapter adapter;

    /**
     * base must be assigned before setUpLayout, which inflates the layout and builds the adapter
     * with it.
     */
    public pagePntLog(CommonActivity base){
        this.base = base;
        setUpLayout();
    }

    private void setUpLayout() {
        myView = LayoutInflater.from(base).inflate(R.layout.page_point_log, null);

        swype= (SwipeRefreshLayout)myView.findViewById(R.id.swype);
        lstMain= (ListView)myView.findViewById(R.id.lstMain);

        adapter = new PointLogListAdapter(base);
        lstMain.setAdapter(adapter);
        adapter.setOnSkyListener(this);
        lstMain.setOnScrollListener(this);

        swype.setColorSchemeResources(R.color.swipe_color1);
        swype.setOnRefreshListener(this);


    }

    private void setUpData() {

    }

    @Override
    public void OnSkyEvent(SkyEvent se) {
        int target = se.obj.getId();
        if(target==R.id.lstMain){
            SkyDataMap extraval = (SkyDataMap)se.extraValue;
        }
    }

    /**
     * Only drops the loaded flag; the next viewSelected then reloads with the list cleared.
     */
    @Override
    public void invalidate() {
        isLoaded = false;
    }
    @Override
	public void viewSelected() {
        if(!isLoaded) {
            isLoaded = true;

            loadFromServer(true);
        }
	}
    private boolean needClear = false;
    private boolean isGetting = false;
    private void loadFromServer(boolean clear){
        needClear = clear;
        isGetting = true;

        SkyDataMap wparam = doc.git().getBaseParam();
        // Without base parameters the hosting activity is finished and no request is sent.
        if(wparam==null){
            base.finish();
            return;
        }

        // For a next-page fetch the last row's sequence is sent as START_SEQ; a clearing fetch, or
        // an empty cursor, sends the request without it.
        if(!needClear&& Util.checkSt(adapter.getLastSeq())) {
            Log.d(tag,"asdfasdasdfasdf"+adapter.getLastSeq());
            Log.d(tag,"adapter.getLastSeq() : "+adapter.getLastSeq());
            wparam.put("START_SEQ", adapter.getLastSeq());
        }

        Log.d(tag, wparam.toString());
        // The reply arrives in webResultCallback under the id getPointLogList.
        SkyWebServiceCaller.webServiceAction(this,"cas","getPointLogList",wparam,true);
    }

    @Override
    public void onClick(View v) {
        int tid = v.getId();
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
    public void onRefresh() {
        loadFromServer(true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Two jobs run here: swipe-to-refresh is enabled only while the first row sits fully at
        // the top, and the next page is requested near the end.
        if(view.getId()==R.id.lstMain){
            /* 스와이프 초기화 */
            boolean enable = false;
            if(lstMain.getChildCount() > 0){
				/* 첫번째 아이템이 보이고 있는가. */
                boolean firstItemVisible = lstMain.getFirstVisiblePosition() == 0;
                // 첫번째 아이템의 top값이 0인가. 즉 패딩이 있으면 0이 안될것이다.
                boolean topOfFirstItemVisible = lstMain.getChildAt(0).getTop() == 0;
				/* 화면에 첫번째 아이템이 터치가 가능한 상태로 나오는 경우에만 스와이프 */
                enable = firstItemVisible && topOfFirstItemVisible;
            }

            swype.setEnabled(enable);

            /* 더 불러올 데이터가 있는 경우만 */
            int count = totalItemCount - visibleItemCount;
            // count is the first index from which the last row is on screen: with 30 rows and 10
            // visible, count is 20, so once the first visible row reaches 20 a fetch may start; a
            // total of zero never triggers one.
            if (firstVisibleItem >= count && totalItemCount != 0) {
                if(!isGetting&&adapter.getHasMore()&&isLoaded) {
                    loadFromServer(false);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int flag) {

    }

    @Override
    public void webResultCallback(String module, String id,int resultcode,  SkyDataMap result, SkyDataMap param) {
        if(id.equals("getPointLogList")){
            // Runs for every reply of this id, success or not, so the spinner stops and scrolling
            // can trigger a new fetch.
            swype.setRefreshing(false);
            isGetting = false;
            if(resultcode==1) {
                SkyDataList list = result.getAsSkyList("list");
                if(needClear){
                    adapter.setList(list);
                }else{
                    adapter.addAll(list);
                }
                // A full page means more may follow: with ROW_NUM 20, a reply of 20 rows keeps
                // paging on and a reply of 7 stops it.
                if(list.size()==result.getAsInt("ROW_NUM")){
                    adapter.setHasMore(true);
                }else{
                    adapter.setHasMore(false);
                }
            }else if(result!=null&&result.checkSt("ErrSt")){
                // The server's error text is shown when present, otherwise a generic network
                // error.
                Util.toastShort(result.getAsString("ErrSt"));
            }else{
                Util.toastShort(R.string.err_inet_com);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
