/*
 * Lets the user choose male or female in a dialog that slides up and returns the choice in a map
 * read after dismissal, with what echoed back as WHAT.
 */
package com.sky.and.mania.acts.talk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;

/**
 * Male / female choice; shows itself. After dismissal getResponse() holds RESULT ("OK" or
 * "CANCEL"), WHAT and SEX ("M" or "F").
 */
public class SexSelectDialog extends Dialog implements View.OnClickListener {
	
	private SkyDataMap res = new SkyDataMap();
	private int what;
	
	public SexSelectDialog(Context context, int what) {
		super(context, R.style.FromDownToUpDialog);
		this.what = what;
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults first, so the cancel button, back or an outside touch all leave RESULT as
		// CANCEL.
		res.put("RESULT", "CANCEL");
		res.put("WHAT", what);
		setCanceledOnTouchOutside(true);
		
		setContentView(R.layout.dlg_sex_select);
		findViewById(R.id.butMale).setOnClickListener(this);
		findViewById(R.id.butFemale).setOnClickListener(this);
		findViewById(R.id.butCancel).setOnClickListener(this);
	}
	
	public SkyDataMap getResponse() {
		return res;
	}
	
	@Override
	public void onClick(View v) {
		int tid = v.getId();
		if (tid == R.id.butMale || tid == R.id.butFemale) {
			res.put("RESULT", "OK");
			// Only the two sex buttons reach this line, so any id other than butMale means female.
			res.put("SEX", tid == R.id.butMale ? "M" : "F");
		}
		dismiss();
	}
}
