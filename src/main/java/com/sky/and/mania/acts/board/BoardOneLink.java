/*
 * Shows a post's LNK_URL as padded text. A tap opens the address with ACTION_VIEW and then sends
 * the listener a SkyEvent of this view, its data and code 0.
 */
package com.sky.and.mania.acts.board;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;

/** One link of a post (LNK_URL): a tap opens it and tells the listener. */
public class BoardOneLink extends TextView {
	private final SkyDataMap data;
	private OnSkyListener osl = null;

	public BoardOneLink(SkyDataMap data, int idx, Context context) {
		super(context);
		this.data = data;
		setText(data.getAsString("LNK_URL"));
		setPadding(8, 8, 8, 8);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String url = BoardOneLink.this.data.getAsString("LNK_URL");
				if (!url.startsWith("http")) url = "http://" + url;
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				if (osl != null) osl.OnSkyEvent(new SkyEvent(BoardOneLink.this, BoardOneLink.this.data, 0));
			}
		});
	}

	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}
}
