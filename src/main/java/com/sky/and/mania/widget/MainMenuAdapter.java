/*
 * Fills a given LinearLayout with one freshly inflated row per entry in a SkyDataList, rebuilding
 * all rows whenever the list changes. Each row shows menu_string, plus a badge that also switches
 * the label color when a badge value is present. An icon appears only for one specific menu_class.
 * Tapping a row passes its map to the activity's mainMenuAction.
 */
package com.sky.and.mania.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.util.Util;

public class MainMenuAdapter {
	public String tag = getClass().getName();
	private SkyDataList source = new SkyDataList();
	private LinearLayout parent = null;
	private CommonActivity base = null;

	
	public MainMenuAdapter(CommonActivity ac, LinearLayout parent){
		this.base = ac;
		this.parent = parent;
	}
	
	
	/**
	 * Returns the first entry whose menu_class equals classname, or null when none matches.
	 */
	public SkyDataMap getClassMenu(String classname){
		SkyDataMap map = null;
		
		for(int i=0; i< source.size(); i++){
			if(source.get(i).isEqual("menu_class", classname)){
				map = source.get(i);
				break;
			}
		}

		return map;
	}


	public int getCount() {
		return this.source.size();
	}


	/**
	 * Clears first and lets addAll rebuild, so the views are redrawn once.
	 */
	public void setList(SkyDataList list) {
		this.source.clear();
		addAll(list);
	}


	public void removeAll() {
		this.source.clear();
		rebuildView();
	}


	public void addAll(SkyDataList list) {
		this.source.addAll(list);
		rebuildView();
	}


	/**
	 * With no parent, only the data changes; otherwise every row is dropped and re-inflated in
	 * list order.
	 */
	public void rebuildView(){
		if(parent != null){
			parent.removeAllViews();

			if(getCount() != 0){
				for(int i=0; i< getCount(); i++){
					View view = getView(i);
					parent.addView(view);
				}
			}
		}
	}


	/**
	 * An empty list yields a fresh empty map rather than an element.
	 */
	public Object getItem(int position) {
		return (this.source != null && this.source.size() != 0) ? this.source.get(position) : new SkyDataMap();
	}


	public long getItemId(int position) {
		return position;
	}


	/**
	 * Inflates a new row on each call; nothing is reused between rebuilds.
	 */
	public View getView(int position) {
		LayoutInflater inflater = (LayoutInflater) this.base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(R.layout.row_main_menu, null);
		
		final SkyDataMap one = (SkyDataMap) this.getItem(position);
		
		final View layButton = convertView.findViewById(R.id.layButton);
		TextView tvMenu = (TextView) convertView.findViewById(R.id.tvMenu);
		ImageView ivMenu = (ImageView)convertView.findViewById(R.id.ivMenu);
		TextView tvBadge = (TextView) convertView.findViewById(R.id.tvBadge);
		
		tvMenu.setText(Util.getString(one.getAsString("menu_string")));

		// A present badge value shows the badge and uses the highlighted label color; otherwise
		// the badge is hidden and the normal color is used.
		if (one.checkSt("badge")) {
			tvBadge.setVisibility(View.VISIBLE);
			tvBadge.setText(one.getAsString("badge"));
			tvMenu.setTextColor(this.base.getResources().getColor(R.color.slide_main_menu_b));
		} else {
			tvBadge.setVisibility(View.GONE);
			tvMenu.setTextColor(this.base.getResources().getColor(R.color.slide_main_menu_n));
		}

		if (one.isEqual("menu_class", "com.sky.and.mania.acts.cas.Point")) {
			ivMenu.setVisibility(View.VISIBLE);
			ivMenu.setImageResource(R.drawable.ico_memu_point);
		} else {
			ivMenu.setVisibility(View.GONE);
		}


		// The row's map is captured in the listener, so a click reports the entry the row was
		// built from.
		layButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainMenuAdapter.this.base.mainMenuAction(one);
			}
		});

		return convertView;
	}


}
