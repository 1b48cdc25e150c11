/*
 * Shows a purchase form for one product whose fields arrive as a serialized map in the "DATA"
 * extra, shows the user's point balance, and submits the buyer's details as an encrypted
 * "buyProduct" request. onCreate parses the extra into data, setUpLayout binds the views, and
 * setUpData fills in the product name, price, address section, phone number and icon. The first
 * doResume calls loadFromServer, and its reply in doWebResultCallback shows the balance and the
 * remainder and stores ME_PNT into data. saveAction checks the form and merges data into the
 * request. A successful purchase sets Point.isBought and closes the screen.
 */
package com.sky.and.mania.acts.cas;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.DefaultChangImgHandler;
import com.sky.and.util.Util;

public class PrdBuyForm extends CommonActivity {
	private TextView hdrTitle 		= null;
	private ImageView ivPrdImg 		= null;
	private TextView tvCnt 			= null;
	private TextView tvPnt 			= null;
	private TextView tvMyPnt 		= null;
	private TextView tvRemPnt		= null;
	private EditText etPhoNo		= null;
	private EditText etNm			= null;
	private EditText etBirDay		= null;
	private EditText etAddr			= null;
	private EditText etUsrCom		= null;
	private View butBuy				= null;
	/**
	 * Product fields parsed from the intent extra. The point reply adds ME_PNT, and saveAction
	 * merges the whole map into the purchase request.
	 */
	private SkyDataMap data			= new SkyDataMap();
	/**
	 * Makes doResume request the balance only on the first resume, not on every return to this
	 * screen.
	 */
	private boolean isLoaded 		= false;
	private String enckey		= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extra is the transport string that PrdView builds with SkyDataMap.toTransString.
		String tstr = getIntent().getStringExtra("DATA");
		if(tstr==null) finish();
		data.parseFromTransSt(tstr);
		setUpLayout();
		setUpData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	

///////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Layout관련
	private void setUpLayout() {
		setContentView(R.layout.act_pntbuy_form);
		
		findViewById(R.id.hdrLeft).setOnClickListener(this);
		
		hdrTitle 		= (TextView) findViewById(R.id.hdrTitle);
		ivPrdImg 		= (ImageView) findViewById(R.id.ivPrdImg);
		tvCnt 			= (TextView) findViewById(R.id.tvCnt);
		tvPnt 			= (TextView) findViewById(R.id.tvPnt);
		tvMyPnt 		= (TextView) findViewById(R.id.tvMyPnt);
		tvRemPnt 		= (TextView) findViewById(R.id.tvRemPnt);
		etNm			= (EditText) findViewById(R.id.etNm);
		etBirDay		= (EditText) findViewById(R.id.etBirDay);
		etPhoNo 		= (EditText) findViewById(R.id.etPhoNo);
		etAddr			= (EditText) findViewById(R.id.etAddr);
		etUsrCom		= (EditText) findViewById(R.id.etUsrCom);
		butBuy			= findViewById(R.id.butBuy);
		
		// The name takes the filters from Util.getIdFilters. The birth day takes only digits, and
		// saveAction later requires exactly six of them.
		etNm.setFilters(Util.getIdFilters(this));
		etBirDay.setFilters(new InputFilter[]{Util.getNumberFilter()});
		
		butBuy.setOnClickListener(this);
	}

	protected boolean isCanBeforeLogin() { return true; }
	private void setUpData () {
		tvCnt.setText(data.getAsString("PRD_NM"));
		tvPnt.setText(Util.currencyNumber(data.getAsString("PNT")));
		// ADDR_YN "Y" shows the address section, and the same flag makes the address mandatory in
		// saveAction.
		if(data.isEqual("ADDR_YN","Y")) {
			findViewById(R.id.layAddr).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layAddr).setVisibility(View.GONE);
		}
		
		// Prefills the phone field with the device's number, formatted by Util.to_MobNo.
		etPhoNo.setText(Util.to_MobNo(Util.getPhoneNumber(this, true)));
		// Queues the product icon for loading; FULL_URL makes the loader take ICO_URL as a
		// complete address.
		ChangImgLoader.getInstance().addToList(
				data.getAsString("ICO_URL"), ivPrdImg, ChangImgLoader.FULL_URL, DefaultChangImgHandler.getInstance());
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Life cycle관련	--> doResume / doPause
	@Override public boolean aliveOrDie(){ return true; }
	
	@Override
	public void doResume() {	
		if(isLoaded==false) {
			isLoaded = true;
			loadFromServer();
		}
	}
	
	private void loadFromServer() {	
		SkyDataMap wparam = doc.git().getBaseParam();
		SkyWebServiceCaller.webServiceAction(this, "cas","getMyPoint", wparam, true);
	}
	
