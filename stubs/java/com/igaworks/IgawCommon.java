// Stand-in for the IGAWorks SDK: nothing is tracked or sent.
package com.igaworks;

import android.app.Activity;

public class IgawCommon {
	public static void startApplication(Activity activity) { }

	public static void setUserId(String userId) { }
}
