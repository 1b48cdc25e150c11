/*
 * Runs a chat screen with three list tabs in a ViewPager, a bar for the user's own chat and a
 * search token in the header. onCreate finishes the activity unless the chat menu entry exists and
 * the intent's "MODR" string yields exactly three tab specs. Those specs become pageChat pages and
 * button labels in setLayout. doResume asks the "maniam" service for "getMyChatStat" on the first
 * resume or when the static needRefresh is set, then invalidates every tab and reselects the
 * current one. The reply fills the my-chat bar and picks the starting tab. Search text entered in
 * a dialog is kept in hdrToken, and the current tab is invalidated and reselected so it reloads.
 */
package com.sky.and.mania.acts.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.acts.common.EndPushDialog;
import com.sky.and.mania.acts.common.SimpleInputDialog;
import com.sky.and.mania.doc;
import com.sky.and.mania.widget.ToggleButton;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

public class Chat extends CommonActivity implements ViewPager.OnPageChangeListener, DialogInterface.OnDismissListener{
	
	private final static int REQ_ACT_CHAT_FORM = 39499;
	public final static int REQ_ACT_CHAT_VIEW = 39500;
	private final static int SI_TOKEN_INPUT = 7457;
	
	/**
	 * Static, so shared by every instance; when true, the next doResume reloads everything and
	 * clears it.
	 */
	public static boolean needRefresh = true;
	/**
	 * Static; set in onCreate to true only when the Setting menu entry has PAY_YN "Y" and a
	 * PAY_TARGET containing "cht".
	 */
	public static boolean ispay = false;

	private ImageView hdrMenu = null;	//좌상단 메뉴 버튼
	private TextView hdrTitle = null; 	//좌상단 페이지 타이틀
	private TextView hdrToken = null;	//상단 토큰
	private ImageView hdrSearch = null;	//검색 버튼
	
	private ViewPager mPager = null;	//뷰 Pager
	private ToggleButton[] tabObjs = null; //Header 탭객체
	
	private View layMine = null;
	private TextView tvMyTit = null;
	private TextView tvMyBadge = null;
	private TextView tvMyEtc = null;
	
	private boolean isLoaded = false;
	
	private SkyDataMap mychat = null;
	
	/**
	 * Fixes the number of pages at three; tabs, getPageCount and the loadIntentParameter check all
	 * follow this length.
	 */
	private int[] tabids = new int[]{R.id.tabOne,R.id.tabTwo,R.id.tabThree};
	private PageFragmentInterface[] tabs = new PageFragmentInterface[tabids.length];
	
	/**
	 * Holds TITLE, MODR, the parsed TABS list and SODR for this activity.
	 */
	private SkyDataMap intentParam = new SkyDataMap();
	
