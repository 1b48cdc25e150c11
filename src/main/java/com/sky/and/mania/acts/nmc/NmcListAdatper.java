/*
 * Feeds a list view with conversation-request rows, each a SkyDataMap whose NMC_FLG of ASK, ASKD,
 * ING or EXT picks the icon, a two-colour header and which action buttons show. Rows are replaced
 * through setList or appended through addAll, and both end in notifyDataSetChanged, whose override
 * reloads the badge list from the local database before the list redraws. hasBadge matches a row's
 * NMC_SEQ against that badge list and marks the match USED, so setList can then delete each badge
 * that no row claimed. Clicks on the photo, the row and each button are wrapped in a SkyEvent and
 * passed to the one listener set by setOnSkyListener.
 */
package com.sky.and.mania.acts.nmc;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.CodeData;
import com.sky.and.util.DefaultChangImgHandler;
import com.sky.and.util.Util;

public class NmcListAdatper extends BaseAdapter {
	
	public String tag=getClass().getName();
	
	/**
	 * Rows shown by the list; it is cleared and refilled in place, never replaced, so the
	 * reference returned by getSource keeps pointing at the rows being drawn.
	 */
	private SkyDataList source=new SkyDataList();
	/**
	 * Receives every click event built in getView; while it is null, clicks are dropped.
	 */
	private OnSkyListener osl=null;
	private boolean hasMore=true;
	private Context base;
	
	/**
	 * Code tables loaded once in the constructor, used with CodeData.getCdSt to turn TAR_LOC_CD
	 * and TAR_PUR_CD into the text shown in the row.
	 */
	private SkyDataList locds=null;
	private SkyDataList purds=null;
	
	/**
	 * Badge rows from the selectNmcForBadge query; replaced on every notifyDataSetChanged, and
	 * hasBadge writes USED=Y into the entries it matches.
	 */
	private SkyDataList badges=new SkyDataList();
	
	public NmcListAdatper(Context base) {
		this.base=base;
		this.locds=CodeData.getLoc();
		this.purds=CodeData.getMmcPur();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Reloading before the base class asks the list to redraw means each redraw checks rows
		// against the badges currently in the database; addAll and removeAll both come through
		// here.
		this.badges=DbHelper.getInstance().selectForList("selectNmcForBadge");
		super.notifyDataSetChanged();
	}
	
