/*
 * Base activity for the app's screens. It builds an optional left sliding main menu from the
 * shared menu list and turns menu entries into activity launches, sometimes showing an
 * interstitial ad first. It keeps one static pointer to the resumed screen and applies a restart
 * flag across all screens. It also drives the banner and interstitial ads and the two pay-point
 * web calls. onResume runs a fixed sequence: restart and login checks, pending notice navigation,
 * wake lock, liveness check, registering the current screen, menu and badge refresh, ads, the
 * subclass doResume, then the timed notice popup. Every web result passes through
 * webResultCallback before reaching doWebResultCallback.
 */
package com.sky.and.mania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admixer.AdInfo;
import com.admixer.AdView;
import com.admixer.InterstitialAd;
import com.admixer.InterstitialAdListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.acts.Starter;
import com.sky.and.mania.acts.common.WebShow;
import com.sky.and.mania.acts.etcs.NoticeView;
import com.sky.and.mania.acts.talk.MyInfo;
import com.sky.and.mania.widget.MainMenuAdapter;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.net.WebServiceCallback;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ChangImgLoaderInterface;
import com.sky.and.util.Util;
import com.sky.and.widgets.ImageViewSquare;
import com.tnad.oc.sdk.core.TNAdOCSdk;

import java.util.Calendar;

