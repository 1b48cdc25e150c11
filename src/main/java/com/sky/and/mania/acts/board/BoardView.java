/*
 * Shows one board post from the "maniam" web service and lets the user reply, vote, like,
 * befriend, report, share, open its place and play its media. The intent carries a serialized post
 * under "board" or "POP_DATA". onCreate and onNewIntent parse it into the shared board map and
 * clear its alarm rows and notifications. doResume then sends one getOneBoard request, guarded by
 * isLoaded. doWebResultCallback merges each server reply into board through valueSetFromServer and
 * redraws the affected sections. Menu and confirm dialogs call back into this activity, and
 * changeFlag records edits or deletion so that finish can report them to the caller.
 */
package com.sky.and.mania.acts.board;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.LocationWorker;
import com.sky.and.mania.PushProcessor;
import com.sky.and.mania.acts.common.BoardImageViewer;
import com.sky.and.mania.acts.common.EmoAdapter;
import com.sky.and.mania.acts.common.OneMemberView;
import com.sky.and.mania.acts.talk.MyInfo;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.BsPlayInterface;
import com.sky.and.util.BsUtil;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.CodeData;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.MenuDialog;
import com.sky.and.util.MenuDialogCallback;
import com.sky.and.util.Util;

/**
 * The activity implements the confirm, menu, key and player callbacks itself, so every dialog and
 * listener on the screen reports back to this one instance. The callbacks tell their sources apart
 * by the CONFIRM_WHAT_*, MENU_WHAT_* and request-code constants below.
 */
public class BoardView extends CommonActivity implements ConfirmCallback, MenuDialogCallback, View.OnKeyListener, BsPlayInterface {

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on these values to
	 * decide how to merge the returned data into board.
	 */
	private static final int ACT_BRD_FORM = 55460, REQ_ACT_SATLIST = 55461;
	private static final int REQ_ACT_VOTE = 55459;
	/**
	 * Codes handed to ConfirmDialog.pushConfirm and returned as the what argument of
	 * confirmDialogResult, so each value must stay distinct from the other confirm codes.
	 */
	private static final int CONFIRM_WHAT_ASK_DEL_BRD = 80004;
	private static final int CONFIRM_WHAT_ASK_SUV = 80005;
	private static final int CONFIRM_WHAT_ASK_GOOD = 80006;
	private static final int CONFIRM_WHAT_ASK_FRD = 80007;
	private static final int CONFIRM_WHAT_ASK_DEL_SAT = 80008;
	private static final int CONFIRM_WHAT_ASK_END_SUV = 80009;
	private static final int CONFIRM_WHAT_SAT_COP = 80010;
	private static final int CONFIRM_WHAT_COP = 80011;
	/**
	 * Codes handed to MenuDialog and returned as forwhat in menuDialogCallback; MENU_WHAT_CNT
	 * serves both the post body and a reply body, told apart by the parameter.
	 */
	private static final int MENU_WHAT_HDR_RIGHT = 70004;
	private static final int MENU_WHAT_SAT_COP = 70005;
	private static final int MENU_WHAT_COP = 70006;
	private static final int MENU_WHAT_CNT = 70002;
	/**
	 * Example: with SAT_NUM 45 and 45 replies loaded, setDataSat shows only the last 30, indices
	 * 15 to 44, and makes the "more" button visible.
	 */
	private static final int MAX_SAT_VIEW_NUM = 30;// 답장리스트 최대 보여질 갯수
	/**
	 * Set on the first doResume so getOneBoard is requested only once per delivered intent;
	 * onNewIntent clears it to force a reload for the new post.
	 */
	private boolean isLoaded = false;
	private ImageView hdrLeft = null;
	private TextView hdrTitle = null;
	private ImageView hdrRight = null;
	private ScrollView mainScroll = null;
	private ImageView ivUsrImg = null;
	private TextView tvNick = null, tvEtc = null;
	private TextView tvBrdknd = null;

	private ImageView ivSns = null;
	private TextView tvTime = null;
	private TextView tvRedNum = null;
	private View butBsPlay = null;
	private ImageView ivBsPlay = null;

	// 위치기반문서의 경우 위치정보 부분 화면
	private View layGeoInfo = null;
	private TextView tvPosNm = null, tvTelno, tvHomurl, tvAddr;

	private View butMap = null, butPhone = null, butHome = null, butArView = null;
	private TextView tvCnt;

	private View butGood = null;
	private TextView tvGood = null;

	// 보드 이외 부가기능 옵션에 대한 데이터 변격
	private View butShare = null, butFrd = null;
	private TextView tvFrd = null;
	// 각상세내용 부분
	private LinearLayout lstSuvExm = null, lstLink = null, lstImage = null, lstMov = null;

	// 투표 관련 컨트롤들
	private View laySuv = null;
	private View butEndSuv = null;
	private TextView tvToNick = null;
	private EditText etCnt = null;
	private ImageView butEmo = null;
	private Button butSat = null;
	private TextView tvSuvCnt = null;
	private TextView tvSuvEndYn = null;
	private TextView tvSuvJon = null;
	// 답변부분
	public View butSatMore = null;
	public LinearLayout laySatList = null;

	private ListView lstEmo = null;
	private View layIvEtc = null;
	private ImageView ivEtc = null;
	private ImageView butEtcX = null;
	private EmoAdapter emoadt;
	public SatListAdapter adapter;

	/**
	 * Holds the current post and, after a server reply, also SATS, MDAS, VOTE_DATA and TAR; most
	 * handlers read from it and it is serialized with toTransString for other screens.
	 */
	private SkyDataMap board = new SkyDataMap();
	/**
	 * USR_SEQ of the reply author chosen as addressee, empty when none; it is sent as TAR_SEQ by
	 * satAction and cleared by tapping tvToNick, by delete on an empty input, or after a
	 * successful reply.
	 */
	private String tar_seq = "";
	/**
	 * Computed by setDataVote from VOTE_DATA and its STS map; OnSkyEvent checks it before offering
	 * the vote confirmation.
	 */
	private boolean canSuv = false;
	/**
	 * 0 means unchanged, 1 means modified and 2 means deleted; finish turns it into the activity
	 * result and MODE extra.
	 */
	private int changeFlag = 0;
	/**
	 * Emoji code picked from lstEmo, or null when none; satAction sends it as EMO_CD, and butEtcX
	 * or a successful reply clears it.
	 */
	private String emo_cd = null;
	// 들어오는 부분이 채팅방에서 진입된 정보일 대 그 채팅방 정보
	private SkyDataMap chat = new SkyDataMap();
	/**
	 * Gates replying, liking and voting; it starts true, appChatBrdRight may lower or raise it,
	 * and setDataEtcs lowers it when either side has blocked the other.
	 */
	private boolean canSat = true;
	/**
	 * Set in setInitData from a "SNS" prefix on BRD_KND_CD; valueSetFromServer and onClick read
	 * whatever value the latest setInitData call left.
	 */
	private boolean isSns = false;

