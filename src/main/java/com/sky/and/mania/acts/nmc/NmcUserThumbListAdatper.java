package com.sky.and.mania.acts.nmc;

import android.content.Context;

/**
 * The member list for the LIST=THUMB menu setting: the same rows, tags and events as
 * NmcUserListAdatper.
 */
public class NmcUserThumbListAdatper extends NmcUserListAdatper {
	public NmcUserThumbListAdatper(Context base) {
		super(base);
	}
}
