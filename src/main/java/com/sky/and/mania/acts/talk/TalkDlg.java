package com.sky.and.mania.acts.talk;

import android.app.Activity;

/**
 * The talk screen with one member (extra TAR_USR). Only the class is here yet (brought in so
 * OneMemberView compiles); the screen belongs to the talk issue.
 */
public class TalkDlg extends Activity {
}
