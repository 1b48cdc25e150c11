/*
 * Draws a tab strip that mirrors a ViewPager, with one ActionToggle per adapter page, and keeps
 * the highlighted tab in step with the current page. setViewPager makes the bar the pager's page
 * listener and calls setUpTabButtons. That method hides the bar for fewer than two pages;
 * otherwise it picks scroll or fixed mode with decideMode and rebuilds atl. Page events go first
 * to an optional outside listener and then to the bar's own handling, while tab clicks are mapped
 * back to page indices through baseId. isViewing gates badge, text and selection updates so they
 * only run once tabs exist.
 */
package com.sky.and.mania.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sky.and.mania.Base.R;
import com.sky.and.util.Util;
import com.sky.and.widgets.JcyHorizontalScrollView;

import java.util.ArrayList;

public class JcyActionBar extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, JcyHorizontalScrollView.OnEndScrollListener {

    private static final String namespace = "http://schemas.android.com/apk/res-auto";
    /**
     * Each tab view gets the id i + baseId, and onClick subtracts baseId to recover the page
     * index.
     */
    private final int baseId = 24323;
    private String tag = getClass().getName();
    private int textsizesp = 16;
    private JcyHorizontalScrollView scrollTabs = null;
    private LinearLayout lstTabsInScr = null;
    private LinearLayout lstTabsOutScr = null;
    private ViewPager vpager = null;
    /**
     * Receives every page event before the bar handles it, because setViewPager occupies the
     * pager's listener slot.
     */
    private ViewPager.OnPageChangeListener ocl = null;
    private String mode;
    /**
     * Orientation recorded at the last rebuild; a rotation is detected by comparing against it.
     */
    private int currentOrientation = 0;
    /**
     * Holds one toggle per page, where the list index equals the page position.
     */
    private ArrayList<ActionToggle> atl = new ArrayList<ActionToggle>();
    /**
     * Set true only after a rebuild that produced at least two tabs.
     */
    private boolean isViewing = false;


    public JcyActionBar(Context context) {
        super(context);
        init(context);
    }


