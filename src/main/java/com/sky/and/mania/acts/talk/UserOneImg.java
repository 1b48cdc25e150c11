package com.sky.and.mania.acts.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.DefaultChangImgHandler;

/**
 * One image of the user's album (item FIL_SEQ, image UsrImgUrl). Taps on the image (ivImg) or on
 * the delete mark (ivButton, shown when X_YN is "Y") reach the listener as a SkyEvent with
 * intValue = the view id and extraValue = the item.
 */
public class UserOneImg extends LinearLayout implements View.OnClickListener {
	
	private SkyDataMap item;
	private OnSkyListener osl = null;
	
	public UserOneImg(SkyDataMap item, Context context) {
		super(context);
		this.item = item;
		
		LayoutInflater.from(context).inflate(R.layout.user_one_img, this, true);
		ImageView ivImg = (ImageView) findViewById(R.id.ivImg);
		View ivButton = findViewById(R.id.ivButton);
		ivImg.setOnClickListener(this);
		ivButton.setOnClickListener(this);
		ivButton.setVisibility(item.isEqual("X_YN", "Y") ? View.VISIBLE : View.GONE);
		
		ChangImgLoader.getInstance().addToList(item.getAsString("FIL_SEQ"), ivImg, R.string.UsrImgUrl, DefaultChangImgHandler.getInstance(), 250);
	}
	
	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}
	
	@Override
	public void onClick(View v) {
		if (osl != null) osl.OnSkyEvent(new SkyEvent(this, v, v.getId(), item));
	}
}
