/*
 * Shows one board's posts as a page of the BoardNew activity. It picks a row adapter from the
 * board's FRM code, fetches posts from the "maniam" service's getBoardListNew call, and appends
 * further pages as the list is scrolled. The constructor builds the views, viewSelected triggers
 * the first load, pull-to-refresh reloads from scratch, and webResultCallback fills the adapter.
 * Row taps arrive through OnSkyEvent and open a browser, stream playback, a post view, media or a
 * profile. The write button goes through a payment check, then a kind menu, then BoardForm;
 * isLoaded, isGetting, needClear, sortby and afterPayObj carry state between these steps.
 */
package com.sky.and.mania.acts.board;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.LocationWorker;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.acts.common.BoardImageViewer;
import com.sky.and.mania.acts.common.OneMemberView;
import com.sky.and.mania.acts.etcs.Notices;
import com.sky.and.mania.acts.talk.MyInfo;
import com.sky.and.mania.acts.util.MapCompareAsFloat;
import com.sky.and.mania.acts.util.MapCompareAsString;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.BsPlayInterface;
import com.sky.and.util.BsUtil;
import com.sky.and.util.MenuDialog;
import com.sky.and.util.MenuDialogCallback;
import com.sky.and.util.Util;

import java.util.Collections;

public class pageBoardNew extends PageFragmentInterface
implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnSkyListener, AbsListView.OnScrollListener, MenuDialogCallback, BsPlayInterface{
	/**
	 * Request code given to MenuDialog so menuDialogCallback can recognise the answer from the
	 * write-kind menu.
	 */
	private static final int MENU_WHAT_NEW = 348483;
	
	private String tag = "pageBoardNew";
	private View myView = null;
	private SwipeRefreshLayout swype = null;
	private ListView lstMain = null;
	private ImageView flbutNew = null;
	private ImageView flbutVoice = null;
	
	private View layGeoCtrl = null;
	private View butMapView = null;
	private View butArView = null;
	private View butSort = null;
	private TextView tvSort = null;
	private ImageView ivSort = null;
	
	private BoardListAdapterInterface adapter = null;
	/**
	 * Set after the first load in viewSelected and cleared by setSearchToken and invalidate, so
	 * the next viewSelected reloads; onScroll only pages while it is true.
	 */
	private boolean isLoaded = false;
	/**
	 * True from a list request until its getBoardListNew result arrives, which stops onScroll from
	 * firing a second paging request meanwhile.
	 */
	private boolean isGetting = false;

	/**
	 * Sent as TOKEN with list requests when it is not empty.
	 */
	private String _cur_token = "";
	
	/**
	 * Tells webResultCallback whether the pending list reply replaces the adapter rows (true) or
	 * is appended to them (false).
	 */
	private boolean needClear = false;
	/**
	 * Read on the first viewSelected to show or hide the notice bar.
	 */
	public boolean showNoti = false;
	private SkyDataMap binfo = null;
	/**
	 * Current order: 0 by STD_REG_DTM, 1 by POS_NM, 2 by distance.
	 */
	private int sortby = 0; 
	
	/**
	 * Cleared by getBoardListAdapter for the N-prefixed formats, which send row taps to media
	 * instead of BoardView.
	 */
	private boolean canTouch = true;
	/**
	 * Becomes true once localDataChanged runs, letting the sort button cycle reach the distance
	 * order.
	 */
	private boolean canDistance = false;
	/**
	 * Pending action, with "ACT" set to "NEWBRD", stored when the write button is tapped and
	 * consumed by doSomethingWithPayCheck, possibly later from viewSelected after the payment
	 * screen returns.
	 */
	private SkyDataMap afterPayObj = null;

