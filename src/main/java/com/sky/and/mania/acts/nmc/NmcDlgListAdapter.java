/*
 * Backs a chat-style dialog list with an in-memory SkyDataList of row maps keyed by NMC_CNT_SEQ,
 * which callers fill through setList, addBefore and addAfter and trim through removeOne, deleteOne
 * or removeAll. Each add marks rows with TODAY_YN and recomputes min_seq and max_seq from the
 * first and last rows, so the list is expected to stay in ascending sequence order. getView picks
 * one of three row layouts (a heart-gift notice, a system message, or a user message shown as mine
 * or the other side's) and forwards clicks to the single OnSkyListener. Image loads go through
 * ChangImgLoader, which calls back into this adapter for the post-processing, cache lifetime and
 * final binding of each bitmap.
 */
package com.sky.and.mania.acts.nmc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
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
import com.sky.and.util.ChangImgLoaderInterface;
import com.sky.and.util.Util;

public class NmcDlgListAdapter extends BaseAdapter implements ChangImgLoaderInterface {
	public String 	tag 		= getClass().getName();
	
	/**
	 * Owned by the adapter; add methods append the caller's maps themselves, so TODAY_YN written
	 * here is also visible in the caller's list.
	 */
	private SkyDataList source = new SkyDataList();
	private Context 	base;
	
	private OnSkyListener osl = null;	
	/**
	 * Only stored and returned here for the caller; nothing in this class reads it.
	 */
	private boolean   	hasMore = true; 	// next item exists		
	private int 		min_seq = 0;
	private int 		max_seq = 0;
	
	public NmcDlgListAdapter(Context baseContext) {
		base = baseContext;
	}
	
