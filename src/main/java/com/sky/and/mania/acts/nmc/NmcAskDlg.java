package com.sky.and.mania.acts.nmc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;

/**
 * Asks a member (USR_SEQ of tar) for a 1:1 chat with a short message. getResponse() after dismiss:
 * RESULT OK|CANCEL, USR_SEQ, ASK_ST.
 */
public class NmcAskDlg extends AlertDialog {
	private final SkyDataMap res = new SkyDataMap("RESULT", "CANCEL");

	public NmcAskDlg(Context context, SkyDataMap tar) {
		super(context);
		res.put("USR_SEQ", tar.getAsString("USR_SEQ"));
		final EditText et = new EditText(context);
		setTitle(tar.getAsString("NICK"));
		setView(et);
		setButton(BUTTON_POSITIVE, context.getString(R.string.word_ok), new OnClickListener() {
			public void onClick(DialogInterface d, int w) {
				res.put("RESULT", "OK");
				res.put("ASK_ST", et.getText().toString());
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.word_cancel), (OnClickListener) null);
		show();
	}

	public SkyDataMap getResponse() {
		return res;
	}
}
