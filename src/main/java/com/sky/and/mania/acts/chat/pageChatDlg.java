/*
 * Runs one chat room's dialogue page inside a ChatCont host: it shows the room header and the
 * message list, and it sends text, emoticons, photos, the current position and Google Drive links
 * through the "maniam" web service. Taps, menu choices, confirmations, image loads, location
 * fixes, Drive connections and web replies all come back to this object. Each kind of callback is
 * told apart by an id or a "what" constant. The isGetting flag keeps list fetches from
 * overlapping. emo_cd and rawfile hold the single pending attachment shown in the preview strip.
 * Every web reply lands in webResultCallback, which merges rows into the adapter and decides
 * whether to scroll.
 */
package com.sky.and.mania.acts.chat;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.LocationObsInterface;
import com.sky.and.mania.LocationWorker;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.PushProcessor;
import com.sky.and.mania.acts.common.EmoAdapter;
import com.sky.and.mania.acts.common.OneMemberView;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ChangImgLoaderInterface;
import com.sky.and.util.CodeData;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.MenuDialog;
import com.sky.and.util.MenuDialogCallback;
import com.sky.and.util.Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The base field, inherited from PageFragmentInterface, is cast to ChatCont throughout, so the
 * page only works when hosted by a ChatCont.
 */
public class pageChatDlg extends PageFragmentInterface 
					     implements View.OnClickListener, 
					                OnSkyListener, 
					                SwipeRefreshLayout.OnRefreshListener, 
					                ChangImgLoaderInterface,
					                MenuDialogCallback,
					                GoogleApiClient.ConnectionCallbacks,
									GoogleApiClient.OnConnectionFailedListener ,
									ConfirmCallback,
									LocationObsInterface{
	
	/**
	 * One of these is stored in googleForWhat before a Drive connection starts. onConnected and
	 * the metadata callback read it to choose the file or folder picker and to set LNK_KND_CD.
	 */
	final static private int GD_WHAT_LINK_FILE   = 2;
	final static private int GD_WHAT_LINK_FOLDER = 3;
	
	/**
	 * Used when a failed Drive connection launches its resolution screen; onActivityResult
	 * reconnects when that screen returns RESULT_OK.
	 */
	public static final int REQUEST_CODE_RESOLUTION = 103;
	
	private String tag    = "pageChatDlg";
	private View myView   = null;
	
	/**
	 * Created lazily by buildGoogleApiClient on the first Drive pick, then reused;
	 * destroyFragmentView disconnects it and sets it back to null.
	 */
	private GoogleApiClient googleApiClient = null;
	private int              googleForWhat  = 0;
	/**
	 * Set only in the constructor and only when the ChtGoogleDrive resource is 1 and the Drive app
	 * package is installed; it gates the three Drive entries of the plus menu.
	 */
	private boolean canGoogleDrive = false;
	
	/**
	 * Stays false until the first viewSelected; invalidate resets it so the next selection
	 * reloads. While false, newChatDlgArrived ignores pushes because the coming load will fetch
	 * them anyway.
	 */
	private boolean isLoaded    = false;
	/**
	 * rawfile (a chosen photo) and emo_cd (an emoticon code) form the pending attachment.
	 * showEtcIv clears the other one, butEtcX clears both, and a successful non-position send
	 * clears both.
	 */
	private File    rawfile     = null;
	private String  emo_cd      = null;
	private ImageView ivImg     = null;
	private TextView  tvCom     = null;	
	private SwipeRefreshLayout swype = null;	
	private ListView  lstMain   = null;
	private ChatDlgListAdapter adapter;
	
	private ImageView butPlus = null;
	private EditText  etCnt   = null;
	
	private  ImageView butEmo = null;
	private  Button    butSend   = null;

	private ListView  lstEmo   = null;
	private EmoAdapter emoadt  = null;
	
	private View layIvEtc   = null;
	private ImageView ivEtc = null;
	private ImageView butEtcX   = null;
	
	private TextView tvTmpCnt   = null;
	
	/**
	 * Set before a list or send request and cleared when its reply arrives. While it is true,
	 * loadFromServer and loadNewFromServer return without requesting, so a push during a send does
	 * not start a second fetch.
	 */
	private boolean isGetting = false;
	
	/**
	 * True only when the chat menu info has GEO_YN equal to "Y" and location permission was held
	 * at construction. onClick also rechecks the permission before offering "my position".
	 */
	public  boolean canPos    = false;
	
	/**
	 * Timer and task behind the temporary new-message banner; putTmpCnt replaces them and
	 * closeTmpCnt cancels and clears them.
	 */
	private TimerTask              mTmpCntTask = null;
	private Timer                  mTmpCntTimer = null;
	
	/**
	 * The layout must be built before setUpData, because setUpData writes into tvCom and ivImg.
	 */
	public pageChatDlg(ChatCont base) {
		this.base   = base;
		
		SkyDataMap menuinfo = base.getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.chat.Chat");
		// If no menu info exists for the chat activity, canPos keeps its false default.
		if(menuinfo != null)canPos = menuinfo.isEqual("GEO_YN","Y") && LocationWorker.hasLocationPermission(base);
	
		int gddrive = base.getResources().getInteger(R.integer.ChtGoogleDrive);
		if(gddrive==1 && Util.isInstalledPackage(base, base.getResources().getString(R.string.google_driver_app_package)) ) canGoogleDrive = true;
		
		setUpLayout();
		setUpData();

	}

	//*************************************************************************
	private void setUpLayout(){
		// Inflated with no parent; the host gets this view through getFragmentView.
		myView     = LayoutInflater.from(base).inflate(R.layout.page_chat_dlg, null);
		ivImg      = (ImageView)myView.findViewById(R.id.ivImg);
		tvCom      = (TextView) myView.findViewById(R.id.tvCom);

		swype   = (SwipeRefreshLayout)myView.findViewById(R.id.swype);

		lstMain = (ListView) myView.findViewById(R.id.lstMain);
		
		adapter = new ChatDlgListAdapter(base);
		lstMain.setAdapter(adapter);

		butPlus = (ImageView) myView.findViewById(R.id.butPlus);
		etCnt   = (EditText)  myView.findViewById(R.id.etCnt);
		// The message box's only input filter is the one from Util.getFilterNoX.
		etCnt.setFilters( new InputFilter[]{Util.getFilterNoX()});
		etCnt.setOnClickListener(this);

		butEmo  = (ImageView) myView.findViewById(R.id.butEmo);
		butSend = (Button)    myView.findViewById(R.id.butSend);
		butSend.setOnClickListener(this);
		
		lstEmo   = (ListView)    myView.findViewById(R.id.lstEmo);
		emoadt   = new EmoAdapter(base);
		lstEmo.setAdapter(emoadt);
		// A tapped emoticon returns as a SkyEvent whose obj is lstEmo and whose intValue is the
		// row index, handled in OnSkyEvent.
		emoadt.setOnSkyListener(this);
		
		SkyDataList emolist = CodeData.getEmos();
		emoadt.setList(emolist);
		
		butPlus.setOnClickListener(this);
		butEmo.setOnClickListener(this);
		
		// Row taps return as a SkyEvent whose obj is lstMain, whose intValue is the row position
		// and whose objValue is the child view tapped.
		adapter.setOnSkyListener(this);
		
		swype.setColorSchemeResources(R.color.swipe_color1);
		swype.setOnRefreshListener(this);
		
		layIvEtc = myView.findViewById(R.id.layIvEtc);
		ivEtc    = (ImageView)myView.findViewById(R.id.ivEtc);
		butEtcX  = (ImageView)myView.findViewById(R.id.butEtcX);
		tvTmpCnt = (TextView)myView.findViewById(R.id.tvTmpCnt);
				
		butEtcX.setOnClickListener(this);
		tvTmpCnt.setOnClickListener(this);

		// Runs last, because it resizes lstEmo through its layout params, which the lookup above
		// provides.
		setEmolistSize();
		
	}
	//*************************************************************************
	private void setUpData(){
		SkyDataMap chat = ((ChatCont)base).getChatInfo();

		// Falls back to "..." when the chat has no COM text.
		if(chat.checkSt("COM"))tvCom.setText(chat.getAsString("COM"));
		else                   tvCom.setText("...");
		// The room thumbnail is keyed by CHT_SEQ; changCacheSecond gives the ChatOTImgUrl key the
		// hour-long cache lifetime.
		ChangImgLoader.getInstance().addToList(chat.getAsString("CHT_SEQ"), ivImg, R.string.ChatOTImgUrl,this,250);					
	}
	//*************************************************************************
	//if a message is arrived then approved
	public void newChatDlgArrived(SkyDataMap data){
		// Called when a pushed message for this chat arrives.
		if(isLoaded==false)return;
		else{
			// If the user has scrolled up, the last visible row is not the adapter's last row, so
			// a banner such as "nick:hello" is shown instead of jumping. The incremental load runs
			// either way.
			if(lstMain.getLastVisiblePosition()!=adapter.getCount()-1){
				putTmpCnt(data.getAsString("NICK")+":"+data.getAsString("CNT"));
			}
			loadNewFromServer(false);
		}
	}
	//*************************************************************************
	//if a message is delted then approved
	public void removeChtCnt(SkyDataMap data){
		// Pushes without a CHT_CNT_SEQ are ignored.
		if(data==null||data.checkSt("CHT_CNT_SEQ")==false)return;
		else adapter.removeOne(data);
	}
	//*************************************************************************
	//if you click BACK key it will be return true so that fragment get finish context
	//if have some thing then return false
	public boolean canBackFinish(){
		// The first Back press only closes an open emoticon list and returns false; the next press
		// returns true.
		if(lstEmo.getVisibility()!=View.GONE){
			lstEmo.setVisibility(View.GONE);
			return false;
		}else return true;
	}
	//*************************************************************************
	private void clearChtNoti(){
		SkyDataMap chat = ((ChatCont)base).getChatInfo();
		// Resets the chat's unread count in the local database and clears its notification, once
		// for every time the page is selected.
		DbHelper.getInstance().excuteSql("setChtUnredTo0",chat);
		PushProcessor.git().clearChtNoti(chat.getAsInt("CHT_SEQ"));
	}
	//*************************************************************************
	//***************** OnSkyListener Implements **************************
	@Override
	public void OnSkyEvent(SkyEvent se) {
		
		// se.obj tells the list that raised the event: the message list or the emoticon list.
		int target = se.obj.getId();
		
		if(target==R.id.lstMain){			
			SkyDataMap one = (SkyDataMap)adapter.getItem(se.intValue);
			int stid = ((View)se.objValue).getId();
			
			if(stid==R.id.ivUsrYouImg){

				// Opens the sender's profile by USR_SEQ, clearing any copy of that activity above
				// it in a new task.
				Intent intent = new Intent(base,OneMemberView.class);
				intent.putExtra("TAR_SEQ", one.getAsString("USR_SEQ"));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							                      | Intent.FLAG_ACTIVITY_SINGLE_TOP
							                      | Intent.FLAG_ACTIVITY_NEW_TASK
							                    );
				base.startActivity(intent);	
				
			}else if(stid==R.id.ivYouImg || stid==R.id.ivMyImg){
				// The message's picture is shown full screen from its FIL_SEQ and MNA_CD.
				Util.showImageViewer(base,R.string.TlkImgUrl,one.getAsInt("FIL_SEQ"),one.getAsString("MNA_CD"),false);
			}else if(stid==R.id.tvMyCnt||stid==R.id.tvYouCnt){
				SkyDataList menulist = new SkyDataList();	
				menulist.add(MenuDialog.makeMenuItem(base, R.string.menu_cnt_copy));
				menulist.add(MenuDialog.makeMenuItem(base, R.string.menu_cnt_share));	
				
				// The row map goes to MenuDialog as its parameter and comes back in
				// menuDialogCallback under MENU_WHAT_CNT.
				new MenuDialog(this,MENU_WHAT_CNT,menulist,one);

			}else if(stid==R.id.butYouDel){		
				
				// Deleting another member's message needs a confirmation; the delete itself is
				// sent from confirmDialogResult. The own-message branch below deletes at once.
				ConfirmDialog.pushConfirm(
					this,
					CONFIRM_WHAT_ASK_DEL_CNT,
					Util.getString(R.string.senten_wnat_delete_chtdlg),
					Util.getString(R.string.word_ok),
					Util.getString(R.string.word_cancel),
					one
					);			

			}else if(stid==R.id.butMyDel){			
				
				SkyDataMap chat = ((ChatCont)base).getChatInfo();
				SkyDataMap wparam = doc.git().getBaseParam();
				wparam.put("CHT_SEQ"    ,chat.getAsString("CHT_SEQ"));
				wparam.put("CHT_CNT_SEQ",one.getAsString("CHT_CNT_SEQ"));				
				
				// The reply reaches webResultCallback, where adapter.deleteOne gets the same
				// wparam holding CHT_SEQ and CHT_CNT_SEQ.
				SkyWebServiceCaller.webServiceAction(
						this,
						"maniam",
						"deleteChtDlg",
						wparam,
						true
						);
						
				
			}
		}else if(target==R.id.lstEmo){
			
			// Looks up the emoticon through getItemWithRp with the row index, previews it by its
			// CD code and closes the picker.
			showEtcIv(((SkyDataMap)emoadt.getItemWithRp(se.intValue)).getAsString("CD"));
			lstEmo.setVisibility(View.GONE);

		}
	}
	//*************************************************************************
	@Override
	public void invalidate() {
		// Only marks the page stale; the reload waits until viewSelected.
		isLoaded = false;
	}
	//*************************************************************************
	@Override
	public void viewSelected() {
		clearChtNoti();
		if(isLoaded==false){
			// The first selection does a full load; later selections only fetch rows newer than
			// the adapter's highest sequence.
			loadFromServer();
			isLoaded = true;
		}else loadNewFromServer(false);
	}
	//*************************************************************************
	private void loadFromServer(){
		// Same guard as loadNewFromServer: a request already in flight suppresses this one.
		if(isGetting)return;
		else{
			isGetting = true;
		}
		
		SkyDataMap chat = ((ChatCont)base).getChatInfo();
		int max_seq = adapter.getMaxSeq();
		
		SkyDataMap wparam = doc.git().getBaseParam();
		wparam.put("CHT_SEQ", chat.getAsString("CHT_SEQ"));
		// MAX_SEQ is sent only when nonzero, so when getMaxSeq returns 0 the request carries no
		// sequence bound.
		if(max_seq != 0)wparam.put("MAX_SEQ", max_seq);
		
		SkyWebServiceCaller.webServiceAction(
				this,
				"maniam",
				"getChatDlgList",
				wparam,
				true
				);
	}
	//*************************************************************************
	public void loadNewFromServer(boolean withchat){
		if(isGetting)return;
		
		SkyDataMap chat = ((ChatCont)base).getChatInfo();

		isGetting = true;
		
		int max_seq = adapter.getMaxSeq();
		
		SkyDataMap wparam = doc.git().getBaseParam();
		// NED_CHT is "Y" only when withchat is false, the value used by every call in this file.
		if(!withchat)wparam.put("NED_CHT", "Y");
		wparam.put("CHT_SEQ", chat.getAsString("CHT_SEQ"));
		if(max_seq != 0)wparam.put("MAX_SEQ", max_seq);
		
		SkyWebServiceCaller.webServiceAction(
				this,
				"maniam",
				"getChatDlgList",
				wparam,
				false
				);
		
	
	}
	//*************************************************************************
	public  static final int REQ_ACT_GALLERY   = 45456;
	public  static final int REQ_ACT_CAMERA    = 45457;
	public  static final int REQ_CHAT_VIEW     = 45458;
	public  static final int REQ_ACT_GD_LINK   = 45462;
	/**
	 * Tags that tell menuDialogCallback which menu produced a choice.
	 */
	private static final int MENU_WHAT_PLUS    = 70001;
	private static final int MENU_WHAT_CNT     = 70002;
	
	@Override
	public void onClick(View v) {
		int tid = v.getId();
		if(tid==R.id.butSend){
			 sendChatCnt();
			
		}else if(tid==R.id.butEmo){
			// Opening the emoticon list also hides the soft keyboard, so the two do not fight for
			// the space above the composer.
			if(lstEmo.getVisibility()==View.VISIBLE)lstEmo.setVisibility(View.GONE);
			else{
				lstEmo.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager)base.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etCnt.getWindowToken(), 0);	
			}
		}else if(tid==R.id.butPlus){
			
			SkyDataList menulist = new SkyDataList();
			
			menulist.add(MenuDialog.makeMenuItem(base, R.string.menu_camera));
			menulist.add(MenuDialog.makeMenuItem(base, R.string.menu_gallery));
			
			// Both the current permission and canPos are needed for the position entry.
			if(LocationWorker.hasLocationPermission(base) && canPos) menulist.add(MenuDialog.makeMenuItem(base, R.string.menu_my_position));
			if(canGoogleDrive){
				menulist.add(MenuDialog.makeMenuItem(base, R.string.menu_google_pick_file));
				menulist.add(MenuDialog.makeMenuItem(base, R.string.menu_google_pick_folder));
				menulist.add(MenuDialog.makeMenuItem(base, R.string.menu_google_driver));				
			}

			// Entries are identified by their string resource ids, which come back as resultIdx in
			// menuDialogCallback.
			new MenuDialog(this,MENU_WHAT_PLUS,menulist,null);
			
		}else if(tid==R.id.butEtcX){
			// The preview's close button drops the pending attachment; typed text stays.
			emo_cd  = null;
			rawfile = null;
			layIvEtc.setVisibility(View.GONE);
		}else if(tid==R.id.etCnt){
			if(lstEmo.getVisibility() == View.VISIBLE)lstEmo.setVisibility(View.GONE);
		}else if(tid==R.id.tvTmpCnt){
			closeTmpCnt();
			// Tapping the banner dismisses it and jumps to the newest row.
			if(adapter.getCount() > 0)lstMain.setSelection(adapter.getCount()-1);
		}
		
	}	
	//*************************************************************************
	private void sendChatCnt(){
		// Sends the composer text with at most one attachment: an emoticon code, or a photo
		// uploaded as a file.
		String cnt = etCnt.getText().toString();
		// Text longer than MAX_DLG_STR_LENGTH is rejected with a toast naming the limit.
		if(cnt.length() > base.getResources().getInteger(R.integer.MAX_DLG_STR_LENGTH)){
			Util.toastShort(Util.getString(R.string.form_too_long_dlg,new SkyDataMap("NUM",String.valueOf(base.getResources().getInteger(R.integer.MAX_DLG_STR_LENGTH)))));
			return;
		}
		 
		// In paid mode, an unpaid user without enough points is sent to the pay activity and
		// nothing is posted. Points are consumed only after a successful send, in
		// webResultCallback.
		if(ChatCont.ispay){
			if(!doc.git().isPayed()){
				if(!doc.git().hasEnoughPnt()){
					Intent intent = new Intent(base,doc.git().getPayActClass());	
					intent.putExtra("AS_POP", "Y");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					base.startActivity(intent);					
					
					return;
				}
			}
		}
		
		SkyDataMap chat = ((ChatCont)base).getChatInfo();

		// Nothing is sent unless there is non-empty text, an emoticon or a photo.
		if(Util.checkSt(cnt) || emo_cd != null || rawfile != null){
			SkyDataMap wparam = doc.git().getBaseParam();
			wparam.put("CHT_SEQ", chat.getAsString("CHT_SEQ"));
			wparam.put("CNT", cnt);
			
			File tofile = Util.getSendTmpFile(base);
			if(emo_cd != null)wparam.put("EMO_CD", emo_cd);
			else if(rawfile != null){
				tofile = Util.generateImageFileForSend(rawfile,tofile);
				// 7<<20 is 7 × 1,048,576 = 7,340,032 bytes. Images still larger after
				// generateImageFileForSend are refused with a toast, and the send button stays
				// enabled.
				if(tofile.length() > (7<<20)){
					Util.toastLong(R.string.senten_too_big_file);
					return;
				}
			}
			
			// The button stays disabled until webResultCallback handles the sendChatDlg or
			// sendChatDlgFile reply.
			butSend.setEnabled(false);
			
			isGetting = true;

			// Text and emoticon messages use sendChatDlg. A photo goes as a multipart-style call
			// to sendChatDlgFile, with the prepared tofile attached.
			if(rawfile==null){
				SkyWebServiceCaller.webServiceAction(
						this,
						"maniam",
						"sendChatDlg",
						wparam,
						false
						);
				
			}else{
				SkyWebServiceCaller.webServiceAction(
						this,
						"maniam",
						"sendChatDlgFile",
						wparam,
						tofile,
						true
						);			
						
			}
			
			// The check (count-1)>0 means the list scrolls only when it has at least two rows.
			if((adapter.getCount()-1)>0)lstMain.setSelection(adapter.getCount()-1);
		}
	}
	//*************************************************************************
	private void sendGpsChat(Location location){
		SkyDataMap chat = ((ChatCont)base).getChatInfo();
		
		SkyDataMap wparam = doc.git().getBaseParam();
		wparam.put("CHT_SEQ", chat.getAsString("CHT_SEQ"));
		
		String pos_lat = String.valueOf(location.getLatitude());
		String pos_log = String.valueOf(location.getLongitude());
		
		// CNT holds #...# placeholder tokens plus the rounded accuracy and the provider name. For
		// example, an accuracy of 42.6 with provider "gps" gives
		// "#phase_loc_acc#:43m,#phase_loc_mth#:gps".
		wparam.put("CNT","#phase_loc_acc#:" + Math.round(location.getAccuracy()) + "m,#phase_loc_mth#:" + location.getProvider());
		wparam.put("POS_LAT",pos_lat);
		wparam.put("POS_LOG",pos_log);
		
		// Because wparam carries POS_LAT, the success branch of webResultCallback leaves the
		// composer text and any pending attachment untouched.
		isGetting = true;
		SkyWebServiceCaller.webServiceAction(
				this,
				"maniam",
				"sendChatDlg",
				wparam,
				false
				);
		if((adapter.getCount()-1)>0)lstMain.setSelection(adapter.getCount()-1);		
		
		
	}
	//*************************************************************************
	@Override
	public View getFragmentView() {
		return myView;
	}
	//*************************************************************************
	@SuppressWarnings("static-access")
	@Override
	public void destroyFragmentView() {
		// Disconnects only a client that is connected or connecting; an idle client is kept.
		if (googleApiClient != null && (googleApiClient.isConnected()||googleApiClient.isConnecting())) {
			googleApiClient.disconnect();
			googleApiClient = null;
	    }
	}
	//*************************************************************************
	//get back web call back
	@Override
	public void webResultCallback(String module,
			String id, 
			int resultcode, 
			SkyDataMap result,
			SkyDataMap param) {
		
		// Every web reply lands here, dispatched by the call id.
		if(id.equals("getChatDlgList") ){

			isGetting = false;
			
			if(resultcode == 1){
				swype.setRefreshing(false);
				
				boolean needBottom=false;
				
				// needBottom is decided before the new rows are merged. It is true when the list
				// was empty or already showed its last row, so the list follows new messages only
				// when the user was at the bottom.
				if(adapter.getCount()==0)needBottom = true;
				if(needBottom==false){
					if(lstMain.getLastVisiblePosition()==adapter.getCount()-1) needBottom = true;
					else                                                       needBottom = false;
				}
				
				SkyDataList list = result.getAsSkyList("list");
				// genDupList runs on the received list before it is merged in either direction.
				adapter.genDupList(list);
				// MIN_SEQ in the request marks the older-page fetch from onRefresh. The rows are
				// prepended and the view is placed one row above the old first row. For example,
				// if that row is now at index 20, row 19 becomes the selection; an index of 1 or
				// less selects row 0.
				if(param.checkSt("MIN_SEQ")){
					
					adapter.addBefore(list);
					int idx = adapter.getIndexOf(param.getAsString("MIN_SEQ"));
					if(idx > 1)lstMain.setSelection(idx-1);
					else       lstMain.setSelection(0);
					
				}else{
					
					// Newer rows are appended; scrolling to the end happens only when needBottom
					// was set.
					adapter.addAfter(list);
					if(needBottom){
						if((adapter.getCount()-1)>0) lstMain.setSelection(adapter.getCount()-1);
					}
					
				}
				
			}else{
				swype.setRefreshing(false);
				Util.toastShort(R.string.err_inet_com);
			}
	
		}else if(id.equals("sendChatDlg") || id.equals("sendChatDlgFile")){
			
			// Clears the in-flight flag and re-enables the button for every outcome, including
			// errors.
			isGetting = false;
			butSend.setEnabled(true);
			
			if(resultcode==1){
				swype.setRefreshing(false);
				
				// The per-message point charge for unpaid users happens only here, after the
				// server accepted the message.
				if(ChatCont.ispay){
					if (doc.git().isPayed() == false){
						base.consumePntForPay();
					}
				}
				
				// Position messages keep the user's draft; other sends clear the text and the
				// attachment preview.
				if(!param.checkSt("POS_LAT")){
					etCnt.setText("");
					emo_cd  = null;
					rawfile = null;
					layIvEtc.setVisibility(View.GONE);
				}

				// Fetches the new rows so the sent message appears in the list.
				loadNewFromServer(false);
				
			}else if(resultcode==-1){
				Util.toastShort(result.getAsString("ErrSt"));
			}else if(resultcode==-15){
				if(result!=null&&result.checkSt("ErrSt"))Util.toastShort(result.getAsString("ErrSt"));
			}else{
				if(result!=null&&result.checkSt("ErrSt"))Util.toastShort(result.getAsString("ErrSt"));
				else                                              Util.toastShort(R.string.err_inet_com);
			}
			
		}else if(id.equals("deleteChtDlg")){
			// On success, the row is removed locally using the request params, which hold its
			// CHT_CNT_SEQ.
			if(resultcode==1){
				adapter.deleteOne(param);
				Util.toastShort(R.string.senten_deleted);
			}else Util.toastShort(R.string.err_inet_com);
		}
		
	}
	//*************************************************************************
	//*************************************************************************
	//*************************************************************************

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQ_ACT_GALLERY && resultCode == Activity.RESULT_OK){						
			// The gallery URI is turned into a file path through Util, and a 200-pixel thumbnail
			// feeds the preview.
			Uri selectedImageUri = data.getData();
			String selectedImagePath = Util.getImageMediaPath(base, selectedImageUri); 
			rawfile = new File(selectedImagePath);
			Bitmap bitmap = Util.getTumbImg(rawfile,200);
			showEtcIv(bitmap);
			
		}else if(requestCode==REQ_ACT_CAMERA && resultCode == Activity.RESULT_OK){
			// The camera wrote to the same tmpCameraFile path that menuDialogCallback passed as
			// EXTRA_OUTPUT, so the photo is read back from there.
			rawfile = Util.tmpCameraFile(base, "");
			Bitmap bitmap = Util.getTumbImg(rawfile,200);
			showEtcIv(bitmap);
			
		}else if(requestCode==REQ_ACT_GD_LINK  && resultCode == Activity.RESULT_OK){
			
			// The picker returns a DriveId. Its metadata is fetched asynchronously under a wait
			// popup, which both callback branches hide.
			DriveId driveId = (DriveId) data.getParcelableExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID);			
			DriveFile selectedFile = Drive.DriveApi.getFile(googleApiClient, driveId);
			
			Util.pushWaitPopup(base);
			selectedFile.getMetadata(googleApiClient).setResultCallback(new ResultCallback<DriveResource.MetadataResult>() {
				   @Override
				   public void onResult(DriveResource.MetadataResult metadataResult) {
				       Metadata fileMetadata = metadataResult.getMetadata();
				       
				       // Links to unshared Drive items are refused with a toast.
				       if (!fileMetadata.isShared()){
							Util.toastLong(R.string.err_google_driver_not_shared);
							Util.hideWaitPopup();
				       }else{
				    	   SkyDataMap lnk = new SkyDataMap();
				    	   // The link map carries the resource id, the title and FILE or FOLD from
				    	   // googleForWhat. It both fills the confirmation text and becomes the
				    	   // confirm param.
				    	   lnk.put("LNK_ID" ,fileMetadata.getDriveId().getResourceId());
				    	   lnk.put("LNK_TIT",fileMetadata.getTitle());
				    	   
				    	   if(googleForWhat == GD_WHAT_LINK_FILE)lnk.put("LNK_KND_CD","FILE");
				    	   else if(googleForWhat == GD_WHAT_LINK_FOLDER)lnk.put("LNK_KND_CD","FOLD");
				    	   
				    	   ConfirmDialog.pushConfirm(
									pageChatDlg.this,
									CONFIRM_WHAT_ASK_SND_LNK,
									Util.getString(R.string.form_want_sendlink,lnk),
									Util.getString(R.string.word_ok),
								    Util.getString(R.string.word_cancel),
								    lnk									
								);
	
				    	   Util.hideWaitPopup();
				    	   
				       }
				   }
			});
			
		}else if(requestCode == REQUEST_CODE_RESOLUTION && resultCode == Activity.RESULT_OK){
            // After the user resolves the connection problem, connecting again leads to
            // onConnected, with googleForWhat still holding the pending pick.
            Log.i(tag,"in onActivityResult() - resolving connection, connecting...");
	        googleApiClient.connect();
		}
}
	//*************************************************************************
	private static final int CONFIRM_WHAT_ASK_DEL_CNT     = 65457;
	private static final int CONFIRM_WHAT_ASK_SND_LNK     = 65458;
	private static final int CONFIRM_WHAT_ASK_SND_POS     = 65459;
	
	@Override
	public void menuDialogCallback(int forwhat, int resultIdx,Object  parameter){
		if(forwhat == MENU_WHAT_PLUS){
            if (resultIdx == R.string.menu_gallery) {
            	Intent galleryIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            	base.startActivityForResult(galleryIntent, REQ_ACT_GALLERY);
            }else if (resultIdx == R.string.menu_camera) {
            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	

            	// Any leftover file at the shared camera temp path is deleted before the camera
            	// app is asked to write there.
            	File tmpfile = Util.tmpCameraFile(base,"");
            	if(tmpfile.exists()) tmpfile.delete();
            	
            	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpfile));
            	base.startActivityForResult(intent, REQ_ACT_CAMERA);
            }else if (resultIdx == R.string.menu_google_pick_file){
            	// googleForWhat is set before connecting because onConnected reads it. A live
            	// client is disconnected first so that connect fires onConnected again for this
            	// pick.
            	googleForWhat = GD_WHAT_LINK_FILE;
            	if(googleApiClient==null)buildGoogleApiClient();
            	Util.pushWaitPopup();
				if(googleApiClient.isConnected()||googleApiClient.isConnecting())googleApiClient.disconnect();
            	googleApiClient.connect();
            }else if (resultIdx == R.string.menu_google_pick_folder){
            	googleForWhat = GD_WHAT_LINK_FOLDER;
            	if(googleApiClient==null)buildGoogleApiClient();
            	Util.pushWaitPopup();
				if(googleApiClient.isConnected()||googleApiClient.isConnecting())googleApiClient.disconnect();
            	googleApiClient.connect();
            }else if (resultIdx == R.string.menu_google_driver){
				// The Drive app is launched by package name; if the package manager gives no
				// launch intent, a toast is shown.
				Intent intent = doc.getApplication().getPackageManager().getLaunchIntentForPackage(
						base.getResources().getString(R.string.google_driver_app_package)
						);
				
				if (intent != null) {
					getContext().startActivity(intent);
				}else{
					Util.toastShort(R.string.senten_cann_driver_app);
				}
            }else if(resultIdx == R.string.menu_my_position){
            		locationSend();
            }
		}else if(forwhat == MENU_WHAT_CNT){
			// parameter is the row map given to MenuDialog in OnSkyEvent.
			SkyDataMap data = (SkyDataMap)parameter;
			if(resultIdx == R.string.menu_cnt_copy){
				ClipboardManager 
				clipboard = (ClipboardManager) base.getSystemService(Context.CLIPBOARD_SERVICE); 
				// Copies only the message's CNT text as plain text.
				ClipData clip = ClipData.newPlainText("label", data.getAsString("CNT"));
				clipboard.setPrimaryClip(clip);
				
				Util.toastShort(R.string.senten_copyed_clipboard);
				
			}else if(resultIdx == R.string.menu_cnt_share){

				// Shares CNT as plain text through a chooser; the title is formatted from the
				// row's fields.
				Intent msg = new Intent(Intent.ACTION_SEND);					
				msg.addCategory(Intent.CATEGORY_DEFAULT);	
				
				String subj = Util.getString(R.string.form_make_share_text, data);
				String cnt = data.getAsString("CNT");
				
				msg.putExtra(Intent.EXTRA_TEXT , cnt);	
				msg.putExtra(Intent.EXTRA_TITLE, subj);	
				msg.setType("text/plain");
					
				base.startActivity(Intent.createChooser(msg,Util.getString(R.string.word_share)));  				
			}
		}
	}
	//*************************************************************************
	private void locationSend(){
		// When GPS is off, the user may open the location settings. The dialog does not block, so
		// the observer below is registered either way.
		if(LocationWorker.isOnGps(base)==false){
			AlertDialog.Builder gsDialog = new AlertDialog.Builder(base);
			gsDialog.setTitle(Util.getString(R.string.phase_send_pos));
			gsDialog.setMessage(Util.getString(R.string.senten_want_gps));
			gsDialog.setPositiveButton("확인", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// open the location settings screen
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					base.startActivity(intent);
				}
			}).setNegativeButton("취소", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					//아무것도 안함
				}}).create().show();
		}
		
		// The fix arrives later in LocationChanged.
		LocationWorker.getInstance().addLocationObserver(this,true);
		Util.toastLong(R.string.senten_alram_gps);
	}
	//*************************************************************************
	@Override
	public void LocationChanged(Location location) {
		// Only fixes more accurate than 100 m lead to the send confirmation. The observer is
		// removed after the first callback either way, so a first fix of, say, 150 m ends the
		// request silently and the menu must be used again.
		if(location.getAccuracy() < 100){
			ConfirmDialog.pushConfirm(
					this,
					CONFIRM_WHAT_ASK_SND_POS,
					Util.getString(R.string.senten_wnat_send_gps),
					Util.getString(R.string.word_ok),
				    Util.getString(R.string.word_cancel),
				    location					
				);
		}
		LocationWorker.getInstance().removeLocationObserver(this);
	}
	//*************************************************************************	
	private void buildGoogleApiClient() {
		// Builds the client for the Drive API with the file scope, routing its callbacks to this
		// page.
		Log.i(tag,"Building the client");
		if(googleApiClient==null){
			googleApiClient = new GoogleApiClient.Builder(base)
				.addApi(Drive.API).addScope(Drive.SCOPE_FILE)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		}
	}
	//*************************************************************************	
	@Override
	public void onConnected(Bundle bundle) {
		// The wait popup from menuDialogCallback ends here, whatever googleForWhat holds.
		Util.hideWaitPopup();
		if(googleForWhat == GD_WHAT_LINK_FILE || googleForWhat == GD_WHAT_LINK_FOLDER){
			IntentSender intentSender = null;
			// The file pick opens an unfiltered picker; the folder pick limits the picker to the
			// Drive folder MIME type.
			if(googleForWhat == GD_WHAT_LINK_FILE) intentSender = Drive.DriveApi.newOpenFileActivityBuilder().build(googleApiClient);
			else if(googleForWhat == GD_WHAT_LINK_FOLDER)intentSender = Drive.DriveApi.newOpenFileActivityBuilder().setMimeType(new String[]{DriveFolder.MIME_TYPE,DriveFolder.MIME_TYPE}).build(googleApiClient);
			try{
			    // The choice returns through onActivityResult with REQ_ACT_GD_LINK.
			    base.startIntentSenderForResult(
						intentSender,REQ_ACT_GD_LINK , null, 0, 0, 0);
			}catch (IntentSender.SendIntentException e) {
			    Log.i(tag, "Unable to send intent", e);
			}
		}
	}
	//*************************************************************************	
	@Override
	public void onConnectionSuspended(int cause) {
		// Hides the wait popup and only logs the cause; no reconnect is attempted here.
		Util.hideWaitPopup();
		switch (cause) {
	        case CAUSE_SERVICE_DISCONNECTED:
	            Log.i(tag,"Connection suspended - Cause: Service disconnected");
	            break;
	        case CAUSE_NETWORK_LOST:
	        	Log.i(tag,"Connection suspended - Cause: Connection lost");
	            break;
	        default:
	        	Log.i(tag,"Connection suspended - Cause: Unknown");
		}
	}
	//*************************************************************************	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Hides the wait popup first. Failures without a resolution show the Play services error
		// dialog; otherwise the resolution screen starts with REQUEST_CODE_RESOLUTION.
		Util.hideWaitPopup();
	    // Called whenever the API client fails to connect.
	    Log.i(tag,"Connection failed - result: "+result.toString());
	 
	    if (!result.hasResolution()) { 
	        // Show a localized error dialog.
	        GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),base,0).show();
	        return;
	        
	    }
	    // The failure has a resolution. Resolve it.
	    try{
	        Log.i(tag,"trying to resolve the Connection failed error...");
	        result.startResolutionForResult(base, REQUEST_CODE_RESOLUTION);
	    }catch (IntentSender.SendIntentException e) {
	        Log.i(tag,"Exception while starting resolution activity",e);
	    }			
	}
	//*************************************************************************
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Screen height in dp changes with orientation, so the emoticon list is resized and its
		// adapter re-laid out.
		setEmolistSize();
		emoadt.setDirection();
	}	
    //*************************************************************************
    private void setEmolistSize(){
		DisplayMetrics metrics = base.getResources().getDisplayMetrics();
		int height = metrics.heightPixels;					
		float density = base.getResources().getDisplayMetrics().density; 
		
		// Converts pixels to dp. For example, 1920 px at density 3 is 640 dp, above 420, so the
		// list gets 210 dp (630 px); 800 px at density 2 is 400 dp, so it gets 140 dp (280 px).
		float dpHeight = height / density;
		if(dpHeight > 420){
			lstEmo.getLayoutParams().height = (int) (210*density);
		}else{
			lstEmo.getLayoutParams().height = (int) (140*density);
		}
	
    }
    //*************************************************************************
	@Override
	public void onRefresh() {
		// Pull-to-refresh loads older rows below the adapter's lowest sequence. Unlike the other
		// loads, it does not check isGetting before requesting.
		SkyDataMap chat = ((ChatCont)base).getChatInfo();
		
		int min_seq = adapter.getMinSeq();
		
		isGetting = true;

		SkyDataMap wparam = doc.git().getBaseParam();
		wparam.put("CHT_SEQ", chat.getAsString("CHT_SEQ"));
		// The MIN_SEQ key is what makes webResultCallback prepend this reply.
		if(min_seq != 0)wparam.put("MIN_SEQ", min_seq);
		
		SkyWebServiceCaller.webServiceAction(
				this,
				"maniam",
				"getChatDlgList",
				wparam,
				true
				);		
		
	}
	//*************************************************************************
	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap,int keystrid) {
		// Only profile thumbnails are cropped to a circle; other keys keep the bitmap as loaded.
		if(keystrid == R.string.prfThumbImgUrl)return Util.getCircledBitmap(bitmap);
		else                                   return bitmap;
	}
	//*************************************************************************
	@Override
	public int changCacheSecond(int keystrid){
		// Each image key gets its own cache lifetime from integer resources, with a default for
		// other keys.
		if(keystrid == R.string.prfThumbImgUrl)   return base.getResources().getInteger(R.integer.prfImgAliveSeconds);
		else if(keystrid == R.string.emoIcoUrl)   return base.getResources().getInteger(R.integer.permanentImgAliveSeconds);
		else if(keystrid == R.string.ChatOTImgUrl)return base.getResources().getInteger(R.integer.hourAliveImgSeconds);
		else                                      return base.getResources().getInteger(R.integer.defaultImgAliveSeconds);

	}
	//*************************************************************************
	@Override
	public void changAfterApplyProcess(Bitmap bitmap,View v,int keystrid){
		// The bitmap is applied only when it is non-null and the target is an ImageView.
		if(  (v instanceof ImageView) 
		   &&bitmap != null 
		   && v != null){
			ImageView iv = (ImageView)v;
			iv.setImageBitmap(bitmap);
			v.requestLayout();
		}
	}
	//*************************************************************************
	private void putTmpCnt(String msg){
		// Each new banner replaces the text and restarts a 3000 ms countdown, cancelling the
		// earlier timer.
		tvTmpCnt.setVisibility(View.VISIBLE);
		tvTmpCnt.setText(msg);
		
		if(mTmpCntTimer != null)mTmpCntTimer.cancel();
		mTmpCntTask = new TimerTask(){
			public void run(){
				// The Timer fires on its own thread, so the view change is posted to the UI
				// thread.
				base.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						closeTmpCnt();
					}	
	    		});				
			}
		};
		mTmpCntTimer = new Timer();
		mTmpCntTimer.schedule(mTmpCntTask,3000);
	}
	//*************************************************************************
	private void closeTmpCnt(){
		// Also used for a tap on the banner; it is fine if no timer is running.
		tvTmpCnt.setVisibility(View.GONE);
		tvTmpCnt.setText("");
		if(mTmpCntTimer != null)mTmpCntTimer.cancel();
		mTmpCntTimer=null;
		mTmpCntTask = null;
	}
	//*************************************************************************
	@Override
	public void confirmDialogResult(boolean result, int what, Object param) {
		// Cancelled dialogs do nothing. param carries the row map, the link map or the Location
		// given to pushConfirm.
		if(result){
			SkyDataMap chat = ((ChatCont)base).getChatInfo();
			SkyDataMap data = null;
			if(what == CONFIRM_WHAT_ASK_DEL_CNT){
				if(param != null)data = (SkyDataMap)param;
				
				SkyDataMap wparam = doc.git().getBaseParam();
				wparam.put("CHT_SEQ",     chat.getAsString("CHT_SEQ"));
				wparam.put("CHT_CNT_SEQ", data.getAsString("CHT_CNT_SEQ"));				
				
				SkyWebServiceCaller.webServiceAction(
						this,
						"maniam",
						"deleteChtDlg",
						wparam,
						true
						);
				
			}else if(what == CONFIRM_WHAT_ASK_SND_LNK){
				if(param != null)data = (SkyDataMap)param;
				
				SkyDataMap wparam = doc.git().getBaseParam();
				wparam.put("CHT_SEQ", chat.getAsString("CHT_SEQ"));
				// The link fields from data are merged into the request, and CNT becomes a
				// placeholder token for a file link or a folder link.
				wparam.putAllExceptMe(data);
	    	    if(data.isEqual("LNK_KND_CD","FILE")) wparam.put("CNT","#phase_google_filelnk#");
	    	    else                                  wparam.put("CNT","#phase_google_dirlnk#");
	    	    	
				// The reply goes through the send branch of webResultCallback; with no POS_LAT,
				// success also clears the composer.
				butSend.setEnabled(false);
				
				isGetting = true;
				
				SkyWebServiceCaller.webServiceAction(
						this,
						"maniam",
						"sendChatDlg",
						wparam,
						false
						);
			}else if(what == CONFIRM_WHAT_ASK_SND_POS){
				// param is the Location stored by LocationChanged.
				Location location = (Location)param;
		    	sendGpsChat(location);
		    	
			}

		}
	}
	//*************************************************************************
	private void showEtcIv(Bitmap bitmap){
		// The caller sets rawfile before calling; clearing emo_cd makes the photo the only
		// attachment.
		emo_cd = null;
		ivEtc.setImageBitmap(bitmap);
		layIvEtc.setVisibility(View.VISIBLE);		
	}
	//*************************************************************************
	private void showEtcIv(String emo_cd){
		// Choosing an emoticon drops any pending photo; the preview image loads through
		// ChangImgLoader under the emoIcoUrl key.
		this.emo_cd = emo_cd;
		rawfile     = null;
		
		ChangImgLoader.getInstance().addToList(emo_cd, ivEtc, R.string.emoIcoUrl,this);
		layIvEtc.setVisibility(View.VISIBLE);
	}
}
