/*
 * A screen listing phone-chat entries fetched from the server, in one of three list styles chosen
 * by the "LIST" extra, with the numbers to dial taken from the "NUMS" extra. onCreate reads both
 * extras, builds the layout and adapter, then sets the title. The first doResume and every
 * pull-to-refresh clear the adapter and request "getPhoChtLst"; doWebResultCallback stops the
 * spinner and fills the adapter or shows an error toast. Taps on rows reach OnSkyEvent through the
 * adapter, which either opens PhoneChatDetail or dials a number picked from phonos by the entry's
 * sequence number.
 */
package com.sky.and.mania.acts.etcs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.acts.common.EndPushDialog;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

public class PhoneChat extends CommonActivity implements SwipeRefreshLayout.OnRefreshListener, DialogInterface.OnDismissListener{
	/**
	 * Typed as the interface so any of the three list styles can be used; it is cast to
	 * BaseAdapter when attached to the ListView.
	 */
	private PhoneChatListInterface adapter;


	private ImageView hdrLeft = null;
	private SwipeRefreshLayout swype = null;
	private ListView lstMain = null;
	/**
	 * Set by the first doResume so later resumes keep the loaded list; only a pull-to-refresh
	 * reloads it.
	 */
	private boolean isLoaded = false;
	
	/**
	 * Numbers parsed from the "_"-separated "NUMS" extra, for example "111_222_333" gives three
	 * entries; empty, never null, when the extra is missing.
	 */
	private String[] phonos = null;
	/**
	 * Selects the adapter in setUpLayout; any value other than "TIT" or "BMG" keeps the
	 * two-per-row grid.
	 */
	private String listmode = "IMG";
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		String tphos = getIntent().getStringExtra("NUMS");
		if (tphos != null)  {
			phonos = tphos.split("_");
		}else {
			phonos = new String[0];
		}
		
		Log.d(tag, String.valueOf(tphos));
		
		// Must be read before setUpLayout, which picks the adapter from listmode.
		String tlstmode = getIntent().getStringExtra("LIST");
		if(tlstmode != null) {
			listmode = tlstmode;
		}
		
		setUpLayout();
		setUpData();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the title is refreshed for a new intent; phonos and listmode keep their values from
		// onCreate.
		setIntent(intent);
		setUpData();
	}

	@Override
	public void onBackPressed() {
		if(_left_main_menu != null && _left_main_menu.isMenuShowing()) {
			_left_main_menu.toggle();
		}else {
			// A missing "MENU_IDX" reads as -1 and, like any value other than 0, goes home; only
			// index 0 asks through EndPushDialog, whose answer is handled in onDismiss.
			if(getIntent().getIntExtra("MENU_IDX", -1) != 0) {
				goToHomeAndMyFinish();
			}else {
				(new EndPushDialog(this)).setOnDismissListener(this);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void setUpLayout() {
		setContentView(R.layout.act_phone_chat);

		hdrLeft = (ImageView)findViewById(R.id.hdrLeft); hdrLeft.setOnClickListener(this); hdrLeft.setImageResource(R.drawable.hdr_menu);		
		swype = (SwipeRefreshLayout)findViewById(R.id.swype);
		lstMain = (ListView)findViewById(R.id.lstMain);
		
		if("TIT".equalsIgnoreCase(listmode)) {
			adapter = new PhoneChatListAdatperTit(this);
		}else if("BMG".equalsIgnoreCase(listmode)) {
			adapter = new PhoneChatListAdapterBmg(this);
		}else {
			adapter = new PhoneChatListAdatper(this);
		}
		
		lstMain.setAdapter((BaseAdapter)adapter); adapter.setOnSkyListener(this);
		swype.setColorSchemeResources(R.color.swipe_color1);
		swype.setOnRefreshListener(this);
		
		// The slide menu is only built when there is more than one main menu, matching the check
		// in onClick before toggling it.
		if(doc.git().getMainMenus().size() > 1) {
			makeSlideMenu();
		}
	}
	
	private void setUpData() {
		if(getIntent().getStringExtra("TITLE") != null) {
			((TextView)findViewById(R.id.hdrTitle)).setText(getIntent().getStringExtra("TITLE"));
		}
	}
	
	@Override
	public void onRefresh() {
		// Clearing first keeps the refreshed result from being appended after the old entries.
		adapter.removeAll();
		loadFromServer();
	}
	
	private void loadFromServer() {
		SkyDataMap wparam = doc.git().getBaseParam();
		// Without base parameters no request can be made, so the screen closes instead.
		if(wparam == null) { finish(); return; }
		
		// The answer arrives in doWebResultCallback under the id "getPhoChtLst".
		SkyWebServiceCaller.webServiceAction(this, "maniam", "getPhoChtLst", wparam, true);
	}
	
	
	
	
	
	
	
	
	
	
	
	
	protected boolean isCanBeforeLogin() {
		return true;
	}

	@Override
	public boolean aliveOrDie() {
		return true;
	}

	@Override
	public void doResume() {
		if(!isLoaded) {
			adapter.removeAll();
			loadFromServer();
			isLoaded = true;
		}
	}

	@Override
	public void doPause() {
	
	}

	@Override
	public void onClick(View v) {
		int tid = v.getId();
		
		if(tid == R.id.hdrLeft) {
			if(doc.git().getMainMenus().size() > 1) {
				_left_main_menu.toggle();
			}
		}
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnSkyEvent(SkyEvent se) {
		int target = se.obj.getId();
		
		if(target == R.id.lstMain) {
			SkyDataMap one = (SkyDataMap)se.extraValue;
			// The clicked view's tag tells the row body ("layOne") apart from its call button
			// ("butCall").
			String tag = (((View)se.objValue).getTag()).toString();
			
			if("layOne".equals(tag)) {
				if(phonos.length != 0) {
					// The sequence number wraps over the available numbers: with three numbers and
					// sequence 7, 7 % 3 = 1 picks the second one.
					int idx = one.getAsInt("PHO_LST_SEQ") % phonos.length;
					String tel = "tel:" + phonos[idx];
					
					// "NUM" carries the tel: URI to PhoneChatDetail, whose call button dials it.
					one.put("NUM", tel);
					Intent intent = new Intent(this, PhoneChatDetail.class);
					intent.putExtra("data", one.toTransString());
					// SINGLE_TOP with CLEAR_TOP lets an open detail screen be reused, receiving
					// the new entry through onNewIntent.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}else if("butCall".equals(tag)) {
				Log.d(tag, one.toString());
				
				
				if(phonos.length != 0) {
					int idx = one.getAsInt("PHO_LST_SEQ") % phonos.length;
					String tel = "tel:" + phonos[idx];
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
				}
			}
			
		}
	}

	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		if(id.equals("getPhoChtLst")) {
			// The spinner stops on success and on failure alike.
			swype.setRefreshing(false);
			
			if(resultcode == 1){
				SkyDataList list = result.getAsSkyList("list");
				adapter.addAll(list);
			}else{
				// A server error message under "ErrSt" is shown when present; otherwise a generic
				// network error.
				if(result != null && result.checkSt("ErrSt")) {
					Util.toastShort(result.getAsString("ErrSt"));
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
			}
			
		}
	}	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dialog instanceof EndPushDialog) {
			if(((EndPushDialog)dialog).getResponse().isEqual("RESULT","OK")){
				finish();
				
				// Runs after finish() only when the dialog returned "RESULT" equal to "OK".
				pushCloseAd();
			}
		}
	}
	
}
