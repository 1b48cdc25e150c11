/*
 * Backs a list of selectable members with its own SkyDataList, which setList and removeAll replace
 * before notifying the list. getView fills each recycled row from one SkyDataMap and queues the
 * member's thumbnail on the shared ChangImgLoader, naming this adapter as the callback, so the
 * three ChangImgLoaderInterface methods shape, cache and apply that image. The checkbox only
 * mirrors SEL_YN, and the adapter never writes that key, so a row shows a new selection only after
 * its item changes and the list redraws.
 */
package com.sky.and.mania.acts.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ChangImgLoaderInterface;
import com.sky.and.util.Util;

/**
 * Rows of members to pick (SelectMember). SEL_YN "Y" shows the row checked; a tap on the row
 * (layRow) goes to the listener as SkyEvent(list, layRow, position).
 */
public class MemberSelectAdapter extends BaseAdapter implements ChangImgLoaderInterface {

	private Context base;
	/**
	 * setList copies the items into this list, so later changes to the caller's list don't alter
	 * the rows; getSource hands out this list itself, so edits through it show after the next
	 * notify.
	 */
	private SkyDataList source = new SkyDataList();
	private OnSkyListener osl = null;

	public MemberSelectAdapter(Context base) {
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

	public void removeAll() {
		source.clear();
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
			convertView = LayoutInflater.from(base).inflate(R.layout.row_member_select, parent, false);
		SkyDataMap one = source.get(position);
		ImageView ivUsrImg = (ImageView) convertView.findViewById(R.id.ivUsrImg);
		((TextView) convertView.findViewById(R.id.tvNick)).setText(one.getAsString("NICK"));
		((TextView) convertView.findViewById(R.id.tvStsSt)).setText(one.getAsString("USR_STS_ST"));
		((CheckBox) convertView.findViewById(R.id.cbSel)).setChecked(one.isEqual("SEL_YN", "Y"));
		// The placeholder goes in before the load is queued, so a recycled row doesn't keep
		// showing the previous member's picture while the new one loads.
		ivUsrImg.setImageResource(R.drawable.unkown_prf);
		// The image is keyed by USR_SEQ with the prfThumbImgUrl template, and the result comes
		// back through this adapter's callbacks below.
		ChangImgLoader.getInstance().addToList(one.getAsString("USR_SEQ"), ivUsrImg, R.string.prfThumbImgUrl, this, 50);

		convertView.findViewById(R.id.layRow).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The event carries the list, the clicked layRow view and the position, but no
				// item; the receiver looks the item up by position.
				if (osl != null) osl.OnSkyEvent(new SkyEvent(parent, v, position));
			}
		});
		return convertView;
	}

	@Override
	public Context getContext() {
		return base;
	}

	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap, int urlid) {
		// Every thumbnail is cropped to a circle before it is shown.
		return Util.getCircledBitmap(bitmap);
	}

	@Override
	public int changCacheSecond(int urlid) {
		// The cache lifetime is the same for every urlid and comes from the prfImgAliveSeconds
		// resource.
		return base.getResources().getInteger(R.integer.prfImgAliveSeconds);
	}

	@Override
	public void changAfterApplyProcess(Bitmap bitmap, View v, int urlid) {
		// A null bitmap leaves the placeholder in place; the instanceof check guards the cast.
		if (bitmap != null && v instanceof ImageView) ((ImageView) v).setImageBitmap(bitmap);
	}
}
