// Stand-in for the Tnk SDK: the video ad callbacks the app implements.
package com.tnkfactory.ad;

public interface VideoAdListener {
	void onVideoCompleted(boolean skipped);
	void onShow();
	void onLoad();
	void onFailure(int errCode);
	void onClose(int type);
}
