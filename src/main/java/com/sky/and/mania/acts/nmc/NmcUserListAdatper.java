/*
 * Feeds a list view with user rows, each a SkyDataMap shown with a photo, talk name, talk status,
 * purpose, age with optional location, distance and a status phrase picked from MMC_FLG. It
 * implements NmcUserListAdaterInterface, so callers fill it through setList and addAll, trim it
 * with removeUser, and read its tail through getLastOrd and getLastOne, while the hasMore flag is
 * only stored and returned. Row clicks and ask-button clicks are forwarded as SkyEvent objects to
 * the listener given to setOnSkyListener, and the ask button is hidden on the row that
 * doc.git().isMe reports as the current user.
 */
package com.sky.and.mania.acts.nmc;

import android.content.Context;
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
import com.sky.and.util.CodeData;
import com.sky.and.util.DefaultChangImgHandler;
import com.sky.and.util.Util;

public class NmcUserListAdatper extends BaseAdapter implements NmcUserListAdaterInterface{
	
	public String tag=getClass().getName();
	
	/**
	 * Backing rows; cleared in place so the reference from getSource stays current.
	 */
	private SkyDataList source=new SkyDataList();
	private OnSkyListener osl=null;
	private boolean hasMore=true;
	private Context base;
	
	/**
	 * Code tables loaded once, used with CodeData.getCdSt to turn LOC_CD and PUR_CD into display
	 * text.
	 */
	private SkyDataList locds=null;
	private SkyDataList purds=null;
	
	public NmcUserListAdatper(Context base) {
		this.base=base;
		this.locds=CodeData.getLoc();
		this.purds=CodeData.getMmcPur();
	}
	
	/* (non-Javadoc)
	 * @see com.sky.and.mania.acts.nmc.NmcUserListAdaterInterface#setDirection(int)
	 */
	@Override
	public void setDirection(int orientation) {
	}
	
	/* (non-Javadoc)
	 * @see com.sky.and.mania.acts.nmc.NmcUserListAdaterInterface#getSource()
	 */
	@Override
	public SkyDataList getSource() {
		return source;
	}
	
