/*
 * Shows a flat emoticon list as a grid: each ListView row is a horizontal strip of perRow
 * equal-width image cells, built fresh on every getView. Row position p covers emoticons p*perRow
 * through p*perRow+perRow-1, and a tap reports the flat index. setDirection has to be called again
 * after a rotation so perRow and the row count follow the new orientation.
 */
package com.sky.and.mania.acts.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ChangImgLoaderInterface;

/**
 * Emoticon picker rows: each list row holds several emoticons (more in landscape). A tap sends
 * the emoticon's position in the whole list as intValue; getItemWithRp gives its row {CD, ...}.
 */
public class EmoAdapter extends BaseAdapter implements ChangImgLoaderInterface {
	private Context base;
	private SkyDataList source = new SkyDataList();
	private OnSkyListener osl = null;
	/**
	 * 5 in portrait and 8 in landscape, set from the constructor.
	 */
	private int perRow = 5;

	public EmoAdapter(Context base) {
		this.base = base;
		setDirection();
	}

	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}

	public void setList(SkyDataList list) {
		source.clear();
		source.addAll(list);
		notifyDataSetChanged();
	}

	/** Emoticons per row follow the screen's orientation. */
	public void setDirection() {
		perRow = base.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 8 : 5;
		notifyDataSetChanged();
	}

	public Object getItemWithRp(int rp) {
		return source.get(rp);
	}

	@Override
	public int getCount() {
		// Ceiling division: 12 emoticons at 5 per row give (12+4)/5 = 3 rows, the last holding 2.
		return (source.size() + perRow - 1) / perRow;
	}

	@Override
	public Object getItem(int position) {
		// The first emoticon of that row.
		return source.get(position * perRow);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// No convertView reuse: every call builds a new row and new image views.
		LinearLayout row = new LinearLayout(base);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// Cell height of 56dp in pixels; width is split equally by weight 1.
		int size = (int) (56 * base.getResources().getDisplayMetrics().density);
		for (int i = 0; i < perRow; i++) {
			final int rp = position * perRow + i;
			ImageView iv = new ImageView(base);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, size, 1f);
			row.addView(iv, lp);
			// Cells past the end are still added, empty, so the last row's cells keep the same
			// width. Example: with 12 emoticons at 5 per row, row 2 loads rp 10 and 11 and leaves
			// 12 to 14 blank.
			if (rp >= source.size()) continue;
			ChangImgLoader.getInstance().addToList(source.get(rp).getAsString("CD"), iv, R.string.emoIcoUrl, this);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (osl != null) osl.OnSkyEvent(new SkyEvent(parent, v, rp, source.get(rp)));
				}
			});
		}
		return row;
	}

	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap, int urlid) {
		return bitmap;
	}

	@Override
	public int changCacheSecond(int urlid) {
		// All emoticons are cached with the permanent lifetime.
		return base.getResources().getInteger(R.integer.permanentImgAliveSeconds);
	}

	@Override
	public void changAfterApplyProcess(Bitmap bitmap, View v, int urlid) {
		if (bitmap != null) ((ImageView) v).setImageBitmap(bitmap);
	}

	@Override
	public Context getContext() {
		return base;
	}
}