	@Override
	public void doPause() {
	}	
	/**
	 * hdrLeft closes the form and butBuy submits it; these are the two views setUpLayout gives
	 * this listener.
	 */
	@Override public void onClick(View v) {
		int tid = v.getId();
		
		if(tid==R.id.hdrLeft||tid==R.id.butClose){
			finish();
		} else if(tid==R.id.butBuy||tid==R.id.hdrRight){
			saveAction();
		} 
	}
    /**
     * Builds the request from the base parameters, the form fields and the product map. It then
     * runs the checks in order: address (only when ADDR_YN is "Y"), phone, name and birth-day
     * length. The first check that fails shows its hint toast and returns without sending. For
     * example, a birth day of "9001" fails the six-character check even when every other field is
     * filled.
     */
    private void saveAction(){
		if(enckey==null) {
			SkyDataMap wparam = doc.git().getBaseParam();
	        wparam.put("NM" , etNm.getText().toString());
	        wparam.put("BIR_DAY" , etBirDay.getText().toString());
	        wparam.put("ADDR" , etAddr.getText().toString());
	        wparam.put("PHO_NO" , etPhoNo.getText().toString());
	        wparam.put("USR_COM" ,etUsrCom.getText().toString());
	        wparam.putAll(data);
	        if(data.isEqual("ADDR_YN","Y")) {
	        	if(wparam.checkSt("ADDR") == false){
	        		Util.toastShort(R.string.inputhint_addr);
	        		return ;
	        	}    		
	        }
	        if(wparam.checkSt("PHO_NO") == false){
	    		Util.toastShort(R.string.inputhint_mobile_no);
	            return;
	        }
	        if(wparam.checkSt("NM") == false){
	    		Util.toastShort(R.string.inputhint_nm);
	            return;
	        }
	        if(wparam.getAsString("BIR_DAY").length()!=6){
	    		Util.toastShort(R.string.inputhint_birthday);
	            return;
	        }
	        
			// A fresh key encrypts the whole request with Util.encAria. Only two entries are sent:
			// the key as TOKEN and the ciphertext as DATA.
			String enckey = Util.makeEncKey();
	        SkyDataMap encparam = new SkyDataMap();
	        encparam.put("TOKEN", enckey);
	        String encstr = Util.encAria(wparam, enckey);
	        encparam.put("DATA", encstr);
			SkyWebServiceCaller.webServiceAction(this, "cas", "buyProduct", encparam, true);
		}
	}
	/**
	 * When this activity is the root of its task, goToHome runs before finishing and the exit
	 * animation is turned off. Otherwise the activity just finishes.
	 */
	@Override public void finish() {
		if(isTaskRoot()) {
			goToHome();
			super.finish();
			overridePendingTransition(0, 0);
		} else {
			super.finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void OnSkyEvent(SkyEvent se) {
		se.obj.getId();

	}
	
	
	@Override
	public void doWebResultCallback(String module, String id, int resultcode,
			SkyDataMap result, SkyDataMap param) {
		// The balance comes from the nested "pnt" map and is shown formatted. If the price is
		// higher than the balance, the form toasts and closes. The remainder is balance minus
		// price: a balance of 5000 and a price of 3000 shows 2000.
		if(id.equals("getMyPoint")) {
			if (resultcode == 1){
				SkyDataMap pnt = result.getAsSkyMap("pnt");
		        tvMyPnt.setText(Util.currencyNumber(pnt.getAsString("PNT")));
		        data.put("ME_PNT" , pnt.getAsString("PNT"));
		        if(data.getAsInt("PNT")>pnt.getAsInt("PNT")){
		        	Util.toastShort(R.string.senten_pnt_short);
		        	finish();
		        }
		        int rem = pnt.getAsInt("PNT")-data.getAsInt("PNT");
		        tvRemPnt.setText(Util.currencyNumber(String.valueOf(rem)));
			} else {
				// On failure, the server's ErrSt message is shown when present; otherwise a
				// generic network error is shown. The same pattern repeats for buyProduct below.
				if (result != null && result.checkSt("ErrSt")) {
					Util.toastShort(result.getAsString("ErrSt"));
				} else {
					Util.toastShort(R.string.err_inet_com);
				}
			}					
		} else  if(id.equals("buyProduct")) {
			if (resultcode == 1){
				result.getAsSkyMap("pnt");
				Util.toastShort(R.string.senten_pnt_afterbuy);
				// Static flag that PrdView.doResume reads, so the product page closes too when the
				// user returns to it.
				Point.isBought = true;
				finish();
			} else {
				if (result != null && result.checkSt("ErrSt")) {
					Util.toastShort(result.getAsString("ErrSt"));
				} else {
					Util.toastShort(R.string.err_inet_com);
				}
			}					
		}
	}	
}
