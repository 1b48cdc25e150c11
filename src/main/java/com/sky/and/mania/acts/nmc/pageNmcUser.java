/*
 * Shows a list of members of the sex passed in, filtered by purpose, location and age range,
 * loaded a page at a time from the "nmc" service call "getNmcUserList". Each filter button opens a
 * ComboSelectDialog, and closing one with a choice updates that filter's label and reloads the
 * list from the start. Pull-to-refresh and scrolling to the end of the list also start loads, and
 * the callback keeps only the latest request's reply before it replaces or appends rows. The ask
 * button on a row goes through a pay check that may open the pay screen first, and keeps the
 * pending action in afterPayObj so it can run when the page is selected again.
 */
package com.sky.and.mania.acts.nmc;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.LocationWorker;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.acts.common.OneMemberView;
import com.sky.and.mania.acts.talk.MyInfo;
import com.sky.and.mania.acts.util.MapCompareAsFloat;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.CodeData;
import com.sky.and.util.ComboSelectDialog;
import com.sky.and.util.Util;

import java.util.Collections;

public class pageNmcUser extends PageFragmentInterface implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnSkyListener, AbsListView.OnScrollListener , DialogInterface.OnDismissListener {
	private static final int ACT_BRD_VIEW = 100023;
	private NmcUserListAdaterInterface adapter;
	private String tag = "pageNmcUser";
	private View myView = null;
	private TextView tvPurSt = null;
	private TextView tvLocSt = null;
	private TextView tvMinAge = null;
	private TextView tvMaxAge = null;
	private SwipeRefreshLayout swype = null;
	private ListView lstMain = null;
	private boolean isLoaded = false;
	/**
	 * True from the start of a request until the latest request's reply arrives; onScroll checks
	 * it so that paging never starts a second load while one is running.
	 */
	private boolean isGetting = false;
	/**
	 * True means the reply replaces the adapter's rows; false means the reply is appended to them.
	 */
	private boolean isRefresh = false;
	/** The latest request's parameters: the reply to an earlier one, come late, is dropped. */
	private SkyDataMap lastParam = null;
	/**
	 * Sent to the server as the SEX parameter.
	 */
	private String WHAT = "M";
	private SkyDataList dsPur = null;
	private SkyDataList dsLoc = null;
	private SkyDataList dsMin = null;
	private SkyDataList dsMax = null;
	/**
	 * The value "THUMB" selects the thumbnail adapter, and any other value selects the plain list
	 * adapter.
	 */
	private String listmode = "NOR";
	/**
	 * Holds the tapped row under OBJ and the action name under ACT until the pay check lets the
	 * action run.
	 */
	private SkyDataMap afterPayObj = null;
	public pageNmcUser(Nmc base, String what) {
		this.base = base;
		this.WHAT = what;
		dsPur = CodeData.getMmcPur();
		dsLoc = CodeData.getLoc();
		// The minimum and maximum ages get separate lists so each keeps its own selection.
		dsMin = CodeData.getAge(Util.getString(R.string.word_age));
		dsMax = CodeData.getAge(Util.getString(R.string.word_age));
		SkyDataMap allLoc = new SkyDataMap();
		allLoc.put("CNT",Util.getString(R.string.phase_allloc));
		allLoc.put("CD", "");
		allLoc.put("SELECT_YN", "Y");
		// The "all locations" entry has an empty code, is marked selected and is placed first.
		dsLoc.add(0, allLoc);
		
		SkyDataMap allPur = new SkyDataMap();
		allPur.put("CNT", Util.getString(R.string.phase_alltit));
		allPur.put("CD", "");
		allPur.put("SELECT_YN", "Y");
		dsPur.add(0, allPur);	
		
		// Must run after base is set and before setUpLayout, because the adapter type depends on
		// listmode.
		String tmpmode = this.getBase().getIntent().getStringExtra("LIST");
		if(tmpmode != null)  listmode = tmpmode;
		Log.d(tag,listmode);
		setUpLayout();
		setUpData();
	}
	
	
	
	/**
	 * Removes the member's row from the adapter and redraws the list.
	 */
	public void removeUser(String usr_seq) {
		adapter.removeUser(usr_seq);
		adapter.notifyDataSetChanged();
	}


