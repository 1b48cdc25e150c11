/*
 * Adapter that lists apps by APP_NM from its own SkyDataList, which setList replaces. Each bind
 * puts a fresh click listener on the row's layRow that sends the parent, the clicked view, the
 * position and the item at that position.
 */
package com.sky.and.mania.acts.etcs;

import android.content.Context;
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
 * Rows of the exit dialog's app list; a tap on a row goes to the listener with the row index.
 */
public class AppListAdapter extends BaseAdapter {
	private SkyDataList source = new SkyDataList();
	private OnSkyListener osl = null;
	private Context base;

	public AppListAdapter(Context base) {
		this.base = base;
	}

	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}

	public void setList(SkyDataList list) {
		source.clear();
		// The list must not be null, as it goes straight to addAll; the items are shared with the
		// caller, not copied.
		source.addAll(list);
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
		if (convertView == null) {
			// The row is inflated with no parent, so layout_ attributes on the row's root view
			// aren't applied.
			convertView = LayoutInflater.from(base).inflate(R.layout.row_app_list, null);
		}
		SkyDataMap one = source.get(position);
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(one.getAsString("APP_NM"));
		convertView.findViewById(R.id.layRow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up when the click happens, not when the row was bound.
				if (osl != null) osl.OnSkyEvent(new SkyEvent(parent, v, position, source.get(position)));
			}
		});
		return convertView;
	}
}
