/*
 * Backs a list of log entries held in a SkyDataList and renders each map as a row showing count,
 * time, description and amount. Rows are blue when SIGN is P and red otherwise. Callers fill the
 * list through setList or addAll, which both notify the view. They can read the last loaded entry
 * through getLastSeq or getLastOne, and they keep the hasMore paging flag, which the adapter only
 * stores. An empty list is reported as one row that renders a no-data placeholder, and row taps
 * are forwarded as a SkyEvent to the listener given to setOnSkyListener.
 */
package com.sky.and.mania.acts.cas;

import android.content.Context;
import android.graphics.Color;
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
import com.sky.and.util.Util;

public class CasLogListAdapter extends BaseAdapter {
	public String		tag 		= this.getClass().getName();
	private	Context 	base 		= null;
	private SkyDataList	source	 	= new SkyDataList();
	private OnSkyListener osl		= null;
	/**
	 * Starts true and is only read back through getHasMore; nothing in this adapter changes it on
	 * its own.
	 */
	private boolean		hasMore		= true;
	
	public CasLogListAdapter(Context context) {
		base	= context;
	}
	public SkyDataList getSource(){return source;}
	/**
	 * Returns the last row's LOG_SEQ, or null when the list is empty or when checkSt rejects that
	 * row's LOG_SEQ.
	 */
	public String getLastSeq(){
		String rvt = null;
		if(source != null && source.size() != 0){
			SkyDataMap lastmap = source.get(source.size()-1);
			if(lastmap.checkSt("LOG_SEQ")){
				rvt = lastmap.getAsString("LOG_SEQ");
			}
		}
		return rvt;
	}
	public SkyDataMap getLastOne(){
		return (source != null && source.size() != 0 ? source.get(source.size()-1) : null);
	}
	public void setHasMore(boolean b){hasMore = b;}
	public boolean getHasMore(){return hasMore;}
	public void setOnSkyListener(OnSkyListener nl){osl = nl;}
	/**
	 * An empty list still reports 1 so the list asks for one row, which getView turns into the
	 * no-data placeholder; for example 0 entries gives a count of 1 and 3 entries gives 3.
	 */
	@Override public int getCount() {return (source != null && source.size() != 0 ? source.size() : 1);}
	/**
	 * Clears and then refills through addAll, so a single notifyDataSetChanged follows the
	 * replacement.
	 */
	public void setList(SkyDataList list){source.clear(); addAll(list);}
	public void removeAll(){source.clear(); this.notifyDataSetChanged();}
	public void addAll(SkyDataList slist){source.addAll(slist); this.notifyDataSetChanged();}
	/**
	 * For the placeholder position of an empty list this returns a fresh empty map instead of
	 * indexing source.
	 */
	@Override public Object getItem(int position) {return (source != null && source.size() != 0 ? source.get(position) : new SkyDataMap()) ;}
	@Override public long getItemId(int position) {return position;}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(source != null && source.size() != 0){
			// A recycled view is reused only if it has tvCnt, which means it is a log row; a
			// recycled no-data placeholder lacks it and forces a new row_cas_log inflate.
			if(convertView == null || convertView.findViewById(R.id.tvCnt) == null ){
				LayoutInflater vi = (LayoutInflater)base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				convertView = vi.inflate(R.layout.row_cas_log, null);
			}
			
			// These are captured by the click listener below; cview is the parent list, not the
			// row, and becomes the SkyEvent's first argument.
			final int 			cpos	= position;
			final View 			cview	= parent;
			final SkyDataMap	one	= (SkyDataMap)getItem(position);
			
			View	layRow		=  convertView.findViewById(R.id.layRow);
			ImageView	ivInOut	=  (ImageView)convertView.findViewById(R.id.ivInOut);
			TextView	tvCnt	=  (TextView)convertView.findViewById(R.id.tvCnt);
			TextView	tvTime	=  (TextView)convertView.findViewById(R.id.tvTime);
			TextView	tvWhat	=  (TextView)convertView.findViewById(R.id.tvWhat);
			ImageView	ivAmt	=  (ImageView)convertView.findViewById(R.id.ivAmt);
			TextView	tvAmt	=  (TextView)convertView.findViewById(R.id.tvAmt);
			
			tvCnt.setText(one.getAsString("CNT"));
			// Uses REG_DTM_ST_GLB when checkSt accepts it and otherwise falls back to REG_DTM_ST.
			if(one.checkSt("REG_DTM_ST_GLB")){
				tvTime.setText(Util.getString(one.getAsString("REG_DTM_ST_GLB")));
			}else{
				tvTime.setText(Util.getString(one.getAsString("REG_DTM_ST")));
			}
			// A SIGN of P selects blue icons and text; any other value, including a missing SIGN,
			// selects red.
			if(one.isEqual("SIGN","P")){
				ivInOut.setImageResource(R.drawable.point_ico_lblue);
				tvWhat.setTextColor(base.getResources().getColor(R.color.color_cas_blue));
				ivAmt.setImageResource(R.drawable.point_ico_pblue);
				tvAmt.setTextColor(base.getResources().getColor(R.color.color_cas_blue));
			}else{
				ivInOut.setImageResource(R.drawable.point_ico_rred);
				tvWhat.setTextColor(Color.RED);
				tvAmt.setTextColor(Color.RED);
				ivAmt.setImageResource(R.drawable.point_ico_pred);
			}
			tvAmt.setText(Util.currencyNumber(one.getAsString("AMT")));
			tvWhat.setText(one.getAsString("BY_WHAT"));
			// A new listener is attached on every bind so that a recycled row reports its current
			// position and map; without an OnSkyListener the tap does nothing.
			layRow.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview,v,cpos,one);
					if(osl != null){osl.OnSkyEvent(se);}
				}
			});			
		}else{
			// The placeholder is inflated fresh each time and convertView is not reused here.
			LayoutInflater vi = (LayoutInflater)base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			convertView = vi.inflate(R.layout.row_nodata, null);
			TextView tvText =  (TextView)convertView.findViewById(R.id.tvText);
			tvText.setText(Util.getString(R.string.senten_nodata));
		}
		return convertView;
	}
}
