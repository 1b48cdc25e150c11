/*
 * Lets the user give a PST amount to another user, identified by the TAR_SEQ extra. onCreate and
 * onNewIntent store that sequence in tar and queue the background image. Every doResume requests
 * the target's profile and the user's own balance through getUserForPst and queues the profile
 * thumbnail. The reply replaces tar with the server profile, fills the labels through
 * setDetailInfo and prefills the amount through setPntInfo. The give button checks the amount and
 * asks for confirmation; confirmDialogResult then sends an encrypted givePst request, and a
 * successful reply closes the screen. The image-loader callbacks crop the thumbnail to a circle
 * and choose a cache lifetime for each URL id.
 */
package com.sky.and.mania.acts.cas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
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
import com.sky.and.util.ChangImgLoaderInterface;
import com.sky.and.util.CodeData;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.Util;

public class PstGive extends CommonActivity  implements ConfirmCallback, ChangImgLoaderInterface{
	// UI components
	private final int CONFIRM_WHAT_GIVE = 10002;
	private View hdrLeft 			= null;
	private TextView hdrTitle 		= null;
	
	private ImageView ivBkg		 	= null;
	private ImageView ivUsrImg 		= null;
	private TextView tvNick 		= null;
	private TextView tvPurSt  		= null;
	private TextView tvEtcs  		= null;
	private TextView tvUsrStsSt 	= null;
	private EditText etPstAmt		= null;

	private Button butGive = null;
	
	private TextView txtPstInfo 	= null;
	private Button butPst 			= null;

	// variables
	private boolean isLoaded		= false;
	/**
	 * Holds only USR_SEQ from the intent at first. A successful getUserForPst reply replaces it
	 * with the full profile.
	 */
	private SkyDataMap tar			= new SkyDataMap();
	/**
	 * Read from the NMC_SEQ extra in setUpData and sent unchanged in the givePst request; it is
	 * null when the extra is absent.
	 */
	private String nmcseq 			= null;

