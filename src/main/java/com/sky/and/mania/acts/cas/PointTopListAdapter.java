/*
 * Renders the point ranking as row_pnt_top rows. The rank number comes from the row position, so
 * source is expected in ranked order. The first three rows get medal icons, and each row shows a
 * gender avatar and label, nickname, points gained and total points. As in the suggestion list,
 * bypass mode hides the gender label and swaps the downloaded profile thumbnail for a fixed male
 * icon. An empty list shows one no-data placeholder row. The adapter doubles as the image loader's
 * callback, circle-cropping profile thumbnails and choosing cache lifetimes.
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
import com.sky.and.mania.doc;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ChangImgLoaderInterface;
import com.sky.and.util.Util;

/**
 * 포인트 랭킹 리스트 어탭터
 * 
 */

public class PointTopListAdapter extends BaseAdapter implements ChangImgLoaderInterface {
	public String	tag	= getClass().getName();

	/**
	 * Never reassigned; when empty, the adapter switches to placeholder mode.
	 */
	private SkyDataList		source	= new SkyDataList();
	private OnSkyListener	osl		= null;
	private Context			base;

	public PointTopListAdapter(Context context) {
		this.base = context;
	}

	/**
	 * Returns the live list; changes made through it do not refresh the view.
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
		// One row for an empty list so the placeholder can be drawn at position 0.
		return ((source == null) || (source.size() == 0)) ? 1 : source.size();
	}

	/**
	 * 리스트의 기존 정보를 모두 제거하고 새로운 데이터로 리스트를 덧붙인다.
	 * 
	 * @param list
	 */
	public void setList(SkyDataList list) {
		// Only addAll notifies, so one refresh follows the replacement.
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
		// With no data, any position yields an empty map rather than indexing the empty list.
		return ((source == null) || (source.size() == 0)) ? new SkyDataMap() : source.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int cpos, View cview, final ViewGroup parent) {
		if (!((source == null) || (source.size() == 0))) {
			// A reused view without ivUsrImg is the placeholder row, so a ranking row is inflated.
			if ((cview == null) || (cview.findViewById(R.id.ivUsrImg) == null)) {
				LayoutInflater inflater = (LayoutInflater) base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				cview = inflater.inflate(R.layout.row_pnt_top, null);
			}

			final SkyDataMap one = (SkyDataMap)getItem(cpos);

			final View layRow = cview.findViewById(R.id.layRow);
			final TextView tvRank = (TextView)cview.findViewById(R.id.tvRank); // 랭킹
			final ImageView ivRank = (ImageView)cview.findViewById(R.id.ivRank); // 랭킹 아이콘
			final ImageView ivUsrImg = (ImageView)cview.findViewById(R.id.ivUsrImg); // 이미지 유저
			final TextView tvNick = (TextView)cview.findViewById(R.id.tvNick); // 닉네임
			final TextView tvEtc = (TextView)cview.findViewById(R.id.tvEtc); // 간략한정보
			final TextView tvPlsPnt = (TextView)cview.findViewById(R.id.tvPlsPnt); // 획득한 포인트
			final TextView tvPnt = (TextView)cview.findViewById(R.id.tvPnt); // 포인트

			// 랭킹 셋팅
			tvRank.setText(String.valueOf((cpos + 1)));
			
			// 상위 3개 유저의 랭킹아이콘 셋팅
			if (cpos < 3) {
				ivRank.setVisibility(View.VISIBLE);
				if (cpos == 0) {
					ivRank.setImageResource(R.drawable.point_ico_rank1);
				} else if (cpos == 1) {
					ivRank.setImageResource(R.drawable.point_ico_rank2);
				} else {
					ivRank.setImageResource(R.drawable.point_ico_rank3);
				}
			} else {
				ivRank.setVisibility(View.GONE);
			}

			// 성별아이콘 셋팅
			if (one.isEqual("SEX", "M")) {
				ivUsrImg.setImageResource(R.drawable.sel_sex_male);
				// 바이패스 모드에서는 성별을 표시하지 않는다
				if(!doc.git().isByPass()){
					tvEtc.setText("("+Util.getString(R.string.word_male)+")");
				}
			} else {
				ivUsrImg.setImageResource(R.drawable.sel_sex_female);
				// 바이패스 모드에서는 성별을 표시하지 않는다
				if(!doc.git().isByPass()){
					tvEtc.setText("("+Util.getString(R.string.word_female)+")");
				}
			}

			// 이미지 로딩 및 셋팅
			if(doc.git().isByPass()){
				//스킵한다면
				ivUsrImg.setImageResource(R.drawable.sel_sex_male);
			} else {
				// The prfThumbImgUrl id makes the callbacks below crop this image to a circle and
				// give it the profile cache lifetime.
				ChangImgLoader.getInstance().addToList(one.getAsString("USR_SEQ"), ivUsrImg, R.string.prfThumbImgUrl, this, 150);
			}
			
			// 닉네임 셋팅
			tvNick.setText(one.getAsString("NICK"));
			// Points gained are formatted the same way as the total below.
			tvPlsPnt.setText(Util.currencyNumber(one.getAsString("PLS_PNT")));
			tvPnt.setText(Util.currencyNumber(one.getAsString("PNT")));

			// 클릭 리스너
			layRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Position and map are captured per bind; osl is read at tap time, and a null
					// listener makes the tap a no-op.
					SkyEvent se = new SkyEvent(parent, v, cpos, one);
					if (osl != null) {
						osl.OnSkyEvent(se);
					}
				}
			});
		} else {
			// 데이터가 없는 경우
			LayoutInflater inflater = (LayoutInflater) base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The placeholder replaces whatever view was offered for reuse.
			cview = inflater.inflate(R.layout.row_nodata, null);
			TextView tvText = (TextView)cview.findViewById(R.id.tvText);
			tvText.setText(Util.getString(R.string.senten_nodata));
		}

		return cview;
	}

	
	@Override
	public Context getContext() {
		return base;
	}

	@Override
	public Bitmap changImgGenProcessor(Bitmap recvBitmap, int urlid) {
		Bitmap sendBitmap = recvBitmap;

		// Only prfThumbImgUrl images are cropped; others are returned unchanged.
		if (urlid == R.string.prfThumbImgUrl) {
			sendBitmap = Util.getCircledBitmap(sendBitmap);
		}

		return sendBitmap;
	}

	@Override
	public int changCacheSecond(int urlid) {
		// Default lifetime unless urlid is prfThumbImgUrl (prfImgAliveSeconds) or emoIcoUrl
		// (permanentImgAliveSeconds).
		int sendCacheSec = base.getResources().getInteger(R.integer.defaultImgAliveSeconds);

		if (urlid == R.string.prfThumbImgUrl) {
			// 프로필이미지는 제한시간을 길게준다.
			sendCacheSec = base.getResources().getInteger(R.integer.prfImgAliveSeconds);
		} else if (urlid == R.string.emoIcoUrl) {
			// 이모티콘은 제한시간을 아예 길게준다.
			sendCacheSec = base.getResources().getInteger(R.integer.permanentImgAliveSeconds);
		}

		return sendCacheSec;
	}

	@Override
	public void changAfterApplyProcess(Bitmap afterBitmap, View changeView, int urlid) {
		// Sets the bitmap only when it is non-null and the target is an ImageView.
		if ((changeView instanceof ImageView) && (afterBitmap != null) && (changeView != null)) {
			((ImageView)changeView).setImageBitmap(afterBitmap);
		}
	}

}
