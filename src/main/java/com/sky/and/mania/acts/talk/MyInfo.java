/*
 * Edits the current user's profile: nickname, status text, age, sex, profile picture, background
 * picture and, when enabled, a row of extra images; it also offers device release and quit.
 * onCreate copies the shared user info from doc.git() into the working map myinfo, builds the
 * views, then fills them, and the first doResume makes one-time server calls whose replies unlock
 * nickname editing and fill the image row. Nickname, status, age, sex and profile-picture changes
 * stay in myinfo and the pending file fields until the right header button runs saveAction.
 * Background and extra-image changes are uploaded as soon as the user confirms them. Every server
 * reply comes back through doWebResultCallback, keyed by the service id, while dialogs report back
 * through onDismiss, menuDialogCallback and confirmDialogResult.
 */
package com.sky.and.mania.acts.talk;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.acts.common.BoardImageViewer;
import com.sky.and.mania.acts.common.SimpleInputDialog;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.MenuDialog;
import com.sky.and.util.MenuDialogCallback;
import com.sky.and.util.Util;

import java.io.File;

/**
 * 유저 정보 변경 .
 * 
 */
public class MyInfo extends CommonActivity implements DialogInterface.OnDismissListener, MenuDialogCallback , ConfirmCallback, TextWatcher{
	/** 나이/성별 선택 RQ */
	private final static int AS_USR_AGE = 7458;
	/** 상태 입력 RQ */
	private final static int SI_USR_STS_INPUT = 7457;
	
	/** 앨범이동 RQ - 프로파일*/	
	private final static int REQ_ACT_GALLERY = 45456;	
	/** 카메라촬영 RQ- 프로파일*/
	private final static int REQ_ACT_CAMERA = 45457;

	/** 앨범이동 RQ - 백그라운드*/	
	private final static int REQ_ACT_GALLERY_BACK = 45458;	
	/** 카메라촬영 RQ- 백그라운드*/
	private final static int REQ_ACT_CAMERA_BACK = 45459;
	/** 앨범이동 RQ - 추가이미지*/	
	private final static int REQ_ACT_GALLERY_IMG = 45460;	
	/** 카메라촬영 RQ- 추가이미지*/
	private final static int REQ_ACT_CAMERA_IMG = 45461;
	
	/** 메뉴 선택 - 프로파일*/
	private final static int MENU_WHAT_PIC = 0x00002711;
	/** 메뉴 선택 - 백그라운드*/
	private final static int MENU_WHAT_BACK = 0x00002712;
	/** 메뉴 선택 -  추가이미지*/
	private final static int MENU_WHAT_IMG = 0x00002713;
	
	/** 확인창 - 해지 */
	private final static int CONFIRM_FREE_DEV = 222457;
	
	/** 확인창 - 로그아웃 */
	private final static int CONFIRM_EXIT = 222458;
	
	/** 확인창 - 백그라운드 */
	private final static int CONFIRM_WHAT_ASK_BKG_CHG = 65457;
	/** 확인창 - 이미지 추가*/
	private final static int CONFIRM_WHAT_ASK_IMG_ADD = 222459;

	/** 로드 여부 */
	private boolean isLoaded = false;
	
	/** 헤더버튼 */
	private View hdrLeft = null ; 
	/** 헤더버튼 */
	private View hdrRight = null ; 
	
	/** 프로파일 이미지 */
	private ImageView ivUsrImg = null;
	/** 백그라운드 이미지 */
	private ImageView ivBack = null;
	/** 닉레임타이틀 */
	private TextView tvNickTit = null;
	/** 닉네임 */
	private TextView tvNick = null;
	/** 닉네임  삽입*/
	private EditText etNick = null;
	/** 아이디 중복체크 버튼 */
	private Button butDupId = null;
	/** 이미지뷰 부모 */
	private View layImgs = null;
	/** 이미지 리스트 */
	private LinearLayout lstimgs = null;
	/** 이미지 추가 베튼 */
	private View butAddImg = null;
	
	/** 이메일 */
	private TextView tvEml = null;
	/** 상태 */
	private TextView tvUsrStsSt = null;
	/** 나이 */
	private TextView tvAge = null;
	/** 성별 */
	private TextView tvSex = null;
	/** 해지 */
	private View butFreeDev = null;
	/** 로그아웃 */
	private View butExit = null;
	
	/** 구매내역 */
	private View butPay = null;
	
	/** 사용자 정보 */
	private SkyDataMap myinfo = new SkyDataMap();
	/** 촬영 이미지 - 프로파일 */
	private File prflawfile = null;
	/** 이미지 삭제 - 프로파일*/
	private boolean delPrfImg = false;
	
	/** 촬영 이미지 - 백그라운드*/
	private File rawbackfile = null;
	/** 촬영 이미지 - 추가이미지 */
	private File rawImgs = null;
	
