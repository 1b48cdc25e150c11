package com.sky.and.mania.acts.etcs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps http(s) pages inside the WebView; any other scheme (market:, tel:, intent apps...) is
 * handed to the system from the hosting screen.
 */
public class WebTabViewClient extends WebViewClient {
	
	private Context context = null;
	
	public WebTabViewClient(Context context) {
		this.context = context;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) { }
		return true;
	}
}