	// 팝업 형태로 띄어질 때 시간표시를 해주기 위한 form 플래그
	private boolean showDtm = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);// 일단실패상태를 기본값으로 함.
		// Read before setLayout, because setLayout toggles tvTime visibility from this flag.
		this.showDtm = !"N".equals(getIntent().getStringExtra("DTM_YN"));
		setLayout();
		// adapter is created inside setLayout, so this call must come after it; boss mode stays
		// off until appChatBrdRight grants it.
		adapter.setBoss(false);
		String tstr = getIntent().getStringExtra("board");
		// Only the "board" extra fills the header at once; with POP_DATA the header waits for the
		// getOneBoard reply, whose callback runs setInitData.
		if (tstr != null) {
			board.parseFromTransSt(tstr);// 데이터에서 가져온 값들을 umap형식으로 변환
			setInitData();
		} else {
			tstr = getIntent().getStringExtra("POP_DATA");
			board.parseFromTransSt(tstr);
		}
		SkyDataMap dparam = new SkyDataMap(board);
		// dparam gets the BRD_SEQ value also under REL_SEQ before the deleteBasAlm statement runs
		// with it.
		dparam.copyField("BRD_SEQ", "REL_SEQ");
		DbHelper.getInstance().excuteSql("deleteBasAlm", dparam);
		PushProcessor.git().clearBrdNoti(board.getAsInt("BRD_SEQ"));
		// The chat-level notification is cleared only when the post belongs to a chat, meaning
		// CHT_SEQ is above 0.
		if (board.getAsInt("CHT_SEQ") > 0)
			PushProcessor.git().clearChtBrdNoti(board.getAsInt("CHT_SEQ"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, here and elsewhere, read the new extras instead
		// of the ones from launch.
		setIntent(intent);
		// 보드정보가 다시 전송된 상태 이다. 객체들을 모두 다시 정의한 후 데이터로 부터의 정보를 다시 설정해준다.
		chat.clear();
		canSat = true;
		adapter.setBoss(false);
		board = new SkyDataMap();
		tar_seq = "";
		isLoaded = false;
		String tstr = getIntent().getStringExtra("board");
		if (tstr != null) {
			board.parseFromTransSt(tstr);// 데이터에서 가져온 값들을 umap형식으로 변환
			setInitData();
		} else {
			tstr = getIntent().getStringExtra("POP_DATA");
			board.parseFromTransSt(tstr);
		}
		// 팝업 설정
		this.showDtm = "N".equals(getIntent().getStringExtra("DTM_YN")) ? false : true;
		if (showDtm) {
			tvTime.setVisibility(View.VISIBLE);
		} else {
			tvTime.setVisibility(View.GONE);
		}
		SkyDataMap dparam = new SkyDataMap(board);
		dparam.copyField("BRD_SEQ", "REL_SEQ");
		DbHelper.getInstance().excuteSql("deleteBasAlm", dparam);
		PushProcessor.git().clearBrdNoti(board.getAsInt("BRD_SEQ"));
		if (board.getAsInt("CHT_SEQ") > 0)
			PushProcessor.git().clearChtBrdNoti(board.getAsInt("CHT_SEQ"));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the emoji list height for the new orientation before the adapter adjusts its
		// own layout.
		setEmolistSize();
		emoadt.setDirection();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 화면 사이즈 가로세로에 따라 하단 이모지 부분 리스트뷰 높이값을 변경한다.
	 */
	private void setEmolistSize() {
		// Height is measured in dp to pick portrait or landscape. Example: 1920 px at density 3 is
		// 640 dp, above 420, giving 630 px; 1080 px at density 3 is 360 dp, giving 140 × 3 = 420
		// px.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		float density = getResources().getDisplayMetrics().density;
		float dpHeight = (float) height / density;
		if (dpHeight > 420) {// 세로모드일경우
			lstEmo.getLayoutParams().height = (int) (210 * density);
		} else {
			lstEmo.getLayoutParams().height = (int) (140 * density);
		}
	}

	@Override
	public void onBackPressed() {
		// When the emoji list is open, the first back press only hides it and a second one leaves
		// the screen.
		if (lstEmo.getVisibility() != View.GONE) {
			lstEmo.setVisibility(View.GONE);
			return;
		} else {
			super.onBackPressed();
		}
	}

	private void setLayout() {
		// Binds every view and registers this activity as listener; it must run before setInitData
		// or any data method, because they write into these fields.
		setContentView(R.layout.act_board_view);
		hdrLeft = (ImageView) findViewById(R.id.hdrLeft);
		hdrTitle = (TextView) findViewById(R.id.hdrTitle);
		hdrRight = (ImageView) findViewById(R.id.hdrRight);
		mainScroll = (ScrollView) findViewById(R.id.mainScroll);
		tvCnt = (TextView) findViewById(R.id.tvCnt);
		ivUsrImg = (ImageView) findViewById(R.id.ivUsrImg);
		tvNick = (TextView) findViewById(R.id.tvNick);
		tvEtc = (TextView) findViewById(R.id.tvEtc);
		tvBrdknd = (TextView) findViewById(R.id.tvBrdknd);
		ivSns = (ImageView) findViewById(R.id.ivSns);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvRedNum = (TextView) findViewById(R.id.tvRedNum);
		butBsPlay = findViewById(R.id.butBsPlay);
		ivBsPlay = (ImageView) findViewById(R.id.ivBsPlay);

		// 지오정보 추가
		layGeoInfo = findViewById(R.id.layGeoInfo);
		tvPosNm = (TextView) findViewById(R.id.tvPosNm);
		tvTelno = (TextView) findViewById(R.id.tvTelno);
		tvHomurl = (TextView) findViewById(R.id.tvHomurl);
		tvAddr = (TextView) findViewById(R.id.tvAddr);

		butMap = findViewById(R.id.butMap);
		butPhone = findViewById(R.id.butPhone);
		butHome = findViewById(R.id.butHome);
		butArView = findViewById(R.id.butArView);

		butGood = findViewById(R.id.butGood);
		tvGood = (TextView) findViewById(R.id.tvGood);

		butShare = findViewById(R.id.butShare);
		butFrd = findViewById(R.id.butFrd);
		tvFrd = (TextView) findViewById(R.id.tvFrd);

		lstLink = (LinearLayout) findViewById(R.id.lstLink);
		lstImage = (LinearLayout) findViewById(R.id.lstImage);
		lstMov = (LinearLayout) findViewById(R.id.lstMov);

		laySuv = findViewById(R.id.laySuv);
		tvSuvCnt = (TextView) findViewById(R.id.tvSuvCnt);
		tvSuvEndYn = (TextView) findViewById(R.id.tvSuvEndYn);
		tvSuvJon = (TextView) findViewById(R.id.tvSuvJon);
		lstSuvExm = (LinearLayout) findViewById(R.id.lstSuvExm);

		butEndSuv = findViewById(R.id.butEndSuv);

		butSatMore = findViewById(R.id.butSatMore);
		laySatList = (LinearLayout) findViewById(R.id.laySatList);

		tvToNick = (TextView) findViewById(R.id.tvToNick);
		etCnt = (EditText) findViewById(R.id.etCnt);
		// Lets onKey see delete presses in the reply box so that an empty box can drop the
		// addressee.
		etCnt.setOnKeyListener(this);
		butEmo = (ImageView) findViewById(R.id.butEmo);
		butSat = (Button) findViewById(R.id.butSat);
		lstEmo = (ListView) findViewById(R.id.lstEmo);
		// Emoji picks come back to OnSkyEvent with target lstEmo and the row position in intValue.
		emoadt = new EmoAdapter(this);
		lstEmo.setAdapter(emoadt);
		emoadt.setOnSkyListener(this);
		SkyDataList emolist = CodeData.getEmos();
		emoadt.setList(emolist);
		butEmo.setOnClickListener(this);

		// 보드 답장 생성
		adapter = new SatListAdapter(this, laySatList);
		adapter.setOnSkyListener(this);
		// 각 이벤트 할당

		butBsPlay.setOnClickListener(this);
		butGood.setOnClickListener(this);
		butShare.setOnClickListener(this);
		butFrd.setOnClickListener(this);

		butSatMore.setOnClickListener(this);

		butMap.setOnClickListener(this);
		butPhone.setOnClickListener(this);
		butHome.setOnClickListener(this);
		butArView.setOnClickListener(this);
		findViewById(R.id.butAddr).setOnClickListener(this);
		ivUsrImg.setOnClickListener(this);
		tvToNick.setOnClickListener(this);
		hdrLeft.setOnClickListener(this);
		hdrRight.setOnClickListener(this);
		butEndSuv.setOnClickListener(this);
		butSat.setOnClickListener(this);
		tvCnt.setOnClickListener(this);

		layIvEtc = findViewById(R.id.layIvEtc);
		ivEtc = (ImageView) findViewById(R.id.ivEtc);
		butEtcX = (ImageView) findViewById(R.id.butEtcX);
		butEtcX.setOnClickListener(this);

		setEmolistSize();
		if (showDtm) {
			tvTime.setVisibility(View.VISIBLE);
		} else {
			tvTime.setVisibility(View.GONE);
		}

	}

	private void setInitData() {
		// The play button appears only for BRD_KND_CD starting with "MM" that has a HOM_URL, and
		// its icon shows pause when BsUtil reports this board as the current one.
		if (board.getAsString("BRD_KND_CD").startsWith("MM") && board.checkSt("HOM_URL")) {
			butBsPlay.setVisibility(View.VISIBLE);
			if (BsUtil.getInstance().isThis(board)) {
				ivBsPlay.setImageResource(R.drawable.btn_bs_pause);
			} else {
				ivBsPlay.setImageResource(R.drawable.btn_bs_play);
			}
		} else {
			butBsPlay.setVisibility(View.GONE);
		}
		String etcst = "";
		isSns = board.getAsString("BRD_KND_CD").startsWith("SNS");
		// The read count line is built from a localized label plus RED_NUM, for example
		// "<label>:12".
		tvRedNum.setText(Util.getString(R.string.word_lread) + ":" + board.getAsString("RED_NUM"));
		// For SNS posts the nickname is USR_ID, the network icon follows SNS_KND, and the header
		// menu and friend button are hidden.
		if (isSns) {
			ivUsrImg.setImageResource(R.drawable.unkown_prf);
			ChangImgLoader.getInstance().addToList(board.getAsString("USR_ID"), ivUsrImg, R.string.snsPrfImgUrl, this, 50);
			ivSns.setVisibility(View.VISIBLE);
			if (board.isEqual("SNS_KND", "TWIT"))
				ivSns.setImageResource(R.drawable.twitter);
			else if (board.isEqual("SNS_KND", "FAC"))
				ivSns.setImageResource(R.drawable.facebook);
			else if (board.isEqual("SNS_KND", "INSTA"))
				ivSns.setImageResource(R.drawable.instagram);
			tvTime.setText(board.getAsString("WRI_DTM_ST"));
			tvNick.setText(board.getAsString("USR_ID"));
			hdrRight.setVisibility(View.GONE);
			butFrd.setVisibility(View.GONE);
		} else {
			ivSns.setVisibility(View.GONE);
			// When doc.git().isByPass() is true, the sex text is left out, the male icon is
			// forced, and no profile thumbnail is requested.
			if (board.isEqual("SEX", "M")) {
				if (!doc.git().isByPass()) {
					etcst = "/" + Util.getString(R.string.word_male) + " ";
				}
				ivUsrImg.setImageResource(R.drawable.sel_sex_male);
			} else {
				if (!doc.git().isByPass()) {
					etcst = "/" + Util.getString(R.string.word_female) + " ";
				}
				ivUsrImg.setImageResource(R.drawable.sel_sex_female);
			}
			if (doc.git().isByPass()) {
				ivUsrImg.setImageResource(R.drawable.sel_sex_male);
			} else {
				ChangImgLoader.getInstance().addToList(board.getAsString("USR_SEQ"), ivUsrImg, R.string.prfThumbImgUrl, this, 50);
			}
			// The REG_DTM_ST_GLB time text is preferred when present, otherwise REG_DTM_ST is
			// used.
			if (board.checkSt("REG_DTM_ST_GLB"))
				tvTime.setText(Util.getString(board.getAsString("REG_DTM_ST_GLB")));
			else
				tvTime.setText(Util.getString(board.getAsString("REG_DTM_ST")));
			tvNick.setText(board.getAsString("NICK"));
			hdrRight.setVisibility(View.VISIBLE);
			butFrd.setVisibility(View.VISIBLE);
		}

		// The place section is shown only when GEO_YN is "Y"; home and phone buttons follow
		// whether HOM_URL and TEL_NO are set.
		if (board.isEqual("GEO_YN", "Y")) {// 위치정보가 있는 문서 일경우
			layGeoInfo.setVisibility(View.VISIBLE);
			if (board.checkSt("HOM_URL")) {
				butHome.setVisibility(View.VISIBLE);
			} else {
				butHome.setVisibility(View.GONE);
			}
			if (board.checkSt("TEL_NO")) {
				butPhone.setVisibility(View.VISIBLE);
			} else {
				butPhone.setVisibility(View.GONE);
			}
			// With location permission the AR button is shown and this activity is registered for
			// location updates, which arrive in LocationChanged.
			if (LocationWorker.hasLocationPermission(this)) {
				butArView.setVisibility(View.VISIBLE);
				LocationWorker.getInstance().addLocationObserver(this);
			} else {
				butArView.setVisibility(View.GONE);
			}
			// 일단 초기에 혹시 현재위치가 있으면 거리정보부터 입력
			LocationChanged(null);
			// When the post was opened from the map (FROM_MAP "Y"), the map button is hidden.
			if (board.isEqual("FROM_MAP", "Y")) {
				butMap.setVisibility(View.GONE);
			} else {
				butMap.setVisibility(View.VISIBLE);
			}
			tvHomurl.setText(board.getAsString("HOM_URL"));
			tvTelno.setText(board.getAsString("TEL_NO"));
			tvAddr.setText(board.getAsString("POS_ADDR"));
		} else {
			layGeoInfo.setVisibility(View.GONE);
		}

		// The kind label comes from doc.git().getBrdKnd and is hidden when no entry exists for
		// this code.
		SkyDataMap brdknd = doc.git().getBrdKnd(board.getAsString("BRD_KND_CD"));

		if (brdknd != null) {
			tvBrdknd.setVisibility(View.VISIBLE);
			tvBrdknd.setText(brdknd.getAsString("BRD_KND_ST"));
		} else {
			tvBrdknd.setVisibility(View.GONE);
		}
		tvEtc.setText(etcst);
		tvCnt.setText(board.getAsString("CNT"));
		// The link-making call runs after setText, so it works on the text just set.
		Util.toUrlClickableText(tvCnt);

		// In bypass mode the friend button is hidden even though the non-SNS branch above showed
		// it.
		if (doc.git().isByPass()) {
			butFrd.setVisibility(View.GONE);
		}

	}

	@Override
	public void LocationChanged(Location locat) {
		// The argument is not used; the current position is read from LocationWorker. Any
		// exception in the block, such as a coordinate that does not parse, leaves the distance as
		// "- -". Example: POS_NM "Cafe" with no usable coordinates shows "Cafe (- -)".
		Location location = LocationWorker.getInstance().getCurrentLocation();
		String dist_st = "- -";
		try {
			Location oneloc = new Location("gps");
			oneloc.setLatitude(Float.parseFloat(board.getAsString("POS_LAT")));
			oneloc.setLongitude(Float.parseFloat(board.getAsString("POS_LOG")));
			dist_st = Util.getDistanceSt(oneloc.distanceTo(location));
		} catch (Exception e) {
		}
		tvPosNm.setText(board.getAsString("POS_NM") + " (" + dist_st + ")");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean aliveOrDie() {
		return true;
	}

	@Override
	public void doResume() {
		// The post is fetched once per intent; later resumes do not refetch unless onNewIntent or
		// an edit result asks for it.
		if (!isLoaded) {
			isLoaded = true;
			// 웹서버 통신 관련 기본값 설정
			SkyDataMap wparam = doc.git().getBaseParam();
			// Without base request parameters nothing can be sent, so the screen closes.
			if (wparam == null || board == null) {
				finish();
				return;
			}
			wparam.put("BRD_SEQ", board.getAsString("BRD_SEQ"));
			wparam.put("BRD_KND_CD", board.getAsString("BRD_KND_CD"));
			// 앱에서 처리된 읽음여부 표시 없을경우
			if (!doc.git().isReadedBrd(board.getAsString("BRD_SEQ"))) {
				wparam.put("RED_YN", "Y");
			}
			// The reply is handled in doWebResultCallback under the id "getOneBoard".
			SkyWebServiceCaller.webServiceAction(this, "maniam", "getOneBoard", wparam, true);
		}
	}

	@Override
	public void finish() {

		// Builds the result before closing. Example: changeFlag 1 returns RESULT_OK with MODE
		// "MODIFY" and BRD_SEQ; 2 returns MODE "DELETE"; 0 returns RESULT_CANCELED with no data.
		if (changeFlag == 0) {
			setResult(RESULT_CANCELED);
		} else {
			Intent intent = new Intent();
			intent.putExtra("BRD_SEQ", board.getAsString("BRD_SEQ"));
			if (changeFlag == 1) {
				intent.putExtra("MODE", "MODIFY");
			} else if (changeFlag == 2) {
				intent.putExtra("MODE", "DELETE");
			}
			setResult(RESULT_OK, intent);
		}

		// When this activity is the task root, goToHome runs before finishing and the exit
		// animation is suppressed; otherwise it finishes normally.
		if(isTaskRoot()){
			goToHome();
			super.finish();
			overridePendingTransition(0, 0);			
		}else{
			super.finish();
		}
	}

	@Override
	public void doPause() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A vote screen result replaces fields of board and sets VOTE_DATA.STS; this relies on
		// VOTE_DATA having been put by valueSetFromServer earlier.
		if (requestCode == REQ_ACT_VOTE && resultCode == RESULT_OK) {
			SkyDataMap brd = new SkyDataMap();
			SkyDataMap suvsts = new SkyDataMap();
			brd.parseFromTransSt(data.getStringExtra("board").toString());
			suvsts.parseFromTransSt(data.getStringExtra("suvsts").toString());
			board.putAll(brd);
			board.getAsSkyMap("VOTE_DATA").put("STS", suvsts);
			changeFlag = 1;
			setDataVote();
		} else if (requestCode == ACT_BRD_FORM && resultCode == RESULT_OK) {
			changeFlag = 1;
			SkyWebServiceCaller.webServiceAction(this, "maniam", "getOneBoard", board, true);
		} else if (requestCode == REQ_ACT_SATLIST && data != null) {
			String tstr = data.getStringExtra("sats");
			if (tstr != null) {
				board.remove("SATS");
				SkyDataList satlist = new SkyDataList();
				satlist.parseFromTransSt(tstr);
				board.put("SATS", satlist);
				if (board.getAsInt("SAT_NUM") != satlist.size()) {
					board.put("SAT_NUM", satlist.size());
					changeFlag = 1;
				}
				setDataSat();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Share is always offered. The author gets modify and delete; anyone else gets delete when
	 * they are the chat boss, otherwise report.
	 */
	private void showDotMenu() {
		SkyDataList menulist = new SkyDataList();
		menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_brd_share));
		if (doc.git().isMe(board)) {
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_modify));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_delete));
		} else {
			// 채팅방에서 진입 되었으나 방장권한이면 삭제권한 부여
			if (chat.isEqual("BOS_YN", "Y")) {
				menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_delete));
			} else
				menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_cop));
		}
		// The chosen item comes back to menuDialogCallback with MENU_WHAT_HDR_RIGHT.
		new MenuDialog(this, MENU_WHAT_HDR_RIGHT, menulist, null);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view; every listener in setLayout points here.
		int tid = v.getId();
		if (tid == R.id.hdrLeft) {
			finish();
		} else if (tid == R.id.hdrRight) {
			showDotMenu();
		} else if (tid == R.id.butEmo) {
			lstEmo.setVisibility(View.VISIBLE);
		} else if (tid == R.id.butEtcX) {
			// Dropping the emoji preview also clears emo_cd, so the next reply is sent without it.
			emo_cd = null;
			layIvEtc.setVisibility(View.GONE);
		} else if (tid == R.id.butEndSuv) {
			ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_END_SUV, Util.getString(R.string.senten_want_suv_done), Util.getString(R.string.word_ok),
					Util.getString(R.string.word_cancel), null);
		} else if (tid == R.id.butSatMore) {// 답변 리스트 이동
			// CAN_SAT is stored in board so the reply list screen knows whether replying is
			// allowed; chat data is attached only for chat posts.
			Intent intent = new Intent(this, BoardSatList.class);
			board.put("CAN_SAT", (canSat) ? "Y" : "N");
			intent.putExtra("board", board.toTransString());
			if (board.getAsInt("CHT_SEQ") > 0 && chat != null)
				intent.putExtra("CHT_DATA", chat.toTransString());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, REQ_ACT_SATLIST);
		} else if (tid == R.id.butSat) {// 답글입력버튼
			if(!canSat){
				Util.toastShort(R.string.senten_cannot_done);
			}else{
				// In paid-reply mode (BoardNew.ispaysat), a user who has not paid and lacks enough
				// points is sent to the payment screen as a popup instead of posting.
				if (BoardNew.ispaysat && !doc.git().isPayed() && !doc.git().hasEnoughPnt()) {
					Util.toastShort(R.string.senten_only_payuser);
					Intent intent = new Intent(this, doc.git().getPayActClass());
					intent.putExtra("AS_POP", "Y");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					satAction();
				}
			}
		} else if (tid == R.id.tvToNick) {
			// Tapping the addressee label removes the addressee.
			tar_seq = "";
			tvToNick.setText("");
			tvToNick.setVisibility(View.GONE);
		} else if (tid == R.id.butGood) {
			if(!canSat){
				Util.toastShort(R.string.senten_cannot_done);
			}else{
				// The same confirm code serves adding and removing a like; MY_FAC only picks the
				// question text, and addFace answers with result 1 or 2.
				if (board.isEqual("MY_FAC", "Y")) {
					ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_GOOD,
							Util.getString(R.string.senten_want_removegood), Util.getString(R.string.word_ok), Util.getString(R.string.word_cancel), null);
				} else {
					ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_GOOD, Util.getString(R.string.senten_want_good), Util.getString(R.string.word_ok),
							Util.getString(R.string.word_cancel), null);
				}
			}
		} else if (tid == R.id.ivUsrImg) {
			// The member profile opens only for non-SNS posts outside bypass mode.
			if (!isSns && !doc.git().isByPass()) {
				Intent intent = new Intent(this, OneMemberView.class);
				intent.putExtra("TAR_SEQ", board.getAsString("USR_SEQ"));
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else if (tid == R.id.butShare) {// 보드 외부 공유
			// Builds the share link from the HTTP host, the share page path and a Base64 query of
			// MNA_CD and BRD_SEQ; menuDialogCallback builds the same link twice.
			Intent msg = new Intent(Intent.ACTION_SEND);
			msg.addCategory(Intent.CATEGORY_DEFAULT);
			String subj = Util.getString(R.string.form_make_share_text, board);
			String cnt = doc.git().getHttpHost() + "/etcs/shareweb.sky?pmrt=";
			String pmrt = Util.base64Encode("MNA_CD=" + board.getAsString("MNA_CD") + "&BRD_SEQ=" + board.getAsString("BRD_SEQ"));
			cnt += pmrt;
			msg.putExtra(Intent.EXTRA_TEXT, cnt);
			msg.putExtra(Intent.EXTRA_TITLE, subj);
			msg.setType("text/plain");
			startActivity(Intent.createChooser(msg, Util.getString(R.string.word_share)));
		} else if (tid == R.id.butFrd) {
			// A block on either side only shows a toast. An O or T friend code asks to unfriend,
			// any other code asks to befriend, and tar is passed so confirmDialogResult can pick
			// the module.
			if (!isSns) {
				SkyDataMap tar = board.getAsSkyMap("TAR");
				if (tar != null && !doc.git().isMe(tar)) {
					if (tar.isEqual("MY_FRD_CD", "B") || tar.isEqual("YOU_FRD_CD", "B")) {
						Util.toastShort(Util.getString(R.string.form_cann_frd, tar));
					} else {
						String message = "";
						if (tar.isEqual("MY_FRD_CD", "O") || tar.isEqual("MY_FRD_CD", "T")) {
							message = Util.getString(R.string.form_want_nofrd, tar);
						} else {
							message = Util.getString(R.string.form_want_frd, tar);
						}
						ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_FRD, message, Util.getString(R.string.word_ok), Util.getString(R.string.word_cancel),
								tar);
					}
				}
			}
		} else if (tid == R.id.tvCnt) {
			// This menu is opened without a parameter, which tells menuDialogCallback to use the
			// post body instead of a reply.
			SkyDataList menulist = new SkyDataList();
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_cnt_copy));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_cnt_share));
			menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_brd_share));
			new MenuDialog(this, MENU_WHAT_CNT, menulist, null);
		} else if (tid == R.id.butHome) {// 홈페이지 열기
			if (!board.checkSt("HOM_URL")) {
				Util.toastShort(R.string.senten_thereis_no_homepage);
			} else {
				String url = board.getAsString("HOM_URL");
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				callIntent.setData(Uri.parse(url));
				startActivity(callIntent);
			}
		} else if(tid==R.id.butAddr){//주소 누를 때
			// Copies the place address to the clipboard; nothing happens when POS_ADDR is empty.
			if(board.checkSt("POS_ADDR")){
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", board.getAsString("POS_ADDR"));
				clipboardManager.setPrimaryClip(clip);
				Util.toastShort(R.string.senten_copyed_clipboard);
			}
		} else if (tid == R.id.butPhone) {// 전화걸기 버튼
			if (!board.checkSt("TEL_NO")) {
				Util.toastShort(R.string.senten_thereis_no_phonenumber);
			} else {
				// ACTION_DIAL only opens the dialer with the number filled in, so the user still
				// has to start the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + board.getAsString("TEL_NO")));
				startActivity(callIntent);
			}
		} else if (tid == R.id.butMap) {// 선택된 poi 지도위치 보기
			// Map and AR screens both receive a one-item list holding this post.
			SkyDataList datas = new SkyDataList();
			datas.add(board);
			Intent intent = new Intent(this, ActMapView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("DATA", datas.toTransString());
			startActivity(intent);
		} else if (tid == R.id.butArView) {// 선택된 poi ar display 보기
			SkyDataList datas = new SkyDataList();
			datas.add(board);
			Intent intent = new Intent(this, ActArView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("DATA", datas.toTransString());
			startActivity(intent);
		} else if (tid == R.id.butBsPlay) {
			// Tapping while this board plays stops it and sets the play icon; starting play sets
			// the pause icon later through playStarted.
			if (BsUtil.getInstance().isThis(board)) {
				BsUtil.getInstance().stopBs();
				ivBsPlay.setImageResource(R.drawable.btn_bs_play);
			} else if (board.checkSt("HOM_URL") && board.getAsString("BRD_KND_CD").startsWith("MM")) {
				String bsurl = board.getAsString("HOM_URL");
				SkyDataMap bsinfo = new SkyDataMap();
				bsinfo.put("BRD_SEQ", board.getAsString("BRD_SEQ"));
				bsinfo.put("BS_URL", bsurl);
				bsinfo.put("TIT", board.getAsString("CNT"));
				BsUtil.getInstance().playBsUrl(bsinfo, this);
			} else {
				Util.toastShort(R.string.senten_cannot_done);
			}
		}
	}

	private void satAction() {
		String cnt = etCnt.getText().toString();
		// A reply needs text or an emoji; either one alone is enough.
		if (!Util.checkSt(cnt) && !Util.checkSt(emo_cd)) {
			Util.toastShort(R.string.senten_cont_not_input);
		} else {
			SkyDataMap wparam = doc.git().getBaseParam();
			if (wparam == null) {
				finish();
				return;
			}
			wparam.put("BRD_SEQ", board.getAsString("BRD_SEQ"));
			wparam.put("BRD_KND_CD", board.getAsString("BRD_KND_CD"));
			// EMO_CD is sent only when an emoji is picked, while TAR_SEQ is always sent and may be
			// empty.
			if (emo_cd != null)
				wparam.put("EMO_CD", emo_cd);
			wparam.put("CNT", cnt);
			wparam.put("TAR_SEQ", tar_seq);
			SkyWebServiceCaller.webServiceAction(this, "maniam", "addSat", wparam, true);
		}
	}

	@Override
	public void OnSkyEvent(SkyEvent se) {
		// The source's view id decides the reply-list and emoji branches further down; media and
		// vote views are matched by their type instead.
		int target = se.obj.getId();
		// Tapping an image opens the viewer with the whole post and the tapped MDA_SEQ, and
		// tapping a movie plays its MOV_ID.
		if (se.obj instanceof BoardOneMda) {
			if (se.intValue == R.id.ivImg) {
				SkyDataMap data = ((BoardOneMda) se.obj).getData();
				if (data.isEqual("MDA_KND_CD", "IMG")) {
					Intent intent = new Intent(this, BoardImageViewer.class);
					intent.putExtra("DATA", board.toTransString());
					intent.putExtra("imgseq", data.getAsString("MDA_SEQ"));
					startActivity(intent);
				} else if (data.isEqual("MDA_KND_CD", "MOV")) {
					Util.playYoutube(this, data.getAsString("MOV_ID"));
				}
			}
		}

		// Tapping a vote option first needs canSat, then canSuv. When voting is refused, the
		// message is "ended" if SUV_END_YN is "Y", "already voted" if ME_TAR_YN is "Y", and a
		// general refusal otherwise.
		if (se.obj instanceof OneSuvExm) {
			if (se.intValue == R.id.laySuvExm) {
				if(!canSat){
					Util.toastShort(R.string.senten_cannot_done);
					return;
				}else{
					SkyDataMap data = ((OneSuvExm) se.obj).getData();
					if (!canSuv) {
						String str = Util.getString(R.string.senten_cann_vote);
						SkyDataMap votedata = board.getAsSkyMap("VOTE_DATA");
						SkyDataMap suvsts = votedata.getAsSkyMap("STS");
						if (votedata.isEqual("SUV_END_YN", "Y")) {// 투표종료인경우
							str = Util.getString(R.string.senten_vote_quit);
						} else if (suvsts.isEqual("ME_TAR_YN", "Y")) {// 이미투표를 한경우
							str = Util.getString(R.string.senten_vote_already);
						}
						Util.toastShort(str);
						return;
					}
					// The option map is passed on so confirmDialogResult can read its SUV_EXM_SEQ.
					ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_SUV, Util.getString(R.string.form_want_vote_to, data), Util.getString(R.string.word_ok),
							Util.getString(R.string.word_cancel), data);
				}
			}
		}

		// 답변 리스트뷰 클릭 이벤트처리
		if (target == R.id.laySatList) {
			// intValue is the row position in the adapter and objValue is the view clicked inside
			// that row.
			SkyDataMap one = (SkyDataMap) adapter.getItem(se.intValue);
			int stid = ((View) se.objValue).getId();
			// Tapping someone else's reply makes its author the addressee; tapping one's own reply
			// does nothing.
			if (stid == R.id.layRow) {
				if (!doc.git().isMe(one)) {
					tar_seq = one.getAsString("USR_SEQ");
					tvToNick.setText(one.getAsString("NICK"));
					tvToNick.setVisibility(View.VISIBLE);
				}
			} else if (stid == R.id.ivUsrImg) {
				// Outside bypass mode, one's own avatar opens MyInfo and any other opens that
				// member's profile.
				if (!doc.git().isByPass()) {// 바이패스 아닐경우만 사용자 팝업
					if (!doc.git().isByPass()) {
						if (doc.git().isMe(one)) {
							Intent intent = new Intent(this, MyInfo.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							Intent intent = new Intent(this, OneMemberView.class);
							intent.putExtra("TAR_SEQ", one.getAsString("USR_SEQ"));
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}

					}
				}
			} else if (stid == R.id.butSatDel) {
				// Deleting a reply is offered only to its author or to the chat boss.
				if (!doc.git().isMe(one) && !chat.isEqual("BOS_YN", "Y")) {
					Util.toastShort(Util.getString(R.string.senten_no_right));
				} else {
					ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_DEL_SAT, Util.getString(R.string.senten_want_del), Util.getString(R.string.word_ok),
							Util.getString(R.string.word_cancel), one);
				}
			} else if (stid == R.id.butSatCop) {
				// The report reason menu carries the reply map so that menuDialogCallback can
				// store the chosen reason on it.
				SkyDataList menulist = new SkyDataList();
				menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_sex));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_ad));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_violence));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_again));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_fuck));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_cont));
				new MenuDialog(this, MENU_WHAT_SAT_COP, menulist, one);
			} else if (stid == R.id.tvCnt) {// 답글내용이 click된경우
				SkyDataList menulist = new SkyDataList();
				menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_cnt_copy));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.menu_cnt_share));
				new MenuDialog(this, MENU_WHAT_CNT, menulist, one);
			}
		} else if (target == R.id.lstEmo) {
			// getItemWithRp maps the clicked position to an emoji entry, whose CD becomes the
			// preview and the pending emoji.
			showEtcIv(((SkyDataMap) emoadt.getItemWithRp(se.intValue)).getAsString("CD"));
			lstEmo.setVisibility(View.GONE);
		}
	}

	// 채팅 진입이면서 RIG_FLG가 RS or RW 인 경우 답글 권한 생성
	private void appChatBrdRight() {
		// Sets the title, then recomputes canSat for chat posts: allowed for the CHTB kind, for
		// BRD_RIG_FLG "RS" or "RW", or for the chat boss, who also gets boss mode in the reply
		// adapter.
		if (board.isEqual("BRD_KND_CD", "CHTB")) {
			hdrTitle.setText(Util.getString(R.string.word_notices));
		} else {
			hdrTitle.setText(Util.getString(R.string.phase_view_board));
		}
		canSat = false;
		if (board.isEqual("BRD_KND_CD", "CHTB")) {// 공지인경우
			canSat = true;
		} else if (chat.isEqual("BRD_RIG_FLG", "RS") || chat.isEqual("BRD_RIG_FLG", "RW")) {
			canSat = true;
		}

		if (chat.isEqual("BOS_YN", "Y")) {
			canSat = true;
			adapter.setBoss(true);
		}
		if (canSat) {
			findViewById(R.id.laySat).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.laySat).setVisibility(View.GONE);
		}
	}

	/**
	 * 서버에서 조회된 결과값들을 board에 저장해 준다.
	 * 
	 * @param result
	 */
	private void valueSetFromServer(SkyDataMap result) {
		// When the reply has no "brd", the screen shows a toast and closes. Otherwise its fields
		// are merged into board and SATS is replaced with the server list.
		SkyDataMap brd = result.getAsSkyMap("brd");
		if (brd == null) {
			Util.toastShort(R.string.senten_notvalid_brd);
			finish();
		} else {
			SkyDataList sats = result.getAsSkyList("sats");
			SkyDataList mdas = result.getAsSkyList("mdas");
			if (brd != null) {
				board.putAll(brd);
			}
			board.put("SATS", sats);
			// A chat post must come with its chat data; without it the screen closes, and with it
			// chat is filled and reply rights are worked out.
			if (brd.getAsInt("CHT_SEQ") > 0) {// 채팅이해당되고 chat정보가 필수
				if (result.getAsSkyMap("chat") == null) {
					Util.toastShort(R.string.senten_notvalid_brd);
					finish();
					return;
				} else {
					chat.putAll(result.getAsSkyMap("chat"));
					appChatBrdRight();
				}
			}
			// 투표부분 데이터 작업
			SkyDataMap votedata = new SkyDataMap();
			if (brd.isEqual("SUV_YN", "Y")) {// 투표가 있는 문서일경우
				SkyDataList exmlist = result.getAsSkyList("exmlst");
				votedata.put("SUV_CNT", brd.getAsString("SUV_CNT"));
				votedata.put("SUV_JON_NUM", brd.getAsString("SUV_JON_NUM"));
				votedata.put("SUV_TAR_CD", brd.getAsString("SUV_TAR_CD"));// 투표 수용범위코드
				votedata.put("SUV_DUP_YN", brd.getAsString("SUV_DUP_YN"));// 투표 중복허용여부
				votedata.put("SUV_END_YN", brd.getAsString("SUV_END_YN"));// 마감여부
				votedata.put("SUV_LST", exmlist);
				SkyDataMap suvsts = result.getAsSkyMap("suvsts");
				votedata.put("STS", suvsts);
			}
			// TAR is set only for non-SNS posts and becomes an empty map when the server omits it,
			// so setDataEtcs never gets null after this.
			if (!isSns) {
				SkyDataMap tar = result.getAsSkyMap("tar");
				if (tar == null) {
					tar = new SkyDataMap();
				}
				board.put("TAR", tar);
			}
			board.put("VOTE_DATA", votedata);
			board.put("MDAS", mdas);
		}
	}

	private void setDataEtcs() {
		// 친구 는 부분도 구성
		SkyDataMap tar = board.getAsSkyMap("TAR");
		if (tar == null) {
			tar = new SkyDataMap();
		} else {
			if (doc.git().isMe(tar)) {
				tvFrd.setText(Util.getString(R.string.phase_my_brd));
			} else {
				if (tar.isEqual("MY_FRD_CD", "O") || tar.isEqual("MY_FRD_CD", "T")) {
					tvFrd.setText(Util.getString(R.string.phase_del_friend));
				} else {
					tvFrd.setText(Util.getString(R.string.phase_add_friend));
				}
			}
			if(canSat){
				if (tar.isEqual("MY_FRD_CD", "B") || tar.isEqual("YOU_FRD_CD", "B")) {
					canSat = false;
					findViewById(R.id.laySat).setVisibility(View.GONE);
				} else {
					canSat = true;
					findViewById(R.id.laySat).setVisibility(View.VISIBLE);
				}
			}
		}

		// 좋아요
		tvGood.setText(Util.getString(R.string.word_good) + " " + board.getAsString("FAC_NUM"));
	}

	/**
	 * 서버로 부터 받은 데이터 기준 내부 답장 부분 데이터 UI에 입력
	 */
	private void setDataSat() {
		// 답변 리스트
		SkyDataList satlist = board.getAsSkyList("SATS");
		// Cutting the list depends on SAT_NUM, not on the list size. Example: SAT_NUM 35 with 20
		// loaded replies gives indices -10 to 19; the negative ones are skipped, so replies 0 to
		// 19 are shown along with the more button.
		if (board.getAsInt("SAT_NUM") > MAX_SAT_VIEW_NUM) {
			SkyDataList tmplist = new SkyDataList();
			int tnum = satlist.size();
			for (int i = 0; i < MAX_SAT_VIEW_NUM; i++) {
				if ((tnum - MAX_SAT_VIEW_NUM + i) >= 0)// 음수 인덱스는 건너뛰고 0 이상인 경우만 추가
					tmplist.add(satlist.get(tnum - MAX_SAT_VIEW_NUM + i));
			}
			butSatMore.setVisibility(View.VISIBLE);
			satlist = tmplist;
		} else {
			butSatMore.setVisibility(View.GONE);
		}

		adapter.setList(satlist);
	}

	/**
	 * VOTE_DATA 값에 기준하여 투표 부분만 데이터 출력한다.
	 */
	private void setDataVote() {
		// 투표가 있으면 표시
		SkyDataMap votedata = board.getAsSkyMap("VOTE_DATA");
		// Shows the vote block only when VOTE_DATA exists and SUV_YN is "Y". Voting is open when
		// the vote has not ended and ME_TAR_YN is "Y", and then either SUV_DUP_YN in STS is "Y" or
		// ME_NUM is 0.
		if (votedata != null) {
			if (board.isEqual("SUV_YN", "Y")) {
				laySuv.setVisibility(View.VISIBLE);
				tvSuvCnt.setText(votedata.getAsString("SUV_CNT"));
				tvSuvJon.setText(Util.getString(R.string.form_jon_num, new SkyDataMap("NUM", votedata.getAsString("SUV_JON_NUM"))));
				SkyDataMap suvsts = votedata.getAsSkyMap("STS");
				if (votedata.isEqual("SUV_END_YN", "Y")) {
					canSuv = false;
					tvSuvEndYn.setText(R.string.phase_exited);
					butEndSuv.setVisibility(View.GONE);
				} else {
					tvSuvEndYn.setText(Util.getString(R.string.phase_ing));
					// Example: ME_TAR_YN "Y", SUV_DUP_YN "N" and ME_NUM 1 make canSuv false, so
					// tapping an option shows the "already voted" toast.
					if (suvsts.isEqual("ME_TAR_YN", "Y")) {// 내가 투표대상이여야 함
						if (suvsts.isEqual("SUV_DUP_YN", "Y")) {// 중복투표 가능문서
							canSuv = true;
						} else {
							if (suvsts.getAsInt("ME_NUM") == 0) {// 내가 투표한적이 없어야함
								canSuv = true;
							} else {
								canSuv = false;
							}
						}
					} else {
						canSuv = false;
					}

					// Only the author sees the end-vote button, and only while the vote is open.
					if (doc.git().isMe(board)) {
						butEndSuv.setVisibility(View.VISIBLE);
					} else {
						butEndSuv.setVisibility(View.GONE);
					}
				}

				setSuvExm(votedata.getAsSkyList("SUV_LST"));
			} else {
				laySuv.setVisibility(View.GONE);
			}
		} else {
			laySuv.setVisibility(View.GONE);
		}
	}

	private void setSuvExm(SkyDataList exms) {
		// Rebuilds one row per option, and each row reports taps to OnSkyEvent as OneSuvExm.
		lstSuvExm.removeAllViews();
		for (int i = 0; i < exms.size(); i++) {
			OneSuvExm one = new OneSuvExm(exms.get(i), this);
			one.setOnSkyListener(this);
			one.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			lstSuvExm.addView(one);
		}
	}

	private void setDataDetail() {
		// 첨부내용 부분
		SkyDataList mdas = board.getAsSkyList("MDAS");
		// All attachment containers, including the vote options, are emptied first so a refetch
		// does not duplicate rows; kinds other than IMG, MOV and LNK are skipped.
		lstLink.removeAllViews();
		lstImage.removeAllViews();
		lstMov.removeAllViews();
		lstSuvExm.removeAllViews();
		for (int i = 0; i < mdas.size(); i++) {
			if (mdas.get(i).isEqual("MDA_KND_CD", "IMG")) {
				addImg(mdas.get(i));
			} else if (mdas.get(i).isEqual("MDA_KND_CD", "MOV")) {
				addMov(mdas.get(i));
			} else if (mdas.get(i).isEqual("MDA_KND_CD", "LNK")) {
				addLink(mdas.get(i));
			}
		}
		// Vote, replies and friend state are drawn after the attachments; setDataEtcs runs last
		// and may hide the reply bar.
		setDataVote();
		setDataSat();
		setDataEtcs();
	}

	private void addImg(SkyDataMap mda) {
		// The container is made visible when an item is added to it; taps on the item reach
		// OnSkyEvent through the BoardOneMda branch.
		lstImage.setVisibility(View.VISIBLE);
		BoardOneMda oi = new BoardOneMda(mda, -1, 1, 1, true, this);
		oi.setOnSkyListener(this);
		oi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lstImage.addView(oi);
	}

	private void addMov(SkyDataMap mov) {
		lstMov.setVisibility(View.VISIBLE);
		BoardOneMda oi = new BoardOneMda(mov, -1, 16, 9, this);
		oi.setOnSkyListener(this);
		oi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lstMov.addView(oi);
	}

	private void addLink(SkyDataMap link) {
		lstLink.setVisibility(View.VISIBLE);
		BoardOneLink oi = new BoardOneLink(link, -1, this);
		oi.setOnSkyListener(this);
		oi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lstLink.addView(oi);
	}

	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {

		// 보드 조회
		if (id.equals("getOneBoard")) {
			// On success the merge must run before setInitData and setDataDetail, which read the
			// merged board; any other code shows the server's ErrSt, or a network error toast.
			if (resultcode == 1) {
				valueSetFromServer(result);
				setInitData();
				setDataDetail();
			} else {
				if (result != null && result.checkSt("ErrSt")) {
					Util.toastShort(result.getAsString("ErrSt"));
				} else {
					Util.toastShort(R.string.err_inet_com);
				}
			}
		} else if (id.equals("addSat")) {
			// After a reply is posted the server's data replaces the reply list, the input,
			// addressee and emoji are cleared, points are charged in paid-reply mode for users who
			// have not paid, and the view scrolls to the end.
			if (resultcode == 1) {
				changeFlag = 1;
				valueSetFromServer(result);
				setDataSat();
				etCnt.setText("");
				tar_seq = "";
				tvToNick.setText("");
				tvToNick.setVisibility(View.GONE);
				emo_cd = null;
				layIvEtc.setVisibility(View.GONE);
				if (BoardNew.ispaysat && !doc.git().isPayed()) {
					consumePntForPay();
				}
				goToScrollEnd();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etCnt.getWindowToken(), 0);
			} else if (resultcode == -3) {
				if (result != null && result.checkSt("ErrSt")) {
					Util.toastShort(result.getAsString("ErrSt"));
				} else {
					Util.toastShort(Util.getString(R.string.senten_cannot_done));
				}
			} else {
				if (result != null && result.checkSt("ErrSt")) {
					Util.toastShort(result.getAsString("ErrSt"));
				} else {
					Util.toastShort(R.string.err_inet_com);
				}
			}
		} else if (id.equals("addSuv")) {
			// A successful vote reloads board from the reply and redraws only the vote block.
			if (resultcode == 1) {
				changeFlag = 1;
				valueSetFromServer(result);
				setDataVote();
			} else {
				if (result != null && result.checkSt("ErrSt")) {
					Util.toastShort(result.getAsString("ErrSt"));
				} else {
					Util.toastShort(R.string.senten_notvalid_brd);
				}
			}
		} else if (id.equals("delSat")) {
			// The reply is removed locally by the SAT_SEQ sent in the request; walking backwards
			// keeps the indices still to be checked valid after a removal.
			if (resultcode == 1) {
				changeFlag = 1;
				SkyDataList sats = board.getAsSkyList("SATS");
				for (int i = sats.size() - 1; i >= 0; i--) {
					if (sats.get(i).isEqual("SAT_SEQ", param.getAsString("SAT_SEQ"))) {
						sats.remove(i);
					}
				}
				setDataSat();
			} else {
				if (result != null && result.checkSt("ErrSt")) {
					Util.toastShort(result.getAsString("ErrSt"));
				} else {
					Util.toastShort(R.string.err_inet_com);
				}
			}
		} else if (id.equals("addFace")) {
			// Result codes 1 and 2 (like added or removed) are handled the same way: merge, redraw
			// the like and friend area, and confirm with a toast.
			if (resultcode == 1) {
				changeFlag = 1;
				valueSetFromServer(result);
				setDataEtcs();
				Util.toastShort(R.string.senten_proccess_done);
			} else if (resultcode == 2) {
				changeFlag = 1;
				valueSetFromServer(result);
				setDataEtcs();
				Util.toastShort(R.string.senten_proccess_done);
			} else {
				if (result != null && result.checkSt("ErrSt")) {
					Util.toastShort(result.getAsString("ErrSt"));
				} else {
					Util.toastShort(R.string.err_inet_com);
				}
			}
		} else if (id.equals("delBrd")) {
			// changeFlag 2 is set before finish so the caller receives MODE "DELETE".
			if (resultcode == 1) {
				changeFlag = 2;
				Util.toastShort(R.string.senten_proccess_done);
				finish();
			} else {
				if (result != null && result.checkSt("ErrSt")) {
					Util.toastShort(result.getAsString("ErrSt"));
				} else {
					Util.toastShort(R.string.err_inet_com);
				}
			}
		} else if (id.equals("endSuv")) {
			if (resultcode == 1) {
				SkyDataMap brd = result.getAsSkyMap("brd");
				// The end flag is written both to board and to VOTE_DATA, because setDataVote
				// reads it from VOTE_DATA.
				board.put("SUV_END_YN", brd.getAsString("SUV_END_YN"));
				board.getAsSkyMap("VOTE_DATA").put("SUV_END_YN", brd.getAsString("SUV_END_YN"));
				setDataVote();
				Util.toastShort(R.string.senten_proccess_done);
			} else {
				if (result != null && result.checkSt("ErrSt")) {
					Util.toastShort(result.getAsString("ErrSt"));
				} else {
					Util.toastShort(R.string.err_inet_com);
				}
			}
		} else if (id.equals("doFriend") || id.equals("unBlock") || id.equals("unFriend")) {
			if (resultcode == 1) {
				// 정상적으로 처리한경우 board 의 TAR 상태도 변경해 준다.
				SkyDataMap tar = result.getAsSkyMap("tar");
				board.remove("TAR");
				board.put("TAR", tar);
				setDataEtcs();
				if (id.equals("doFriend")) {
					Util.toastShort(Util.getString(R.string.form_frd_done, tar));
				} else if (id.equals("unBlock")) {
					Util.toastShort(Util.getString(R.string.form_unblock_done, tar));
				} else if (id.equals("unFriend")) {
					Util.toastShort(Util.getString(R.string.form_unfrd_done, tar));
				}
			} else {
				// Code -1 means the friend action was refused, so the screen shows the server's
				// ErrSt or a block-related message.
				if (resultcode == -1) {
					if (result != null && result.checkSt("ErrSt")) {
						Util.toastShort(result.getAsString("ErrSt"));
					} else {
						Util.toastShort(R.string.senten_cann_frd_block);
					}
				} else {
					if (result != null && result.checkSt("ErrSt")) {
						Util.toastShort(result.getAsString("ErrSt"));
					} else {
						Util.toastShort(R.string.err_inet_com);
					}
				}
			}
		} else if (id.equals("cop")) {
			if (resultcode == 1) {
				Util.toastShort(R.string.senten_cop_after);
			} else {
				// For reports, code -1 falls back to an "already reported" message when the server
				// gives no ErrSt.
				if (resultcode == -1) {
					if (result != null && result.checkSt("ErrSt")) {
						Util.toastShort(result.getAsString("ErrSt"));
					} else {
						Util.toastShort(R.string.senten_already_coped);
					}
				} else {
					if (result != null && result.checkSt("ErrSt")) {
						Util.toastShort(result.getAsString("ErrSt"));
					} else {
						Util.toastShort(R.string.err_inet_com);
					}
				}
			}
		}
	}

	@Override
	public void confirmDialogResult(boolean result, int what, Object param) {
		// Only the OK choice acts. The param is the map given to pushConfirm, and each branch
		// builds base parameters and closes the screen when they are missing.
		if (result) {
			SkyDataMap data = null;
			if (param != null)
				data = (SkyDataMap) param;
			if (what == CONFIRM_WHAT_ASK_DEL_BRD) {
				SkyDataMap wparam = doc.git().getBaseParam();
				if (wparam == null) {
					finish();
					return;
				}
				wparam.put("BRD_SEQ", board.getAsString("BRD_SEQ"));
				SkyWebServiceCaller.webServiceAction(this, "maniam", "delBrd", wparam, true);
			} else if (what == CONFIRM_WHAT_ASK_SUV) {
				SkyDataMap wparam = doc.git().getBaseParam();
				if (wparam == null) {
					finish();
					return;
				}
				wparam.put("BRD_SEQ", board.getAsString("BRD_SEQ"));
				wparam.put("SUV_EXM_SEQ", data.getAsString("SUV_EXM_SEQ"));
				SkyWebServiceCaller.webServiceAction(this, "maniam", "addSuv", wparam, true);
			} else if (what == CONFIRM_WHAT_ASK_GOOD) {// 좋아요 처리
				SkyDataMap wparam = doc.git().getBaseParam();
				if (wparam == null) {
					finish();
					return;
				}
				wparam.put("BRD_SEQ", board.getAsString("BRD_SEQ"));
				wparam.put("BRD_KND_CD", board.getAsString("BRD_KND_CD"));
				wparam.put("FAC_CD", "001");// 좋아요는 001
				SkyWebServiceCaller.webServiceAction(this, "maniam", "addFace", wparam, true);
			} else if (what == CONFIRM_WHAT_ASK_FRD) {// 친구추가/차단 삭제 처리
				SkyDataMap wparam = doc.git().getBaseParam();
				if (wparam == null) {
					finish();
					return;
				}
				wparam.put("TAR_SEQ", data.getAsString("USR_SEQ"));
				// The module follows the target's MY_FRD_CD: "B" maps to unBlock, "O" or "T" to
				// unFriend, and any other code to doFriend.
				String module = "doFriend";
				if (data.isEqual("MY_FRD_CD", "B")) {
					module = "unBlock";
				} else if (data.isEqual("MY_FRD_CD", "O") || data.isEqual("MY_FRD_CD", "T")) {
					module = "unFriend";
				}
				SkyWebServiceCaller.webServiceAction(this, "maniam", module, wparam, true);
			} else if (what == CONFIRM_WHAT_ASK_DEL_SAT) {
				SkyDataMap wparam = doc.git().getBaseParam();
				if (wparam == null) {
					finish();
					return;
				}
				wparam.put("BRD_SEQ", board.getAsString("BRD_SEQ"));
				wparam.put("BRD_KND_CD", board.getAsString("BRD_KND_CD"));
				wparam.put("SAT_SEQ", data.getAsString("SAT_SEQ"));
				SkyWebServiceCaller.webServiceAction(this, "maniam", "delSat", wparam, true);
			} else if (what == CONFIRM_WHAT_ASK_END_SUV) {
				SkyDataMap wparam = doc.git().getBaseParam();
				if (wparam == null) {
					finish();
					return;
				}
				wparam.put("BRD_SEQ", board.getAsString("BRD_SEQ"));
				SkyWebServiceCaller.webServiceAction(this, "maniam", "endSuv", wparam, true);
			} else if (what == CONFIRM_WHAT_SAT_COP) {// 댓글신고하기
				SkyDataMap wparam = doc.git().getBaseParam();
				if (wparam == null) {
					finish();
					return;
				}
				// The reply's fields are copied in first, and the report keys are put afterwards;
				// COP_CNT holds the reason text stored by menuDialogCallback.
				wparam.putAllExceptMe(data);
				wparam.put("TAR_SEQ", data.getAsString("USR_SEQ"));
				wparam.put("COP_KND", "SAT");
				wparam.put("MAN_SEQ", board.getAsString("BRD_SEQ"));
				wparam.put("SUB_SEQ", data.getAsString("SAT_SEQ"));
				wparam.put("CNT", data.getAsString("COP_CNT"));
				SkyWebServiceCaller.webServiceAction(this, "maniam", "cop", wparam, true);
			} else if (what == CONFIRM_WHAT_COP) {// 신고하기
				SkyDataMap wparam = doc.git().getBaseParam();
				if (wparam == null) {
					finish();
					return;
				}
				// A post report takes its reason from the COP_CNT that menuDialogCallback stored
				// in board.
				wparam.put("TAR_SEQ", board.getAsString("USR_SEQ"));
				wparam.put("COP_KND", "BRD");
				wparam.put("MAN_SEQ", board.getAsString("BRD_SEQ"));
				wparam.put("CNT", board.getAsString("COP_CNT"));
				SkyWebServiceCaller.webServiceAction(this, "maniam", "cop", wparam, true);
			}
		}
	}

	private void goToScrollEnd() {
		// The Runnable runs on the UI thread, waits 500 ms there, and then scrolls the main view
		// to its bottom so the new reply is in view.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
				mainScroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	private void showEtcIv(String emo_cd) {
		// Stores the code for the next satAction and loads its icon into the preview bar.
		this.emo_cd = emo_cd;
		ChangImgLoader.getInstance().addToList(emo_cd, ivEtc, R.string.emoIcoUrl, this);
		layIvEtc.setVisibility(View.VISIBLE);
	}

	@Override
	public void menuDialogCallback(int forwhat, int resultIdx, Object parameter) {
		// resultIdx is the string resource id of the chosen item, which is why it is compared with
		// R.string constants.
		if (forwhat == MENU_WHAT_HDR_RIGHT) {
			if (resultIdx == R.string.menu_delete) {
				ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_DEL_BRD, Util.getString(R.string.senten_want_del), Util.getString(R.string.word_ok),
						Util.getString(R.string.word_cancel), null);
			} else if (resultIdx == R.string.menu_modify) {
				Intent intent = new Intent(this, BoardForm.class);
				intent.putExtra("board", board.toTransString());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, ACT_BRD_FORM);
			} else if (resultIdx == R.string.menu_cop) {
				SkyDataList menulist = new SkyDataList();
				menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_sex));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_ad));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_violence));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_again));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_fuck));
				menulist.add(MenuDialog.makeMenuItem(this, R.string.cop_cont));
				new MenuDialog(this, MENU_WHAT_COP, menulist, null);
			} else if (resultIdx == R.string.menu_brd_share) {//보드 내용 메시지 외부공유
				Intent msg = new Intent(Intent.ACTION_SEND);
				msg.addCategory(Intent.CATEGORY_DEFAULT);
				String subj = Util.getString(R.string.form_make_share_text, board);
				String cnt = doc.git().getHttpHost() + "/etcs/shareweb.sky?pmrt=";
				String pmrt = Util.base64Encode("MNA_CD=" + board.getAsString("MNA_CD") + "&BRD_SEQ=" + board.getAsString("BRD_SEQ"));
				cnt += pmrt;
				msg.putExtra(Intent.EXTRA_TEXT, cnt);
				msg.putExtra(Intent.EXTRA_TITLE, subj);
				msg.setType("text/plain");
				startActivity(Intent.createChooser(msg, Util.getString(R.string.word_share)));
			}
		} else if (forwhat == MENU_WHAT_SAT_COP) {
			SkyDataMap one = (SkyDataMap) parameter;
			// The localized reason text is stored on the reply map that then travels to
			// confirmDialogResult.
			one.put("COP_CNT", getResources().getString(resultIdx));
			ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_SAT_COP, Util.getString(R.string.exp_cop), Util.getString(R.string.word_ok),
					Util.getString(R.string.word_cancel), one);
		} else if (forwhat == MENU_WHAT_COP) {
			board.put("COP_CNT", getResources().getString(resultIdx));
			ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_COP, Util.getString(R.string.exp_cop), Util.getString(R.string.word_ok),
					Util.getString(R.string.word_cancel), board);
		} else if (forwhat == MENU_WHAT_CNT) {
			// A null parameter means the post body, and otherwise the body of the reply given to
			// the menu.
			String cnt = board.getAsString("CNT");
			if (parameter != null) {
				cnt = ((SkyDataMap) parameter).getAsString("CNT");
			}
			if (resultIdx == R.string.menu_cnt_copy) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", cnt);
				clipboard.setPrimaryClip(clip);
				Util.toastShort(R.string.senten_copyed_clipboard);
			} else if (resultIdx == R.string.menu_cnt_share) {
				Intent msg = new Intent(Intent.ACTION_SEND);
				msg.addCategory(Intent.CATEGORY_DEFAULT);
				String subj = Util.getString(R.string.form_make_share_text, board);
				msg.putExtra(Intent.EXTRA_TEXT, cnt);
				msg.putExtra(Intent.EXTRA_TITLE, subj);
				msg.setType("text/plain");
				startActivity(Intent.createChooser(msg, Util.getString(R.string.word_share)));
			} else if (resultIdx == R.string.menu_brd_share) {// 보드 링크 외부 공유
				Intent msg = new Intent(Intent.ACTION_SEND);
				msg.addCategory(Intent.CATEGORY_DEFAULT);
				String subj = Util.getString(R.string.form_make_share_text, board);
				// For link sharing, cnt is replaced by the share link, so the body text is not
				// sent.
				cnt = doc.git().getHttpHost() + "/etcs/shareweb.sky?pmrt=";
				String pmrt = Util.base64Encode("MNA_CD=" + board.getAsString("MNA_CD") + "&BRD_SEQ=" + board.getAsString("BRD_SEQ"));
				cnt += pmrt;
				msg.putExtra(Intent.EXTRA_TEXT, cnt);
				msg.putExtra(Intent.EXTRA_TITLE, subj);
				msg.setType("text/plain");
				startActivity(Intent.createChooser(msg, Util.getString(R.string.word_share)));
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Delete on an empty reply box drops the addressee; returning false still lets the
		// EditText handle the key.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (!Util.checkSt(etCnt.getText().toString()) && !tar_seq.equals("")) {
				tar_seq = "";
				tvToNick.setText("");
				tvToNick.setVisibility(View.GONE);
			}
		}
		return false;
	}

	@Override
	public void playStarted(SkyDataMap map) {
		// Player callbacks update the icon only when their BRD_SEQ matches this board, since
		// another post may be the one playing.
		if (map.isEqual("BRD_SEQ", board.getAsString("BRD_SEQ"))) {
			ivBsPlay.setImageResource(R.drawable.btn_bs_pause);
		}
	}

	@Override
	public void playStopped(SkyDataMap map) {
		if (map.isEqual("BRD_SEQ", board.getAsString("BRD_SEQ"))) {
			ivBsPlay.setImageResource(R.drawable.btn_bs_play);
		}
	}
}
