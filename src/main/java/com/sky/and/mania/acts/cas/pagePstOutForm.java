/*
 * Lets the user request a payout of saved hearts and previews the cash it yields. On selection the
 * page fetches getMyPoint once. setPntInfo stores that map through doc.git().setPayinfo, shows the
 * saved count and prefills the amount field, and each edit of that field recomputes the cash
 * preview. The payout button checks the amount against the stored SAV_PST and a minimum, then asks
 * for confirmation, after which confirmDialogResult sends the encrypted askOutPst request. Its
 * reply runs setPntInfo again, so the shown balance follows the server.
 */
package com.sky.and.mania.acts.cas;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.Util;

/**
 * 하트 인출 신청 화면
 * 
 */
public class pagePstOutForm extends PageFragmentInterface implements View.OnClickListener, OnSkyListener,ConfirmCallback,TextWatcher{

	/**
	 * Smallest amount onClick accepts. The toast text repeats this value, so the two must change
	 * together.
	 */
	private final int MIN_OUT_NUMBER=1000;
	
	/**
	 * Request code passed to ConfirmDialog and matched in confirmDialogResult to pick out this
	 * dialog's answer.
	 */
	private final int CONFIRM_PST_OUT=10002;
	
	private String tag="pagePstOutForm";
	
	private View myView=null;
	
	private TextView tvSavPst=null;
	private TextView tvCash=null;
	private EditText etPstAmt=null;
	private Button butOut=null;
	
	private boolean isLoaded=false;
	
	/**
	 * 생성자.
	 * @param base
	 */
	public pagePstOutForm(CommonActivity base) {
		this.base=base;
		setUpLayout();
	}
	/**
	 * 화면 구성
	 */
	private void setUpLayout(){
		myView = LayoutInflater.from(base).inflate(R.layout.page_pstout_form, null);
		tvSavPst=(TextView) myView.findViewById(R.id.tvSavPst);
		tvCash=(TextView) myView.findViewById(R.id.tvCash);
		etPstAmt=(EditText) myView.findViewById(R.id.etPstAmt);
		butOut=(Button) myView.findViewById(R.id.butOut);
		
		etPstAmt.addTextChangedListener(this);
		butOut.setOnClickListener(this);
	}

	private void setUpData(){
		
	}
	
	@Override
	public void OnSkyEvent(SkyEvent se) {
		switch (se.obj.getId()) {	}
	}


	private void loadFromServer() {
		SkyDataMap wparam=doc.git().getBaseParam();
		SkyWebServiceCaller.webServiceAction(this, "cas", "getMyPoint", wparam, true);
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
			loadFromServer();
			isLoaded=true;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every change of the field, including the setText in setPntInfo, so the cash
		// preview tracks what is typed.
		setCash();
	}
	@Override
	public void afterTextChanged(Editable s) {	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	
	@Override
	public void onClick(View v) {				
		int tid=v.getId();
		if(tid==R.id.butPstLog){
			Intent intent=new Intent(base,CasLogList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TITLE", "하트 내역");
			intent.putExtra("WHAT", "PSTLOG");
			base.startActivity(intent);
		}else if(tid==R.id.butOut){
			int amt=0;
			try{
				// Empty or non-numeric text, or a value beyond int range, throws here and aborts
				// with a toast before any limit check.
				amt=Integer.parseInt(etPstAmt.getText().toString());
			}catch(Exception e){
				Util.toastShort("숫자만 입력 하세요.");
				return;
			}
			//출금량은 저장된 하트량보다 클 수 없음.
			if(amt>doc.git().getPayinfo().getAsInt("SAV_PST")){
				Util.toastShort("선물받은 하트가 인출 갯수 보다 작습니다.");	
				return;
			}else if(amt<MIN_OUT_NUMBER){
				Util.toastShort("최소 1000개 이상의 하트만 인출할수 있습니다.");	
				return;
			}else{
				ConfirmDialog.pushConfirm(this, CONFIRM_PST_OUT, amt+"개의 하트를 인출 신청 하시겠습니까?", Util.getString(R.string.word_ok), Util.getString(R.string.word_cancel), null);	
			}
		
		}
	}
	
	@Override
	public View getFragmentView() {
		return myView;
	}
	@Override
	public void destroyFragmentView() {
		
	}
	
	/**
	 * 선물 적립 및 정보 보여주기
	 * @param pnt
	 */
	private void setPntInfo(SkyDataMap pnt){
		doc.git().setPayinfo(pnt);
		// These defaults are filled after the map is passed to setPayinfo. A missing BUY_PST or
		// SAV_PST then reads as 0 below.
		if(pnt.isEqual("SUB_YN", "Y"))pnt.put("PAY_YN","Y");//구독중인 경우 결재 여부를 Y로 처리.
		if(!pnt.checkSt("BUY_PST"))pnt.put("BUY_PST", 0);
		if(!pnt.checkSt("SAV_PST"))pnt.put("SAV_PST", 0);
		
		tvSavPst.setText(Util.currencyNumber(pnt.getAsString("SAV_PST"))+" 개");
		// Prefills the field with the full saved count. This setText fires onTextChanged, so
		// setCash runs once there and once more below.
		etPstAmt.setText(pnt.getAsString("SAV_PST"));
		
		setCash();
	}
	
	private void setCash(){
		String amtst=etPstAmt.getText().toString();
		// An unparsable field leaves amt at 0, which shows as 0원.
		int amt=0;
		try{
			amt=Integer.parseInt(amtst);
		}catch(Exception e){}
		
		if(amt>0){
			//1개 35원,수수료:3.3%  -500
			amt=(int)((amt*35f)*0.967f-500f);
		}
		
		// Small amounts go negative after the 500 deduction and are clamped. For example, 10
		// hearts give 338.45-500, which shows as 0원.
		if(amt<0)amt=0;
		
		tvCash.setText(Util.currencyNumber(String.valueOf(amt))+"원");
	}
	
	@Override
	public void onDestroy() {

	}

	@Override
	public void webResultCallback(String module,String id, int resultcode,
			SkyDataMap result,SkyDataMap param) {
		if(id.equals("getMyPoint")){
			if(resultcode==1){
				SkyDataMap pnt=result.getAsSkyMap("pnt");
				setPntInfo(pnt);
			}else if(result!=null && result.checkSt("ErrSt") ){
				Util.toastShort(result.getAsString("ErrSt"));
			}else Util.toastShort(R.string.err_inet_com);
		}else if(id.equals("askOutPst")){
			if(resultcode==1){
				Util.toastShort("인출 신청이 완료 되었습니다. 인출내역에서 진행 상황을 확인하실수 있습니다.");
				
				// The reply carries the updated point map, which refreshes the balance, the field
				// and the preview.
				SkyDataMap pnt=result.getAsSkyMap("pnt");
				setPntInfo(pnt);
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

	
	/**
	 * 대화상자결과
	 */
	@Override
	public void confirmDialogResult(boolean result,int what,Object param) {
		if(result){
			if(what==CONFIRM_PST_OUT){
				SkyDataMap wparam=doc.git().getBaseParam();
				// AMT is read again as text from the field at confirm time.
				wparam.put("AMT", etPstAmt.getText().toString());
				
				String enckey=Util.makeEncKey();
								
				//요청 파라미터를 암호화하여 전송
				SkyDataMap encparam=new SkyDataMap();
				encparam.put("TOKEN", enckey);
				String encstr=Util.encAria(wparam, enckey);
				encparam.put("DATA", encstr);
				
				SkyWebServiceCaller.webServiceAction(this, "cas", "askOutPst", encparam, true);	
			}
		}
	}


}
