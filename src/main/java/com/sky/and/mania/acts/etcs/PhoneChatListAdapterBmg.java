/*
 * A list adapter for the "BMG" style, one entry per row, each with an image, title, nickname and a
 * call button. PhoneChat fills it through addAll and removeAll; each tap on the row or its call
 * button is passed to the OnSkyListener as a SkyEvent carrying the position and the entry's map.
 */
package com.sky.and.mania.acts.etcs;

import android.content.Context;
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
import com.sky.and.util.DefaultChangImgHandler;

public class PhoneChatListAdapterBmg extends BaseAdapter implements PhoneChatListInterface{
	public String tag = getClass().getName();
	
	private int itemperrow = 2;
	/**
	 * Entries in server order; each position maps directly to one entry.
	 */
	private SkyDataList source = new SkyDataList();
	
	/**
	 * Receives click events; stays null until setOnSkyListener is called, and clicks are then
	 * dropped.
	 */
	private OnSkyListener osl = null;
	private Context base ;
	
	public PhoneChatListAdapterBmg(Context base){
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
		if(source == null || source.size() == 0) {
			return 0;
		}else {
			return source.size();
		}
	}
	
	@Override
	public void setList(SkyDataList list) {
		// Clearing first makes setList replace the contents, while addAll appends.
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
		return source.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int cpos = position;
		// The parent ListView is sent with each event, so the listener can tell which list it came
		// from.
		final View cview = parent;
		
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_pho_chat_bmg, null);
		}
		final SkyDataMap one = (SkyDataMap)getItem(position);
		
		ImageView ivImg = (ImageView)convertView.findViewById(R.id.ivImg);
		View layRow = convertView.findViewById(R.id.layRow);
		View butCall = convertView.findViewById(R.id.butCall);
		
		TextView tvTit = (TextView)convertView.findViewById(R.id.tvTit);
		TextView tvNick = (TextView)convertView.findViewById(R.id.tvNick);

		
		// Recycled rows still hold the previous entry's image, so it is cleared before the loader
		// fetches the image for this entry's sequence number.
		ivImg.setImageBitmap(null);
		ChangImgLoader.getInstance().addToList(one.getAsString("PHO_LST_SEQ"), ivImg, R.string.PhoLstImgUrl, DefaultChangImgHandler.getInstance());
		
		tvTit.setText(one.getAsString("TIT"));
		tvNick.setText("" + one.getAsString("NICK"));
		
		// Listeners are set again on every call because a recycled row must report its new
		// position and entry.
		layRow.setOnClickListener(new View.OnClickListener() {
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
		
		return convertView;
	}

}
