// Stand-in for the AdMixer SDK: no ad is shown; this only keeps the settings the app passes.
package com.admixer;

public class AdInfo {
	private final String adKey;
	private boolean testMode;
	private int maxRetry;
	private int timeoutSec;

	public AdInfo(String adKey) { this.adKey = adKey; }

	public void setTestMode(boolean testMode) { this.testMode = testMode; }
	public void setMaxRetryCountInSlot(int count) { this.maxRetry = count; }
	public void setInterstitialTimeout(int seconds) { this.timeoutSec = seconds; }
}
