/*
 * Shows one attachment of a post as a square-ratio, center-cropped picture. A placeholder image is
 * set at once, and the matching loader fills in the real image later. Taps reach the listener only
 * once setOnSkyListener has been called.
 */
package com.sky.and.mania.acts.board;

import android.content.Context;
import android.widget.LinearLayout;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.DefaultChangImgHandler;
import com.sky.and.widgets.ImageViewSquare;
import com.sky.and.widgets.YoutubeInfoLoader;

/**
 * One attachment of a post, a picture at w:h: MDA_KND_CD IMG loads BrdImgUrl (or the thumbnail
 * when full is false) by MDA_SEQ, MOV the video's thumbnail by MOV_ID. A tap sends
 * SkyEvent(this, data, R.id.ivImg).
 */
public class BoardOneMda extends LinearLayout {
	private final SkyDataMap data;
	private OnSkyListener osl = null;

	public BoardOneMda(SkyDataMap data, int idx, int w, int h, Context context) {
		this(data, idx, w, h, false, context);
	}

	public BoardOneMda(SkyDataMap data, int idx, int w, int h, boolean full, Context context) {
		super(context);
		this.data = data;
		ImageViewSquare ivImg = new ImageViewSquare(context);
		ivImg.setId(R.id.ivImg);
		// w and h set the shape. For example, 16 and 9 makes the view 16:9 at the parent's width.
		ivImg.setRatio(w, h);
		ivImg.setScaleType(ImageViewSquare.ScaleType.CENTER_CROP);
		addView(ivImg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Any code other than MOV, including a missing one, is treated as a picture.
		if (data.isEqual("MDA_KND_CD", "MOV")) {
			ivImg.setImageResource(R.drawable.img_null_mov);
			YoutubeInfoLoader.getInstance().addToList(data.getAsString("MOV_ID"), ivImg);
		} else {
			ivImg.setImageResource(R.drawable.img_null_169img);
			// The MDA_SEQ is loaded through the BrdImgUrl resource when full and through
			// BrdThumbImgUrl otherwise, so list rows use thumbnails.
			ChangImgLoader.getInstance().addToList(data.getAsString("MDA_SEQ"), ivImg, full ? R.string.BrdImgUrl : R.string.BrdThumbImgUrl,
					DefaultChangImgHandler.getInstance());
		}
		ivImg.setOnClickListener(new OnClickListener() {
			public void onClick(android.view.View v) {
				if (osl != null) osl.OnSkyEvent(new SkyEvent(BoardOneMda.this, BoardOneMda.this.data, R.id.ivImg));
			}
		});
	}

	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}

	public SkyDataMap getData() {
		return data;
	}
}