	/**
	 * binfo must be assigned before setUpLayout, which reads FRM, KNDS and DTM_YN, and setUpLayout
	 * must run before setUpData, which toggles the views it finds.
	 */
	public pageBoardNew(BoardNew base, SkyDataMap brdinfo){
		super();
		
		this.base = base;
		this.binfo = brdinfo;
		Log.d(tag, binfo.toString());
		setUpLayout();
		setUpData();
	}
	
	private void setUpLayout(){
		myView = LayoutInflater.from(base).inflate(R.layout.page_board_new, null);
		swype = (SwipeRefreshLayout) myView.findViewById(R.id.swype);
		lstMain = (ListView) myView.findViewById(R.id.lstMain);
		lstMain.setOnScrollListener(this);
		
		layGeoCtrl = myView.findViewById(R.id.layGeoCtrl);
		butMapView = myView.findViewById(R.id.butMapView);
		butArView =  myView.findViewById(R.id.butArView);
		butSort = myView.findViewById(R.id.butSort);
		tvSort = (TextView) myView.findViewById(R.id.tvSort);
		ivSort = (ImageView) myView.findViewById(R.id.ivSort);
		
		flbutNew = (ImageView) myView.findViewById(R.id.flbutNew);
		flbutNew.setOnClickListener(this);
		flbutVoice = (ImageView) myView.findViewById(R.id.flbutVoice);
		flbutVoice.setOnClickListener(this);
		
		// Also sets canTouch as a side effect, so the adapter choice and the tap routing always
		// agree.
		adapter = getBoardListAdapter(binfo.getAsString("FRM"));
		lstMain.setAdapter((BaseAdapter)adapter);
		adapter.setOnSkyListener(this);
		
		// Kind labels appear only when the board mixes more than one kind.
		if(binfo.getAsSkyList("KNDS").size() > 1) adapter.setShowKnd(true);
		else adapter.setShowKnd(false);
		// Dates are shown unless DTM_YN is exactly "N", so a missing value still shows them.
		adapter.setShowDtm(binfo.isEqual("DTM_YN", "N") ? false:true);

		swype.setColorSchemeResources(R.color.swipe_color1);
		swype.setOnRefreshListener(this);
		
		butMapView.setOnClickListener(this);
		butArView.setOnClickListener(this);
		butSort.setOnClickListener(this);
		
		myView.findViewById(R.id.layNoti).setOnClickListener(this);
	}
	
	// Formats prefixed with "N" open media directly instead of the board view
	private BoardListAdapterInterface getBoardListAdapter(String frm){
		BoardListAdapterInterface blai;
		// canTouch is reset on each call so only the N variants clear it; "NOR" and any unknown
		// code fall back to BoardListAdatper. Example: "NMG" gives the big-image adapter with
		// canTouch false.
		canTouch = true;
		if(frm.equals("NOR")) blai = new BoardListAdatper(base);
		else if(frm.equals("IMG")) blai = new BoardListAdapterImg(base);
		else if(frm.equals("NIMG")){
			canTouch = false;
			blai = new BoardListAdapterImg(base);
		}else if(frm.equals("TIT")) blai = new BoardListAdapterTit(base);
		else if(frm.equals("NTIT")){
			canTouch = false;
			blai = new BoardListAdapterTit(base);
		}else if(frm.equals("BIT")) blai = new BoardListAdapterImgTit(base);
		else if(frm.equals("NBIT")){
			canTouch = false;
			blai = new BoardListAdapterImgTit(base);
		}else if(frm.equals("BMG")) blai = new BoardListAdapterBigImg(base);
		else if(frm.equals("NMG")){
			canTouch = false;
			blai = new BoardListAdapterBigImg(base);
		}else blai = new BoardListAdatper(base);
		return blai;
	}
	
