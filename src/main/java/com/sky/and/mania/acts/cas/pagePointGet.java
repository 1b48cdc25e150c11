/*
 * Lists free point charging options and opens the matching offer wall or video ad when one is
 * tapped. The constructor builds the rows from getby, an "&"-separated list of codes, and each
 * known code gives one row with its image URL and texts. The first viewSelected runs
 * doInitForPointGet once. That sets up the NASWall, TnkSession and IgawCommon SDKs for the codes
 * present, then shows either the list or a no-charge notice depending on the SIM state. A KM tap
 * prepares a TnkSession video and posts a message to thandler when it loads; kmVideoLoadDone shows
 * the video if one is ready. Replies to freePointByAdSync pass the new point data to the hosting
 * Point activity.
 */
package com.sky.and.mania.acts.cas;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.nextapps.naswall.NASWall;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.PageFragmentInterface;
import com.sky.and.mania.doc;
import com.sky.and.util.Util;
import com.sky.and.widgets.ImageViewSquare;
import com.tnkfactory.ad.TnkSession;
import com.tnkfactory.ad.VideoAdListener;

public class pagePointGet extends PageFragmentInterface
	implements 	View.OnClickListener, OnSkyListener {

	private String tag = "pagePointGet";
	private View myView = null;
    private boolean isLoaded = false;
    /**
     * Kept apart from isLoaded, which invalidate resets, so SDK setup runs at most once per page
     * instance.
     */
    private boolean isPntGetInit = false;

    /**
     * Stays null until doInitForPointGet runs with charging allowed; it then holds the ManiaCode
     * string, the user's USR_SEQ and the package name joined by "|".
     */
    private String my_usr_id = null;

    private TextView tvNoCharge= null;
    private ImageViewSquare ivNoAd= null;
    private TextView tvNoAdTime= null;
	private ListView lstMain= null;

    /**
     * Created only when charging is allowed; the KM video callback sends its load message here.
     */
    private PointGetHandler thandler = null;

    private PointGetListAdapter adapter;

    private String getby = "NN&AN";

    /**
     * setUpLayout must run first because setUpData fills the adapter it creates.
     */
    public pagePointGet(CommonActivity base,String by){
        this.base = base;
        getby = by;
        setUpLayout();
        setUpData();
    }

    private void doInitForPointGet() {
        boolean canCharge = getCanCharge();

        if(canCharge) {
            thandler = new PointGetHandler(this);
            my_usr_id = base.getResources().getString(R.string.ManiaCode)+"|"+ doc.git().getMyInfo().getAsString("USR_SEQ")+"|"+doc.git().getPkgName();
            // Codes are tested here as substrings of the whole getby string, whereas setUpData
            // splits on "&" and compares each token ignoring case.
            if(getby.indexOf("NN")>=0) {
                boolean testMode = false;
                NASWall.init(base, testMode);
            }
            if(getby.indexOf("KM")>=0) {
                TnkSession.initInstance(base);
            }
            // TnkSession is initialised only for KM, but the user name is set when either KN or KM
            // is present.
            if(getby.indexOf("KN")>=0||getby.indexOf("KM")>=0) {
                TnkSession.setUserName(base, my_usr_id);
            }
            if(getby.indexOf("PN")>=0) {
                Log.d(tag, "IgawCommon.setUserId(my_usr_id); " + my_usr_id);
                IgawCommon.setUserId(my_usr_id);
            }
        }

        // Without a SIM only the no-charge text is shown and the list is hidden.
        if(canCharge){
            tvNoCharge.setVisibility(View.GONE);
            lstMain.setVisibility(View.VISIBLE);
        }else{
            tvNoCharge.setVisibility(View.VISIBLE);
            lstMain.setVisibility(View.GONE);

        }
    }


    /**
     * Fills form_until_noad from a map whose MM, DD, HH and MI default to "00". They are replaced
     * by the AD_NO_ values only when data has AD_YN equal to "N", with MM and DD read as ints and
     * HH and MI as strings.
     */
    public void setMyPointView(SkyDataMap data){
        SkyDataMap tmpmap = new SkyDataMap();
        tmpmap.put("MM","00");
        tmpmap.put("DD","00");
        tmpmap.put("HH","00");
        tmpmap.put("MI","00");

        if(data!=null&&data.isEqual("AD_YN","N")) {
            tmpmap.put("MM", data.getAsInt("AD_NO_MM"));
            tmpmap.put("DD", data.getAsInt("AD_NO_DD"));
            tmpmap.put("HH", data.getAsString("AD_NO_HH"));
            tmpmap.put("MI", data.getAsString("AD_NO_MI"));
        }

        String st = Util.getString(R.string.form_until_noad,tmpmap);
        tvNoAdTime.setText(st);
    }

    /**
     * Returns false only for SIM_STATE_ABSENT; every other state, including an unknown one, allows
     * charging.
     */
    private boolean getCanCharge() {
        TelephonyManager tm = (TelephonyManager) base.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {// 유심 없음
            return false;

        }else {
            return true;
        }
    }

    private void setUpLayout() {
        myView = LayoutInflater.from(base).inflate(R.layout.page_point_get, null);

        tvNoCharge= (TextView)myView.findViewById(R.id.tvNoCharge);
        lstMain= (ListView)myView.findViewById(R.id.lstMain);
        ivNoAd= (ImageViewSquare)myView.findViewById(R.id.ivNoAd);
        tvNoAdTime= (TextView)myView.findViewById(R.id.tvNoAdTime);

        adapter = new PointGetListAdapter(base);
        lstMain.setAdapter(adapter);
        adapter.setOnSkyListener(this);

        SkyDataMap actparam = base.getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.cas.Point");
        // butNoAd is shown and wired to onClick only when the menu intent map has AD_NO equal to
        // "Y"; otherwise it is hidden.
        if(actparam!=null&&actparam.isEqual("AD_NO","Y")) {
            myView.findViewById(R.id.butNoAd).setOnClickListener(this);
            myView.findViewById(R.id.butNoAd).setVisibility(View.VISIBLE);
        }else{
            myView.findViewById(R.id.butNoAd).setVisibility(View.GONE);
        }


        /* 고정 비율 */
        ivNoAd.setByImg(4,1,true);
        ivNoAd.requestLayout();
    }

    /**
     * Builds one row per "&"-separated token that matches AN, NN, KN, KM or PN ignoring case, in
     * getby order; other tokens are skipped. With "NN&XX&km" the rows are NN then KM.
     */
    private void setUpData() {
      // getby = NN&KM&AN
        String[] arrs = getby.split("&");
        SkyDataList source = new SkyDataList();
        for(int i=0;i<arrs.length;i++) {
            SkyDataMap one = new SkyDataMap();
            // The number suffix uses source.size()+1, so only accepted rows count: in the example
            // above NN gets 1 and KM gets 2, not 3.
            one.put("NM", Util.getString(R.string.phase_pnt_free_charge)+(source.size()+1));

            if("AN".equalsIgnoreCase(arrs[i])) {
                one.put("WHAT", "AN");
                one.put("IMG_URL", base.getResources().getString(R.string.HttpHost)+"/point/charge/chargeAN.png");
                one.put("MTHS", "ALL");
                one.put("ETCS", Util.getString(R.string.senten_pnt_freecharge));
                source.add(one);
            }else if("NN".equalsIgnoreCase(arrs[i])) {
                one.put("WHAT", "NN");
                one.put("IMG_URL", base.getResources().getString(R.string.HttpHost)+"/point/charge/chargeNN.png");
                one.put("MTHS", "ALL");
                one.put("ETCS", Util.getString(R.string.senten_pnt_freecharge));
                source.add(one);
            }else if("KN".equalsIgnoreCase(arrs[i])) {
                one.put("WHAT", "KN");
                one.put("IMG_URL", base.getResources().getString(R.string.HttpHost)+"/point/charge/chargeKN.png");
                one.put("MTHS", "ALL");
                one.put("ETCS", Util.getString(R.string.senten_pnt_freecharge));
                source.add(one);
            }else if("KM".equalsIgnoreCase(arrs[i])) {
                one.put("WHAT", "KM");
                one.put("IMG_URL", base.getResources().getString(R.string.HttpHost)+"/point/charge/chargeKM.png");
                // KM is the only row whose MTHS is MOVIE; the others use ALL.
                one.put("MTHS", "MOVIE");
                one.put("ETCS", Util.getString(R.string.senten_pnt_freecharge));
                source.add(one);
            }else if("PN".equalsIgnoreCase(arrs[i])) {
                one.put("WHAT", "PN");
                one.put("IMG_URL", base.getResources().getString(R.string.HttpHost)+"/point/charge/chargePN.png");
                one.put("MTHS", "ALL");
                one.put("ETCS", Util.getString(R.string.senten_pnt_freecharge));
                source.add(one);
            }

        }
        // The built rows replace whatever the adapter held.
        adapter.setList(source);
    }

    @Override
    public void OnSkyEvent(SkyEvent se) {
        int target = se.obj.getId();
        // Taps are dispatched on the row's WHAT value; AN rows do nothing.
        if(target==R.id.lstMain){
            final SkyDataMap one = (SkyDataMap)se.extraValue;
            if(one.isEqual("WHAT","AN")){
                // no action
            }
            else if(one.isEqual("WHAT","NN")){
                // nas
                NASWall.SEX sex = NASWall.SEX.SEX_MALE;
                // Any SEX other than "M", including a missing one, is passed as female.
                if(! doc.git().getMyInfo().isEqual("SEX","M")) sex = NASWall.SEX.SEX_FEMALE;
                // AGE is read from the same user info map as SEX; my_usr_id is the id built in
                // doInitForPointGet.
                NASWall.open(base, my_usr_id,  doc.git().getMyInfo().getAsInt("AGE"), sex);
            }else if(one.isEqual("WHAT","KN")){
                // tnk
                TnkSession.showAdList(base, Util.getString(R.string.phase_pnt_free_charge));
            }else if(one.isEqual("WHAT","PN")){
                // igaw adpopcorn
                IgawAdpopcorn.openOfferWall(base);
            }else if(one.isEqual("WHAT","KM")){
                // tnk video
                Log.d(tag,"km activated!!!");
                // The wait popup is hidden in onLoad and onFailure; onClose and onVideoCompleted
                // leave it alone.
                Util.pushWaitPopup();
                TnkSession.prepareVideoAd(base, "KM", new VideoAdListener() {

                    @Override
                    public void onVideoCompleted(boolean skipped) {
                        Log.d(tag,"video onVideoCompleted");
                    }

                    @Override
                    public void onShow() {
                        Log.d(tag,"video onShow");
                    }

                    @Override
                    public void onLoad() {
                        Log.d(tag,"video onLoad");
                        Util.hideWaitPopup();

                        // video loaded message for PointGetHandler
                        Message msg = new Message();
                        // onLoad does not show the video itself; it hands off to thandler with
                        // this what code.
                        msg.what = 213421;
                        // thandler exists only if doInitForPointGet ran with charging allowed.
                        thandler.sendMessage(msg);

                    }

                    @Override
                    public void onFailure(int errCode) {
                        Log.d(tag,"video onFailure");
                        Util.hideWaitPopup();
                    }

                    @Override
                    public void onClose(int type) {
                        Log.d(tag,"video onClose : "+type);

                    }
                }, false);


            }
        }
    }

    public void kmVideoLoadDone(){
        // The video is shown only when TnkSession reports one ready for the KM placement;
        // otherwise the user gets a toast.
        if(TnkSession.hasVideoAd(base, "KM")) {
            TnkSession.showVideoAd(base, "KM");
        }else{
            Util.toastShort("죄송합니다. 준비된 동영상이 없습니다. 다른 무료포인트 충전을 이용하세요.");
        }

    }

	@Override
	public void invalidate() {
        // Only isLoaded is reset; isPntGetInit stays set, so SDK setup is not repeated.
        isLoaded = false;
	}
    @Override
	public void viewSelected() {
        if(!isLoaded) {
            isLoaded = true;

        }
        // SDK setup and the SIM check wait until the first time the page is shown.
        if(!isPntGetInit) {
            isPntGetInit = true;
            doInitForPointGet();
        }
	}

    @Override
    public void onClick(View v) {
        int tid = v.getId();
        // The button only shows a toast.
        if(tid==R.id.butNoAd){
            Util.toastLong(R.string.senten_pnt_touchdown);
        }
    }

	@Override
	public View getFragmentView() {
		return myView;
	}

	@Override
	public void destroyFragmentView() {

	}

    @Override
    public void webResultCallback(String module, String id,int resultcode,  SkyDataMap result, SkyDataMap param) {
        if(id.equals("freePointByAdSync")){
            if(resultcode==1) {
                // base must be a Point activity, since the point map is handed to its
                // setMyPointUi.
                SkyDataMap pnt = result.getAsSkyMap("pnt");
                ((Point)base).setMyPointUi(pnt);
            }else if(result!=null&&result.checkSt("ErrSt")){
                Util.toastShort(result.getAsString("ErrSt"));
            }else{
                Util.toastShort(R.string.err_inet_com);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
