/*
 * The default list adapter, laying entries out two per row in the cells lay1 and lay2. getCount
 * turns the entry count into a row count, getItem slices out the entries for one row, and getView
 * fills one cell per entry and hides the unused one. PhoneChat fills it through addAll and
 * removeAll, and each tap is passed to the OnSkyListener as a SkyEvent with the row position and
 * the entry's map.
 */
package com.sky.and.mania.acts.etcs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.DefaultChangImgHandler;

public class PhoneChatListAdatper extends BaseAdapter implements PhoneChatListInterface{
	public String tag = getClass().getName();
	
	/**
	 * Entries per row; getView fills exactly two cells, lay1 and lay2.
	 */
	private int itemperrow = 2;
	/**
	 * Flat list of entries in server order; rows are computed from it on demand.
	 */
	private SkyDataList source = new SkyDataList();
	
	private OnSkyListener osl = null;
	private Context base ;
	
	public PhoneChatListAdatper(Context base){
		this.base = base;
	}
	
	
	@Override
	public SkyDataList getSource() {
		return source;
	}
	
	@Override
	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}
	
	@Override
	public int getCount() {
		// Rounds up so a last, half-full row is still shown: 5 entries give 5 / 2 = 2 full rows
		// plus 1, so 3 rows.
		if(source == null || source.size() == 0) {
			return 0;
		}else {
			if(source.size() % itemperrow == 0) {
				return source.size() / itemperrow;
			}else {
				return (source.size() / itemperrow) + 1;
			}
		}
	}
	
	@Override
	public void setList(SkyDataList list) {
		source.clear();
		addAll(list);
	}
	
	@Override
	public void removeAll() {
		source.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public void addAll(SkyDataList list) {
		source.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns a new list of the entries for one row rather than a single map: row 2 with 5
		// entries starts at index 4 and yields only entry 4, since index 5 does not exist.
		SkyDataList res = new SkyDataList();
		int startidx = position * itemperrow;
		for(int i = startidx;i < (itemperrow + startidx);i ++) {
			if(source.size() > i) {
				res.add(source.get(i));
			}
		}
		return res;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int cpos = position;
		final View cview = parent;
		
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_pho_chat, null);
		}
		
		// Holds one or two entries; only the last row can hold fewer than two.
		final SkyDataList onerow = (SkyDataList)getItem(position);
		LinearLayout []viewone = new LinearLayout[itemperrow];
		
		viewone[0] = (LinearLayout)convertView.findViewById(R.id.lay1);
		viewone[1] = (LinearLayout)convertView.findViewById(R.id.lay2);
		
		// INVISIBLE rather than GONE keeps the empty cell's space, so a lone last entry keeps its
		// width instead of spreading across the row.
		for(int i = 0;i < itemperrow;i ++) { if(onerow.size() > i) { viewone[i].setVisibility(View.VISIBLE); }else { viewone[i].setVisibility(View.INVISIBLE); } }
		
		for(int i = 0;i < onerow.size();i ++) {
			final SkyDataMap one = onerow.get(i);
			
			// Child views are looked up by tag inside each cell, so the same lookups serve both
			// cells.
			ImageView ivImg = (ImageView)viewone[i].findViewWithTag("ivImg");
			View layText = viewone[i].findViewWithTag("layText");
			View butCall = viewone[i].findViewWithTag("butCall");
			
			TextView tvTit = (TextView)viewone[i].findViewWithTag("tvTit");
			TextView tvNick = (TextView)viewone[i].findViewWithTag("tvNick");

			
			// A placeholder image replaces the recycled row's old image until the loader fetches
			// this entry's image.
			ivImg.setImageResource(R.drawable.sel_sex_female_s);
			ChangImgLoader.getInstance().addToList(one.getAsString("PHO_LST_SEQ"), ivImg, R.string.PhoLstImgUrl, DefaultChangImgHandler.getInstance());
			
			tvTit.setText(one.getAsString("TIT"));
			tvNick.setText("" + one.getAsString("NICK"));
			
			// The whole cell is clickable; the event carries the row position, so the entry's map
			// is what tells the two cells apart.
			viewone[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview, v, cpos, one);
					if(osl != null) osl.OnSkyEvent(se);
				}
			});
			butCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview, v, cpos, one);
					if(osl != null) osl.OnSkyEvent(se);
				}
			});
			
		}
		
		return convertView;
	}

}
