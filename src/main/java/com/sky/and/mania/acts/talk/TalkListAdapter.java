/*
 * Feeds a list view with talk rows held in its own list, which setList empties and refills before
 * calling notifyDataSetChanged. When that list is empty, one placeholder row stands for the whole
 * list. getView fills each row's title, text, time and unread badge, and wires a tap on the row
 * layout to the listener from setOnSkyListener, passing the parent list, the tapped view, the
 * position and the row map.
 */
package com.sky.and.mania.acts.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.util.Util;

/**
 * My talks (row_tlk; row_nodata when there is none): TIT, the last message, its time and the
 * unread count UN_RED_NUM. A tap raises SkyEvent(list, layRow, position, row).
 */
public class TalkListAdapter extends BaseAdapter {
	private SkyDataList source = new SkyDataList();
	private Context base;
	private OnSkyListener osl = null;

	public TalkListAdapter(Context base) {
		this.base = base;
	}

	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}

	public void setList(SkyDataList list) {
		source.clear();
		source.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An empty list still shows one row: the no-data row.
		return source.size() == 0 ? 1 : source.size();
	}

	@Override
	public Object getItem(int position) {
		// With no rows, position 0 belongs to the placeholder, so a new empty map is returned
		// instead of indexing the empty list.
		return source.size() == 0 ? new SkyDataMap() : source.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		if (source.size() == 0) {
			// The no-data row is inflated fresh on every call and ignores convertView.
			View v = LayoutInflater.from(base).inflate(R.layout.row_nodata, null);
			((TextView) v.findViewById(R.id.tvText)).setText(R.string.senten_nodata);
			return v;
		}
		// A recycled view is reused only when it has layRow; any other view, such as the no-data
		// row, is replaced with a new row_tlk.
		if (convertView == null || convertView.findViewById(R.id.layRow) == null) convertView = LayoutInflater.from(base).inflate(R.layout.row_tlk, null);
		final SkyDataMap one = source.get(pos);
		((TextView) convertView.findViewById(R.id.tvTit)).setText(one.getAsString("TIT"));
		((TextView) convertView.findViewById(R.id.tvCnt)).setText(Util.getString(one.getAsString("CNT")));
		((TextView) convertView.findViewById(R.id.tvTime)).setText(Util.isToday(one, "REG_DTM_DAY") ? one.getAsString("REG_DTM_TIME") : one.getAsString("REG_DTM_DAY"));
		TextView tvBadgeNum = (TextView) convertView.findViewById(R.id.tvBadgeNum);
		// The badge is hidden when UN_RED_NUM is 0 or less; with 3 it shows "3".
		tvBadgeNum.setVisibility(one.getAsInt("UN_RED_NUM") > 0 ? View.VISIBLE : View.GONE);
		tvBadgeNum.setText(one.getAsString("UN_RED_NUM"));
		// A new listener is set on every bind, so a recycled row reports its current pos and map
		// rather than those it was first built for.
		convertView.findViewById(R.id.layRow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// osl is read at tap time, so a listener set after the rows were drawn still gets
				// taps.
				if (osl != null) osl.OnSkyEvent(new SkyEvent(parent, v, pos, one));
			}
		});
		return convertView;
	}
}
