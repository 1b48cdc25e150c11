// Stand-in for the AdMixer SDK: the interstitial callbacks the app implements.
package com.admixer;

/**
 * Of these six callbacks, the stub InterstitialAd only ever calls onInterstitialAdFailedToReceive.
 */
public interface InterstitialAdListener {
	void onInterstitialAdReceived(String adapterName, InterstitialAd interstitialAd);
	void onInterstitialAdFailedToReceive(int errorCode, String errorMsg, InterstitialAd interstitialAd);
	void onInterstitialAdClosed(InterstitialAd interstitialAd);
	void onInterstitialAdShown(String adapterName, InterstitialAd interstitialAd);
	void onLeftClicked(String adapterName, InterstitialAd interstitialAd);
	void onRightClicked(String adapterName, InterstitialAd interstitialAd);
}
