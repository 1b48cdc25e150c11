// Stand-in for the AdMixer SDK: no interstitial is ever received or shown. Every request tells the
// listener onInterstitialAdFailedToReceive (posted on the main looper), so navigation goes on.
package com.admixer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	public static final int ERROR_NO_AD = 1;

	private AdInfo adInfo;
	private InterstitialAdListener listener;

	public InterstitialAd(Context context) { }

	public void setAdInfo(AdInfo adInfo, Context context) { this.adInfo = adInfo; }
	public void setInterstitialAdListener(InterstitialAdListener listener) { this.listener = listener; }

	public void loadInterstitial() { fail(); }
	public void startInterstitial() { fail(); }
	public void showInterstitial() { fail(); }

	private void fail() {
		final InterstitialAdListener l = listener;
		if (l == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { l.onInterstitialAdFailedToReceive(ERROR_NO_AD, "no ad (stand-in)", InterstitialAd.this); }
		});
	}
}
