// Stand-in for the NAS wall offerwall SDK: opening it shows nothing.
package com.nextapps.naswall;

import android.app.Activity;

public class NASWall {
	public enum SEX { SEX_MALE, SEX_FEMALE }

	public static void init(Activity activity, boolean testMode) { }

	public static void open(Activity activity, String userId, int age, SEX sex) { }
}
