/*
 * Holds one talk's messages in source, which TalkDlg grows at both ends with pages from the
 * server. getMaxSeq and getMinSeq give the TLK_CNT_SEQ bounds that TalkDlg sends as MAX_SEQ and
 * MIN_SEQ, where 0 means the list is empty and no bound is sent. genDupList strips the rows
 * already held before addBefore or addAfter adds a page. getView draws each row in one of three
 * layouts: a notice, my message or another member's message.
 */
package com.sky.and.mania.acts.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.doc;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.DefaultChangImgHandler;
import com.sky.and.util.Util;

/**
 * Messages of one talk, oldest first, keyed by TLK_CNT_SEQ. A row without USR_SEQ is a notice of
 * the talk itself (an invitation, a member leaving).
 */
public class TalkDlgListAdapter extends BaseAdapter {
	private SkyDataList source = new SkyDataList();
	private Context base;

	public TalkDlgListAdapter(Context base) {
		this.base = base;
	}

	/** TLK_CNT_SEQ of the last row, 0 when empty. */
	public int getMaxSeq() {
		// Reads the last row, so with rows 5, 6 and 9 it returns 9 and getMinSeq returns 5.
		return source.size() == 0 ? 0 : source.get(source.size() - 1).getAsInt("TLK_CNT_SEQ");
	}

	/** TLK_CNT_SEQ of the first row, 0 when empty. */
	public int getMinSeq() {
		return source.size() == 0 ? 0 : source.get(0).getAsInt("TLK_CNT_SEQ");
	}

	public int getIndexOf(String seq) {
		// Compares as strings through isEqual and returns -1 when no row matches; TalkDlg uses
		// this index to keep the old first row in view after addBefore.
		for (int i = source.size() - 1; i >= 0; i--) {
			if (source.get(i).isEqual("TLK_CNT_SEQ", seq)) return i;
		}
		return -1;
	}

	/** Drops from list, in place, the rows already shown. */
	public void genDupList(SkyDataList list) {
		if (list == null) return;
		// Walks backwards so removing row i does not shift the rows still to be checked; a page of
		// 8, 9, 10 with 9 already shown becomes 8, 10.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (getIndexOf(list.get(i).getAsString("TLK_CNT_SEQ")) >= 0) list.remove(i);
		}
	}

	public void addBefore(SkyDataList list) {
		// Inserts the whole page at index 0, keeping its own order ahead of the old first row.
		source.addAll(0, list);
		notifyDataSetChanged();
	}

	public void addAfter(SkyDataList list) {
		source.addAll(list);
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
		// The position is the id, so ids shift when rows are added before.
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Rows are recycled, so every branch below sets the visibility of all three layouts to
		// clear the previous row's state.
		if (convertView == null) convertView = LayoutInflater.from(base).inflate(R.layout.row_tlk_dlg, null);
		SkyDataMap one = source.get(pos);
		// A row counts as mine only when it has a USR_SEQ and isMe accepts it; a notice is never
		// mine.
		boolean notice = !one.checkSt("USR_SEQ"), me = !notice && doc.git().isMe(one);
		// Today's rows show only REG_DTM_TIME; older rows put REG_DTM_DAY before the time.
		String time = Util.isToday(one, "REG_DTM_DAY") ? one.getAsString("REG_DTM_TIME") : one.getAsString("REG_DTM_DAY") + " " + one.getAsString("REG_DTM_TIME");
		TextView tvMsgCnt = (TextView) convertView.findViewById(R.id.tvMsgCnt);
		tvMsgCnt.setVisibility(notice ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.layYou).setVisibility(notice || me ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.layMy).setVisibility(me ? View.VISIBLE : View.GONE);
		if (notice) {
			tvMsgCnt.setText("(" + time + ") " + Util.getString(one.getAsString("CNT")));
		} else if (me) {
			((TextView) convertView.findViewById(R.id.tvMyCnt)).setText(Util.getString(one.getAsString("CNT")));
			((TextView) convertView.findViewById(R.id.tvMyTime)).setText(time);
		} else {
			((TextView) convertView.findViewById(R.id.tvYouTlkNm)).setText(one.getAsString("TLK_NM"));
			((TextView) convertView.findViewById(R.id.tvYouCnt)).setText(Util.getString(one.getAsString("CNT")));
			((TextView) convertView.findViewById(R.id.tvYouTime)).setText(time);
			// Only other members' rows load a thumbnail, keyed by their USR_SEQ.
			ChangImgLoader.getInstance().addToList(one.getAsString("USR_SEQ"), (ImageView) convertView.findViewById(R.id.ivUsrYouImg),
					R.string.prfThumbImgUrl, DefaultChangImgHandler.getInstance(), 50);
		}
		return convertView;
	}
}
