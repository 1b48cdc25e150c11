package com.sky.and.mania.acts.nmc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.util.Util;

/**
 * Asks a member for a 1:1 chat with a short message; shows itself. tar is the member's row (USR_SEQ,
 * TLK_NM or NICK, ASK_TMP_ST = the last message used). After dismissal getResponse() holds RESULT
 * ("OK" or "CANCEL"), USR_SEQ and ASK_ST (the message).
 */
public class NmcAskDlg extends Dialog implements View.OnClickListener {
	private SkyDataMap tar;
	private SkyDataMap res = new SkyDataMap();
	private EditText etInput = null;

	public NmcAskDlg(Context context, SkyDataMap tar) {
		super(context);
		this.tar = tar;
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res.put("RESULT", "CANCEL");
		res.put("USR_SEQ", tar.getAsString("USR_SEQ"));
		setTitle(Util.getString(R.string.form_nmc_ask_title, tar));
		setContentView(R.layout.dlg_simple_input);
		etInput = (EditText) findViewById(R.id.etInput);
		etInput.setHint(R.string.phase_nmc_ask_hint);
		if (tar.checkSt("ASK_TMP_ST")) etInput.setText(tar.getAsString("ASK_TMP_ST"));
		findViewById(R.id.butOk).setOnClickListener(this);
		findViewById(R.id.butCancel).setOnClickListener(this);
	}

	public SkyDataMap getResponse() {
		return res;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.butOk) {
			if (!Util.checkSt(etInput.getText().toString().trim())) {
				Util.toastShort(R.string.phase_nmc_ask_hint);
				return;
			}
			res.put("RESULT", "OK");
			res.put("ASK_ST", etInput.getText().toString().trim());
		}
		dismiss();
	}
}
