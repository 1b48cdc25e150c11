/*
 * A standalone tab-style toggle that inflates widget_toggle into itself and shows a main label, an
 * optional second label, a selected underline and an optional badge. Three constructors feed three
 * init paths: plain, XML attributes, or explicit text, size and state. Each path ends in
 * setUpLayout, which binds the child views and calls setupUi. Every setter then redraws from the
 * fields through setupUi.
 */
package com.sky.and.mania.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sky.and.mania.Base.R;
import com.sky.and.util.Util;

public class ToggleButton extends LinearLayout {
	
	/**
	 * Namespace in which the custom XML attributes "text" and "onoff" are looked up.
	 */
	private static final String namespace = "http://schemas.android.com/apk/res-auto";
	private String tag = getClass().getName();
	
	private String text;
	private boolean onoff = false;
	private String text2 = null;
	private String badgest = null;
	
	private TextView tvText = null;
	private TextView tvText2 = null;
	private TextView tvBadge = null;
	private View vLine = null;

	
	public ToggleButton(Context context){
		super(context);
		init(context);
	}
	

	public ToggleButton(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context, attrs);
	}


	public ToggleButton(Context context, String txt, int ssp, boolean onff){
		super(context);
		init(context, txt, ssp, onff);
	}


	private void init(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_toggle, this);

		setUpLayout();
	}
	
	
	private void init(Context context, String txt, int ssp, boolean onff){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_toggle, this);
		
		// A size of zero or below keeps the layout's sizes; both labels are bound early here
		// because setUpLayout runs afterwards.
		if(ssp > 0){
			tvText=(TextView)findViewById(R.id.tvText);
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ssp);
			
			tvText2=(TextView)findViewById(R.id.tvText2);
			tvText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ssp);
		}
		
		this.text = txt;
		this.onoff = onff;
		
		setUpLayout();
	}


	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_toggle, this);

		// A value beginning with '@' plus at least one more character has the rest parsed as a
		// string resource id, so "@123" becomes getString(123). A parse or lookup failure gives
		// "". A lone "@" or ordinary text is kept as it is.
		this.text = attrs.getAttributeValue(namespace, "text");
		if(text != null && text.length() > 1 && text.charAt(0) == '@'){
			int titid = 0;
			try{
				titid = Integer.parseInt(text.substring(1));
				this.text = getContext().getResources().getString(titid);
			}catch(Exception ex){
				this.text = "";
			}
		}

		// A missing attribute defaults to unselected.
		this.onoff = attrs.getAttributeBooleanValue(namespace, "onoff", false);
		Log.d(tag, "text:"+this.onoff);
		
		setUpLayout();
	}
	
	
	/**
	 * Zero or negative clears the badge; for example 5 shows "5".
	 */
	public void setBadgeNumber(int num){
		if(num > 0){
			this.badgest = String.valueOf(num);
		}else{
			this.badgest = null;
		}
		
		setupUi();
	}
	
	
	public void setBadge(String st){
		if(Util.checkSt(st)){
			this.badgest = st;
		}else{
			this.badgest = null;
		}
		
		setupUi();
	}
	

	public void setText(String text) {
		this.text = text;
		setupUi();
	}
	
	
	public void setText2(String text) {
		this.text2 = text;
		setupUi();
	}
	
	
	
	
	/**
	 * The second label is collapsed with GONE when blank. Unlike ActionToggle, an unselected
	 * underline also uses GONE, so its space is removed. Both labels share the selected or normal
	 * color.
	 */
	private void setupUi(){
		tvText.setText(this.text);
		
		if(Util.checkSt(this.text2)){
			this.tvText2.setText(this.text2);
			this.tvText2.setVisibility(View.VISIBLE);
		}else{
			this.tvText2.setText("");
			this.tvText2.setVisibility(View.GONE);
		}
		
		if(onoff){
			tvText.setTypeface(Typeface.DEFAULT_BOLD);
			tvText.setTextColor(this.getResources().getColor(R.color.TabSelectTextColor));
			
			tvText2.setTextColor(this.getResources().getColor(R.color.TabSelectTextColor));
			
			vLine.setVisibility(View.VISIBLE);
		}else{
			tvText.setTypeface(Typeface.DEFAULT);
			tvText.setTextColor(this.getResources().getColor(R.color.TabTextColor));
			
			tvText2.setTextColor(this.getResources().getColor(R.color.TabTextColor));
			
			vLine.setVisibility(View.GONE);
		}
		
		// The badge is hidden first and shown again only when badgest is non-blank, so clearing it
		// takes effect.
		tvBadge.setVisibility(View.GONE);
		if(Util.checkSt(this.badgest)){
			Log.d(tag, "BADGE ST : " + this.badgest);
	        tvBadge.setText(this.badgest);
	        tvBadge.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Redraws only when the state actually changes.
	 */
	public void setOnOff(boolean b){
		if(this.onoff!=b){
			this.onoff=b;
			setupUi();
		}
	}
	

	public boolean getOnOff(){
		return this.onoff;
	}
	
	
	/**
	 * Binds the child views that setupUi uses, then draws the current state.
	 */
	private void setUpLayout(){
		this.tvText=(TextView)findViewById(R.id.tvText);
		this.tvText2=(TextView)findViewById(R.id.tvText2);
		vLine=findViewById(R.id.vLine);
		tvBadge=(TextView)findViewById(R.id.tvBadgeNum);
		
		setupUi();
	}


}
