// Stand-in for the T-ad OI SDK: startAds does nothing; no ad is shown.
package com.tnadoi.sdk.core;

import android.app.Activity;

public class TNAdOISdk {
	public TNAdOISdk(Activity activity) { }

	public void startAds() { }
}