	private void setUpLayout() {
		myView = LayoutInflater.from(base).inflate(R.layout.page_nmc_user, null);
		tvPurSt = (TextView) myView.findViewById(R.id.tvPurSt);
		tvLocSt = (TextView) myView.findViewById(R.id.tvLocSt);
		tvMinAge = (TextView) myView.findViewById(R.id.tvMinAge);
		tvMaxAge = (TextView) myView.findViewById(R.id.tvMaxAge);
		
		
		myView.findViewById(R.id.butPurSt).setOnClickListener(this);
		myView.findViewById(R.id.butLocSt).setOnClickListener(this);
		myView.findViewById(R.id.butMinAge).setOnClickListener(this);
		myView.findViewById(R.id.butMaxAge).setOnClickListener(this);
		
		swype = (SwipeRefreshLayout) myView.findViewById(R.id.swype);
		lstMain = (ListView) myView.findViewById(R.id.lstMain);		
		lstMain.setOnScrollListener(this);  		
		if("THUMB".equals(listmode)) adapter = new NmcUserThumbListAdatper(base);
		else  	adapter = new NmcUserListAdatper(base);
		lstMain.setAdapter((BaseAdapter)adapter);
		adapter.setOnSkyListener(this);
		
		swype.setColorSchemeResources(R.color.swipe_color1);		
		swype.setOnRefreshListener(this); 
		
		if("N".equals(this.getBase().getResources().getString(R.string.nmc_loc_yn))) {
			myView.findViewById(R.id.butLocSt).setVisibility(View.GONE);
		}
		
	}
	
	private void setUpData() {
		CodeData.setLabel(tvPurSt, dsPur);
		CodeData.setLabel(tvLocSt, dsLoc);
		CodeData.setLabel(tvMinAge, dsMin);
		CodeData.setLabel(tvMaxAge, dsMax);		
	}	
	
	public void setMmcSts(SkyDataMap mmcsts) {
		
	}	


