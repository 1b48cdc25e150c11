/*
 * Lists one member's album images, one row per SkyDataMap, from a SkyDataList that setList
 * refills. getView resets each recycled row's image to a noimage placeholder and queues the
 * FIL_SEQ image on the shared ChangImgLoader with the default handler, which applies the loaded
 * bitmap. A click listener on the whole row passes the position and that row's item map to the
 * listener.
 */
package com.sky.and.mania.acts.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.DefaultChangImgHandler;

/**
 * A member's album as list rows (OneMemberView). Each row shows the image FIL_SEQ (UsrImgUrl); a
 * tap goes to the listener as SkyEvent(list, row, position, item).
 */
public class UserImgListAdatper extends BaseAdapter {

	private Context base;
	private SkyDataList source = new SkyDataList();
	private OnSkyListener osl = null;

	public UserImgListAdatper(Context base) {
		this.base = base;
	}

	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}

	public SkyDataList getSource() {
		return source;
	}

	public void setList(SkyDataList list) {
		source.clear();
		// A null list leaves the adapter empty.
		if (list != null) source.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return source.size();
	}

	@Override
	public Object getItem(int position) {
		return source.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(base).inflate(R.layout.row_user_img, parent, false);
		final SkyDataMap one = source.get(position);
		ImageView ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
		// The placeholder keeps a recycled row from showing the previous image until the new one
		// arrives.
		ivImg.setImageResource(R.drawable.noimage);
		// The loaded bitmap is handled by DefaultChangImgHandler rather than by this adapter, so
		// there's no per-image processing here.
		ChangImgLoader.getInstance().addToList(one.getAsString("FIL_SEQ"), ivImg, R.string.UsrImgUrl, DefaultChangImgHandler.getInstance(), 500);
		// The listener is replaced on every bind, so it captures this position and item and not
		// those from the row's earlier use.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (osl != null) osl.OnSkyEvent(new SkyEvent(parent, v, position, one));
			}
		});
		return convertView;
	}
}
