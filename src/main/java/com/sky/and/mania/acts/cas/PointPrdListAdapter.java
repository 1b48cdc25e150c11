/*
 * Turns point product records into row_pnt_prd rows showing a product image, name, point price and
 * an optional extra-fee line. When the list is empty, a single no-data placeholder row is shown.
 * Data enters through setList or addAll, which refresh the list. A tap on a row hands the row's
 * position and map to the registered OnSkyListener inside a SkyEvent. The adapter is also the
 * image loader's callback, leaving bitmaps unchanged and putting them on the row's ImageView.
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
 * 포인트 상품 목록 어탭터
 * 
 */

public class PointPrdListAdapter extends BaseAdapter implements ChangImgLoaderInterface {
	public String	tag	= getClass().getName();

	/**
	 * Never reassigned; an empty list is what puts the adapter into placeholder mode.
	 */
	private SkyDataList		source	= new SkyDataList();
	private OnSkyListener	osl		= null;
	private Context			base;

	public PointPrdListAdapter(Context context) {
		this.base = context;
	}

	/**
	 * Gives out the live list; changes made through it are not announced to the list view.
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
		// An empty list still counts as one row so the placeholder can be drawn at position 0.
		return ((source == null) || (source.size() == 0)) ? 1 : source.size();
	}

	/**
	 * 리스트의 기존 정보를 모두 제거하고 새로운 데이터로 리스트를 덧붙인다.
	 * 
	 * @param list
	 */
	public void setList(SkyDataList list) {
		// Only addAll notifies, so the view refreshes once, after the replacement data is in.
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
		// With no data, any position yields an empty map instead of indexing the empty list.
		return ((source == null) || (source.size() == 0)) ? new SkyDataMap() : source.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int cpos, View cview, final ViewGroup parent) {
		if (!((source == null) || (source.size() == 0))) {
			// No ivPrdImg means the recycled view is the placeholder layout, so a product row is
			// inflated instead.
			if ((cview == null) || (cview.findViewById(R.id.ivPrdImg) == null)) {
				LayoutInflater inflater = (LayoutInflater) base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				cview = inflater.inflate(R.layout.row_pnt_prd, null);
			}

			final SkyDataMap one = (SkyDataMap)getItem(cpos);

			final View layRow = cview.findViewById(R.id.layRow);
			final ImageView ivPrdImg = (ImageView)cview.findViewById(R.id.ivPrdImg);
			final TextView tvPrdNm = (TextView)cview.findViewById(R.id.tvPrdNm);
			final TextView tvPnt = (TextView)cview.findViewById(R.id.tvPnt);
			final TextView tvAddPer = (TextView)cview.findViewById(R.id.tvAddPer);

			// 이미지 로딩 및 셋팅
			ChangImgLoader.getInstance().addToList(one.getAsString("ICO_URL"), ivPrdImg, ChangImgLoader.FULL_URL, this);

			// 가격(포인트) 셋팅
			tvPnt.setText(Util.currencyNumber(one.getAsString("PNT")));

			// 상품명 셋팅
			tvPrdNm.setText(one.getAsString("PRD_NM"));

			// 추가수수료율 셋팅
			if (one.getAsInt("ADD_PER") > 0) {
				tvAddPer.setVisibility(View.VISIBLE);
				tvAddPer.setText(Util.getString(R.string.word_addbill)+" "+one.getAsString("ADD_PER")+"%");
			} else {
				tvAddPer.setVisibility(View.GONE);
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
			cview = inflater.inflate(R.layout.row_nodata, null);
			TextView tvText = (TextView)cview.findViewById(R.id.tvText);
			tvText.setText(Util.getString(R.string.senten_nodata));
		}

		return cview;
	}

	@Override
	public Bitmap changImgGenProcessor(Bitmap recvBitmap, int urlid) {
		return recvBitmap;
	}

	@Override
	public int changCacheSecond(int urlid) {
		// One default cache lifetime from resources for all images.
		return base.getResources().getInteger(R.integer.defaultImgAliveSeconds);
	}

	@Override
	public void changAfterApplyProcess(Bitmap afterBitmap, View changeView, int urlid) {
		// Sets the bitmap only when it is non-null and the target is an ImageView.
		if ((changeView instanceof ImageView) && (afterBitmap != null) && (changeView != null)) {
			((ImageView)changeView).setImageBitmap(afterBitmap);
		}
	}

	@Override
	public Context getContext() {
		return base;
	}

}
