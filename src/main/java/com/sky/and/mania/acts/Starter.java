/*
 * Acts as the launch screen: it sets the layout, optionally starts two ad SDKs and a six-hour
 * repeating ping alarm, then after the first resume asks the server about this device or user. A
 * user with USR_SEQ of 1 or more sends getStarUpInfo, anyone else sends getMyInfoWithDevid. Both
 * replies go through doWebResultCallback, which stores code tables, menus and settings and runs
 * versionCheck. It then follows a host redirect, starts the main screen, hands off to another
 * package, goes to joining, or finishes. The isLoaded flag keeps the start-up request to one per
 * activity instance, and an upgrade prompt stops the flow until confirmDialogResult finishes the
 * activity.
 */
package com.sky.and.mania.acts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.igaworks.IgawCommon;
import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.PingAlramReceiver;
import com.sky.and.mania.acts.join.JoinSelect;
import com.sky.and.mania.acts.join.LogIn;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.Util;
import com.tnad.oc.sdk.core.TNAdOCSdk;
import com.tnadoi.sdk.core.TNAdOISdk;

import java.util.Calendar;

public class Starter extends CommonActivity implements ConfirmCallback {
	/**
	 * Request id for the upgrade prompt raised in versionCheck; confirmDialogResult reacts only to
	 * this id.
	 */
	private final static int CONFIRM_WHAT_ASK_UPGRADE = 50001;
	/**
	 * Set on the first goResume so later resumes of the same instance send no second start-up
	 * request.
	 */
	private boolean isLoaded = false;
	/**
	 * Chooses what startSomething does; only 1 (go home and finish) has an action, and 0 does
	 * nothing.
	 */
	private int whatstart = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doc.git().setPayinfo(null);
		// A StartType of "portfull" locks the screen to portrait and uses the portrait layout; any
		// other value uses the default starter layout.
		String vtype = getResources().getString(R.string.StartType); // just for port full
		if("portfull".equals(vtype)) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.start_portfull);
		} 
		else setContentView(R.layout.starter);
		
		doc.lastFullAdSec = 0;
		// The two ad SDKs start only when the BkgAd resource is exactly the string "true".
		if("true".equals(getResources().getString(R.string.BkgAd))) {
			Log.i(tag, "TNAdOCSdk tnAd ad module start!!!");
			TNAdOCSdk tnAd =  new TNAdOCSdk(this);
			tnAd.startAds();
			Log.i(tag, "TNAdOISdk tnOigAd  ad module start!!!");
			TNAdOISdk tnOiAd = new TNAdOISdk(this);
			tnOiAd.startAds();
		}
		setPingAlam();
	}
	
	/**
	 * Joins the Build fields as "NAME:value" pairs separated by commas after a "Build infos "
	 * prefix; only the getStarUpInfo request sends it, as DEV_INF.
	 */
	private String getMyDevInfo() {
		StringBuffer sb = new StringBuffer("Build infos ");
		sb.append("BOARD:"+Build.BOARD);
		sb.append(",BOOTLOADER:"+Build.BOOTLOADER);
		sb.append(",BRAND:"+Build.BRAND);
		sb.append(",CPU_ABI:"+Build.CPU_ABI);
		sb.append(",CPU_ABI2:"+Build.CPU_ABI2);
		sb.append(",DEVICE:"+Build.DEVICE);
		sb.append(",DISPLAY:"+Build.DISPLAY);
		sb.append(",FINGERPRINT:"+Build.FINGERPRINT);
		sb.append(",HARDWARE:"+Build.HARDWARE);
		sb.append(",HOST:"+Build.HOST);
		sb.append(",ID:"+Build.ID);
		sb.append(",MANUFACTURER:"+Build.MANUFACTURER);
		sb.append(",MODEL:"+Build.MODEL);
		sb.append(",PRODUCT:"+Build.PRODUCT);
		sb.append(",SERIAL:"+Build.SERIAL);
		sb.append(",TAGS:"+Build.TAGS);
		sb.append(",TYPE:"+Build.TYPE);
		
		return sb.toString();
	}
	
	
	private void setPingAlam() {
		// A fixed request code plus FLAG_CANCEL_CURRENT means each call replaces the earlier
		// PendingIntent, so repeated launches do not pile up alarms.
		int alramid = 45845245;
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, PingAlramReceiver.class);
		// The broadcast action ends with the ManiaCode resource, so each app built from this code
		// gets its own alarm action.
		String uri = "com.sky.and.mania.palram." + getResources().getString(R.string.ManiaCode);        
	    intent.setAction(uri);
	    Log.d(tag, "Install Alram trigger!!!!");
	    PendingIntent pIntent = PendingIntent.getBroadcast(this, alramid, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    // intval 6 HOUR
	    alarmManager.setInexactRepeating(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis(), 21600000, pIntent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean aliveOrDie() {
		return true;
	}
	
	@Override
	public void doResume() {
		// Waits 500 ms on a Handler bound to the calling thread's looper before the start-up
		// request is sent.
		new Handler().postDelayed(new Runnable () {
			@Override
			public void run() {
				goResume();
			}
		}, 500);
	}
	
	public void goResume() {
		// Only the first call does anything; the flag is set before the request so a second resume
		// during the network call is ignored.
		if(!isLoaded) {
			isLoaded=true;
			SkyDataMap info = doc.git().getMyInfo();
			Log.d(tag, "myinfo : "+info);
			SkyDataMap comver = DbHelper.getInstance().selectForMap("selectComCd_ver");
			// Defaults to "0" when the local code table has no version row, so the server treats
			// the code list as never loaded.
			String comv = "0";
			if(comver!=null && comver.checkSt("NUM_ETC")) {
				comv = comver.getAsString("NUM_ETC");
			}
			ChangImgLoader.getInstance().regenDir(this);
			// A stored user number of 1 or more means a known user, who sends getStarUpInfo with
			// device details; otherwise the device id alone is sent as getMyInfoWithDevid.
			if(info.checkSt("USR_SEQ") && info.getAsInt("USR_SEQ")>=1) {
				SkyDataMap dev = new SkyDataMap();
				dev.put("MNA_CD", getResources().getString(R.string.ManiaCode));
				dev.put("DEV_ID", doc.git().getDevId());
				dev.put("NUM_ETC", comv);
				dev.put("CHK_DAT", doc.git().getChkDat());
				dev.put("APP_VER", doc.git().myVersion());
				dev.put("DEV_INF", getMyDevInfo());
				dev.put("PKG", doc.git().getPkgName());
				dev.put("PAY_INF", "Y");
				SkyWebServiceCaller.webServiceAction(this, "maniam", "getStarUpInfo", dev, true);
			} else {
				SkyDataMap dev = new SkyDataMap();
				dev.put("MNA_CD", getResources().getString(R.string.ManiaCode));
				dev.put("DEV_ID", doc.git().getDevId());
				dev.put("NUM_ETC", comv);
				dev.put("CHK_DAT", doc.git().getChkDat());
				dev.put("APP_VER", doc.git().myVersion());
				dev.put("PKG", doc.git().getPkgName());
				dev.put("PAY_INF", "Y");
				SkyWebServiceCaller.webServiceAction(this, "maniam", "getMyInfoWithDevid", dev, true);
			}		
		}
	}
	
	private void startSomething() {
		switch(whatstart) {
		case 1:super.goToHomeAndMyFinish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets whatstart to 1, so startSomething always goes home and finishes; the popnoti check runs
	 * startSomething on both branches.
	 */
	public void startMania() {
		whatstart = 1;
		SkyDataMap popnoti = Util.getDocDatAsMap("popnoti");
		if(popnoti!=null && popnoti.isEqual("NOTI_YN", "Y")) {
			startSomething();
		}
		else startSomething();
	}
	
	public void startLogin() {
		Log.d(tag, "public void startLogin()");
		Intent intent = new Intent(this, LogIn.class);
		startActivity(intent);
		finish();
	} 
	
	public void startJoin() {
		// In bypass mode no join screen is shown: the server creates a user for this device and
		// the reply arrives as createBypassUser.
		if(doc.git().isByPass()) {
			SkyDataMap dev = new SkyDataMap();
			dev.put("MNA_CD", getResources().getString(R.string.ManiaCode));
			dev.put("DEV_ID", doc.git().getDevId());
			SkyWebServiceCaller.webServiceAction(this, "maniam", "createBypassUser", dev, true);
		} else {
			Intent intent = new Intent(this, JoinSelect.class);
			startActivity(intent);
			finish();
		}
	} 
	
	@Override
	public void doPause() { }

	@Override
	public void OnSkyEvent(SkyEvent se) {
		switch(se.obj.getId()) {
		}
	}
	
	/**
	 * Empties the local code table before inserting each row, so the table holds exactly the
	 * server's list; callers skip it for a null or empty list, which keeps the old rows.
	 */
	private void setComs(SkyDataList coms) {
		DbHelper.getInstance().excuteSql("truncateComs");
		for(int i=0; i<coms.size(); i++)
			DbHelper.getInstance().excuteSql("insertComcd",coms.getAsMap(i));
	}

	@Override
	public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
		if(id.equals("getMyInfoWithDevid")) {
			// -100 is handled as a network failure: a short toast and the activity finishes before
			// any reply data is read.
			if(resultcode==-100) {
				Util.toastShort(R.string.err_inet_com);
				finish();
			}
			else {
				if(result.checkSt("CHK_DAT")) {
					doc.git().setChkDat(result.getAsString("CHK_DAT")); // CHK_DAT
				}
				if(result.isEqual("PUT_YN", "N")) {
					doc.isputenable = false;
				}	
				SkyDataList coms = result.getAsSkyList("coms");
				if(coms!=null && coms.size()!=0) {
					setComs(coms);
				}
				SkyDataList menus = result.getAsSkyList("mainmenulist");
				if(menus!=null && menus.size()!=0) {
					doc.git().setMainMenus(menus);
					doc.git().setBrdKnds(result.getAsSkyList("brdkndlist"));
				} 
				doInitForPoint();
				// A false result means an upgrade dialog is showing, so nothing below runs and the
				// flow goes on in confirmDialogResult.
				if(versionCheck(result)) {
					// -20000 redirects to another server: HTTP_URL becomes the new host and
					// getMyInfoWithDevid is sent again to it, without DEV_INF, PKG or PAY_INF.
					if(resultcode==-20000) {
						String httpurl = result.getAsString("HTTP_URL");
						doc.git().setHttpHost(httpurl);
						SkyDataMap comver = DbHelper.getInstance().selectForMap("selectComCd_ver");
						String comv = "0";
						if(comver!=null && comver.checkSt("NUM_ETC")) {
							comv = comver.getAsString("NUM_ETC");
						}
						SkyDataMap dev = new SkyDataMap();
						dev.put("MNA_CD", getResources().getString(R.string.ManiaCode));
						dev.put("DEV_ID", doc.git().getDevId());
						dev.put("NUM_ETC", comv);
						dev.put("CHK_DAT", doc.git().getChkDat());
						dev.put("APP_VER", doc.git().myVersion());
						SkyWebServiceCaller.webServiceAction(this, "maniam", "getMyInfoWithDevid", dev, true);
					} else if(resultcode==1) {
						SkyDataMap myinfo = result.getAsSkyMap("myinfo");
						// A negative USR_SEQ inside a success reply is treated as a failure: the
						// user is asked to restart and the activity finishes.
						if(myinfo.getAsInt("USR_SEQ")<0) {
							Util.toastLong(R.string.senten_err_restart);
							finish();
						} else {
							doc.git().setMyInfo(myinfo);
							if(myinfo.isEqual("BAD_YN", "Y")) {
								Util.toastLong(Util.getString(R.string.form_bad_until,myinfo));
							}
							// When the stored push id does not match PUT_ID, doPutIdProcess runs
							// to set it up again.
							if(!doc.git().checkPutId(myinfo.getAsString("PUT_ID"))) {
								doc.git().doPutIdProcess();
							}
							
							SkyDataMap popnoti = result.getAsSkyMap("popnoti");
							if(popnoti!=null) {
								Log.d(tag, "popnoti : "+popnoti.toString());
								if(popnoti.checkSt("NEW_CLS")) {
									// NEW_CLS holds a package name, optionally followed by a space
									// and a URL; with "a.b.c" alone, newtoken has one entry,
									// newurl stays "", and the store page for a.b.c opens.
									String[] newtoken = popnoti.getAsString("NEW_CLS").split(" ");
									String newcls = newtoken[0].trim();
									// A NEW_CLS naming this app's own package is ignored and
									// start-up goes on as usual.
									if(getPackageName().equals(newcls)) {
										// same package do nothing.
									} else {
										// If the named package is installed it is launched;
										// otherwise the user is told to upgrade and sent to the
										// URL when it starts with "http", else to the store page
										// for the package.
										Intent intent = doc.getApplication().getPackageManager().getLaunchIntentForPackage(newcls);
										if(intent!=null) {
											getContext().startActivity(intent);
										} else {
											Util.toastLong(R.string.senten_upgrade_app);
											String newurl = "";
											if(newtoken.length>1) newurl = newtoken[1].trim();
											if(newurl.startsWith("http")) {
												Intent httpLaunch = new Intent(Intent.ACTION_VIEW);
												httpLaunch.setData(Uri.parse(newurl));
												getContext().startActivity(httpLaunch);
											} else {
												Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
												marketLaunch.setData(Uri.parse("market://details?id="+newcls));
												getContext().startActivity(marketLaunch);
											}
										}
										// Start-up of this app stops here after the hand-off, so
										// popnoti is not saved and the main screen is not opened.
										finish();
										return;
									}
								}
								// New popnoti fields overwrite matching saved ones while saved
								// fields not in the reply are kept; a reply with no popnoti clears
								// the saved one.
								SkyDataMap oldpop = Util.getDocDatAsMap("popnoti");
								if(oldpop!=null) {
									oldpop.putAll(popnoti);
								} else oldpop = popnoti; 
								Util.saveDocDat("popnoti", oldpop);
							} else {
								Util.truncateDocDat("popnoti");
							}
							startMania();
						}
					} else if(resultcode==-1) {
						// -1 means the server knows no user for this device, so the join flow
						// starts.
						startJoin();
					} else {
						// Any other code shows the server's ErrSt text when it has one, else the
						// generic network error, and finishes.
						if(result!=null && result.checkSt("ErrSt")) Util.toastShort(result.getAsString("ErrSt"));
						else Util.toastShort(R.string.err_inet_com);
						finish();
					}
				}
			}
		} else if(id.equals("getStarUpInfo")) {
			// Handles the reply like getMyInfoWithDevid, except that a -1 code first wipes local
			// data.
			if(resultcode==-100) {
				Util.toastShort(R.string.err_inet_com);
				finish();
			}
			else {
				if(result.checkSt("CHK_DAT")) {
					doc.git().setChkDat(result.getAsString("CHK_DAT")); // CHK_DAT
				}
				if(result.isEqual("PUT_YN", "N")) {
					doc.isputenable = false;
				}	
				SkyDataList coms = result.getAsSkyList("coms");
				if(coms!=null && coms.size()!=0) {
					setComs(coms);
				}
				SkyDataList menus = result.getAsSkyList("mainmenulist");
				if(menus!=null && menus.size()!=0) {
					doc.git().setMainMenus(menus);
					doc.git().setBrdKnds(result.getAsSkyList("brdkndlist"));
				} 
				doInitForPoint();
				if(versionCheck(result)) {
					if(resultcode==-20000) {
						String httpurl = result.getAsString("HTTP_URL");
						doc.git().setHttpHost(httpurl);
						SkyDataMap comver = DbHelper.getInstance().selectForMap("selectComCd_ver");
						String comv = "0";
						if(comver!=null && comver.checkSt("NUM_ETC")) {
							comv = comver.getAsString("NUM_ETC");
						}
						SkyDataMap dev = new SkyDataMap();
						dev.put("MNA_CD", getResources().getString(R.string.ManiaCode));
						dev.put("DEV_ID", doc.git().getDevId());
						dev.put("NUM_ETC", comv);
						dev.put("CHK_DAT", doc.git().getChkDat());
						dev.put("APP_VER", doc.git().myVersion());
						SkyWebServiceCaller.webServiceAction(this, "maniam", "getMyInfoWithDevid", dev, true);
					} else if(resultcode==1) {
						SkyDataMap myinfo = result.getAsSkyMap("myinfo");
						if(myinfo.getAsInt("USR_SEQ")<0) {
							Util.toastLong(R.string.senten_err_restart);
							finish();
						} else {
							doc.git().setMyInfo(myinfo);
							if(myinfo.isEqual("BAD_YN", "Y")) {
								Util.toastLong(Util.getString(R.string.form_bad_until,myinfo));
							}
							if(!doc.git().checkPutId(myinfo.getAsString("PUT_ID"))) {
								doc.git().doPutIdProcess();
							}
							
							SkyDataMap popnoti = result.getAsSkyMap("popnoti");
							if(popnoti!=null) {
								Log.d(tag, "popnoti : "+popnoti.toString());
								if(popnoti.checkSt("NEW_CLS")) {
									String[] newtoken = popnoti.getAsString("NEW_CLS").split(" ");
									String newcls = newtoken[0].trim();
									if(getPackageName().equals(newcls)) {
										// same package do nothing.
									} else {
										// Same hand-off as in the getMyInfoWithDevid branch:
										// launch the other package if installed, else open its URL
										// or store page, then finish.
										Log.d(tag, "pakagename : "+getPackageName());
										Log.d(tag, "newcls : "+newcls);
										Intent intent = doc.getApplication().getPackageManager().getLaunchIntentForPackage(newcls);
										if(intent!=null) {
											getContext().startActivity(intent);
										} else {
											Util.toastLong(R.string.senten_upgrade_app);
											String newurl = "";
											if(newtoken.length>1) newurl = newtoken[1].trim();
											if(newurl.startsWith("http")) {
												Intent httpLaunch = new Intent(Intent.ACTION_VIEW);
												httpLaunch.setData(Uri.parse(newurl));
												getContext().startActivity(httpLaunch);
											} else {
												Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
												marketLaunch.setData(Uri.parse("market://details?id="+newcls));
												getContext().startActivity(marketLaunch);
											}
										}
										finish();
										return;
									}
								}
								SkyDataMap oldpop = Util.getDocDatAsMap("popnoti");
								if(oldpop!=null) {
									oldpop.putAll(popnoti);
								} else oldpop = popnoti; 
								Util.saveDocDat("popnoti", oldpop);
							} else {
								Util.truncateDocDat("popnoti");
							}
							startMania();
						}
					} else if(resultcode==-1) {
						// A user this device had stored is unknown to the server, so saved
						// document data and the local database are cleared and the user info
						// reloaded before joining.
						Util.truncateDocDat();
						DbHelper.getInstance().clearDatabase();
						doc.git().reloadMyInfo();
						startJoin();
					} else {
						if(result!=null && result.checkSt("ErrSt")) Util.toastShort(result.getAsString("ErrSt"));
						else Util.toastShort(R.string.err_inet_com);
						finish();
					}
				}
			}
		} else if(id.equals("createBypassUser")) {
			if(resultcode==1) {
				// Unlike the other replies, a bypass user always runs doPutIdProcess, with no
				// PUT_ID check.
				SkyDataMap myinfo = result.getAsSkyMap("myinfo");
				if(myinfo.getAsInt("USR_SEQ")<0) {
					Util.toastLong(R.string.senten_err_restart);
					finish();
				} else {
					doc.git().setMyInfo(myinfo);
					doc.git().doPutIdProcess();
					startMania();
				}
			} else if(resultcode==-1) {
				Util.toastLong(R.string.senten_err_restart);
				finish();
			}
			else {
				if(result!=null && result.checkSt("ErrSt")) Util.toastShort(result.getAsString("ErrSt"));
				else Util.toastShort(R.string.err_inet_com);
				finish();
			}
		}
	}
	
	/**
	 * Starts the IgawCommon SDK only when the menu entry for the Point screen exists and its
	 * GET_BY value contains "PN".
	 */
	private void doInitForPoint() {
		SkyDataMap casmenu = getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.cas.Point");
		if(casmenu!=null && casmenu.getAsString("GET_BY").indexOf("PN")>=0) {
			IgawCommon.startApplication(this);
			Log.d(tag, "IgawCommon.startApplication(this)");
		}
	}
	
	/**
	 * Returns false only when an upgrade dialog has been pushed; it also rewrites AD_YN in result
	 * before the ad and minimum-age settings are stored.
	 */
	private boolean versionCheck(SkyDataMap result) {
		if(result.checkSt("AD_YN")) {
			if(result.isEqual("AD_YN", "Y")) {
				String adkey = getResources().getString(R.string.AdKey);
				// The server's "Y" is turned to "N" when the AdKey resource is empty or still
				// reads "adkey".
				if(!Util.checkSt(adkey) || "adkey".equals(adkey)) {
					Log.d(tag, "Server ad is Y but no key...");
					result.put("AD_YN", "N");
				} else {
					SkyDataMap minfo = result.getAsSkyMap("myinfo");
					// A user whose own myinfo says AD_YN "N" also gets "N", with a toast showing
					// AD_NO_DTM_ST.
					if(minfo!=null && minfo.isEqual("AD_YN", "N")) {
						result.put("AD_YN", "N");
						Util.toastLong(Util.getString("#phase_del_ad# "+minfo.getAsString("AD_NO_DTM_ST")));
					}
				}
			}
			Log.d(tag, "Setting up AD push : "+result.getAsString("AD_YN"));
			DbHelper.getInstance().excuteSql("setAdYnMinAge", result);
			doc.git().setNullAdAAge();
			Log.d(tag, "ad result : "+doc.git().isAdPush());
			Log.d(tag, "minage result : "+doc.git().getMinAge());
		}
		// Runs whether or not AD_YN was sent, so setAdYnMinAge executes with result on every reply
		// and setNullAdAAge follows it.
		DbHelper.getInstance().excuteSql("setAdYnMinAge", result);
		doc.git().setNullAdAAge();
		Log.d(tag, "ad result : "+doc.git().isAdPush());
		Log.d(tag, "minage result : "+doc.git().getMinAge());
		
		if(result.checkSt("APP_VER")) {
			// A local version of 0 skips the check; otherwise a lower local number, such as 12
			// against a server APP_VER of 13, raises the prompt with result as its parameter.
			if(doc.git().myVersion()!=0) {
				if(doc.git().myVersion() < result.getAsInt("APP_VER")) {
					ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_UPGRADE, 
							Util.getString(R.string.senten_upgrade), 
							Util.getString(R.string.word_ok), 
							Util.getString(R.string.word_cancel),
							result);
					return false;
				}
			}
		}
		return true;
	}
	
	public int myVersion() {
		PackageManager m = getPackageManager();
	    try {
			// Reads versionCode from this app's own package entry; the lookup of the running
			// package is not expected to fail, so a failure raises AssertionError.
			return m.getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			throw new AssertionError();
		}
	}

	public Context getContextForDialog() { return this; }

	public void yesClick(int what, Object param) { }

	public void noClick(int what, Object param) { }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		}
	}

	public void menuDialogCallback(int forwhat, int resultIdx, Object parameter) {
	}
	
	@Override
	public void confirmDialogResult(boolean result, int what, Object param) {
		if(what==CONFIRM_WHAT_ASK_UPGRADE) {
			// param is the whole server reply that versionCheck passed in, so NEW_CLS is read from
			// the reply's top level.
			SkyDataMap res=(SkyDataMap)param;
			if(result) {
				if(res.checkSt("NEW_CLS")) {
					String[] newtoken = res.getAsString("NEW_CLS").split(" ");
					String newcls = newtoken[0].trim();
					String newurl = "";
					if(newtoken.length>1) newurl = newtoken[1].trim();
					// With a URL after the package name that URL opens; without one, the store
					// page for the package named in NEW_CLS opens.
					if(newurl.startsWith("http")) {
						Intent httpLaunch = new Intent(Intent.ACTION_VIEW);
						httpLaunch.setData(Uri.parse(newurl));
						getContext().startActivity(httpLaunch);
					} else {
						Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
						marketLaunch.setData(Uri.parse("market://details?id="+newcls));
						getContext().startActivity(marketLaunch);
					}
				} else {
					Log.d(tag, "packagename : "+getPackageName());
					// With no NEW_CLS the store page for this app's own package is opened.
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
					marketLaunch.setData(Uri.parse("market://details?id="+getPackageName()));
					startActivity(marketLaunch);
				}
				// The activity finishes whether the user accepts or declines the upgrade.
				finish();
			}
			else finish();
		}
	}
}