	/**
	 * Scans for the first badge whose NMC_SEQ equals the given value and, as a side effect that
	 * setList relies on, marks it USED=Y; returns false when nothing matches or the badge list is
	 * null.
	 */
	private boolean hasBadge(String nmc_seq){
		if(this.badges!=null){
			
			for (int i = 0; i < this.badges.size(); i++) {
				if(this.badges.get(i).isEqual("NMC_SEQ", nmc_seq)){
					this.badges.get(i).put("USED","Y");
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	
	public SkyDataList getSource() {
		return source;
	}
	
	public void setOnSkyListener(OnSkyListener osl) {
		this.osl = osl;
	}
	
	@Override
	public int getCount() {
		// An empty list still reports one row so getView can draw the no-data placeholder: zero
		// rows give 1, three rows give 3.
		return this.source==null||this.source.size()==0?1:this.source.size();
	}
	
	/**
	 * Replaces the rows and prunes badges no row refers to, returning true when at least one was
	 * deleted. For example, rows with NMC_SEQ 1 and 2 against badges 2 and 5 mark badge 2 USED,
	 * delete badge 5 through deleteNmcAlm and return true.
	 */
	public boolean setList(SkyDataList list) {
		this.source.clear();
		// addAll ends in notifyDataSetChanged, so the marking below runs against the badge list
		// just read from the database.
		this.addAll(list);
		//체크하여 badges삭제..
		for (int i = 0; i < list.size(); i++) {
			
			hasBadge(list.get(i).getAsString("NMC_SEQ"));
			
		}
		boolean need=false;
		
		// Each badge left without USED=Y after the marking pass is deleted from the database.
		for (int i = 0; i < this.badges.size(); i++) {
			if(!this.badges.get(i).isEqual("USED", "Y")){
				
				DbHelper.getInstance().excuteSql("deleteNmcAlm", this.badges.get(i),true);
				need=true;
			}
		}
		
		return need;
	}
	
	public void removeAll() {
		this.source.clear();
		this.notifyDataSetChanged();
	}
	
	public void addAll(SkyDataList list) {
		this.source.addAll(list);
		this.notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		// While the list is empty, a new empty map is returned so the placeholder position never
		// indexes into the list.
		return this.source==null||this.source.size()==0? new SkyDataMap() : this.source.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Resource flag read on the first getView and cached afterwards; the value N leaves the
	 * location out of the age and sex text.
	 */
	private String nmc_loc_yn=null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Click events carry the parent list view rather than the row, together with the position
		// and row data captured here.
		final View cview=parent;
		final int cpos=position;
		View mView = convertView;
		
		// The placeholder row is inflated anew on each call and convertView is ignored.
		if (this.source == null || this.source.size() == 0) {
			
			LayoutInflater Inflater = (LayoutInflater) base
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = Inflater.inflate(R.layout.row_nodata, null);
			
			TextView tvText = (TextView) mView.findViewById(R.id.tvText);
			tvText.setText(Util.getString(R.string.senten_nodata));
			
		} else {
			
			// A recycled view is reused only when it contains ivUsrImg; any other view, such as a
			// placeholder row, is replaced by a fresh row_nmc inflation.
			if (mView == null || mView.findViewById(R.id.ivUsrImg) == null) {
				LayoutInflater Inflater = (LayoutInflater) base
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mView = Inflater.inflate(R.layout.row_nmc, null);
				
			}
			
			// Final so each click listener below reports this row's data.
			final SkyDataMap one = (SkyDataMap) this.getItem(position);
			
			View layRow = mView.findViewById(R.id.layRow);
			ImageView ivUsrImg = (ImageView) mView.findViewById(R.id.ivUsrImg);
			ImageView ivNmcFlg = (ImageView) mView.findViewById(R.id.ivNmcFlg);
			TextView tvTlkNm = (TextView) mView.findViewById(R.id.tvTlkNm);
			TextView tvPurSt = (TextView) mView.findViewById(R.id.tvPurSt);
			TextView tvEtc = (TextView) mView.findViewById(R.id.tvEtc);
			
			TextView tvTlkSts = (TextView) mView.findViewById(R.id.tvTlkSts);
			
			TextView tvAskSt = (TextView) mView.findViewById(R.id.tvAskSt);
			
			
			View butRefuse = mView.findViewById(R.id.butRefuse);
			View butBlock = mView.findViewById(R.id.butBlock);
			
			View butAppr = mView.findViewById(R.id.butAppr);
			View butCancel = mView.findViewById(R.id.butCancel);
			View butExt = mView.findViewById(R.id.butExt);
			
			TextView tvCancelBut = (TextView) mView.findViewById(R.id.tvCancelBut);
			
			View butView = mView.findViewById(R.id.butView);
			TextView tvViewBut = (TextView) mView.findViewById(R.id.tvViewBut);
			
			View tvBadgeNum = mView.findViewById(R.id.tvBadgeNum);
			
			tvTlkSts.setText(one.getAsString("TAR_TLK_STS"));
			
			tvPurSt.setText(CodeData.getCdSt(this.purds, one.getAsString("TAR_PUR_CD")));
			if(this.nmc_loc_yn==null){
				this.nmc_loc_yn=base.getResources().getString(R.string.nmc_loc_yn);
			}
			// With N the text reads like (25/male word); otherwise the location label is appended,
			// as in (25/male word/location label); any TAR_SEX other than M gets the female word.
			if("N".equals(nmc_loc_yn)){
				tvEtc.setText("(" + one.getAsString("TAR_AGE") + "/" + (one.isEqual("TAR_SEX", "M") ? Util.getString(R.string.word_male) : Util.getString(R.string.word_female)) + ")");
			}else{
				
				tvEtc.setText("(" + one.getAsString("TAR_AGE") + "/" + (one.isEqual("TAR_SEX", "M") ? Util.getString(R.string.word_male) : Util.getString(R.string.word_female)) + "/" + CodeData.getCdSt(this.locds, one.getAsString("TAR_LOC_CD")) + ")");
			}
			
			// Queues the profile thumbnail keyed by TAR_SEQ for ivUsrImg through the shared loader
			// and default handler.
			ChangImgLoader.getInstance().addToList(one.getAsString("TAR_SEQ"), ivUsrImg, R.string.prfThumbImgUrl, DefaultChangImgHandler.getInstance(), 200);
			
			// Cleared first because every branch below appends to it, and a recycled view would
			// otherwise keep the previous row's header.
			tvTlkNm.setText("");
			
			// Each branch sets the icon, a header in the mid text colour followed by an ending
			// phrase in its own colour, and the visibility of all six buttons, so a recycled row
			// keeps none of its old button state.
			if (one.isEqual("NMC_FLG", "ASK")) {
				
				ivNmcFlg.setImageResource(R.drawable.ico_nmc_ask);
				
				// The header string resource is given this row's map.
				SpannableStringBuilder sb1 = new SpannableStringBuilder(Util.getString(R.string.form_nmc_asking_header, one));
				sb1.setSpan(new ForegroundColorSpan(base.getResources().getColor(R.color.color_text_mid)), 0, sb1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTlkNm.append(sb1);
				
				SpannableStringBuilder sb2 = new SpannableStringBuilder(" " + Util.getString(R.string.phase_nmc_asking_end));
				
				sb2.setSpan(new ForegroundColorSpan(base.getResources().getColor(R.color.color_green)), 0, sb2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTlkNm.append(sb2);
				
				// In the ASK state only the cancel button shows, with its label set to
				// phase_nmc_ask_cancel.
				butAppr.setVisibility(View.GONE);
				butBlock.setVisibility(View.GONE);
				butRefuse.setVisibility(View.GONE);
				
				butCancel.setVisibility(View.VISIBLE);
				
				butView.setVisibility(View.GONE);
				butExt.setVisibility(View.GONE);
				
				tvAskSt.setText(Util.getString(one.getAsString("ASK_ST")));
				
				tvCancelBut.setText(Util.getString(R.string.phase_nmc_ask_cancel));
				
				
			} else if (one.isEqual("NMC_FLG", "ASKD")) {
				
				ivNmcFlg.setImageResource(R.drawable.ico_nmc_asked);
				
				SpannableStringBuilder sb1 = new SpannableStringBuilder(Util.getString(R.string.form_nmc_asked_header, one));
				sb1.setSpan(new ForegroundColorSpan(
						base.getResources().getColor(R.color.color_text_mid)), 0,
						sb1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTlkNm.append(sb1);
				
				SpannableStringBuilder sb2 = new SpannableStringBuilder(" " + Util.getString(R.string.phase_nmc_asked_end));
				sb2.setSpan(new ForegroundColorSpan(base.getResources()
						.getColor(R.color.color_blue)), 0, sb2.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTlkNm.append(sb2);
				
				
				// In the ASKD state refuse, block and approve show, and the other three are
				// hidden.
				butRefuse.setVisibility(View.VISIBLE);
				butBlock.setVisibility(View.VISIBLE);
				butAppr.setVisibility(View.VISIBLE);
				butCancel.setVisibility(View.GONE);
				butView.setVisibility(View.GONE);
				butExt.setVisibility(View.GONE);
				
				tvAskSt.setText(one.getAsString("ASK_ST"));
				
			} else if (one.isEqual("NMC_FLG", "ING")) {
				
				ivNmcFlg.setImageResource(R.drawable.ico_nmc_ing);
				
				
				
				SpannableStringBuilder sb1 = new SpannableStringBuilder(Util.getString(R.string.form_nmc_ing_header, one));
				sb1.setSpan(new ForegroundColorSpan(base.getResources().getColor(R.color.color_text_mid)), 0, sb1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTlkNm.append(sb1);
				
				SpannableStringBuilder sb2 = new SpannableStringBuilder(" " + Util.getString(R.string.phase_nmc_ing_end));
				sb2.setSpan(new ForegroundColorSpan(base.getResources().getColor(R.color.color_context)), 0, sb2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTlkNm.append(sb2);
				
				butRefuse.setVisibility(View.GONE);
				butBlock.setVisibility(View.GONE);
				butAppr.setVisibility(View.GONE);
				butCancel.setVisibility(View.GONE);
				
				butView.setVisibility(View.VISIBLE);
				butExt.setVisibility(View.VISIBLE);
				
				// When CNT is empty, placeholder text is stored into the row map itself, for an
				// emoticon if EMO_CD is set, else for an image if FIL_SEQ is set, so later draws
				// of this row see the filled CNT.
				if (!one.checkSt("CNT")) {
					
					if (one.checkSt("EMO_CD")) {
						one.put("CNT", Util.getString("[#word_emocon#]"));
					} else if (one.checkSt("FIL_SEQ")) {
						one.put("CNT", "[#word_img#]");
					}
				}
				
				tvAskSt.setText(Util.getString(one.getAsString("CNT")));
				
				tvViewBut.setText(Util.getString(R.string.phase_chag_do));
				
			} else if (one.isEqual("NMC_FLG", "EXT")) {
				
				ivNmcFlg.setImageResource(R.drawable.ico_nmc_ext);
				
				SpannableStringBuilder sb1 = new SpannableStringBuilder(Util.getString(R.string.form_nmc_exit_header, one));
				sb1.setSpan(new ForegroundColorSpan(base.getResources().getColor(R.color.color_text_mid)), 0, sb1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTlkNm.append(sb1);
				
				SpannableStringBuilder sb2 = new SpannableStringBuilder(" " + Util.getString(R.string.phase_nmc_exit_end));
				sb2.setSpan(new ForegroundColorSpan(base.getResources().getColor(R.color.color_text_str)), 0, sb2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTlkNm.append(sb2);
				
				// EXT shows the same two buttons as ING but relabels the view button and the
				// cancel label.
				butRefuse.setVisibility(View.GONE);
				butBlock.setVisibility(View.GONE);
				butAppr.setVisibility(View.GONE);
				butCancel.setVisibility(View.GONE);
				butView.setVisibility(View.VISIBLE);
				butExt.setVisibility(View.VISIBLE);
				
				tvAskSt.setText(Util.getString(one.getAsString("CNT")));
				tvViewBut.setText(Util.getString(R.string.phase_view_cont));
				tvCancelBut.setText(Util.getString(R.string.phase_chag_quit));
				
			}
			
			// All click listeners are alike; the listener tells them apart by the clicked view
			// carried in the SkyEvent.
			ivUsrImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview, v, cpos, one);
					if (osl != null) {
						osl.OnSkyEvent(se);
					}
				}
			});
			
			butAppr.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview, v, cpos, one);
					if (osl != null) {
						osl.OnSkyEvent(se);
					}
				}
			});
			
			butBlock.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview, v, cpos, one);
					if (osl != null) {
						osl.OnSkyEvent(se);
					}
				}
			});
			
			butCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview, v, cpos, one);
					if (osl != null) {
						osl.OnSkyEvent(se);
					}
				}
			});
			
			butRefuse.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview, v, cpos, one);
					if (osl != null) {
						osl.OnSkyEvent(se);
					}
				}
			});
			
			butView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview, v, cpos, one);
					if (osl != null) {
						osl.OnSkyEvent(se);
					}
				}
			});
			
			butExt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview, v, cpos, one);
					if (osl != null) {
						osl.OnSkyEvent(se);
					}
				}
			});
			
			// This call also marks the matching badge USED; the badge marker shows only for rows
			// whose NMC_SEQ has a badge.
			if(this.hasBadge(one.getAsString("NMC_SEQ"))){
				tvBadgeNum.setVisibility(View.VISIBLE);
			}else{
				tvBadgeNum.setVisibility(View.GONE);
			}
			
			layRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SkyEvent se = new SkyEvent(cview, v, cpos, one);
					if (osl != null) {
						osl.OnSkyEvent(se);
					}
				}
			});
		}
		
		return mView;
	}
}