	/**
	 * Marks every row as read so the next redraw hides each row's tvRed indicator.
	 */
	public void allToReaded(){
		for( int i = 0 ; i < source.size(); i++ ){
			if( !source.get(i).isEqual("RED_YN", "Y") )
				source.get(i).put("RED_YN", "Y");
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Matches by integer sequence and removes only the first match, scanning from the front;
	 * min_seq and max_seq are not recomputed.
	 */
	public void removeOne( SkyDataMap data ){
		for( int i = 0 ; i < source.size(); i++ ){
			if( source.get(i).getAsInt("NMC_CNT_SEQ")  == data.getAsInt("NMC_CNT_SEQ") ){
				source.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Scans from the end, so with duplicate sequences it returns the last one; returns -1 when
	 * none match or the list is empty.
	 */
	public int getIndexOf( String seq ){
		Log.d(tag,seq);
		for( int i= source.size()-1; i >= 0; i--){
			if( source.get(i).isEqual("NMC_CNT_SEQ", seq ) ){
				Log.d(tag,"public int getIndexOf(String seq)" + i );
				return i;
			}
		}
		Log.d(tag,"public int getIndexOf(String seq) -1" );		
		return -1;
	}
	
	/**
	 * Same effect as removeOne but compares the sequence as a string and scans from the end.
	 */
	public void deleteOne( SkyDataMap reqmap ){
		for( int i=source.size()-1; i >= 0; i--){
			if( source.get(i).isEqual("NMC_CNT_SEQ", reqmap.getAsString("NMC_CNT_SEQ") ) ){
				source.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	public int 		getMinSeq(){return min_seq;}
	public int 		getMaxSeq(){return max_seq;}
	public void 	setHasMore( boolean yn ){this.hasMore = yn;}
	public boolean 	getHasMore(){return hasMore;}
	public void 	setOnSkyListener( OnSkyListener osl ){this.osl = osl;}

	@Override
	public int getCount() {
		// Guards against a null source, although the field is initialised and never reassigned
		// here.
		return (source==null || source.size()==0)?0:source.size();
	}

	/**
	 * Clearing first means the new list replaces the old one; addAfter then recomputes the
	 * sequence bounds and refreshes the view.
	 */
	public void setList( SkyDataList list ){
		source.clear();
		addAfter( list );
	}
	
	public void removeAll(){
		source.clear();
		regenSource();
		notifyDataSetChanged();
	}
	/**
	 * Strips from resp, in place, every row whose sequence already exists in source, so a
	 * following add does not duplicate rows; iterating resp backwards keeps the indices still to
	 * visit valid after each removal.
	 */
	public void genDupList( SkyDataList resp ){
		if( resp == null || resp.size() == 0 ) return;
		for( int i = resp.size()-1; i >= 0; i-- ){
			SkyDataMap one = resp.get(i);
			for( int j= 0 ; j < source.size(); j++ ){
				if( source.get(j).getAsInt("NMC_CNT_SEQ") == one.getAsInt("NMC_CNT_SEQ") ){
					resp.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Walking the list backwards while inserting at index 0 keeps the incoming order at the front:
	 * source [5,6] plus list [3,4] inserts 4 to give [4,5,6], then 3 to give [3,4,5,6].
	 */
	public void addBefore(SkyDataList list) {
		for( int i = list.size()-1; i >= 0; i-- ){
			if(Util.isToday(list.get(i),"REG_DTM_DAY") ){
				list.get(i).put("TODAY_YN", "Y");
			}else{
				list.get(i).put("TODAY_YN", "N");
			}
			source.add(0,list.get(i));
		}	
		regenSource();
		notifyDataSetChanged();
	}
	
	public void addAfter( SkyDataList list ){
		for( int i= 0 ; i < list.size(); i++){
			if(Util.isToday(list.get(i),"REG_DTM_DAY") ){
				list.get(i).put("TODAY_YN", "Y");
			}else{
				list.get(i).put("TODAY_YN", "N");
			}
		}	
		source.addAll(list);
		regenSource();
		notifyDataSetChanged();
	}
	
	/**
	 * Takes min_seq from the first row and max_seq from the last, so both are correct only while
	 * rows stay in ascending order; an empty list resets both to 0.
	 */
	private void regenSource(){
		if( source.size() > 0 ){ 
			min_seq = source.get(0).getAsInt("NMC_CNT_SEQ");
			max_seq = source.get(source.size()-1).getAsInt("NMC_CNT_SEQ");
		}else{
			min_seq = 0;
			max_seq = 0;
		}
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
	public View getView(int cpos, View convertView, ViewGroup parent) {
		final int   	 pos 	= cpos;
		// The parent list view, not the row, is passed as the first argument of every SkyEvent
		// fired from this row.
		final View 		cview 	= parent;
		
		// A recycled row lacking ivUsrImg is treated as a different layout and inflated again.
		if(convertView == null || convertView.findViewById(R.id.ivUsrImg)==null ){
			LayoutInflater vi = (LayoutInflater)base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.row_mmc_dlg, null);
		}
		
		final SkyDataMap one = (SkyDataMap)getItem(pos);
		
		View layYou = convertView.findViewById(R.id.layYou);
		View layMy = convertView.findViewById(R.id.layMy);
		View layMsg = convertView.findViewById(R.id.layMsg);
		View layPos = convertView.findViewById(R.id.layPos);
		View layHeart = convertView.findViewById(R.id.layHeart);
		
		ImageView ivUsrYouImg = (ImageView)convertView.findViewById(R.id.ivUsrYouImg);
		
		TextView tvYouTlkNm = (TextView)convertView.findViewById(R.id.tvYouTlkNm);
		ImageView ivImg = null;
		
		// Rows without USR_SEQ are system rows; every other row is a user message.
		if(!one.checkSt("USR_SEQ") ){		 // system msg
			// isHeart also writes CNT_ST and AMT into the map, which the heart layout reads right
			// after.
			if( isHeart(one) ){
				layHeart.setVisibility(View.VISIBLE);
				layMsg.setVisibility(View.GONE);
				layYou.setVisibility(View.GONE);
				layMy.setVisibility(View.GONE);
				layPos.setVisibility(View.GONE);
				
				TextView tvCnt = (TextView)convertView.findViewById(R.id.tvHeartCnt);
				tvCnt.setText(one.getAsString("CNT_ST"));
				
				TextView tvAmt = (TextView)convertView.findViewById(R.id.tvHeartAmt);
				tvAmt.setText(one.get("AMT") + " 개" );
				
			}else{
				layMsg.setVisibility(View.VISIBLE);
				layYou.setVisibility(View.GONE);
				layMy.setVisibility(View.GONE);
				layPos.setVisibility(View.GONE);
				layHeart.setVisibility(View.GONE);
				TextView tvCnt = (TextView)convertView.findViewById(R.id.tvMsgCnt);
				// Today's system messages show only the time; older ones show the day instead.
				if( one.isEqual("TODAY_YN","Y") )
					tvCnt.setText("("+one.getAsString("REG_DTM_TIME")+") "+Util.getString( one.getAsString("CNT") ));
				else
					tvCnt.setText("("+one.getAsString("REG_DTM_DAY")+") "+Util.getString( one.getAsString("CNT") ));
			}
		}else{
			layHeart.setVisibility(View.GONE);
			TextView tvCnt,tvTime;
			ImageView ivEmo;
			View layLnk;
			// Each user branch points the shared local views at its own side's widgets, so the
			// code below fills whichever side is visible.
			if( doc.git().isMe(one) ){
				layMsg.setVisibility(View.GONE);
				layYou.setVisibility(View.GONE);
				layMy.setVisibility(View.VISIBLE);
				tvCnt 	=(TextView)convertView.findViewById(R.id.tvMyCnt);
				tvTime 	=(TextView)convertView.findViewById(R.id.tvMyTime);
				ivEmo 	=(ImageView)convertView.findViewById(R.id.ivMyEmo);
				ivImg	=(ImageView)convertView.findViewById(R.id.ivMyImg);
				layLnk	= convertView.findViewById(R.id.layMyLnk);
			}else{
				layMsg.setVisibility(View.GONE);
				layYou.setVisibility(View.VISIBLE);
				layMy.setVisibility(View.GONE);	
				tvCnt 	=(TextView)convertView.findViewById(R.id.tvYouCnt);
				tvTime 	=(TextView)convertView.findViewById(R.id.tvYouTime);
				
				tvYouTlkNm.setText( one.getAsString("TLK_NM") ) ;	
				// 50 is passed as the size for the other user's profile thumbnail; the image is
				// circled later in changImgGenProcessor.
				ChangImgLoader.getInstance().addToList( one.getAsString("USR_SEQ"), ivUsrYouImg
					, R.string.prfThumbImgUrl, NmcDlgListAdapter.this, 50 ) ;

				ivEmo 	=(ImageView)convertView.findViewById(R.id.ivYouEmo);
				ivImg	=(ImageView)convertView.findViewById(R.id.ivYouImg);
				layLnk	= convertView.findViewById(R.id.layYouLnk);
			}
			// Position rows show their CNT inside the position block instead, so the plain text
			// view is hidden for them.
			if(one.checkSt("CNT") && !isPosition(one) ){
				tvCnt.setVisibility(View.VISIBLE);
				tvCnt.setText( Util.getString(one.getAsString("CNT")) );
				Util.toUrlClickableText( tvCnt );
				tvCnt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// This event carries no row map, unlike the other click events, so the
						// listener has only the position to go on.
						SkyEvent se = new SkyEvent(cview,v,pos);
						if( osl != null ) osl.OnSkyEvent(se);						
					}
				});
			}else{
				tvCnt.setVisibility(View.GONE);
			}
			
			if( one.isEqual("TODAY_YN","Y") )
				tvTime.setText( one.getAsString("REG_DTM_TIME") );
			else
				tvTime.setText( one.getAsString("REG_DTM_DAY") +" "+ one.getAsString("REG_DTM_TIME") );	
			
			if( one.isEqual("RED_YN","Y") )   
				convertView.findViewById(R.id.tvRed).setVisibility(View.GONE);
			else
				convertView.findViewById(R.id.tvRed).setVisibility(View.VISIBLE);

			if( one.checkSt("EMO_CD") ){
				ivEmo.setVisibility(View.VISIBLE);
				// Emoticon images use permanentImgAliveSeconds as their cache lifetime, chosen in
				// changCacheSecond.
				ChangImgLoader.getInstance().addToList( one.getAsString("EMO_CD"), ivEmo, R.string.emoIcoUrl, NmcDlgListAdapter.this );
			}else{
				ivEmo.setVisibility(View.GONE);
			}
			if( one.checkSt("FIL_SEQ") ){
				ivImg.setVisibility(View.VISIBLE);
				ChangImgLoader.getInstance().addToList( one.getAsString("FIL_SEQ"), ivImg, R.string.TlkThumbImgUrl, NmcDlgListAdapter.this, 250 );
			}else{
				ivImg.setVisibility(View.GONE);
			}
				
			// The click handler opens a browser view of LNK_ID, with one URL prefix for FOLD links
			// and another for all other kinds.
			if( one.checkSt("LNK_ID") ){
				layLnk.setVisibility(View.VISIBLE);
				layLnk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = "https://docs.google.com/uc?id=";
						if( one.isEqual("LNK_KND_CD", "FOLD")) url = "https://drive.google.com/folderview?id=";
						url = url + one.getAsString("LNK_ID");
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getContext().startActivity(browserIntent);
					}
				});
				ImageView   ivLnkWhat= (ImageView)layLnk.findViewWithTag("ivLnkWhat");
				TextView    tvLnkTit = (TextView)layLnk.findViewWithTag("tvLnkTit");
				// Any kind other than FILE shows the folder icon.
				if( one.isEqual("LNK_KND_CD", "FILE")) ivLnkWhat.setImageResource(R.drawable.ico_file);
				else ivLnkWhat.setImageResource(R.drawable.ico_folder);
				
				tvLnkTit.setText( one.getAsString("LNK_TIT"));
			}else{
				// The null check lets layouts without a link block pass through.
				if( layLnk != null) layLnk.setVisibility(View.GONE);
			}
			
			if( isPosition(one) ){
				layPos.setVisibility(View.VISIBLE);
				
				TextView tvPosInf = (TextView) convertView.findViewById(R.id.tvPosInf);
				
				if( doc.git().isMe(one) ){
					// The spacers and side blocks are swapped so the position card lines up with
					// the sender's side.
					convertView.findViewById(R.id.spacePosMine).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.spacePosYou).setVisibility(View.GONE);
					convertView.findViewById(R.id.layPosme).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.layPosyou).setVisibility(View.GONE);
				}else{
					convertView.findViewById(R.id.spacePosMine).setVisibility(View.GONE);
					convertView.findViewById(R.id.layPosyou).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.spacePosYou).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.layPosme).setVisibility(View.GONE);
				}		
				
				tvPosInf.setText( Util.getString(one.getAsString("CNT")) );
				(convertView.findViewById(R.id.butMap)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Map and AR buttons fire the same event shape; the listener tells them
						// apart by the clicked view.
						SkyEvent se = new SkyEvent(cview,v,pos,one);
						if( osl != null ) osl.OnSkyEvent(se);						
					}
				});
				(convertView.findViewById(R.id.butAr)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SkyEvent se = new SkyEvent(cview,v,pos,one);
						if( osl != null ) osl.OnSkyEvent(se);						
					}
				});
			}else{
				layPos.setVisibility(View.GONE);
			}
		}
		// 상대 이미지 클릭 이벤트
		if( ivUsrYouImg != null )
		ivUsrYouImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkyEvent se = new SkyEvent(cview,v,pos,one);
				if( osl != null ) osl.OnSkyEvent(se);
			}
		});
		// 컨텐츠 이미지 클릭 이벤트
		if( ivImg != null )
		ivImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkyEvent se = new SkyEvent(cview,v,pos,one);
				if( osl != null ) osl.OnSkyEvent(se);
			}
		});
		return convertView;
	}
	
	// 하트 파싱 / FRM_NICK,TO_NICK,AMT
	private  boolean isHeart( SkyDataMap one ){
		// Requires all three marker phrases in CNT; otherwise the row is rendered as a plain
		// system message.
		if( one == null ) return false;
		String cnt = one.getAsString("CNT");
		if( !cnt.contains("님이") ) return false;
		if( !cnt.contains("에게 하트") ) return false;
		if( !cnt.contains("개를 선물 했습니다") ) return false;
		
		String fromnick = cnt.substring(0,cnt.indexOf("님이")).trim();
		// The +2 skips the two-character marker, so the name is the text between that marker and
		// the recipient marker, trimmed.
		String tonick	= cnt.substring( cnt.indexOf("님이")+2,cnt.indexOf("님에게") ).trim();
		// The amount is the trimmed text after the heart marker and before the count marker, kept
		// as a string and shown with a count suffix.
		String amt		= cnt.substring( cnt.indexOf("하트")+2,cnt.indexOf("개를") ).trim();
		
		Log.i(tag,"frominck : " + fromnick );
		Log.i(tag,"tonick : " + tonick);
		Log.i(tag,"amt : " + amt);
		// Writes the parsed parts back into the row, so each redraw of the row parses CNT again
		// and overwrites the same keys.
		one.put("FRM_NICK",fromnick);
		one.put("TO_NICK",tonick);
		one.put("AMT",amt);
		one.put("CNT_ST", fromnick+"님이 하트를 선물하셨습니다." );
		return true;
	}
	
	/**
	 * Any row with a non-empty POS_LAT counts as a position share.
	 */
	private boolean isPosition( SkyDataMap one ){
		if( one == null ) return false;
		if( one.checkSt("POS_LAT")) return true;
		return false;
	}

	@Override
	public Context getContext() {
		return base;
	}

	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap,int urlid) {
		if( urlid == R.string.prfThumbImgUrl )
			return Util.getCircledBitmap(bitmap);
		return bitmap;
	}

	@Override
	public int changCacheSecond(int urlid) {
		if( urlid == R.string.prfThumbImgUrl )
			return base.getResources().getInteger(R.integer.prfImgAliveSeconds);
		else if( urlid == R.string.emoIcoUrl )
			return base.getResources().getInteger(R.integer.permanentImgAliveSeconds);
			
		return base.getResources().getInteger(R.integer.defaultImgAliveSeconds);
	}

	@Override
	public void changAfterApplyProcess(Bitmap resbitmap, View view,int urlid) {
		// instanceof already rejects a null view, and a null bitmap leaves the current image in
		// place.
		if( view instanceof ImageView 
			&& resbitmap != null && view != null ){
			ImageView iv = (ImageView)view;
			iv.setImageBitmap(resbitmap);
		}
	}
}
