/*
 * Adapter that shows a list of board posts, each a SkyDataMap held in source, as rows of a list
 * view, and shows a single "no data" row when the list is empty. getView fills each row from the
 * map's keys: a survey block, link and media counts, thumbnails, the author picture and name,
 * distance to a geotagged post, board kind, time and counters. Taps on a row or its user area are
 * passed to the registered OnSkyListener as a SkyEvent. Pictures load asynchronously through
 * ChangImgLoader with this adapter as callback: changImgGenProcessor shapes the bitmap,
 * changCacheSecond picks its cache lifetime, and changAfterApplyProcess puts it into the row view
 * that was queued. Callers page through data using getLastSeq, getLastOne and the hasMore flag.
 */
package com.sky.and.mania.acts.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.LocationObsInterface;
import com.sky.and.mania.LocationWorker;
import com.sky.and.mania.doc;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ChangImgLoaderInterface;
import com.sky.and.util.Util;
import com.sky.and.widgets.ImageViewSquare;
import com.sky.and.widgets.YoutubeInfoLoader;

public class BoardListAdatper extends BaseAdapter implements BoardListAdapterInterface, ChangImgLoaderInterface 
{
	public String tag = getClass().getName();



	///////////////////////////////////////////////////////////////////////////
	// Init Part
	///////////////////////////////////////////////////////////////////////////
	private Context base;	
	/**
	 * The context is used to inflate rows, read resources and check location permission, and
	 * getView casts it to LocationObsInterface for geotagged rows when permission is granted, so
	 * it must implement that interface.
	 */
	public BoardListAdatper(Context base)
	{
		this.base = base;
	}


	
	
	
	///////////////////////////////////////////////////////////////////////////////////
	// Overrided Part
	///////////////////////////////////////////////////////////////////////////////////
	public void setDirection(int orientation) {
	}
	
	/**
	 * Rows in display order; the last row marks the end of the loaded data for getLastSeq and
	 * getLastOne.
	 */
	private SkyDataList source = new SkyDataList();
	public SkyDataList getSource() {
		return source;
	}

	/**
	 * Off by default; the kind label appears only when this is set and doc finds a kind map for
	 * the row's BRD_KND_CD.
	 */
	private boolean showKnd = false;
	public void setShowKnd(boolean b) {
		showKnd = b;	
	}
	
	private boolean showDtm = true;
	public void setShowDtm(boolean b) {
		showDtm = b;
	}

