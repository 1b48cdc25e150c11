/*
 * Shows the member's pay grade, heart and point balances above a swipeable set of tabs, with
 * header buttons that open purchase and history screens. A tab spec is a "!"-separated list of
 * "KEY@title" pairs. setUpLayoutData parses it into tabdatalist, and setUpTabLayout builds one
 * page object per entry, which the pager adapter reaches through getPageCount, getFragmentView and
 * destroyFragmentView. doResume requests getMyPoint, and the reply goes through setPntInfo.
 * setPntInfo fills the header and may switch between the two-tab and five-tab specs, rebuilding
 * the pager. Page selection, configuration changes and activity results go only to the page object
 * at the pager's current index.
 */
package com.sky.and.mania.acts.cas;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.acts.common.EndPushDialog;
import com.sky.and.mania.doc;
import com.sky.and.mania.widget.CustomViewPager;
import com.sky.and.mania.widget.JcyActionBar;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

public class CasAll extends CommonActivity implements ViewPager.OnPageChangeListener, DialogInterface.OnDismissListener {

	private ImageView hdrMenu =null;
	private TextView hdrTitle =null;
	private TextView tvNickAA =null;
	private TextView tvGrade =null;
	private TextView tvAdd =null;
	private View butPay =null;
	private View butPayLog =null;
	private TextView txtPstInfo =null;
	private View butPst =null;
	private View butPstLog =null;
	private View butPstCash =null;
	private TextView txtPntInfo =null;
	private View butPnt =null;
	private View butPntLog =null;
	
	
	/**
	 * True when the intent extra AS_POP is "Y"; it hides the menu button, skips building the slide
	 * menu and gives back presses the default behaviour.
	 */
	private boolean isPop =false;
	
	private CustomViewPager mPager =null;
	private JcyActionBar jcyAction =null;
	/**
	 * Parallel to tabdatalist and to the pager's page indexes; a WHAT key matching none of the
	 * five known keys leaves a null slot.
	 */
	private PageFragmentInterface[] tabs =null;
	/**
	 * False until the first doResume, which then selects page 0; later resumes re-select whatever
	 * page is current.
	 */
	private boolean isLoaded =false;

	/**
	 * Replaced by the TXT_SIZE extra when present, parsed with Integer.parseInt, so a non-numeric
	 * value throws NumberFormatException.
	 */
	private int tabtxtsize =14; 

	//tab data
	private SkyDataList tabdatalist =new SkyDataList();
	/**
	 * Two-tab spec used until the server reports heart withdrawal activity; each entry splits into
	 * a WHAT key and a TIT title, e.g. "PSTLOG@하트내역" gives WHAT=PSTLOG.
	 */
	private String parttabst ="PSTLOG@하트내역!PNTLOG@포인트내역";
	/**
	 * Five-tab spec that adds FORM, LIST and INFO pages; setPntInfo switches to it.
	 */
	private String fulltabst ="PSTLOG@하트내역!PNTLOG@포인트내역!FORM@하트인출!LIST@인출내역!INFO@인출정보";
	/**
	 * Spec currently built, compared by equals in setPntInfo so an unchanged spec does not rebuild
	 * the pager.
	 */
	private String curtabst ="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setUpLayoutData(parttabst);
		if("Y".equals(getIntent().getStringExtra("AS_POP"))) { isPop =true; }

		// The content view must exist before setUpTabLayout looks up the action bar and pager, and
		// tabdatalist must already be filled to size the tabs array.
		setLayout();
		setUpTabLayout();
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
		