	@Override
	public void OnSkyEvent(SkyEvent se) {
		// Events come from the adapter with the list as the source; objValue is the tapped child
		// view, and its tag tells which control in the row was used.
		int target = se.obj.getId();
		if(target == R.id.lstMain) {
			SkyDataMap one = (SkyDataMap)se.extraValue;
			String tagname = (String) ((View)se.objValue).getTag();
			
			if("butAsk".equals(tagname)) {
				afterPayObj = new SkyDataMap();
				afterPayObj.put("OBJ", one);
				afterPayObj.put("ACT", "ASKNMC");
				
				// When paying is enabled and the user has neither paid nor has enough points, the
				// pay screen opens as a popup. afterPayObj stays set, so viewSelected retries the
				// action later.
				if(Nmc.ispay && !doc.git().isPayed() && !doc.git().hasEnoughPnt()) {
					Intent intent = new Intent(base, doc.git().getPayActClass());
					intent.putExtra("AS_POP", "Y");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					base.startActivity(intent);
				} else {
					doSomethingWithPayCheck();
				}			
			} else if("layOne".equals(tagname)) {
				// A tap on the user's own row opens MyInfo instead of the member view.
				if(doc.git().isMe(one, "USR_SEQ")) {
					Intent intent = new Intent(this.getBase(), MyInfo.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.getBase().startActivity(intent);
				} else {
					Intent intent = new Intent(base, OneMemberView.class);
					intent.putExtra("TAR_SEQ", one.getAsString("USR_SEQ"));
					intent.putExtra("MODE", "NMC");
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					base.startActivity(intent);
				}
			}			
		}		
	}

	private void doSomethingWithPayCheck() {

		// The action is refused when paying is required and the user is still unpaid, or when no
		// action is pending. afterPayObj is cleared on both paths, so one tap gives at most one
		// attempt.
		if(Nmc.ispay && ((Nmc.ispay && !doc.git().isPayed() && !doc.git().hasEnoughPnt()) || afterPayObj == null)) {
			Util.toastShort(R.string.senten_only_payuser);
			afterPayObj = null;			
		} else {
			SkyDataMap obj = afterPayObj.getAsSkyMap("OBJ");
			if(afterPayObj.isEqual("ACT", "ASKNMC")) {
				// Copies ASK_TMP_ST from the current user's record into the row before building
				// the ask dialog; onDismiss handles the dialog's result.
				obj.put("ASK_TMP_ST", this.getBase().getMyNmc().getAsString("ASK_TMP_ST"));
				NmcAskDlg nmcdlg = new NmcAskDlg(base, obj);
				nmcdlg.setOnDismissListener(this);
			}
			afterPayObj = null;			
		}
	}


	
	@Override
	public void invalidate() {
		// Makes the next viewSelected run a full reload.
		isLoaded = false;
	}
	
	@Override
	public void viewSelected() {
		// The first selection after creation or invalidate loads the list. Any later selection
		// retries an action left pending by the pay screen.
		if(!isLoaded) {
			loadFromServer(true);
			isLoaded = true;
		} else if(afterPayObj != null) {
			doSomethingWithPayCheck();			
		}
	}	



	@Override
	public void onRefresh() {
		loadFromServer(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(view.getId() == R.id.lstMain) {
			
			boolean enable = false;
			// Pull-to-refresh is enabled only when the first row is at the very top, that is, at
			// position 0 with a top of 0; an empty list keeps it disabled.
			if(lstMain.getChildCount() > 0){

				boolean firstItemVisible = (lstMain.getFirstVisiblePosition() == 0);
				boolean topOfFirstItemVisible = (lstMain.getChildAt(0).getTop() == 0);
				enable = firstItemVisible && topOfFirstItemVisible;
			}		

			swype.setEnabled(enable);			
			
			// Example: with 20 rows and 8 visible, count is 12, so paging starts once row 12 is
			// the first visible row, provided no load is running, the adapter reports more rows
			// and the first load has happened.
			int count = totalItemCount - visibleItemCount;
			if(firstVisibleItem >= count && totalItemCount != 0 && isGetting == false && adapter.getHasMore() && isLoaded == true){
				loadFromServer(false);
			}				
		}		
	}

	
	private void loadFromServer(boolean refresh) {
		isGetting = true;
		// Remembered for the callback so it knows whether to replace or append. A newer request
		// overwrites it, and the callback then drops the earlier request's reply.
		isRefresh = refresh;
		String geo = "N";
		if(this.getBase().isPosBase) geo = "Y";		
		// Filters are added only when the selected entry passes checkSt on CD.
		SkyDataMap wparam = doc.git().getBaseParam();
		wparam.put("SEX", WHAT);
		wparam.put("GEO_YN", geo);
		SkyDataMap purto = CodeData.getSelected(dsPur);
		SkyDataMap locto = CodeData.getSelected(dsLoc);
		SkyDataMap minto = CodeData.getSelected(dsMin);
		SkyDataMap maxto = CodeData.getSelected(dsMax);
		
		if(purto != null && purto.checkSt("CD")) wparam.put("PUR_CD", purto.getAsString("CD"));
		if(locto != null && locto.checkSt("CD")) wparam.put("LOC_CD", locto.getAsString("CD"));
		if(minto != null && minto.checkSt("CD")) wparam.put("MIN_AGE", minto.getAsString("CD"));
		if(maxto != null && maxto.checkSt("CD")) wparam.put("MAX_AGE", maxto.getAsString("CD"));
	
		// The LST_ORD cursor is sent only when appending, so a refresh always starts from the
		// first page.
		if(!isRefresh && adapter.getLastOrd() != null)
			wparam.put("LST_ORD", adapter.getLastOrd());
		lastParam = wparam;
		SkyWebServiceCaller.webServiceAction(this, "nmc", "getNmcUserList", wparam, true);			

	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}


	@Override
	public void onClick(View v) {
		int tid = v.getId();
		if(tid == R.id.butLocSt) {
			ComboSelectDialog loc = new ComboSelectDialog(base, Util.getString(R.string.phase_sel_loc), dsLoc, "CNT", "loc");
			loc.setOnDismissListener(this);
        }  else if(tid == R.id.butPurSt) {
        	ComboSelectDialog genre = new ComboSelectDialog(base, Util.getString(R.string.phase_nmc_pur), dsPur, "CNT", "pur");
        	genre.setOnDismissListener(this);
        } else if(tid == R.id.butMinAge) {
        	ComboSelectDialog minage = new ComboSelectDialog(base, Util.getString(R.string.phase_min_age), dsMin, "CNT", "minage");
        	minage.setOnDismissListener(this);  
        } else if(tid == R.id.butMaxAge) {
        	ComboSelectDialog maxage = new ComboSelectDialog(base, Util.getString(R.string.phase_max_age), dsMax, "CNT", "maxage");
        	maxage.setOnDismissListener(this);   	
        }
    }

	@Override
	public View getFragmentView() {
		return myView;
	}
	
	@Override
	public void destroyFragmentView() {
		
	}	

	@SuppressWarnings("unchecked")
	@Override
	public void webResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		if(id.equals("getNmcUserList")) {
			if(param != lastParam) return;
			// The spinner and isGetting are reset on both success and failure of the latest
			// request, so refresh and paging can run again after an error.
			swype.setRefreshing(false);
			// Cleared here, before the result is checked, on both the success path and the failure
			// path.
			isGetting = false;
			
			if(resultcode == 1) {
				SkyDataList list = result.getAsSkyList("list");
				if(param.isEqual("GEO_YN", "Y")) {
					// Distances are computed only for a geo request when a current location is
					// available; otherwise rows keep the server's order.
					Location location = LocationWorker.getInstance().getValidCurrentLocation();
					if(location != null) {
						for(int i = 0; i < list.size(); i++) {
							try {
								Location oneloc = new Location("gps");
								oneloc.setLatitude(Float.parseFloat(list.get(i).getAsString("POS_LAT")));
								oneloc.setLongitude(Float.parseFloat(list.get(i).getAsString("POS_LOG")));		
								float distance = location.distanceTo(oneloc);
								list.get(i).put("_DISTANCE", distance);
								// Rows closer than 1000 m get a fixed "under 1 km" label, and
								// other rows get a label formatted by Util.getDistanceSt.
								if(distance < 1000) list.get(i).put("DIST_ST", Util.getString(R.string.phase_under1km));
								else list.get(i).put("DIST_ST", Util.getDistanceSt(distance));
								// Rows whose MMC_FLG is not FREE are moved up by 1e8. For example,
								// a FREE row at 500 m keeps the key 500, and a non-FREE row at 500
								// m gets 100000500. Because distances on Earth stay far below 1e8
								// m, FREE rows and other rows sort as separate bands.
								if(!list.get(i).isEqual("MMC_FLG", "FREE")) list.get(i).put("_DISTANCE", (1e8 + distance));
							} catch(Exception e) {
								// A row whose coordinates fail to parse gets 1e12 as its key,
								// which places it in a third band beyond both others.
								list.get(i).put("_DISTANCE", 1e12);
								list.get(i).put("DIST_ST", "- -");
							}
						}
						Collections.sort(list, new MapCompareAsFloat("_DISTANCE",0));						
					}
				}	
				// A full page means more rows may follow. For example, with ROW_NUM 20, 20 rows
				// keeps paging on and 13 rows stops it. A last page that happens to be full costs
				// one extra fetch, and that fetch returns fewer rows and ends paging.
				if(list.size() == result.getAsInt("ROW_NUM")) {
					adapter.setHasMore(true);
				} else {
					adapter.setHasMore(false);
				}
				if(isRefresh) {
					adapter.setList(list);
				} else {
					adapter.addAll(list);
				}
				
				Log.d(tag,result.toString());
				if(result.checkSt("LST_NUM")) {

					
				}
			} else {
				// The server's ErrSt text is shown when present; otherwise a generic network error
				// is shown.
				if(result != null && result.checkSt("ErrSt")) 
						Util.toastShort(result.getAsString("ErrSt"));
				else 
						Util.toastShort(R.string.err_inet_com);	
			}
			
		}
	}



		

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

				
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Passes the new orientation to the adapter and redraws the list.
		setDirection();
	}	
	
