/*
 * Holds app-wide state behind one shared instance, reached through git() after setApplication has
 * stored the Application. Most getters cache lazily: a field starts as null, -1 or 0, is filled on
 * first call from the local database through DbHelper, from saved doc data or from app resources,
 * and is then served from memory until a setter or reset replaces it. Menu rows from the server
 * are turned into a menu list, and the Settings entry's extra key/value pairs act as app flags for
 * the point-payment checks. Push registration runs on an AsyncTask: the background step gets or
 * registers a GCM id, and the UI-thread step sends it to the server with the member's base
 * parameters.
 */
package com.sky.and.mania;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.acts.cas.InAppPay;
import com.sky.and.mania.net.PushService;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class doc {
    
    /**
     * Static, so it outlives instances; setApplication must run before any method that reads
     * resources or starts services through it.
     */
    private static Application application;

    /**
     * The shared instance; setApplication replaces it, so every instance-field cache starts empty
     * again, while the static chk_dat keeps its value.
     */
    private static doc me = null;
    public static long lastFullAdSec = 0;
    /**
     * Read by doPutIdProcess; when false, no push-id work is started.
     */
    public static boolean isputenable = true;

    public String tag = getClass().getName();

    /**
     * Static, unlike the other caches, so it is kept across the new instance that setApplication
     * creates.
     */
    private static String chk_dat = null;
    /**
     * Taken from the member map by getMyInfo and compared by isMe.
     */
    private String my_usr_seq = null;

    /**
     * Cached "Y" or "N" from isAdPush; null means not yet read.
     */
    private String adYn = null;
    /**
     * -1 means not yet read; see getMinAge.
     */
    private int minage = -1;

    private String httphost = null;

    private ArrayList<String> redbrdseq = new ArrayList<String>(); // Readed Board SEQ List

    private String bypass = null;

    /**
     * Built by genMainMenu; null means not yet loaded, so getMainMenus reads the database.
     */
    private SkyDataList __menuinfo = null;
    private SkyDataList __menusource = null; // the server's menu rows __menuinfo is built from
    /**
     * Rows keyed by their BRD_KND_CD value; null means not yet loaded.
     */
    private SkyDataMap __brdknds = null;
    /**
     * Never null; setPayinfo merges into or clears this same map.
     */
    private SkyDataMap payinfo = new SkyDataMap();
    /**
     * Settings menu entry cached by getAppflgmap; it is reset only by setPayinfo(null).
     */
    private SkyDataMap appflgmap = null;

    private String pkgname = null;
    private SkyDataMap myinfo = null;

    /**
     * 0 means not yet read; see myVersion.
     */
    private int version = 0;

    private doc() {
    }

    /**
     * Reads the resource once and caches it. Only the exact text "true" gives true, so any other
     * value, including a different case, gives false.
     */
    public boolean isByPass() {
        if (this.bypass == null) {
            this.bypass = application.getResources().getString(R.string.appflag_reg_bypass);
        }

        return "true".equals(this.bypass);
    }

    public static void setApplication(Application _app) {
        application = _app;

        // A fresh instance drops every value cached in instance fields.
        doc.me = new doc();
    }
    
    public static Application getApplication() {
        return application;
    }

    /**
     * Forces isAdPush and getMinAge to read the database again on their next call.
     */
    public void setNullAdAAge() {
        this.adYn = null;
        this.minage = -1;
    }

    /**
     * Returns true only if the seq was already recorded. A first call with a new seq records it
     * and returns false, so a second call with the same seq returns true. Null is never recorded
     * and gives false. The list is kept in memory only and is searched linearly.
     */
    public boolean isReadedBrd(String brd_seq) {
        boolean result = false;

        if (brd_seq != null) {
            for (int a = 0; a < this.redbrdseq.size(); a++) {
                if (brd_seq.equals(this.redbrdseq.get(a))) {
                    return true;
                }
            }

            this.redbrdseq.add(brd_seq);
        }

        return result;
    }

    /**
     * Finds the first menu entry whose menu_class equals the given name and expands its addst text
     * into keys of that same entry. The returned map is the cached menu row itself, so the keys
     * added here stay in __menuinfo. Null is returned when the name fails Util.checkSt, no menus
     * exist or no entry matches.
     */
    public SkyDataMap getMemnuIntentAsSkyDataMap(String _class) {
        SkyDataMap info = null;
    
        SkyDataList mainmenulist = this.getMainMenus();
        if (mainmenulist != null && mainmenulist.size() != 0 && Util.checkSt(_class)) {
            for (int a = 0; a < mainmenulist.size(); a++) {
                if (mainmenulist.get(a).isEqual("menu_class", _class)) {
                    info = mainmenulist.get(a);

                    boolean hasTitle = false;

                    if (info.checkSt("addst")) {
                        // addst is split on '|' and then on '='. For "TITLE=Chat|MODE=1|NEW" it
                        // puts TITLE=Chat, MODE=1 and NEW as ""; with "A=b=c" only "b" is kept for
                        // A.
                        String [] extras = info.getAsString("addst").split("\\|");
                        
                        for (int b = 0; b < extras.length; b++) {
                            String [] pair = extras[b].split("=");
                            
                            String k = pair[0];
                            String v = "";

                            if (pair.length > 1) {
                                v = pair[1];
                            }

                            info.put(k, v);
                            
                            if ("TITLE".equals(k)) {
                                hasTitle = true;
                            }
                        }
                    }
                    
                    // Without a TITLE pair, the title comes from menu_string through
                    // Util.getString.
                    if (!hasTitle) {
                        info.put("TITLE", Util.getString(info.getAsString("menu_string")));
                    }

                    break;
                }
            }
        }
        
        return info;
    }

    /**
     * Updates both the memory cache and the database row, so the value survives a restart.
     */
    public void setHttpHost(String httphost) {
        this.httphost = httphost;

        SkyDataMap map = new SkyDataMap();
        map.put("HTTP_URL", this.httphost);
        DbHelper.getInstance().excuteSql("setHttpHost", map);
    }

    /**
     * Lookup order is memory, then the stored HTTP_URL, then the HttpHost resource as the
     * fallback.
     */
    public String getHttpHost() {
        if (this.httphost == null) {
            SkyDataMap map = DbHelper.getInstance().selectForMap("selectHttpHost");

            if (map.checkSt("HTTP_URL")) {
                this.httphost = map.getAsString("HTTP_URL");
            } else {
                this.httphost = application.getResources().getString(R.string.HttpHost);
            }
        }

        return this.httphost;
    }

    public boolean isAdPush() {
        if (this.adYn == null) {
            SkyDataMap ad = DbHelper.getInstance().selectForMap("getUid");
            // Only an ETC1 that is present and different from "Y" turns ad push off; a missing row
            // or ETC1 leaves it on.
            if (ad != null && ad.checkSt("ETC1") && !ad.isEqual("ETC1", "Y")) {
                this.adYn = "N";
            } else {
                this.adYn = "Y";
            }
        }

        return this.adYn.equals("Y");
    }

    public int getMinAge() {
        // A missing row or MIN_AGE gives 10.
        if (this.minage < 0) {
            SkyDataMap ad = DbHelper.getInstance().selectForMap("getUid");

            if (ad == null || !ad.checkSt("MIN_AGE")) {
                this.minage = 10;
            } else {
                this.minage = ad.getAsInt("MIN_AGE");
            }
        }

        return this.minage;
    }

    /**
     * Replaces the stored menu rows on one writable connection, then rebuilds the in-memory list
     * from the argument. An exception while writing is caught and ignored, and the rebuild still
     * happens, so memory can differ from the database. The cached flags in appflgmap are not reset
     * here.
     */
    public void setMainMenus(SkyDataList list) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        
        try {
            DbHelper.getInstance().excuteSql("deleteMainMenu", null, db, false);
            
            for (int a = 0; a < list.size(); a++) {
                DbHelper.getInstance().excuteSql("insertMainMenu", list.getAsMap(a), db, false);
            }
        } catch (Exception e) {
            
        } finally {
            if (db != null) db.close();
        }

        this.__menuinfo = this.genMainMenu(list);
    }

    /**
     * Uses the same delete-then-insert pattern as setMainMenus. Afterwards the in-memory map holds
     * exactly the given rows, and a later row wins when two share a BRD_KND_CD.
     */
    public void setBrdKnds(SkyDataList list) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        
        try {
            DbHelper.getInstance().excuteSql("deleteBrdKnds", null, db, false);
            
            for (int a = 0; a < list.size(); a++) {
                DbHelper.getInstance().excuteSql("insertBrdKnds", list.getAsMap(a), db, false);
            }
        } catch (Exception e) {
            
        } finally {
            if (db != null) db.close();
        }
        
        if (this.__brdknds == null) {
            this.__brdknds = new SkyDataMap();
        } else {
            this.__brdknds.clear();
        }
        
        for (int a = 0; a < list.size(); a++) {
            this.__brdknds.put(list.get(a).getAsString("BRD_KND_CD"), list.get(a));
        }
    }
    
    /**
     * Loads all getBrdKnds rows once. When the query gives null, the map is left empty, so later
     * calls skip the database.
     */
    public SkyDataMap getBrdKnd(String cd) {
        if (this.__brdknds == null) {
            this.__brdknds = new SkyDataMap();
            
            SkyDataList list = DbHelper.getInstance().selectForList("getBrdKnds");
            
            if (list == null) {
                return null;
            }
            
            for (int a = 0; a < list.size(); a++) {
                this.__brdknds.put(list.get(a).getAsString("BRD_KND_CD"), list.get(a));
            }
        }
        
        return this.__brdknds.getAsSkyMap(cd);
    }
    
    public SkyDataMap getPayinfo() {
        return payinfo;
    }
    
    /**
     * Null clears the payment data and the cached app flags. A non-null map is merged into the
     * existing one, so keys it lacks keep their old values. TIM_SMP is then stamped with the
     * current time in milliseconds for isPayed.
     */
    public void setPayinfo(SkyDataMap _payinfo) {
        if (_payinfo == null) {
            this.payinfo.clear();
            this.appflgmap = null;
        } else {
            this.payinfo.putAll(_payinfo);
            
            String value = String.valueOf(Calendar.getInstance().getTimeInMillis());
            
            this.payinfo.put("TIM_SMP", value);
            Log.d(this.tag, "payinfo : " + _payinfo.toString());
        }
    }

    /**
     * Example: PAY_YN "Y" stamped 7 hours ago gives gabsec 25200 and hour 7.0, so PAY_YN is set to
     * "N" and later calls return false until setPayinfo stamps new data. At exactly 6.0 hours it
     * still counts as paid.
     */
    public boolean isPayed() {
        boolean result = false;

        if (this.payinfo.isEqual("PAY_YN", "Y")) {
            String dtmsp = this.payinfo.getAsString("TIM_SMP");
            
            long gabsec = (Calendar.getInstance().getTimeInMillis() - Long.parseLong(dtmsp)) / 1000;
            float hour = (float)gabsec / 60 / 60;
            
            if (hour > 6) { // 결제 정보는 6시간만 유효하다.
                this.payinfo.put("PAY_YN", "N");
            } else {
                result = true;
            }
        }
        
        return result;
    }

    public boolean hasEnoughPnt() { // 서버에 등록해 놓은 결제 가능 포인트 보유 여부 조사.
        boolean result = false;

        SkyDataMap setmap = this.getAppflgmap();
        
        Log.d(this.tag, "setmap : " + setmap);
        Log.d(this.tag, "payinfo : " + this.payinfo);
        
        // Example: PAY_PNT_AMT 100 with PNT 150 gives true, and with PNT 50 gives false; a
        // negative amount always gives false.
        if (setmap != null && setmap.isEqual("PAY_PNT", "Y")) {
            int paypnt = setmap.getAsInt("PAY_PNT_AMT");
            if (paypnt >= 0 && paypnt <= this.payinfo.getAsInt("PNT")) {
                result = true;
            }
        }
        
        return result;
    }

    public boolean isPntPay() { // 서버상의 설정 옵션이 PAY_PNT 를 사용하면 true;
        SkyDataMap setmap = this.getAppflgmap();
    
        return setmap == null ? false : setmap.isEqual("PAY_PNT", "Y");
    }
    
    /**
     * -1 signals that point payment is not enabled.
     */
    public int getPayPnt() {
        SkyDataMap setmap = this.getAppflgmap();
        
        if (setmap != null && setmap.isEqual("PAY_PNT", "Y")) {
            return setmap.getAsInt("PAY_PNT_AMT");
        } else {
            return -1;
        }
    }

    /**
     * The Settings menu entry carries app flags such as PAY_PNT and PAY_PNT_AMT in its addst
     * pairs. When no such entry exists, the result stays null and the lookup is repeated on each
     * call.
     */
    private SkyDataMap getAppflgmap() {
        if (this.appflgmap == null) {
            this.appflgmap = this.getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.setting.Setting");
        }
        
        return this.appflgmap;
    }

    /**
     * Returns the class named by the payActClass resource, falling back to InAppPay when that name
     * cannot be loaded.
     */
    public Class getPayActClass() {
        String str = getApplication().getResources().getString(R.string.payActClass);
        
        Class result = InAppPay.class;
        try {
            result = Class.forName(str);
        } catch (Exception e) {
        }
        
        return result;
    }
    
    private SkyDataList genMainMenu(SkyDataList list) { // 서버에서 온 메뉴 정보로 메뉴 목록을 만든다.
        SkyDataList mainmenulist = new SkyDataList();
        // Kept so that setMyInfo can rebuild the list when the member changes.
        this.__menusource = list;
        
        for (int a = 0; a < list.size(); a++) {
            SkyDataMap onemenu = new SkyDataMap();
            
            onemenu.put("menu_string", list.get(a).getAsString("CNT"));
            onemenu.put("menu_class", list.get(a).getAsString("CHA_ETC"));
            
            // The PhoneChat entry is kept only for a member whose SEX is "M"; every other row is
            // kept.
            if (!onemenu.isEqual("menu_class", "com.sky.and.mania.acts.etcs.PhoneChat") || this.getMyInfo().isEqual("SEX", "M")) {
                // SEP_CHA "false,TITLE=Chat" gives finish_yn "false" and addst "TITLE=Chat"; parts
                // past the second are ignored. A value made only of commas splits into no parts,
                // so finish_yn becomes "true".
                String [] etcs = list.get(a).getAsString("SEP_CHA").split(",");
                if (etcs.length > 0) {
                    onemenu.put("finish_yn", etcs[0]);
                } else {
                    onemenu.put("finish_yn", "true");
                }
    
                if (etcs.length > 1) {
                    onemenu.put("addst", etcs[1]);
                }
                
                // This is the index in the server list, not in the filtered one, so a dropped
                // PhoneChat row leaves a gap.
                onemenu.put("MENU_IDX", a);
                
                mainmenulist.add(onemenu);
            }
        }

        return mainmenulist;
    }

    /**
     * Returns null without caching when the stored menu table is empty, so the next call queries
     * again.
     */
    public SkyDataList getMainMenus() {
        if (this.__menuinfo == null) {
            SkyDataList info = DbHelper.getInstance().selectForList("getMainMenu");

            if (info == null || info.size() == 0) {
                return null;
            } else {
                this.__menuinfo = this.genMainMenu(info);
            }
        }

        return this.__menuinfo;
    }
    
    /**
     * Starts the push service unconditionally; startPutServiceIfStop checks PushService.isRunning
     * first.
     */
    public static void startPutService() {
        Intent sintent = new Intent(application, PushService.class);
        application.startService(sintent);
    }
    
    public void startPutServiceIfStop() {
        if (PushService.isRunning() ) {
            Log.d("DOC", "PushService is Running DO NOTHING!!!");
            // Nothing Do
        } else {
            Log.d("DOC", "PushService is Not Running. STARTING!!!");
            Intent sintent = new Intent(application, PushService.class);
            application.startService(sintent);
        }
    }

    /**
     * Creates an instance on demand, but the static application stays null until setApplication
     * runs.
     */
    public static doc git() {
        if (doc.me == null) {
            doc.me = new doc();
        }
        
        return doc.me;
    }

    /**
     * Builds the common parameters sent with server requests from the current member info, the
     * ManiaCode resource, the app version code and the package name.
     */
    public SkyDataMap getBaseParam() {
        SkyDataMap minfo = this.getMyInfo();

        SkyDataMap param = new SkyDataMap();
        param.put("MNA_CD", application.getResources().getString(R.string.ManiaCode));
        param.put("USR_SEQ", minfo.getAsString("USR_SEQ"));
        param.put("NICK", minfo.getAsString("NICK"));
        param.put("SEX", minfo.getAsString("SEX"));
        param.put("APP_VER", this.myVersion());
        param.put("PKG", this.getPkgName());

        return param;
    }
    
    public String getPkgName() {
        if (this.pkgname == null) {
            this.pkgname = application.getPackageName();
        }
        
        return this.pkgname;
    }

    public String getChkDat() {
        // Cached in the static field after the first read of CHK_DAT from the getUid row.
        return (chk_dat != null ? chk_dat : (chk_dat = DbHelper.getInstance().selectForMap("getUid").getAsString("CHK_DAT")));
    }

    /**
     * Stores any value, null included, both in memory and in the database.
     */
    public void setChkDat(String ck_dt) {
        chk_dat = ck_dt;
        SkyDataMap param = new SkyDataMap();
        param.put("CHK_DAT", chk_dat);
        DbHelper.getInstance().excuteSql("updateChkDat", param);
    }

    /**
     * Variant for a caller that already holds a connection. Values failing Util.checkSt are
     * ignored, leaving both the cache and the database unchanged.
     */
    public void setChkDat(String ck_dt, SQLiteDatabase sd) {
        if (Util.checkSt(ck_dt)) {
            chk_dat = ck_dt;

            SkyDataMap param = new SkyDataMap();
            param.put("CHK_DAT", chk_dat);
            DbHelper.getInstance().excuteSql("updateChkDat", param, sd, false);
        }
    }

    /**
     * Runs deleteTlkCnt_Tlkseq, then deleteTlk_Tlkseq, then cleanTlkcnt on one connection, which
     * is closed even if a statement throws.
     */
    public void deleteTlkSeq(String tlk_seq) {
        SkyDataMap param = new SkyDataMap();
        param.put("TLK_SEQ", tlk_seq);
    
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        
        try {
            DbHelper.getInstance().excuteSql("deleteTlkCnt_Tlkseq", param, db, false);
            DbHelper.getInstance().excuteSql("deleteTlk_Tlkseq", param, db, false);
            
            DbHelper.getInstance().excuteSql("cleanTlkcnt", null, db, false);
        } catch (Exception e) {
        } finally {
            if (db != null) db.close();
        }
    }
    
    /**
     * After writing, reloadMyInfo replaces the passed map with the stored row and saves it as doc
     * data under MI, so later reads see what the database holds.
     */
    public void setMyInfo(SkyDataMap minfo) {
        this.myinfo = minfo;
        
        DbHelper.getInstance().excuteSql("updateMyinfo", this.myinfo);
        
        this.reloadMyInfo();
        // The menu list filters by the stored member's sex, so it is built again for this member.
        if (this.__menusource != null) this.__menuinfo = this.genMainMenu(this.__menusource);
        
        Log.d(tag, git().getMyInfo().toString());
    }
    
    /**
     * A negative SND_VOL is replaced by 80.
     */
    public int getSndVolume() {
        int vol = this.getMyInfo().getAsInt("SND_VOL");
        if (vol < 0) {
            vol = 80;
        }
        
        return vol;
    }

    /**
     * Lookup order is memory, then doc data saved under MI, then the database, with each step used
     * only while USR_SEQ is still absent. Also refreshes my_usr_seq for isMe. Callers get a new
     * map with the same entries, so putting keys into it leaves the cache unchanged.
     */
    public SkyDataMap getMyInfo() {
        if (this.myinfo == null || !myinfo.checkSt("USR_SEQ")) {
            this.myinfo = Util.getDocDatAsMap("MI");
        }
        
        if (this.myinfo == null || !myinfo.checkSt("USR_SEQ")) {
            this.myinfo = DbHelper.getInstance().selectForMap("getMyInfo");
        }
        
        this.my_usr_seq = this.myinfo.getAsString("USR_SEQ");
        
        SkyDataMap tinfo = new SkyDataMap();
        tinfo.putAll(this.myinfo);
        return tinfo;
    }

    public boolean isMe(SkyDataMap target) {
        return this.isMe(target, "USR_SEQ");
    }

    /**
     * A null target never matches. The member seq is loaded on first use, and the given key in
     * target must equal it.
     */
    public boolean isMe(SkyDataMap target, String key) {
        boolean result = false;
        
        if (target == null) {
            result = false;
        } else {
            if (this.my_usr_seq == null) {
                this.getMyInfo();
            }
            
            result = target.isEqual(key, this.my_usr_seq);
        }
        
        return result;
    }

    /**
     * Reads the stored member row, saves it under MI and returns a separate map, as getMyInfo
     * does.
     */
    public SkyDataMap reloadMyInfo() {
        this.myinfo = DbHelper.getInstance().selectForMap("getMyInfo");
        
        Util.saveDocDat("MI", this.myinfo);
        
        SkyDataMap tinfo = new SkyDataMap();
        tinfo.putAll(this.myinfo);
        return tinfo;
    }

    /**
     * Returns the stored DEV_ID, or on first use derives one and saves it.
     */
    public String getDevId() {
        SkyDataMap uid = DbHelper.getInstance().selectForMap("getUid");

        if (!uid.checkSt("DEV_ID")) {
            uid = new SkyDataMap();

            final TelephonyManager tm = (TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating with "" turns a null result into the text "null", so hashCode can be
            // taken without a null check.
            final String tmDevice = "" + tm.getDeviceId();
            final String tmSerial = "" + tm.getSimSerialNumber();
            final String androidId = "" + Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The ANDROID_ID hash forms the high 64 bits, and the device id and SIM serial hashes
            // fill the low bits, so the same inputs always give the same id string.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
            String deviceId = deviceUuid.toString();

            uid.put("DEV_ID", deviceId);

            DbHelper.getInstance().excuteSql("updateDevId", uid, true);
        }

        return uid.getAsString("DEV_ID");
    }

    /**
     * True only when the server id passes Util.checkSt and matches the stored PUT_ID. On a
     * mismatch the stored id is deleted, so the next doPutIdProcess registers a new one.
     */
    public boolean checkPutId(String put_id) {
        boolean result = false;
    
        Log.d(tag, "public boolean checkPutId(String put_id)");
        
        if (!Util.checkSt(put_id)) {
            Log.d(tag, "server put_id is invalid!!!");
            
            // Nothing Do... Use Old Putid;
        } else {
            SkyDataMap putmap = DbHelper.getInstance().selectForMap("selectPutId");
    
            if (putmap == null) {
                Log.d(tag, "local put_id is invalid!!!");
            } else if (putmap.isEqual("PUT_ID", put_id)) {
                Log.d(tag, "Putid is valid and same!!!");
                
                // 서버와 로컬의 푸트 아이디가 동일 하다면 제대로임.
                result = true;
            } else {
                // 서버와 로컬의 푸트 아이디가 다르다면 로컬에 푸트 아이디가 잘못 된거임
                // 로컬데이터를 지운다.
                DbHelper.getInstance().excuteSql("deletePutId");
            }
        }
    
        return result;
    }
    
    public void doPutIdProcess() {
        if (isputenable) {
            // doInBackground runs off the UI thread because registration may block; onPostExecute
            // then runs on the UI thread with the returned id.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String regid = "";
                    boolean isFromLocal = false;
                    
                    SkyDataMap gcm = DbHelper.getInstance().selectForMap("selectPutId");
            
                    SkyDataMap minfo = doc.git().getMyInfo();
                    // Registration waits until a member with USR_SEQ of at least 1 exists; until
                    // then an empty id is returned and nothing is sent.
                    if (minfo == null || minfo.getAsInt("USR_SEQ") < 1) {
                        Log.d(tag, "myinfo is not setted yet. gcm reg don't try");
                    } else {
                        if (gcm == null || !gcm.checkSt("PUT_ID")) {
                            String project_num = doc.getApplication().getString(R.string.ManiaGoogleProjectNumber);

                            Log.d("Util", "Get gcm id from google " + project_num);
                    
                            GoogleCloudMessaging _gcm = GoogleCloudMessaging.getInstance(doc.getApplication());
                            
                            try {
                                // On failure regid stays empty, and onPostExecute sends nothing.
                                regid = _gcm.register(project_num);
                            } catch (Exception e) {
                                Log.d("Util", e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            regid = gcm.getAsString("PUT_ID");
                            isFromLocal = true;
                        }
                    
                        Log.d("doc", "Registration id : " + regid + ", formlocal : " + isFromLocal);
                    
                        // Only a newly registered id is written locally, since an id read from the
                        // database is already stored.
                        if (Util.checkSt(regid) && !isFromLocal) {
                            SkyDataMap param = doc.git().getBaseParam();
                            if (param != null) {
                                param.put("PUT_ID", regid);
                    
                                DbHelper.getInstance().excuteSql("updatePutId", param, true);
                            }
                        }
                    }
                    
                    return regid;
                }
            
                @Override
                protected void onPostExecute(String msg) {
                    // Any non-empty id, whether stored or new, is sent to the server together with
                    // DEV_ID.
                    if (msg != null && !msg.trim().equals("")) {
                        SkyDataMap wparam = doc.git().getBaseParam();
                        if (wparam != null) {
                            wparam.put("PUT_ID", msg);
                            wparam.put("DEV_ID", doc.git().getDevId());
                    
                            SkyWebServiceCaller.webServiceAction(null, "maniam", "setPutId", wparam, false);
                        }
                    }
                }
            }.execute(null, null, null);
        }
    }

    /**
     * Caches the versionCode with 0 as the unset marker, so if the lookup fails it stays 0 and is
     * tried again on the next call.
     */
    public int myVersion() {
        if (version != 0) {
            return version;
        }
        
        PackageManager m = application.getPackageManager();
        try {
            version = m.getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignore) {}
        
        return version;
    }
}
