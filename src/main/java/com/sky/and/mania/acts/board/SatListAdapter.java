/*
 * Builds a post's reply rows directly into a plain LinearLayout rather than a recycling list, so
 * setList re-inflates every child view on each call. Each row shows the nick, time, text and a sex
 * placeholder icon, then asks ChangImgLoader for the profile thumbnail and the emoticon. This
 * adapter supplies the loader callbacks for the circle crop, the cache lifetime and the final
 * bitmap assignment. setBoss must come before setList, because rows read boss only while they are
 * built; osl is read at tap time.
 */
package com.sky.and.mania.acts.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.doc;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ChangImgLoaderInterface;
import com.sky.and.util.Util;

/**
 * The replies of a post, one row_sat each, laid into a LinearLayout (it sits in a ScrollView). A
 * tap sends SkyEvent(the layout, the tapped view, the row's index). Delete shows on my replies, or
 * on all for the chat's boss; report on the others'.
 */
public class SatListAdapter implements ChangImgLoaderInterface {
	private final Context base;
	private final LinearLayout lay;
	/**
	 * setList empties and refills this list, and getItem indexes into it with the same index that
	 * taps report.
	 */
	private final SkyDataList source = new SkyDataList();
	private OnSkyListener osl = null;
	/**
	 * Read only when a row is built, so a change shows after the next setList.
	 */
	private boolean boss = false;

	public SatListAdapter(Context base, LinearLayout lay) {
		this.base = base;
		this.lay = lay;
	}

	public void setBoss(boolean b) {
		boss = b;
	}

	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}

	public Object getItem(int position) {
		return source.get(position);
	}

	/**
	 * A null list just clears the rows. Every view is removed and rebuilt, and the loop index i
	 * becomes the index a tap on that row reports, matching getItem(i).
	 */
	public void setList(SkyDataList list) {
		source.clear();
		if (list != null) source.addAll(list);
		lay.removeAllViews();
		for (int i = 0; i < source.size(); i++) lay.addView(row(i, source.get(i)));
	}

	private View row(final int idx, SkyDataMap one) {
		// Inflated against lay without attaching, so row_sat's layout params resolve and setList
		// adds the view itself.
		View v = LayoutInflater.from(base).inflate(R.layout.row_sat, lay, false);
		((TextView) v.findViewById(R.id.tvNick)).setText(one.getAsString("NICK"));
		((TextView) v.findViewById(R.id.tvTime)).setText(Util.getString(one.getAsString("REG_DTM_ST")));
		((TextView) v.findViewById(R.id.tvCnt)).setText(one.getAsString("CNT"));
		ImageView ivUsrImg = (ImageView) v.findViewById(R.id.ivUsrImg);
		// The sex placeholder stays when bypass mode skips the thumbnail request; otherwise the
		// loaded bitmap replaces it.
		ivUsrImg.setImageResource(one.isEqual("SEX", "M") ? R.drawable.sel_sex_male : R.drawable.sel_sex_female);
		if (!doc.git().isByPass()) ChangImgLoader.getInstance().addToList(one.getAsString("USR_SEQ"), ivUsrImg, R.string.prfThumbImgUrl, this, 50);
		ImageView ivEmo = (ImageView) v.findViewById(R.id.ivEmo);
		// A row without EMO_CD hides the emoticon view instead of leaving a blank slot.
		if (one.checkSt("EMO_CD")) ChangImgLoader.getInstance().addToList(one.getAsString("EMO_CD"), ivEmo, R.string.emoIcoUrl, this);
		else ivEmo.setVisibility(View.GONE);
		boolean mine = doc.git().isMe(one);
		// Delete shows for own replies or for the boss, and report (butSatCop) shows only on
		// others' replies, so the boss sees both buttons on others' replies.
		v.findViewById(R.id.butSatDel).setVisibility(mine || boss ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.butSatCop).setVisibility(mine ? View.GONE : View.VISIBLE);
		View.OnClickListener cl = new View.OnClickListener() {
			public void onClick(View t) {
				if (osl != null) osl.OnSkyEvent(new SkyEvent(lay, t, idx));
			}
		};
		// One shared listener for the row and its parts; the receiver tells them apart by the view
		// carried in the event.
		int[] ids = { R.id.layRow, R.id.ivUsrImg, R.id.butSatDel, R.id.butSatCop, R.id.tvCnt };
		for (int id : ids) v.findViewById(id).setOnClickListener(cl);
		return v;
	}

	@Override
	public Context getContext() {
		return base;
	}

	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap, int urlid) {
		// Only profile thumbnails are cropped to a circle; emoticons pass through unchanged.
		return urlid == R.string.prfThumbImgUrl ? Util.getCircledBitmap(bitmap) : bitmap;
	}

	@Override
	public int changCacheSecond(int urlid) {
		// Profile images use their own cache lifetime resource; every other image uses the
		// default.
		return base.getResources().getInteger(urlid == R.string.prfThumbImgUrl ? R.integer.prfImgAliveSeconds : R.integer.defaultImgAliveSeconds);
	}

	@Override
	public void changAfterApplyProcess(Bitmap bitmap, View v, int urlid) {
		if (bitmap != null) ((ImageView) v).setImageBitmap(bitmap);
	}
}
