package com.sky.and.mania.acts.board;

import android.os.Bundle;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.acts.common.WebShow;

/** A web ("WW") post with a place: its HOM_URL shown in WebShow under the post's POS_NM. */
public class BoardWwwView extends WebShow {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SkyDataMap board = new SkyDataMap();
		String st = getIntent().getStringExtra("board");
		if (st != null) board.parseFromTransSt(st);
		String url = board.getAsString("HOM_URL");
		if (url == null) url = "";
		if (url.length() > 0 && !url.startsWith("http")) url = "http://" + url;
		getIntent().putExtra("url", url);
		getIntent().putExtra("title", board.checkSt("POS_NM") ? board.getAsString("POS_NM") : board.getAsString("TIT"));
		super.onCreate(savedInstanceState);
	}
}
