/*
 * Runs one conversation screen for the conversation whose fields sit in nmc: it shows its message
 * rows, composes text, emoticon, image, position or Drive-link messages, and drives a
 * friend-request exchange. Intent extras are parsed into nmc, and doResume starts a fetch. Every
 * server call returns through doWebResultCallback, which merges the returned conversation fields,
 * refreshes the list of other conversations and adds rows before or after the shown ones.
 * isGetting keeps list fetches and sends from overlapping. Confirm and menu dialogs report back
 * through confirmDialogResult and menuDialogCallback, keyed by the CONFIRM_ and MENU_ codes below,
 * and the public methods react to events for the conversation whose NMC_SEQ matches.
 */
package com.sky.and.mania.acts.nmc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.LocationWorker;
import com.sky.and.mania.PushProcessor;
import com.sky.and.mania.acts.board.ActArView;
import com.sky.and.mania.acts.board.ActMapView;
import com.sky.and.mania.acts.cas.PstGive;
import com.sky.and.mania.acts.common.EmoAdapter;
import com.sky.and.mania.acts.common.OneMemberView;
import com.sky.and.mania.acts.talk.MyInfo;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.CodeData;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.DefaultChangImgHandler;
import com.sky.and.util.MenuDialog;
import com.sky.and.util.MenuDialogCallback;
import com.sky.and.util.Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class NmcDlg extends CommonActivity implements SwipeRefreshLayout.OnRefreshListener,ConfirmCallback,MenuDialogCallback,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	/**
	 * Static, so every instance shares it; cleared in onCreate, onNewIntent and on a conversation
	 * switch, and set again by doResume and by each getNmcDlgList result.
	 */
	public static boolean isLoaded = false;
	/**
	 * Request codes handed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQ_ACT_GALLERY = 45456;
	public static final int REQ_ACT_CAMERA = 45457;
	/**
	 * Request code for the Drive picker that onConnected launches.
	 */
	private static final int REQ_ACT_GD_LINK = 45462;
	
	/**
	 * Request code for the Play services resolution screen; a RESULT_OK for it makes
	 * onActivityResult reconnect the client.
	 */
	private static final int REQUEST_CODE_RESOLUTION = 103;
	/**
	 * Values for googleForWhat; they choose between the file and the folder picker and set
	 * LNK_KND_CD on the picked link.
	 */
	private static final int GD_WHAT_LINK_FILE = 2;
	private static final int GD_WHAT_LINK_FOLDER = 3;
	/**
	 * Built on the first Drive pick by buildGoogleApiClient and disconnected in onDestroy.
	 */
	private GoogleApiClient googleApiClient = null;
	/**
	 * Zero means no pick is pending, and onConnected then opens nothing.
	 */
	private int googleForWhat = 0;
	/**
	 * True only when the ChtGoogleDrive resource equals 1 and the Drive package is installed; it
	 * gates the three Drive entries of the plus menu.
	 */
	private boolean canGoogleDrive = false;
	private NmcDlgListAdapter adapter = null;
	private EmoAdapter emoadt = null;
	/**
	 * rawfile and emo_cd hold the pending attachment, and at most one is set: showEtcIv(String)
	 * clears rawfile and showEtcIv(Bitmap) clears emo_cd. The X button and a successful send clear
	 * both.
	 */
	private File rawfile = null;
	private String emo_cd = null;
	
	/**
	 * Codes passed as "what" to ConfirmDialog.pushConfirm and dispatched in confirmDialogResult.
	 */
	private static final int CONFIRM_CHAT_EXIT = 121321;
	private static final int CONFIRM_WHAT_ASK_SND_LNK = 65458;
	private static final int CONFIRM_WHAT_ASK_SND_POS = 65459;
	private static final int CONFIRM_WHAT_FRD_OK = 65460;
	private static final int CONFIRM_WHAT_FRD_DENY = 65461;
	private static final int CONFIRM_WHAT_COP = 65462;
	
	/**
	 * Codes passed to MenuDialog and dispatched in menuDialogCallback.
	 */
	private static final int MENU_WHAT_PLUS = 70001;
	private static final int MENU_WHAT_CNT = 70002;
	private static final int MENU_WHAT_TO = 70003;
	private static final int MENU_WHAT_NICK = 70004;
	
	private ImageView 				hdrLeft  	= null;
	private TextView 				hdrTitle 	= null;
	private View 					butExit 	= null;
	private View					butTo 		= null;
	private SwipeRefreshLayout 		swype 		= null;
	private ListView				lstMain		= null;
	private ImageView				butPlus 	= null;
	private ImageView				butEmo 		= null;
	private View					layFrd		= null;
	private View					layIvEtc	= null;
	private ImageView				ivEtc		= null;
	private ImageView				butEtcX		= null;
	private ListView 				lstEmo		= null;
	private TextView 				tvTmpCnt 	= null;
	private View					layInput	= null;
	private EditText 				etCnt 		= null;
	private Button 					butPst		= null;
	private Button 					butSend		= null;
	private View 					layExit 	= null;
	
	/**
	 * True while a list fetch or a send is outstanding; loadFromServer and loadNewFromServer
	 * return early while it is set, and the matching result callback clears it.
	 */
	private boolean isGetting = false;
	/**
	 * Fields of the shown conversation (NMC_SEQ, TAR_TLK_NM, NMC_FLG, FRD_ASK_SEQ, FRD_YN,
	 * TAR_SEQ), first parsed from the intent and then merged with each "nmc" map the server
	 * returns.
	 */
	private SkyDataMap nmc 			= new SkyDataMap();  
	/**
	 * Other conversations offered by the butTo menu; genNmcList strips the shown one out of it.
	 */
	private SkyDataList nmclist		= new SkyDataList();
	/**
	 * Whether sending is gated by payment, read once from isPay("nmcdlg").
	 */
	private boolean ispaydlg		= false;
  
	/**
	 * Timer and task that hide the new-message banner tvTmpCnt after 3 seconds.
	 */
	private TimerTask mTmpCntTask 		= null;
	private Timer mTmpCntTimer 			= null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		isLoaded = false;
		super.onCreate(savedInstanceState);
		// DATA is preferred and POP_DATA is the fallback; with neither extra the activity finishes
		// without building its layout. Loading is left to doResume.
		String tstr = getIntent().getStringExtra("DATA");
		if(tstr==null)tstr = getIntent().getStringExtra("POP_DATA");
		if(tstr==null){
			this.finish();
		}else{
			nmc.parseFromTransSt(tstr);
			Log.d(tag, nmc.toString());
			int gddrive = getResources().getInteger(R.integer.ChtGoogleDrive);
			if(gddrive==1 && Util.isInstalledPackage(this, getResources().getString(R.string.google_driver_app_package) )){
				canGoogleDrive = true;
			}
			ispaydlg = super.isPay("nmcdlg"); 
			// setUpLayout must run first, because setUpData uses adapter, hdrTitle and butPst.
			setUpLayout();
			setUpData();
		}
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
    	// Reuses this instance for a new conversation. setIntent makes getIntent return the new
    	// extras, and a fresh nmc map keeps keys such as FRD_ASK_SEQ from carrying over.
    	// loadFromServer still returns at once if a fetch is already in flight.
    	isLoaded = false;
    	super.onNewIntent(intent);
    	setIntent(intent);
    	this.nmc = new SkyDataMap();
    	String tstr = getIntent().getStringExtra("DATA");
    	if(tstr==null)tstr = getIntent().getStringExtra("POP_DATA");
    	if(tstr==null){
    		this.finish();
    	}else{
    		nmc.parseFromTransSt(tstr);
    		setUpData();
    		loadFromServer();
    	}
	}

	@Override
	public void doPause() {
	}

	@Override
	protected void onDestroy() {
		// A Drive client built for a pick is let go with the screen.
		if(googleApiClient != null)googleApiClient.disconnect();
		super.onDestroy();
	}
	
	@Override
	public boolean aliveOrDie() {
		return true;
	}

    @Override
    public void finish() {
    	// When no other activity of the task lies beneath, goToHome runs first so that leaving
    	// lands on the app home, and overridePendingTransition(0, 0) suppresses the closing
    	// animation.
    	if(isTaskRoot()){
    		goToHome();
    		super.finish();
    		overridePendingTransition(0, 0);
    	}else{
    		  super.finish();
    	}
    }
	
	/**
	 * Finds the views and registers this activity as the click and SkyEvent listener for the
	 * buttons and both adapters; the emoticon list is filled from CodeData.getEmos().
	 */
	private void setUpLayout(){
		setContentView(R.layout.act_nmc_dlg);
		hdrLeft 	= (ImageView)findViewById(R.id.hdrLeft);
		hdrTitle 	= (TextView)findViewById(R.id.hdrTitle);
		butExit 	= findViewById(R.id.butExit);
		butTo 		= findViewById(R.id.butTo);
		layFrd 		= findViewById(R.id.layFrd);
		
		swype = (SwipeRefreshLayout) findViewById(R.id.swype);
		lstMain = (ListView)findViewById(R.id.lstMain);
		adapter = new NmcDlgListAdapter(this);
		lstMain.setAdapter(adapter);
		
		layInput 	= findViewById(R.id.layInput);
		butPlus 	= (ImageView)findViewById(R.id.butPlus);
		etCnt   	= (EditText)findViewById(R.id.etCnt);
		etCnt.setFilters(new InputFilter[] { Util.getFilterNoX() });
		// A tap on the input field closes the emoticon list (see the etCnt branch of onClick).
		etCnt.setOnClickListener(this);
		
		butEmo  	= (ImageView)findViewById(R.id.butEmo);
		layExit 	= findViewById(R.id.layExit);
		((TextView)findViewById(R.id.txtExitStr)).setText(Util.getString(R.string.senten_chat_quit));
		butPst  	= (Button)findViewById(R.id.butPst);
		butSend 	= (Button)findViewById(R.id.butSend); 
		butSend.setOnClickListener(this);
		butPst.setOnClickListener(this);
		
		hdrLeft.setOnClickListener(this);
		butExit.setOnClickListener(this);
		butTo.setOnClickListener(this);
		
		lstEmo = (ListView)findViewById(R.id.lstEmo);
		emoadt = new EmoAdapter(this);
		lstEmo.setAdapter(emoadt);
		emoadt.setOnSkyListener(this);
		SkyDataList emolist = CodeData.getEmos();
		emoadt.setList(emolist);
		
		butPlus.setOnClickListener(this);
		butEmo.setOnClickListener(this);
		adapter.setOnSkyListener(this);
		swype.setColorSchemeResources(R.color.swipe_color1);
		swype.setOnRefreshListener(this);
		
		layIvEtc 	= findViewById(R.id.layIvEtc);
		ivEtc 		= (ImageView)findViewById(R.id.ivEtc);
		butEtcX 	= (ImageView)findViewById(R.id.butEtcX);
		tvTmpCnt 	= (TextView)findViewById(R.id.tvTmpCnt);
		
		findViewById(R.id.butFrdOk).setOnClickListener(this);
		findViewById(R.id.butFrdDeny).setOnClickListener(this);
		
		hdrTitle.setOnClickListener(this);
		butEtcX.setOnClickListener(this);
		tvTmpCnt.setOnClickListener(this);
		
		// Sizes the emoticon list by screen height; onConfigurationChanged repeats this.
		setEmolistSize();
	}
	
	private void setUpData(){
		// Clears the rows because this also runs when the shown conversation changes; the next
		// fetch refills them.
		adapter.removeAll();
		hdrTitle.setText(nmc.getAsString("TAR_TLK_NM"));
		// The gift button shows only when the menu intent flag PST_YN is "Y".
		if( super.getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.nmc.Nmc").isEqual("PST_YN", "Y") ){
			butPst.setVisibility(View.VISIBLE);
		}else{
			butPst.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles a conversation-event push. The call for the other-conversation list is sent for
	 * every push, and its result updates butTo. Only a push for the shown NMC_SEQ with ASK_FLG
	 * EXT, FRD_ASK, FRD_OK or FRD_DEN updates nmc, vibrates or rings, shows a toast, fetches newer
	 * rows and redraws. It returns true only in those four cases.
	 */
	public boolean nmcAskFired(SkyDataMap data){
		boolean ret = false;
		SkyDataMap wparam = doc.git().getBaseParam();
		SkyWebServiceCaller.webServiceAction(this,"nmc", "getNmcList_havedlg", wparam, false);
		if(nmc.isEqual("NMC_SEQ", data.getAsString("NMC_SEQ"))){
			SkyDataMap myinfo = doc.git().getMyInfo();
			if( data.isEqual("ASK_FLG", "EXT") ){
				// 퇴장 타이틀 바꾸기
				nmc.put("NMC_FLG", "EXT");
				// Vibration and sound each stay on unless the setting is exactly "N", so a missing
				// key counts as on.
				Util.vibeRing(!myinfo.isEqual("MMC_V_VIB", "N"), !myinfo.isEqual("MMC_V_SND", "N"));
				Util.toastShort(Util.getString(R.string.form_nmc_exit, data));
				ret = true;
			}else if( data.isEqual("ASK_FLG", "FRD_ASK") ){
				nmc.put("FRD_ASK_SEQ", data.getAsString("USR_SEQ"));
				Util.vibeRing(!myinfo.isEqual("MMC_V_VIB", "N"), !myinfo.isEqual("MMC_V_SND", "N"));
				Util.toastShort(Util.getString(R.string.form_nmc_frd_ask, data));
				ret = true;
			}else if( data.isEqual("ASK_FLG", "FRD_OK") ){
				Util.vibeRing(!myinfo.isEqual("MMC_V_VIB", "N"), !myinfo.isEqual("MMC_V_SND", "N"));
				Util.toastShort(Util.getString(R.string.form_nmc_frd_done, data));
				nmc.remove("FRD_ASK_SEQ");
				nmc.put("FRD_YN", "Y");
				ret = true;
			}else if( data.isEqual("ASK_FLG", "FRD_DEN") ){
				Util.vibeRing(!myinfo.isEqual("MMC_V_VIB", "N"), !myinfo.isEqual("MMC_V_SND", "N"));
				Util.toastShort(Util.getString(R.string.form_nmc_frd_refuse, data));
				nmc.remove("FRD_ASK_SEQ");
				nmc.put("FRD_YN", "N");
				ret = true;
			}else{
				// An unknown ASK_FLG returns false and skips the fetch and the redraw.
				return ret;
			}
			loadNewFromServer();
			setUiByNmc();
		}
		return ret;
	}
	
	/**
	 * Marks every row as read when the read notice belongs to the shown conversation.
	 */
	public void dlgReaded(SkyDataMap tnmc) {
		if(nmc.isEqual("NMC_SEQ", tnmc.getAsString("NMC_SEQ"))){
			adapter.allToReaded(); 
		}
	}
	
	// 새로운 대화가 왔을 경우.
	public boolean newDlgArrived(SkyDataMap data){
		boolean ret = false;
		// Returns true for the shown conversation even when no fetch starts because one is already
		// running.
		if(nmc.isEqual("NMC_SEQ", data.getAsString("NMC_SEQ"))){
			ret = true;
			if(!isGetting){
				// When the user has scrolled up, a banner with the sender and the text appears for
				// 3 seconds instead of moving the list. For example, with 30 rows and row 20 last
				// visible, 20 ≠ 29, so the banner shows.
				if(lstMain.getLastVisiblePosition() != adapter.getCount()-1) 
					putTmpCnt(data.getAsString("TLK_NM") +":"+ Util.getString(data.getAsString("CNT")));
				loadNewFromServer();
			}
		}
		return ret;
	}
	
	public void removeChtCnt(SkyDataMap data){
		// Ignores null and maps without CHT_CNT_SEQ.
		if(data==null || !data.checkSt("CHT_CNT_SEQ"))return;
		adapter.removeOne(data);
	}
	
	
	/**
	 * The first back press only closes an open emoticon list; the next one leaves the screen.
	 */
	public boolean canBackFinish() {
		boolean ret = true;
		if( lstEmo.getVisibility() != View.GONE ){
			// 이모티콘창 보여졌을 경우,
			lstEmo.setVisibility(View.GONE);
			ret = false;
		}
		return ret;
	}
	
	@Override
	public void onBackPressed() {
		if (canBackFinish()) super.onBackPressed();
	}
	
	@Override
	public void OnSkyEvent(SkyEvent event) {
		// Events come from the row adapter (objValue is the tapped view, extraValue the row map)
		// and from the emoticon adapter (intValue is the position).
		int target = event.obj.getId();
		if(target == R.id.lstMain){
			SkyDataMap one = (SkyDataMap)event.extraValue;
			int stid = ((View)event.objValue).getId();
			if(stid == R.id.layRow){
			}else if(stid == R.id.ivYouImg || stid == R.id.ivMyImg){
				// Opens the attached image by the row's FIL_SEQ and MNA_CD.
				Util.showImageViewer(this, R.string.TlkImgUrl, one.getAsInt("FIL_SEQ"), one.getAsString("MNA_CD"), false);
			}else if(stid == R.id.layUsr){
				// Only a tap on the user's own profile opens MyInfo; other users' profiles do
				// nothing here.
				if(doc.git().isMe(one)){
					Intent intent = new Intent(this, MyInfo.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}else if(stid == R.id.butMap){
				SkyDataList tdata = new SkyDataList();
				// POS_NM is written into the row map itself, and a one-item list goes to the map
				// screen as a transfer string, with DETAIL_YN "N".
				one.put("POS_NM", Util.getString(R.string.form_nmc_userspos, one));
				tdata.add(one);
				Intent intent = new Intent(this, ActMapView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("DATA", tdata.toTransString());
				intent.putExtra("DETAIL_YN", "N");
				startActivity(intent);
			}else if(stid ==  R.id.butAr){
				SkyDataList tdata = new SkyDataList();
				// Same as the map case, but for the AR view, with ACT_YN "N".
				one.put("POS_NM", Util.getString(R.string.form_nmc_userspos, one));
				tdata.add(one);
				Intent intent = new Intent(this, ActArView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("DATA", tdata.toTransString());
				intent.putExtra("ACT_YN", "N");
				startActivity(intent);
			}
		}else if(target == R.id.lstEmo){
			// The tapped emoticon's CD becomes the pending attachment and replaces any picked
			// image, and the list closes.
			showEtcIv( ((SkyDataMap)emoadt.getItemWithRp(event.intValue)).getAsString("CD") );
			lstEmo.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void doResume() {
		// 전면으로 나타남.
		Log.d(tag, "doResume ,"+isLoaded+","+isGetting);
		// Runs each time the screen returns to the front; the isGetting guard inside turns repeat
		// calls into no-ops while a fetch is pending.
		loadFromServer();
		if(!isLoaded)isLoaded = true;
	}
	
	/**
	 * Draws the screen from nmc. With NMC_FLG "ING" the input shows, the exit banner hides, and
	 * the friend bar shows only for a pending request (FRD_ASK_SEQ set, FRD_YN "N"). If the
	 * requester is the user, it shows a waiting text without buttons; otherwise it shows accept
	 * and deny. Any other flag, a missing one included, hides input, friend bar and emoticons and
	 * shows the exit banner.
	 */
	private void setUiByNmc(){
		if(nmc.isEqual("NMC_FLG", "ING")){
			if(layInput.getVisibility() != View.VISIBLE)layInput.setVisibility(View.VISIBLE);
			if(layExit.getVisibility() != View.GONE) layExit.setVisibility(View.GONE);
			if( nmc.checkSt("FRD_ASK_SEQ") && nmc.isEqual("FRD_YN", "N") ){
				layFrd.setVisibility(View.VISIBLE);
				TextView tvFrdCnt = (TextView)findViewById(R.id.tvFrdCnt);
				Button butFrdOk = (Button)findViewById(R.id.butFrdOk);
				Button butFrdDeny = (Button)findViewById(R.id.butFrdDeny);
				if( nmc.isEqual("FRD_ASK_SEQ", doc.git().getMyInfo().getAsString("USR_SEQ") )){
					tvFrdCnt.setText(Util.getString(R.string.form_nmc_frd_asking, nmc));
					if(butFrdOk.getVisibility()!= View.GONE)butFrdOk.setVisibility(View.GONE);
					if(butFrdDeny.getVisibility()!= View.GONE)butFrdDeny.setVisibility(View.GONE);
				}else{
					tvFrdCnt.setText(Util.getString(R.string.form_nmc_frd_asked, nmc));
					if(butFrdOk.getVisibility()!= View.VISIBLE)butFrdOk.setVisibility(View.VISIBLE);
					if(butFrdDeny.getVisibility()!= View.VISIBLE)butFrdDeny.setVisibility(View.VISIBLE);
				}
			}else{
				if(layFrd.getVisibility() != View.GONE)layFrd.setVisibility(View.GONE);
			}
		}else{
			if(layInput.getVisibility() != View.GONE)layInput.setVisibility(View.GONE);
			if(layFrd.getVisibility() != View.GONE)layFrd.setVisibility(View.GONE);
			if(layExit.getVisibility() != View.VISIBLE) layExit.setVisibility(View.VISIBLE);
			if(lstEmo.getVisibility() != View.GONE) lstEmo.setVisibility(View.GONE);
		}
		hdrTitle.setText(nmc.getAsString("TAR_TLK_NM"));
	}
	@Override
	public void onRefresh() {
		// 새로 고침.
		 int min_seq = adapter.getMinSeq();
		 isGetting = true;
		 SkyDataMap wparam = doc.git().getBaseParam();
		 wparam.put("NMC_SEQ", nmc.getAsString("NMC_SEQ"));
		 if(min_seq!=0)wparam.put("MIN_SEQ", min_seq);
		 SkyWebServiceCaller.webServiceAction(this, "nmc", "getNmcDlgList", wparam, true);
	}

	private void putTmpCnt(String msg){
		tvTmpCnt.setVisibility(View.VISIBLE);
		tvTmpCnt.setText(msg);
		// Canceling the earlier timer restarts the 3000 ms countdown on each new arrival, so the
		// banner shows only the latest message.
		if(mTmpCntTimer !=null)mTmpCntTimer.cancel();
		mTmpCntTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so hiding the view is posted back to
				// the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						closeTmpCnt();
					}
				});
			}
		};
		mTmpCntTimer = new Timer();
		mTmpCntTimer.schedule(mTmpCntTask, 3000);
	}
	
	/**
	 * Called both by the timer and by a tap on the banner; it cancels the timer and drops both
	 * references.
	 */
	private void closeTmpCnt(){
		tvTmpCnt.setVisibility(View.GONE);
		tvTmpCnt.setText("");
		if(mTmpCntTimer != null)mTmpCntTimer.cancel();
		mTmpCntTimer 	= null;
		mTmpCntTask 	= null;
	}
	
	private void loadFromServer(){
		// Full fetch with NMC_YN "Y" and no sequence bound; the last argument true differs from
		// loadNewFromServer's false. Without MIN_SEQ the result is appended.
		if(isGetting)return;
		isGetting = true;
    	SkyDataMap wparam = doc.git().getBaseParam();
    	wparam.put("NMC_YN", "Y");
    	wparam.put("NMC_SEQ", nmc.getAsString("NMC_SEQ"));
		SkyWebServiceCaller.webServiceAction(this, "nmc", "getNmcDlgList", wparam, true);
	}
	
	public void loadNewFromServer(){
		if(isGetting)return;
		isGetting = true;
		// Fetches only rows above the largest shown sequence; with an empty list max_seq is 0,
		// MAX_SEQ is omitted and the request carries no lower bound.
		int max_seq = adapter.getMaxSeq();
    	SkyDataMap wparam = doc.git().getBaseParam();
    	wparam.put("NMC_SEQ", nmc.getAsString("NMC_SEQ"));
		if(max_seq!=0)wparam.put("MAX_SEQ", max_seq);
		SkyWebServiceCaller.webServiceAction(this, "nmc", "getNmcDlgList", wparam, false);
	}

	@Override
	public void onClick(View v) {
		int tid = v.getId();
		if(tid == R.id.butExit){
			exitChat();
		}else if(tid == R.id.hdrLeft){
			finish();
		}else if(tid == R.id.hdrTitle){
			// Title menu: member info, the menu_cop action and close, answered under
			// MENU_WHAT_NICK.
			SkyDataList menulist = new SkyDataList();
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_info));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_cop));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_close));
			new MenuDialog(this, MENU_WHAT_NICK, menulist, null);
		}else if(tid == R.id.butSend){
			sendNmcCnt();
		}else if(tid == R.id.butEmo){
			if(lstEmo.getVisibility()==View.VISIBLE){
				lstEmo.setVisibility(View.GONE);
			}else{
				// Opening the emoticon list also hides the soft keyboard, so the two don't stack.
				lstEmo.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etCnt.getWindowToken(), 0);
			}
		}else if(tid == R.id.butPlus){ 
			// Camera and gallery are always offered. Position needs location permission and GEO_YN
			// "Y", the three Drive entries need canGoogleDrive, and the friend request needs no
			// pending request with FRD_YN "N".
			SkyDataList menulist = new SkyDataList();
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_camera));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_gallery));
			SkyDataMap menuflg = super.getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.nmc.Nmc");
			if( LocationWorker.hasLocationPermission(this) && menuflg.isEqual("GEO_YN", "Y") ){
				menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_my_position));
			}
			if(canGoogleDrive){
				menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_google_pick_file));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_google_pick_folder));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_google_driver));
			}
			if(!nmc.checkSt("FRD_ASK_SEQ") && nmc.isEqual("FRD_YN", "N") ){
				menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_mmc_ask_frd));
			}
			new MenuDialog(this, MENU_WHAT_PLUS, menulist, null);
		}else if(tid == R.id.butEtcX){
			// Drops the pending image or emoticon and hides its preview.
			emo_cd 		= null;
			rawfile 	= null;
			layIvEtc.setVisibility(View.GONE);
		}else if(tid == R.id.tvTmpCnt){
			closeTmpCnt();
			// A tap on the banner closes it and jumps to the last row.
			if(adapter.getCount() > 0)lstMain.setSelection(adapter.getCount()-1);
		}else if(tid == R.id.butFrdOk){
			// Accept and deny need a pending request that hasn't already been accepted, and each
			// asks for confirmation before the server call.
			if( nmc.checkSt("FRD_ASK_SEQ") && !nmc.isEqual("FRD_YN", "Y") ){
				ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_FRD_OK
	        			, Util.getString(R.string.senten_nmc_want_acc_frd)
	        			, Util.getString(R.string.word_ok)
	        			, Util.getString(R.string.word_cancel), null);
			}
		}else if(tid == R.id.etCnt){
			if(lstEmo.getVisibility() == View.VISIBLE )lstEmo.setVisibility(View.GONE);
		}else if(tid == R.id.butFrdDeny){
			if( nmc.checkSt("FRD_ASK_SEQ") && !nmc.isEqual("FRD_YN", "Y") ){
				ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_FRD_DENY
	        			, Util.getString(R.string.senten_nmc_want_ref_frd)
	        			, Util.getString(R.string.word_ok)
	        			, Util.getString(R.string.word_cancel), null);
			}
		}else if(tid == R.id.butTo){
			// Builds a menu of the other conversations; each item's id is its NMC_SEQ, which
			// menuDialogCallback matches, and the label is the name plus a state marker passed
			// through Util.getString.
			if(nmclist.size() >= 1){
				SkyDataList menulist = new SkyDataList();
				for (int i = 0; i < nmclist.size(); i++) {
					String text = nmclist.get(i).getAsString("TAR_TLK_NM");
					if( nmclist.get(i).isEqual("NMC_FLG", "ING")){
						text = text+" (#phase_ing#)";
					}else if( nmclist.get(i).isEqual("NMC_FLG", "EXT")){
						text = text+" (#phase_exited#)";
					}
					menulist.add(MenuDialog.makeMenuItem(this, nmclist.get(i).getAsInt("NMC_SEQ"), Util.getString(text)));
				}
				new MenuDialog(this, MENU_WHAT_TO, menulist, null);
			}
		}else if(tid == R.id.butPst){
			Intent intent = new Intent(this, com.sky.and.mania.acts.cas.PstGive.class);
			// The gift screen gets the partner's TAR_SEQ and the conversation's NMC_SEQ.
			intent.putExtra("TAR_SEQ", nmc.getAsString("TAR_SEQ") ); 
			intent.putExtra("NMC_SEQ", nmc.getAsString("NMC_SEQ") );
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	
	public void exitChat(){
		// An already exited conversation skips the dialog and goes straight to the nmcChatExit
		// call; an ongoing one asks first; any other flag does nothing.
		if(nmc.isEqual("NMC_FLG", "EXT")){
			confirmDialogResult(true, CONFIRM_CHAT_EXIT, null);
		}else if(nmc.isEqual("NMC_FLG", "ING")){
			ConfirmDialog.pushConfirm(this, CONFIRM_CHAT_EXIT
        			, Util.getString(R.string.senten_nmc_want_exit)
        			, Util.getString(R.string.word_ok)
        			, Util.getString(R.string.word_cancel), null);
		}
	}
	
	private void sendNmcCnt(){
		
		// With the payment gate on, a user who has neither paid nor holds enough points gets the
		// pay screen and nothing is sent.
		if(ispaydlg && !doc.git().isPayed() && !doc.git().hasEnoughPnt()){
			Util.toastShort(R.string.senten_only_payuser);
			Intent intent = new Intent(this, doc.git().getPayActClass());
			intent.putExtra("AS_POP", "Y");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}else{
			String cnt = etCnt.getText().toString();
			// Text longer than MAX_DLG_STR_LENGTH is refused with a toast that names the limit as
			// NUM.
			if(cnt.length() > getResources().getInteger(R.integer.MAX_DLG_STR_LENGTH) ){
				Util.toastShort(Util.getString(R.string.form_too_long_dlg, new SkyDataMap("NUM", String.valueOf(getResources().getInteger(R.integer.MAX_DLG_STR_LENGTH)))));
			}else if( Util.checkSt(cnt) || emo_cd != null || rawfile != null ){
				
				SkyDataMap wparam = doc.git().getBaseParam();
				wparam.put("NMC_SEQ", nmc.getAsString("NMC_SEQ"));
				wparam.put("CNT", cnt);  
				File tofile = Util.getSendTmpFile(this);
				// An emoticon takes precedence; otherwise the picked image is converted into the
				// send temp file before the size check.
				if(emo_cd != null){
					wparam.put("EMO_CD", emo_cd);
				}else if(rawfile != null){
					tofile = Util.generateImageFileForSend(rawfile, tofile);
					// 7 * 1024 * 1024 = 7,340,032 bytes; a larger converted file is refused and
					// the send button stays enabled.
					if(tofile.length()>7*1024*1024){
						Util.toastLong(R.string.senten_too_big_file);
						return;
					}
				}
				// The button stays disabled until the send result re-enables it, and isGetting
				// holds back list fetches meanwhile.
				butSend.setEnabled(false);
				isGetting = true;
				// Text and emoticon go through sendNmcDlg, an image through sendNmcDlgFile with
				// the file and a progress indicator.
				if(rawfile==null){
					SkyWebServiceCaller.webServiceAction(this, "nmc", "sendNmcDlg", wparam, false);
				}else{
					SkyWebServiceCaller.webServiceAction(this, "nmc", "sendNmcDlgFile", wparam, tofile, true);
				}
				// count - 1 > 0 means at least two rows.
				if( (adapter.getCount() - 1 ) > 0 )lstMain.setSelection( adapter.getCount() - 1);
			}
			
		}
	}
	
	private void genNmcList(){
		// Walks backwards so that removing an entry doesn't shift the indexes not yet visited;
		// butTo then shows only if other conversations remain.
		for (int i = nmclist.size()-1; i >= 0; i--) {
			if(nmclist.get(i).isEqual("NMC_SEQ", nmc.getAsString("NMC_SEQ")))nmclist.remove(i);
		}
		Log.d(tag, "genNmcList : " + nmclist);
		if(nmclist.size()>0){
			butTo.setVisibility(View.VISIBLE);
		}else{
			butTo.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		if(id.equals("nmcChatExit")){
			swype.setRefreshing(false);
			isGetting = false;
			// A successful exit closes the screen.
			if(resultcode == 1){
				pageNmcDlg.isLoaded = false;
				finish();
			}else{
				if(result != null && result.checkSt("ErrSt")){
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}else if(id.equals("getNmcList_havedlg")){
			if(resultcode == 1){
				SkyDataList nmclst = result.getAsSkyList("nmclist");
				// Only a non-empty list replaces nmclist; an empty or missing one keeps the
				// earlier list and butTo state.
				if(nmclst!=null && nmclst.size()>0){
					nmclist.clear();
					nmclist.addAll(nmclst);
					genNmcList();
				}
			}
		}else if(id.equals("getNmcDlgList")){
			// Clears the fetch flag and the swipe spinner whatever the outcome.
			NmcDlg.isLoaded = true;
			isGetting = false;
			swype.setRefreshing(false);
			if(resultcode == 1){
				// A successful load clears the message notification and the stored alarms for this
				// conversation.
				clearCntNoti();
				SkyDataMap tnmc = result.getAsSkyMap("nmc");
				if(tnmc!=null){
					// putAll overwrites the returned keys and keeps the others, then the screen is
					// redrawn.
					nmc.putAll(tnmc);
					setUiByNmc();
				}
				
				SkyDataList nmclst = result.getAsSkyList("nmclist");
				if(nmclst!=null && nmclst.size()>0){
					nmclist.clear();
					nmclist.addAll(nmclst);
					genNmcList();
				}
				
				// Decided before rows are added: follow the bottom only if the list was empty or
				// already showed its last row. For example, with 50 rows and row 49 visible it
				// follows; scrolled to row 30, it stays put.
				boolean needBottom = false;
				if(adapter.getCount() == 0){
					needBottom = true; 
				}else{
					if(lstMain.getLastVisiblePosition() == adapter.getCount()-1){
						needBottom = true; 
					}else{
						needBottom = false;
					}
				}
				SkyDataList list = result.getAsSkyList("list");
				adapter.genDupList(list);
				// MIN_SEQ in the request marks an older page from onRefresh. The rows are
				// prepended and the row just above the former first row is selected, so the new
				// rows sit above the view: if that row now sits at index 20, index 19 is selected,
				// and at index 0 or 1 the list goes to 0.
				if(param.checkSt("MIN_SEQ")){
					adapter.addBefore(list);
					int idx = adapter.getIndexOf(param.getAsString("MIN_SEQ"));
					if(idx > 1){
						lstMain.setSelection(idx-1);
					}else{
						lstMain.setSelection(0);
					}
				}else{
					adapter.addAfter(list);
					Log.d(tag, "adapter.addAfter(list);");
					if(needBottom && ( adapter.getCount()-1 > 0 ))lstMain.setSelection(adapter.getCount()-1);
				}
			}else{
				Util.toastShort(R.string.err_inet_com);
			}
		}else if( id.equals("sendNmcDlg") || id.equals("sendNmcDlgFile") ){
			isGetting = false;
			butSend.setEnabled(true);
			if(resultcode == 1){
				// After a successful send the point charge is taken when the gate applies. The
				// input and the attachment are cleared, and since isGetting is already false,
				// loadNewFromServer proceeds to fetch the sent row.
				if(ispaydlg && !doc.git().isPayed())consumePntForPay();
				swype.setRefreshing(false);
				etCnt.setText("");
				emo_cd 	= null;
				rawfile = null;
				layIvEtc.setVisibility(View.GONE);
				loadNewFromServer();
			}else if(resultcode == -1){
	    		Util.toastShort(result.getAsString("ErrSt"));
	    	}else{
				if(result != null && result.checkSt("ErrSt")){
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}else if( id.equals("askNmcFriend") ){
			if(resultcode == 1){
				// The returned conversation fields carry the new request state; redrawing shows
				// the waiting text, and the fetch picks up the request message.
				SkyDataMap tnmc = result.getAsSkyMap("nmc");
				nmc.putAll(tnmc);
				setUiByNmc();
				loadNewFromServer();
			}else if(resultcode == -1){
	    		Util.toastShort(result.getAsString("ErrSt"));
	    	}else{
				if(result != null && result.checkSt("ErrSt")){
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}else if( id.equals("nmcFrdOk") ){
			if(resultcode == 1){
				// Acceptance redraws with the new FRD_YN, fetches the new rows and confirms with a
				// toast built from nmc.
				SkyDataMap tnmc = result.getAsSkyMap("nmc");
				nmc.putAll(tnmc);
				setUiByNmc();
				loadNewFromServer();
				Util.toastShort(Util.getString(R.string.form_nmc_frd_done, nmc));
			}else{
				if(result != null && result.checkSt("ErrSt")){
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}else if( id.equals("nmcFrdDeny") ){
			if(resultcode == 1){
				// Refusal redraws and fetches the same way, without a toast.
				SkyDataMap tnmc = result.getAsSkyMap("nmc");
				nmc.putAll(tnmc);
				setUiByNmc();
				loadNewFromServer();
			}else{
				if(result != null && result.checkSt("ErrSt")){
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}else if( id.equals("doNmcCop") ){
			if(resultcode == 1){
				Util.toastShort(com.sky.and.mania.Base.R.string.senten_cop_after);
			}else if(resultcode == -1){
				if(result != null && result.checkSt("ErrSt")){
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.senten_already_coped);
				}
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery URI is resolved to a file path; a 200-size thumbnail fills the preview, and
		// the full file is only converted at send time.
		if(requestCode == NmcDlg.REQ_ACT_GALLERY && resultCode == Activity.RESULT_OK){
			Uri selectedImageUri = data.getData();
			String selectedImagePath = Util.getImageMediaPath(this, selectedImageUri);
			rawfile = new File(selectedImagePath);
			Bitmap bitmap = Util.getTumbImg(rawfile, 200);
			showEtcIv(bitmap);
		}else if(requestCode == NmcDlg.REQ_ACT_CAMERA  && resultCode == Activity.RESULT_OK ){
			// The camera wrote to the tmpCameraFile path given as EXTRA_OUTPUT in
			// menuDialogCallback, so that same file is read back.
			rawfile = Util.tmpCameraFile(this, "");
			Bitmap bitmap = Util.getTumbImg(rawfile, 200);
			showEtcIv(bitmap);
		}else if (requestCode == REQ_ACT_GD_LINK  && resultCode == Activity.RESULT_OK ) {
			Log.d(tag, "requestCode == REQ_ACT_GD_LINK  && resultCode == Activity.RESULT_OK ");
			// The picked DriveId's metadata is fetched asynchronously behind a wait popup.
			DriveId driveId = (DriveId) data.getParcelableExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID);
			DriveFile selectedFile = Drive.DriveApi.getFile(googleApiClient, driveId);
			Util.pushWaitPopup(this);
			selectedFile.getMetadata(googleApiClient).setResultCallback( new ResultCallback<DriveResource.MetadataResult>() {
				@Override
				public void onResult(DriveResource.MetadataResult metadataResult) {
					Metadata fileMetadata = metadataResult.getMetadata();
					// No metadata comes when the request failed. Only shared Drive items can be
					// sent as links. The wait popup is hidden on every branch.
					if (fileMetadata == null) {
						Util.toastShort(R.string.err_inet_com);
						Util.hideWaitPopup();
					} else if (!fileMetadata.isShared()) {
						Util.toastLong(R.string.err_google_driver_not_shared);
						
						Util.hideWaitPopup();
					} else {
						SkyDataMap lnk = new SkyDataMap();
						lnk.put("LNK_ID", fileMetadata.getDriveId().getResourceId());
						lnk.put("LNK_TIT", fileMetadata.getTitle());
						// LNK_KND_CD follows the pick kind; the link map travels as the confirm
						// parameter to confirmDialogResult.
						if(googleForWhat == GD_WHAT_LINK_FILE ){
							lnk.put("LNK_KND_CD", "FILE");
						}else if(googleForWhat == GD_WHAT_LINK_FOLDER ){
							lnk.put("LNK_KND_CD", "FOLD");
						}
						ConfirmDialog.pushConfirm(NmcDlg.this,  CONFIRM_WHAT_ASK_SND_LNK
								, Util.getString(R.string.form_want_sendlink, lnk)
								, Util.getString(R.string.word_ok)
								, Util.getString(R.string.word_cancel)
								, lnk);
						Util.hideWaitPopup();
					}
				} });
		}else if(requestCode == REQUEST_CODE_RESOLUTION  && resultCode == Activity.RESULT_OK ){
			// After a successful resolution the client reconnects, and onConnected opens the
			// picker because googleForWhat is still set.
			Log.i(tag, "in onActivityResult() - resolving connection, connecting...");
			googleApiClient.connect();
		}
	}
	
	
	@Override
	public void confirmDialogResult(boolean result, int what, Object param) {
		// Only a positive answer acts; a cancel does nothing for any code.
		if(result){
			if(what == CONFIRM_CHAT_EXIT){
				SkyDataMap wparam = doc.git().getBaseParam();
				wparam.put("NMC_SEQ", nmc.getAsString("NMC_SEQ"));
				SkyWebServiceCaller.webServiceAction(this, "nmc", "nmcChatExit", wparam, true);
			}else if(what == CONFIRM_WHAT_ASK_SND_LNK){
				SkyDataMap data = (SkyDataMap) param;
				SkyDataMap wparam = doc.git().getBaseParam();
				wparam.put("NMC_SEQ", nmc.getAsString("NMC_SEQ"));
				// The link fields from the confirm parameter go into the request, and the message
				// text is chosen by kind: any kind other than "FILE" gets the folder text.
				wparam.putAllExceptMe(data);
				if(data.isEqual("LNK_KND_CD", "FILE")){
					wparam.put("CNT", "#phase_google_filelnk#");
				}else{
					wparam.put("CNT", "#phase_google_dirlnk#");
				}
				butSend.setEnabled(false);
		    	isGetting = true;
		    	SkyWebServiceCaller.webServiceAction(this, "nmc", "sendNmcDlg", wparam, false);
			}else if(what == CONFIRM_WHAT_ASK_SND_POS){
				Location location = (Location)param;
				String pos_lat = String.valueOf(location.getLatitude());
				String pos_log = String.valueOf(location.getLongitude());
				SkyDataMap wparam = doc.git().getBaseParam();
				wparam.put("NMC_SEQ", nmc.getAsString("NMC_SEQ"));
				// The text carries the accuracy rounded to whole metres and the location provider,
				// e.g. 42.6 becomes "43m". The coordinates go separately as strings.
				wparam.put("CNT", "#phase_loc_acc#:"+ Math.round(location.getAccuracy())  +"m,#phase_loc_mth#:"+location.getProvider() );
				wparam.put("POS_LAT", pos_lat);
				wparam.put("POS_LOG", pos_log);
				isGetting = true;
				SkyWebServiceCaller.webServiceAction(this, "nmc", "sendNmcDlg", wparam, false);
			}else if(what == CONFIRM_WHAT_FRD_OK){
				friendOk();
			}else if(what == CONFIRM_WHAT_FRD_DENY){
				friendDeny();
			}else if(what == CONFIRM_WHAT_COP ){
				SkyDataMap wparam = doc.git().getBaseParam();
				wparam.put("NMC_SEQ", nmc.getAsString("NMC_SEQ"));
				SkyWebServiceCaller.webServiceAction(this, "nmc", "doNmcCop", wparam, false);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the emoticon list height for the new orientation before passing on the
		// change.
		setEmolistSize();
		emoadt.setDirection();
		super.onConfigurationChanged(newConfig);
	}
	
	@SuppressWarnings("deprecation")
	private void setEmolistSize(){
		DisplayMetrics metrics 	= getResources().getDisplayMetrics();
		int height 				= metrics.heightPixels;
		float density			= getResources().getDisplayMetrics().density;
		float dpHeight 			= (float)height/density;
		if(dpHeight > 420){
			lstEmo.getLayoutParams().height = (int)( 210 * density);
		}else{
			lstEmo.getLayoutParams().height = (int)( 140 * density);
		}
	}
	
	/**
	 * The caller has already set rawfile; this clears any emoticon and shows the thumbnail.
	 */
	private void showEtcIv(Bitmap bitmap){
		emo_cd = null;
		ivEtc.setImageBitmap(bitmap);
		layIvEtc.setVisibility(View.VISIBLE);
	}
	
	private void showEtcIv(String emo_cd){
		// Choosing an emoticon drops any picked image; the icon loads by its code from the
		// emoIcoUrl resource.
		this.emo_cd = emo_cd;
		this.rawfile = null;
		ChangImgLoader.getInstance().addToList( emo_cd, ivEtc, R.string.emoIcoUrl, DefaultChangImgHandler.getInstance());
		layIvEtc.setVisibility(View.VISIBLE);
	}

	@Override
	public void menuDialogCallback(int forwhat, int resultIdx, Object parameter) {
		if(forwhat == MENU_WHAT_PLUS){
			if(resultIdx == R.string.menu_gallery){
	        	Intent galleryIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        	startActivityForResult(galleryIntent, REQ_ACT_GALLERY);
			}else if(resultIdx == R.string.menu_camera){
				// 카메라
				Intent  intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File tmpfile = Util.tmpCameraFile(this, "");
				// Deletes any earlier capture so the file read back in onActivityResult is the new
				// one.
				if(tmpfile.exists())tmpfile.delete();
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tmpfile));
				startActivityForResult(intent, NmcDlg.REQ_ACT_CAMERA);
			}else if(resultIdx == R.string.menu_google_pick_file){
				// Records which picker to open, builds the client on first use, and reconnects so
				// that onConnected fires for this request even if a connection already existed.
				googleForWhat = GD_WHAT_LINK_FILE;
				if(googleApiClient==null)buildGoogleApiClient();
				Util.pushWaitPopup();
				if(googleApiClient.isConnected() || googleApiClient.isConnecting() )googleApiClient.disconnect();
				googleApiClient.connect();
			}else if(resultIdx == R.string.menu_google_pick_folder){
				googleForWhat = GD_WHAT_LINK_FOLDER;
				if(googleApiClient==null)buildGoogleApiClient();
				Util.pushWaitPopup();
				if(googleApiClient.isConnected() || googleApiClient.isConnecting() )googleApiClient.disconnect();
				googleApiClient.connect();
			}else if(resultIdx == R.string.menu_google_driver){
				// Launches the Drive app itself, with a toast when the package has no launch
				// intent.
				Intent intent = doc.getApplication().getPackageManager().getLaunchIntentForPackage(getResources().getString(R.string.google_driver_app_package) );
				if (intent != null) {
				    getContext().startActivity(intent);
				}else{
					Util.toastShort(com.sky.and.mania.Base.R.string.senten_cann_driver_app);
				}
			}else if(resultIdx == R.string.menu_my_position){
				locationSend();
			}else if(resultIdx == R.string.menu_mmc_ask_frd ){
				askFrd();
			}
		}else if(forwhat == MENU_WHAT_CNT){
			SkyDataMap data = (SkyDataMap)parameter;
			// Copies the row's CNT to the clipboard, or shares it as plain text with a title built
			// from the row.
			if( resultIdx == R.string.menu_cnt_copy ){
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", data.getAsString("CNT"));
				clipboard.setPrimaryClip(clip);
				Util.toastShort(R.string.senten_copyed_clipboard);
			}else if( resultIdx == R.string.menu_cnt_share ){
				Intent msg = new Intent(Intent.ACTION_SEND);
				msg.addCategory(Intent.CATEGORY_DEFAULT);
				String subj = Util.getString(R.string.form_make_share_text, data);
				String cnt = data.getAsString("CNT");
				msg.putExtra(Intent.EXTRA_TEXT, cnt );
				msg.putExtra(Intent.EXTRA_TITLE, subj );
				msg.setType("text/plain");
				startActivity(Intent.createChooser(msg, Util.getString(R.string.word_share)));
			}
		}else if(forwhat == MENU_WHAT_TO){
			SkyDataMap tonmc = null;
			for (int i = 0; i < nmclist.size(); i++) {
				// Matches by comparing NMC_SEQ as a string. The matched map becomes nmc, the rows
				// are cleared and a full fetch follows.
				if( nmclist.get(i).isEqual("NMC_SEQ", String.valueOf(resultIdx))) tonmc = nmclist.get(i);
			}
			if(tonmc!=null){
				nmc = tonmc;
				NmcDlg.isLoaded = false;
				setUpData();
				loadFromServer();
			}
		}else if(forwhat == MENU_WHAT_NICK){
			if(resultIdx == R.string.menu_close ){
				finish();
			}else if(resultIdx == R.string.menu_info){
				Intent intent = new Intent(this, OneMemberView.class);
				intent.putExtra("TAR_SEQ", nmc.getAsString("TAR_SEQ"));
				intent.putExtra("MODE", "NMC");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}else if(resultIdx == R.string.menu_cop){
				ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_COP
	        			, Util.getString(R.string.senten_nmc_cop)
	        			, Util.getString(R.string.word_ok)
	        			, Util.getString(R.string.word_cancel), null);
			}
		}
	}
	
	private void locationSend(){
		// With GPS off the user is offered the location settings, but the observer is registered
		// either way, and fixes arrive in LocationChanged.
		if ( !LocationWorker.isOnGps(this))  {
			AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
			gsDialog.setTitle(Util.getString(R.string.phase_send_pos));
			gsDialog.setMessage(R.string.senten_want_gps);
	 		gsDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                intent.addCategory(Intent.CATEGORY_DEFAULT);
	                startActivity(intent);
	            }}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {} }).create().show();
		 }
		LocationWorker.getInstance().addLocationObserver(this,true);
		Util.toastLong(com.sky.and.mania.Base.R.string.senten_alram_gps);
	}
	
	@Override
	public void LocationChanged(Location location) {
		// A prompt to send the position appears only while this screen is current and the fix is
		// better than 100 m. The observer is removed after the first callback in every case, so a
		// coarser first fix ends the request without a prompt.
		if(CommonActivity.getCurrentAct() instanceof NmcDlg ){
			if(location.getAccuracy()<100){
				ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_SND_POS
	        			, Util.getString(R.string.senten_wnat_send_gps)
	        			, Util.getString(R.string.word_ok)
	        			, Util.getString(R.string.word_cancel), location);
				LocationWorker.getInstance().removeLocationObserver(this);
			}
		}
		LocationWorker.getInstance().removeLocationObserver(this);
	}
	
	private void buildGoogleApiClient() {
		Log.i(tag, "Building the client");
		// Requests the Drive API with file scope, and this activity receives the connection
		// callbacks.
		if(googleApiClient==null)googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Drive.API)
				.addScope(Drive.SCOPE_FILE)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		// Hides the wait popup that menuDialogCallback showed, then opens the file picker or a
		// picker limited to the Drive folder MIME type, returning under REQ_ACT_GD_LINK.
		Util.hideWaitPopup();
		// create and use the intent builder to generate the intent to request a file/folder
		Log.d(tag, "public void onConnected(Bundle bundle) {" +googleForWhat );
		if(googleForWhat == GD_WHAT_LINK_FILE || googleForWhat == GD_WHAT_LINK_FOLDER ){
			IntentSender intentSender = null;
			if(googleForWhat == GD_WHAT_LINK_FILE ){
				intentSender = Drive.DriveApi
					.newOpenFileActivityBuilder()
					.build(googleApiClient);
			}else if(googleForWhat == GD_WHAT_LINK_FOLDER ){
				intentSender = Drive.DriveApi
						.newOpenFileActivityBuilder()
						.setMimeType(new String[] {  "application/vnd.google-apps.folder", "application/vnd.google-apps.folder" })
						.build(googleApiClient);
			}
			try {
				startIntentSenderForResult(intentSender, REQ_ACT_GD_LINK, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				Log.i(tag, "Unable to send intent", e);
			}
		}
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		// A suspension only hides the wait popup and logs the cause; no reconnect is started here.
		Util.hideWaitPopup();
		switch (cause) {
		case CAUSE_SERVICE_DISCONNECTED:
			Log.i(tag, "Connection suspended - Cause: Service disconnected");
			break;
		case CAUSE_NETWORK_LOST:
			Log.i(tag, "Connection suspended - Cause: Connection lost");
			break;
		default:
			Log.i(tag, "Connection suspended - Cause: Unknown");
			break;
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Util.hideWaitPopup();
		Log.i(tag, "Connection failed - result: " + result.toString());
		// Without a resolution a Play services error dialog shows; with one, the resolution screen
		// starts under REQUEST_CODE_RESOLUTION.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
		}else {
			try { 
				Log.i(tag, "trying to resolve the Connection failed error...");
				result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
			} catch (IntentSender.SendIntentException e) {
				Log.i(tag, "Exception while starting resolution activity", e);
			}
		}
	}
	
	private void clearCntNoti(){
		// Cancels the message notification and deletes this conversation's stored alarms through
		// the deleteNmcAlm statement, with nmc as its parameters.
		NotificationManager nm  = (NotificationManager)doc.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(PushProcessor.NOTI_MSG_ID);
		DbHelper.getInstance().excuteSql("deleteNmcAlm", nmc);
	}
	
	public void askFrd(){
		// Refused while a request is pending or the two are already friends; the message text is
		// formatted from nmc.
		if(nmc.checkSt("FRD_ASK_SEQ") || nmc.isEqual("FRD_YN", "Y")){
			Util.toastShort(R.string.senten_cannot_done);
		}else{
			SkyDataMap wparam = doc.git().getBaseParam();
			wparam.put("CNT", Util.getString(R.string.form_nmc_frd_ask, nmc));
			wparam.put("NMC_SEQ", nmc.getAsString("NMC_SEQ"));
			SkyWebServiceCaller.webServiceAction(this, "nmc", "askNmcFriend", wparam, true);
		}
	}
	
	public void friendOk(){
		// Sends the acceptance with its message text; the nmcFrdOk branch of doWebResultCallback
		// applies the result.
		SkyDataMap wparam = doc.git().getBaseParam();
		wparam.put("CNT", Util.getString(R.string.form_nmc_frd_done, nmc));
		wparam.put("NMC_SEQ", nmc.getAsString("NMC_SEQ"));
		SkyWebServiceCaller.webServiceAction(this, "nmc", "nmcFrdOk", wparam, false);
	}
	
	public void friendDeny(){
		// Sends the refusal with its message text; the nmcFrdDeny branch applies the result.
		SkyDataMap wparam = doc.git().getBaseParam();
		wparam.put("CNT", Util.getString(R.string.form_nmc_frd_refuse, nmc));
		wparam.put("NMC_SEQ", nmc.getAsString("NMC_SEQ"));
		SkyWebServiceCaller.webServiceAction(this, "nmc", "nmcFrdDeny", wparam, false);
	}
}
