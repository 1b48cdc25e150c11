/*
 * Sets WebShow's url extra to the notice page on doc's HTTP host, and its title extra, on its own
 * intent before super.onCreate, so WebShow's setUpData and later doResume find both.
 */
package com.sky.and.mania.acts.etcs;

import android.os.Bundle;

import com.sky.and.mania.Base.R;
import com.sky.and.mania.acts.common.WebShow;
import com.sky.and.mania.doc;

/** The service's notices: its notice page shown in WebShow. */
public class Notices extends WebShow {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This overwrites any url the caller passed.
		getIntent().putExtra("url", doc.git().getHttpHost() + "/etcs/web_notice.sky");
		getIntent().putExtra("title", getString(R.string.word_notices));
		super.onCreate(savedInstanceState);
	}
}