	private void setUpData(){
		if(binfo.isEqual("WRI_YN", "N")) flbutNew.setVisibility(View.GONE);
		// The final visibility comes from isNewValid, which also returns false when WRI_YN is "N".
		if(isNewValid()) flbutNew.setVisibility(View.VISIBLE);
		else flbutNew.setVisibility(View.GONE);
		if(Util.isVoiceSearch(base)) flbutVoice.setVisibility(View.VISIBLE);
		else flbutVoice.setVisibility(View.GONE);
		// The map, AR and sort bar appear only for a board of exactly one GEO kind with location
		// permission; its visibility later drives GEO_BRD_YN and the distance sort.
		if(isOneGps() && LocationWorker.hasLocationPermission(base)) layGeoCtrl.setVisibility(View.VISIBLE);
		else layGeoCtrl.setVisibility(View.GONE);
	}
	
	/**
	 * Writable when any kind has WRI_YN "Y" or WRI_YN equal to the user's SEX value; for kinds
	 * marked "N" and "F" and a user whose SEX is "F" the result is true. An empty KNDS gives
	 * false.
	 */
	private boolean isNewValid(){
		if(binfo.isEqual("WRI_YN", "N")) return false;
		SkyDataList knds = binfo.getAsSkyList("KNDS");
		for(int i=0;i<knds.size();i++){
			if(knds.get(i).isEqual("WRI_YN", "Y")) return true;
			if(knds.get(i).isEqual("WRI_YN", doc.git().getMyInfo().getAsString("SEX"))) return true;
		}
		return false;
	}
	