	private void setDirection() {		
		int ori = base.getResources().getConfiguration().orientation;
		adapter.setDirection(ori);
		((BaseAdapter)adapter).notifyDataSetChanged();
	}



	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dialog instanceof NmcAskDlg) {
        	SkyDataMap res = ((NmcAskDlg)dialog).getResponse();
        	// Only an OK result from the ask dialog is passed on to the chat request.
        	if(res.isEqual("RESULT", "OK")) {
        		getBase().processChatAsking(res);
        	}
        	
        } else if (dialog instanceof ComboSelectDialog) {
        	SkyDataMap res = ((ComboSelectDialog)dialog).getResponse();
        	// Any result other than CANCEL updates the label of the filter named by WHAT to the
        	// chosen code. The list is then reloaded from the first page.
        	if(!res.isEqual("RESULT", "CANCEL")) {
        		SkyDataMap selobj = res.getAsSkyMap("DATA");
        		if(res.isEqual("WHAT", "loc")) {
        			CodeData.setLabel(tvLocSt, dsLoc,selobj.getAsString("CD"));
        		} else if(res.isEqual("WHAT", "minage")) {
        			CodeData.setLabel(tvMinAge, dsMin,selobj.getAsString("CD"));
        		} else if(res.isEqual("WHAT", "maxage")) {
        			CodeData.setLabel(tvMaxAge, dsMax,selobj.getAsString("CD"));
        		} else if(res.isEqual("WHAT", "pur")) {
        			CodeData.setLabel(tvPurSt, dsPur,selobj.getAsString("CD"));
        		}
        		loadFromServer(true);
        	}
        	
        } 
		
	}
	/**
	 * The constructor takes an Nmc, so the stored base is cast back to Nmc for its extra members.
	 */
	private Nmc getBase() {
		return (Nmc)base;
	}

	

	
	
}
