/*
 * Bottom-up dialog that lists purchasable items as buttons and records which one the user picked.
 * The constructor filters the given list by mode. For PAY it keeps items whose PNT and PST both
 * fail checkSt, for PST it keeps only items whose PST passes checkSt, and any other mode keeps
 * none. The constructor then shows the dialog, which runs onCreate and builds one button per kept
 * item. The choice is stored in the response map, which the owner reads through getResponse in its
 * dismiss listener.
 */
package com.sky.and.mania.acts.cas;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.util.Util;

public class IABDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Set to RESULT=CANCEL in onCreate, so closing through butHide or by touching outside leaves
	 * CANCEL; only a matching item tap sets OK and ITM.
	 */
	private SkyDataMap		res			= new SkyDataMap();
	private LinearLayout lstButtons = null;
	private SkyDataList	itmlist	= new SkyDataList();
	private String			buywhat = "PAY";
	
	public IABDialog(Context context, SkyDataList itmlist, String buywhat) {
		super(context, R.style.FromDownToUpDialog);
		this.buywhat = buywhat;
		this.itmlist.clear();
		if("PAY".equals(buywhat)) {
			for(int i=0; i<itmlist.size(); i++) {
				if(!itmlist.get(i).checkSt("PNT") && !itmlist.get(i).checkSt("PST")) {
					this.itmlist.add(itmlist.get(i));
				}
			}
		} else if("PST".equals(buywhat)) {
			for(int i=0; i<itmlist.size(); i++) {
				if(itmlist.get(i).checkSt("PST")) {
					this.itmlist.add(itmlist.get(i));
				}
			}			
		}
		// Calling show() here runs onCreate, so callers receive a dialog that is already visible
		// and attach listeners after construction.
		this.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res.put("RESULT","CANCEL");
		setCanceledOnTouchOutside(true);
		setLayout();
	}
	private void setLayout() {
		setContentView(R.layout.dialg_iab_itms);
		lstButtons 		= (LinearLayout)findViewById(R.id.lstButtons);
		
		findViewById(R.id.butHide	).setOnClickListener(this);
		
		// In PST mode the hide button is relabelled; in any other mode it keeps the label from the
		// layout.
		if(buywhat.equals("PST")) {((Button)findViewById(R.id.butHide)).setText("하트 구입하기");}
		
		setItems();
	}


	public SkyDataMap getResponse() {return res;}
	@Override public void onClick(View v) {
		if(v.getId() == R.id.butHide) {
			this.dismiss();
		} else {
			// Item buttons carry their ITM_ID as a tag set in setItems, and the first itmlist
			// entry with that ITM_ID is returned. A tag that matches no entry leaves the dialog
			// open and RESULT unchanged.
			String itm_id = String.valueOf(v.getTag());
			for(int i=0; i<itmlist.size(); i++) {
				if(itmlist.get(i).isEqual("ITM_ID", itm_id)) {
					res.put("RESULT", "OK");
					res.put("ITM", itmlist.get(i));
					this.dismiss();
					return;
				}
			}
		}
	}
	
	/**
	 * Rebuilds lstButtons with one button per filtered item, labelled by CNT, with 10dp side and
	 * bottom margins and 10dp padding. An empty list adds no buttons, leaving only butHide.
	 */
	private void setItems() {
		lstButtons.removeAllViews();
		for(int i=0; i<itmlist.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int mar = Util.dpToPixel(10, this.getContext());
			params.setMargins(mar,0,mar,mar);
			
			SkyDataMap iteminfo = itmlist.getAsMap(i);
			Button buyButton = new Button(this.getContext());
			buyButton.setText(Util.getString(iteminfo.getAsString("CNT")));
			buyButton.setLayoutParams(params);
			
			int pad = Util.dpToPixel(10, this.getContext());
			buyButton.setPadding(pad, pad, pad, pad);
			
			buyButton.setTag(iteminfo.getAsString("ITM_ID"));
			// getDimension already returns pixels, so the size is applied in px units to avoid
			// scaling it a second time.
			buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.txtExtra));
			buyButton.setTextColor(Color.parseColor("#FFFFFF"));
			
			buyButton.setBackgroundResource(R.drawable.but_gray);
			
			buyButton.setOnClickListener(this);
			
			lstButtons.addView(buyButton);
		}
	}
}
