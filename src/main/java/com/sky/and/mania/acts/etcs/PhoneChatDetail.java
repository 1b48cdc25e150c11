/*
 * Shows one phone-chat entry in a WebView, with buttons to close or to dial its number. The entry
 * arrives as a serialized map in the "data" extra, parsed into info by onCreate and again by
 * onNewIntent; doResume loads the page for the entry's "PHO_LST_SEQ", and the call button dials
 * the "NUM" value that PhoneChat stored.
 */
package com.sky.and.mania.acts.etcs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;

import java.util.Calendar;

public class PhoneChatDetail extends CommonActivity {

	private WebView wvCont = null;
	private View butClose = null;
	private View butCall = null;
	
	/**
	 * Created empty so doResume and the call button can read it even when no "data" extra was
	 * passed.
	 */
	private SkyDataMap info = new SkyDataMap();

	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String tone = getIntent().getStringExtra("data");
		if(tone != null) {
			info.parseFromTransSt(tone);
		}
		
		setUpLayout();
		setUpData();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		String tone = getIntent().getStringExtra("data");
		if(tone != null) {
			info.parseFromTransSt(tone);
		}
		
		setUpData();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void setUpLayout() {
		setContentView(R.layout.act_phonechat_view);
		
		butClose = findViewById(R.id.butClose);
		butCall = findViewById(R.id.butCall);
		
		wvCont = ((WebView)findViewById(R.id.wvCont));
		wvCont.getSettings().setLoadWithOverviewMode(true);
		// The page is loaded with JavaScript on, and the plain WebViewClient keeps link navigation
		// inside this WebView.
		wvCont.getSettings().setJavaScriptEnabled(true);
		wvCont.setWebViewClient(new WebViewClient());
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		wvCont.getSettings().setDisplayZoomControls(false);
		wvCont.getSettings().setBuiltInZoomControls(true);
		
		butClose.setOnClickListener(this);
		butCall.setOnClickListener(this);
		
	}
	
	private void setUpData() {
		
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
		// The current time in milliseconds as "dummy" gives every resume a different URL, so the
		// page is requested anew each time.
		String url = doc.git().getHttpHost() + "/etcs/mob_phone_chat.sky?PHO_LST_SEQ=" + info.getAsString("PHO_LST_SEQ") + "&dummy=" + (Calendar.getInstance().getTimeInMillis());
		if(url != null) {
			wvCont.loadUrl(url);
		}
	}

	@Override
	public void doPause() {
	
	}

	@Override
	public void onClick(View v) {
		int tid = v.getId();
		if(tid == R.id.butClose) {
			finish();
		}else if(tid == R.id.butCall) {
			
			// The dial screen opens with the number prefilled; this screen closes straight after.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(info.getAsString("NUM"))));
			
			finish();
		}
	}
	
	@Override
	public void finish() {
		// When this is the only activity in its task, home is opened first so closing it does not
		// leave the app, and the transition animation is turned off.
		if(isTaskRoot()) {
			goToHome();
			
			super.finish();
			overridePendingTransition(0,0);
		}else {
			super.finish();
		}
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnSkyEvent(SkyEvent se) {
		se.obj.getId();
	}

	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		
	}	

}
