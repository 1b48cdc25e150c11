/*
 * Collects the profile fields for a new account and submits them to the "maniam" web service. The
 * "DATA" extra is parsed into the shared data map, and its USR_FLG decides which email and
 * password fields are shown. A registration request is only sent once the nickname has passed the
 * checkDupNick request, which sets CHK_ID to "Y"; editing the nickname afterwards resets that
 * flag. doRegist validates the visible fields, encrypts them with a fresh key and sends
 * regNewWithDevid. doWebResultCallback handles both replies: on success it stores the returned
 * user info and goes home, and on -1 it offers a way back to JoinSelect.
 */
package com.sky.and.mania.acts.join;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.acts.talk.AgeSelectDialog;
import com.sky.and.mania.acts.talk.SexSelectDialog;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.Util;

/**
 * MANIA 가족신청 양식
 */
public class JoinForm extends CommonActivity 
	implements DialogInterface.OnDismissListener, TextWatcher, ConfirmCallback {

	/**
	 * Request code passed to both the age and sex dialogs; onDismiss checks it on the sex result.
	 */
	private static final int AS_USR_AGE = 7458;
	/**
	 * Identifies the "already joined" confirm dialog in confirmDialogResult.
	 */
	private static final int CONFIRM_TO_LOGIN = 243342;
	private TextView hdrTitle = null;
	private EditText etNick = null;
	private Button butDupId = null;
	private EditText etEml = null;
	private TextView tvEmlKind = null;
	private View layPwd = null;
	private EditText etPwd = null;
	private EditText etPwdC = null;
	private TextView tvAge = null;
	private TextView tvSex = null;
	private String usr_flg = "NOR";

	/**
	 * Holds the parsed DATA fields plus this screen's working state: CHK_ID, the checked NICK, and
	 * SEX and AGE.
	 */
	private SkyDataMap data = new SkyDataMap();

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		String tdata = getIntent().getStringExtra("DATA");

		data.parseFromTransSt(tdata);
		usr_flg = data.getAsString("USR_FLG");

		// The layout must be built first because setUpData writes into the views it looks up.
		setLayout();
		setUpData();
	}

	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		String tdata = getIntent().getStringExtra("DATA");
		data.parseFromTransSt(tdata);
		usr_flg = data.getAsString("USR_FLG");
		// The views already exist, so only the data is reapplied.
		setUpData();
	}
	
	@Override
	public void onBackPressed() { 
		goBack();
	}

	/**
	 * 레이아웃 설정
	 */
	private void setLayout(){
		setContentView(R.layout.act_join_form);

		/* getting ids */
		hdrTitle = (TextView) findViewById(R.id.hdrTitle);
		etNick = (EditText) findViewById(R.id.etNick);
		butDupId = (Button) findViewById(R.id.butDupId);
		etEml = (EditText) findViewById(R.id.etEml);
		tvEmlKind = (TextView) findViewById(R.id.tvEmlKind);
		layPwd = findViewById(R.id.layPwd);
		etPwd = (EditText) findViewById(R.id.etPwd);
		etPwdC = (EditText) findViewById(R.id.etPwdC);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvSex = (TextView) findViewById(R.id.tvSex);

		/* main process */		
		etNick.setFilters(Util.getIdFilters(this));
		etNick.addTextChangedListener(this);
		
		/* Listeners */
		butDupId.setOnClickListener(this);
		findViewById(R.id.butAge).setOnClickListener(this);
		findViewById(R.id.butSex).setOnClickListener(this);
		findViewById(R.id.hdrLeft).setOnClickListener(this);
		findViewById(R.id.butBack).setOnClickListener(this);
		findViewById(R.id.butStart).setOnClickListener(this);
	}

	/**
	 * 데이터 설정
	 */
	private void setUpData(){ 
		hdrTitle.setText(Util.getString(R.string.senten_mania_join));

		// For "NOR" with a preset email, the email is shown read-only and the password block is
		// hidden. Without a preset email, the email field is editable and the password block keeps
		// the layout's visibility.
		if(usr_flg.equals("NOR")){
			if(data.checkSt("EML")){
				etEml.setVisibility(View.GONE);
				tvEmlKind.setVisibility(View.VISIBLE);
				tvEmlKind.setText(data.getAsString("EML"));
				etEml.setText(data.getAsString("EML"));
				layPwd.setVisibility(View.GONE);
			}else{
				etEml.setVisibility(View.VISIBLE);
				tvEmlKind.setVisibility(View.GONE);
			}
		}else{
			etEml.setVisibility(View.GONE);
			tvEmlKind.setVisibility(View.VISIBLE);
			if(usr_flg.equals("FAC")){
				tvEmlKind.setText( Util.getString(R.string.senten_facebook_join) );
				layPwd.setVisibility(View.GONE);
			}else if(usr_flg.equals("GOL")){
				tvEmlKind.setText( Util.getString(R.string.senten_google_join) );
				layPwd.setVisibility(View.GONE);
			}else if(usr_flg.equals("KKO")){
				tvEmlKind.setText( Util.getString(R.string.senten_kakao_join) );
				layPwd.setVisibility(View.GONE);
				// The nickname is prefilled here, but CHK_ID is not set, so it still has to pass
				// the duplicate check.
				etNick.setText(data.getAsString("NICK"));
			}
			etEml.setText(data.getAsString("EML"));
		}

		// Defaults apply only when the fields are missing, so a passed-in value wins; any SEX
		// other than "M" is displayed as female.
		if( !data.checkSt("SEX") ) data.put("SEX", "M"); // 남
		if( !data.checkSt("AGE") ) data.put("AGE", "24"); // 24살
		
		tvAge.setText( data.getAsString("AGE") );
		if( data.isEqual("SEX", "M") ){
			tvSex.setText( Util.getString(R.string.word_male) );
		}else{
			tvSex.setText( Util.getString(R.string.word_female) );
		}
	}

	@Override
	public void OnSkyEvent(SkyEvent se) { }
	@Override public boolean aliveOrDie() { return true; }
	@Override public void doResume() { }
	@Override public void doPause() { }

	@Override
	public void onClick(View v) {
		int tid = v.getId();
		if(tid == R.id.butStart){
			doRegist();
		}else if(tid == R.id.hdrLeft || tid == R.id.butBack){
			goBack();
		} else if(tid == R.id.butSex){
			// Both dialogs report back through onDismiss, which reads their response.
			SexSelectDialog dlg = new SexSelectDialog(this, AS_USR_AGE);
			dlg.setOnDismissListener(this);
		} else if(tid == R.id.butAge){
			// The current age is passed so the dialog can start from it.
			AgeSelectDialog dlg = new AgeSelectDialog(this, AS_USR_AGE, data.getAsInt("AGE"));
			dlg.setOnDismissListener(this);
		} else if(tid == R.id.butDupId){
			checkNick();
		}
	}
	
	private void goBack(){
		Intent intent = new Intent(this, JoinSelect.class);
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		startActivity(intent);
		finish();
	}
	
	/**
	 * 닉네임 체크
	 */
	private void checkNick(){
		// Validation rejects text over appflag_nick_max (this check is inside the try) or under
		// appflag_nick_min, and any character for which Character.isDefined is false. Only a
		// nickname passing all of these is sent to the server.
		String tid = etNick.getText().toString();
		try{
			if(tid.length() > getResources().getInteger(R.integer.appflag_nick_max)){
				Util.toastShort(Util.getString(R.string.senten_toolong_nick));
				return;
			}
		}catch(Exception e){ }

		if(tid.length() >= getResources().getInteger(R.integer.appflag_nick_min)){
			for(int i=0; i<tid.length(); i++){
				if(Character.isDefined(tid.charAt(i)) == false){
					Util.toastShort(Util.getString(R.string.senten_wrong_character));
					return;
				}
			}
			SkyDataMap param = new SkyDataMap();
			param.put("NICK", tid);
			param.put("MNA_CD", getResources().getString(R.string.ManiaCode));
			// The reply arrives asynchronously in doWebResultCallback under id "checkDupNick".
			SkyWebServiceCaller.webServiceAction(this, "maniam", "checkDupNick", param, true);
		}else{
			Util.toastShort(Util.getString(R.string.senten_tooshort_nick));
		}
	}

	/**
	 * 가입하기
	 */
	private void doRegist(){
		// CHK_ID becomes "Y" only after a successful checkDupNick and drops back to "N" on any
		// edit, so this blocks unchecked nicknames.
		if( data.isEqual("CHK_ID", "Y") == false ){
			Util.toastShort( R.string.senten_check_dup );	// 닉네임 중복체크를 하세요
		}else{
			SkyDataMap info = new SkyDataMap();
			info.put("MNA_CD", getResources().getString(R.string.ManiaCode));
			info.put("NICK", etNick.getText().toString().trim());
			info.put("SEX", data.getAsString("SEX"));
			info.put("AGE", data.getAsString("AGE"));
			info.put("EML", etEml.getText() );
			info.put("PWD", etPwd.getText() );
			info.put("PWD_CHK", etPwdC.getText() );
			info.put("PKG", doc.git().getPkgName());
			info.put("USR_FLG", usr_flg);

			// NICK, AGE and SEX are required. The length is rechecked because the trimmed nickname
			// is what gets sent.
			if( info.checkSt("NICK") && info.checkSt("AGE") && info.checkSt("SEX") ){
				if( info.getAsString("NICK").length() > getResources().getInteger(R.integer.appflag_nick_max)){
					Util.toastShort( R.string.senten_toolong_nick );
					return;
				}
				// The password is checked only while its block is visible; setUpData hides it for
				// a preset email and for "FAC", "GOL" and "KKO".
				if( layPwd.getVisibility() == View.VISIBLE ){
					if( info.checkSt("PWD") == false ) { Util.toastShort( R.string.senten_check_field ); return; }
					if( info.isEqual("PWD", info.getAsString("PWD_CHK")) == false ){
						Util.toastShort( R.string.senten_pwd_notmatch );	// 비밀번호와 비밀번호 확인이 일치하지 않습니다.
						return;
					}
				}
				// The email format is checked only when the user could type it.
				if( etEml.getVisibility() == View.VISIBLE ){
					if( !Util.isEmail(info.getAsString("EML"))){
						Util.toastShort( R.string.senten_email_invalid );	// 이메일 주소가 유효하지 않습니다.
						return;
					}
				}
			}else{
				Util.toastShort( R.string.senten_check_field );	// 필드를 확인하세요
				return;
			}

			/*
			 * 신규 유저 등록요청
			 */
			info.put("DEV_ID", doc.git().getDevId());
			String enckey = Util.makeEncKey();
			SkyDataMap encparam = new SkyDataMap();
			encparam.put("TOKEN", enckey);
			String encstr = Util.encAria(info, enckey);
			encparam.put("DATA", encstr);
			SkyWebServiceCaller.webServiceAction(this, "maniam", "regNewWithDevid", encparam, true);
		}
	}

	@Override
	public void doWebResultCallback(String module, String id, int resultcode,
        SkyDataMap result, SkyDataMap param) {
		if( id.equals("checkDupNick") ){
			// A result of 1 means the name is free, -1 means it is taken, and anything else is a
			// failure that leaves CHK_ID as it was.
			if(resultcode == 1){
				butDupId.setVisibility(View.INVISIBLE);
				Util.toastShort(R.string.senten_can_usenick);	// 쓸 수 있는 닉네임
				data.put("CHK_ID", "Y");
				// The nickname is taken from the request params, i.e. the text that was checked,
				// so afterTextChanged can compare edits against it.
				data.put("NICK", param.getAsString("NICK"));
			}else if(resultcode == -1){
				butDupId.setVisibility(View.VISIBLE);
				if( result != null && result.checkSt("ErrSt") ){
					Util.toastShort( result.getAsString("ErrSt") );
				}else{
					Util.toastShort(R.string.senten_cann_usenick);	// 쓸 수 없는 닉네임
				}
				data.put("CHK_ID", "N");
				data.remove("NICK");
			}else{
				if( result != null && result.checkSt("ErrSt") ){
					Util.toastShort( result.getAsString("ErrSt") );
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
		} else if( id.equals("regNewWithDevid") ){
			// On success the returned myinfo becomes the current user and the result is OK before
			// moving on.
			if(resultcode == 1){ // success
				SkyDataMap myinfo = result.getAsSkyMap("myinfo");
				doc.git().setMyInfo(myinfo);
				setResult(Activity.RESULT_OK);

				// This navigates home first; the profile cache cleanup below runs after that call,
				// keyed by the new USR_SEQ.
				doAfterRegister();

				if(param.checkSt("PRF_URL")) { // remove saved profile picture
					ChangImgLoader.getInstance().deleteCache(myinfo.getAsString("USR_SEQ"), R.string.PrfImgUrl, this);
					ChangImgLoader.getInstance().deleteCache(myinfo.getAsString("USR_SEQ"), R.string.prfThumbImgUrl, this);

				}
			}else if(resultcode == -1){
				String msg = Util.getString(R.string.senten_joined_user_mania);
				String ok = Util.getString(R.string.word_login);
				String cancel = Util.getString(R.string.word_close);
				SkyDataMap params = null;

				ConfirmDialog.pushConfirm(
						this, CONFIRM_TO_LOGIN, msg, ok, cancel, params);
			} else { // error
				if( result != null && result.checkSt("ErrSt") ){
					Util.toastShort( result.getAsString("ErrSt") );
				} else {
					Util.toastShort(R.string.err_inet_com);
				}
			}
		}
	}

	private void doAfterRegister(){
		// Runs doPutIdProcess before leaving for the home screen.
		doc.git().doPutIdProcess();
		startMania();
	}

	public void startMania(){
		Log.d( tag, "public void startLogin()" );
		super.goToHomeAndMyFinish();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// A "CANCEL" result returns early and leaves data unchanged. Age is stored as an int and
		// shown through getAsString. A sex result is applied only when WHAT equals AS_USR_AGE.
		SkyDataMap res = null;
		if( dialog instanceof AgeSelectDialog ){
			res = ((AgeSelectDialog) dialog).getResponse();
			if( res.isEqual( "RESULT", "CANCEL" ) ) return;
			data.put("AGE", res.getAsInt("AGE"));
			tvAge.setText(data.getAsString("AGE"));
		} else if( dialog instanceof SexSelectDialog ){
			res = ((SexSelectDialog) dialog).getResponse();
			if( res.isEqual( "RESULT", "CANCEL" ) ) return;
			if( res.getAsInt("WHAT") == AS_USR_AGE ){
				data.put("SEX", res.getAsString("SEX"));
				if( data.isEqual("SEX", "M") ){
					tvSex.setText( Util.getString(R.string.word_male) );
				}else{
					tvSex.setText( Util.getString(R.string.word_female) );
				}
			}			
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	@Override
	public void afterTextChanged(Editable s) {
		// For example, after "abc" is checked, typing "abcd" sets CHK_ID to "N" and shows the
		// check button again. Deleting back to "abc" does not restore "Y", because NICK was
		// removed.
		String str = s.toString();
		if( data.isEqual("CHK_ID", "Y") ){
			if( data.isEqual("NICK", str) == false ){
				data.put("CHK_ID", "N");
				data.remove("NICK");
				butDupId.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void confirmDialogResult(boolean result, int what, Object param) {
		// Only a positive answer to CONFIRM_TO_LOGIN navigates; choosing close just dismisses the
		// dialog.
		if(result){
			if(what == CONFIRM_TO_LOGIN){ // 풀 로그인 화면으로 이동
				Intent intent = new Intent(this, JoinSelect.class);
				intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				startActivity(intent);
				finish();
			}
		}
	}
}
