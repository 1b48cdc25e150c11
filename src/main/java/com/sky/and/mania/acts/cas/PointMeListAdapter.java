/*
 * Binds the user's own point records into list rows. Each SkyDataMap in source becomes a
 * row_pnt_me view showing an image, formatted points, contact details, a status icon chosen from
 * FLG_CD, a timestamp, and optional address and comment blocks. When source is empty the adapter
 * reports one row and draws a no-data placeholder in its place. Callers fill source through
 * setList or addAll, which refresh the list. A row tap wraps the position and its map in a
 * SkyEvent for the listener. The adapter also serves as the image loader's callback, passing
 * bitmaps through unchanged onto the row's ImageView.
 */
package com.sky.and.mania.acts.cas;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.sky.and.util.ChangImgLoaderInterface;
import com.sky.and.util.Util;

/**
 * 내가 사용한 포인트 리스트 어탭터
 * 
 */

public class PointMeListAdapter extends BaseAdapter implements ChangImgLoaderInterface {
	public String	tag	= getClass().getName();

	/**
	 * Row data, never reassigned, so the null checks below only ever see this one list; an empty
	 * list switches every method to placeholder mode.
	 */
	private SkyDataList		source	= new SkyDataList();
	private OnSkyListener	osl		= null;
	private Context			base;

	public PointMeListAdapter(Context context) {
		this.base = context;
	}

	/**
	 * Returns the live list itself. Edits made through it do not call notifyDataSetChanged, so the
	 * caller must trigger a refresh.
	 */
	public SkyDataList getSource() {
		return source;
	}

