/*
 * A one-field dialog that shows itself from its constructor, which leads to onCreate building the
 * layout from the fields already set. The response starts as RESULT CANCEL plus WHAT, and only the
 * OK button turns it into OK and adds CNT, so Cancel, back and a touch outside all leave CANCEL
 * with no CNT. Read getResponse() once the dialog is dismissed.
 */
package com.sky.and.mania.acts.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;

/**
 * One-field input dialog; shows itself. After dismissal getResponse() holds RESULT ("OK" or
 * "CANCEL"), WHAT (the caller's code) and CNT (the text entered).
 */
public class SimpleInputDialog extends Dialog implements View.OnClickListener {
	
	private SkyDataMap res = new SkyDataMap();
	private int what;
	private String hint;
	private String init;
	private boolean singleline;
	private EditText etInput = null;
	
	public SimpleInputDialog(Context context, int what, String hint, String init, boolean singleline) {
		super(context, R.style.FromDownToUpDialog);
		this.what = what;
		this.hint = hint;
		this.init = init;
		this.singleline = singleline;
		// Every field is assigned before show(), because the onCreate that follows reads them.
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res.put("RESULT", "CANCEL");
		res.put("WHAT", what);
		setCanceledOnTouchOutside(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		setContentView(R.layout.dlg_simple_input);
		etInput = (EditText) findViewById(R.id.etInput);
		etInput.setSingleLine(singleline);
		if (hint != null) etInput.setHint(hint);
		if (init != null) {
			etInput.setText(init);
			// This puts the cursor after the initial text: for init "abc" the selection is 3.
			etInput.setSelection(init.length());
		}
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
			res.put("CNT", etInput.getText().toString());
		}
		// Both buttons dismiss the dialog; Cancel just keeps the defaults set in onCreate.
		dismiss();
	}
}
