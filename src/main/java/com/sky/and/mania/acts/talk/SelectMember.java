/*
 * Lets the user pick members to invite into the talk given by TLK_SEQ. On the first resume for a
 * talk it clears the list and requests getInviteList, whose reply gives the rows and JON_NUM,
 * stored as cur_jon_num. Tapping a row toggles its SEL_YN flag, and new selections are refused
 * once the selected count plus cur_jon_num reaches MAX_TALK_JOIN_NUM. hdrRight returns the
 * selected rows under RESULT with RESULT_OK.
 */
package com.sky.and.mania.acts.talk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.acts.common.MemberSelectAdapter;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

public class SelectMember extends CommonActivity {

	private View hdrLeft =null;
	private View hdrRight = null;
	private ListView lstMain = null;
	
	private MemberSelectAdapter adapter;
	
	/**
	 * Allows one server load per talk; onNewIntent clears it.
	 */
	private boolean isLoaded = false;
	
	private int tlk_seq = 0;
	/**
	 * Counts toward the join limit until a getInviteList reply replaces it.
	 */
	private int cur_jon_num = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing TLK_SEQ gives 0, which doResume treats as invalid and closes with a toast.
		tlk_seq = getIntent().getIntExtra("TLK_SEQ", 0); setResult(RESULT_CANCELED); setUpLayout(); setUpData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Another talk: the next doResume loads its list anew.
		isLoaded = false;
		tlk_seq = getIntent().getIntExtra("TLK_SEQ", 0); setResult(RESULT_CANCELED); setUpData();
	}
	
	@Override
	public boolean aliveOrDie() {
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { super.onConfigurationChanged(newConfig); }
	
	@Override
	public void doResume() {
		if(tlk_seq == 0){
			Util.toastShort(R.string.senten_cannot_done);
			finish();
			return;
		}
		
		// The list loads from the server once per talk, not on every resume.
		if(!isLoaded){
			// Old rows are cleared first so a previous talk's list is not shown while the request
			// is pending.
			adapter.removeAll();
			loadFromServer();
			// The flag is set when the request is sent, not when it succeeds, so a failed load is
			// not retried on later resumes.
			isLoaded = true;
		}
	}
	
	@Override
	public void doPause() {}

	private void setUpLayout() {
		setContentView(R.layout.act_select_member);
		hdrLeft = findViewById(R.id.hdrLeft);
		hdrRight = findViewById(R.id.hdrRight);
		lstMain = (ListView) findViewById(R.id.lstMain);
		adapter = new MemberSelectAdapter(this);
		lstMain.setAdapter(adapter);
		adapter.setOnSkyListener(this);
		
		hdrLeft.setOnClickListener(this);
		hdrRight.setOnClickListener(this);
	}

	private void setUpData(){
		
	}

	@Override
	public void doWebResultCallback(String module, String id, int resultcode,SkyDataMap result, SkyDataMap param) {
		if(id.equals("getInviteList")){
			if(resultcode == 1){
				this.cur_jon_num = result.getAsInt("JON_NUM");
				Log.d(tag, "cur_jon_num:"+cur_jon_num);
				SkyDataList list = result.getAsSkyList("list");
				adapter.setList(list);
			}else{
				if(result != null && result.checkSt("ErrSt")){
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}
	}
	
	@Override
	public void OnSkyEvent(SkyEvent se) {
		int target = se.obj.getId();
		if(target == R.id.lstMain){
			SkyDataMap one = (SkyDataMap) adapter.getItem(se.intValue);
			int stid = ((View)se.objValue).getId();
			// Deselecting is always allowed; only a new selection is checked against the limit.
			if(stid == R.id.layRow){
				if(one.isEqual("SEL_YN", "Y")){
					one.put("SEL_YN", "N");
				}else{
					int maxJoinNum = getResources().getInteger(R.integer.MAX_TALK_JOIN_NUM);
					// Example: if MAX_TALK_JOIN_NUM were 10 with cur_jon_num 3, a seventh pick is
					// allowed (10 <= 9 is false), but an eighth is refused (10 <= 10).
					if(maxJoinNum <= getSelectedCount()+this.cur_jon_num){
						Util.toastShort(R.string.senten_cann_invite_member_more);
						return;
					}
					one.put("SEL_YN", "Y");
				}
				// Rows were changed in place, so the list has to be told to redraw.
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void loadFromServer(){
		SkyDataMap wparam = doc.git().getBaseParam();
		if(wparam == null){ finish(); return; }
		wparam.put("TLK_SEQ", tlk_seq);
		SkyWebServiceCaller.webServiceAction(this, "maniam","getInviteList", wparam,true);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	public void onScrollStateChanged(AbsListView view, int flag) {	}
	
	@Override
	public void onClick(View v) {
		int tid = v.getId();
		if(tid == R.id.hdrLeft){
			finish();
		}else if(tid == R.id.hdrRight){
			// Collects rows flagged "Y" in list order; an empty selection still returns RESULT_OK
			// with an empty list.
			SkyDataList selected = new SkyDataList();
			SkyDataList rows = adapter.getSource();
			for(int i = 0 ; i < rows.size() ; i++){
				if(rows.get(i).isEqual("SEL_YN","Y")) selected.add(rows.get(i));
			}
			Intent i = new Intent();
			i.putExtra("RESULT", selected.toTransString());
			setResult(RESULT_OK,i);
			finish();
		}
	}
	
	private int getSelectedCount(){
		int count = 0;
		SkyDataList rows = adapter.getSource();
		for(int i = 0 ; i < rows.size() ; i++){
			if(rows.get(i).isEqual("SEL_YN","Y")) count++;
		}
		return count;
	}
	
}
