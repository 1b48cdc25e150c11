/*
 * Binds a SkyDataList of free-point offers to recycled row_pnt_get rows with a title, extra text
 * and an image. The image is fetched from IMG_URL through the shared loader using its default
 * handler. A tap reports the list, the row view, the position and the row map to the one
 * registered listener.
 */
package com.sky.and.mania.acts.cas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.DefaultChangImgHandler;

/** Free-point offerwall rows (NM, ETCS, IMG_URL); a tap sends SkyEvent(list, row view, pos, row). */
public class PointGetListAdapter extends BaseAdapter {
	private Context base;
	private SkyDataList source = new SkyDataList();
	private OnSkyListener osl = null;

	public PointGetListAdapter(Context context) { base = context; }

	public void setOnSkyListener(OnSkyListener l) { osl = l; }

	/**
	 * Replaces all rows with the entries of list and redraws; list is used without a null check.
	 */
	public void setList(SkyDataList list) { source.clear(); source.addAll(list); notifyDataSetChanged(); }

	@Override public int getCount() { return source.size(); }
	@Override public Object getItem(int position) { return source.get(position); }
	@Override public long getItemId(int position) { return position; }

	@Override
	public View getView(final int pos, View v, final ViewGroup parent) {
		// A recycled row gets a fresh click listener below, so the pos and row it reports always
		// belong to the row being bound now.
		if (v == null) v = LayoutInflater.from(base).inflate(R.layout.row_pnt_get, null);
		final SkyDataMap one = source.get(pos);
		((TextView) v.findViewById(R.id.tvNm)).setText(one.getAsString("NM"));
		((TextView) v.findViewById(R.id.tvEtc)).setText(one.getAsString("ETCS"));
		// Passes IMG_URL with FULL_URL instead of a url resource id, and the shared default
		// handler instead of this adapter.
		ChangImgLoader.getInstance().addToList(one.getAsString("IMG_URL"), (ImageView) v.findViewById(R.id.ivImg), ChangImgLoader.FULL_URL, DefaultChangImgHandler.getInstance());
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View rv) {
				if (osl != null) osl.OnSkyEvent(new SkyEvent(parent, rv, pos, one));
			}
		});
		return v;
	}
}
