/*
 * Lets the user pick an age on a number wheel in a dialog that slides up, and reports the pick in
 * a result map read after dismissal; what comes back unchanged as WHAT.
 */
package com.sky.and.mania.acts.talk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.doc;

/**
 * Age picker from doc's minimum age up to MAX_AGE; shows itself. After dismissal getResponse()
 * holds RESULT ("OK" or "CANCEL"), WHAT and AGE (int).
 */
public class AgeSelectDialog extends Dialog implements View.OnClickListener {
	
	private static final int MAX_AGE = 99;
	
	private SkyDataMap res = new SkyDataMap();
	private int what;
	private int age;
	private NumberPicker npAge = null;
	
	public AgeSelectDialog(Context context, int what, int age) {
		super(context, R.style.FromDownToUpDialog);
		this.what = what;
		this.age = age;
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any tap, so closing by back or an outside touch leaves RESULT as CANCEL.
		res.put("RESULT", "CANCEL");
		res.put("WHAT", what);
		setCanceledOnTouchOutside(true);
		
		setContentView(R.layout.dlg_age_select);
		int min = doc.git().getMinAge();
		npAge = (NumberPicker) findViewById(R.id.npAge);
		npAge.setMinValue(min);
		npAge.setMaxValue(MAX_AGE);
		// Without wrapping, scrolling past MAX_AGE does not jump back to the minimum.
		npAge.setWrapSelectorWheel(false);
		// Clamps the starting age into range: with a minimum of 20, an age of 15 starts at 20 and
		// 120 starts at 99.
		npAge.setValue(age < min ? min : (age > MAX_AGE ? MAX_AGE : age));
		findViewById(R.id.butOk).setOnClickListener(this);
		findViewById(R.id.butCancel).setOnClickListener(this);
	}
	
	public SkyDataMap getResponse() {
		return res;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.butOk) {
			res.put("RESULT", "OK");
			// AGE is stored as an int, not a string.
			res.put("AGE", npAge.getValue());
		}
		dismiss();
	}
}
