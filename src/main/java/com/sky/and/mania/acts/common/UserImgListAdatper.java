package com.sky.and.mania.acts.common;

import android.content.Context;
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
import com.sky.and.widgets.ImageViewSquare;

/** A member's album (rows with FIL_SEQ), one picture a row; a tap sends SkyEvent(list, view, position, row). */
public class UserImgListAdatper extends BaseAdapter {
	private final Context base;
	private final SkyDataList source = new SkyDataList();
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
		if (list != null) source.addAll(list);
		notifyDataSetChanged();
	}

	public int getCount() { return source.size(); }
	public Object getItem(int position) { return source.get(position); }
	public long getItemId(int position) { return position; }

	public View getView(final int position, View convertView, final ViewGroup parent) {
		ImageViewSquare iv = new ImageViewSquare(base);
		iv.setImageResource(R.drawable.noimage);
		ChangImgLoader.getInstance().addToList(source.get(position).getAsString("FIL_SEQ"), iv, R.string.UsrImgUrl, DefaultChangImgHandler.getInstance());
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (osl != null) osl.OnSkyEvent(new SkyEvent(parent, v, position, source.get(position)));
			}
		});
		return iv;
	}
}
