/*
 * Builds one tab for JcyActionBar by inflating a tab layout, sizing it for the bar's mode and
 * drawing its label, selected styling and badge. The constructor runs init, which applies the text
 * size and layout params and stores text and state. init then calls setUpLayout, which binds the
 * child views and calls setupUi. Every setter redraws through setupUi, so the views must be bound
 * before any setter is called.
 */
package com.sky.and.mania.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sky.and.mania.Base.R;
import com.sky.and.util.Util;

public class ActionToggle {


    private String tag = getClass().getName();
    private String text;
    private boolean onoff = false;
    private String badgest = null;
    private View myView = null;
    private TextView tvText = null;
    private TextView tvBadge = null;
    private View vLine = null;
    private String mode = null;
    private JcyActionBar bar = null;


    /**
     * mode is the bar's decided layout mode; "scroll" gets wrap-content tabs with side margins,
     * and any other value, null included, fills the parent width.
     */
    public ActionToggle(JcyActionBar base, String txt, int ssp, String mode, boolean onff) {
        this.bar = base;
        this.mode = mode;
        init(txt, ssp, onff);
    }


    private void init(String txt, int ssp, boolean onff) {
        LayoutInflater inflater = (LayoutInflater) this.bar.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.myView = inflater.inflate(R.layout.w_action_toggle, null);

        // A size of zero or below keeps the size set in the layout; tvText is looked up here
        // because setUpLayout has not bound it yet.
        if (ssp > 0) {
            this.tvText = (TextView) this.myView.findViewById(R.id.tvText);
            this.tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ssp);
        }

        // Both branches give the tab weight 1 with zero height, so it stretches vertically; only
        // the width rule differs between modes.
        if ("scroll".equals(this.mode)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            lp.weight = 1.0f;
            this.myView.findViewById(R.id.layRelay).setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1.0f;
            this.myView.findViewById(R.id.layRelay).setLayoutParams(lp);
        }

        this.text = txt;
        this.onoff = onff;

        setUpLayout();
    }


    /**
     * Zero or negative clears the badge; for example 3 shows "3" and 0 hides it.
     */
    public void setBadgeNumber(int num) {
        if (num > 0) {
            this.badgest = String.valueOf(num);
        } else {
            this.badgest = null;
        }

        setupUi();
    }


    /**
     * Blank or null input clears the badge, as judged by Util.checkSt.
     */
    public void setBadge(String st) {
        if (Util.checkSt(st)) {
            this.badgest = st;
        } else {
            this.badgest = null;
        }

        setupUi();
    }


    public void setText(String text) {
        this.text = text;
        setupUi();
    }


    public String getText() {
        return text;
    }


    /**
     * Redraws everything from the fields. A selected tab gets bold text, the select color and a
     * visible underline. An unselected tab uses INVISIBLE for the underline, so the line still
     * takes up space and the tab height stays the same. The badge is hidden first and shown again
     * only when badgest is non-blank.
     */
    private void setupUi() {
        if (this.text != null) {
            this.tvText.setText(this.text);
        } else {
            this.tvText.setText("");
        }

        if (this.onoff) {
            this.tvText.setTypeface(Typeface.DEFAULT_BOLD);
            this.tvText.setTextColor(this.bar.getContext().getResources().getColor(R.color.TabSelectTextColor));
            this.vLine.setVisibility(View.VISIBLE);
        } else {
            this.tvText.setTypeface(Typeface.DEFAULT);
            this.tvText.setTextColor(this.bar.getContext().getResources().getColor(R.color.TabTextColor));
            this.vLine.setVisibility(View.INVISIBLE);
        }

        this.tvBadge.setVisibility(View.GONE);
        if (Util.checkSt(this.badgest)) {
            Log.d(tag, "BADGE ST : " + this.badgest);
            this.tvBadge.setText(this.badgest);
            this.tvBadge.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Redraws only on a real change, so repeated calls with the same state cost nothing.
     */
    public void setOnOff(boolean b) {
        if (this.onoff != b) {
            this.onoff = b;
            setupUi();
        }
    }


    public boolean getOnOff() {
        return this.onoff;
    }


    public View getView() {
        return myView;
    }


    /**
     * In scroll mode, tvText gets 15dp left and right margins so that wrap-content tabs do not
     * touch each other. The cast requires tvText's parent in the layout to be a RelativeLayout.
     */
    private void setUpLayout() {
        this.tvText = (TextView) this.myView.findViewById(R.id.tvText);
        if ("scroll".equals(this.mode)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.tvText.getLayoutParams();
            int px = Util.dpToPixel(15, this.bar.getContext());
            lp.setMargins(px, 0, px, 0);
            this.tvText.setLayoutParams(lp);
        }
        this.vLine = this.myView.findViewById(R.id.vLine);
        this.tvBadge = (TextView) this.myView.findViewById(R.id.tvBadgeNum);
        setupUi();
    }


}
