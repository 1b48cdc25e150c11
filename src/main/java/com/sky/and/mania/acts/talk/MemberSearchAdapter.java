/*
 * Backs the member search list: it holds rows as SkyDataMaps keyed by USR_SEQ and builds each row
 * with nickname, status, sex and buttons whose labels follow the row's FRD_CD. Clicks on the
 * friend, block and select buttons go to one OnSkyListener as SkyEvents built from the parent
 * list, the clicked button and the row position. The owning activity fills rows with setList and
 * calls replaceInfo after a friend or block change so that row redraws. The adapter is also the
 * image loader callback: it gives the context, passes profile thumbnails through
 * Util.getCircledBitmap, picks a cache lifetime per URL resource and sets the finished bitmap.
 */
package com.sky.and.mania.acts.talk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.acts.common.OneMemberView;
import com.sky.and.mania.doc;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ChangImgLoaderInterface;
import com.sky.and.util.Util;

public class MemberSearchAdapter extends BaseAdapter implements ChangImgLoaderInterface {

	public String tag = getClass().getName();
	
	private Context base;
	
	private SkyDataList source = new SkyDataList();
	
	private OnSkyListener osl = null;
	
	/**
	 * When true, rows offer only the select button, used to pick a member, and the friend and
	 * block buttons stay hidden.
	 */
	private boolean isresult = false;
	
	public MemberSearchAdapter(Context base, boolean isresult){
		this.base = base;
		this.isresult = isresult;
	}
	
	/**
	 * Merges map into the first row with the same USR_SEQ; if no row matches, nothing changes, but
	 * the list is still told to redraw.
	 */
	public void replaceInfo(SkyDataMap map){
		for(int i = 0 ; i < source.size() ; i++){
			if(source.get(i).isEqual("USR_SEQ", map.getAsString("USR_SEQ"))){
				source.get(i).putAll(map);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	public void setOnSkyListener(OnSkyListener osl){
		this.osl = osl;
	}
	
	@Override
	public int getCount() {
		if(source == null || source.size() == 0){
			return 0;
		}else{
			return source.size();
		}
	}
	
	/**
	 * A null or empty list leaves the adapter with no rows.
	 */
	public void setList(SkyDataList list){
		source.clear();
		addAll(list);
	}
	
	public void removeAll(){
		source.clear();
		notifyDataSetChanged();
	}
	
	public void addAll(SkyDataList list){
		if(list != null && list.size() != 0){
			source.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public Object getItem(int position) {
		// With no rows this returns a new empty map, so callers' casts never get null; otherwise
		// position must be within the list.
		if(source == null || source.size() == 0){
			return  new SkyDataMap();
		}else{
			return source.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The listeners below capture the position and the parent; the parent becomes the event
		// source, which SearchMember matches against lstMain.
		final int cpos = position;
		final View cview = parent;
		
		// A recycled view is reused only if it holds ivUsrImg, which shows it was inflated from
		// this row layout.
		if(convertView == null || convertView.findViewById(R.id.ivUsrImg) == null){
			LayoutInflater inflater = (LayoutInflater) base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_member_search, null);
		}
		
		final SkyDataMap one = (SkyDataMap) getItem(position);
		
		LinearLayout layRow = (LinearLayout) convertView.findViewById(R.id.layRow);
		ImageView ivUsrImg = (ImageView) convertView.findViewById(R.id.ivUsrImg);
		TextView tvNick = (TextView) convertView.findViewById(R.id.tvNick);
		TextView tvEtc = (TextView) convertView.findViewById(R.id.tvEtc);
		TextView tvStsSt = (TextView) convertView.findViewById(R.id.tvStsSt);
		Button butFrd = (Button) convertView.findViewById(R.id.butFrd);
		Button butBlock = (Button) convertView.findViewById(R.id.butBlock);
		Button butSelect = (Button) convertView.findViewById(R.id.butSelect);
		
		// Queues the thumbnail for this USR_SEQ, with this adapter handling processing, cache time
		// and applying the bitmap.
		ChangImgLoader.getInstance().addToList(one.getAsString("USR_SEQ"), ivUsrImg, R.string.prfThumbImgUrl, this,50);
		
		tvNick.setText(one.getAsString("NICK"));
		tvStsSt.setText(one.getAsString("USR_STS_ST"));
		// The sex label is skipped while isByPass is set.
		if(!doc.git().isByPass()){tvEtc.setText(one.isEqual("SEX", "M") ? Util.getString(R.string.word_male) : Util.getString(R.string.word_female));}
		
		// The user's own row shows no buttons.
		if(doc.git().isMe(one)){
			butFrd.setVisibility(View.GONE);
			butBlock.setVisibility(View.GONE);
			butSelect.setVisibility(View.GONE);
		}else{
			// Visibility is first set by mode; the FRD_CD checks below then change labels, and in
			// result mode their guards keep friend and block hidden.
			if(!isresult){
				butFrd.setVisibility(View.VISIBLE);
				butBlock.setVisibility(View.VISIBLE);
				butSelect.setVisibility(View.GONE);
			}else{
				butSelect.setVisibility(View.VISIBLE);
				butFrd.setVisibility(View.GONE);
				butBlock.setVisibility(View.GONE);
			}
			
			// Example in normal mode: FRD_CD "B" hides the friend button and shows block labelled
			// unblock, while "O" or "T" turns friend into delete friend and hides block.
			if(one.isEqual("FRD_CD","O") || one.isEqual("FRD_CD","T")){
				if(!isresult)butFrd.setVisibility(View.VISIBLE);
				butFrd.setText(Util.getString(R.string.phase_del_friend));
				butBlock.setVisibility(View.GONE);
			}else if(one.isEqual("FRD_CD","B")){
				if(!isresult)butBlock.setVisibility(View.VISIBLE);
				butBlock.setText(Util.getString(R.string.phase_unblock));
				butFrd.setVisibility(View.GONE);
			}else{
				if(!isresult)butFrd.setVisibility(View.VISIBLE);
				if(!isresult)butBlock.setVisibility(View.VISIBLE);
				butFrd.setText(Util.getString(R.string.word_friend));
				butBlock.setText(Util.getString(R.string.word_block));
			}
		}
		
		// The three buttons send the same kind of event, and the receiver tells them apart by the
		// clicked view's id.
		butFrd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				SkyEvent se = new SkyEvent(cview,v,cpos);
				if(osl != null) osl.OnSkyEvent(se);
			}
		});
		
		butBlock.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				SkyEvent se = new SkyEvent(cview,v,cpos);
				if(osl != null) osl.OnSkyEvent(se);
			}
		});
		
