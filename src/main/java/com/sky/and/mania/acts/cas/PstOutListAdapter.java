/*
 * Backs a ListView with rows held in a SkyDataList, binding each row's CASH, ASK_DTM_ST, AMT and
 * FLG_ST values into a row_pst_out view, and shows a single no-data row when the list is empty.
 * setList, addAll and removeAll change the rows and refresh the list. getLastSeq, getLastOne and
 * the hasMore flag expose paging state to a caller that loads rows page by page. A tap on a row is
 * wrapped in a SkyEvent carrying the position and that row's map, and handed to the listener set
 * through setOnSkyListener.
 */
package com.sky.and.mania.acts.cas;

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
import com.sky.and.util.Util;

public class PstOutListAdapter extends BaseAdapter {
    public String tag = getClass().getName();

    private Context base;
    private SkyDataList source = new SkyDataList();
    private OnSkyListener osl = null;

    /**
     * Starts true and is only stored here for the caller; nothing in the adapter reads it.
     */
    private boolean hasMore = true;


    public SkyDataList getSource(){
        return source;
    }
    /**
     * Returns the PST_OUT_SEQ of the final row as a string, or null when there are no rows or that
     * row fails checkSt for the key.
     */
    public String getLastSeq(){
        String s = null;
        if(source!=null){
            if(source.size()!=0){
                SkyDataMap lastmap = source.get(source.size()-1);
                if(lastmap.checkSt("PST_OUT_SEQ")) s = lastmap.getAsString("PST_OUT_SEQ");
            }
        }

        return s;
    }
    public SkyDataMap getLastOne(){
        if(source!=null){
            if(source.size()!=0){
                return source.get(source.size() - 1);
            }
        }

        return null;
    }

    public void setHasMore(boolean b){
        hasMore = b;
    }
    public boolean getHasMore(){
        return hasMore;
    }


    public PstOutListAdapter(Context c) {
        super();
        base = c;
    }
    public void setOnSkyListener(OnSkyListener l){
        osl = l;
    }
    @Override
    public int getCount() {
        // An empty list still reports one item, the placeholder row built in getView, so
        // getSource().size() is the real row count.
        if(source==null) return 1;
        if(source.size()==0) return 1;
        return source.size();
    }
    /**
     * Replacing is a clear followed by addAll, so the list is refreshed once, by addAll.
     */
    public void setList(SkyDataList o){
        source.clear();
        addAll(o);
    }
    public void removeAll(){
        source.clear();
        notifyDataSetChanged();
    }
    public void addAll(SkyDataList o){
        source.addAll(o);
        notifyDataSetChanged();
    }
    @Override
    public Object getItem(int position) {
        // Returns a new empty map while the list is empty, matching the single placeholder
        // position, so position 0 can always be answered.
        if(source==null) return new SkyDataMap();
        if(source.size()==0) return new SkyDataMap();
        return source.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The placeholder is inflated fresh on every call; convertView is not reused in this
        // branch.
        if(source==null || source.size()==0){
            LayoutInflater inflater = (LayoutInflater)base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_nodata, null);
            TextView tvText = (TextView)convertView.findViewById(R.id.tvText);
            tvText.setText(Util.getString(R.string.senten_nodata));
        }else {
            // A recycled view is reused only when it has a tvCnt child; any other view is replaced
            // by a freshly inflated row_pst_out.
            if (convertView == null||convertView.findViewById(R.id.tvCnt)==null) {
                LayoutInflater inflater = (LayoutInflater) base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_pst_out, null);
            }
            final View cview = parent;

            final SkyDataMap one = (SkyDataMap) (getItem(position));
            final int cpos = position;

            View layRow = convertView.findViewById(R.id.layRow);
            TextView tvCash = (TextView)convertView.findViewById(R.id.tvCash);
            TextView tvTime = (TextView)convertView.findViewById(R.id.tvTime);
            TextView tvFlg = (TextView)convertView.findViewById(R.id.tvFlg);
            ImageView ivAmt = (ImageView)convertView.findViewById(R.id.ivAmt);
            TextView tvAmt = (TextView)convertView.findViewById(R.id.tvAmt);

            tvCash.setText("입금될 금액 : "+Util.currencyNumber(one.getAsString("CASH"))+" 원");
            tvTime.setText(Util.getString(one.getAsString("ASK_DTM_ST")));
            tvAmt.setText(Util.currencyNumber(one.getAsString("AMT")));
            tvFlg.setText(one.getAsString("FLG_ST"));

            // A new listener is set on every bind, so a recycled row fires with the position and
            // map it currently shows; with no listener set, taps do nothing.
            layRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkyEvent se = new SkyEvent(cview, v, cpos, one);
                    if (osl != null) osl.OnSkyEvent(se);
                }
            });

        }

        return convertView;
    }
}