	/**
	 * 각 아이템에 대한 리스너를 셋팅한다.
	 * 
	 * @param osl
	 *            각 아이템에 대한 this리스너 키 값을 이용
	 */
	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}

	@Override
	public int getCount() {
		// Reports 1 rather than 0 when there is no data, so the list still asks for position 0 and
		// getView can draw the placeholder row.
		return ((source == null) || (source.size() == 0)) ? 1 : source.size();
	}

	/**
	 * 리스트의 기존 정보를 모두 제거하고 새로운 데이터로 리스트를 덧붙인다.
	 * 
	 * @param list
	 */
	public void setList(SkyDataList list) {
		// Only addAll notifies, so the list view refreshes once, after the new contents are in
		// place.
		source.clear();
		addAll(list);
	}

	/**
	 * 리스트의 기존 정보를 모두 제거한다.
	 */
	public void removeAll() {
		source.clear();
		notifyDataSetChanged();
	}

	/**
	 * 기존 리스트 정보 다음에 새로운 리스트를 덧붙인다.
	 * 
	 * @param list
	 */
	public void addAll(SkyDataList list) {
		source.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// In placeholder mode an empty map is returned for any position, so the empty list is
		// never indexed.
		return ((source == null) || (source.size() == 0)) ? new SkyDataMap() : source.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int cpos, View cview, final ViewGroup parent) {
		if (!((source == null) || (source.size() == 0))) {
			// A recycled view without tvCnt is the no-data row, whose layout lacks the record
			// fields. A fresh row_pnt_me is inflated in that case as well as when no view is
			// offered.
			if ((cview == null) || (cview.findViewById(R.id.tvCnt) == null)) {
				LayoutInflater inflater = (LayoutInflater) base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				cview = inflater.inflate(R.layout.row_pnt_me, null);
			}

			final SkyDataMap one = (SkyDataMap)getItem(cpos);

			final View layRow = cview.findViewById(R.id.layRow);
			final ImageView ivPrdImg = (ImageView)cview.findViewById(R.id.ivPrdImg);
			final TextView tvCnt = (TextView)cview.findViewById(R.id.tvCnt);
			final TextView tvPnt = (TextView)cview.findViewById(R.id.tvPnt);
			final TextView tvTime = (TextView)cview.findViewById(R.id.tvTime);
			final ImageView tvPrs = (ImageView)cview.findViewById(R.id.tvPrs);
			final TextView tvPhoNo = (TextView)cview.findViewById(R.id.tvPhoNo);
			final TextView tvAddr = (TextView)cview.findViewById(R.id.tvAddr);
			final TextView tvNm = (TextView)cview.findViewById(R.id.tvNm);
			final TextView tvBirDay = (TextView)cview.findViewById(R.id.tvBirDay);
			final TextView tvUsrCom = (TextView)cview.findViewById(R.id.tvUsrCom);
			final TextView tvMntCom = (TextView)cview.findViewById(R.id.tvMntCom);

			// 이미지 로딩 및 셋팅
			ChangImgLoader.getInstance().addToList(one.getAsString("ICO_URL"), ivPrdImg, ChangImgLoader.FULL_URL, this);
			// 포인트 금액 셋팅
			tvPnt.setText(Util.currencyNumber(one.getAsString("PNT")));
			tvPhoNo.setText(one.getAsString("PHO_NO"));
			tvNm.setText(one.getAsString("NM"));
			tvBirDay.setText(one.getAsString("BIR_DAY"));
			
			// 진행상태 셋팅
			tvPrs.setVisibility(View.VISIBLE);
			// Codes "000", "001" and "002" map to the apply, in-progress and complete icons. Any
			// other value, including a missing one, hides the icon; it is set visible just above
			// because a recycled row may still be hidden.
			if (one.isEqual("FLG_CD", "000")) {
				tvPrs.setImageResource(R.drawable.point_ico_apply);
			} else if (one.isEqual("FLG_CD", "001")) {
				tvPrs.setImageResource(R.drawable.point_ico_proce);
			} else if (one.isEqual("FLG_CD", "002")) {
				tvPrs.setImageResource(R.drawable.point_ico_complete);
			} else {
				tvPrs.setVisibility(View.GONE);
			}

			tvCnt.setText(one.getAsString("CNT"));

			// 시간 셋팅
			if (one.checkSt("REG_DTM_ST_GLB")) {
				tvTime.setText(Util.getString(one.getAsString("REG_DTM_ST_GLB")));
			} else {
				tvTime.setText(Util.getString(one.getAsString("REG_DTM_ST")));
			}

			// 주소 셋팅
			if (one.checkSt("ADDR")) {
				// Visibility is set in both branches so a recycled row never keeps another
				// record's address block; the two comment views below follow the same rule.
				cview.findViewById(R.id.layAddr).setVisibility(View.VISIBLE);
				tvAddr.setText(one.getAsString("ADDR"));
			} else {
				cview.findViewById(R.id.layAddr).setVisibility(View.GONE);
			}
			
			if (one.checkSt("USR_COM")) {
				tvUsrCom.setVisibility(View.VISIBLE);
				tvUsrCom.setText(one.getAsString("USR_COM"));
			} else {
				tvUsrCom.setVisibility(View.GONE);
			}

			if (one.checkSt("MNT_COM")) {
				tvMntCom.setVisibility(View.VISIBLE);
				tvMntCom.setText(one.getAsString("MNT_COM"));
			} else {
				tvMntCom.setVisibility(View.GONE);
			}

			// 클릭 리스너
			layRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(parent, v, cpos, one);
					if (osl != null) {
						osl.OnSkyEvent(se);
					}
				}
			});
		} else {
			// 데이터가 없는 경우
			LayoutInflater inflater = (LayoutInflater) base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The placeholder row replaces whatever view was offered for reuse.
			cview = inflater.inflate(R.layout.row_nodata, null);
			TextView tvText = (TextView)cview.findViewById(R.id.tvText);
			tvText.setText(Util.getString(R.string.senten_nodata));
		}

		return cview;
	}

	@Override
	public Bitmap changImgGenProcessor(Bitmap recvBitmap, int urlid) {
		// No transformation: the bitmap is returned as received.
		return recvBitmap;
	}

	@Override
	public int changCacheSecond(int urlid) {
		// Every image gets the same default lifetime from resources, whatever urlid is.
		return base.getResources().getInteger(R.integer.defaultImgAliveSeconds);
	}

	@Override
	public void changAfterApplyProcess(Bitmap afterBitmap, View changeView, int urlid) {
		// The bitmap is applied only when it is non-null and the target is an ImageView; otherwise
		// the call does nothing.
		if ((changeView instanceof ImageView) && (afterBitmap != null) && (changeView != null)) {
			((ImageView)changeView).setImageBitmap(afterBitmap);
		}
	}

	@Override
	public Context getContext() {
		return base;
	}

}