	/**
	 * Returns the BRD_SEQ of the last row, or -1 when there are no rows or that value is negative;
	 * e.g. a last BRD_SEQ of 57 gives 57, and -3 gives -1.
	 */
	public int getLastSeq() {
		int  seq = -1;
		if(source!=null && source.size() != 0)
		{
			seq = source.get(source.size()-1).getAsInt("BRD_SEQ");
			seq = seq < 0 ? -1 : seq;
		}
		return seq;
	}
	

	
	public SkyDataMap getLastOne() {
		return source != null && source.size() != 0 ? source.get(source.size()-1) : null;
	}
	
	
	/**
	 * The adapter only stores this flag for callers and never reads it itself; removeAll sets it
	 * back to true.
	 */
	private boolean hasMore = true;
	public void setHasMore(boolean b) {
		hasMore = b;
	}
	public boolean getHasMore() {
		return hasMore;
	}
	
	
	
	
	
	
	/**
	 * May stay null; both click handlers check for null before delivering events.
	 */
	private OnSkyListener osl = null; 
	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}


	
	///////////////////////////////////////////////////////////////////////////////////////
	// MemberData Part
	///////////////////////////////////////////////////////////////////////////////////////
	public int getCount() {
		// Never returns 0: an empty source counts as one row, so the list can show the no-data
		// placeholder.
		return source != null && source.size() != 0 ? source.size() : 1;
	}

	
	
	/**
	 * Clears first, then addAll appends and notifies, so observers see one change.
	 */
	public void setList(SkyDataList list)
	{
		source.clear();
		addAll(list);
	}
	
	


	public void removeAll()
	{
		hasMore = true;
		source.clear();
		notifyDataSetChanged();
	}
	
	
	public void addAll(SkyDataList list)
	{
		source.addAll(list);
		notifyDataSetChanged();
	}
	

	
	/**
	 * Scans from the end and removes only the last row whose BRD_SEQ matches; observers are
	 * notified even if nothing matched, but not when brdseq is null.
	 */
	public void deleteOne_brdseq(String brdseq)
	{
		if(brdseq == null) return;
		for(int ia=source.size()-1;ia>=0;ia--)
		{
			if(source.get(ia).isEqual("BRD_SEQ", brdseq))
			{
				source.remove(ia);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * Merges the new keys into the existing map in place, so the map captured by that row's click
	 * listeners also sees the update.
	 */
	public void replaceBrd(SkyDataMap brd) {
		if(brd == null) return;
		for(int ia=source.size()-1;ia>=0;ia--) {
			if(source.get(ia).isEqual("BRD_SEQ", brd.getAsString("BRD_SEQ"))) {
				source.get(ia).putAll(brd);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	
	
	public Object getItem(int position) {
		// Returns a new empty map for the placeholder row, so callers never get null here.
		return source != null && source.size() != 0 ? source.get(position) : new SkyDataMap();
	}

	public long getItemId(int position) {
		// The placeholder row gets id 0.
		return source != null && source.size() != 0 ? source.get(position).getAsInt("BRD_SEQ") : 0;
	}

	
	
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// The parent list view, not the row, is passed as the first argument of each SkyEvent.
		final View	cview = parent;
		final int	cpos  = position;
		
		if(source == null || source.size() == 0)
		{
			LayoutInflater inflater = (LayoutInflater)base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView 			= inflater.inflate(R.layout.row_nodata, null);
			TextView tvText 		= (TextView) convertView.findViewById(R.id.tvText); 	
			tvText.setText(R.string.senten_nodata);
		}
		else
		{
			// The no-data layout has no ivUsrImg, so a recycled placeholder is replaced by a
			// freshly inflated board row instead of being reused.
			if(convertView == null || convertView.findViewById(R.id.ivUsrImg) == null)
			{
				LayoutInflater inflater = (LayoutInflater)base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView 			= inflater.inflate(R.layout.row_board, null);
		 	}
			
			
			final SkyDataMap 	one = (SkyDataMap) getItem(position);
			
			// layRow is the view handed to the image loader; changAfterApplyProcess later finds
			// the progress bars and image views inside it by id.
			final View layRow = convertView.findViewById(R.id.layRow);
			final View layUsr = convertView.findViewById(R.id.layUsr);
			final View layLink = convertView.findViewById(R.id.layLink);
			final View layMda = convertView.findViewById(R.id.layMda);
			
			View laySuv = convertView.findViewById(R.id.laySuv);
			// Each section sets visibility in both branches because recycled rows keep the state
			// of the row they last showed.
			if(one.isEqual("SUV_YN", "Y")) {
				laySuv.setVisibility(View.VISIBLE);
				
				TextView tvSuvCnt = (TextView) convertView.findViewById(R.id.tvSuvCnt);
				tvSuvCnt.setText(one.getAsString("SUV_CNT"));
				
				TextView tvSuvJon = (TextView) convertView.findViewById(R.id.tvSuvJon);
				tvSuvJon.setText(Util.getString(R.string.form_jon_num, new SkyDataMap("NUM", one.getAsString("SUV_JON_NUM"))));
			}
			else {
				laySuv.setVisibility(View.GONE);
			}
			
			
			if(one.getAsInt("MDA_LNK_NUM") > 0) {
				layLink.setVisibility(View.VISIBLE);
				TextView tvLinkNum = (TextView) convertView.findViewById(R.id.tvLinkNum);
				tvLinkNum.setText(Util.getString("#phase_google_driver_link# : " + one.getAsInt("MDA_LNK_NUM")));
			}
			else {
				layLink.setVisibility(View.GONE);
			}
			
			
			// The media block opens when images plus clips is above zero, but each half also needs
			// its own key: MDA_IMG_SEQ for the picture and MOV_ID for the clip.
			if(one.getAsInt("MDA_IMG_NUM") + one.getAsInt("MDA_MOV_NUM") > 0) {
				layMda.setVisibility(View.VISIBLE);
				
				if(one.checkSt("MDA_IMG_SEQ")) {
					ImageViewSquare ivImg = (ImageViewSquare) convertView.findViewById(R.id.ivImg);
					ProgressBar prsImg = (ProgressBar) convertView.findViewById(R.id.prsImg);
					ivImg.setRatio(16f, 9f);
					convertView.findViewById(R.id.layImg).setVisibility(View.VISIBLE);
					// The progress bar and placeholder are set before queuing the load, so a
					// recycled row does not show the previous post's picture; the loader callback
					// hides prsImg when it finishes.
					prsImg.setVisibility(View.VISIBLE);
					ivImg.setImageResource(R.drawable.img_null_169img);
					// The resource id BrdThumbImgUrl is what the three callbacks switch on to
					// choose how this bitmap is handled.
					ChangImgLoader.getInstance().addToList(one.getAsString("MDA_IMG_SEQ"), layRow, R.string.BrdThumbImgUrl, this, 500); 

					TextView tvImgNum = (TextView) convertView.findViewById(R.id.tvImgNum); 
					tvImgNum.setText(Util.getString("#word_img# : " + one.getAsString("MDA_IMG_NUM")));
				} else {
					convertView.findViewById(R.id.layImg).setVisibility(View.GONE);
				}
				
				
				
				if(one.checkSt("MOV_ID")) {
					ImageViewSquare ivMov = (ImageViewSquare) convertView.findViewById(R.id.ivMov);
					ivMov.setRatio(16f, 9f);
					convertView.findViewById(R.id.layMov).setVisibility(View.VISIBLE);
					ivMov.setImageResource(R.drawable.img_null_mov);
					YoutubeInfoLoader.getInstance().addToList(one.getAsString("MOV_ID"), ivMov);

					TextView tvMovNum = (TextView) convertView.findViewById(R.id.tvMovNum); 
					tvMovNum.setText(Util.getString("#word_clip# : " + one.getAsString("MDA_MOV_NUM")));
				} else {
					convertView.findViewById(R.id.layMov).setVisibility(View.GONE);
				}
				
				
				
			}
			else {
				layMda.setVisibility(View.GONE);
			}

			
			

			ImageView 	ivUsrImg 	= (ImageView) convertView.findViewById(R.id.ivUsrImg);
			ProgressBar prsUsrImg 	= (ProgressBar) convertView.findViewById(R.id.prsUsrImg);
			TextView 	tvNick 		= (TextView) convertView.findViewById(R.id.tvNick); 
			TextView 	tvEtc 		= (TextView) convertView.findViewById(R.id.tvEtc);
			ImageView 	ivSns 		= (ImageView) convertView.findViewById(R.id.ivSns);
			TextView 	tvTime 		= (TextView) convertView.findViewById(R.id.tvTime); 
			TextView 	tvBrdknd 	= (TextView) convertView.findViewById(R.id.tvBrdknd);
			TextView 	tvRedNum	= (TextView) convertView.findViewById(R.id.tvRedNum);
			TextView 	tvCnt 		= (TextView) convertView.findViewById(R.id.tvCnt);

			TextView tvGood 		= (TextView) convertView.findViewById(R.id.tvGood);
			TextView tvSat 			= (TextView) convertView.findViewById(R.id.tvSat);
			
			
			final View layGeo 		= convertView.findViewById(R.id.layGeo);
			TextView tvDistance 	= (TextView) convertView.findViewById(R.id.tvDistance);
			
			
			
			String 		etcst 	= "";
			// Posts whose kind code starts with "SNS" show the external user id and network icon
			// instead of the member's nickname and picture.
			boolean 	isSns 		= one.getAsString("BRD_KND_CD").startsWith("SNS");
			
			tvRedNum.setText(Util.getString(R.string.word_lread) + ":" + one.getAsString("RED_NUM"));
			
			if(isSns) {
				ivUsrImg.setImageResource(R.drawable.unkown_prf);
				prsUsrImg.setVisibility(View.VISIBLE);
				// SNS profile pictures are keyed by USR_ID, while member pictures are keyed by
				// USR_SEQ.
				ChangImgLoader.getInstance().addToList(one.getAsString("USR_ID"),   layRow, R.string.snsPrfImgUrl,  this, 200);
				ivSns.setVisibility(View.VISIBLE);

				if(one.isEqual("SNS_KND", "TWIT")) ivSns.setImageResource(R.drawable.twitter);
				else if(one.isEqual("SNS_KND", "FAC")) ivSns.setImageResource(R.drawable.facebook);
				else if(one.isEqual("SNS_KND", "INSTA")) ivSns.setImageResource(R.drawable.instagram);

				tvNick.setText(one.getAsString("USR_ID"));
			}
			else
			{
				ivSns.setVisibility(View.GONE);

				// Any SEX other than "M" is treated as female; in bypass mode the gender text
				// stays empty and the male icon is used.
				if(one.isEqual("SEX", "M")) {
					if(!doc.git().isByPass()) etcst = "/" + Util.getString(R.string.word_male) + " ";
					ivUsrImg.setImageResource(R.drawable.sel_sex_male);
				} else {
					if(!doc.git().isByPass()) etcst = "/" + Util.getString(R.string.word_female) + " ";
					ivUsrImg.setImageResource(R.drawable.sel_sex_female);
				}
				prsUsrImg.setVisibility(View.VISIBLE);
				
				// In bypass mode no picture is requested, so the progress bar is hidden here;
				// otherwise the loader callback hides it.
				if(doc.git().isByPass()) {
					ivUsrImg.setImageResource(R.drawable.sel_sex_male);
					layRow.findViewById(R.id.prsUsrImg).setVisibility(View.GONE);
				} 
				else {
					ChangImgLoader.getInstance().addToList(one.getAsString("USR_SEQ"), layRow, R.string.prfThumbImgUrl, this, 200); 	
				}

				tvNick.setText(one.getAsString("NICK"));
			}

			// For geotagged posts this count text is replaced below by the place name POS_NM.
			tvCnt.setText(one.getAsString("CNT"));
			
			if(one.isEqual("GEO_YN", "Y")) 
			{
				layGeo.setVisibility(View.VISIBLE);
				
				tvCnt.setText(one.getAsString("POS_NM"));
				if(LocationWorker.hasLocationPermission(base)) 
				{
					Location 		location 	= LocationWorker.getInstance().getCurrentLocation();
					// The context is registered as a location observer on each bind of a geotagged
					// row.
					LocationWorker.getInstance().addLocationObserver((LocationObsInterface) base);

					String dist_st = "- -";
					
					// Any exception while parsing POS_LAT and POS_LOG or measuring the distance is
					// swallowed, and the row shows "- -".
					try {
						Location oneloc = new Location("gps");
						oneloc.setLatitude(Float.parseFloat(one.getAsString("POS_LAT")));
						oneloc.setLongitude(Float.parseFloat(one.getAsString("POS_LOG")));
						dist_st = Util.getDistanceSt(oneloc.distanceTo(location));
					} catch (Exception e) {
					}
					
					tvDistance.setText(dist_st);
				}
				else {
					tvDistance.setVisibility(View.GONE);
				}
				
			}
			else {
				layGeo.setVisibility(View.GONE);
			}
			
			
			
			
			SkyDataMap brdknd = doc.git().getBrdKnd(one.getAsString("BRD_KND_CD"));
			if(brdknd != null && showKnd) {
				tvBrdknd.setVisibility(View.VISIBLE);
				tvBrdknd.setText(brdknd.getAsString("BRD_KND_ST"));
			}
			else {
				tvBrdknd.setVisibility(View.GONE);
			}
			
			
			
			if(showDtm)
			{
				tvTime.setVisibility(View.VISIBLE);
			}
			else {
				tvTime.setVisibility(View.GONE);
			}
			
			
			// A non-empty REG_DTM_ST_GLB takes precedence over REG_DTM_ST.
			if(one.checkSt("REG_DTM_ST_GLB")) {
				tvTime.setText(Util.getString(one.getAsString("REG_DTM_ST_GLB")));
			}
			else {
				tvTime.setText(Util.getString(one.getAsString("REG_DTM_ST")));
			}
			
			
			tvEtc.setText(etcst );
			tvGood.setText(Util.getString("#word_good# " + one.getAsString("FAC_NUM")));
			tvSat.setText(Util.getString("#word_sat# " + one.getAsString("SAT_NUM")));

			
			// Both listeners send the same position and map; the listener can tell a row tap from
			// a user-area tap by the view v carried in the event.
			layRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview, v, cpos, one);
					if(osl != null) osl.OnSkyEvent(se);
				}
			});

			
			layUsr.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview, v, cpos, one);
					if(osl != null) osl.OnSkyEvent(se);
				}
			});
				
		}
		return convertView;
	}


	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Cache Processor Part
	///////////////////////////////////////////////////////////////////////////////////////////////	
	@Override
	public Context getContext() {
		// Lets the image loader reach resources through the adapter's context.
		return base;
	}

	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap, int urlid) 
	{ 
		// Both kinds of profile picture are cropped to a circle, and board thumbnails are returned
		// unchanged.
		if(urlid == R.string.prfThumbImgUrl) 			{ bitmap = Util.getCircledBitmap(bitmap); } 
		else if(urlid == R.string.snsPrfImgUrl) 		{ bitmap = Util.getCircledBitmap(bitmap); }
		return bitmap;
	}
	
	@Override
	public int changCacheSecond(int urlid) 
	{
		// Member profile thumbnails use their own cache lifetime resource; every other image,
		// including SNS pictures, uses the default one.
		return urlid == R.string.prfThumbImgUrl ? base.getResources().getInteger(R.integer.prfImgAliveSeconds)
												: base.getResources().getInteger(R.integer.defaultImgAliveSeconds);
	}
	
	
	@Override
	public void changAfterApplyProcess(Bitmap bitmap, View v, int urlid) {
		// v is the layRow queued with the request; in each branch the progress bar is hidden even
		// when bitmap is null, so a failed load leaves the placeholder image.
		ImageView imgview;
		if(urlid == R.string.prfThumbImgUrl) {
			if(v != null && v.findViewById(R.id.prsUsrImg) != null) {	
				v.findViewById(R.id.prsUsrImg).setVisibility(View.GONE);
				
				if(bitmap != null) {
					imgview = (ImageView) v.findViewById(R.id.ivUsrImg); 
					imgview.setImageBitmap(bitmap); 
				}
			}
		}
		else if(urlid == R.string.snsPrfImgUrl) {
			if(v != null && v.findViewById(R.id.prsUsrImg) != null) {	
				v.findViewById(R.id.prsUsrImg).setVisibility(View.GONE);
				
				if(bitmap != null) {
					imgview = (ImageView) v.findViewById(R.id.ivUsrImg); 
					imgview.setImageBitmap(bitmap); 
				}
			}
		}
		else if(urlid == R.string.BrdThumbImgUrl) {
			if(v != null && v.findViewById(R.id.prsImg) != null) {	
				v.findViewById(R.id.prsImg).setVisibility(View.GONE);
				
				if(bitmap != null) {
					imgview = (ImageView) v.findViewById(R.id.ivImg); 
					imgview.setImageBitmap(bitmap); 
				}
			}
		}
	}
}