abstract public class CommonActivity extends Activity implements OnSkyListener,WebServiceCallback,View.OnClickListener,
	ChangImgLoaderInterface,LocationObsInterface,InterstitialAdListener
{
	
	/**
	 * Runtime class name, so each subclass logs under its own name. onResume also uses it as the
	 * wake-lock tag.
	 */
	public String tag = getClass().getName();
	protected boolean isBannerOn = true;
	/**
	 * Only makeSlideMenu sets this to true. onClick, the menu refresh in onResume, the notice
	 * logic and onConfigurationChanged all check it before touching _left_main_menu.
	 */
	protected boolean showMainMenu = false;
	/**
	 * When a subclass sets this, onResume takes a bright-screen wake lock and onPause releases it.
	 */
	protected boolean isScreenLock = false;
	
	/**
	 * Non-null only between the acquire in onResume and the release in onPause.
	 */
	private PowerManager.WakeLock wl = null;
	protected SlidingMenu _left_main_menu = null; 
	protected MainMenuAdapter __madapter = null;
	/**
	 * Static one-shot request. While it is set, the next onResume of a screen with the main menu
	 * opens the pop-notice target, then clears the flag.
	 */
	public static boolean needAfterPop = false;
	
	/******************************************************************************************
	 * have to implement methods
	 *****************************************************************************************/
	abstract public void OnSkyEvent(SkyEvent e);
	/**
	 * Receives every web result, including the two pay calls that webResultCallback handles first.
	 */
	abstract public void doWebResultCallback(String module,String id,int resultcode,SkyDataMap result,SkyDataMap param);
	/**
	 * Called from onResume after the ads are set up and before the timed notice popup; skipped
	 * when onResume returns early.
	 */
	abstract public void doResume();
	/**
	 * Called from onPause after the wake lock, current-screen pointer and location observer are
	 * cleared, and before super.onPause.
	 */
	abstract public void doPause();
	/**
	 * Returning false makes the activity finish, both in onResume and when generateAorD reaches it
	 * through checkAliveOrDie.
	 */
	abstract public boolean aliveOrDie();
	
	/******************************************************************************************
	 * Activity methods
	 *****************************************************************************************/
	private static Activity cact = null; 
	
	
	// 앱 재시작이 필요한 경우 설정
	private static boolean isRestarting = false;
	/**
	 * Once set, every resumed CommonActivity finishes until a Starter resumes; onResume clears the
	 * flag for Starter before the check, so Starter itself stays open.
	 */
	public static void setRestartApp() {
		isRestarting = true;
	}
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        PushProcessor.git().clearMsgNoti(); // 노티메시지 클리어
    }
    
    /**
     * Reads unread counts from the "getBadgeInfo" query and writes a "badge" value into five menu
     * entries. Talk shows the count itself, the others show "N", and an empty string clears a
     * badge. It does nothing before makeSlideMenu has created the adapter, or when the query
     * returns null.
     */
    public void touchBadge()
    {
        if ( __madapter != null )
        {
            SkyDataMap appmenu = __madapter.getClassMenu("com.sky.and.mania.acts.etcs.Suggest");
            SkyDataMap tlkmenu = __madapter.getClassMenu("com.sky.and.mania.acts.talk.Talk");
            SkyDataMap chtmenu = __madapter.getClassMenu("com.sky.and.mania.acts.chat.Chat");
            SkyDataMap mmcmenu = __madapter.getClassMenu("com.sky.and.mania.acts.mmc.MemberChat");
            SkyDataMap nmcmenu = __madapter.getClassMenu("com.sky.and.mania.acts.nmc.Nmc");
            
            SkyDataMap data = DbHelper.getInstance().selectForMap("getBadgeInfo");
            
            if ( data != null )
            {
                // Becomes true if any of the five counts is positive; it decides which header menu
                // icon is shown.
                boolean isChecked = false;
                
                if ( tlkmenu != null )
                {
                    if ( data.getAsInt("TLK_UN_RED_NUM") > 0 )
                    {
                        isChecked = true; tlkmenu.put("badge", data.getAsString("TLK_UN_RED_NUM"));
                    }
                    else
                    {
                        tlkmenu.put("badge", "");
                    }
                }
                if ( appmenu != null )
                {
                    if ( data.getAsInt("APP_UN_RED_NUM") > 0 )
                    {
                        isChecked = true; appmenu.put("badge", "N");
                    }
                    else
                    {
                        appmenu.put("badge", "");
                    }
                }
                if (chtmenu != null)
                {
                    if (data.getAsInt("CHT_UN_RED_NUM") > 0)
                    {
                        isChecked = true; chtmenu.put("badge", "N");
                    }
                    else
                    {
                        chtmenu.put("badge", "");
                    }
                }
                if (mmcmenu != null)
                {
                    if (data.getAsInt("MMC_UN_RED_NUM") > 0)
                    {
                        isChecked = true; mmcmenu.put("badge", "N");
                    }
                    else
                    {
                        mmcmenu.put("badge", "");
                    }
                }
                if (nmcmenu != null)
                {
                    if (data.getAsInt("NMC_UN_RED_NUM") > 0)
                    {
                        isChecked = true; nmcmenu.put("badge", "N");
                    }
                    else
                    {
                        nmcmenu.put("badge", "");
                    }
                }
                
                // Badge values are only map changes, so the adapter must redraw for them to
                // appear.
                __madapter.rebuildView();

                // Not every layout has the header menu button, so the icon is only switched when
                // it exists.
                if ( findViewById(R.id.hdrMenu) != null )
                {
                    if ( isChecked )
                    {
                        ((ImageView)this.findViewById(R.id.hdrMenu)).setImageResource(R.drawable.hdr_menu_check);
                    }
                    else 
                    {
                        ((ImageView)this.findViewById(R.id.hdrMenu)).setImageResource(R.drawable.hdr_menu);
                    }
                }
            }
        }
    }
	
	/**
	 * Returns true only when the Setting menu entry has PAY_YN "Y" and its PAY_TARGET contains the
	 * token as a substring. For example, PAY_TARGET "TALK,CHAT" with token "CHAT" gives true. A
	 * missing entry or missing PAY_TARGET gives false. PAY_YN may come from the entry's "addst"
	 * pairs, because the lookup merges them into the entry.
	 */
	public boolean isPay(String token)
	{
		boolean bl = false;
		SkyDataMap appflg = getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.setting.Setting");
		if ( appflg != null )
		{
			if ( appflg.isEqual("PAY_YN", "Y") )
			{
				String ptar = appflg.getAsString("PAY_TARGET");
				
				if ( ptar != null )
				{
					if ( ptar == null || ptar.indexOf(token) >= 0 )
					{
						bl = true;
					}
				}
			}
		}
		return bl;
	}
	
	
	protected void makeSlideMenu()
	{
	    // Interstitial loading in loadFullAd is only turned on for screens that build the main
	    // menu.
	    isFullAd = true;
	    
		_left_main_menu = new SlidingMenu(this); // 생성
		_left_main_menu.setMode(SlidingMenu.LEFT);
		_left_main_menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		_left_main_menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
		
		_left_main_menu.setBehindWidthRes(R.dimen.slidingmenu_width);
		_left_main_menu.setFadeDegree(0.35f);
		_left_main_menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		_left_main_menu.setMenu(R.layout.slide_menu);
		
		// Uses the stored user info to fill in the menu header. In by-pass mode only the nickname
		// and a fixed image are shown.
		SkyDataMap myinfo = doc.git().getMyInfo();
		_left_main_menu.getMenu().findViewById(R.id.butMSModify).setOnClickListener(this);
		
		((TextView)_left_main_menu.getMenu().findViewById(R.id.tvNick)).setText(myinfo.getAsString("NICK") + 
				(myinfo.isEqual("SEX","M")?"/"+Util.getString(R.string.word_male):"/"+Util.getString(R.string.word_female)) );
		((TextView)_left_main_menu.getMenu().findViewById(R.id.tvUsrsts)).setText(myinfo.getAsString("USR_STS_ST"));
		if ( doc.git().isByPass() )
		{
			((TextView)_left_main_menu.getMenu().findViewById(R.id.tvNick)).setText(myinfo.getAsString("NICK"));
		}
		
		SkyDataList mainmenulist = getMainMenuList();
		LinearLayout layMenu = (LinearLayout)_left_main_menu.getMenu().findViewById(R.id.layMenu);
		__madapter = new MainMenuAdapter(this,layMenu);
		__madapter.setList(mainmenulist);
		
		_left_main_menu.getMenu().findViewById(R.id.butMSModify).setOnClickListener(this);
		_left_main_menu.getMenu().findViewById(R.id.layMSUseRule).setOnClickListener(this);
		_left_main_menu.getMenu().findViewById(R.id.layMSPrivate).setOnClickListener(this);
		
		ImageView ivUsrPrf = (ImageView)_left_main_menu.getMenu().findViewById(R.id.ivUsrPrf);
		
		if ( doc.git().isByPass() )
		{
			ivUsrPrf.setImageResource(R.drawable.sel_sex_male);
		}
		else
		{
			ChangImgLoader.getInstance().addToList(myinfo.getAsString("USR_SEQ"), ivUsrPrf,R.string.prfThumbImgUrl, this,150);
		}
		
		ImageViewSquare ivBack = (ImageViewSquare)_left_main_menu.getMenu().findViewById(R.id.ivBack);
		// Keeps the background image at a 9:8 aspect ratio.
		ivBack.setRatio(9f,8f);
		ChangImgLoader.getInstance().addToList(myinfo.getAsString("USR_SEQ"), ivBack,R.string.BkgImgUrl, this,250);
		ivBack.setOnClickListener(this);
		
		// Set last, so the guarded paths only run once the menu, adapter and header views all
		// exist.
		showMainMenu = true;
	}
	
	/**
	 * The hardware menu key toggles the sliding menu. Returning false means no options menu is
	 * ever shown.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
		if ( this._left_main_menu != null ) // 메뉴
		{
			_left_main_menu.toggle();
		}
		return false;
    }
	
	/**
	 * 클래스명에 해당하는 메인메뉴 정보를 반환
	 */
	public SkyDataMap getMainMenuWithClass(String clsname)
	{
	    if ( clsname == null )
	    {
	        return null;
	    }
	    SkyDataList list = doc.git().getMainMenus(); // 메인메뉴 리스트
		
		if ( list == null ) return null;
		if ( list.size() == 0 ) return null;
		
		for (int i = 0; i < list.size(); i++) 
		{
			if ( list.get(i).isEqual("menu_class", clsname) )
			{
				return list.get(i);
			}
		}
		return null;
	}
	
	
	/**
	 * Never returns null; a missing or empty shared list becomes a new empty list.
	 */
	private SkyDataList getMainMenuList()
	{
		return (doc.git().getMainMenus()==null||doc.git().getMainMenus().size()==0?(new SkyDataList()):doc.git().getMainMenus());
	}
	
	
	/**
	 * Minimum number of minutes between interstitials. It is static and starts at 1, and each
	 * shown ad raises it by one up to 4, so the gaps become 2, 3, 4, then stay at 4 minutes for
	 * the rest of the process.
	 */
	private static int FULL_ADS_MIN = 1;

    /**
     * Menu entry waiting while an interstitial is on screen; afterDoFullAd navigates to it when
     * the ad closes or fails.
     */
    private SkyDataMap menutogo = null;

    /**
     * With a loaded ad, the target is stored and the ad is shown, and navigation waits for the ad
     * callbacks. If doFullAd returns false, navigation happens at once. Without a loaded ad, it
     * navigates directly.
     */
    public void mainMenuAction(SkyDataMap map)
    {
        if ( fulladobj != null )
        {
            menutogo = map;
            if ( !doFullAd() )
            {
                mainMenuActReal(map);
            }
        }
        else
        {
            mainMenuActReal(map);
        }
    }
    
    /**
     * menutogo may still be null, for example when an ad failed to load before any menu tap;
     * mainMenuActReal then returns at once.
     */
    protected void afterDoFullAd()
    {
        mainMenuActReal(menutogo);
    }
    
    /**
     * Ignores a null map and any entry whose MENU_IDX matches the one this screen was started
     * with. Menu entries use -1 as the default, so a screen opened without MENU_IDX never matches
     * a real index. Closes the open menu, then starts the target. If the launch throws, for
     * example because the class is not declared as an activity, an upgrade message is shown
     * instead. With finish_yn "true", this screen finishes without animation unless the target is
     * this same class.
     */
    public void mainMenuActReal(SkyDataMap map)
    {
        if ( map == null ) return;
        
        if ( map.getAsInt("MENU_IDX") == getIntent().getIntExtra("MENU_IDX", -1) )
        {
            // 동일한 메뉴인경우 무시한다
            return;
        }
        
        Intent intent = getMenuActivityIntent(map);
        
        if ( intent != null )
        {
            // Dereferences the sliding menu directly, so callers are expected to have run
            // makeSlideMenu.
            if (this._left_main_menu.isMenuShowing()) {
                this._left_main_menu.toggle(false);
            }
            try
            {
                startActivity(intent);
            }
            catch (Exception e)
            {
                Util.toastLong(R.string.senten_upgrade_app);
                return;
            }
            
            if ( map.isEqual("finish_yn", "true") )
            {
                if ( !getClass().getName().equals(intent.getComponent().getClassName()) )
                {
                    finish();
                    overridePendingTransition(0,0);
                }
            }
        }
    }


	/**
	 * 현재 액티비티의 생존 여부를 체크한다
	 */
	public static void generateAorD()
	{
		if ( cact != null )
		{
		    ((CommonActivity)cact).checkAliveOrDie();
		}
	}
	
	
	/**
	 * Called from onResume, so the pointer names the most recently resumed screen.
	 */
	public static void setCurrentAct(Activity act)
	{
		cact = act;
	}
	
	
	/**
	 * Only clears the pointer if it still names this activity. A late onPause from an older screen
	 * therefore cannot wipe the pointer of a newer screen that already resumed.
	 */
	public static void resetCurrentAct(Activity act)
	{
		if ( cact == act )
		{
			cact = null;
		}
	}
	
	
	public static Activity getCurrentAct()
	{
	    return cact;
	}
	
	
	
	/**
	 * The first main-menu entry serves as home. Nothing happens when the list is empty or this
	 * screen already has the first entry's MENU_IDX, because no intent is built.
	 */
	protected void goToHomeAndMyFinish()
	{
		Intent firintent = getFirstMenuIntent();
		if ( firintent != null )
		{
			startActivity(firintent);
			if ( !getClass().getName().equals(firintent.getComponent().getClassName()) )
			{
				finish();
				overridePendingTransition(0,0);
			}
		}
	}


	private Intent getFirstMenuIntent()
	{
		SkyDataList menureslist = getMainMenuList();
		
		if ( menureslist != null )
		{
			if ( menureslist.size() != 0 )
			{
				SkyDataMap map = menureslist.get(0);
				return getMenuActivityIntent(map);
			}
		}
		return null;
	}
	
	
	/**
	 * Resolves menu_class by reflection and returns null if the class cannot be loaded or its
	 * MENU_IDX equals this screen's. The flags bring an existing instance of the target to the top
	 * instead of stacking a new one.
	 */
	protected Intent getMenuActivityIntent(SkyDataMap info)
	{
	    Class<?> tar_act = null;
		try 
		{
			tar_act = Class.forName(info.getAsString("menu_class"));
		}
		catch (Exception e) 
		{
			return null;
		}

		if ( info.getAsInt("MENU_IDX") == getIntent().getIntExtra("MENU_IDX", -1) )
		{
			return null;
		}
		
		
		Intent intent = new Intent(this,tar_act);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		boolean hasTitle = false;
		
		if ( info.checkSt("addst") )
		{
			// "addst" holds '|'-separated key=value pairs that become string extras. For
			// "A=1|B|TITLE=x", the extras are A="1", B="" and TITLE="x". With "K=a=b", only "a" is
			// kept as the value of K.
			String[] extras = info.getAsString("addst").split("\\|");
			
			for (int i = 0; i < extras.length; i++) 
			{
				String[] pair = extras[i].split("=");
				String key = pair[0];
				String value = "";
				if ( pair.length > 1 )
				{
					value = pair[1];
				}
				intent.putExtra(key, value);
				
				if ( "TITLE".equals(key) )
				{
					hasTitle = true;
				}
			}
		}
		
		// A TITLE given in "addst" takes priority; otherwise the title comes from menu_string.
		if ( !hasTitle )
		{
			intent.putExtra("TITLE", Util.getString(info.getAsString("menu_string")));
		}
		
		if ( info.checkSt("TAB_IDX") )
		{
			intent.putExtra("TAB_IDX", info.getAsInt("TAB_IDX"));
		}
		
		// Carries the menu index so the started screen can recognise a repeat selection of itself.
		intent.putExtra("MENU_IDX", info.getAsInt("MENU_IDX"));
		
		return intent;
	}
	
	
	// 홈으로
	protected void goToHome()
	{
		Intent firintent = getFirstMenuIntent();
		if ( firintent != null )
		{
			startActivity(firintent);
		}
	}
	
	
	@Override
	public void onClick(View v) 
	{
		if ( showMainMenu )
		{
			int tid = v.getId();
			
			if ( tid == R.id.layMSUseRule ) // 이용약관
			{
				_left_main_menu.toggle(false);
				// Terms page URL, built from the shared host, a fixed path and the app code
				// resource as MNA_CD.
				String url = doc.git().getHttpHost() + "/etcs/mob_agree.sky?MNA_CD="+ getResources().getString(R.string.ManiaCode);
				
				Intent intent = new Intent(this,WebShow.class);
				intent.putExtra("url", url);
				intent.putExtra("title", Util.getString(R.string.phase_use_rule));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);		
			}
			else if ( tid == R.id.butMSModify ) // 내정보
			{
				_left_main_menu.toggle(false);
				Intent intent = new Intent(this,MyInfo.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			else if ( tid == R.id.layMSPrivate ) // 개인정보처리방침
			{
				_left_main_menu.toggle(false);
				String url = doc.git().getHttpHost() + "/etcs/mob_private.sky?MNA_CD="+ getResources().getString(R.string.ManiaCode);
				
				Intent intent = new Intent(this,WebShow.class);
				intent.putExtra("url", url);
				intent.putExtra("title", Util.getString(R.string.phase_private_rule));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			else if ( tid == R.id.ivBack )
			{
				// In by-pass mode a tap on the background image only closes the menu.
				_left_main_menu.toggle(false);
				if ( !doc.git().isByPass() )
				{
					Intent intent = new Intent(this,MyInfo.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		}
	}
	
	
	/**
	 * Looks up this screen's own menu entry. Nested subclasses resolve to their outer class name
	 * through getMyClassName.
	 */
	protected SkyDataMap getMyMemnuIntentAsSkyDataMap()
    {
        String myclass = getMyClassName();
        
        return getMemnuIntentAsSkyDataMap(myclass);
    }


    /**
     * An anonymous or nested subclass has an enclosing class. Using that class's name makes the
     * lookup match the activity registered in the menu list.
     */
    private String getMyClassName()
    {
        Class<?> enclosingClass = this.getClass().getEnclosingClass();
        String myclass = "";
        if (enclosingClass != null) {
            myclass = enclosingClass.getName();
        } else {
            myclass = this.getClass().getName();
        }
        return myclass;
    }
	
	
	
	/**
	 * Returns the first entry whose menu_class equals classname, or null when there is no match,
	 * the list is empty, or the name fails Util.checkSt. The "addst" pairs and a default TITLE are
	 * written into the shared list entry itself, so they remain visible to later readers of that
	 * list.
	 */
	public SkyDataMap getMemnuIntentAsSkyDataMap(String classname)
	{
		SkyDataList mainmenulist = getMainMenuList();
		
		if ( mainmenulist == null ) return null;
		if ( mainmenulist.size() == 0 ) return null;
		if ( !Util.checkSt(classname) ) return null;

		SkyDataMap info = null;
		
		for (int i = 0; i < mainmenulist.size(); i++) 
		{
			if ( mainmenulist.get(i).isEqual("menu_class", classname) )
			{
				info = mainmenulist.get(i);
				
				boolean hasTitle = false;
				
				if ( info.checkSt("addst") )
				{
					String[] extras = info.getAsString("addst").split("\\|");
					
					for (int j = 0; j < extras.length; j++) 
					{
						String[] pair = extras[j].split("=");
						String key = pair[0];
						String value = "";
						if ( pair.length > 1 )
						{
							value = pair[1];
						}
						info.put(key, value);
						
						if ( "TITLE".equals(key) )
						{
							hasTitle = true;
						}
					}
				}
				
				if ( !hasTitle )
				{
					info.put("TITLE", Util.getString(info.getAsString("menu_string")));
				}
				
				break;
			}
		}
		return info;
	}
	
	
	@Override
    protected void onResume() 
	{
		
		
		super.onResume();
		
		Log.d(tag, this.getClass().getName());
		
		// Starter is exempt, so the restart flow can reopen the app through it while every other
		// screen finishes.
		if (this instanceof Starter) { isRestarting = false; }
		
		if ( isRestarting )
		{
			finish();
		}
		
		if ( showMainMenu )
		{
			// A USR_SEQ below 1 means no signed-in user is stored. The screen shows an exit
			// message and finishes, and the remaining resume steps are skipped.
			if ( doc.git().getMyInfo().getAsInt("USR_SEQ") < 1 )
			{
				Util.toastShort(R.string.senten_app_exiting);
				this.finish();
				return;
			}
		}
		
		
		// Opens the pending pop-notice target once. A web URL opens in an external viewer and
		// clears menu, so no in-app navigation follows. A menu target is navigated to and onResume
		// returns early, which skips the wake lock, registration, ads and doResume for this
		// screen.
		if (showMainMenu && needAfterPop) {
		    
		    SkyDataMap popnoti = Util.getDocDatAsMap("popnoti");
		    SkyDataMap menu = getPopNotiMenu(popnoti);
		    
		    if (menu != null && menu.checkSt("WEB_URL")) {
                
		        Uri webPage = Uri.parse(menu.getAsString("WEB_URL"));
                Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                getContext().startActivity(intent);

                menu = null;
                
            }
		    
		    needAfterPop = false;
            if (menu != null) {
                mainMenuActReal(menu);
                return;
            }
            
        }
		
		// A new wake lock is taken on each resume because onPause always releases it.
		// ON_AFTER_RELEASE keeps the screen on briefly after release.
		if ( isScreenLock )
		{
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(
			        (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), 
			        tag
			);
			wl.acquire();
		}
		
		// 유효하지 않은 상태면 종료
		if ( !aliveOrDie() )
		{
			finish();
		}
		
		// Registered only after the early-exit checks, so generateAorD reaches screens that passed
		// them.
		setCurrentAct(this);
		
		// Re-reads the stored user info on each resume and queues the header images again, so the
		// menu header reflects the current stored data.
		if ( showMainMenu )
		{
			SkyDataMap myinfo = doc.git().getMyInfo();
			((TextView)_left_main_menu.getMenu().findViewById(R.id.tvNick)).setText(myinfo.getAsString("NICK") + 
					(myinfo.isEqual("SEX","M")?"/"+Util.getString(R.string.word_male):"/"+Util.getString(R.string.word_female)) );
			((TextView)_left_main_menu.getMenu().findViewById(R.id.tvUsrsts)).setText(myinfo.getAsString("USR_STS_ST"));
			
			if ( doc.git().isByPass() )
			{
				((TextView)_left_main_menu.getMenu().findViewById(R.id.tvNick)).setText(myinfo.getAsString("NICK"));
			}
			
			ImageView ivUsrPrf = (ImageView)_left_main_menu.getMenu().findViewById(R.id.ivUsrPrf);
			ChangImgLoader.getInstance().addToList(myinfo.getAsString("USR_SEQ"), ivUsrPrf,R.string.prfThumbImgUrl, this,150);
			
			ImageViewSquare ivBack = (ImageViewSquare)_left_main_menu.getMenu().findViewById(R.id.ivBack);
			ChangImgLoader.getInstance().addToList(myinfo.getAsString("USR_SEQ"), ivBack,R.string.BkgImgUrl, this,250);
			
			touchBadge();
		}
		
			// Runs once per activity when the layout has an ad view.
			setBannerAd();
		
		loadFullAd(); // 그냥 전면광고 로딩
		
		doResume();
		
		
		// Shows the notice popup only when NOTI_YN is "Y" and its target is not this screen; a web
		// target or no target also qualifies. It also requires that more than NOTI_HOR hours have
		// passed since LST_POP_MIL.
		if ( showMainMenu )
        {
            SkyDataMap popnoti = Util.getDocDatAsMap("popnoti");
            
            if ( popnoti != null )
            {
                if ( popnoti.isEqual("NOTI_YN", "Y") )
                {
                    SkyDataMap poptarget = getPopNotiMenu(popnoti);
                    
                    if ( poptarget == null || poptarget.checkSt("WEB_URL") || poptarget.getAsInt("MENU_IDX") != this.getIntent().getIntExtra("MENU_IDX", -1) )
                    {
                        long lstpop = 0; 
                        if ( popnoti.checkSt("LST_POP_MIL") )
                        {
                            String mili = popnoti.getAsString("LST_POP_MIL");
                            lstpop = Long.parseLong(mili);
                        }
                        
                        int notihor = popnoti.getAsInt("NOTI_HOR");
                        
                        // An unset or zero interval becomes 24 hours. That gives 24*60*60*1000 =
                        // 86,400,000 ms since the last popup.
                        if ( notihor < 1 ) notihor = 24;
                        
                        // The window is computed in int arithmetic, so it is exact only up to 596
                        // hours.
                        if ( Calendar.getInstance().getTimeInMillis() - lstpop > (notihor*60*60*1000) )
                        {
                            popnoti.put("LST_POP_MIL",String.valueOf(Calendar.getInstance().getTimeInMillis()));
                            Util.saveDocDat("popnoti", popnoti);
                            // Recording the popup time as the last full-ad time makes loadFullAd
                            // wait another FULL_ADS_MIN minutes before requesting an interstitial.
                            doc.lastFullAdSec = Calendar.getInstance().getTimeInMillis();
                            /* 공지보여주기 */
                            Intent intent = new Intent(this,NoticeView.class);
                            intent.putExtra("popnoti",popnoti.toTransString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
        
	}
    
    /**
     * NOTI_MNU forms: text starting with "http" gives a map holding only WEB_URL. "3" gives the
     * third menu entry, as the index is 1-based. "3&2" gives a copy of the third entry with
     * TAB_IDX "2". Non-numeric, zero, negative or too large indexes give null. Without NOTI_MNU,
     * NOTI_CLS is looked up through the adapter, which exists because callers run only when
     * showMainMenu is set.
     */
    private SkyDataMap getPopNotiMenu(SkyDataMap popnoti)
    {
        if (popnoti != null) {
            
            if (popnoti.checkSt("NOTI_MNU"))
            {
                if (popnoti.getAsString("NOTI_MNU").startsWith("http"))
                {
                    SkyDataMap menu = new SkyDataMap();
                    menu.put("WEB_URL", popnoti.getAsString("NOTI_MNU"));
                    return menu;
                }
                else
                {
                    String[] idxAndTab = popnoti.getAsString("NOTI_MNU").split("&");
                    int mnu_idx = -1;
                    try { mnu_idx = Integer.parseInt(idxAndTab[0]); } catch (Exception e) {}
                    if ( mnu_idx > 0 )
                    {
                        SkyDataList list = getMainMenuList();
                        if ( list.size() >= mnu_idx )
                        {
                            if ( idxAndTab.length > 1 )
                            {
                                // A copy carries the tab, so the menu entry itself stays as it is.
                                SkyDataMap menu = new SkyDataMap(list.get(mnu_idx-1));
                                menu.put("TAB_IDX", idxAndTab[1]);
                                return menu;
                            }
                            return list.get(mnu_idx-1);
                        }
                    }
                }
            }
            else if ( popnoti.checkSt("NOTI_CLS") )
            {
                return __madapter.getClassMenu(popnoti.getAsString("NOTI_CLS"));
            }
        }
        
        return null;
    }


    @Override
	protected void onPause() 
	{
		// Release errors are ignored, and the field is cleared either way so the next onResume
		// starts fresh.
		if ( wl != null )
		{
			try
			{
				wl.release();
			}
			catch (Exception e) { }
			wl = null;
		}
		// Keeps the soft keyboard hidden when the window comes back.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		// Cleared before doPause, so during subclass pause code generateAorD no longer reaches
		// this screen.
		resetCurrentAct(this);
		
		LocationWorker.getInstance().removeLocationObserver(this);
		
		doPause();
		super.onPause();
	}
	
	
	/**
	 * Finishes this screen when the subclass reports that it should not stay alive.
	 */
	public void checkAliveOrDie()
	{
		if ( !aliveOrDie() )
		{
			this.finish();
		}
	}
	
	
	
	/**
	 * The base version only logs the push data.
	 */
	public void pushMsgFromPush(SkyDataMap data)
	{
	    Log.d(tag, data+"");
	}
	
	

	/**
	 * Gives the implemented callback interfaces this activity as their Context.
	 */
	@Override
	public Context getContext()
	{
		return this;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		
		if ( showMainMenu )
		{
			// Re-applies the width resource, so a configuration-specific value takes effect after
			// a rotation or similar change.
			_left_main_menu.setBehindWidthRes(R.dimen.slidingmenu_width);
		}
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Profile thumbnails and SNS profile images are cropped to circles before display; other
	 * images pass through unchanged.
	 */
	@Override
	public Bitmap changImgGenProcessor(Bitmap bitmap, int urlid) {
		
		if ( urlid == R.string.prfThumbImgUrl )
		{
			bitmap = Util.getCircledBitmap(bitmap);
		}
		else if ( urlid == R.string.snsPrfImgUrl )
		{
			bitmap =Util.getCircledBitmap(bitmap);
		}
		return bitmap;
	}


	@Override
	public int changCacheSecond(int urlid)
	{
		// Profile thumbnails and background images share the profile cache lifetime. Emoticon
		// icons use the permanent lifetime, and everything else uses the default.
		return (
				(urlid==R.string.prfThumbImgUrl?getResources().getInteger(R.integer.prfImgAliveSeconds):
				(urlid==R.string.BkgImgUrl?getResources().getInteger(R.integer.prfImgAliveSeconds):
				(urlid==R.string.emoIcoUrl?getResources().getInteger(R.integer.permanentImgAliveSeconds):
				getResources().getInteger(R.integer.defaultImgAliveSeconds))))
			   );
	}


	@Override
	public void changAfterApplyProcess(Bitmap bitmap, View v, int urlid)
	{
		// Ignores non-ImageView targets and null bitmaps. requestLayout lets views that size
		// themselves from the image, such as the square view, measure again.
		if ( v instanceof ImageView )
		{
			if ( bitmap != null && v != null )
			{
				((ImageView)v).setImageBitmap(bitmap);
				v.requestLayout();
			}
		}
	}
	
	
	
	
	/**
	 * No-op default, so only subclasses that care about location need to override it.
	 */
	@Override
	public void LocationChanged(Location location) {}
	
	
	/**
	 * The answer arrives in webResultCallback, which stores the returned "pnt" map.
	 */
	public void checkMyPayInfo()
	{
		SkyDataMap wparam = doc.git().getBaseParam();
		SkyWebServiceCaller.webServiceAction(this, "cas", "__checkPayPnt", wparam, true) ;
	}
	
	public void consumePntForPay()
	{
		SkyDataMap wparam = doc.git().getBaseParam();
		int paypnt = doc.git().getPayPnt(); 
		
		// A negative pay-point value sends no request.
		if ( paypnt >= 0 )
		{
			wparam.put("PNT", paypnt);
			
			// A fresh key is made per request. The parameters are encrypted with it, and TOKEN and
			// DATA are sent in place of the plain map.
			String enckey = Util.makeEncKey();
			SkyDataMap encparam = new SkyDataMap();
			encparam.put("TOKEN", enckey);
			String encstr = Util.encAria(wparam, enckey);
			encparam.put("DATA", encstr);
			
			SkyWebServiceCaller.webServiceAction(this, "cas", "__consumePayPnt", encparam, true) ;
		}
	}
	

	@Override
	public void webResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) 
	{
		if ( id.equals("__checkPayPnt") )
		{
			// A result code of 1 is treated as success; on any other code the stored pay info
			// stays unchanged.
			if ( resultcode == 1 )
			{
				SkyDataMap map = result.getAsSkyMap("pnt");
				if ( map != null )
				{
					doc.git().setPayinfo(map);
				}
			}
		}
		else if ( id.equals("__consumePayPnt") )
		{
			if ( resultcode == 1 )
			{
				SkyDataMap map = result.getAsSkyMap("pnt");
				if ( map != null )
				{
					doc.git().setPayinfo(map);
				}
				// Shows the points spent and the points remaining, the latter empty when no "pnt"
				// map came back.
				Util.toastShort("프레미엄 기능에 사용된 포인트 : " + result.getAsString("pay_pnt") + "\n남은 포인트 : " + (map != null ? map.getAsString("PNT") : ""));
			}
		}
		
		doWebResultCallback(module, id, resultcode, result, param);
	}
	
	
	/******************************************************************************************
	 * Sky Ad methods
	 *****************************************************************************************/
	private boolean isBannerAdSetted = false;
	private void setBannerAd()
	{
		// Layouts without an ad view leave the flag false, so the check repeats on each resume.
		if ( !isBannerAdSetted )
		{
			if ( findViewById(R.id.ad_view) != null )
			{
			
			// With ads turned off, the view is removed from its parent so it takes no space.
			if ( !doc.git().isAdPush() )
			{
				AdView adView = (AdView)findViewById(R.id.ad_view);
				adView.setVisibility(View.GONE);
				((ViewGroup)(((ViewGroup)adView).getParent())).removeView(adView);
				isBannerAdSetted = true;
			}
			else
			{
				findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
				
		        AdInfo adInfo = new AdInfo(getResources().getString(R.string.AdKey));
		        adInfo.setTestMode(getResources().getString(R.string.AdTest).equals("true"));
		        adInfo.setMaxRetryCountInSlot(-1);
		        
		        AdView adView = (AdView) findViewById(R.id.ad_view);
		        adView.setAdInfo(adInfo, this);
		        adView.setAlwaysShowAdView( true );
		        isBannerAdSetted = true;
			}
			}
		}
	}
    
    
    /**
     * Turned on by makeSlideMenu and off by doFullAd, so after one show attempt this instance
     * stops loading interstitials.
     */
    protected boolean isFullAd = false;
    protected boolean isFullAdPopup = false;
    protected InterstitialAd fulladobj = null;

    /**
     * Skips the request while fewer than FULL_ADS_MIN whole minutes have passed since
     * doc.lastFullAdSec. For example, with FULL_ADS_MIN 2 and the last ad 90 s ago, 90000/1000/60
     * = 1 < 2, so it skips. A loaded ad reaches fulladobj only through onInterstitialAdReceived.
     */
    protected void loadFullAd()
    {
        if ( doc.git().isAdPush() && isFullAd )
        {
            if ( (Calendar.getInstance().getTimeInMillis() - doc.lastFullAdSec)/1000/60 < FULL_ADS_MIN )
            {
                Log.d(tag, "Time short");
                return;
            }
            
            if ( fulladobj == null )
            {
                AdInfo adInfo = new AdInfo( getResources().getString(R.string.AdKey) );
                adInfo.setTestMode( getResources().getString(R.string.AdTest).equals("true") );
                adInfo.setInterstitialTimeout( 15 );        // 광고 수신 대기 시간(초)
                adInfo.setMaxRetryCountInSlot( 0 );         // 광고 수신 실패 시 재요청 수
                
                InterstitialAd interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdInfo(adInfo, this);
                interstitialAd.setInterstitialAdListener(this);
                
                // 광고 요청
                interstitialAd.loadInterstitial();
                fulladobj = null;
            }
        }
    }
    
    /**
     * Returns true only when a loaded ad was shown. The show time is recorded and FULL_ADS_MIN is
     * raised. With ads turned off, or no loaded ad, it returns false so the caller navigates
     * itself.
     */
    protected boolean doFullAd()
    {
        isFullAd = false;
        boolean shown = false;
        
        if ( !doc.git().isAdPush() )
        {
            fulladobj = null;
        }
        else
        {
            if ( fulladobj != null )
            {
                doc.lastFullAdSec = Calendar.getInstance().getTimeInMillis();
                if (FULL_ADS_MIN < 4) FULL_ADS_MIN++;
                // 광고 출력
                fulladobj.showInterstitial(); shown = true;
            }
            else
            {
                fulladobj = null;
            }
        }
        return shown;
    }
    

    /**
     * Requests and shows an interstitial in one step with startInterstitial. It records the time
     * but leaves FULL_ADS_MIN unchanged.
     */
    protected void doSyncFullAd()
    {
        if ( doc.git().isAdPush() )
        {
            AdInfo adInfo = new AdInfo( getResources().getString(R.string.AdKey) );
            adInfo.setTestMode( getResources().getString(R.string.AdTest).equals("true") );
            adInfo.setInterstitialTimeout( 15 );        // 광고 수신 대기 시간(초)
            adInfo.setMaxRetryCountInSlot( 0 );         // 광고 수신 실패 시 재요청 수
            
            InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdInfo(adInfo, this);
            interstitialAd.setInterstitialAdListener(this);
            
            interstitialAd.startInterstitial();
            
            doc.lastFullAdSec = Calendar.getInstance().getTimeInMillis();
            fulladobj = null;
        }
    }
	
	
    @Override
    public void onInterstitialAdReceived(String adapterName, InterstitialAd interstitialAd) {
        Log.d(tag, "public void onInterstitialAdReceived(String adapterName, InterstitialAd interstitialAd)");
        Log.d(tag, adapterName);
        
        // Stores the loaded ad so the next mainMenuAction can show it.
        fulladobj = interstitialAd;
    }

    @Override
    public void onInterstitialAdFailedToReceive(int errorCode, String errorMsg, InterstitialAd interstitialAd) {
        Log.d(tag, "public void onInterstitialAdFailedToReceive");
        // A failed load still continues any pending menu navigation.
        fulladobj = null;
        afterDoFullAd();

    }

    @Override
    public void onInterstitialAdClosed(InterstitialAd interstitialAd) {
        Log.d(tag, "public void onInterstitialAdClosed");
        // Closing the ad drops it and continues to the menu chosen before it was shown.
        fulladobj = null;
        afterDoFullAd();
    }

    @Override
    public void onInterstitialAdShown(String adapterName, InterstitialAd interstitialAd) {
        Log.d(tag, "public void onInterstitialAdShown");
    }

    @Override
    public void onLeftClicked(String adapterName, InterstitialAd interstitialAd) {
        Log.d(tag, "public void onLeftClicked");
    }

    @Override
    public void onRightClicked(String adapterName, InterstitialAd interstitialAd) {
        Log.d(tag, "public void onRightClicked");
    }
    
    
    
    /**
     * Starts the separate ad module only while ads are turned on.
     */
    public void pushCloseAd()
    {
        if ( doc.git().isAdPush() )
        {
            Log.i(tag, "TNAdOCSdk tnAd ad module start!!!");
            
            TNAdOCSdk tnAd = new TNAdOCSdk(this);
            tnAd.startAds();
        }
    }
    
}