		butSelect.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				SkyEvent se = new SkyEvent(cview,v,cpos);
				if(osl != null) osl.OnSkyEvent(se);
			}
		});
		
		// An image click opens the member view directly rather than going through the listener;
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when base is not an Activity.
		ivUsrImg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!doc.git().isByPass()){
					Intent intent = new Intent(base,OneMemberView.class);
					intent.putExtra("TAR_SEQ", one.getAsString("USR_SEQ"));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					base.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	@Override
	public Context getContext() {
		return base;
	}

	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap, int urlid) {
		// Only profile thumbnails are circled; other images pass through unchanged.
		if (urlid == R.string.prfThumbImgUrl) {
			return Util.getCircledBitmap(bitmap);
		} else {
			return bitmap;
		}
	}

	@Override
	public int changCacheSecond(int urlid) {
		if (urlid == R.string.prfThumbImgUrl) {
			return base.getResources().getInteger(R.integer.prfImgAliveSeconds);
		} else if (urlid == R.string.emoIcoUrl) {
			return base.getResources().getInteger(R.integer.permanentImgAliveSeconds);
		} else {
			return base.getResources().getInteger(R.integer.defaultImgAliveSeconds);
		}
	}

	@Override
	public void changAfterApplyProcess(Bitmap bitmap, View v, int urlid) {
		if (v instanceof ImageView) {
			// A null bitmap leaves the image as it was.
			if (bitmap != null && v != null) {
				((ImageView) v).setImageBitmap(bitmap);
			}
		}
	}
}
