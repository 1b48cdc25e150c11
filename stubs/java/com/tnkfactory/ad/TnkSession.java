// Stand-in for the Tnk SDK: the offerwall opens nothing and no video ad is ever loaded; a video
// request tells its listener onFailure (posted on the main looper).
package com.tnkfactory.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TnkSession {
	public static final int ERROR_NO_AD = -1;

	public static void initInstance(Context context) { }

	public static void setUserName(Context context, String userName) { }

	public static void showAdList(Context context, String title) { }

	public static void prepareVideoAd(Context context, String placement, final VideoAdListener listener, boolean showAtLoad) {
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { listener.onFailure(ERROR_NO_AD); }
		});
	}

	public static boolean hasVideoAd(Context context, String placement) { return false; }

	public static void showVideoAd(Context context, String placement) { }
}
