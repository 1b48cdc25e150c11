/*
 * Searches members by a typed token and lists them through MemberSearchAdapter; with HAS_RES_YN
 * set to "Y" it acts as a picker that returns one chosen member. Search, friend and block requests
 * all go through SkyWebServiceCaller to module "maniam", and their replies arrive in
 * doWebResultCallback, sorted by request id. Friend and block replies merge the returned target
 * into its row through replaceInfo. Row button clicks come in through OnSkyEvent and are routed by
 * the clicked view's id, and doResume repeats the search when the box holds text so rows show
 * current states.
 */
package com.sky.and.mania.acts.talk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.acts.common.OneMemberView;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

public class SearchMember extends CommonActivity {

	private ImageView hdrLeft = null;
	private TextView hdrTitle  = null;
	private EditText etToken = null;
	private Button butSearch = null;
	private ListView lstMain = null;
	private MemberSearchAdapter adapter = null;
	
	private View layExp = null;
	
	private boolean isresult = false;
	private String title = null;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Cancelled is the default result; only the select button replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		
		// Only the exact value "Y" turns on picker mode, and it must be set before setLayout
		// because the adapter reads it when it is constructed.
		if("Y".equals(getIntent().getStringExtra("HAS_RES_YN")))isresult = true;
		title = getIntent().getStringExtra("TITLE");
		