	@Override
	public void OnSkyEvent(SkyEvent se){
		// Only events from lstMain are handled: extraValue carries the row's data map and objValue
		// the tapped child view, matched by id or by the string tags "layOne" and "butBsPlay".
		int target = se.obj.getId();
		if(target == R.id.lstMain){
			SkyDataMap one = (SkyDataMap)se.extraValue;
			int stid = ((View)se.objValue).getId();
			String viewTag = null;
			if(((View)se.objValue).getTag() != null) viewTag = ((View)se.objValue).getTag().toString();
			
			// Row tap. Kinds with VIW_YN "N" have no detail view: WW kinds open HOM_URL in a
			// browser, MM kinds toggle stream playback, and an unread post then gets its read
			// count bumped.
			if(stid == R.id.layRow || "layOne".equals(viewTag)){
				SkyDataMap kndinfo = getBrdKnd(one.getAsString("BRD_KND_CD"));
				if(kndinfo != null && kndinfo.isEqual("VIW_YN", "N")){
					if(one.getAsString("BRD_KND_CD").startsWith("WW")){
						String weburl = (one.getAsString("HOM_URL"));
						if(!weburl.startsWith("http"))weburl = "http://"+ weburl;
						Intent callIntent = new Intent(Intent.ACTION_VIEW);
						callIntent.setData(Uri.parse(weburl));
						base.startActivity(callIntent);
					}else if(one.getAsString("BRD_KND_CD").startsWith("MM")){
						if(!one.checkSt("HOM_URL")) return;
						String bsurl = one.getAsString("HOM_URL");
						SkyDataMap bsinfo = new SkyDataMap();
						bsinfo.put("BRD_SEQ", one.getAsString("BRD_SEQ"));
						bsinfo.put("BS_URL", bsurl);
						bsinfo.put("TIT", one.getAsString("CNT"));
						// Tapping the post that is already playing stops it and refreshes the rows
						// so the play icon changes; otherwise playback starts with this page as
						// listener, so playStarted and playStopped refresh the list.
						if(BsUtil.getInstance().isThis(one)){
							BsUtil.getInstance().stopBs();
							((BaseAdapter)adapter).notifyDataSetChanged();
						}else BsUtil.getInstance().playBsUrl(bsinfo, this);
					}
					if(!doc.git().isReadedBrd(one.getAsString("BRD_SEQ"))){
						Log.d(viewTag,"Adding rednum : "+one.toString());
						SkyDataMap wparam = doc.git().getBaseParam();
						// The addBoardRedNum reply matches neither id in webResultCallback, so
						// nothing happens when it returns.
						if(one.checkSt("BRD_SEQ")){
							wparam.put("BRD_SEQ", one.getAsString("BRD_SEQ"));
							wparam.put("BRD_KND_CD", one.getAsString("BRD_KND_CD"));
							SkyWebServiceCaller.webServiceAction(this, "maniam", "addBoardRedNum", wparam, false);						
						}
					}
				}else if(one.getAsString("BRD_KND_CD").startsWith("WW")){
					if(one.checkSt("POS_ADDR")){
						Intent intent = new Intent(base, BoardWwwView.class);
						intent.putExtra("board", one.toTransString());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						base.startActivityForResult(intent, 100023);
					}else{
						String weburl = (one.getAsString("HOM_URL"));
						if(!weburl.startsWith("http"))weburl = "http://"+ weburl;
						Intent callIntent = new Intent(Intent.ACTION_VIEW);
						callIntent.setData(Uri.parse(weburl));
						base.startActivity(callIntent);
					}
				}else if(canTouch){
					Intent intent = new Intent(base, BoardView.class);
					intent.putExtra("board", one.toTransString());
					intent.putExtra("DTM_YN", binfo.getAsString("DTM_YN"));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					base.startActivityForResult(intent, 100023);
				}else{
					// N formats show the image when MDA_IMG_SEQ is set, else play MOV_ID on
					// YouTube, else do nothing.
					if(one.checkSt("MDA_IMG_SEQ")){
						Intent intent = new Intent(base, BoardImageViewer.class);
						intent.putExtra("DATA", one.toTransString());
						intent.putExtra("imgseq", one.getAsString("MDA_IMG_SEQ"));
						base.startActivity(intent);
					}else if(one.checkSt("MOV_ID")){
						Util.playYoutube(base, one.getAsString("MOV_ID"));
					}
				}
			}else if(stid == R.id.layUsr){
				// Author-area taps need NICK. N formats open media as above, SNS kinds open the
				// post, and other kinds open MyInfo for the user's own posts or OneMemberView with
				// USR_SEQ, unless isByPass is set.
				if(one.checkSt("NICK")){
					if(!canTouch){
						if(one.checkSt("MDA_IMG_SEQ")){
							Intent intent = new Intent(base, BoardImageViewer.class);
							intent.putExtra("DATA", one.toTransString());
							intent.putExtra("imgseq", one.getAsString("MDA_IMG_SEQ"));
							base.startActivity(intent);
						}else if(one.checkSt("MOV_ID")){
							Util.playYoutube(base, one.getAsString("MOV_ID"));
						}
					}else if(one.getAsString("BRD_KND_CD").startsWith("SNS")){
						Intent intent = new Intent(base, BoardView.class);
						intent.putExtra("board", one.toTransString());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						base.startActivityForResult(intent, 100023);
					}else{
						if(!doc.git().isByPass()){
							if(doc.git().isMe(one)){
								Intent intent = new Intent(base, MyInfo.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								base.startActivity(intent);
							}else{
								Intent intent = new Intent(base, OneMemberView.class);
								intent.putExtra("TAR_SEQ", one.getAsString("USR_SEQ"));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								base.startActivity(intent);
							}
						}
					}					
				}
			}else if(stid == R.id.butBsPlay || "butBsPlay".equals(viewTag)){
				// Play button: stops the current post's stream, starts one for MM rows with
				// HOM_URL, and toasts for any other row.
				if(BsUtil.getInstance().isThis(one)){
					BsUtil.getInstance().stopBs();
					((BaseAdapter)adapter).notifyDataSetChanged();
				}else if(one.checkSt("HOM_URL") && one.getAsString("BRD_KND_CD").startsWith("MM")){
					if(one.checkSt("HOM_URL")){
						String bsurl = one.getAsString("HOM_URL");
						SkyDataMap bsinfo = new SkyDataMap();
						bsinfo.put("BRD_SEQ", one.getAsString("BRD_SEQ"));
						bsinfo.put("BS_URL", bsurl);
						bsinfo.put("TIT", one.getAsString("CNT"));
						if(BsUtil.getInstance().isThis(one)){
							BsUtil.getInstance().stopBs();
							((BaseAdapter)adapter).notifyDataSetChanged();
						}else BsUtil.getInstance().playBsUrl(bsinfo, this);
					}
				}else Util.toastShort(R.string.senten_cannot_done);
			}
		}
	}
	
	/**
	 * Fetches a single post again; the getBoardForReplace reply swaps it into the adapter. A null
	 * seq is ignored, and a missing base parameter map finishes the activity.
	 */
	public void replaceBoard(String brd_seq){
		if(brd_seq != null){
			SkyDataMap wparam = doc.git().getBaseParam();
			if(wparam == null){base.finish(); return; }
			wparam.put("BRD_SEQ", brd_seq);
			SkyWebServiceCaller.webServiceAction(this, "maniam", "getBoardForReplace", wparam, true);
		}
	}
	
	public void removeBoard(String brd_seq){
		if(brd_seq != null) adapter.deleteOne_brdseq(brd_seq);
	}
	
	/**
	 * Does not reload by itself; it marks the page unloaded so the next viewSelected reloads with
	 * the token.
	 */
	public void setSearchToken(String token){
		isLoaded = false;
		_cur_token = token;
	}
	
	@Override
	public void invalidate(){
		isLoaded = false;
		adapter.removeAll();
		((BaseAdapter)adapter).notifyDataSetChanged();
	}
	
	public void localDataChanged(){
		// Switches to distance order only from time order, leaving name order alone. setTvSort
		// stores 2 even when the geo bar is hidden, and in that case the label and order stay as
		// they were.
		canDistance = true;
		if(sortby == 0) setTvSort(2);
	}

	/**
	 * Sorts the adapter's own list in place and redraws it: time order compares STD_REG_DTM as
	 * strings with flag 1, and name order compares POS_NM with flag 0.
	 */
	private void setTvSort(int by){
		sortby = by;
		if(sortby == 0){
			tvSort.setText(Util.getString(R.string.phase_dtm_order));
			ivSort.setImageResource(R.drawable.but_sort_day);
			SkyDataList list = adapter.getSource();
			Collections.sort(list, new MapCompareAsString("STD_REG_DTM", 1));
			((BaseAdapter)adapter).notifyDataSetChanged();
		}else if(sortby == 1){
			tvSort.setText(Util.getString(R.string.phase_spell_order));
			ivSort.setImageResource(R.drawable.but_sort_abc);
			SkyDataList list = adapter.getSource();
			Collections.sort(list, new MapCompareAsString("POS_NM", 0));
			((BaseAdapter)adapter).notifyDataSetChanged();
		}else if(sortby == 2 && layGeoCtrl.getVisibility() == View.VISIBLE){
			tvSort.setText(Util.getString(R.string.phase_pos_order));
			ivSort.setImageResource(R.drawable.but_sort_distance);
			SkyDataList list = adapter.getSource();
			sortByDistance(list);
			((BaseAdapter)adapter).notifyDataSetChanged();
		}
	}
	
	private void sortByDistance(SkyDataList list){
		// Writes each row's distance in metres from the current fix into _DISTANCE, then sorts by
		// that value; without a current location the list keeps its order.
		if(list == null || list.size() == 0) return;
		Location loc = LocationWorker.getInstance().getCurrentLocation();
		if(loc != null){
			for(int i=0;i<list.size();i++){
				SkyDataMap one = list.get(i);
				Location oneloc = new Location("gps");
				oneloc.setLatitude(Float.parseFloat(one.getAsString("POS_LAT")));
				oneloc.setLongitude(Float.parseFloat(one.getAsString("POS_LOG")));
				one.put("_DISTANCE", new Float(oneloc.distanceTo(loc)));
			}
			Collections.sort(list, new MapCompareAsFloat("_DISTANCE", 0));
		}
	}
	
	@Override
	public void viewSelected(){
		if(!isLoaded){
			if(showNoti) myView.findViewById(R.id.layNoti).setVisibility(View.VISIBLE);
			else myView.findViewById(R.id.layNoti).setVisibility(View.GONE);
			
			loadFromServer(true);
			isLoaded = true;
		}else{
			if(afterPayObj != null){
				doSomethingWithPayCheck();
			}
		}
	}
	
	@Override
	public void onRefresh(){
		// Always reloads from the first page; webResultCallback stops the spinner.
		loadFromServer(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount){
		if(view.getId() == R.id.lstMain){
			// Pull-to-refresh is enabled only when the first row sits fully at the top, so an
			// upward swipe inside the list scrolls instead of refreshing.
			boolean enable = false;
            if(lstMain.getChildCount() > 0){
                boolean firstItemVisible = lstMain.getFirstVisiblePosition() == 0;
                boolean topOfFirstItemVisible = lstMain.getChildAt(0).getTop() == 0;
                enable = firstItemVisible && topOfFirstItemVisible;
            }
            swype.setEnabled(enable);
            // Bottom check: with 20 rows and 8 visible, count is 12, and a first visible position
            // of 12 or more means the last row shows. A total of 0 is excluded so an empty list
            // does not request pages.
            int count = totalItemCount - visibleItemCount;
			if(firstVisibleItem >= count && totalItemCount != 0){
				if(!isGetting && adapter.getHasMore()){
					if(isLoaded) loadFromServer(false);
				}
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int flag){}
	
	private void loadFromServer(boolean nc){
		// needClear and isGetting are set before the request so the reply knows how to merge.
		// Paging sends the adapter's last seq as START_SEQ, and geo boards add GEO_BRD_YN.
		needClear = nc;
		isGetting = true;
		SkyDataMap wparam = doc.git().getBaseParam();
		if(wparam == null){base.finish(); return; }
		if(layGeoCtrl.getVisibility() == View.VISIBLE) wparam.put("GEO_BRD_YN", "Y");
		if(!needClear && adapter.getLastSeq() > 0){
			wparam.put("START_SEQ", adapter.getLastSeq());
		}
		if(Util.checkSt(_cur_token)) wparam.put("TOKEN", _cur_token);
		makeGetParam(wparam);
		SkyWebServiceCaller.webServiceAction(this, "maniam", "getBoardListNew", wparam, true);
	}
	
	private void makeGetParam(SkyDataMap param){
		// Several kinds become a quoted list such as "'A1','B2'" in BRD_KND_IN, one kind goes into
		// BRD_KND_CD, and no kinds toasts and finishes the activity. SCR is always copied.
		SkyDataList knds = binfo.getAsSkyList("KNDS");
		if(knds.size() > 1){
			StringBuffer inphase = new StringBuffer("");
			for(int i=0;i<knds.size();i++){
				if(i != 0) inphase.append(",");
				inphase.append("'"+knds.get(i).getAsString("BRD_KND_CD")+"'");
			}
			param.put("BRD_KND_IN", inphase.toString());
		}else if(knds.size() == 1){
			param.put("BRD_KND_CD", knds.get(0).getAsString("BRD_KND_CD"));
		}else{
			Util.toastShort(R.string.senten_cannot_done);
			base.finish();
		}
		param.put("SCR", binfo.getAsString("SCR"));
	}
	
	private boolean isOneGps(){
		SkyDataList knds = binfo.getAsSkyList("KNDS");
		if(knds.size() != 1) return false;
		return knds.get(0).getAsString("BRD_KND_CD").startsWith("GEO");
	}

	private void doSomethingWithPayCheck(){
		// Only when BoardNew.ispay is set does this reject: the user has neither paid nor enough
		// points, or no action is pending. The pending action is then dropped with a toast.
		if(BoardNew.ispay && ((BoardNew.ispay && !doc.git().isPayed() && !doc.git().hasEnoughPnt()) || afterPayObj == null)){
			Util.toastShort(R.string.senten_only_payuser);
			afterPayObj = null;
		}else{
			if(afterPayObj.isEqual("ACT", "NEWBRD")){
				afterPayObj = null;
				// Builds a menu of the writable kinds. One kind opens the form directly and
				// several open MenuDialog, whose answer arrives in menuDialogCallback.
				SkyDataList knds = binfo.getAsSkyList("KNDS");
				SkyDataList menulist = new SkyDataList(); 
				String lastknd = "";
				for(int i=0;i<knds.size();i++){
					if(knds.get(i).isEqual("WRI_YN", "Y") || knds.get(i).isEqual("WRI_YN", doc.git().getMyInfo().getAsString("SEX"))){
						// The item id is the index into KNDS, not into menulist;
						// menuDialogCallback compares resultIdx against that same KNDS index.
						menulist.add(MenuDialog.makeMenuItem(base, i, knds.get(i).getAsString("BRD_KND_ST")));
						lastknd = knds.get(i).getAsString("BRD_KND_CD");
						
					}
				}
				if(menulist.size() == 0) Util.toastShort(R.string.senten_cannot_done);
				else if(menulist.size() == 1) popNewBoardForm(lastknd);
				else new MenuDialog(this, MENU_WHAT_NEW, menulist, null);
			}
		}
	}

	@Override
	public void onClick(View v){
		// Write button: the action is recorded first so that, when the payment screen opens as a
		// popup, viewSelected can resume it afterwards. Map and AR views receive the current rows
		// through the saved "TMPGEO" data. Sort cycles 0 to 1, then 1 to 2 when canDistance is
		// true or back to 0, then 2 to 0.
		int tid = v.getId();
		if(tid == R.id.layNoti){
			Intent intent = new Intent(base, Notices.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			base.startActivity(intent);
		}else if(tid == R.id.flbutNew){
			afterPayObj = new SkyDataMap();
			afterPayObj.put("ACT", "NEWBRD");			
			if(BoardNew.ispay && !doc.git().isPayed() && !doc.git().hasEnoughPnt()){
				Intent intent = new Intent(base, doc.git().getPayActClass());
				intent.putExtra("AS_POP", "Y");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				base.startActivity(intent);				
			}else doSomethingWithPayCheck();
		}else if(tid == R.id.butArView){
			SkyDataList source = adapter.getSource();
			Util.saveDocDat("TMPGEO", source);
			Intent intent = new Intent(base, ActArView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("DATADOC", "TMPGEO");
			intent.putExtra("ACT_YN", "Y");
			base.startActivity(intent);
		}else if(tid == R.id.butMapView){
			SkyDataList source = adapter.getSource();
			Util.saveDocDat("TMPGEO", source);
			Intent intent = new Intent(base, ActMapView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("DATADOC", "TMPGEO");			
			base.startActivity(intent);
		}else if(tid == R.id.butSort){
			if(sortby == 0) setTvSort(1);
			else if(sortby == 1){
				if(canDistance) setTvSort(2);
				else setTvSort(0);
			}
			else if(sortby == 2) setTvSort(0);
		}else if(tid == R.id.flbutVoice){
			((BoardNew)base).voiceSearch();
		}
	}

	private void popNewBoardForm(String brd_knd_cd){
		// The list is invalidated so the next viewSelected reloads and picks up the new post.
		Intent intent = new Intent(base, BoardForm.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("BRD_KND_CD", brd_knd_cd);
		base.startActivity(intent);
		invalidate();
	}

	@Override
	public View getFragmentView(){ return myView; }

	@Override
	public void destroyFragmentView(){
	}

	@Override
	public void webResultCallback(String module, String id, int resultcode,
			SkyDataMap result, SkyDataMap param){
		if(id.equals("getBoardListNew")){
			swype.setRefreshing(false);
			isGetting = false;
			if(resultcode == 1){
				SkyDataList list = result.getAsSkyList("list");
				genRegDtmSt(list);
				if(needClear) adapter.setList(list);
				else adapter.addAll(list);
				if(layGeoCtrl.getVisibility() == View.VISIBLE) setTvSort(sortby);
				if(list.size() == result.getAsInt("ROW_NUM")) adapter.setHasMore(true);
				else adapter.setHasMore(false);
			}else{
				if(result != null && result.checkSt("ErrSt")) Util.toastShort(result.getAsString("ErrSt"));
				else Util.toastShort(R.string.err_inet_com);
			}
		}else if(id.equals("getBoardForReplace")){
			if(resultcode == 1){
				SkyDataMap brd = result.getAsSkyMap("brd");
				genRegDtmSt(brd);
				adapter.replaceBrd(brd);
			}else{
				if(result != null && result.checkSt("ErrSt")) Util.toastShort(result.getAsString("ErrSt"));
				else Util.toastShort(R.string.err_inet_com);
			}
		}
	}

	private void genRegDtmSt(SkyDataList list){
		for(int i=0;i<list.size();i++){
			SkyDataMap one = list.get(i);
			genRegDtmSt(one);
		}
	}
	// Hides the registration time for board kinds that cannot be written
	private void genRegDtmSt(SkyDataMap one){
		// Rows without BRD_KND_CD are left as they are.
		if(one == null || !one.checkSt("BRD_KND_CD")) return;
		String brdCD = one.getAsString("BRD_KND_CD");
		if(!isCanWriBrdKnd(brdCD)){
			one.put("REG_DTM_ST", "");			
			one.put("REG_DTM_ST_GLB", "");			
		}
	}
	
	/**
	 * True unless a KNDS entry has this code with WRI_YN "N", so unknown codes count as writable.
	 */
	private boolean isCanWriBrdKnd(String brdknd){
		SkyDataList knds = binfo.getAsSkyList("KNDS");
		for(int i=0;i<knds.size();i++){
			if(knds.get(i).isEqual("BRD_KND_CD", brdknd) && knds.get(i).isEqual("WRI_YN", "N")) return false;
		}
		return true;
	}
	/**
	 * Returns the first KNDS entry with this code, or null when none matches.
	 */
	private SkyDataMap getBrdKnd(String brdknd){
		SkyDataList knds = binfo.getAsSkyList("KNDS");
		for(int i=0;i<knds.size();i++){
			if(knds.get(i).isEqual("BRD_KND_CD", brdknd)) return knds.get(i);
		}
		return null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig){
		// Passes the current orientation to the adapter and redraws the rows.
		setDirection();
	}
	
	private void setDirection(){
		adapter.setDirection(base.getResources().getConfiguration().orientation);
		((BaseAdapter)adapter).notifyDataSetChanged();
	}

	@Override
	public void menuDialogCallback(int forwhat, int resultIdx, Object parameter){
		if(forwhat == MENU_WHAT_NEW){
			SkyDataList knds = binfo.getAsSkyList("KNDS");
			for(int i=0;i<knds.size();i++){
				if((knds.get(i).isEqual("WRI_YN", "Y") || knds.get(i).isEqual("WRI_YN", doc.git().getMyInfo().getAsString("SEX"))) && i == resultIdx){
					popNewBoardForm(knds.get(i).getAsString("BRD_KND_CD"));
					break;
				}
			}						
		}
	}

	@Override
	public void playStarted(SkyDataMap data){
		((BaseAdapter)adapter).notifyDataSetChanged();
	}

	@Override
	public void playStopped(SkyDataMap data){
		((BaseAdapter)adapter).notifyDataSetChanged();
	}

}
