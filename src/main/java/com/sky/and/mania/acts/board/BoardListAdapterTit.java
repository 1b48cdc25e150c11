/*
 * A list adapter that shows board posts as title rows, each row built from one SkyDataMap in its
 * own SkyDataList. Callers fill the list with setList, addAll, removeAll, replaceBrd and
 * deleteOne_brdseq, and each of these calls notifyDataSetChanged so the list view rebinds. When
 * the list is empty, getCount reports one row and getView draws a single no-data message.
 * Thumbnails are queued on ChangImgLoader with this adapter as the callback, so the loader comes
 * back through changImgGenProcessor, changCacheSecond and changAfterApplyProcess. Clicks on a row
 * or its play button go to the listener set with setOnSkyListener as a SkyEvent.
 */
package com.sky.and.mania.acts.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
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
import com.sky.and.mania.LocationObsInterface;
import com.sky.and.mania.LocationWorker;
import com.sky.and.mania.doc;
import com.sky.and.util.BsUtil;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ChangImgLoaderInterface;
import com.sky.and.util.Util;
import com.sky.and.widgets.YoutubeInfoLoader;

public class BoardListAdapterTit extends BaseAdapter
    implements BoardListAdapterInterface, ChangImgLoaderInterface
{
	public String tag= this.getClass().getName();
	private Context base;
	/**
	 * Created once and only cleared or appended to, never reassigned; getSource returns this same
	 * list object.
	 */
	private SkyDataList source= new SkyDataList();
	private OnSkyListener osl= null;

	/**
	 * Paging flag that the caller sets and reads back; removeAll sets it back to true.
	 */
	private boolean hasMore= true;
	private boolean showKnd= false;
	private boolean showDtm= true;

	public BoardListAdapterTit(Context base) {
		super();
		this.base= base;
	}
	/**
	 * The direction value is ignored.
	 */
	@Override public void setDirection(int direction) { 	}
	@Override public SkyDataList getSource() { return source; }
	@Override public void setShowKnd(boolean show) { this.showKnd= show;	}
	@Override public void setShowDtm(boolean show) {	this.showDtm= show;	}
	@Override
	public int getLastSeq() {
		// Returns the BRD_SEQ of the last row, or -1 when the list is empty or that value is
		// negative; for example, a last row with BRD_SEQ 57 gives 57, and one with -3 gives -1.
		if(source==null || source.size()==0) return -1;
		int seq= source.get(source.size()-1).getAsInt("BRD_SEQ");
		return seq<0 ? -1 : seq;
	}
	@Override
	public SkyDataMap getLastOne() { return (source==null || source.size()==0) ? null : source.get(source.size()-1); }
	@Override
	public void setHasMore(boolean hasMore) { this.hasMore= hasMore; }
	@Override
	public boolean getHasMore() { return hasMore; }
	@Override
	public void setOnSkyListener(OnSkyListener listener) {	this.osl= listener;	}
	
	/**
	 * Returns 1 on an empty list so the no-data row is drawn; for that row getItem returns a new
	 * empty map and getItemId returns 0.
	 */
	@Override
	public int getCount() { return (source==null || source.size()==0) ? 1 : source.size(); 	}
	@Override
	public void setList(SkyDataList list) {
		// Clears before appending; addAll then sends the one change notice.
		source.clear();
		addAll(list); 
	}
    @Override
    public void removeAll() {
        hasMore= true;
        source.clear();
        notifyDataSetChanged();
    }
	@Override
	public void addAll(SkyDataList list) { 
		source.addAll(list); 
		notifyDataSetChanged();
	}

    @Override
    public void deleteOne_brdseq(String brdseq) {
        if(brdseq!=null) {
            for(int i=source.size()-1; i>=0; i--) {
                if(source.get(i).isEqual("BRD_SEQ", brdseq)) {
                    source.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
    @Override
	public void replaceBrd(SkyDataMap brd) { 
		if(brd!=null) { 
			for(int i=source.size()-1; i>=0; i--) {
				if(source.get(i).isEqual("BRD_SEQ", brd.getAsString("BRD_SEQ"))) {
					source.get(i).putAll(brd);
					break;
				}
			}
			notifyDataSetChanged();
		}
	}
	@Override
	public Object getItem(int position) {
		return (source==null || source.size()==0) ? new SkyDataMap() : source.get(position);
	}
	@Override
	public long getItemId(int position) {
		return (source==null || source.size()==0) ? 0L : source.get(position).getAsInt("BRD_SEQ");
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int cpos= position;
		// The parent list view is handed to SkyEvent as its first argument, along with the clicked
		// view.
		final View cview= parent;
		
		// The no-data row is inflated anew on every call and never reused.
		if(source==null || source.size()==0) {
			LayoutInflater inflater= (LayoutInflater)base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView= inflater.inflate(R.layout.row_nodata, null);
			
			TextView tvText= (TextView)convertView.findViewById(R.id.tvText);
			tvText.setText(R.string.senten_nodata);
			
		} else {
			// A recycled view without ivUsrImg is inflated again as row_board_tit, so a row of
			// another layout is not filled in.
			if(convertView==null || convertView.findViewById(R.id.ivUsrImg)==null) {
				LayoutInflater inflater= (LayoutInflater)base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView= inflater.inflate(R.layout.row_board_tit, null);
			}

        	final SkyDataMap one= (SkyDataMap)this.getItem(position);
        	View layRow= convertView.findViewById(R.id.layRow);
        	ImageView ivImg= (ImageView)convertView.findViewById(R.id.ivImg);
        	ImageView ivPlay= (ImageView)convertView.findViewById(R.id.ivPlay);
        	TextView tvNick= (TextView)convertView.findViewById(R.id.tvNick);
        	TextView tvEtc= (TextView)convertView.findViewById(R.id.tvEtc);
        	ImageView ivSns= (ImageView)convertView.findViewById(R.id.ivSns);
        	TextView tvTime= (TextView)convertView.findViewById(R.id.tvTime);
        	View layGeo= convertView.findViewById(R.id.layGeo);
        	TextView tvDistance= (TextView)convertView.findViewById(R.id.tvDistance);
        	TextView tvGood= (TextView)convertView.findViewById(R.id.tvGood);
        	TextView tvSat= (TextView)convertView.findViewById(R.id.tvSat);
        	
        	TextView tvBrdknd= (TextView)convertView.findViewById(R.id.tvBrdknd);
        	TextView tvCnt= (TextView)convertView.findViewById(R.id.tvCnt);
        	View butBsPlay= convertView.findViewById(R.id.butBsPlay);
            View layUsr= convertView.findViewById(R.id.layUsr);
            View layEtcs= convertView.findViewById(R.id.layEtcs);
            TextView tvRedNum= (TextView)convertView.findViewById(R.id.tvRedNum);

        	// Stays empty for SNS rows and when bypass mode is on; otherwise it is "/" plus the
        	// male word, or the female word for any SEX other than M.
        	String etcst= "";
        	boolean isSns= one.getAsString("BRD_KND_CD").startsWith("SNS");
        	if(isSns) {
        		ivSns.setVisibility(View.VISIBLE);
        		if(one.isEqual("SNS_KND", "TWIT"))
        			ivSns.setImageResource(R.drawable.twitter );
        		else if(one.isEqual("SNS_KND", "FAC"))
        			ivSns.setImageResource(R.drawable.facebook );
        		else if(one.isEqual("SNS_KND", "INSTA"))
        			ivSns.setImageResource(R.drawable.instagram );
        		// SNS rows show the account id, while other rows show NICK.
        		tvNick.setText(one.getAsString("USR_ID"));
        	}
        	else {
        		ivSns.setVisibility(View.GONE);
        		if(!doc.git().isByPass()) {
            		if(one.isEqual("SEX", "M")) 
            			etcst= "/"+Util.getString(R.string.word_male) + " ";
            		else
            			etcst= "/"+Util.getString(R.string.word_female) + " ";
        		}
        		tvNick.setText(one.getAsString("NICK"));
        	}
        	// Geo rows replace this count with POS_NM.
        	tvCnt.setText(one.getAsString("CNT"));
        	
        	if(one.isEqual("GEO_YN", "Y")) {
        		layGeo.setVisibility(View.VISIBLE);
        		tvCnt.setText(one.getAsString("POS_NM"));
        		if(LocationWorker.hasLocationPermission(base)) {
        			tvDistance.setVisibility(View.VISIBLE);
	        		Location location= LocationWorker.getInstance().getCurrentLocation();
	        		// Casts the context to LocationObsInterface and registers it as an observer on
	        		// every bind, so the context must implement that interface.
	        		LocationWorker.getInstance().addLocationObserver((LocationObsInterface)base);
	        		String dist_st= "- -";
	        		// Any exception while parsing the coordinates or measuring the distance leaves
	        		// the "- -" placeholder.
	        		try {
		        		Location oneloc= new android.location.Location("gps");
		        		// The coordinates are parsed as float, so they keep only about seven
		        		// significant digits.
		        		oneloc.setLatitude(Float.parseFloat(one.getAsString("POS_LAT")));
		        		oneloc.setLongitude(Float.parseFloat(one.getAsString("POS_LOG")));
		        		dist_st= Util.getDistanceSt(oneloc.distanceTo(location));

		        	} catch(Exception e) { }
	        		tvDistance.setText(dist_st);
        		} else {
        			tvDistance.setVisibility(View.GONE);
        		}
        	} else {
        		layGeo.setVisibility(View.GONE);
        	}
        	tvSat.setText(one.getAsString("SAT_NUM"));
        	tvGood.setText(one.getAsString("FAC_NUM"));
        	
        	// The kind label appears only when showKnd is on and the code resolves to a known
        	// board kind.
        	SkyDataMap brdknd= doc.git().getBrdKnd(one.getAsString("BRD_KND_CD"));
        	if(brdknd==null || !showKnd) {
        		tvBrdknd.setVisibility(View.GONE);
        	} else {
        		tvBrdknd.setVisibility(View.VISIBLE);
        		tvBrdknd.setText(brdknd.getAsString("BRD_KND_ST"));
        	}
        	if(showDtm)
        		tvTime.setVisibility(View.VISIBLE);
        	else
        		tvTime.setVisibility(View.GONE);
        	
        	// Reset first because views are reused. The image source is picked in order:
        	// MDA_IMG_SEQ, then the MOV_ID video (which shows the play overlay), then the title
        	// URL for WW kinds, and otherwise noimage.
        	ivPlay.setVisibility(View.GONE);
        	if(one.checkSt("MDA_IMG_SEQ")) {
	        	ChangImgLoader.getInstance().addToList(one.getAsString("MDA_IMG_SEQ"), 
	        			ivImg, R.string.BrdThumbImgUrl, this, 100);
        	} else if(one.checkSt("MOV_ID")) {
        		YoutubeInfoLoader.getInstance().addToList(one.getAsString("MOV_ID"), ivImg);
        		ivPlay.setVisibility(View.VISIBLE);
        	} else if(one.getAsString("BRD_KND_CD").startsWith("WW") ) {
        		if(one.checkSt("TIT")) {
        			// the title itself is taken as the image's full URL
        			ChangImgLoader.getInstance().addToList(one.getAsString("TIT"), ivImg, ChangImgLoader.FULL_URL, this, 100);
        		} else {
        			ivImg.setImageResource(R.drawable.noimage );
        		}
        	} else {
        		ivImg.setImageResource(R.drawable.noimage );
    		}
        	
        	// The global date string is used when present, otherwise REG_DTM_ST.
        	if(one.checkSt("REG_DTM_ST_GLB"))
        		tvTime.setText(Util.getString(one.getAsString("REG_DTM_ST_GLB")));
        	else
        		tvTime.setText(Util.getString(one.getAsString("REG_DTM_ST")));
        	tvEtc.setText(etcst);

            // WW rows hide the user and extra-info sections.
            if(one.getAsString("BRD_KND_CD").startsWith("WW") ) {
                layEtcs.setVisibility(View.GONE);
                layUsr.setVisibility(View.GONE);
            } else {
                layEtcs.setVisibility(View.VISIBLE);
                layUsr.setVisibility(View.VISIBLE);
            }
            tvRedNum.setText(Util.getString(R.string.word_lread)+":"+one.getAsString("RED_NUM"));
            
        	// MM rows with a home URL show the play button and hide the same sections, overriding
        	// the step above. The icon shows pause when BsUtil reports this row as the one now
        	// playing.
        	if(one.getAsString("BRD_KND_CD").startsWith("MM") && one.checkSt("HOM_URL")) {
        		butBsPlay.setVisibility(View.VISIBLE);
        		layEtcs.setVisibility(View.GONE);
                layUsr.setVisibility(View.GONE);

        		ImageView ivBsPlay= (ImageView)convertView.findViewById(R.id.ivBsPlay);
        		if(BsUtil.getInstance().isThis(one))
        			ivBsPlay.setImageResource(R.drawable.btn_bs_pause);
        		else
        			ivBsPlay.setImageResource(R.drawable.btn_bs_play);
        		// Both click handlers send the same event shape; the listener tells them apart by
        		// the clicked view inside the SkyEvent.
        		butBsPlay.setOnClickListener(new View.OnClickListener() {
        			@Override  public void onClick(View v) {
        				SkyEvent se= new SkyEvent(cview, v, cpos, one);
            			if(osl!=null) osl.OnSkyEvent(se);
        			}
        		});
        	} else {
        		butBsPlay.setVisibility(View.GONE);
        	}

        	// Set again on every bind so the captured row and position match the current data, not
        	// a recycled row's.
        	layRow.setOnClickListener(new View.OnClickListener() {
        		@Override  public void onClick(View v) {
        			SkyEvent se= new SkyEvent(cview, v, cpos, one);
        			if(osl!=null) osl.OnSkyEvent(se);
        		}
        	});
		}
		return convertView;
	}
	@Override
	public Context getContext() {
		return base;
	}
	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap, int urlid) {
		if(urlid==R.string.prfThumbImgUrl) {
			bitmap= Util.getCircledBitmap(bitmap);
		} else if(urlid==R.string.snsPrfImgUrl) {
			bitmap= Util.getCircledBitmap(bitmap);
		}
		return bitmap;
	}

	@Override
	public int changCacheSecond(int urlid) {
		// Profile thumbnails use their own cache lifetime from resources, and every other kind
		// uses the default lifetime.
		return (urlid==R.string.prfThumbImgUrl) 
				? base.getResources().getInteger(R.integer.prfImgAliveSeconds)
				: base.getResources().getInteger(R.integer.defaultImgAliveSeconds);
	}
	@Override
	public void changAfterApplyProcess(Bitmap bitmap, View v, int urlid) {
		ImageView imgview;
		if(urlid==R.string.prfThumbImgUrl) {
			if(v!=null && v.findViewById(R.id.prsUsrImg)!=null) {
				// The progress view is hidden even when the bitmap is null, leaving the old image
				// in place.
				v.findViewById(R.id.prsUsrImg).setVisibility(View.GONE);
				if(bitmap!=null) {
					imgview= (ImageView)v.findViewById(R.id.ivUsrImg);
					imgview.setImageBitmap(bitmap);
				}
			}
		} else if(urlid==R.string.snsPrfImgUrl) {
			if(v!=null && v.findViewById(R.id.prsUsrImg)!=null) {
				v.findViewById(R.id.prsUsrImg).setVisibility(View.GONE);
				if(bitmap!=null) {
					imgview= (ImageView)v.findViewById(R.id.ivUsrImg);
					imgview.setImageBitmap(bitmap);
				}
			}
		} else if(urlid==R.string.BrdThumbImgUrl || urlid==ChangImgLoader.FULL_URL) {
			// A null bitmap or view leaves the image as it is.
			if(bitmap!=null && v!=null) {
				((ImageView)v).setImageBitmap(bitmap);
				
			}

		}
	}
}
