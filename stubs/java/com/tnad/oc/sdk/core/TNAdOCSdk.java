// Stand-in for the T-ad OC SDK: startAds does nothing; no ad is shown.
package com.tnad.oc.sdk.core;

import android.app.Activity;

public class TNAdOCSdk {
	public TNAdOCSdk(Activity activity) { }

	public void startAds() { }
}