	private boolean bsactive = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the chat menu entry the activity closes at once and no layout is built.
		SkyDataMap chtmenu = super.getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.chat.Chat");
		if(chtmenu==null){
			finish();
		}else{
			bsactive = chtmenu.isEqual("BS_YN", "Y");
			if(loadIntentParameter()){
				SkyDataMap appflg = super.getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.setting.Setting");
				if(appflg!=null){
					ispay = appflg.isEqual("PAY_YN", "Y");
					if(ispay){
						String ptar = appflg.getAsString("PAY_TARGET");
						if(ptar==null){
							ispay = false;
						}
						// Example: PAY_TARGET "brd,cht" keeps ispay true, while "brd" or a missing
						// value turns it off.
						if(ptar!=null&&ptar.indexOf("cht")<0){
							ispay = false;
						}
					}
				}
				setLayout();
				setUpData();
			}else{
				finish();
			}
		}
	}
	
	public boolean bsActive(){
		return bsactive;
	}
	
	/**
	 * Returns true only when parsing ends with exactly three tab specs, stored under TABS.
	 */
	private boolean loadIntentParameter(){
		boolean loaded = false;
		Intent intent = getIntent();
		
		intentParam.put("TITLE", intent.getStringExtra("TITLE"));
		
		intentParam.put("MODR", intent.getStringExtra("MODR"));
		if(!intentParam.checkSt("MODR")){
			intentParam.put("MODR", "ALL_TIT&MINE_BAND");
		}

		SkyDataList tabsinfo = new SkyDataList();
		// Each "&" part is one tab and splits on "_" into WHAT, VIEW and TIT. The default
		// "ALL_TIT&MINE_BAND" gives {ALL, TIT, all-title} and {MINE, BAND, mine-title}.
		String[] modrs = intentParam.getAsString("MODR").split("&");
		for(int i=0;i<modrs.length;i++){
			SkyDataMap tabinfo = new SkyDataMap();
			String[] tabraws = modrs[i].split("_");
			tabinfo.put("WHAT", tabraws[0]);	//어떤 채팅방 리스트를 가져올것인가 : ALL, NEW, MINE
			if(tabraws.length>1){			//뷰형식
				tabinfo.put("VIEW", tabraws[1]);
			}else{
				tabinfo.put("VIEW", "BAND");
			}
			if(tabraws.length>2){
				tabinfo.put("TIT", tabraws[2]);
			}else{
				if(tabinfo.isEqual("WHAT", "ALL")){
					tabinfo.put("TIT", getResources().getString(R.string.tab_chat_all));
				}else if(tabinfo.isEqual("WHAT", "NEW")){
					tabinfo.put("TIT", getResources().getString(R.string.tab_chat_new));
				}else{
					// Any WHAT other than ALL or NEW gets the "mine" title.
					tabinfo.put("TIT", getResources().getString(R.string.tab_chat_mine));
				}
			}
			tabsinfo.add(tabinfo);
		}

		// Two specs are padded with a NEW tab in title view at index 1, so the default becomes
		// ALL, NEW, MINE.
		if(tabsinfo.size()==2){
			SkyDataMap tabinfo = new SkyDataMap();
			tabinfo.put("WHAT", "NEW");
			tabinfo.put("TIT", getResources().getString(R.string.tab_chat_new));
			tabinfo.put("VIEW", "TIT");
			tabsinfo.add(1,tabinfo);
		}
		
		// One spec, or four or more, leaves loaded false and onCreate finishes the activity.
		if(tabsinfo.size()==3){
			intentParam.put("TABS", tabsinfo);

			intentParam.put("SODR", Util.getString(intent.getStringExtra("SODR")));
			if(!intentParam.checkSt("SODR")){
				intentParam.put("SODR", Util.getString("CHAT_#phase_cht_dialog#&BRD_#phase_cht_dlg#_NOR&NOTI_#phase_cht_noti#_NOR"));
			}

			loaded = true;
		}
		
		return loaded;
	}
	
	//다른 인턴트로 이동시 들어옴
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new one; only the title is
		// refreshed and the tabs are not rebuilt.
		setIntent(intent);
		intentParam.put("TITLE", intent.getStringExtra("TITLE"));
		setUpData();
	}
	
	//채팅방 리스트 새로고침
	public void reloadNewChat(SkyDataMap data){
		((pageChat)tabs[mPager.getCurrentItem()]).checkNews(false);
		setMyChatUnread();
	}
	
	public void removeCht(SkyDataMap data){
		tabs[mPager.getCurrentItem()].viewSelected();
	}
	
	public void setMyChat(SkyDataMap mychat){
		this.mychat = mychat;
		// A chat with CHT_SEQ hides the new-chat button and shows the my-chat bar; null or no
		// CHT_SEQ ends with the button shown and the bar hidden.
		if(mychat!=null&&mychat.checkSt("CHT_SEQ")){
			findViewById(R.id.flbutNew).setVisibility(View.GONE);
			layMine.setVisibility(View.VISIBLE);
			tvMyTit.setText(mychat.getAsString("TIT"));
			tvMyEtc.setText(Util.getString(R.string.form_jon_num, new SkyDataMap("NUM",mychat.getAsString("JON_NUM"))));
			setMyChatUnread();
		}else{
			findViewById(R.id.flbutNew).setVisibility(View.GONE);
			findViewById(R.id.flbutNew).setVisibility(View.VISIBLE);
			layMine.setVisibility(View.GONE);
		}
	}
	
	public SkyDataMap getMyChat(){
		if(mychat!=null&&mychat.checkSt("CHT_SEQ")){
			return mychat;
		}else{
			return null;
		}
	}
	
	private void setMyChatUnread(){
		if(mychat!=null){
			// Reads the unread count from the local database; with no row it is 0, and any count
			// above 0 shows an "N" badge.
			SkyDataMap mynew = DbHelper.getInstance().selectForMap("selectMyCht_chtseq",mychat);
			if(mynew==null){
				mychat.put("UN_RED_NUM", 0);
			}else{
				mychat.put("UN_RED_NUM", mynew.getAsInt("UN_RED_NUM"));
			}
			if(mychat.getAsInt("UN_RED_NUM")>0){
				tvMyBadge.setVisibility(View.VISIBLE);
				tvMyBadge.setText("N");
			}else{
				tvMyBadge.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Looks for the first entry in news with the same positive CHT_SEQ as source. If source has
	 * JON_YN "Y", it marks that entry USE_YN "Y" and reports unread messages, a new board post or
	 * a new notice. Otherwise it deletes source's local row and returns false; no match also
	 * returns false.
	 */
	public boolean hasNewThis(SkyDataMap source,SkyDataList news){
		if(news==null||news.size()==0){
			return false;
		}else{
			for(int i=0;i<news.size();i++){
				if(source.getAsInt("CHT_SEQ")>0&&source.getAsInt("CHT_SEQ") == news.get(i).getAsInt("CHT_SEQ")){
					if(source.isEqual("JON_YN", "Y")){
						news.get(i).put("USE_YN", "Y");
						if(news.get(i).getAsInt("UN_RED_NUM")>0||
								news.get(i).isEqual("NEW_BRD_YN", "Y")||
								news.get(i).isEqual("NEW_NOT_YN", "Y")){
							return true;
						}else{
							return false;
						}
					}else{
						DbHelper.getInstance().excuteSql("deleteCht",source);
						return false;
					}
				}
			}
		}
		return false;
	}
	
	public String getSearchToken(){
		return hdrToken.getText().toString();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		tabs[mPager.getCurrentItem()].onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		// Back steps in order: close the side menu, clear the search token and reselect the
		// current tab, go to tab 0, and on tab 0 either ask before exiting (MENU_IDX 0) or go
		// home.
		if(_left_main_menu!=null&&_left_main_menu.isMenuShowing()){
			_left_main_menu.toggle();
		}else{
			if(Util.checkSt(hdrToken.getText().toString())){
				hdrToken.setText("");
				onPageSelected(mPager.getCurrentItem());
			}else{
				if(tabs==null||tabs.length==0||mPager.getCurrentItem()==0){
					if(getIntent().getIntExtra("MENU_IDX", -1)==0){
						new EndPushDialog(this).setOnDismissListener(this);
					}else{
						goToHomeAndMyFinish();
					}
				}else{
					mPager.setCurrentItem(0);
				}
			}
		}
	}
	
	public int getPageCount(){
		return tabids.length;
	}
	
	public View getFragmentView(int tabnum){
		return tabs[tabnum].getFragmentView();
	}
	public void destroyFragmentView(int tabnum){
		tabs[tabnum].destroyFragmentView();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void onPageSelected(int position) {
		Log.d(tag, "public void onPageSelected(int arg0) {"+position);
		tabs[position].viewSelected();
		
		setSubTab(position);
	}
	
	private void setSubTab(int target){
		for(int i=0;i<tabids.length;i++){
			if(i==target){
				((ToggleButton)findViewById(tabids[i])).setOnOff(true);
			}else{
				((ToggleButton)findViewById(tabids[i])).setOnOff(false);
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		Log.d(tag, "public void onPageScrollStateChanged(int state) {"+state);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 23499 from the form or 344594 from a chat view opens ChatCont with the returned
		// DATA; RESULT_OK from a view parses DATA and passes it to replaceOne on every tab.
		if(requestCode == REQ_ACT_CHAT_FORM&&resultCode==23499){
			if(data!=null&&data.getStringExtra("DATA")!=null){
				String tstr = data.getStringExtra("DATA");
				Intent intent = new Intent(Chat.this, ChatCont.class);
				intent.putExtra("DATA", tstr);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				super.onActivityResult(requestCode, resultCode, data);
			}
		}else if(requestCode == REQ_ACT_CHAT_VIEW&&resultCode==344594){
			if(data!=null&&data.getStringExtra("DATA")!=null){
				String tstr = data.getStringExtra("DATA");
				Intent intent = new Intent(Chat.this, ChatCont.class);
				intent.putExtra("DATA", tstr);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				super.onActivityResult(requestCode, resultCode, data);
			}
		}else if(requestCode == REQ_ACT_CHAT_VIEW&&resultCode==Activity.RESULT_OK){
			if(data==null||data.getStringExtra("DATA")==null){
				return;
			}
			String tstr = data.getStringExtra("DATA");
			if(tstr!=null){
				SkyDataMap one = new SkyDataMap();
				one.parseFromTransSt(tstr);
				for(int i=0;i<tabs.length;i++){
					((pageChat)tabs[i]).replaceOne(one);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void setLayout(){
		setContentView(R.layout.act_chat);
		
		hdrMenu = (ImageView) findViewById(R.id.hdrMenu);
		hdrTitle = (TextView) findViewById(R.id.hdrTitle);
		hdrToken = (TextView) findViewById(R.id.hdrToken);
		hdrSearch = (ImageView) findViewById(R.id.hdrSearch);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		// Pages come from pageAdtChat, which uses getPageCount and getFragmentView to reach the
		// tabs array.
		mPager.setAdapter(new pageAdtChat(this));
		mPager.setOnPageChangeListener(this);
		tabObjs = new ToggleButton[] {
				(ToggleButton)findViewById(R.id.tabOne),
				(ToggleButton)findViewById(R.id.tabTwo),
				(ToggleButton)findViewById(R.id.tabThree)};
		
		hdrMenu.setOnClickListener(this);
		hdrSearch.setOnClickListener(this);
		for(int i=0;i<tabObjs.length;i++){
			tabObjs[i].setOnClickListener(this);
		}
		findViewById(R.id.flbutNew).setOnClickListener(this);
		layMine = findViewById(R.id.layMine);
		tvMyBadge = (TextView) findViewById(R.id.tvMyBadge);
		tvMyTit = (TextView) findViewById(R.id.tvMyTit);
		tvMyEtc = (TextView) findViewById(R.id.tvMyEtc);
		layMine.setOnClickListener(this);
		makeSlideMenu();
		setUpTabConts();
	}
	
	/**
	 * Needs TABS, which loadIntentParameter filled; tab i gets page i and button label i.
	 */
	private void setUpTabConts(){
		SkyDataList tabsinfo = intentParam.getAsSkyList("TABS");
		for(int i=0;i<tabsinfo.size();i++){
			SkyDataMap tabinfo = tabsinfo.get(i);
			tabs[i] = new pageChat(this, tabinfo.getAsString("WHAT"), tabinfo.getAsString("VIEW"));
			tabObjs[i].setText(tabinfo.getAsString("TIT"));
		}
	}
	
	private void setUpData(){
		if(intentParam.checkSt("TITLE")){
			hdrTitle.setText(intentParam.getAsString("TITLE"));
		}
	}
	
	@Override
	public void doResume() {
		Log.d(tag,"Home resume!!!!!");
		setMyChatUnread();
		// Tabs are invalidated before the current one is reselected, so that tab reloads instead
		// of keeping old rows.
		if(needRefresh||!isLoaded){
			isLoaded = true; 
			needRefresh = false;
			loadMychatStat();
			for(int i=0;i<tabs.length;i++){
				((pageChat)tabs[i]).invalidate();
			}
			tabs[mPager.getCurrentItem()].viewSelected();
		}
		// For a paid chat that is not yet paid, the payment state is checked on each resume.
		if(ispay&&!doc.git().isPayed()){
			super.checkMyPayInfo();
		}
	}
	
	private void loadMychatStat() {
		SkyDataMap wparam = doc.git().getBaseParam();
		SkyWebServiceCaller.webServiceAction(this, "maniam", "getMyChatStat", wparam, true);
	}
	
	@Override
	public void doPause() {}
	@Override
	public boolean aliveOrDie() { return true; }
	
	//콜백 받는 이벤트 함수
	@Override
	public void OnSkyEvent(SkyEvent se){
		se.obj.getId();
	}
	
	//Activity에서는 OnClickListener()가 콜백받는다.
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int tid = v.getId();
		
		// A tab button only moves the pager; the page change then reaches onPageSelected, which
		// selects the page and sets the buttons.
		for(int i=0;i<tabids.length;i++){
			if(tid == tabids[i]){
				if(mPager.getCurrentItem()==i){
				}else{
					mPager.setCurrentItem(i);
				}
			}
		}
		
		if(tid == R.id.hdrMenu){
			_left_main_menu.toggle();
		}else if(tid == R.id.hdrSearch){
			new SimpleInputDialog(
					Chat.this,
					SI_TOKEN_INPUT,
					Util.getString(R.string.inputhint_search),
					hdrToken.getText().toString(),
					true).setOnDismissListener(Chat.this);
		}else if(tid == R.id.flbutNew){
			// Opens the payment screen as a popup when chat is paid, unpaid and points are short;
			// otherwise the chat form opens.
			if(ispay&&!doc.git().isPayed()&&!doc.git().hasEnoughPnt()){
				Intent intent = new Intent(Chat.this, doc.git().getPayActClass());
				intent.putExtra("AS_POP", "Y");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}else{
				makeNewChat();
			}
		}else if(tid == R.id.layMine){
			if(mychat!=null){
				Intent intent = new Intent(Chat.this, ChatCont.class);
				intent.putExtra("DATA", mychat.toTransString());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	}
	
	public void makeNewChat(){
		Intent intent = new Intent(Chat.this, ChatForm.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_ACT_CHAT_FORM); 
	}
	
	@Override
	public void doWebResultCallback(String module, String id, int resultcode,
			SkyDataMap result, SkyDataMap param) {
		if(id.equals("getMyChatStat")){
			if(resultcode == 1){
				SkyDataMap mychat = result.getAsSkyMap("mychat");
				if(mychat.checkSt("CHT_SEQ")){
					setMyChat(mychat);
				}else{
					setMyChat(null);
				}
				int sidx;
				// Starts on the MINE tab when the user has joined any chat, otherwise on ALL; with
				// ALL, NEW, MINE and JON_NUM 2 this is index 2.
				if(mychat.getAsInt("JON_NUM")>0){
					sidx = getWhatScrIdx("MINE");
				}else{
					sidx = getWhatScrIdx("ALL");
				}
				mPager.setCurrentItem(sidx ,false);
				// Page 0 is told directly that it was selected, since the pager may already be on
				// it.
				if(sidx==0){
					onPageSelected(0);
				}
			}else{
				mPager.setCurrentItem(0 ,false);
				if(result!=null&&result.checkSt("ErrSt")){
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}
	}
	
	private int getWhatScrIdx(String st){
		SkyDataList tabsinfo = intentParam.getAsSkyList("TABS");
		for(int i=0;i<tabsinfo.size();i++){
			if(tabsinfo.get(i).isEqual("WHAT", st)){
				return i;
			}
		}
		// -1 means no tab has that WHAT.
		return -1;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancel does nothing. Token input stores CNT in hdrToken, then invalidates and reselects
		// the current tab so it reloads. An OK from the exit dialog closes the activity.
		if(dialog instanceof SimpleInputDialog){
			SkyDataMap res = ((SimpleInputDialog)dialog).getResponse();
			if(res.isEqual("RESULT", "CANCEL")){
			}else if(res.getAsInt("WHAT")==SI_TOKEN_INPUT){
				String cnt = res.getAsString("CNT");
				hdrToken.setText(cnt);
				((pageChat)tabs[mPager.getCurrentItem()]).invalidate();
				tabs[mPager.getCurrentItem()].viewSelected();
			}
		}else if(dialog instanceof EndPushDialog){
			if(((EndPushDialog)dialog).getResponse().isEqual("RESULT", "OK")){
				finish();
			}
		}
	}

	
}
