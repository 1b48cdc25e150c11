// Stand-in for the SlidingMenu library: a small working replacement. attachToActivity wraps the
// activity's content in this frame; the menu view (from setMenu) lies over the content at the left,
// with a dimmed backdrop (setFadeDegree) that closes it when tapped. toggle shows or hides both.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private final View backdrop;
	private View menu = null;
	private int behindWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

	public SlidingMenu(Context context) {
		super(context);
		backdrop = new View(context);
		backdrop.setVisibility(GONE);
		backdrop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { toggle(); }
		});
		setFadeDegree(0.33f);
	}

	public void setMode(int mode) { }
	public void setTouchModeAbove(int mode) { }
	public void setTouchModeBehind(int mode) { }

	public void setBehindWidthRes(int dimenRes) {
		behindWidth = getContext().getResources().getDimensionPixelSize(dimenRes);
		if (menu != null) menu.setLayoutParams(menuParams());
	}

	public void setFadeDegree(float degree) {
		backdrop.setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0));
	}

	/** Moves the activity's content views into this frame, and puts this frame in their place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child);
		}
		addView(backdrop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		if (menu != null) removeView(menu);
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		menu.setClickable(true);
		menu.setVisibility(GONE);
		addView(menu, menuParams());
	}

	public View getMenu() { return menu; }

	public boolean isMenuShowing() { return menu != null && menu.getVisibility() == VISIBLE; }

	public void toggle() {
		if (menu == null) return;
		int v = isMenuShowing() ? GONE : VISIBLE;
		backdrop.setVisibility(v);
		menu.setVisibility(v);
	}

	public void toggle(boolean animate) { toggle(); }

	private LayoutParams menuParams() {
		return new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT);
	}
}
