/*
 * Shows a translucent full-screen dialog listing apps to offer on exit, fetched as soon as it is
 * constructed. getResponse reports "OK" or "CANCEL" once it closes. Tapping a row launches the app
 * if it is installed, otherwise opens its web or store page, and logs the action with EXE or GO.
 */
package com.sky.and.mania.acts.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.acts.etcs.AppListAdapter;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.net.WebServiceCallback;

public class EndPushDialog extends Dialog implements OnSkyListener, View.OnClickListener, WebServiceCallback {
	private AppListAdapter adapter;
	
	private SkyDataMap res = new SkyDataMap();
	public SkyDataMap getResponse() {
		return res;
	}
	
	private ListView lstMain = null;
	
	public EndPushDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		// show() runs onCreate on the first show, so the layout and adapter exist before the
		// request's callback fills the list.
		show();
		
		SkyDataMap param = doc.git().getBaseParam();
		if(param==null) {
			dismiss();
			return;
		}
		
		SkyWebServiceCaller.webServiceAction(this, "maniam", "getEndAppList", param, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// RESULT starts as CANCEL, so closing the dialog without pressing a button reads as
		// cancel.
		res.put("RESULT", "CANCEL");
		
		//set window manager
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// The fresh attributes replace the window's own and dim the content behind to half
		// brightness.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);
		
		//set softInputMode
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		setLayout();
	}
	
	private void setLayout() {
		setContentView(R.layout.dialog_end_push);
		
		lstMain = (ListView) findViewById(R.id.lstMain);
		
		adapter = new AppListAdapter(getContext());
		lstMain.setAdapter(adapter);
		adapter.setOnSkyListener(this);
		
		findViewById(R.id.butOk).setOnClickListener(this);
		findViewById(R.id.butCancel).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int tid = v.getId();
		
		if(tid==R.id.butOk) {
			res.put("RESULT", "OK");
			dismiss();
		}
		else if(tid==R.id.butCancel) {
			res.put("RESULT", "CANCEL");
			dismiss();
		}
		
	}
	@Override
	public void OnSkyEvent(SkyEvent se) {
		int vid = se.obj.getId();
		
		if(vid==R.id.lstMain) {
			// se.intValue is the row position and se.objValue the tapped view; only taps on layRow
			// launch anything and send a log.
			SkyDataMap one = (SkyDataMap) adapter.getItem(se.intValue);
			int stid = ((View)se.objValue).getId();
			
			SkyDataMap wparam = doc.git().getBaseParam();
			wparam.put("APP_SEQ", one.getAsString("APP_SEQ"));
			if(stid == R.id.layRow) {
				
				// Order of fallbacks: an installed package is launched and logged with EXE;
				// otherwise WEB_URL, or failing that the store page for the package id, is opened
				// and logged with GO. Without AND_ID only WEB_URL is opened, but GO is still set.
				if(one.checkSt("AND_ID")==true) {
					Intent intent = doc.getApplication().getPackageManager().getLaunchIntentForPackage(one.getAsString("AND_ID")); 
					if (intent != null) {
						getContext().startActivity(intent);
						
						wparam.put("EXE", "Y");
					}
					else { // 마켓 링크로 이동
						Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
						if(one.checkSt("WEB_URL")==true) {
							marketLaunch.setData( Uri.parse(one.getAsString("WEB_URL")) );
						} else {
							marketLaunch.setData( Uri.parse("market://details?id="+one.getAsString("AND_ID")) );
						}
						getContext().startActivity(marketLaunch);
						
						wparam.put("GO", "Y");
					}
				}
				else {
					if(one.checkSt("WEB_URL")==true) {
						Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
						marketLaunch.setData( Uri.parse(one.getAsString("WEB_URL")) );
						getContext().startActivity(marketLaunch);
					}
					wparam.put("GO", "Y");
				}
				SkyWebServiceCaller.webServiceAction(this, "maniam", "sendAppLog", wparam, false);
			}
		}
		
	}
	
	@Override
	public void webResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		if(id.equals("getEndAppList")==true) {
			if(resultcode==1) {
				
				SkyDataList list = result.getAsSkyList("list");
				// A missing or empty list leaves nothing to offer, so the dialog closes as OK.
				if(list==null || list.size()==0) {
					res.put("RESULT", "OK");
					dismiss();
				}
				else {
					// 자신은 보내지 않는다.
					String myid = getContext().getPackageName();
					// Walking backwards keeps the indices still to be visited valid after a
					// removal.
					for(int i=list.size()-1;i>=0;i--) {
						if(list.getAsMap(i).isEqual("AND_ID", myid)==true) {
							list.remove(i);
						}
					}
					// Only this app's own entries leave nothing to offer, which also counts as OK.
					if(list.size()==0) {
						res.put("RESULT", "OK");
						dismiss();
						return;
					}
					adapter.setList(list);
				}
			}
		}
	}
	
}