		// Resets to the two-tab spec; isPop is not re-read here and keeps the value set in
		// onCreate.
		setUpLayoutData(parttabst);
		setUpTabLayout();
		setUpData();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		jcyAction.onConfigurationChanged(newConfig);
		tabs[mPager.getCurrentItem()].onConfigurationChanged(newConfig);
	}
	@Override
	public void onBackPressed() {
		// Back first returns to page 0 from any other page; only on page 0 does it close the menu,
		// go home or ask to exit.
		if(tabs!=null && tabs.length!=0 && mPager.getCurrentItem()!=0) { mPager.setCurrentItem(0); return; }
		if(!isPop) {
			if(_left_main_menu!=null && _left_main_menu.isMenuShowing()) {
				_left_main_menu.toggle();
			}else if(getIntent().getIntExtra("MENU_IDX",-1)!=0) { 
				goToHomeAndMyFinish(); 
			}else {
				new EndPushDialog(this).setOnDismissListener(this);
			}
		}else {
			super.onBackPressed();
		}
	}
	private void setUpTabLayout() {
		
		jcyAction =(JcyActionBar)findViewById(R.id.jcyAction);
		jcyAction.setTextSize(tabtxtsize);
		jcyAction.setOnPageChangeListener(this);
		
		// A new array is made on every rebuild so its length follows tabdatalist; e.g. with the
		// full spec, index 2 is FORM and becomes pagePstOutForm.
		tabs =new PageFragmentInterface[tabdatalist.size()];
		Log.d(tag, "setUpTabLayout : "+tabdatalist.size());
		for(int i=0;i<tabdatalist.size();i++) {
			SkyDataMap one =tabdatalist.get(i);
			if(one.isEqual("WHAT", "FORM")) {tabs[i] =new pagePstOutForm(this); }
			else if(one.isEqual("WHAT", "LIST")) {tabs[i] =new pagePstOutList(this); }
			else if(one.isEqual("WHAT", "INFO")) {tabs[i] =new pagePstOutInfo(this); }
			
			else if(one.isEqual("WHAT", "PSTLOG")) {tabs[i] =new pagePstLog(this); }
			else if(one.isEqual("WHAT", "PNTLOG")) {tabs[i] =new pagePntLog(this); }
		}
		
		// The pager is looked up once and reused, but a fresh adapter is set on each rebuild so
		// the pager picks up the new page count.
		if(mPager ==null) {
			mPager =(CustomViewPager)findViewById(R.id.pager);
		}
		mPager.setAdapter(new pageAdtPstOut(this));
		mPager.getAdapter().notifyDataSetChanged();
		jcyAction.setViewPager(mPager);
		
		tabs[0].viewSelected();
	}
    public CharSequence getPageTitle(int idx) { return Util.getString(tabdatalist.get(idx).getAsString("TIT")); }
	private void setUpLayoutData(String tabsts) {
		curtabst =tabsts;
    	// Cleared so that a repeated call replaces the tab list instead of appending to it.
    	tabdatalist.clear();
    	
    	if(getIntent().getStringExtra("TXT_SIZE")!=null)						{ tabtxtsize =Integer.parseInt(getIntent().getStringExtra("TXT_SIZE")); }
        if(curtabst ==null)														{ finish(); }
        // Each entry must contain "@" or onebrd[1] throws ArrayIndexOutOfBoundsException; e.g.
        // "PNTLOG@포인트내역" yields WHAT=PNTLOG and TIT=포인트내역.
        String[] brdsarr =curtabst.split("!"); if(brdsarr.length==0)	{ finish(); }
    	for(int i=0;i<brdsarr.length;i++) {
    		Log.d(tag, brdsarr[i]);
    		String[] onebrd =brdsarr[i].split("@");
    		SkyDataMap one =new SkyDataMap(); one.put("WHAT", onebrd[0]); one.put("TIT", onebrd[1]);
    		tabdatalist.add(one);
    	}
    	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		tabs[mPager.getCurrentItem()].onActivityResult(requestCode, resultCode, data);
	}
	
	//layout setting
	//========================================================================================================================================================
	private void setLayout() {
		setContentView(R.layout.act_casall);
		
		hdrMenu =(ImageView)findViewById(R.id.hdrMenu);
		hdrTitle =(TextView)findViewById(R.id.hdrTitle);
		hdrMenu.setOnClickListener(this);
		// In pop mode the slide menu is never built.
		if(isPop){ hdrMenu.setVisibility(View.GONE); }
		else {
			hdrMenu.setVisibility(View.VISIBLE);
			makeSlideMenu();
		}
		
		tvNickAA =(TextView)findViewById(R.id.tvNickAA);
		tvGrade =(TextView)findViewById(R.id.tvGrade);
		tvAdd =(TextView)findViewById(R.id.tvAdd);
		butPay =findViewById(R.id.butPay);
		butPayLog =findViewById(R.id.butPayLog); 
		txtPstInfo =(TextView)findViewById(R.id.txtPstInfo);
		butPst =findViewById(R.id.butPst); 				
		butPstLog =findViewById(R.id.butPstLog); 
		butPstCash =findViewById(R.id.butPstCash);
		txtPntInfo =(TextView)findViewById(R.id.txtPntInfo);
		butPnt =findViewById(R.id.butPnt);						
		butPntLog =findViewById(R.id.butPntLog);
		
		butPay.setOnClickListener(this);
		butPayLog.setOnClickListener(this); 
		butPst.setOnClickListener(this);			
		butPstLog.setOnClickListener(this); 
		butPstCash.setOnClickListener(this);
		butPnt.setOnClickListener(this);
		butPntLog.setOnClickListener(this);
		
	}
	public void setPntInfo(SkyDataMap pnt) {

		tvNickAA.setText(doc.git().getMyInfo().getAsString("NICK")+" 회원님은");
		
		doc.git().setPayinfo(pnt);
		String payst;
		// A subscriber (SUB_YN=Y) is forced to PAY_YN=Y so that it takes the paid branch below.
		if(pnt.isEqual("SUB_YN","Y")) { pnt.put("PAY_YN", "Y"); }
		
		// Paid members get tvAdd showing either the subscriber label or the PAY_TIL_ST end value,
		// and the pay button is hidden; free members get the reverse.
		if(pnt.isEqual("PAY_YN","Y")) {
			tvAdd.setVisibility(View.VISIBLE);
			if(pnt.isEqual("SUB_YN","Y")) {
				payst = "프리미엄 회원";
				tvAdd.setText("(구독회원)");
			}else {
				payst = "프리미엄 회원";
				tvAdd.setText("("+pnt.get("PAY_TIL_ST")+" 까지)");
			}
			butPay.setVisibility(View.GONE);
		}else {
			payst = "무료회원";
			tvAdd.setVisibility(View.GONE);
			butPay.setVisibility(View.VISIBLE);
		}
		tvGrade.setText(payst);
		
		// Missing BUY_PST or SAV_PST shows as "0"; the " / " and saved amount are appended only
		// when SAV_PST is above zero.
		String pstst = Util.currencyNumber((pnt.checkSt("BUY_PST")?pnt.getAsString("BUY_PST"):"0"));
		if(pnt.getAsInt("SAV_PST")>0) {
			pstst += " / "+Util.currencyNumber((pnt.checkSt("SAV_PST")?pnt.getAsString("SAV_PST"):"0"));
		}
		txtPstInfo.setText(pstst);

		String pntst = pnt.checkSt("PNT")?pnt.getAsString("PNT"):"0";
		txtPntInfo.setText(Util.currencyNumber(pntst));

		// Five tabs appear once HAS_OUT_LOG is Y or SAV_PST exceeds 100; e.g. SAV_PST 100 with no
		// log keeps two tabs, and 101 gives five. Returning when the wanted spec is already
		// current skips the rebuild.
		if(!pnt.isEqual("HAS_OUT_LOG","Y") && pnt.getAsInt("SAV_PST")<=100) {
			if(!curtabst.equals(parttabst)) {
				setUpLayoutData(parttabst);
			}else {
				return;
			}
		}else {
			if(!curtabst.equals(fulltabst)) {
				setUpLayoutData(fulltabst);
			}else {
				return;
			}
		}
		// setUpData is not called on this path, so the paging-enabled flag keeps its earlier
		// value.
		setUpTabLayout();
	}
	//setUpData
	//========================================================================================================================================================
	@SuppressWarnings("unchecked")
	private void setUpData() {
		if(getIntent().getStringExtra("TITLE")!=null) { hdrTitle.setText(getIntent().getStringExtra("TITLE"));  }
		
		mPager.getAdapter().notifyDataSetChanged();
		// Swiping is turned off when only one tab exists.
		if(tabs.length==1) 	{ mPager.setPagingEnabled(false); }
		else 				{ mPager.setPagingEnabled(true); }
	}
	@Override
	public void doResume() {
		// The point request's reply reaches setPntInfo through doWebResultCallback and may rebuild
		// the tabs.
		loadFromServer();

		if(!isLoaded) { isLoaded =true; onPageSelected(0); }
		else 			{ onPageSelected(mPager.getCurrentItem());  }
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
		
		// Every target except the menu starts with CLEAR_TOP and SINGLE_TOP, so an existing
		// instance at the top of the task receives the intent through onNewIntent instead of being
		// duplicated.
		if(tid == R.id.hdrMenu) {
			_left_main_menu.toggle();
		}else if(tid == R.id.butPnt) {
			// Point opens as a pop screen on its GET tab here and on its LOG tab for butPntLog.
			Intent pintact = new Intent(this,Point.class);
			pintact.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pintact.putExtra("AS_POP", "Y");
			pintact.putExtra("TAB", "GET");
			pintact.putExtra("TITLE", "무료포인트 충전");
			startActivity(pintact);
		}else if(tid == R.id.butPntLog) {
			Intent pintloact = new Intent(this,Point.class);
			pintloact.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pintloact.putExtra("AS_POP", "Y");
			pintloact.putExtra("TAB", "LOG");
			pintloact.putExtra("TITLE", "무료포인트 내역");
			startActivity(pintloact);
		}else if(tid == R.id.butPay) {
			Intent payact = new Intent(this,doc.git().getPayActClass());
			payact.putExtra("AS_POP", "Y");
			payact.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(payact);
		}else if(tid == R.id.butPayLog) {
			// CasLogList reads WHAT to choose the list: IABLOG here and PSTLOG for butPstLog.
			Intent paylogact = new Intent(this,CasLogList.class);
			paylogact.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			paylogact.putExtra("TITLE", "인앱구매 내역");
			paylogact.putExtra("WHAT", "IABLOG");
			startActivity(paylogact);
		}else if(tid == R.id.butPst) {
			// Same pay screen as butPay, with BUY_WHAT=PST and a title for buying hearts.
			Intent pstact = new Intent(this,doc.git().getPayActClass());
			pstact.putExtra("AS_POP", "Y");
			pstact.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pstact.putExtra("TITLE", "하트 구매");
			pstact.putExtra("BUY_WHAT", "PST");
			startActivity(pstact);
		}else if(tid == R.id.butPstLog) {
			Intent pstloact = new Intent(this,CasLogList.class);
			pstloact.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pstloact.putExtra("TITLE", "하트 내역");
			pstloact.putExtra("WHAT", "PSTLOG");
			startActivity(pstloact);
		}else if(tid == R.id.butPstCash) {
		}
	}
	/*ViewPager Listener*/
	//========================================================================================================================================================
	public int getPageCount() 								{ return tabs==null?0:tabs.length; }
	/**
	 * Pager adapter hooks; tabnum must be below getPageCount.
	 */
	public View getFragmentView(int tabnum)				{ return tabs[tabnum].getFragmentView(); }
	public void destroyFragmentView(int tabnum)			{ tabs[tabnum].destroyFragmentView(); }
	@Override
	public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {}
	@Override
	public void onPageSelected(int position)				{ Log.d(tag, "public void onPageSelected(int arg0) {"+position); tabs[position].viewSelected(); }
	@Override
	public void onPageScrollStateChanged(int state)		{}
	/* server */
	//========================================================================================================================================================
	private void loadFromServer() {
		SkyDataMap wparam = doc.git().getBaseParam();
		SkyWebServiceCaller.webServiceAction(this, "cas", "getMyPoint", wparam, true); 
	}
	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param)
	{
		// resultcode 1 means success; on failure the server's ErrSt is shown if present, otherwise
		// a generic network error.
		if(id.equals("getMyPoint")) {
			if(resultcode ==1) {
				SkyDataMap pnt = result.getAsSkyMap("pnt");
				Log.i(tag, pnt.toString());
				setPntInfo(pnt);
			}else {
				if(result!=null && result.checkSt("ErrSt")) { Util.toastShort(result.getAsString("ErrSt")); }
				else { Util.toastShort(R.string.err_inet_com); }
			}
		}
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dialog instanceof EndPushDialog) {
			// Only an OK response from the exit dialog finishes the activity and calls
			// pushCloseAd.
			if(((EndPushDialog)dialog).getResponse().isEqual("RESULT", "OK")) { finish(); pushCloseAd(); }
		}
	}
	
}
