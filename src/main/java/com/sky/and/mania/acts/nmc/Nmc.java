package com.sky.and.mania.acts.nmc;

import android.app.Activity;

/**
 * The 1:1 chat menu screen. Only the flags other screens read are here yet (brought in so
 * OneMemberView compiles); the screen itself belongs to the 1:1 chat issue.
 */
public class Nmc extends Activity {
	public static boolean ispay = false;
	public static boolean isFirst = false;
}