	// life cycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The slide-up entry pairs with the slide-down exit set in finish.
		overridePendingTransition(R.anim.slide_up_in, 0);
		String tar_seq = getIntent().getStringExtra("TAR_SEQ");
		tar.put("USR_SEQ", tar_seq);
		setUpLayout();
		setUpData();
	}
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); 
        tar = new SkyDataMap();
        isLoaded = false;
		String tar_seq = getIntent().getStringExtra("TAR_SEQ");
		tar.put("USR_SEQ", tar_seq);
        setUpData();
	}
	@Override public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.slide_down_out);	
	}
	@Override public void onBackPressed() {
		super.onBackPressed();
	}
	@Override protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * Upper limit for the amount that setPntInfo prefills.
	 */
	private final int START_PST_NUM = 50;

	// initial layout setup
	private void setUpLayout(){
		setContentView(R.layout.act_give_pst);
		hdrTitle	= (TextView)findViewById(R.id.hdrTitle);
		hdrLeft	= findViewById(R.id.hdrLeft);
		hdrLeft.setOnClickListener(this);

		ivBkg		= (ImageView)findViewById(R.id.ivBkg);
		ivUsrImg	= (ImageView)findViewById(R.id.ivUsrImg);

		tvNick 		= (TextView)findViewById(R.id.tvNick);
		tvPurSt   	= (TextView)findViewById(R.id.tvPurSt);
		tvEtcs     	= (TextView)findViewById(R.id.tvEtcs);
		tvUsrStsSt	= (TextView)findViewById(R.id.tvUsrStsSt);
		etPstAmt	= (EditText)findViewById(R.id.etPstAmt);

		butGive		= (Button)findViewById(R.id.butGive);

		txtPstInfo	= (TextView)findViewById(R.id.txtPstInfo);
		butPst		= (Button)findViewById(R.id.butPst);

		butGive.setOnClickListener(this);
		butPst.setOnClickListener(this);
		ivUsrImg.setOnClickListener(this);
	}

	private void setUpData(){
		nmcseq = getIntent().getStringExtra("NMC_SEQ");
		
		// The background image is keyed by the target's sequence and uses the URL template
		// R.string.BkgImgUrl. This activity handles its loader callbacks.
		ChangImgLoader.getInstance().addToList(tar.getAsString("USR_SEQ"), ivBkg, R.string.BkgImgUrl, this);

		tvEtcs.setVisibility(View.VISIBLE);
		tvPurSt.setVisibility(View.VISIBLE);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	private void setDetailInfo(){
		// The target is rejected when the map is null, USR_SEQ is below 1 or TLK_NM is empty; the
		// screen then toasts and closes.
		if(tar == null || tar.getAsInt("USR_SEQ") < 1 || !tar.checkSt("TLK_NM")) {
			Util.toastShort(R.string.senten_target_invalid);
			finish();
		} else {
			// Appends "/" and the word for male when SEX is "M"; any other value, including empty,
			// shows the word for female.
			tvNick.setText(tar.getAsString("TLK_NM") 							+ "/" + ( tar.isEqual("SEX", "M") ? Util.getString(R.string.word_male) : Util.getString(R.string.word_female))  );
			tvUsrStsSt.setText(tar.getAsString("TLK_STS"));
			// The location name is looked up from LOC_CD in CodeData's location codes, and the
			// purpose text from PUR_CD below.
			tvEtcs.setText("("  + tar.getAsString("AGE") +"/" + (CodeData.getCdSt(CodeData.getLoc(), tar.getAsString("LOC_CD"))) +")" );
			tvPurSt.setText( (CodeData.getCdSt(CodeData.getMmcPur(), tar.getAsString("PUR_CD"))) );
			hdrTitle.setText(tar.getAsString("TLK_NM") + "\ub2d8\uc5d0\uac8c \ud558\ud2b8 \uc120\ubb3c");
		}
	}

	/**
	 * Passes the balance map to doc.git().setPayinfo, then marks PAY_YN "Y" when SUB_YN is "Y".
	 * Missing BUY_PST and SAV_PST default to 0, and BUY_PST is shown as the purchased count.
	 */
	private void setPntInfo(SkyDataMap pnt){
		doc.git().setPayinfo(pnt);
		if( pnt.isEqual("SUB_YN", "Y") ){
			pnt.put("PAY_YN", "Y");
		}

		if( !pnt.checkSt("BUY_PST") ){
			pnt.put("BUY_PST", 0);
		}
		if( !pnt.checkSt("SAV_PST") ){
			pnt.put("SAV_PST", 0);
		}

		String buypst = Util.currencyNumber(pnt.getAsString("BUY_PST")) + " \uac1c";
		txtPstInfo.setText(buypst);

		// The prefill is the smaller of BUY_PST and START_PST_NUM: a balance of 30 gives "30", and
		// a balance of 120 gives "50".
		if(pnt.getAsInt("BUY_PST") < START_PST_NUM){
			etPstAmt.setText(pnt.getAsString("BUY_PST"));
		} else {
			etPstAmt.setText(String.valueOf(START_PST_NUM));
		}

	}

	/**
	 * Returns false when doc's bypass flag is set, and true otherwise.
	 */
	@Override public boolean aliveOrDie(){ return doc.git().isByPass() ? false : true; }

	@Override public void doResume() {
		if(isLoaded==false) {
			isLoaded = true;
		}
		// Runs on every resume whatever isLoaded holds, so coming back from the purchase screen
		// refreshes the target and the balance.
		loadFromServer();
		ChangImgLoader.getInstance().addToList(tar.getAsString("USR_SEQ"), ivUsrImg, R.string.prfThumbImgUrl, this, 150);
	}
	
	private void loadFromServer() {
		SkyDataMap wparam = doc.git().getBaseParam();
		// With no base parameters the screen closes before sending any request.
		if(wparam==null) {
			finish();
			return;
		}
		wparam.put("TAR_SEQ", tar.getAsString("USR_SEQ"));
		SkyWebServiceCaller.webServiceAction(this, "maniam", "getUserForPst", wparam, true);
	}


	@Override
	public void doPause() {
	}	
	
	@Override public void onClick(View v){
		int tid = v.getId();

		if(tid==R.id.hdrLeft){
			finish();
		} else if(tid==R.id.butPst){
			// Opens doc's payment activity as a popup that buys PST. The resume reload then shows
			// the new balance.
			Intent intent = new Intent(this, doc.git().getPayActClass());
			intent.putExtra("AS_POP", "Y");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("TITLE", "\ud558\ud2b8 \uad6c\ub9e4");
			intent.putExtra("BUY_WHAT", "PST");
			startActivity(intent);
		} else if(tid==R.id.butPstLog){
			Intent intent = new Intent(this, CasLogList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("TITLE", "\ud558\ud2b8 \ub0b4\uc5ed");
			intent.putExtra("WHAT", "PSTLOG");
			startActivity(intent);
		} else if(tid==R.id.butGive){
			// Text that is not a number, such as "" or "abc", fails parsing and shows a toast; "0"
			// is turned away separately. Any other value opens the confirm dialog with that amount
			// in the message.
			int amt = 0;
			try {
				amt = Integer.parseInt(etPstAmt.getText().toString());
			} catch (Exception e) {
				Util.toastShort("\uc22b\uc790\ub97c \uc785\ub825\ud558\uc138\uc694.");
				return;
			}
			if(amt==0) {
				Util.toastShort("\uc22b\uc790\ub97c \uc785\ub825\ud558\uc138\uc694.");
				return;
			} else {
				String msg = tar.getAsString("TLK_NM") + "\ub2d8\uc5d0\uac8c \ud558\ud2b8 " +amt+ "\uac1c \uc120\ubb3c \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
				ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_GIVE, msg, Util.getString(R.string.word_ok), Util.getString(R.string.word_cancel), null);
			}
		}
	}

	// activity result, local & remote event process, web return
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnSkyEvent(SkyEvent se) { se.obj.getId(); }

	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param)  {
		if(id.equals("getUserForPst")) {
			if (resultcode == 1){
				SkyDataMap tmptar = result.getAsSkyMap("tar");
				SkyDataMap pnt = result.getAsSkyMap("pnt");

				if(tmptar==null || !tmptar.checkSt("TLK_NM")) {
					Util.toastShort(R.string.senten_target_invalid);
					finish();
				} else {
					// Clearing first keeps fields from an earlier target out of the new profile.
					tar.clear();
					tar.putAll(tmptar);
					setDetailInfo();
					setPntInfo(pnt);
				}
			} else {
				if (result != null && result.checkSt("ErrSt")) {
					Util.toastShort(result.getAsString("ErrSt"));
				} else {
					Util.toastShort(R.string.err_inet_com);
				}
			}					
		} else if(id.equals("givePst")) {
			if (resultcode == 1){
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

	@Override
	public void confirmDialogResult(boolean result, int what, Object param) {
		if (result == true) {
			if (what == CONFIRM_WHAT_GIVE) {
				SkyDataMap wparam = doc.git().getBaseParam();
				// Re-reads the EditText when the user confirms, rather than reusing the amount
				// parsed in onClick.
				wparam.put("AMT", etPstAmt.getText().toString());
				wparam.put("TAR_SEQ", tar.getAsString("USR_SEQ"));
				wparam.put("NMC_SEQ", nmcseq);
				
		        // Uses the same scheme as the purchase request: a fresh key encrypts the whole map
		        // and is sent as TOKEN next to the ciphertext in DATA.
		        String enckey = Util.makeEncKey();
		        SkyDataMap encparam = new SkyDataMap();
		        encparam.put("TOKEN", enckey);
		        String encstr = Util.encAria(wparam, enckey);
		        encparam.put("DATA", encstr);
				SkyWebServiceCaller.webServiceAction(this, "cas", "givePst", encparam, true);
			}
		}
	}
	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap, int urlid) {
		// Only profile thumbnails are cropped to a circle; every other image is returned as
		// loaded.
		return urlid==R.string.prfThumbImgUrl ? Util.getCircledBitmap(bitmap) : bitmap;
	}


	@Override
	public int changCacheSecond(int urlid) {
		// The thumbnail and the background both use prfImgAliveSeconds, and every other URL id
		// uses defaultImgAliveSeconds.
		return 	urlid == R.string.prfThumbImgUrl 	? 	getResources().getInteger(R.integer.prfImgAliveSeconds) :
					urlid == R.string.BkgImgUrl 		? 	getResources().getInteger(R.integer.prfImgAliveSeconds) :
						getResources().getInteger(R.integer.defaultImgAliveSeconds);
	}


	@Override
	public void changAfterApplyProcess(Bitmap bitmap, View v, int urlid) {
		// Sets the bitmap only for the two known URL ids, and only when both the bitmap and the
		// view are non-null.
		if(urlid == R.string.prfThumbImgUrl) {
			if(bitmap!=null&&v!=null) {
				((ImageView)v).setImageBitmap(bitmap);
			}

		} else if(urlid == R.string.BkgImgUrl) {
			if(bitmap!=null&&v!=null) {
				((ImageView)v).setImageBitmap(bitmap);
			}
		}
	}

}
