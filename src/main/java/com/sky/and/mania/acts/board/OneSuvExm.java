/*
 * Inflates row_suv_exm into this view to show one vote choice's text and count. A tap on laySuvExm
 * reaches the listener once one is set, and getData returns the choice's map.
 */
package com.sky.and.mania.acts.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;

/** One choice of a post's vote: EXM_CNT and its count EXM_NUM. A tap sends SkyEvent(this, data, R.id.laySuvExm). */
public class OneSuvExm extends LinearLayout {
	private final SkyDataMap data;
	private OnSkyListener osl = null;

	public OneSuvExm(SkyDataMap data, Context context) {
		super(context);
		this.data = data;
		LayoutInflater.from(context).inflate(R.layout.row_suv_exm, this, true);
		((TextView) findViewById(R.id.tvExmCnt)).setText(data.getAsString("EXM_CNT"));
		((TextView) findViewById(R.id.tvExmNum)).setText(data.getAsString("EXM_NUM"));
		// Only the inner laySuvExm reacts, not the whole view. Taps before setOnSkyListener are
		// ignored.
		findViewById(R.id.laySuvExm).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (osl != null) osl.OnSkyEvent(new SkyEvent(OneSuvExm.this, OneSuvExm.this.data, R.id.laySuvExm));
			}
		});
	}

	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}

	public SkyDataMap getData() {
		return data;
	}
}