    public JcyActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * A rotation changes the screen width, which can flip decideMode between scroll and fixed, so
     * the tabs are rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation != currentOrientation) {
            setUpTabButtons();
        }
    }


    /**
     * Affects only tabs built by the next rebuild; existing tabs keep their size.
     */
    public void setTextSize(int sp) {
        this.textsizesp = sp;
    }


    /**
     * Blank text and out-of-range indexes are ignored, so this method can set or replace a badge
     * but never clear one.
     */
    public void setBadge(int idex, String st) {
        if (this.isViewing) {
            if (Util.checkSt(st)) {
                if (atl.size() > idex) {
                    atl.get(idex).setBadge(st);
                }
            }
        }
    }


    /**
     * Null or blank becomes "", and the toggle is only updated when the text differs, which avoids
     * needless redraws.
     */
    public void setText(int idex, String st) {
        if (this.isViewing) {
            if (atl.size() > idex) {
                if (!Util.checkSt(st)) st = "";
                if (!st.equals(atl.get(idex).getText())) {
                    atl.get(idex).setText(st);
                }
            }
        }
    }


    /**
     * In scroll mode, when the current tab sticks out of the visible window [scrollX, scrollX +
     * width], the strip scrolls to the tab's left edge plus the swipe fraction of its width. For
     * example, left 300, width 120 and offset 0.5 give scrollTo(360).
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.ocl != null) this.ocl.onPageScrolled(position, positionOffset, positionOffsetPixels);

        if (this.isViewing) {
            PagerAdapter pa = this.vpager.getAdapter();

            if (pa.getCount() >= 2) {
                if ("scroll".equals(this.mode)) {
                    int sstartx = this.scrollTabs.getScrollX();
                    int sendx = sstartx + this.scrollTabs.getWidth();

                    View targetv = this.atl.get(position).getView();
                    int width = targetv.getWidth();
                    int x = targetv.getLeft();

                    if (sstartx > x || sendx < x + width) {
                        int tox = (int) (x + ((float) width * positionOffset));
                        this.scrollTabs.scrollTo(tox, 0);
                    }
                }
            }
        }
    }


    /**
     * Moves the highlight after forwarding, so the outside listener sees the event first.
     */
    public void onPageSelected(int position) {
        if (this.ocl != null) this.ocl.onPageSelected(position);
        if (this.isViewing) {
            moveTabTo(position);
        }
    }


    public void onPageScrollStateChanged(int state) {
        if (this.ocl != null) this.ocl.onPageScrollStateChanged(state);
    }


    /**
     * Call after the adapter's page count or titles change, so the tabs are rebuilt from the
     * adapter.
     */
    public void notifyData() {
        setUpTabButtons();
    }


    /**
     * Tabs are cleared first, so passing null empties the strip; its visibility stays unchanged
     * because no rebuild runs.
     */
    public void setViewPager(ViewPager adt) {
        this.lstTabsInScr.removeAllViews();
        this.lstTabsOutScr.removeAllViews();
        this.atl.clear();

        this.vpager = adt;

        if (this.vpager != null) {
            this.vpager.setOnPageChangeListener(this);
            setUpTabButtons();
        }
    }


    /**
     * Requires a pager to have been set.
     */
    public int getCurrentIdx() {
        return this.vpager.getCurrentItem();
    }


    /**
     * Each early exit hides the bar and leaves isViewing false, so later badge, text and page
     * updates do nothing until a successful rebuild.
     */
    private void setUpTabButtons() {
        this.isViewing = false;
        this.lstTabsInScr.removeAllViews();
        this.lstTabsOutScr.removeAllViews();
        this.atl.clear();

        this.currentOrientation = this.getResources().getConfiguration().orientation;

        if (this.vpager == null) {
            this.setVisibility(View.GONE);
            return;
        }
        PagerAdapter pa = this.vpager.getAdapter();
        if (pa == null) {
            this.setVisibility(View.GONE);
            return;
        }

        int tabcount = pa.getCount();
        if (tabcount < 2) {
            this.setVisibility(View.GONE);
            return;
        } else {
            this.setVisibility(View.VISIBLE);
        }


        this.isViewing = true;

        // The tab for the pager's current page starts selected.
        int initidx = 0;
        if (this.vpager != null && this.vpager.getCurrentItem() >= 0) {
            initidx = this.vpager.getCurrentItem();
        }

        decideMode(pa);

        // Only the container for the chosen mode stays visible; the other is hidden.
        LinearLayout lstTabs = null;
        if ("scroll".equals(this.mode)) {
            lstTabsOutScr.setVisibility(View.GONE);
            scrollTabs.setVisibility(View.VISIBLE);
            lstTabs = lstTabsInScr;
        } else {
            lstTabsOutScr.setVisibility(View.VISIBLE);
            scrollTabs.setVisibility(View.GONE);
            lstTabs = lstTabsOutScr;
        }


        Log.d(tag, "private void setUpTabButtons()");
        for (int i = 0; i < tabcount; i++) {

            CharSequence title = pa.getPageTitle(i);

            String textst = Util.getString(title == null ? "" : title.toString());

            ActionToggle tb = new ActionToggle(this, textst, this.textsizesp, this.mode, (i == initidx));
            this.atl.add(tb);

            tb.getView().setId(i + baseId);

            // Scroll row tabs wrap their text. Fixed row tabs get width 0 with weight 1, so with 4
            // pages each takes a quarter of the row.
            if (lstTabs.getId() == R.id.lstTabsInScr) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tb.getView().setLayoutParams(lp);
                lstTabs.addView(tb.getView());
                tb.getView().setOnClickListener(this);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.weight = 1.0f;
                tb.getView().setLayoutParams(lp);
                lstTabs.addView(tb.getView());
                tb.getView().setOnClickListener(this);
            }
        }

    }


    /**
     * Measures the tightest pixel bounds of the widest title at the tab text size, converted from
     * sp with scaledDensity. It then splits the full display width, not the bar's own width,
     * evenly across pages. Fixed mode is chosen only when one share exceeds that title width plus
     * 10dp. For example, 1080px over 4 pages gives 270; a widest title of 200 plus 30px (10dp at
     * density 3) is 230, so the mode is fixed.
     */
    private void decideMode(PagerAdapter pa) {
        // 전체 탭의 최소 글자수 보다 해당 디바이스의 전체 넓이가 작은 경우 scroll mode
        // 넓이가 넓으면, object 가 고르게 퍼지도록 fixed mode

        Paint paint = new Paint();
        int maxwidth = 0;
        Rect bounds = new Rect();
        float textSize = this.textsizesp * this.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);

        for (int i = 0; i < pa.getCount(); i++) {
            String title = pa.getPageTitle(i) == null ? "" : pa.getPageTitle(i).toString();

            float text_width = paint.measureText(title);

            paint.getTextBounds(title, 0, title.length(), bounds);

            if (maxwidth < bounds.width()) {
                maxwidth = bounds.width();
            }
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int swidth = displayMetrics.widthPixels;

        float widthforone = (float) swidth / (float) pa.getCount();

        if (widthforone > (float) Util.dpToPixel(10, this.getContext()) + (float) maxwidth) {
            mode = "fixed";
        } else {
            mode = "scroll";
        }
    }


    /**
     * The index comes from the view id minus baseId. Changing the pager item without animation
     * fires onPageSelected, which then moves the highlight.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        int idx = id - baseId;
        Log.d(tag, "tab clicked : " + (idx + 1));
        if (idx < atl.size()) {
            if (this.vpager.getCurrentItem() != idx) {
                this.vpager.setCurrentItem(idx, false);
            }
        }
    }


    /**
     * Set this instead of the pager's own listener, because setViewPager replaces the pager's
     * listener with the bar.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener ocl) {
        this.ocl = ocl;
    }


    /**
     * Turns on the tab at idx and off every other tab. setOnOff redraws only tabs whose state
     * actually changes, and needchange only drives a log line.
     */
    private void moveTabTo(int idx) {
        boolean needchange = false;
        for (int i = 0; i < atl.size(); i++) {
            if (idx == i) {
                if (!atl.get(i).getOnOff()) {
                    atl.get(i).setOnOff(true);
                    needchange = true;
                }
            }

            if (idx != i) {
                if (atl.get(i).getOnOff()) {
                    atl.get(i).setOnOff(false);
                }
            }

        }

        if (needchange) {
            Log.d(tag, "tab need change");
        }
    }


    private void checkSelectedTabView(int idx) {
        View view = atl.get(idx).getView();

        Log.d(tag, "scrollTabs.getScrollX():" + this.scrollTabs.getScrollX() + ",view.getLeft() : " + view.getLeft());
        if (this.scrollTabs.getScrollX() > view.getLeft()) {

        }
    }


    /**
     * Inflates the bar layout directly into this LinearLayout, then binds the child containers.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.w_jcy_actionbar, this);

        setUpLayout();
    }


    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.w_jcy_actionbar, this);

        setUpLayout();
    }


    public void onEndScroll() {
        Log.d(tag, "public void onEndScroll()");
    }


    /**
     * Binds the scroll view and both tab rows, which every rebuild relies on, and registers for
     * end-of-scroll callbacks, which are only logged.
     */
    private void setUpLayout() {
        this.scrollTabs = (JcyHorizontalScrollView) this.findViewById(R.id.scrollTabs);
        this.lstTabsInScr = (LinearLayout) this.findViewById(R.id.lstTabsInScr);
        this.lstTabsOutScr = (LinearLayout) this.findViewById(R.id.lstTabsOutScr);

        this.scrollTabs.setOnEndScrollListener(this);
    }


}
