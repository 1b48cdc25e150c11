/*
 * Activity for the in-app purchase screen, running in PAY or PST mode as chosen by the BUY_WHAT
 * intent extra. On the first resume it starts IabHelper setup. When setup succeeds it loads the
 * user's point info and item list from the server and then queries the store inventory. Paid items
 * the user already owns are reported to the server through buyByGoogleIAB, and non-subscription
 * ones are consumed; if nothing is owned, a web page for the mode is shown. The buy button opens
 * IABDialog, whose dismiss handler claims free items (PRC <= 0) directly on the server and starts
 * the store flow for paid ones, and item IDs containing _sub are handled as subscriptions
 * throughout.
 */
package com.sky.and.mania.acts.cas;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.iab.IabHelper;
import com.sky.and.iab.IabResult;
import com.sky.and.iab.Inventory;
import com.sky.and.iab.Purchase;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.acts.etcs.WebTabViewClient;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

public class InAppPay extends CommonActivity implements 
IabHelper.OnIabPurchaseFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabSetupFinishedListener, IabHelper.OnConsumeFinishedListener, DialogInterface.OnDismissListener {
	// (arbitrary) request code for the purchase flow
	public static final int RC_REQUEST = 10001;

	// The helper object
	private IabHelper mHelper;

	private View layBase = null;
	private ImageView	hdrLeft		= null;
	private TextView 	hdrTitle	= null;
	private WebView 	wvCont 		= null;
	private View		layButton	= null;
	private View		butPnt		= null;
	private View		butBuy		= null;
	/**
	 * Guards doResume so that billing setup starts only once per activity instance, even across
	 * later resumes.
	 */
	private boolean 			isLoaded	= false;
	/**
	 * setUpData normalises this to exactly PAY or PST.
	 */
	private String			buywhat	= "PAY";
	/**
	 * Filled from getMyPoint's itmlist and shared by the inventory check, the purchase result
	 * matching and the dialog.
	 */
	private SkyDataList		itmlist	= new SkyDataList();

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String base64EncodiedPushedkey = getResources().getString(R.string.inapp_base64_pubkey);
		mHelper = new IabHelper(this, base64EncodiedPushedkey);
		mHelper.enableDebugLogging(true);
		setLayout();
		setUpData();
	}
	
	@Override protected void onDestroy() {
		// mHelper is nulled after dispose; the billing callbacks check for null to detect that the
		// activity was torn down.
		if(mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}

		super.onDestroy();
	}
	
	@Override protected void onNewIntent (Intent intent){
		super.onNewIntent(intent);
		setIntent(intent);
		// A reused instance re-reads TITLE and BUY_WHAT from the new intent, but billing is not
		// set up again because isLoaded stays true.
		setUpData();
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(this.tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// A result the helper does not claim is treated as a billing error and closes the screen;
		// super is still called afterwards.
		if(mHelper == null)return;
		if(!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Util.toastShort(R.string.err_iab_system_error);
			this.finish();
		} else {
			Log.d(this.tag, "onActivityResult handled by IABUtil.");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setLayout(){
		setContentView(R.layout.act_inappapy);
		layBase		= findViewById(R.id.layBase);
		hdrLeft		= (ImageView)		findViewById(R.id.hdrLeft);
		hdrTitle	= (TextView) 		findViewById(R.id.hdrTitle);
		layButton	= 						findViewById(R.id.layButton);
		butPnt		= 						findViewById(R.id.butPnt);
		// butPnt starts hidden, although doWebResultCallback still updates its label.
		butPnt.setVisibility(View.GONE);
		butBuy		= 						findViewById(R.id.butBuy);
		
		hdrLeft.setOnClickListener(this);
		butBuy.setOnClickListener(this);
		butPnt.setOnClickListener(this);
		
		wvCont		= (WebView)				findViewById(R.id.wvCont);
		wvCont.getSettings().setLoadWithOverviewMode(true);
		wvCont.getSettings().setJavaScriptEnabled(true);
		wvCont.getSettings().setSupportZoom(true);
		wvCont.getSettings().setDisplayZoomControls(false);
		wvCont.getSettings().setBuiltInZoomControls(true);
		wvCont.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wvCont.setWebViewClient(new WebTabViewClient(this));
	}
	
	private void setUpData() {
		if(getIntent().getStringExtra("TITLE") != null){hdrTitle.setText(getIntent().getStringExtra("TITLE"));}
		if(getIntent().getStringExtra("BUY_WHAT") != null) {buywhat = getIntent().getStringExtra("BUY_WHAT");}
		// When BUY_WHAT is absent the previous mode is kept; any present value other than PST
		// becomes PAY, and the buy button label follows the mode.
		if("PST".equals(buywhat)) {
			buywhat = "PST";
			((Button)butBuy).setText("하트 구입하기");
		} else {
			buywhat = "PAY";
			((Button)butBuy).setText(Util.getString(R.string.phase_join_pay_member));
		}
	}
	
	@Override public void doResume		() {
		if(!isLoaded){
			isLoaded = true;
			
			// The wait popup stays up until onIabSetupFinished hides it.
			Util.pushWaitPopup();
			mHelper.startSetup(this);
		}
	}
	
	private void loadFromServer() {
		SkyDataMap wparam = doc.git().getBaseParam();
		// The getMyPoint callback reads both pnt and itmlist from the result.
		wparam.put("ITM_YN","Y");
		SkyWebServiceCaller.webServiceAction(this, "cas", "getMyPoint", wparam, true);
	}
	
	@Override public void doPause		() {}
	@Override public boolean aliveOrDie	() {return true;}
	@Override public void OnSkyEvent(SkyEvent se) {
		se.obj.getId();
	}
	
	@Override public void onClick(View v) {
		super.onClick(v);
		int tid = v.getId();
		if(tid == R.id.hdrLeft) {
			this.finish();
		} else if(tid == R.id.butBuy) {
			// The dialog shows itself in its constructor; the dismiss listener is attached right
			// after and hands the choice to onDismiss.
			new IABDialog(this, itmlist, buywhat).setOnDismissListener(this);
		} else if(tid == R.id.butPnt) {
			// CLEAR_TOP with SINGLE_TOP brings an existing Point instance forward instead of
			// stacking a new one.
			Intent intent = new Intent(this,Point.class); intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); intent.putExtra("AS_POP", "Y"); this.startActivity(intent);
		}
	}
	
	private void actBuyGoogle(SkyDataMap itm) {
		// The payload is MNA_CD, an underscore and USR_SEQ from the user info;
		// verifyDeveloperPayload rebuilds the same string, so the two must stay in step.
		String payload = doc.git().getMyInfo().getAsString("MNA_CD")+"_"+doc.git().getMyInfo().getAsString("USR_SEQ");
		// Items priced at zero or less skip the store and are claimed on the server. The
		// parameters are encrypted with Util.encAria under a fresh makeEncKey key and sent as
		// TOKEN and DATA. With no INV_YN, the callback then finishes the activity.
		if(itm.getAsInt("PRC") <= 0) {
			SkyDataMap wparam = doc.git().getBaseParam();
			wparam.put("ITM_ID", itm.getAsString("ITM_ID"));
			String enckey = Util.makeEncKey();
			SkyDataMap encparam = new SkyDataMap();
			encparam.put("TOKEN", enckey);
			String encstr = Util.encAria(wparam, enckey);
			encparam.put("DATA", encstr);
			
			SkyWebServiceCaller.webServiceAction(this, "cas", "buyByGoogleIAB", encparam, true);
		} else {
			Util.pushWaitPopup();
			// IDs containing _sub use the subs flow and all others use inapp; the result reaches
			// onIabPurchaseFinished after onActivityResult passes it to the helper.
			if(itm.getAsString("ITM_ID").contains("_sub")) mHelper.launchPurchaseFlow(this, itm.getAsString("ITM_ID"), "subs", RC_REQUEST, this, payload);
			else                                                             mHelper.launchPurchaseFlow(this, itm.getAsString("ITM_ID"), "inapp", RC_REQUEST, this, payload);
		}
	}
	
	@Override public void doWebResultCallback (String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		if      (id.equals("getMyPoint")  ) {
			// In PAY mode a user whom isPayed reports as paid, once pnt is stored, is done and the
			// screen closes. Otherwise the items are stored and the store inventory is queried
			// next.
			if(resultcode == 1) {
				SkyDataMap map = result.getAsSkyMap("pnt");
				doc.git().setPayinfo(map);
				if(buywhat.equals("PAY") && doc.git().isPayed()) {
					this.finish();
				} else {
					SkyDataList list = result.getAsSkyList("itmlist");
					itmlist.clear();
					itmlist.addAll(list);
					
					Util.pushWaitPopup();
					mHelper.queryInventoryAsync(this);
					((Button)butPnt).setText("포인트 무료충전, 내 포인트 : " + map.getAsString("PNT"));
				}
			} else {
				// On failure the screen closes and shows the server's ErrSt when present, or a
				// generic network error otherwise.
				this.finish();
				if(result != null && result.checkSt("ErrSt")) {
					Util.toastShort(result.getAsString("ErrSt"));
				} else {
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}else if(id.equals("buyByGoogleIAB")) {
			SkyDataMap map = result.getAsSkyMap("pnt");
			if(map != null) {
				doc.git().setPayinfo(map);
			}
			// Inventory re-sync calls carry INV_YN=Y and leave the screen open; direct purchases
			// and free claims close it once the payment info is stored.
			if(!param.isEqual("INV_YN", "Y")) {
				this.finish();
			}
		}else if(id.equals("addPayDays")) {
			// Both calls refresh the payment info, re-apply the mode and close the screen.
			SkyDataMap map = result.getAsSkyMap("pnt");
			doc.git().setPayinfo(map);
			setUpData();
			this.finish();
		}else if(id.equals("clearPayDays")) {
			SkyDataMap map = result.getAsSkyMap("pnt");
			doc.git().setPayinfo(map);
			setUpData();
			this.finish();
		}
	}

	// Listener that's called when the billing setup is finished
	@Override public void onIabSetupFinished(IabResult result) {
		Log.d(tag, "Setup finished.");
		Util.hideWaitPopup();
		// A failed setup closes the screen before the server is contacted, so itmlist stays empty.
		if(!result.isSuccess()) {
			Log.d(tag, "Problem setting up in-app billing: " + result);
			Util.toastShort(R.string.err_iab_system_error);
			this.finish();
			return;
		}
		// Have we been disposed of in the meantime? If so, quit.
		if(mHelper == null) {
			Util.toastShort(R.string.err_iab_system_error);
			this.finish();
		} else {
			// IABUtil is fully set up. Now, let's get an inventory of stuff we own.
			Log.d(tag, "Setup successful. Querying inventory.");
			// Server data is loaded only after billing is ready, because its callback goes on to
			// call queryInventoryAsync.
			loadFromServer();
		}
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	@Override public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Log.d(tag, "Query inventory finished.");
		Util.hideWaitPopup();
		// Have we been disposed of in the meantime? If so, quit.
		if(mHelper == null || result.isFailure()) {
			Util.toastShort(R.string.senten_cann_pay_confirm);
			this.finish();
			return;
		}
		Log.d(tag, "Query inventory was successful.");
		
		// ispayed means some paid item is owned, subyn means the server marks a subscription, and
		// hassub means the store still shows an owned subscription item.
		boolean ispayed = false;
		boolean subyn = doc.git().getPayinfo().isEqual("SUB_YN", "Y");
		boolean hassub = false;
		
		for(int i=0; i<itmlist.size(); i++) {
			// Only paid items are looked up; a purchase whose payload does not match this user is
			// skipped and counts as not owned.
			if(itmlist.get(i).getAsInt("PRC") > 0) {
				final Purchase purchase = inventory.getPurchase(itmlist.get(i).getAsString("ITM_ID"));
				if(purchase != null) {
					if(!verifyDeveloperPayload(purchase)) {
						Log.d(tag, "IN INVENTORY Error purchasing. Authenticity verification failed.");
						continue;
					}
					if(itmlist.get(i).getAsString("ITM_ID").contains("_sub")) {
						SkyDataMap wparam = doc.git().getBaseParam();
						wparam.put("ITM_ID", purchase.getSku());
						wparam.put("ORD_ID", purchase.getOrderId());
						wparam.put("SUB_YN", "Y");
						String enckey = Util.makeEncKey();
						SkyDataMap encparam = new SkyDataMap();
						encparam.put("TOKEN", enckey);
						String encstr = Util.encAria(wparam, enckey);
						encparam.put("DATA", encstr);
						// INV_YN is added after encryption, so it travels outside DATA and marks
						// the call as a re-sync that keeps the screen open.
						encparam.put("INV_YN", "Y");
						
						SkyWebServiceCaller.webServiceAction(this, "cas", "buyByGoogleIAB", encparam, true);
						hassub = true;
					} else {
						// 구입정보를 인가 서버에 전송.
						SkyDataMap wparam = doc.git().getBaseParam();
						wparam.put("ITM_ID", purchase.getSku());
						wparam.put("ORD_ID", purchase.getOrderId());
						wparam.put("SUB_YN", "N");
						String enckey = Util.makeEncKey();
						SkyDataMap encparam = new SkyDataMap();
						encparam.put("TOKEN", enckey);
						String encstr = Util.encAria(wparam, enckey);
						encparam.put("DATA", encstr);
						encparam.put("INV_YN", "Y");
						
						SkyWebServiceCaller.webServiceAction(this, "cas", "buyByGoogleIAB", encparam, true);
						// One-time items are consumed after being reported so they can be bought
						// again; subscriptions are not consumed anywhere in this code.
						mHelper.consumeAsync(purchase, this);
					}
					ispayed = true;
				}
			}
		}
		
		SkyDataMap wparam = doc.git().getBaseParam();
		// When the server marks a subscription but the store shows none owned (SUB_YN=Y and
		// hassub=false), unSetSub tells the server to clear it.
		if(subyn && !hassub) {
			SkyWebServiceCaller.webServiceAction(this, "cas", "unSetSub", wparam, true);
		}
		
		// With no owned paid item, the layout is revealed and the mode's offer page is loaded from
		// HttpHost/iabs/ManiaCode: pst.html for PST and index.html otherwise.
		if(!ispayed) {
			// now update UI to reflect changes
			layBase.setVisibility(View.VISIBLE);
			String url;
			if(buywhat.equals("PST")) {
				url = getResources().getString(R.string.HttpHost)+"/iabs/"+getResources().getString(R.string.ManiaCode)+"/pst.html";
			} else {
				url = getResources().getString(R.string.HttpHost)+"/iabs/"+getResources().getString(R.string.ManiaCode)+"/index.html";
			}
			wvCont.loadUrl(url);
		} else {
			// Owned items were reported, and the wait popup is shown again while those calls run;
			// for consumed items, onConsumeFinished hides it.
			Util.pushWaitPopup();
		}
	}
	
	@Override public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d(tag, "Purchase finished: " + result + ", purchase: " + purchase);
		Util.hideWaitPopup();
		// if we were disposed of in the meantime, quit.
		if(mHelper == null) return;

		// Failed flows and payload mismatches return quietly, leaving the screen open for another
		// attempt.
		if(result.isFailure()) {
			Log.d(tag, "Error purchasing: " + result);
			return;
		}
		if(!verifyDeveloperPayload(purchase)) {
			Log.d(tag, "Error purchasing. Authenticity verification failed.");
			return;
		}

		Log.d(tag, "Purchase successful.");
		Log.d(tag, purchase.getSku());
		// The purchased SKU is matched against paid items in itmlist. This mirrors the inventory
		// path but sends no INV_YN, so the server callback closes the screen. A SKU not in the
		// list is not reported.
		for(int i=0; i<itmlist.size(); i++) {
			if(itmlist.get(i).getAsInt("PRC") > 0) {
				if(itmlist.get(i).isEqual("ITM_ID", purchase.getSku())) {
					if(itmlist.get(i).getAsString("ITM_ID").contains("_sub")) {
						SkyDataMap wparam = doc.git().getBaseParam();
						wparam.put("ITM_ID", purchase.getSku());
						wparam.put("ORD_ID", purchase.getOrderId());
						wparam.put("SUB_YN", "Y");
						String enckey = Util.makeEncKey();
						SkyDataMap encparam = new SkyDataMap();
						encparam.put("TOKEN", enckey);
						String encstr = Util.encAria(wparam, enckey);
						encparam.put("DATA", encstr);
						
						SkyWebServiceCaller.webServiceAction(this, "cas", "buyByGoogleIAB", encparam, true);
						return;
					} else {
						// 구입정보를 인가 서버에 전송.
						SkyDataMap wparam = doc.git().getBaseParam();
						wparam.put("ITM_ID", purchase.getSku());
						wparam.put("ORD_ID", purchase.getOrderId());
						wparam.put("SUB_YN", "N");
						String enckey = Util.makeEncKey();
						SkyDataMap encparam = new SkyDataMap();
						encparam.put("TOKEN", enckey);
						String encstr = Util.encAria(wparam, enckey);
						encparam.put("DATA", encstr);
						
						SkyWebServiceCaller.webServiceAction(this, "cas", "buyByGoogleIAB", encparam, true);
						mHelper.consumeAsync(purchase, this);
						return;
					}
				}
			}
		}
	}

	// Called when consumption is complete
	@Override public void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.d(tag, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		Util.hideWaitPopup();
		// if we were disposed of in the meantime, quit.
		if(mHelper == null) return;
		
		// A failed consume only shows a toast, because the purchase has already been sent to the
		// server; the item stays owned, so the next inventory query reports it and tries to
		// consume it again.
		if(!result.isSuccess()) {
			Util.toastLong(R.string.err_iab_system_error);
		}
		
		Log.d(tag, "End consumption flow.");
	}
	
	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		/*
		 * The payload is compared with a locally generated string. Locally
		 * generating a string to compare with the purchase-time payload is fragile;
		 * storing the payload on the server would be safer.
		 */
		String mypayload = doc.git().getMyInfo().getAsString("MNA_CD")+"_"+doc.git().getMyInfo().getAsString("USR_SEQ");
		// Returns false when the purchase has no payload or one built for a different MNA_CD or
		// USR_SEQ.
		return mypayload.equals(payload);
	}

	@Override public void onDismiss(DialogInterface dialog) {
		if(dialog instanceof IABDialog) {
			// Only an IABDialog closing with RESULT=OK starts a purchase; a cancelled dialog keeps
			// CANCEL and nothing happens.
			SkyDataMap res = ((IABDialog)dialog). getResponse();
			if(res.isEqual("RESULT", "OK")) {
				SkyDataMap itm = res.getAsSkyMap("ITM");
				actBuyGoogle(itm);
			}
		}
	}
}