	/* (non-Javadoc)
	 * @see com.sky.and.mania.acts.nmc.NmcUserListAdaterInterface#removeUser(java.lang.String)
	 */
	@Override
	public void removeUser(String usr_seq){
		// Walks backwards so a removal does not shift entries still to be checked; every row with
		// that USR_SEQ goes, and nothing notifies the list, so it redraws only on a later
		// notifyDataSetChanged.
		for (int i = this.source.size()-1; i >= 0; i--) {
			if(this.source.get(i).isEqual("USR_SEQ", usr_seq)){
				this.source.remove(i);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sky.and.mania.acts.nmc.NmcUserListAdaterInterface#getLastOrd()
	 */
	@Override
	public String getLastOrd(){
		// Gives the last row's USR_ORD, or null when the list is empty or checkSt rejects that
		// field; rows ending with USR_ORD 17 give 17.
		return this.source==null||this.source.size()==0 || !this.source.get(this.source.size()-1).checkSt("USR_ORD")?null:this.source.get(this.source.size()-1).getAsString("USR_ORD");
	}
	
	/* (non-Javadoc)
	 * @see com.sky.and.mania.acts.nmc.NmcUserListAdaterInterface#getLastOne()
	 */
	@Override
	public SkyDataMap getLastOne(){
		// Null when there are no rows.
		return this.source==null||this.source.size()==0 ? null : this.source.get(this.source.size()-1);
	}
	
	/* (non-Javadoc)
	 * @see com.sky.and.mania.acts.nmc.NmcUserListAdaterInterface#setHasMore(boolean)
	 */
	@Override
	public void setHasMore(boolean has){
		this.hasMore=has;
	}
	
	/* (non-Javadoc)
	 * @see com.sky.and.mania.acts.nmc.NmcUserListAdaterInterface#getHasMore()
	 */
	@Override
	public boolean getHasMore(){
		return this.hasMore;
	}
	
	/* (non-Javadoc)
	 * @see com.sky.and.mania.acts.nmc.NmcUserListAdaterInterface#setOnSkyListener(com.sky.and.event.OnSkyListener)
	 */
	@Override
	public void setOnSkyListener(OnSkyListener osl) {
		this.osl=osl;
	}
	
	/* (non-Javadoc)
	 * @see com.sky.and.mania.acts.nmc.NmcUserListAdaterInterface#getCount()
	 */
	@Override
	public int getCount() {
		// One row is reported while empty so the no-data placeholder can be drawn.
		return this.source==null||this.source.size()==0?1:this.source.size();
	}
	
	/* (non-Javadoc)
	 * @see com.sky.and.mania.acts.nmc.NmcUserListAdaterInterface#setList(com.sky.and.data.SkyDataList)
	 */
	@Override
	public void setList(SkyDataList list) {
		// Clearing does not notify; the addAll that follows does, so one redraw covers the
		// replacement.
		this.source.clear();
		this.addAll(list);
	}
	
	/* (non-Javadoc)
	 * @see com.sky.and.mania.acts.nmc.NmcUserListAdaterInterface#removeAll()
	 */
	@Override
	public void removeAll() {
		this.source.clear();
		this.notifyDataSetChanged();
	}
	
	/* (non-Javadoc)
	 * @see com.sky.and.mania.acts.nmc.NmcUserListAdaterInterface#addAll(com.sky.and.data.SkyDataList)
	 */
	@Override
	public void addAll(SkyDataList list) {
		this.source.addAll(list);
		this.notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		// An empty map stands in for the placeholder position while there are no rows.
		return this.source==null||this.source.size()==0? new SkyDataMap() : this.source.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Read from resources on the first getView and then cached; N leaves the location out.
	 */
	private String nmc_loc_yn=null;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View cview=parent;
		final int cpos=position;
		View mView = convertView;
		
		// The placeholder row is inflated anew on each call and convertView is ignored.
		if (this.source == null || this.source.size() == 0) {
			
			LayoutInflater Inflater = (LayoutInflater) base
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = Inflater.inflate(R.layout.row_nodata, null);
			
			TextView tvText = (TextView) mView.findViewById(R.id.tvText);
			tvText.setText(Util.getString(R.string.senten_nodata));
			
		} else {
			
			// Only a recycled view that has ivUsrImg is reused; anything else is replaced by a
			// fresh row_mmc_usr inflation.
			if (mView == null || mView.findViewById(R.id.ivUsrImg) == null) {
				LayoutInflater Inflater = (LayoutInflater) base
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mView = Inflater.inflate(R.layout.row_mmc_usr, null);
			}
			
			final SkyDataMap one = (SkyDataMap) this.getItem(position);
			
			View layRow = mView.findViewById(R.id.layRow);
			ImageView ivUsrImg = (ImageView) mView.findViewById(R.id.ivUsrImg);
			TextView tvTlkNm = (TextView) mView.findViewById(R.id.tvTlkNm);
			TextView tvPurSt = (TextView) mView.findViewById(R.id.tvPurSt);
			TextView tvEtc = (TextView) mView.findViewById(R.id.tvEtc);
			TextView tvDistance = (TextView) mView.findViewById(R.id.tvDistance);
			TextView tvTlkSts =(TextView) mView.findViewById(R.id.tvTlkSts);
			
			TextView tvMmcFlg=(TextView) mView.findViewById(R.id.tvMmcFlg);
			
			
			// The sex-based drawable is set before the loader call below; any SEX other than M
			// takes the female one.
			if (one.isEqual("SEX", "M")) {
				ivUsrImg.setImageResource(R.drawable.sel_sex_male);
			} else {
				ivUsrImg.setImageResource(R.drawable.sel_sex_female);
			}
			
			View butAsk = mView.findViewById(R.id.butAsk);
			
			// Queues the thumbnail keyed by USR_SEQ for ivUsrImg through the shared loader and
			// default handler.
			ChangImgLoader.getInstance().addToList(one.getAsString("USR_SEQ"), ivUsrImg,
					R.string.prfThumbImgUrl,DefaultChangImgHandler.getInstance(), 120);
			
			// The ask listener is attached only when the button is shown, that is, on rows other
			// than the current user's.
			if (!doc.git().isMe(one)) {
				butAsk.setVisibility(View.VISIBLE);
				
				butAsk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SkyEvent se = new SkyEvent(cview, v, cpos, one);
						if (osl != null) {
							osl.OnSkyEvent(se);
						}
					}
				});
			} else {
				butAsk.setVisibility(View.GONE);
			}
			
			tvTlkNm.setText(one.getAsString("TLK_NM"));
			tvTlkSts.setText(one.getAsString("TLK_STS"));
			tvPurSt.setText(CodeData.getCdSt(this.purds, one.getAsString("PUR_CD")));
			
			if(this.nmc_loc_yn ==null){
				this.nmc_loc_yn=base.getResources().getString(R.string.nmc_loc_yn);
			}
			// With N the text reads like (30); otherwise the location label follows, as in
			// (30/location label).
			if("N".equals(this.nmc_loc_yn)){
				tvEtc.setText("(" + one.getAsString("AGE") + ")");
			}else{
				tvEtc.setText("(" + one.getAsString("AGE") + "/" +CodeData.getCdSt(this.locds, one.getAsString("LOC_CD")) + ")");
			}
			
			// FREE and any unlisted value clear the text, so a recycled row never keeps the old
			// phrase.
			if(one.isEqual("MMC_FLG", "FREE")){
				tvMmcFlg.setText("");
			}else if(one.isEqual("MMC_FLG", "ASK")){
				tvMmcFlg.setText( Util.getString(R.string.phase_in_asking));
			}else if(one.isEqual("MMC_FLG", "ASKD")){
				tvMmcFlg.setText( Util.getString(R.string.phase_in_asked));
			}else if(one.isEqual("MMC_FLG", "ING")){
				tvMmcFlg.setText( Util.getString(R.string.phase_in_chat));
			}else if(one.isEqual("MMC_FLG", "EXT")){
				tvMmcFlg.setText(Util.getString(R.string.phase_in_quit));
			}else{
				tvMmcFlg.setText("");
			}
			
			// Distance text is shown only when checkSt accepts DIST_ST, and cleared otherwise for
			// the same recycling reason.
			if(one.checkSt("DIST_ST")){
				tvDistance.setText(one.getAsString("DIST_ST"));
			}else{
				tvDistance.setText("");
			}
			
			// Row clicks go to the same listener; the clicked view in the SkyEvent separates them
			// from ask clicks.
			layRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview, v, cpos, one);
					if (osl != null) {
						osl.OnSkyEvent(se);
					}
				}
			});
			
		}
		
		return mView;
	}
}
