/*
 * Keeps one room's messages in CHT_CNT_SEQ order and binds each to row_chat_dlg, showing either
 * the "my" half or the "your" half. Older messages go in front with addBefore and newer ones at
 * the end with addAfter, and genDupList should run first to drop repeats. getMinSeq and getMaxSeq
 * give the paging bounds. Profile, emoticon and picture images come through ChangImgLoader, with
 * this adapter's callbacks for the circle crop, the cache time and the final assignment.
 */
package com.sky.and.mania.acts.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
 * Messages of one chat room, oldest first. A tap on a row's picture, text or delete button raises
 * SkyEvent(list, tapped view, row); a tap on a Drive link opens it.
 */
public class ChatDlgListAdapter extends BaseAdapter implements ChangImgLoaderInterface {
	private SkyDataList source = new SkyDataList();
	private Context base;
	private OnSkyListener osl = null;

	public ChatDlgListAdapter(Context base) {
		this.base = base;
	}

	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}

	/** CHT_CNT_SEQ of the last row, 0 when empty. */
	public int getMaxSeq() {
		return source.size() == 0 ? 0 : source.get(source.size() - 1).getAsInt("CHT_CNT_SEQ");
	}

	/** CHT_CNT_SEQ of the first row, 0 when empty. */
	public int getMinSeq() {
		return source.size() == 0 ? 0 : source.get(0).getAsInt("CHT_CNT_SEQ");
	}

	/**
	 * Linear scan from the newest row back to the oldest; returns -1 when no row has that
	 * CHT_CNT_SEQ.
	 */
	public int getIndexOf(String seq) {
		for (int i = source.size() - 1; i >= 0; i--) {
			if (source.get(i).isEqual("CHT_CNT_SEQ", seq)) return i;
		}
		return -1;
	}

	/** Drops from list, in place, the rows already shown. */
	public void genDupList(SkyDataList list) {
		if (list == null) return;
		// Walks backward so that a removal does not shift the entries still to check. Example:
		// incoming seqs 5, 6, 7 with 6 already shown: i=2 keeps 7, i=1 removes 6, i=0 keeps 5.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (getIndexOf(list.get(i).getAsString("CHT_CNT_SEQ")) >= 0) list.remove(i);
		}
	}

	public void addBefore(SkyDataList list) {
		// Inserting at index 0 from the last entry to the first keeps list's own order. Example:
		// [3,4] onto [5,6] gives 4,5,6 and then 3,4,5,6.
		for (int i = list.size() - 1; i >= 0; i--) source.add(0, list.get(i));
		notifyDataSetChanged();
	}

	public void addAfter(SkyDataList list) {
		source.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Same as deleteOne; a seq that is not shown is ignored.
	 */
	public void removeOne(SkyDataMap data) {
		deleteOne(data);
	}

	public void deleteOne(SkyDataMap data) {
		int idx = getIndexOf(data.getAsString("CHT_CNT_SEQ"));
		if (idx >= 0) {
			source.remove(idx);
			notifyDataSetChanged();
		}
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
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		if (convertView == null) convertView = LayoutInflater.from(base).inflate(R.layout.row_chat_dlg, null);
		SkyDataMap one = source.get(pos);
		// isMe decides which half of the row is visible and which view ids are bound below.
		boolean me = doc.git().isMe(one);
		convertView.findViewById(R.id.layYou).setVisibility(me ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.layMy).setVisibility(me ? View.VISIBLE : View.GONE);
		TextView tvCnt = (TextView) convertView.findViewById(me ? R.id.tvMyCnt : R.id.tvYouCnt);
		ImageView ivEmo = (ImageView) convertView.findViewById(me ? R.id.ivMyEmo : R.id.ivYouEmo);
		ImageView ivImg = (ImageView) convertView.findViewById(me ? R.id.ivMyImg : R.id.ivYouImg);
		View butDel = convertView.findViewById(me ? R.id.butMyDel : R.id.butYouDel);
		// The nick, the profile picture and its tap exist only on others' messages.
		if (!me) {
			((TextView) convertView.findViewById(R.id.tvYouNick)).setText(one.getAsString("NICK"));
			ImageView ivUsr = (ImageView) convertView.findViewById(R.id.ivUsrYouImg);
			ChangImgLoader.getInstance().addToList(one.getAsString("USR_SEQ"), ivUsr, R.string.prfThumbImgUrl, this, 50);
			ivUsr.setOnClickListener(click(parent, pos));
		}
		// Each optional part (text, emoticon, picture, link) is hidden when its key is empty, so a
		// recycled row shows nothing left over from its previous message.
		tvCnt.setVisibility(one.checkSt("CNT") ? View.VISIBLE : View.GONE);
		tvCnt.setText(Util.getString(one.getAsString("CNT")));
		ivEmo.setVisibility(one.checkSt("EMO_CD") ? View.VISIBLE : View.GONE);
		if (one.checkSt("EMO_CD")) ChangImgLoader.getInstance().addToList(one.getAsString("EMO_CD"), ivEmo, R.string.emoIcoUrl, this);
		ivImg.setVisibility(one.checkSt("FIL_SEQ") ? View.VISIBLE : View.GONE);
		if (one.checkSt("FIL_SEQ")) ChangImgLoader.getInstance().addToList(one.getAsString("FIL_SEQ"), ivImg, R.string.TlkImgUrl, this, 250);
		View layLnk = convertView.findViewById(me ? R.id.layMyLnk : R.id.layYouLnk);
		layLnk.setVisibility(one.checkSt("LNK_ID") ? View.VISIBLE : View.GONE);
		if (one.checkSt("LNK_ID")) {
			// A Drive link: a file opens its download address, a folder (FOLD) its folder view.
			((ImageView) layLnk.findViewWithTag("ivLnkWhat")).setImageResource(one.isEqual("LNK_KND_CD", "FILE") ? R.drawable.ico_file : R.drawable.ico_folder);
			((TextView) layLnk.findViewWithTag("tvLnkTit")).setText(one.getAsString("LNK_TIT"));
			// FOLD uses the folder-view address and every other kind uses the file address. The
			// icon, though, is the file icon only for FILE.
			final String url = (one.isEqual("LNK_KND_CD", "FOLD") ? "https://drive.google.com/folderview?id=" : "https://docs.google.com/uc?id=") + one.getAsString("LNK_ID");
			layLnk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					base.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
		// Text, picture and delete raise the same event; the receiver tells them apart by the
		// tapped view's id.
		tvCnt.setOnClickListener(click(parent, pos));
		ivImg.setOnClickListener(click(parent, pos));
		butDel.setOnClickListener(click(parent, pos));
		return convertView;
	}

	private OnClickListener click(final View list, final int pos) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is looked up when the tap happens, so the event carries whatever sits at
				// pos at that moment.
				if (osl != null) osl.OnSkyEvent(new SkyEvent(list, v, pos, source.get(pos)));
			}
		};
	}

	@Override
	public Context getContext() {
		return base;
	}

	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap, int urlid) {
		// Only profile thumbnails are cropped to a circle.
		return urlid == R.string.prfThumbImgUrl ? Util.getCircledBitmap(bitmap) : bitmap;
	}

	@Override
	public int changCacheSecond(int urlid) {
		// Emoticons use the permanent lifetime; profiles and pictures use the default.
		return base.getResources().getInteger(urlid == R.string.emoIcoUrl ? R.integer.permanentImgAliveSeconds : R.integer.defaultImgAliveSeconds);
	}

	@Override
	public void changAfterApplyProcess(Bitmap bitmap, View v, int urlid) {
		// A failed load leaves the view's current image in place.
		if (v instanceof ImageView && bitmap != null) ((ImageView) v).setImageBitmap(bitmap);
	}
}
