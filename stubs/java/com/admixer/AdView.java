// Stand-in for the AdMixer SDK: the banner view (usable in XML as com.admixer.AdView) stays empty;
// no ad is requested or shown.
package com.admixer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdInfo adInfo;

	public AdView(Context context) { super(context); }
	public AdView(Context context, AttributeSet attrs) { super(context, attrs); }
	public AdView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	public void setAdInfo(AdInfo adInfo, Context context) { this.adInfo = adInfo; }
	public void setAlwaysShowAdView(boolean always) { }
}