		// setLayout must run first, since setData writes to hdrTitle.
		setLayout();
		setData();
	}
	
	private void setLayout() {
		setContentView(R.layout.act_member_search);
		
		hdrLeft = (ImageView) findViewById(R.id.hdrLeft);
		hdrTitle = (TextView) findViewById(R.id.hdrTitle);
		
		lstMain = (ListView) findViewById(R.id.lstMain);
		layExp = findViewById(R.id.layExp);
		
		etToken = (EditText) findViewById(R.id.etToken);
		butSearch = (Button) findViewById(R.id.butSearch);
		
		lstMain = (ListView) findViewById(R.id.lstMain);
		adapter = new MemberSearchAdapter(this,isresult);
		lstMain.setAdapter(adapter);
		adapter.setOnSkyListener(this);
		
		hdrLeft.setOnClickListener(this);
		butSearch.setOnClickListener(this);
	}
	
	private void setData(){
		if(title != null){
			hdrTitle.setText(title);
		}
	}
	
	@Override
	public void onClick(View v) {
		int tid = v.getId();
		if(tid == R.id.hdrLeft){
			finish();
		}else if(tid == R.id.butSearch){
			searchAct();
		}
	}
	
	private void searchAct(){
		String token = etToken.getText().toString();
		// A token that fails Util.checkSt shows a hint toast and sends no request.
		if(!Util.checkSt(token)){
			Util.toastLong(R.string.inputhint_search);
		}else{
			SkyDataMap wparam = doc.git().getBaseParam();
			// With no base parameters, the activity closes instead of sending the request; the
			// friend and block actions below do the same.
			if(wparam == null){ finish(); return; }
			wparam.put("TOKEN", token);
			SkyWebServiceCaller.webServiceAction(this, "maniam", "searchMember", wparam, true);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean aliveOrDie() {
		return true;
	}
	
	
	@Override
	public void doResume() {
		String token = etToken.getText().toString();
		if(Util.checkSt(token)){
			searchAct();
		}
	}

	@Override
	public void doPause() {
		
	}
	
	@Override
	public void doWebResultCallback(String module, String id, int resultcode,SkyDataMap result, SkyDataMap param) {
		if(id.equals("searchMember")){
			if(resultcode == 1){
				// The result list replaces any earlier rows, and layExp is shown only when the new
				// list is empty.
				SkyDataList members = result.getAsSkyList("members");
				adapter.setList(members);
				if(adapter.getCount() > 0){
					layExp.setVisibility(View.GONE);
				}else{
					Util.toastLong(R.string.senten_nodata);
					layExp.setVisibility(View.VISIBLE);
				}
			}else{
				if(result != null && result.checkSt("ErrSt")){
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}else if(id.equals("doFriend")){
			if(resultcode == 1){
				SkyDataMap tar = result.getAsSkyMap("tar");
				// The server reports the caller's relation as MY_FRD_CD; copying it into FRD_CD
				// makes the adapter relabel the row, for example MY_FRD_CD "O" shows delete friend
				// and hides block.
				tar.put("FRD_CD", tar.getAsString("MY_FRD_CD"));
				Util.toastLong(R.string.senten_proccess_done);
				adapter.replaceInfo(tar);
			}else if(resultcode == -1){
				// Code -1 means the server refused; it shows a toast and leaves the row unchanged.
				result.getAsSkyMap("tar");
				Util.toastLong(R.string.senten_cannot_done);
			}else{
				if(result != null && result.checkSt("ErrSt")){
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}else if(id.equals("unFriend")){
			if(resultcode == 1){
				SkyDataMap tar = result.getAsSkyMap("tar");
				tar.put("FRD_CD", tar.getAsString("MY_FRD_CD"));
				Util.toastLong(R.string.senten_proccess_done);
				adapter.replaceInfo(tar);
			}else{
				if(result != null && result.checkSt("ErrSt")){
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}else if(id.equals("unBlock")){
			if(resultcode == 1){
				SkyDataMap tar = result.getAsSkyMap("tar");
				tar.put("FRD_CD", tar.getAsString("MY_FRD_CD"));
				Util.toastLong(R.string.senten_proccess_done);
				adapter.replaceInfo(tar);
			}else{
				if(result != null && result.checkSt("ErrSt")){
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}else if(id.equals("doBlock")){
			if(resultcode == 1){
				SkyDataMap tar = result.getAsSkyMap("tar");
				tar.put("FRD_CD", tar.getAsString("MY_FRD_CD"));
				Util.toastLong(R.string.senten_proccess_done);
				adapter.replaceInfo(tar);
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
		// Only events whose source has the lstMain id are handled; the clicked child's id picks
		// the action, and intValue is the row position.
		int target = se.obj.getId();
		if(target == R.id.lstMain){
			final SkyDataMap one = (SkyDataMap) adapter.getItem(se.intValue);
			int stid = ((View)se.objValue).getId();
			if(stid == R.id.ivUsrImg && !doc.git().isByPass()){
				if(doc.git().isMe(one)){
					Intent intent = new Intent(this,MyInfo.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else{
					Intent intent = new Intent(this,OneMemberView.class);
					intent.putExtra("TAR_SEQ", one.getAsString("USR_SEQ"));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}else if(stid == R.id.butFrd){
				// The request mirrors the label the adapter set: FRD_CD "O" or "T" sends unFriend,
				// and anything else sends doFriend.
				if(one.isEqual("FRD_CD","O") || one.isEqual("FRD_CD","T")){
					SkyDataMap wparam = doc.git().getBaseParam();
					if(wparam == null){ finish(); return; }
					wparam.put("TAR_SEQ", one.getAsString("USR_SEQ"));
					SkyWebServiceCaller.webServiceAction(this, "maniam", "unFriend", wparam, true);
				}else{
					SkyDataMap wparam = doc.git().getBaseParam();
					if(wparam == null){ finish(); return; }
					wparam.put("TAR_SEQ", one.getAsString("USR_SEQ"));
					SkyWebServiceCaller.webServiceAction(this, "maniam", "doFriend", wparam, true);
				}
			}else if(stid == R.id.butBlock){
				// FRD_CD "B" sends unBlock, and any other value sends doBlock.
				if(one.isEqual("FRD_CD","B")){
					SkyDataMap wparam = doc.git().getBaseParam();
					if(wparam == null){ finish(); return; }
					wparam.put("TAR_SEQ", one.getAsString("USR_SEQ"));
					SkyWebServiceCaller.webServiceAction(this, "maniam", "unBlock", wparam, true);
				}else{
					SkyDataMap wparam = doc.git().getBaseParam();
					if(wparam == null){ finish(); return; }
					wparam.put("TAR_SEQ", one.getAsString("USR_SEQ"));
					SkyWebServiceCaller.webServiceAction(this, "maniam", "doBlock", wparam, true);
				}
			}else if(stid == R.id.butSelect){
				// The chosen row is returned as toTransString text under RESULT.
				if(isresult){
					Intent i = new Intent();
					i.putExtra("RESULT", one.toTransString());
					setResult(RESULT_OK, i);
					finish();
				}
			}
		}
	}
}
