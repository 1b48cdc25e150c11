/*
 * Runs the points screen. onCreate wires the views and builds the two page objects once; setUpData
 * then applies the intent's TITLE and TAB, and onNewIntent reapplies them on the same instance.
 * Each resume calls cas/getMyPoint with PRD_YN=Y, and its callback fills the point text, the get
 * page's point view and the product list. The PRD tab shows the product ListView in place of
 * layPage, while GET and LOG swap their page view into layPage. Because isLoaded starts false, the
 * first resume skips invalidating the log page and later resumes mark it stale.
 */
package com.sky.and.mania.acts.cas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

/**
 * The points screen (menu class acts.cas.Point): my points, and three tabs: free points
 * (pagePointGet, offerwalls from the menu's GET_BY), the point shop (products, opening PrdView)
 * and the point log (pagePntLog). Extras: TITLE, AS_POP=Y (no slide menu), TAB=GET|PRD|LOG.
 */
public class Point extends CommonActivity {
	/** Set by PrdBuyForm after a purchase so PrdView closes on the way back; cleared here. */
	public static boolean isBought = false;

	private TextView hdrTitle = null;
	private TextView tvMyPnt = null;
	private FrameLayout layPage = null;
	private ListView lstPrd = null;
	private PointPrdListAdapter prdAdapter = null;
	private pagePointGet pageGet = null;
	private pagePntLog pageLog = null;
	private boolean isPop = false;
	private boolean isLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With AS_POP=Y the menu button is hidden and makeSlideMenu is skipped.
		isPop = "Y".equals(getIntent().getStringExtra("AS_POP"));
		setContentView(R.layout.act_point);
		hdrTitle = (TextView)findViewById(R.id.hdrTitle);
		tvMyPnt = (TextView)findViewById(R.id.tvMyPnt);
		layPage = (FrameLayout)findViewById(R.id.layPage);
		lstPrd = (ListView)findViewById(R.id.lstPrd);
		prdAdapter = new PointPrdListAdapter(this);
		prdAdapter.setOnSkyListener(this);
		lstPrd.setAdapter(prdAdapter);
		findViewById(R.id.hdrMenu).setOnClickListener(this);
		findViewById(R.id.butGet).setOnClickListener(this);
		findViewById(R.id.butPrd).setOnClickListener(this);
		findViewById(R.id.butLog).setOnClickListener(this);
		if(isPop) { findViewById(R.id.hdrMenu).setVisibility(View.GONE); }
		else { makeSlideMenu(); }

		SkyDataMap menu = getMyMemnuIntentAsSkyDataMap();
		// Without a menu map or a GET_BY value, the get page falls back to "NN&AN".
		String getby = menu!=null && menu.checkSt("GET_BY") ? menu.getAsString("GET_BY") : "NN&AN";
		pageGet = new pagePointGet(this, getby);
		pageLog = new pagePntLog(this);
		setUpData();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent has to come before setUpData so TITLE and TAB are read from the new intent
		// rather than the first one.
		setIntent(intent);
		setUpData();
	}
	private void setUpData() {
		if(getIntent().getStringExtra("TITLE")!=null) { hdrTitle.setText(getIntent().getStringExtra("TITLE")); }
		showTab(getIntent().getStringExtra("TAB"));
	}
	private void showTab(String tab) {
		// Any tab other than PRD or LOG, including a missing TAB extra, ends up on pageGet.
		boolean prd = "PRD".equals(tab);
		lstPrd.setVisibility(prd ? View.VISIBLE : View.GONE);
		layPage.setVisibility(prd ? View.GONE : View.VISIBLE);
		if(prd) return;
		PageFragmentInterface page = "LOG".equals(tab) ? pageLog : pageGet;
		// The old page is removed first because layPage shows one page at a time and the same view
		// cannot be added twice.
		layPage.removeAllViews();
		layPage.addView(page.getFragmentView());
		page.viewSelected();
	}
	/** Shows my points (PNT) and the no-ad time (AD_YN, AD_NO_*) of a pnt map. */
	public void setMyPointUi(SkyDataMap pnt) {
		if(pnt==null) return;
		// A missing PNT is shown as 0.
		tvMyPnt.setText(Util.currencyNumber(pnt.checkSt("PNT") ? pnt.getAsString("PNT") : "0"));
		pageGet.setMyPointView(pnt);
	}
	@Override
	public void doResume() {
		isBought = false;
		// Every resume after the first marks the log page stale.
		if(isLoaded) pageLog.invalidate();
		isLoaded = true;
		SkyDataMap wparam = doc.git().getBaseParam();
		wparam.put("PRD_YN", "Y");
		// Refetched on every resume so points and products are current after returning from
		// another screen.
		SkyWebServiceCaller.webServiceAction(this, "cas", "getMyPoint", wparam, true);
	}
	@Override public void doPause() {}
	@Override public boolean aliveOrDie() { return true; }
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int tid = v.getId();
		if(tid == R.id.hdrMenu) { _left_main_menu.toggle(); }
		else if(tid == R.id.butGet) { showTab("GET"); }
		else if(tid == R.id.butPrd) { showTab("PRD"); }
		else if(tid == R.id.butLog) { showTab("LOG"); }
	}
	@Override
	public void OnSkyEvent(SkyEvent se) {
		// Only taps from the product list open PrdView; extraValue is the tapped product row.
		if(se.obj.getId() == R.id.lstPrd) {
			Intent intent = new Intent(this, PrdView.class);
			intent.putExtra("DATA", ((SkyDataMap)se.extraValue).toTransString());
			// CLEAR_TOP with SINGLE_TOP brings an existing PrdView forward instead of stacking
			// another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		if(id.equals("getMyPoint")) {
			// resultcode 1 is success. Otherwise the server's ErrSt is toasted when present, or
			// else a generic network message.
			if(resultcode == 1) {
				setMyPointUi(result.getAsSkyMap("pnt"));
				// A reply without prdlist leaves the current products in place.
				if(result.getAsSkyList("prdlist") != null) prdAdapter.setList(result.getAsSkyList("prdlist"));
			} else if(result != null && result.checkSt("ErrSt")) { Util.toastShort(result.getAsString("ErrSt")); }
			else { Util.toastShort(R.string.err_inet_com); }
		}
	}
}
