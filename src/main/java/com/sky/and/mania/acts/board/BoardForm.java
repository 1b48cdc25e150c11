/*
 * Collects a post's text and an optional gallery picture, then sends one web call. The call is
 * modBoard when a "board" extra was given and addBoard otherwise. The picked image is first
 * prepared into a send file, which is previewed and passed with either call. The web result ends
 * the screen on success or shows a toast with the server's ErrSt or a network error.
 */
package com.sky.and.mania.acts.board;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

import java.io.File;

/**
 * Writes a post of kind BRD_KND_CD (maniam/addBoard) or edits the post of the "board" extra
 * (maniam/modBoard): its text and, optionally, a picture from the gallery sent as the file.
 * RESULT_OK when saved. A paid post spends the member's points like a paid reply.
 */
public class BoardForm extends CommonActivity {
	/**
	 * Request code of the gallery pick, matched in onActivityResult.
	 */
	private static final int REQ_ACT_GALLERY = 55470;
	/**
	 * The post being edited, parsed from the "board" extra. Null means a new post, and that is how
	 * save chooses between the two calls.
	 */
	private SkyDataMap board = null;
	private EditText etCnt = null;
	private ImageView ivImg = null;
	/**
	 * Prepared picture to send, null until a gallery pick succeeds. A later pick replaces it.
	 */
	private File upfile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_board_form);
		etCnt = (EditText) findViewById(R.id.etCnt);
		ivImg = (ImageView) findViewById(R.id.ivImg);
		findViewById(R.id.hdrLeft).setOnClickListener(this);
		findViewById(R.id.butImg).setOnClickListener(this);
		findViewById(R.id.butSave).setOnClickListener(this);
		String st = getIntent().getStringExtra("board");
		if (st != null) {
			board = new SkyDataMap();
			board.parseFromTransSt(st);
			etCnt.setText(board.getAsString("CNT"));
			((TextView) findViewById(R.id.hdrTitle)).setText(R.string.menu_modify);
		}
	}

	@Override
	public void onClick(View v) {
		int tid = v.getId();
		if (tid == R.id.hdrLeft) finish();
		else if (tid == R.id.butImg) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQ_ACT_GALLERY);
		} else if (tid == R.id.butSave) save();
	}

	private void save() {
		String cnt = etCnt.getText().toString();
		// Text that Util.checkSt rejects only shows a toast, and nothing is sent.
		if (!Util.checkSt(cnt)) {
			Util.toastShort(R.string.senten_cont_not_input);
			return;
		}
		// Both calls start from the base parameters and CNT. An edit adds the post's BRD_SEQ, and
		// a new post adds BRD_KND_CD from the intent.
		SkyDataMap wparam = doc.git().getBaseParam();
		wparam.put("CNT", cnt);
		if (board != null) {
			wparam.put("BRD_SEQ", board.getAsString("BRD_SEQ"));
			SkyWebServiceCaller.webServiceAction(this, "maniam", "modBoard", wparam, upfile, true);
		} else {
			wparam.put("BRD_KND_CD", getIntent().getStringExtra("BRD_KND_CD"));
			SkyWebServiceCaller.webServiceAction(this, "maniam", "addBoard", wparam, upfile, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without data, leaves the earlier picture and preview as they
		// were.
		if (requestCode == REQ_ACT_GALLERY && resultCode == RESULT_OK && data != null) {
			String path = Util.getImageMediaPath(this, data.getData());
			if (path == null) return;
			// The picked file is rewritten into the send temp file. If the media path or this step
			// yields null, the earlier picture stays.
			File f = Util.generateImageFileForSend(new File(path), Util.getSendTmpFile(this));
			if (f == null) return;
			upfile = f;
			// The preview is decoded from the prepared file, so it shows exactly what will be
			// sent.
			ivImg.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
			ivImg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		// Results of other ids are ignored. Only resultcode 1 counts as saved.
		if (id.equals("addBoard") || id.equals("modBoard")) {
			if (resultcode == 1) {
				// Points are spent only after a new post succeeds. This needs BoardNew's static
				// ispay set and the member not paid, and edits never spend.
				if (id.equals("addBoard") && BoardNew.ispay && !doc.git().isPayed()) consumePntForPay();
				Util.toastShort(R.string.senten_proccess_done);
				// RESULT_OK lets the opening screen refresh its list.
				setResult(RESULT_OK);
				finish();
			} else if (result != null && result.checkSt("ErrSt")) {
				Util.toastShort(result.getAsString("ErrSt"));
			} else {
				Util.toastShort(R.string.err_inet_com);
			}
		}
	}

	@Override public void doResume() {}
	@Override public void doPause() {}
	@Override public boolean aliveOrDie() { return true; }
	@Override public void OnSkyEvent(SkyEvent se) {}
}