	/** 이미지 사용 여부 */
	private boolean isimgs = false; 

	/**
	 * 액티비티 생성
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Age, sex and status edits are written into this map, and the shared info in doc.git() is
		// only replaced after a successful save reply.
		myinfo.putAll(doc.git().getMyInfo()); 
		
		// Extra images are shown only when the Setting menu's flags exist and USR_IMG is not "N";
		// with no flag map isimgs stays false.
		SkyDataMap appflg = super.getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.setting.Setting"); 
		if(appflg != null)
			isimgs = !appflg.isEqual("USR_IMG", "N");
		
		// setUpLayout must run first because setUpData writes into the views it looks up.
		setUpLayout();
		setUpData();
		
		Log.d(tag,Util.getString(R.string.hello_world));
	}
	
	@Override protected void onNewIntent(Intent intent) {
		// When the activity is reused, the shared info is merged back into myinfo and the views
		// are refilled. Keys held only in myinfo, such as CHK_ID and OLD_NICK, are kept because
		// putAll only adds and overwrites.
		super.onNewIntent(intent);
		setIntent(intent);
		myinfo.putAll(doc.git().getMyInfo()); 
		setUpData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 레이아웃 셋팅과 액션을 담당한다.
	 */
	private void setUpLayout(){
		// Besides looking up each view, this sets this activity as the click handler for every
		// button and limits the nickname field with the ID input filters.
		setContentView(R.layout.act_myinfo);			//레이아웃 선언
		
		hdrLeft = findViewById(R.id.hdrLeft);
		hdrRight = findViewById(R.id.hdrRight);
		
		ivUsrImg = (ImageView)findViewById(R.id.ivUsrImg);
		ivBack = (ImageView)findViewById(R.id.ivBack);
		
		layImgs = findViewById(R.id.layImgs);
		lstimgs = (LinearLayout) findViewById(R.id.lstimgs);
		butAddImg = findViewById(R.id.butAddImg);
		
		
		tvNickTit = (TextView)findViewById(R.id.tvNickTit);
		tvNick = (TextView)findViewById(R.id.tvNick);
		etNick = (EditText)findViewById(R.id.etNick);
		butDupId = (Button)findViewById(R.id.butDupId);
		
		tvEml = (TextView)findViewById(R.id.tvEml);
		tvUsrStsSt = (TextView)findViewById(R.id.tvUsrStsSt);
		tvAge = (TextView)findViewById(R.id.tvAge);
		tvSex = (TextView)findViewById(R.id.tvSex);
		
		butFreeDev = findViewById(R.id.butFreeDev);
		butExit = findViewById(R.id.butExit);
		butPay = findViewById(R.id.butPay);
		
		findViewById(R.id.butUsrStsSt).setOnClickListener(this);
		findViewById(R.id.butAge).setOnClickListener(this);
		findViewById(R.id.butSex).setOnClickListener(this);
		
		hdrLeft.setOnClickListener(this);
		hdrRight.setOnClickListener(this);
		
		ivUsrImg.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		findViewById(R.id.butUsrImg).setOnClickListener(this);
		findViewById(R.id.butBackground).setOnClickListener(this);
		butFreeDev.setOnClickListener(this);
		butExit.setOnClickListener(this);
		butDupId.setOnClickListener(this);
		butPay.setOnClickListener(this);
		
		etNick.setFilters(Util.getIdFilters(this));
		// The image section and its add button are only made live when isimgs is set; otherwise
		// the layout's default visibility stays.
		if(isimgs){
			layImgs.setVisibility(View.VISIBLE);
		    
			butAddImg.setOnClickListener(this);
		}
		
		// This runs after the isimgs block so that in bypass mode it hides the email row, the
		// image section and the bottom buttons whatever isimgs decided.
		if(doc.git().isByPass()){
			findViewById(R.id.layEml).setVisibility(View.GONE);
			
			layImgs.setVisibility(View.GONE);
			butAddImg.setVisibility(View.GONE);
			
			findViewById(R.id.layButs).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 데이터를 셋팅한다.
	 */
	private void setUpData(){
		Log.d(tag, "myinfo:"+myinfo);
		// Both images load asynchronously by USR_SEQ through URL resources: the thumbnail goes
		// into the profile view and the background into ivBack.
		ChangImgLoader.getInstance().addToList(myinfo.getAsString("USR_SEQ"), ivUsrImg , R.string.prfThumbImgUrl , this);
		ChangImgLoader.getInstance().addToList(myinfo.getAsString("USR_SEQ"), ivBack , R.string.BkgImgUrl , this); 
				
		tvNick.setText(myinfo.getAsString("NICK"));
		
		// Accounts flagged GOL or KKO show a fixed join sentence in place of an email address; any
		// other flag shows EML.
		if(myinfo.isEqual("USR_FLG","GOL")){
			tvEml.setText(Util.getString(R.string.senten_google_join));
		} else if(myinfo.isEqual("USR_FLG","KKO")){
			tvEml.setText(Util.getString(R.string.senten_kakao_join));
		}else{ 
			tvEml.setText(myinfo.getAsString("EML"));
		}
		
		tvUsrStsSt.setText(myinfo.getAsString("USR_STS_ST"));
		tvAge.setText(myinfo.getAsString("AGE"));
		// Any value other than "M", including a missing SEX, is shown as female.
		if(myinfo.isEqual("SEX", "M"))
			tvSex.setText(Util.getString(R.string.word_male));
		else
			tvSex.setText(Util.getString(R.string.word_female));
	}
	
	protected boolean isCanBeforeLogin() {
		return true;
	}

	@Override
	public boolean aliveOrDie() {
		return true;
	}

	/**
	 * 실제 데이터를 로드 한다.
	 */
	@Override
	public void doResume() {
		// The guard keeps the loads to the first resume. Without it, coming back from the camera,
		// gallery or a dialog would rerun the getServerVersion reply, reset the nickname field and
		// CHK_ID, and drop unsaved edits.
		if( !isLoaded ){
			loadFromServer();
			isLoaded = true;
			
			  if(isimgs) 
				 loadUsrImgInfos();
		}
	}
	
	/**
	 * 이미지 리스트를 셋팅한다.
	 * 
	 * @param list - 리스트
	 */ 
	private void setUserImageView(SkyDataList list){ 
		// The row is rebuilt from scratch each time, so every server list fully replaces what was
		// shown.
		lstimgs.removeAllViews();
		for(int i = 0 ; i < list.size(); i++){
			// Each entry is marked X_YN = Y before it is handed to UserOneImg, and this activity
			// receives its clicks through OnSkyEvent.
			list.get(i).put("X_YN", "Y") ; 
			UserOneImg oi = new UserOneImg(list.get(i), this);
			oi.setOnSkyListener(this);
			
			// Zero width with weight 1 splits the row evenly; with three images each takes one
			// third of the width.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			 
			oi.setLayoutParams(lp);
			lstimgs.addView(oi);
		}
	} 
	
	
	/**
	 * 서버에서 데이터를 반환받는다.
	 */
	private void loadFromServer(){
		// A null base parameter map closes the screen instead of calling the server; every other
		// server call in this class does the same.
		SkyDataMap wparam = doc.git().getBaseParam();
		if(wparam == null){
			finish();
			return;
		}
		// On success the reply switches the nickname from a read-only label to an editable field;
		// see the getServerVersion branch of doWebResultCallback.
		SkyWebServiceCaller.webServiceAction(this, "maniam", "getServerVersion", wparam,false);
	} 
	
	/**
	 * 이미지를 로드한다.
	 */
	private void loadUsrImgInfos(){
		SkyDataMap wparam = doc.git().getBaseParam();
		if(wparam == null){
			finish();
			return;
		}
		// The reply arrives as getUserImageList and fills the image row.
		SkyWebServiceCaller.webServiceAction(this, "maniam", "getUserImageList", wparam,true);
	}
	
	@Override public void doPause() {}
	
	@Override
	public void onClick(View v){
		// Buttons are told apart by view id; ids with no branch here are ignored.
		int tid = v.getId() ;
		if(tid == R.id.butSex){
			// A substring test is used, so any INFO_LOCK value containing "sex" blocks the change
			// with a toast.
			SkyDataMap appflg = super.getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.setting.Setting"); 
			if(appflg != null){
				String lockst = appflg.getAsString("INFO_LOCK");
				if( lockst != null && lockst.indexOf("sex") >= 0 ){
					Util.toastShort(R.string.senten_cann_mod_sex);
					return ;
				}
			}
			// The sex dialog is created with AS_USR_AGE as its code, and onDismiss checks WHAT
			// against that same constant, so the two must stay matched.
			new SexSelectDialog(this, AS_USR_AGE).setOnDismissListener(this);
		}else if(tid == R.id.ivUsrImg || tid == R.id.butUsrImg){
			SkyDataList menulist = new SkyDataList();
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_camera));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_gallery));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_delete));
			new MenuDialog(this, MENU_WHAT_PIC, menulist, null);
		}else if(tid == R.id.ivBack  || tid == R.id.butBackground){
			SkyDataList menulist = new SkyDataList();
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_camera));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_gallery));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_delete));
			new MenuDialog(this, MENU_WHAT_BACK, menulist, null);
		}else if(tid == R.id.butAddImg){
			// The child count of the row is compared with the resource limit; with a limit of 4
			// and four images shown, the menu is not opened and a toast is shown instead. The
			// add-image menu has no delete entry, because images are deleted from each tile.
			if(lstimgs.getChildCount() >= getResources().getInteger(R.integer.appflag_usrimgs_max))
				Util.toastLong(R.string.senten_cann_add_usrimg);
			else {
				SkyDataList menulist = new SkyDataList();
				menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_camera));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_gallery));
				new MenuDialog(this, MENU_WHAT_IMG, menulist, null);
			}
		}else if(tid == R.id.hdrLeft){
			finish();
		}else if(tid == R.id.butUsrStsSt){
			// The status dialog opens pre-filled with the current status, and its text comes back
			// through onDismiss under SI_USR_STS_INPUT.
			new SimpleInputDialog(this, SI_USR_STS_INPUT ,
					Util.getString(R.string.inputhint_usr_sts), myinfo.getAsString("USR_STS_ST"), true)
					.setOnDismissListener(this);
		}else if(tid == R.id.hdrRight){
			saveAction();
		}else if(tid == R.id.butFreeDev){
			ConfirmDialog.pushConfirm(this, CONFIRM_FREE_DEV, Util.getString(R.string.senten_want_rel_dev),
					Util.getString(R.string.word_ok), Util.getString(R.string.word_cancel), null);
		}else if(tid == R.id.butExit){
			ConfirmDialog.pushConfirm(this, CONFIRM_EXIT, Util.getString(R.string.senten_want_quit_mania),
					Util.getString(R.string.word_ok), Util.getString(R.string.word_cancel), null);
		}else if(tid == R.id.butAge){
			// The age dialog opens at the current AGE and reports through onDismiss.
			new AgeSelectDialog(this, AS_USR_AGE, myinfo.getAsInt("AGE")).setOnDismissListener(this);
		}else if(tid == R.id.butDupId){
			checkNick();
		}else if(tid == R.id.butPay){
			// CLEAR_TOP with SINGLE_TOP reuses an existing payment screen in the task instead of
			// stacking a new one, and AS_POP is passed as "Y".
			Intent intent =  new Intent(this,doc.git().getPayActClass()) ;
			intent.putExtra("AS_POP", "Y");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	
	/**
	 * 닉네임을 체크한다.
	 */
	private void checkNick(){
		// The order of checks is: maximum length, then minimum length, then characters, and only
		// then the server duplicate check.
		String nick = etNick.getText().toString();
		try{
			// If reading the maximum throws, the exception is caught and the maximum check is
			// skipped, so only the minimum and character checks apply.
			if (nick.length() > getResources().getInteger(R.integer.appflag_nick_max)) {
				Util.toastShort(R.string.senten_toolong_nick);
				return;
			}
		}catch(Exception e ){
			
		}
		if (nick.length() >= getResources().getInteger(R.integer.appflag_nick_min)) {

			int i;
			for (i = 0; i < nick.length(); i++) {
				// Each UTF-16 char must be assigned in Unicode; the first undefined one stops the
				// check with a toast.
				if (!Character.isDefined(nick.charAt(i))) {
					Util.toastShort(Util.getString(R.string.senten_wrong_character));
					return;
				}
			}

			SkyDataMap param = new SkyDataMap();
			param.put("NICK", nick);
			param.put("MNA_CD", getResources().getString(R.string.ManiaCode));
			// The reply arrives as checkDupNick, which sets CHK_ID and, on success, records the
			// checked nickname in myinfo.
			SkyWebServiceCaller.webServiceAction(this, "maniam", "checkDupNick",param,true);
		} else {
			Util.toastShort(Util.getString(R.string.senten_tooshort_nick));
		}
	}
	
	/**
	 * 저장을 한다.
	 */
	private void saveAction(){
		// The save collects age, sex and status from myinfo, adds the nickname only if it was
		// checked, and sends the profile picture along if one is pending.
		SkyDataMap wparam = doc.git().getBaseParam();
		if(wparam == null){
			finish();
			return;
		}
		 
		// CHK_ID only exists once nickname editing is unlocked. If it is present but not "Y", the
		// typed nickname has not passed the duplicate check and the save is refused; if it is
		// absent, NICK is not sent.
		if(myinfo.checkSt("CHK_ID")){
			if( !myinfo.isEqual("CHK_ID", "Y")){
				Util.toastShort(R.string.senten_check_dup);
				return;
			}else{
				wparam.put("NICK", etNick.getText().toString());
			}
		}
		wparam.put("SEX", myinfo.getAsString("SEX"));
		wparam.put("AGE", myinfo.getAsString("AGE"));
		wparam.put("USR_STS_ST", myinfo.getAsString("USR_STS_ST"));
		
		// With no new picture a plain save is sent, carrying DEL_PRF_IMG = Y if delete was chosen
		// from the profile menu.
		if(prflawfile == null){
			if(delPrfImg)
				wparam.put("DEL_PRF_IMG", "Y");
			
			SkyWebServiceCaller.webServiceAction(this, "maniam", "saveUserInfo", wparam,true);
		}else{ 
			// The picked or captured image is first rewritten into the send temp file, and that
			// output is what gets size-checked and uploaded.
			File tofile = Util.getSendTmpFile(this);
				 tofile = Util.generateImageFileForSend(prflawfile, tofile);
				 
			// The limit is 7*1024*1024 = 7,340,032 bytes. A null result from the rewrite gets the
			// same too-big toast.
			if( tofile == null || tofile.length() > (7*1024*1024) ){
				Util.toastLong(R.string.senten_too_big_file);
			}else{
				SkyWebServiceCaller.webServiceAction(this, "maniam", "saveUserInfoFile", wparam,tofile,true);
			}
		}
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code pairs with one menu choice. Gallery results turn the returned URI into
		// a file path, and camera results read back the temp file whose tag ("prf", "bkg", "uimg")
		// matches the one given as EXTRA_OUTPUT in menuDialogCallback.
		if (requestCode == REQ_ACT_GALLERY && resultCode == RESULT_OK) {
			Uri selectedImageUri = data.getData();
			String selectedImagePath = Util.getImageMediaPath(this, selectedImageUri);
			prflawfile = new File(selectedImagePath);
			// The new profile picture is only previewed as a 500-pixel circle here; it is uploaded
			// by saveAction, and choosing a picture cancels an earlier delete.
			Bitmap bitmap = Util.getCircledBitmap(prflawfile,500);
			ivUsrImg.setImageBitmap(bitmap);
			delPrfImg = false;
		} else if (requestCode == REQ_ACT_CAMERA && resultCode == RESULT_OK) {
			 prflawfile = Util.tmpCameraFile(this,"prf");
			Bitmap bitmap = Util.getCircledBitmap(prflawfile, 500);
			ivUsrImg.setImageBitmap(bitmap);
			delPrfImg = false;
		} else if (requestCode == REQ_ACT_GALLERY_BACK && resultCode == RESULT_OK) {
			Uri selectedImageUri = data.getData();
			String selectedImagePath = Util.getImageMediaPath(this, selectedImageUri);
			rawbackfile = new File(selectedImagePath); 
			// A background is not previewed; the confirm dialog decides whether it is uploaded
			// right away in confirmDialogResult.
			ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_BKG_CHG, Util.getString(R.string.senten_wnat_back_img),
					Util.getString(R.string.word_ok), Util.getString(R.string.word_cancel), null);
		} else if (requestCode == REQ_ACT_CAMERA_BACK && resultCode == RESULT_OK) {
			rawbackfile = Util.tmpCameraFile(this,"bkg"); 
			ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_BKG_CHG, Util.getString(R.string.senten_wnat_back_img),
					Util.getString(R.string.word_ok), Util.getString(R.string.word_cancel), null);
		}else if (requestCode == REQ_ACT_GALLERY_IMG && resultCode == RESULT_OK) {
			Uri selectedImageUri = data.getData();
			String selectedImagePath = Util.getImageMediaPath(this,selectedImageUri);
			rawImgs = new File(selectedImagePath); 
			ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_IMG_ADD, Util.getString(R.string.senten_want_add_usrimg),
					Util.getString(R.string.word_ok), Util.getString(R.string.word_cancel), null);
		} else if (requestCode == REQ_ACT_CAMERA_IMG && resultCode == RESULT_OK) {
			rawImgs = Util.tmpCameraFile(this,"uimg");
			ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_IMG_ADD, Util.getString(R.string.senten_want_add_usrimg),
					Util.getString(R.string.word_ok), Util.getString(R.string.word_cancel), null);
		}
		// Every result, handled or not, is also passed to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnSkyEvent(SkyEvent se) {
		se.obj.getId();
		// These events come from the UserOneImg tiles; intValue holds the id of the tapped view
		// inside the tile and extraValue holds that image's map.
		int tid = se.intValue;
		
		if (tid == R.id.ivImg) {
			
			Log.d(tag, "R.id.ivImg : "+se.extraValue);
			// The viewer gets the whole user map plus FIL_SEQ of the tapped image, so it can open
			// at that image.
			Intent intent = new Intent(this,BoardImageViewer.class);
			intent.putExtra("DATA",myinfo.toTransString());
			intent.putExtra("imgseq" , ((SkyDataMap)se.extraValue).getAsString("FIL_SEQ"));
			
			startActivity(intent);
		} else if (tid == R.id.ivButton) {
			Log.d(tag, "R.id.ivButton : "+se.extraValue);
			
			SkyDataMap wparam = doc.git().getBaseParam();
			if(wparam == null){
				finish();
				return;
			}
			
			// The tile's map is merged over the base parameters so the server knows which image to
			// delete; the reply carries the new list.
			wparam.putAll((SkyDataMap)se.extraValue);
			
			SkyWebServiceCaller.webServiceAction(this, "maniam", "deleteUsrImg", wparam , true);
		}
		
	}
	
	@Override 
	public void doWebResultCallback(final String module, final String id, final int resultcode,
			final SkyDataMap result , final SkyDataMap param ) {

		// On success the server's myinfo becomes the shared info, and the local map is rebuilt
		// from it, which drops CHK_ID and OLD_NICK. The cached profile images are cleared so they
		// reload before the screen closes.
		if ( id.equals("saveUserInfo") || id.equals("saveUserInfoFile") ){
			if (resultcode == 1) {
				myinfo = result.getAsSkyMap("myinfo");
				doc.git().setMyInfo(myinfo);				
				myinfo = new SkyDataMap(); 
				myinfo.putAll(doc.git().getMyInfo()); 
				 	
				ChangImgLoader.getInstance().deleteCache(myinfo.getAsString("USR_SEQ"), R.string.PrfImgUrl, this);
				ChangImgLoader.getInstance().deleteCache(myinfo.getAsString("USR_SEQ"), R.string.prfThumbImgUrl, this);
				
				Util.toastShort(R.string.senten_proccess_done);
				
				setUpData();
				
				finish();
			} else {
				// A server ErrSt message is shown in preference to the generic network error; the
				// same pattern repeats in the branches below.
				if(result != null && result.checkSt("ErrSt"))
					Util.toastShort(result.getAsString("ErrSt"));
				else
					Util.toastShort(R.string.err_inet_com);
			}
		}else if (id.equals("freeDev")) {
            if (resultcode == 1) {
                // A release clears the local database and stored doc data, reloads the user info
                // and ends the process with System.exit(1).
                DbHelper.getInstance().clearDatabase();
                Util.truncateDocDat();
                doc.git().reloadMyInfo();
                Util.toastShort(R.string.senten_proccess_done);
                System.exit(1);
            }else if(resultcode == -15){ 
                if( result != null && result.checkSt("ErrSt") )
                    Util.toastShort(result.getAsString("ErrSt"));
                else Util.toastShort(R.string.senten_cann_bad_release);
                
                finish();
            }else {
                if( result != null && result.checkSt("ErrSt") )
                    Util.toastShort(result.getAsString("ErrSt"));
                else Util.toastShort(R.string.err_inet_com);
            }
        }else if (id.equals("exitUsr")) {
            // Codes 1 and 2 are handled the same way: the local data is wiped and the process
            // ends.
            if (resultcode == 1) {
                DbHelper.getInstance().clearDatabase();
                Util.truncateDocDat();
                doc.git().reloadMyInfo();
                Util.toastShort(R.string.senten_proccess_done);
                System.exit(1);
            }else if (resultcode == 2) {
                DbHelper.getInstance().clearDatabase();
                Util.truncateDocDat();
                doc.git().reloadMyInfo();
                Util.toastShort(R.string.senten_proccess_done);
                System.exit(1);
            }else if(resultcode == -15){ 
                if( result != null && result.checkSt("ErrSt") )
                    Util.toastShort(result.getAsString("ErrSt"));
                else Util.toastShort(R.string.senten_cann_bad_release);
            }else {
                if( result != null && result.checkSt("ErrSt") )
                    Util.toastShort(result.getAsString("ErrSt"));
                else Util.toastShort(R.string.err_inet_com);
            }
        }else if (id.equals("setBkgNull")) {
			// The result code is not checked: the cached background is dropped and requested
			// again, so the view shows whatever the server now holds.
			ChangImgLoader.getInstance().deleteCache(myinfo.getAsString("USR_SEQ"), R.string.BkgImgUrl, this);
			ChangImgLoader.getInstance().addToList(myinfo.getAsString("USR_SEQ"), ivBack , R.string.BkgImgUrl , this); 
		}else if (id.equals("setBkgImg")) {
			ChangImgLoader.getInstance().deleteCache(myinfo.getAsString("USR_SEQ"), R.string.BkgImgUrl, this);
			ChangImgLoader.getInstance().addToList(myinfo.getAsString("USR_SEQ"), ivBack , R.string.BkgImgUrl , this); 
		} else if (id.equals("addUserImage")) {

			// Add and delete replies both carry the user's full current image list, which replaces
			// the row.
			if (resultcode == 1) {

				SkyDataList list = result.getAsSkyList("list");
				setUserImageView(list);
			} else {
				if( result != null && result.checkSt("ErrSt") )
					Util.toastShort(result.getAsString("ErrSt"));
				else Util.toastShort(R.string.err_inet_com);
			} 
		} else if (id.equals("deleteUsrImg")) {

			if (resultcode == 1) {

				SkyDataList list = result.getAsSkyList("list");
				setUserImageView(list);
			} else {
				if( result != null && result.checkSt("ErrSt") )
					Util.toastShort(result.getAsString("ErrSt"));
				else Util.toastShort(R.string.err_inet_com);
			} 
		} else if (id.equals("checkDupNick")) {
			// On success the checked name becomes NICK, taken from the request's param, so
			// afterTextChanged treats it as accepted while the field still holds it.
			if (resultcode == 1) {
				butDupId.setVisibility(View.INVISIBLE);
				Util.toastShort(R.string.senten_can_usenick);
				myinfo.put("CHK_ID", "Y");
				myinfo.put("NICK", param.getAsString("NICK"));
			} else if (resultcode == -1) { 
				butDupId.setVisibility(View.VISIBLE);
				
				if( result != null && result.checkSt("ErrSt") )
					Util.toastShort(result.getAsString("ErrSt"));
				else Util.toastShort(R.string.senten_cann_usenick);
				
				myinfo.put("CHK_ID", "N");
			} else {
				if( result != null && result.checkSt("ErrSt") )
					Util.toastShort(result.getAsString("ErrSt"));
				else Util.toastShort(R.string.err_inet_com);
			}
		} else if (id.equals("getServerVersion")) {
			if (resultcode == 1) {

				tvNickTit.setTextColor(getResources().getColor(R.color.color_text_str));
				tvNick.setTextColor(getResources().getColor(R.color.color_text_str));
				
				// The label is swapped for the editable field together with its check button.
				tvNick.setVisibility(View.GONE);
				etNick.setVisibility(View.VISIBLE);
				butDupId.setVisibility(View.VISIBLE);
				
				// The watcher is added before setText, so filling the field already runs
				// afterTextChanged.
				etNick.addTextChangedListener(this); 
				etNick.setText(myinfo.getAsString("NICK"));
				
				// OLD_NICK keeps the starting name so returning to it never needs a check. The
				// explicit afterTextChanged call then hides the check button because the text
				// equals NICK.
				myinfo.put("CHK_ID", "Y");
				myinfo.put("OLD_NICK", myinfo.getAsString("NICK"));
				afterTextChanged(etNick.getEditableText());
			}
		}else if (id.equals("getUserImageList")) {
			if (resultcode == 1) {
				SkyDataList list = result.getAsSkyList("list");
				setUserImageView(list);
			} 
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Each dialog type is recognised by its class; a RESULT of CANCEL leaves myinfo and the
		// views unchanged.
		if (dialog instanceof AgeSelectDialog) {
			@SuppressWarnings("rawtypes")
			SkyDataMap res = ((AgeSelectDialog)dialog).getResponse(); 
			if (!res.isEqual("RESULT", "CANCEL")) {
				// Age is stored as an int and shown by reading it back as a string.
				myinfo.put("AGE", res.getAsInt("AGE"));
				tvAge.setText(myinfo.getAsString("AGE"));
			}
		} else if (dialog instanceof SimpleInputDialog) {
			@SuppressWarnings("rawtypes")
			SkyDataMap res = ((SimpleInputDialog)dialog).getResponse();
			
			if (!res.isEqual("RESULT", "CANCEL")) {
				// The WHAT code ensures only the status input updates USR_STS_ST.
				if (res.getAsInt("WHAT") == SI_USR_STS_INPUT) {
					myinfo.put("USR_STS_ST", res.getAsString("CNT"));
					tvUsrStsSt.setText(myinfo.getAsString("USR_STS_ST"));
				}
			}
		}else if (dialog instanceof SexSelectDialog) {
			@SuppressWarnings("rawtypes")
			SkyDataMap res = ((SexSelectDialog)dialog).getResponse(); 
			if (!res.isEqual("RESULT", "CANCEL")) {
				if (res.getAsInt("WHAT") == AS_USR_AGE) {
					myinfo.put("SEX", res.getAsString("SEX"));
					if(myinfo.isEqual("SEX", "M"))
						tvSex.setText(Util.getString(R.string.word_male));
					else
						tvSex.setText(Util.getString(R.string.word_female));
				}
			}
		}
		
	}

	@Override
	public void menuDialogCallback(int forwhat, int resultIdx, Object parameter) {
		// resultIdx is the string resource id of the chosen menu item, which is why it is compared
		// with R.string.menu_* values.
		if (forwhat == MENU_WHAT_PIC) {
			if (resultIdx == R.string.menu_camera) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Any earlier capture at the temp path is deleted first, so a result read back in
				// onActivityResult comes from this capture.
				File tmpfile = Util.tmpCameraFile(this,"prf");
				if(tmpfile.exists())
					tmpfile.delete();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpfile));
				startActivityForResult(intent, REQ_ACT_CAMERA);
			}
			if (resultIdx == R.string.menu_gallery) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(galleryIntent, REQ_ACT_GALLERY);
			}
			if (resultIdx == R.string.menu_delete) {
				// Delete only marks the profile picture for removal and shows the placeholder; the
				// server learns of it at save time through DEL_PRF_IMG.
				delPrfImg = true;
				prflawfile = null;
				ivUsrImg.setImageResource(R.drawable.unkown_prf);
			}
		} else if (forwhat == MENU_WHAT_BACK) {
			if (resultIdx == R.string.menu_camera) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File tmpfile = Util.tmpCameraFile(this,"bkg");
				if(tmpfile.exists())
					tmpfile.delete();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpfile));
				startActivityForResult(intent, REQ_ACT_CAMERA_BACK);
			}
			if (resultIdx == R.string.menu_gallery) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(galleryIntent, REQ_ACT_GALLERY_BACK);
			}
			if (resultIdx == R.string.menu_delete) {
				prflawfile = null;
				 
				// Unlike the profile delete, a background delete is sent to the server at once as
				// setBkgNull.
				SkyDataMap wparam = doc.git().getBaseParam();
				if(wparam == null){
					finish();
					return;
				}
				SkyWebServiceCaller.webServiceAction(this, "maniam", "setBkgNull", wparam,true);
			}
		}else if (forwhat == MENU_WHAT_IMG) {
			if (resultIdx == R.string.menu_camera) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				File tmpfile = Util.tmpCameraFile(this,"uimg");
				if(tmpfile.exists())
					tmpfile.delete();
				
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpfile));
				startActivityForResult(intent, REQ_ACT_CAMERA_IMG);
			}
			if (resultIdx == R.string.menu_gallery) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(galleryIntent, REQ_ACT_GALLERY_IMG);
			} 
		}
	}

	@Override
	public void confirmDialogResult(boolean result, int what, Object param) {
		// Only a positive answer acts; cancelling leaves the pending rawbackfile or rawImgs
		// unsent.
		if (result) {
			if (what == CONFIRM_FREE_DEV) {
				
				SkyDataMap wparam = doc.git().getBaseParam();
				if(wparam == null){
					finish();
					return;
				}
				// Both release and quit send this device's id with the base parameters.
				wparam.put("DEV_ID", doc.git().getDevId());
				
				SkyWebServiceCaller.webServiceAction(this, "maniam", "freeDev", wparam,true);
			} else if (what == CONFIRM_EXIT) {
				
				SkyDataMap wparam = doc.git().getBaseParam();
				if(wparam == null){
					finish();
					return;
				}
				wparam.put("DEV_ID", doc.git().getDevId());
				
				SkyWebServiceCaller.webServiceAction(this, "maniam", "exitUsr", wparam,true);
			}else if (what == CONFIRM_WHAT_ASK_BKG_CHG) {
				
				SkyDataMap wparam = doc.git().getBaseParam();
				if(wparam == null){
					finish();
					return;
				}
				 
				// Same rewrite and 7,340,032-byte limit as the profile upload in saveAction; the
				// reply reloads the background view.
				File tofile = Util.getSendTmpFile(this);
					 tofile = Util.generateImageFileForSend(rawbackfile, tofile);
					 
				if( tofile == null || tofile.length() > (7*1024*1024) ){
					Util.toastLong(R.string.senten_too_big_file);
				}else{
					SkyWebServiceCaller.webServiceAction(this, "maniam", "setBkgImg", wparam,tofile,true);
				}
			} else if (what == CONFIRM_WHAT_ASK_IMG_ADD) {
				
				SkyDataMap wparam = doc.git().getBaseParam();
				if(wparam == null){
					finish();
					return;
				}
				 
				// The extra image goes through the same rewrite and size limit; the reply rebuilds
				// the image row.
				File tofile = Util.getSendTmpFile(this);
					tofile = Util.generateImageFileForSend(rawImgs, tofile);
					 
				if( tofile == null || tofile.length() > (7*1024*1024) ){
					Util.toastLong(R.string.senten_too_big_file);
				}else{
					SkyWebServiceCaller.webServiceAction(this, "maniam", "addUserImage", wparam,tofile,true);
				} 
			}
		}
	}

	
	@Override
	public void afterTextChanged(Editable s) {
		// The field is compared with NICK, the last accepted name, and with OLD_NICK, the starting
		// name, to decide whether a duplicate check is needed.
		String str = s.toString();
		
		// Trace: OLD_NICK "sky", typing "skyx" sets N and shows the button; after "skyx" passes,
		// NICK is "skyx" and N becomes Y; editing back to "sky" keeps Y because it matches
		// OLD_NICK.
		if (myinfo.isEqual("CHK_ID", "Y")) {
			if (myinfo.isEqual("NICK", str) || myinfo.isEqual("OLD_NICK", str) ){
				butDupId.setVisibility(View.INVISIBLE);
			}else {
				myinfo.put("CHK_ID", "N");
				butDupId.setVisibility(View.VISIBLE);
			}
		} else {
			// Typing back to an accepted name restores Y without another server check.
			if (myinfo.isEqual("NICK", str) || myinfo.isEqual("OLD_NICK", str)) {
				myinfo.put("CHK_ID", "Y");
				butDupId.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) { 
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
