/*
 * Shows one member's profile, picked by the TAR_SEQ intent extra, with a list area that switches
 * between that member's board posts and album images. onCreate reads the display mode and settings
 * flags, then builds the views. The doResume override fetches the member details once per target.
 * Their callback fills tar, renders the labels, installs the album list and requests the first
 * board page; scrolling to the list end requests later pages. Friend, block and background-image
 * actions call the server, and their callbacks update tar and re-render it. Paid features are
 * gated by ispay and payment state, and afterPayObj keeps a pending request until that check
 * passes.
 */
package com.sky.and.mania.acts.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.acts.board.BoardListAdatper;
import com.sky.and.mania.acts.board.BoardView;
import com.sky.and.mania.acts.board.BoardWwwView;
import com.sky.and.mania.acts.nmc.Nmc;
import com.sky.and.mania.acts.nmc.NmcAskDlg;
import com.sky.and.mania.acts.talk.MyInfo;
import com.sky.and.mania.acts.talk.TalkDlg;
import com.sky.and.mania.doc;
import com.sky.and.mania.widget.NoTouchScrollView;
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

public class OneMemberView extends CommonActivity 
		implements MenuDialogCallback, ConfirmCallback, ChangImgLoaderInterface, AbsListView.OnScrollListener, DialogInterface.OnDismissListener 
{
	
	/**
	 * Request codes for onActivityResult: one marks a gallery pick, the other a camera capture.
	 */
	private final static int 	REQ_ACT_GALLERY 					= 45456;
	private final static int 	REQ_ACT_CAMERA 						= 45457;
	
	//popup menus
	private static final int 	MENU_WHAT_BKG 						= 70001;
	//confirms
	private static final int 	CONFIRM_WHAT_ASK_BKG_CHG 			= 65457;

	private View 				hdrLeft = null;
	private TextView 			hdrTitle = null;
	private ImageView 			ivBkg = null;
	private ImageView 			ivUsrImg = null;
	private TextView 			tvNick = null;
	private TextView 			tvPurSt = null;
	private TextView			tvEtcs = null;
	private TextView 			tvUsrStsSt = null;
	
	private View 				but001 = null;
	private View 				but002 = null;
	private View 				but003 = null;
	private TextView 			tvBut003 = null;
	private View 				but004 = null;
	private TextView 			tvBut004 = null;
	private View 				but005 = null;
	private TextView 			tvBut005 = null;
	
	private NoTouchScrollView	scrollMain = null;
	
	/**
	 * Set by doResume once the detail request is sent, and reset by onNewIntent. onScroll only
	 * pages while it is true.
	 */
	private boolean			isLoaded = false;
	/**
	 * Image file chosen in onActivityResult and converted for upload in confirmDialogResult, so it
	 * must outlive the confirm dialog.
	 */
	private File 			rawfile = null;
	/**
	 * Starts true, and setDetailInfo only ever sets it to false. It is checked when but001 is
	 * tapped outside NMC mode.
	 */
	private boolean			cantalk = true;
	/**
	 * Target member data. It starts with only USR_SEQ, and server responses later replace it or
	 * merge into it.
	 */
	private SkyDataMap 		tar = new SkyDataMap();
	/**
	 * "NOR", "MMC" or "NMC" from the intent, or whatever the settings' USR_INFO holds. It chooses
	 * the detail web method and which labels are shown.
	 */
	private String 			mode = "NOR";
    /**
     * Static, so its value is shared by every instance. onCreate recomputes it from the settings
     * PAY_YN and PAY_TARGET values.
     */
    public static boolean ispay = false;
	/**
	 * True unless the settings say USR_IMG is "N". It controls the album button and the USR_IMG_YN
	 * request flag.
	 */
	private boolean			isimgs = false;

	private ListView 			lstMain = null;
	/**
	 * True while a board page request is in flight. The getBoardListNew callback clears it, and
	 * until then onScroll sends no duplicate request.
	 */
	private boolean				isGetting = false;
	private BoardListAdatper 	badapter;
	private UserImgListAdatper 	iadapter;
	/**
	 * Measured once in setDetailInfo. Full is the list height when it fills the area under the
	 * header and buttons; small is that height minus the upper profile block.
	 */
	private int					heightLstFull = 0;
	private int					heightLstSmall = 0;
	/**
	 * Pending request built as ACT and OBJ entries. It runs right away if payment allows, or on
	 * the next doResume after the pay screen returns.
	 */
	private SkyDataMap			afterPayObj = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up_in, 0);

		String tar_seq = getIntent().getStringExtra("TAR_SEQ");
		
		tar.put("USR_SEQ", tar_seq);

        String tmode = getIntent().getStringExtra("MODE");
        // Only the exact strings "MMC" and "NMC" change the mode. Any other MODE value still
        // counts as present, so the settings fallback below is skipped and the mode stays "NOR".
        if(tmode != null && "MMC".equals(tmode))
            mode = "MMC";
        if(tmode != null && "NMC".equals(tmode))
            mode = "NMC";

        SkyDataMap appflg = super.getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.setting.Setting");
        // The settings value is used only when the intent has no MODE at all.
        if(tmode == null && appflg != null && appflg.checkSt("USR_INFO"))
            mode = appflg.getAsString("USR_INFO");

        // Album images are on when there is no settings map, and off only for USR_IMG equal to
        // "N".
        isimgs = appflg == null || !appflg.isEqual("USR_IMG", "N");
        if(appflg != null) {
            // Example: PAY_YN "Y" with PAY_TARGET "nmc" gives false, because "usrimg" is missing.
            // PAY_YN "Y" with no PAY_TARGET keeps true.
            ispay = appflg.isEqual("PAY_YN", "Y");
            if(ispay) {
                String ptar = appflg.getAsString("PAY_TARGET");
                if(ptar != null && ptar.indexOf("usrimg") < 0)
                    ispay = false;
            }
        }

		// isimgs and mode must be set before setUpLayout, which reads them. setUpData in turn
		// needs the views that setUpLayout finds.
		setUpLayout();
		setUpData();
	}
	
	@Override
	protected void onNewIntent (Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so getIntent() below returns the new extras.
		setIntent(intent);

        String tmode = getIntent().getStringExtra("MODE");
        if(tmode != null && "MMC".equals(tmode))
            mode = "MMC";
        if(tmode != null && "NMC".equals(tmode))
            mode = "NMC";

		// Reset the target, isLoaded and the posts so the next doResume loads the new member and
		// pages on from that member's first page, which alone turns paging back on (until it comes,
		// onScroll must not ask again). A new intent without MODE keeps the previous mode.
		tar = new SkyDataMap();
		isLoaded = false;
		badapter.removeAll();
		badapter.setHasMore(false);
		String tar_seq = getIntent().getStringExtra("TAR_SEQ");
		
		tar.put("USR_SEQ", tar_seq);
		setUpData();
	}

	@Override
	public void finish() {
	    super.finish();
        overridePendingTransition(0, R.anim.slide_down_out);
	}

	@Override
	public void onBackPressed () {
		// The first back press only scrolls an expanded view back to the top; a second press
		// leaves.
		if(isScrollTop() == false)
			scrollMain.fullScroll(ScrollView.FOCUS_UP);
		else
			super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setUpLayout() {
		setContentView(R.layout.act_one_member);
		hdrTitle = (TextView) findViewById(R.id.hdrTitle);
		hdrLeft = findViewById(R.id.hdrLeft);
		// The activity is the single click listener, and onClick tells the views apart by id.
		hdrLeft.setOnClickListener(this);
		ivBkg = (ImageView) findViewById(R.id.ivBkg);
		ivUsrImg = (ImageView) findViewById(R.id.ivUsrImg);
		tvNick = (TextView) findViewById(R.id.tvNick);
		tvPurSt = (TextView) findViewById(R.id.tvPurSt);
		tvEtcs = (TextView) findViewById(R.id.tvEtcs);
		tvUsrStsSt = (TextView) findViewById(R.id.tvUsrStsSt);
		lstMain = (ListView) findViewById(R.id.lstMain);
	
		but001 = findViewById(R.id.but001);
		but002 = findViewById(R.id.but002);
		but003 = findViewById(R.id.but003);
		tvBut003 = (TextView) findViewById(R.id.tvBut003);
		but004 = findViewById(R.id.but004);
		tvBut004 = (TextView) findViewById(R.id.tvBut004);
		but005 = findViewById(R.id.but005);
		tvBut005 = (TextView) findViewById(R.id.tvBut005);
		
		ivUsrImg.setOnClickListener(this);
		but001.setOnClickListener(this);
		but002.setOnClickListener(this);
		but003.setOnClickListener(this);
		but004.setOnClickListener(this);
		but005.setOnClickListener(this);
		findViewById(R.id.butUpDown).setOnClickListener(this);
		findViewById(R.id.layUpper).setOnClickListener(this);

		scrollMain = (NoTouchScrollView) findViewById(R.id.scrollMain);

		// Reads isimgs, so onCreate has to compute it before calling this method.
		if(isimgs == true)
			but005.setVisibility(View.VISIBLE);
		else
			but005.setVisibility(View.GONE);

		lstMain.setOnScrollListener(this);
		// Both adapters share lstMain and report row taps to OnSkyEvent through setOnSkyListener.
		// The board adapter is created here once and is emptied, not replaced, on a new intent.
		badapter = new BoardListAdatper(this);
		badapter.setShowKnd(true);
		badapter.setOnSkyListener(this);
		iadapter = new UserImgListAdatper(this);
		iadapter.setOnSkyListener(this);
		
		// In NMC mode the first button's label is changed to the ask phrase, and onClick routes
		// that button to the ask flow.
		if("NMC".equals(mode) == true) {
			((TextView)findViewById(R.id.textBut001)).setText(getString(R.string.phase_nmc_ask));
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if(view.getId() == R.id.lstMain) {
			// Paging applies only while the board adapter is showing. Scrolling the album list
			// never fetches.
			if(lstMain.getAdapter() instanceof BoardListAdatper) {
				// Example: 20 items with 8 visible gives count 12, so a first visible index of 12
				// or more means the last row is on screen and the next page is requested.
				int count = totalItemCount - visibleItemCount;   
				if(firstVisibleItem >= count && totalItemCount != 0 && isGetting == false 
						&& badapter.getHasMore() == true && isLoaded == true) {
					loadBoardFromServer();			
				}			
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	
	private void setUpData() {
		// Queues the background image by user sequence. The loader hands the bitmap back through
		// changAfterApplyProcess.
		ChangImgLoader.getInstance().addToList(tar.getAsString("USR_SEQ"), ivBkg, R.string.BkgImgUrl, this);
		
		// Age, location and purpose only show in MMC and NMC modes. The friend button (but003)
		// shows only in the other modes.
		if("MMC".equals(mode) == true || "NMC".equals(mode) == true) {
			tvEtcs.setVisibility(View.VISIBLE);
			tvPurSt.setVisibility(View.VISIBLE);
			but001.setVisibility(View.VISIBLE);
			but003.setVisibility(View.GONE);
		} else {
			tvEtcs.setVisibility(View.GONE);
			tvPurSt.setVisibility(View.GONE);
			but001.setVisibility(View.VISIBLE);
			but003.setVisibility(View.VISIBLE);
		}
		
	}

	private void setDetailInfo() {
		// Needs a positive USR_SEQ and a non-empty NICK. Otherwise it shows a toast and closes the
		// screen, which also happens after any callback that puts an incomplete map into tar.
		if(tar != null && tar.getAsInt("USR_SEQ") >= 1 && tar.checkSt("NICK") == true) {
			if("MMC".equals(mode) == true || "NMC".equals(mode) == true) {
				tvNick.setText(tar.getAsString("TLK_NM") + "/" + (tar.isEqual("SEX", "M") == true ? Util.getString(R.string.word_male) : Util.getString(R.string.word_female)) );
				tvUsrStsSt.setText(tar.getAsString("TLK_STS"));
				tvEtcs.setText("("+tar.getAsString("AGE")+ "/" + CodeData.getCdSt(CodeData.getLoc(), tar.getAsString("LOC_CD")) +")");
				tvPurSt.setText(CodeData.getCdSt(CodeData.getMmcPur(), tar.getAsString("PUR_CD")));		
				hdrTitle.setText(tar.getAsString("TLK_NM"));			
				// Each later check can only hide but001, so either side's "B" code hides it even
				// when CAN_NMC_YN is "Y".
				if("NMC".equals(mode) == true) {
					if(tar.isEqual("CAN_NMC_YN", "Y") == true)
						but001.setVisibility(View.VISIBLE);
					else
						but001.setVisibility(View.GONE);
					
					if(tar.isEqual("MY_FRD_CD", "B") == true)
						but001.setVisibility(View.GONE);
					
					if(tar.isEqual("YOU_FRD_CD", "B") == true)
						but001.setVisibility(View.GONE);				
				}
			} else {	
				tvNick.setText(tar.getAsString("NICK") + "/" + (tar.isEqual("SEX", "M") == true ? Util.getString(R.string.word_male) : Util.getString(R.string.word_female)) );
				tvUsrStsSt.setText(tar.getAsString("USR_STS_ST"));
				hdrTitle.setText(tar.getAsString("NICK"));
			}
			
			if(doc.git().isByPass() == true)
				tvNick.setText(tar.getAsString("NICK"));
		
			// Both labels are reset first because this runs again after every friend or block
			// change, and a label from an earlier state must not linger.
			tvBut004.setText(Util.getString(R.string.word_block));
			tvBut003.setText(Util.getString(R.string.phase_add_friend));		
			if(doc.git().isMe(tar) == false) {			
				if(tar.isEqual("MY_FRD_CD", "B") == true) {
					tvBut004.setText(Util.getString(R.string.phase_unblock));
				} else if(tar.isEqual("MY_FRD_CD", "O") == true || tar.isEqual("MY_FRD_CD", "T") == true) {
					tvBut003.setText(Util.getString(R.string.phase_del_friend));
				}
			}
			
			// Talk is off when either side has code "B", or when TLK_REV "MINE" meets a YOU_FRD_CD
			// other than "O" or "T", or when TLK_REV "FRD" comes with both friend codes empty.
			if(tar.isEqual("MY_FRD_CD", "B") == true 
					|| tar.isEqual("YOU_FRD_CD", "B") == true) {
				cantalk = false;
			} else if(tar.isEqual("TLK_REV", "MINE") == true 
					&& (tar.isEqual("YOU_FRD_CD", "O") == false && tar.isEqual("YOU_FRD_CD", "T") == false) ) {
				cantalk = false;
			} else if(tar.isEqual("TLK_REV", "FRD") == true 
					&& (tar.checkSt("YOU_FRD_CD") == false && tar.checkSt("MY_FRD_CD") == false) ) {
				cantalk = false;
			}
			
			// Runs only on the first valid render, from a web callback after layout. Example: base
			// 1000px, buttons 100, header 80 and 1dp as 3px give full 817; with an upper block of
			// 300, small is 517.
			if(heightLstFull == 0) {				
				int reserved = findViewById(R.id.layButtons).getHeight() + findViewById(R.id.layHeader).getHeight() + Util.dpToPx(1, this);
				heightLstFull = findViewById(R.id.layBase).getHeight() - reserved;
				heightLstSmall = findViewById(R.id.layBase).getHeight() - reserved - findViewById(R.id.layUpper).getHeight();
				
				lstMain.getLayoutParams().height = heightLstSmall;
				lstMain.requestLayout();
			}
		} else {
			Util.toastShort(R.string.senten_target_invalid);
			finish();
		}
	}
	
	private boolean isScrollTop() {
		// A list shorter than full height means the upper block is still visible, which counts as
		// top. An expanded view also counts as top while scrolled less than 50px.
		if(lstMain.getHeight() < heightLstFull || scrollMain.getScrollY() < 50)
			return true;
		return false;
	}
	
	private void goTop() {
		scrollMain.fullScroll(ScrollView.FOCUS_UP);
	}
	
	private void goBottom() {
		
		// Growing the list needs a layout pass, so the scroll to the bottom is posted 500ms later
		// to run after the new height applies. Without the delay it would scroll against the old
		// height.
		if(lstMain.getHeight() != heightLstFull) {
			lstMain.getLayoutParams().height = heightLstFull;
			lstMain.requestLayout();
			
			Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					scrollMain.fullScroll(ScrollView.FOCUS_DOWN);
				}
			};
			
			Handler mHandler = new Handler();
			mHandler.postDelayed(mRunnable, 500);
			
		} else {
			scrollMain.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}
	
	protected boolean isCanBeforeLogin () { return true; }
	
	@Override
	public boolean aliveOrDie () { 
		// Returns false only in bypass mode.
		if(doc.git().isByPass() == true)
			return false;
		return true; 
	}

	@Override
	public void doResume() {
				
		// The detail request is sent once per target; onNewIntent resets isLoaded to load a new
		// one. isLoaded turns true as soon as the request is sent, not when the reply arrives.
		if(isLoaded == false) {
			loadFromServer();
			isLoaded = true;
		}
		
		// The thumbnail is queued again on every resume, with size 150; changImgGenProcessor crops
		// it to a circle.
		ChangImgLoader.getInstance().addToList(tar.getAsString("USR_SEQ"), ivUsrImg, R.string.prfThumbImgUrl, this, 150);

		if(ispay == true && doc.git().isPayed() == false) {
			checkMyPayInfo();
		} 
		// Runs a request saved before the pay screen opened, once the user comes back here.
		if(afterPayObj != null) {
			doSomethingWithPayCheck();
		}
	}
	
	private void loadFromServer() {
		SkyDataMap wparam = doc.git().getBaseParam();
		
		if(wparam == null) {
			finish();
			return;
		}
		
		wparam.put("TAR_SEQ", tar.getAsString("USR_SEQ"));
		if(isimgs == true)
			wparam.put("USR_IMG_YN", "Y");
		// MODE is put first and then removed for "NOR", so a NOR request carries no MODE
		// parameter.
		wparam.put("MODE", mode);
		if(wparam.isEqual("MODE", "NOR") == true)
			wparam.remove("MODE");
		
		
		// NOR mode calls getUserDetailMmc and every other mode calls getUserDetailInfo. The
		// callback handles both ids the same way.
		if("NOR".equals(mode) == true)
			SkyWebServiceCaller.webServiceAction(this, "maniam", "getUserDetailMmc", wparam, true);
		else
			SkyWebServiceCaller.webServiceAction(this, "maniam", "getUserDetailInfo", wparam, true);			
	}
	
	private void loadBoardFromServer() {
		// Set before the early exit as well, so the flag stays raised if this screen is finishing.
		isGetting = true;

		SkyDataMap wparam = doc.git().getBaseParam();
		
		if(wparam == null || tar == null) {
			finish();
			return;
		}
		
		wparam.put("TAR_SEQ", tar.getAsString("USR_SEQ"));
		// The first page is sent without START_SEQ; later pages continue from the adapter's last
		// loaded sequence.
		if(badapter.getLastSeq() > 0)
			wparam.put("START_SEQ", badapter.getLastSeq());
		wparam.put("SCR", "ONES");
		
		SkyWebServiceCaller.webServiceAction(this, "maniam", "getBoardListNew", wparam, true);
	}

	@Override
	public void doPause() {
	}

	private void doSomethingWithPayCheck() {
		
		// Refused when Nmc.ispay is on and either the user is unpaid without enough points, or
		// nothing is pending; the pending request is then dropped. Otherwise the saved request
		// runs.
		if(Nmc.ispay == true && ((Nmc.ispay == true && doc.git().isPayed() == false && doc.git().hasEnoughPnt() == false) || afterPayObj == null))  {
			Util.toastShort(R.string.senten_only_payuser);			
			afterPayObj = null;
		} else {
			SkyDataMap obj = afterPayObj.getAsSkyMap("OBJ");
			if(afterPayObj.isEqual("ACT", "ASKNMC") == true) {
				// The dialog gets a copy of tar plus ASK_TMP_ST. Its OK result comes back through
				// onDismiss, which sends doNmcAsk.
				obj.put("ASK_TMP_ST", tar.getAsString("ASK_TMP_ST"));
				new NmcAskDlg(this, obj).setOnDismissListener(this);
			}
			
			afterPayObj = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		
		int tid = v.getId();
		
		if(tid == R.id.hdrLeft) {
			finish();
			return;
		} else if(tid == R.id.but001) {
			// On one's own profile the first button opens MyInfo instead of a talk or ask.
			if(doc.git().isMe(tar) == true) {
				Intent intent = new Intent(this, MyInfo.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				
				if("NMC".equals(mode) == true) {
				
					// The request is saved before the payment check. If the pay screen opens,
					// doResume can replay it on return.
					afterPayObj = new SkyDataMap();
					SkyDataMap one = new SkyDataMap();
					one.putAll(tar);
					afterPayObj.put("OBJ", one);
					afterPayObj.put("ACT", "ASKNMC");
					
					if(super.isPay("nmc") == true && doc.git().isPayed() == false && doc.git().hasEnoughPnt() == false) {
						Intent intent = new Intent(this, doc.git().getPayActClass());
						intent.putExtra("AS_POP", "Y");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);			
						startActivity(intent);		
					} else {
						doSomethingWithPayCheck();
					}			
				} else {
					if(cantalk == false) {
						Util.toastShort(R.string.senten_cann_talk);
					} else {
						// Repeats the block check with the current tar, which can change after
						// block calls.
						if(tar.isEqual("MY_FRD_CD", "B") == true 
								|| tar.isEqual("YOU_FRD_CD", "B") == true) {
							Util.toastShort(R.string.senten_cann_talk);
						} else {
							Intent intent = new Intent(this, TalkDlg.class);
							intent.putExtra("TAR_USR", tar.toTransString());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				}
			}
		} else if(tid == R.id.butUpDown || tid == R.id.layUpper) {
			// The header toggle collapses the list when expanded and expands it when collapsed.
			if(isScrollTop() == true) {
				goBottom();
			} else {
				goTop();
			}
		} else if(tid == R.id.but005) {
			
			// Unpaid users without enough points are sent to the pay screen instead of the album.
			if(ispay == true && doc.git().isPayed() == false && doc.git().hasEnoughPnt() == false) {
				Util.toastShort(R.string.senten_only_payuser);
				Intent intent = new Intent(this, doc.git().getPayActClass());
				intent.putExtra("AS_POP", "Y");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);			
				startActivity(intent);				
			} else {			
				goBottom();
				lstMain.setAdapter(iadapter);			
				iadapter.notifyDataSetChanged();	
				
				// Points are used only when there are images to show and the user has not paid.
				if(iadapter.getSource().size() > 0 && ispay == true && doc.git().isPayed() == false)
					consumePntForPay();
			}
		} else if(tid == R.id.but002) {
			goBottom();
			lstMain.setAdapter(badapter);
			// Cached posts are shown again; only an empty list triggers a first page request.
			if(badapter.getSource().size() > 0) {			
				lstMain.setAdapter(badapter);
				badapter.notifyDataSetChanged();
			} else {
				loadBoardFromServer();
			}
		} else if(tid == R.id.but003) {
			scrollMain.fullScroll(ScrollView.FOCUS_UP);
			// On one's own profile this button picks a new background image. For others it toggles
			// friendship: "O" or "T" unfriends, any other code sends a friend request.
			if(doc.git().isMe(tar) == true) {
			    SkyDataList menulist = new SkyDataList();
			    menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_camera));
                menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_gallery));

                new MenuDialog(this, MENU_WHAT_BKG, menulist, null);
			} else {
				if(tar.isEqual("MY_FRD_CD", "O") == true || tar.isEqual("MY_FRD_CD", "T") == true) {
					SkyDataMap wparam = doc.git().getBaseParam();
					
					if(wparam == null) {
						finish();
						return;
					}

					wparam.put("TAR_SEQ", tar.getAsString("USR_SEQ"));
					
					SkyWebServiceCaller.webServiceAction(this, "maniam", "unFriend", wparam, true);					
				} else {				
					SkyDataMap wparam = doc.git().getBaseParam();
					
					if(wparam == null) {
						finish();
						return;
					}
					
					wparam.put("TAR_SEQ", tar.getAsString("USR_SEQ"));
					
					SkyWebServiceCaller.webServiceAction(this, "maniam", "doFriend", wparam, true);
				}
			}
		} else if(tid == R.id.but004) {
			scrollMain.fullScroll(ScrollView.FOCUS_UP);
			// Toggles blocking on this user's MY_FRD_CD: "B" unblocks, anything else blocks.
			if(tar.isEqual("MY_FRD_CD", "B") == true) {
				SkyDataMap wparam = doc.git().getBaseParam();
				
				if(wparam == null) {
					finish();
					return;
				}
				
				wparam.put("TAR_SEQ", tar.getAsString("USR_SEQ"));
				
				SkyWebServiceCaller.webServiceAction(this, "maniam", "unBlock", wparam, true);
				
			} else {
				SkyDataMap wparam = doc.git().getBaseParam();
				
				if(wparam == null) {
					finish();
					return;
				}
				
				wparam.put("TAR_SEQ", tar.getAsString("USR_SEQ"));
				
				SkyWebServiceCaller.webServiceAction(this, "maniam", "doBlock", wparam, true);
			}
		} else if(tid == R.id.ivUsrImg) {
			Util.showImageViewer(this, R.string.PrfImgUrl, tar.getAsInt("USR_SEQ"), tar.getAsString("MNA_CD"), true);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_ACT_GALLERY && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            // A gallery pick is resolved to a file path, while a camera shot is read back from the
            // temp file that menuDialogCallback passed as EXTRA_OUTPUT. Both then ask for
            // confirmation.
            String selectedImagePath = Util.getImageMediaPath(this, selectedImageUri);
				rawfile = new File(selectedImagePath);

                ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_BKG_CHG, Util.getString(R.string.senten_wnat_back_img)
                    ,Util.getString(R.string.word_ok)
                    ,Util.getString(R.string.word_cancel)
                    ,null);
		} else if(requestCode == REQ_ACT_CAMERA && resultCode == RESULT_OK){
            rawfile = Util.tmpCameraFile(this, "");
            ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_BKG_CHG, Util.getString(R.string.senten_wnat_back_img)
                    ,Util.getString(R.string.word_ok)
                    ,Util.getString(R.string.word_cancel)
                    ,null);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnSkyEvent(SkyEvent se) {
		int target = se.obj.getId();
		
		if(target == R.id.lstMain) {
			
			// A row tap while the list is collapsed only expands it, so the user first sees the
			// full list.
			if(isScrollTop() == true) {
				goBottom();
			} else {			
			
				SkyDataMap one = (SkyDataMap) se.extraValue;
				
				if(lstMain.getAdapter() instanceof UserImgListAdatper) {
					
					// Opening an album image needs payment when ispay is on; points alone are not
					// enough here.
					if(ispay == true && doc.git().isPayed() == false) {
						Util.toastShort(R.string.senten_only_payuser);
						Intent intent = new Intent(this, doc.git().getPayActClass());
						intent.putExtra("AS_POP", "Y");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);			
						startActivity(intent);
					} else {
						Log.d(tag, one.toString());
						Intent intent = new Intent(this, BoardImageViewer.class);
						intent.putExtra("DATA", tar.toTransString());
						intent.putExtra("imgseq", one.getAsString("FIL_SEQ"));
						startActivity(intent);
					}
					
				} else if(lstMain.getAdapter() instanceof BoardListAdatper) {
		            if(one.getAsString("BRD_KND_CD").startsWith("WW") == true) {
		            	if(one.checkSt("POS_ADDR") == true) {
			            	Intent intent = new Intent(this, BoardWwwView.class);
			            	intent.putExtra("board", one.toTransString());
			            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			            	startActivity(intent);
		            	} else {
			            	String weburl = one.getAsString("HOM_URL");
			            	if(weburl.startsWith("http") == false ) {
			            		weburl = "http://" + weburl;
			            	}

			                Intent callIntent = new Intent(Intent.ACTION_VIEW);
			                callIntent.setData(Uri.parse(weburl));
			                startActivity(callIntent);
		            	}
			       
		            } else {
		            	Intent intent = new Intent(this, BoardView.class);
		            	intent.putExtra("board", one.toTransString());
		            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		            	startActivity(intent);
		            }
				} 
			}
		}
	}

	@Override
	public void doWebResultCallback(String module, String id,
			int resultcode, SkyDataMap result, SkyDataMap param) {

		if(id.equals("getUserDetailInfo") == true || id.equals("getUserDetailMmc") == true) {
			
			if(resultcode == 1) {			
				// tar is cleared and refilled rather than replaced, so the same map object stays
				// in use. A reply without a NICK closes the screen.
				SkyDataMap tmptar = result.getAsSkyMap("tar");
				if(tmptar != null && tmptar.checkSt("NICK") == true) {
					tar.clear();
					tar.putAll(tmptar);
					setDetailInfo();
					SkyDataList imgs = result.getAsSkyList("imgs");
					if(imgs != null)
						setUserImageView(imgs);
					// The first board page is requested only after the details arrive, so paging
					// starts from a known target.
					loadBoardFromServer();
				} else {
					Util.toastShort(R.string.senten_target_invalid);
					finish();
				}
			} else {
				if(result != null && result.checkSt("ErrSt") == true)
					Util.toastShort(result.getAsString("ErrSt"));
				else
					Util.toastShort(R.string.err_inet_com);
			}
		} else if(id.equals("doNmcAsk") == true) {
			if(resultcode == 1) {			
				// A successful ask uses points when the nmc feature is paid and the user has not
				// paid, sets Nmc.isFirst, and closes the profile.
				Log.d(tag, "Nmc.ispay : " + super.isPay("nmc") + ", doc.git().isPayed()" + doc.git().isPayed());
				if(isPay("nmc") == true && doc.git().isPayed() == false)
					consumePntForPay();
				
				SkyDataMap nmc = result.getAsSkyMap("mynmc");
				
				Log.d(tag, nmc.toString());
				
				Nmc.isFirst = true;
				
				finish();
			} else if(resultcode == -2) {
				Util.toastShort(result.getAsString("ErrSt"));
			} else {
				if(result != null && result.checkSt("ErrSt") == true)
					Util.toastShort(result.getAsString("ErrSt"));
				else
					Util.toastShort(R.string.err_inet_com);
			}
		} else if(id.equals("doFriend") == true) {
			if(resultcode == 1) {			
				Util.toastShort(R.string.senten_proccess_done);				
				// doFriend and unFriend replace tar with the returned map, while unBlock and
				// doBlock below merge into it. A replaced map must carry USR_SEQ and NICK, or
				// setDetailInfo closes the screen.
				tar = result.getAsSkyMap("tar");
				setDetailInfo();
			} else if(resultcode == -1) {
				if(result != null && result.checkSt("ErrSt") == true)
					Util.toastShort(result.getAsString("ErrSt"));
				else
					Util.toastShort(R.string.senten_cannot_done);
			} else {
				if(result != null && result.checkSt("ErrSt") == true)
					Util.toastShort(result.getAsString("ErrSt"));
				else
					Util.toastShort(R.string.err_inet_com);							
			}
		} else if(id.equals("unFriend") == true) {
			if(resultcode == 1) {			
				Util.toastShort(R.string.senten_proccess_done);				
				tar = result.getAsSkyMap("tar");
				setDetailInfo();
			} else {
				if(result != null && result.checkSt("ErrSt") == true)
					Util.toastShort(result.getAsString("ErrSt"));
				else
					Util.toastShort(R.string.err_inet_com);							
			}
		} else if(id.equals("unBlock") == true) {
			if(resultcode == 1) {			
				Util.toastShort(R.string.senten_proccess_done);				
				tar.putAll(result.getAsSkyMap("tar"));
				setDetailInfo();
			} else {
				if(result != null && result.checkSt("ErrSt") == true)
					Util.toastShort(result.getAsString("ErrSt"));
				else
					Util.toastShort(R.string.err_inet_com);							
			}
		} else if(id.equals("doBlock") == true) {		
			if(resultcode == 1) {			
				Util.toastShort(R.string.senten_proccess_done);				
				tar.putAll(result.getAsSkyMap("tar"));
				setDetailInfo();
				
			} else {
				if(result != null && result.checkSt("ErrSt") == true)
					Util.toastShort(result.getAsString("ErrSt"));
				else
					Util.toastShort(R.string.err_inet_com);							
			}
		} else if(id.equals("getBoardListNew") == true) {
			// Cleared before the result is checked, so a failed page can be requested again by the
			// next scroll.
			isGetting = false;
		
			if(resultcode == 1) {
				if((lstMain.getAdapter() instanceof BoardListAdatper) == false)
					lstMain.setAdapter(badapter);
				
				SkyDataList list = result.getAsSkyList("list");
				badapter.addAll(list);
				
				// A full page means more may follow. Example: ROW_NUM 20 with 20 rows keeps paging
				// on, and 13 rows marks the last page.
				if(list.size() == result.getAsInt("ROW_NUM")) {
					badapter.setHasMore(true);
				} else {
					badapter.setHasMore(false);
				}				
			} else {
				if(result != null && result.checkSt("ErrSt") == true)
					Util.toastShort(result.getAsString("ErrSt"));
				else
					Util.toastShort(R.string.err_inet_com);
			}
		}
	}

	private void setUserImageView(SkyDataList list) {
		
		// The album button label shows the image count, for example "(5)" for five images.
		tvBut005.setText(Util.getString(R.string.word_album)+"("+list.size()+")");		

		iadapter.setList(list);
	}

	@Override
	public void menuDialogCallback(int forwhat, int resultIdx, Object parameter) {
	
		if(forwhat == MENU_WHAT_BKG) {
			if(resultIdx == R.string.menu_gallery) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(galleryIntent, REQ_ACT_GALLERY);
			}
			if(resultIdx == R.string.menu_camera) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A stale temp file is deleted so the camera writes a fresh capture to the path
				// that onActivityResult reads back.
				File tmpfile = Util.tmpCameraFile(this, "");
				if(tmpfile.exists())
					tmpfile.delete();
				intent.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(tmpfile));
				startActivityForResult(intent, REQ_ACT_CAMERA);
			}

		}
	}

	@Override
	public void confirmDialogResult(boolean result, int what, Object param) {
        if(result == true) {
        	SkyDataMap map = null;
        	if(param != null) {
        		map = (SkyDataMap) param;
        	}
        	if(what == CONFIRM_WHAT_ASK_BKG_CHG) {

                SkyDataMap wparam = doc.git().getBaseParam();

                if(wparam == null) {
                    finish();
                    return;
                }

                // The chosen image is converted into a send file before the size check.
                File tofile = Util.getSendTmpFile(this);
                tofile = Util.generateImageFileForSend(rawfile, tofile);
                // The limit is 7 * 1024 * 1024 = 7,340,032 bytes. Larger files get a toast and are
                // not uploaded.
                if(tofile.length() > (7 * 1024 * 1024)) {
                    Util.toastLong(R.string.senten_too_big_file);
                } else {
                    SkyWebServiceCaller.webServiceAction(this, "maniam", "setBkgImg", wparam, tofile, true);
                }
        	}
        }		
	}

	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap, int urlid) {

		// Only the profile thumbnail is cropped to a circle; the background keeps its bitmap as
		// loaded.
		if(urlid == R.string.prfThumbImgUrl) {
			return Util.getCircledBitmap(bitmap);
		}

		return bitmap;
	}

	@Override
	public int changCacheSecond(int urlid) {
		// The thumbnail and the background share the profile image cache lifetime. Any other URL
		// id uses the default one.
		if(urlid == R.string.prfThumbImgUrl)
			return getResources().getInteger(R.integer.prfImgAliveSeconds);
        else if(urlid == R.string.BkgImgUrl)
            return getResources().getInteger(R.integer.prfImgAliveSeconds);
        else
			return getResources().getInteger(R.integer.defaultImgAliveSeconds);
	}

	@Override
	public void changAfterApplyProcess(Bitmap bitmap, View v, int urlid) {
		// Only the thumbnail and background ids set a bitmap, and only when both the bitmap and
		// the view are present.
		if(urlid == R.string.prfThumbImgUrl) {
			if(bitmap != null && v != null)
				((ImageView) v).setImageBitmap(bitmap);
		}else if(urlid == R.string.BkgImgUrl) {
            if(bitmap != null && v != null)
                ((ImageView) v).setImageBitmap(bitmap);
        }
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dialog instanceof NmcAskDlg) {
			SkyDataMap res = ((NmcAskDlg) dialog).getResponse();
			// Only an OK response sends doNmcAsk. TLK_NM is taken from the current user's own
			// NICK.
			if(res.isEqual("RESULT", "OK") == true) {
				SkyDataMap wparam = doc.git().getBaseParam();
				wparam.put("TAR_SEQ", res.getAsString("USR_SEQ"));
                wparam.put("TLK_NM", doc.git().getMyInfo().getAsString("NICK"));
				wparam.put("ASK_ST", res.getAsString("ASK_ST"));

				SkyWebServiceCaller.webServiceAction(this, "nmc", "doNmcAsk", wparam, true);
			}
		}
	}

}
