/*
 * Sends the typed title and description to maniam/makeChat when OK is tapped, with no checks on
 * the fields. On success it flags Chat for a refresh and finishes with result code 23499 and the
 * new room in DATA. On failure it toasts the server's ErrSt or a generic network message and stays
 * open.
 */
package com.sky.and.mania.acts.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

/**
 * Makes a chat room (maniam/makeChat {TIT, COM}); returns 23499 with DATA, the new room.
 */
public class ChatForm extends CommonActivity {
	private EditText etTit;
	private EditText etCom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat_form);
		etTit = (EditText) findViewById(R.id.etTit);
		etCom = (EditText) findViewById(R.id.etCom);
		findViewById(R.id.butOk).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.butOk) {
			SkyDataMap wparam = doc.git().getBaseParam();
			wparam.put("TIT", etTit.getText().toString());
			wparam.put("COM", etCom.getText().toString());
			// The last argument shows the wait popup while the call runs, as in
			// pageChat.checkNews.
			SkyWebServiceCaller.webServiceAction(this, "maniam", "makeChat", wparam, true);
		}
	}

	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		if (id.equals("makeChat")) {
			if (resultcode == 1) {
				// Chat's tabs reload on its next resume so the new room appears.
				Chat.needRefresh = true;
				setResult(23499, new Intent().putExtra("DATA", result.getAsSkyMap("chat").toTransString()));
				finish();
			} else {
				Util.toastShort(result.checkSt("ErrSt") ? result.getAsString("ErrSt") : Util.getString(R.string.err_inet_com));
			}
		}
	}

	@Override
	public void doResume() {}

	@Override
	public void doPause() {}

	@Override
	public boolean aliveOrDie() { return true; }

	@Override
	public void OnSkyEvent(SkyEvent se) {}
}
