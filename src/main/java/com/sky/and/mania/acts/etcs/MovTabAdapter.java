/*
 * Adapter for a video list whose rows show TIT and a DESC capped at one or two lines. setList
 * clears and then calls addAll, while addAll alone appends to the rows already shown; both end in
 * a single notifyDataSetChanged. direction is read only when a row is bound, so rows already on
 * screen keep their line count until they are rebound.
 */
package com.sky.and.mania.acts.etcs;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;

/**
 * pageMovetab's list: one video a row (title, description). A tap sends SkyEvent(list, row, position, video).
 */
public class MovTabAdapter extends BaseAdapter {
	private SkyDataList source = new SkyDataList();
	private OnSkyListener osl = null;
	private Context base;
	/**
	 * Starts as portrait, so descriptions get two lines until setDirection is called.
	 */
	private int direction = Configuration.ORIENTATION_PORTRAIT;

	public MovTabAdapter(Context base) {
		this.base = base;
	}

	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}

	public void setList(SkyDataList list) {
		source.clear();
		// Reusing addAll means replacing and appending share one notify.
		addAll(list);
	}

	public void addAll(SkyDataList list) {
		// The list must not be null, as it goes straight to addAll.
		source.addAll(list);
		notifyDataSetChanged();
	}

	public int getSourceCount() {
		return source.size();
	}

	/** Landscape rows show one description line, portrait rows two. */
	public void setDirection(int direction) {
		// No notify happens here, so the new setting reaches only rows bound after this call.
		this.direction = direction;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(base).inflate(R.layout.row_movtab, null);
		}
		final SkyDataMap one = source.get(position);
		((TextView) convertView.findViewById(R.id.tvTit)).setText(one.getAsString("TIT"));
		TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
		tvDesc.setText(one.getAsString("DESC"));
		// Only ORIENTATION_LANDSCAPE gives one line; portrait and any other value give two.
		tvDesc.setMaxLines(direction == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item captured at bind time is the one sent, along with the position.
				if (osl != null) osl.OnSkyEvent(new SkyEvent(parent, v, position, one));
			}
		});
		return convertView;
	}
}
