/*
 * Email login screen: it collects an email and password, sends them with device and app fields as
 * a login call, and acts on the reply. JoinSelect opens it with a USR_FLG extra, which chooses
 * between the email form text and a waiting text. A reply of 1 stores the returned profile and
 * enters home. A reply of -3 forwards the request to Agree, and -4 asks through the confirm dialog
 * whether to move the account to this device with setDevToMe. Back navigation returns to
 * JoinSelect.
 */
package com.sky.and.mania.acts.join;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.Util;

public class LogIn extends CommonActivity implements ConfirmCallback {

    /**
     * Request code that tags the device-transfer confirm dialog, so confirmDialogResult acts only
     * on that dialog.
     */
    private static final int CONFIRM_TO_DEL_OTHER = 243342;

    private TextView hdrTitle = null;
    private TextView tvExp = null;

    private EditText etEml = null;
    private EditText etPwd = null;

    /**
     * Login type given by the caller; NOR selects the email form and is sent to the server as
     * USR_FLG.
     */
    private String usr_flg = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usr_flg = getIntent().getStringExtra("USR_FLG");
        setLayout();
        setUpData();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Read again because a single-top relaunch delivers the new intent here without calling
        // onCreate.
        usr_flg = getIntent().getStringExtra("USR_FLG");
        setUpData();
    }

    @Override
    public void onBackPressed() {
        // Back reopens JoinSelect instead of just closing, because JoinSelect finished itself when
        // it started this activity.
        goBack();
    }

    private void setLayout() {
        setContentView(R.layout.act_login);


        hdrTitle = (TextView)findViewById(R.id.hdrTitle);
        etEml = (EditText)findViewById(R.id.etEml);
        etPwd = (EditText)findViewById(R.id.etPwd);

        findViewById(R.id.butLogin).setOnClickListener(this);
        findViewById(R.id.hdrLeft).setOnClickListener(this);
        tvExp = (TextView)findViewById(R.id.tvExp);
    }
    private void setUpData() {
        if("NOR".equals(usr_flg)) {
            hdrTitle.setText(Util.getString(R.string.senten_email_login));
            tvExp.setText(Util.getString(R.string.senten_email_login_exp));
            etEml.setHint(Util.getString(R.string.inputhint_email));
        } else {
            hdrTitle.setText(Util.getString(R.string.senten_wait_a_moment));
            tvExp.setText("");
        }
        SkyDataMap myinfo = doc.git().getMyInfo();
        // Pre-fills the email when the stored profile already has EML, such as after an earlier
        // login.
        if(myinfo.checkSt("EML")) etEml.setText(myinfo.getAsString("EML"));
    }


    private void login() {

        SkyDataMap param = new SkyDataMap();
        param.put("EML",etEml.getText().toString());
        param.put("PWD", etPwd.getText().toString());
        param.put("MNA_CD",getResources().getString(R.string.ManiaCode));
        param.put("DEV_ID",doc.git().getDevId());
        param.put("APP_VER", doc.git().myVersion());
        param.put("CHK_DAT", doc.git().getChkDat());
        param.put("USR_FLG",usr_flg);
        // Checks run in order: empty email first, then empty password. With a non-NOR flag, a
        // missing email gives no message.
        if (!param.checkSt("EML")) {
            if("NOR".equals(usr_flg)) Util.toastShort(Util.getString(R.string.inputhint_email));
        } else if (!param.checkSt("PWD")) {
            Util.toastShort(Util.getString(R.string.inputhint_pwd));

        } else {
            String enckey = Util.makeEncKey();
            SkyDataMap encparam  = new SkyDataMap();
            encparam.put("TOKEN", enckey);
            String encstr = Util.encAria(param,enckey);
            encparam.put("DATA",encstr);
            SkyWebServiceCaller.webServiceAction(this, "maniam", "login", param,true);
        }
    }
    private void startMania() {
        Log.d(tag,"public void startMania()");

        super.goToHomeAndMyFinish();


    }

    @Override
    public void OnSkyEvent(SkyEvent se) {

    }


    @Override
    public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
        if (id.equals("login")) {
            if (resultcode == 1) {
                SkyDataMap myinfo = (SkyDataMap) result.get("myinfo");
                // The typed password is kept in the stored profile alongside the server's myinfo.
                myinfo.put("PWD",param.getAsString("PWD"));
                doc.git().setMyInfo(myinfo);
                doc.git().doPutIdProcess();
                // CHK_DAT is replaced only when the reply carries one; otherwise the stored value
                // stays.
                if(result.checkSt("CHK_DAT")) doc.git().setChkDat(result.getAsString("CHK_DAT"));
                startMania();
            } else if (resultcode == -1) {
                Util.toastShort(R.string.senten_email_wrong);
            } else if (resultcode == -2) {
                Util.toastShort(R.string.senten_pwd_wrong);
            } else if (resultcode == -3) {
                // After the notice, the whole request is forwarded to Agree as DATA to continue in
                // the sign-up flow.
                Util.toastShort(R.string.senten_check_field);

                Intent intent = new Intent(this, Agree.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                );
                intent.putExtra("DATA", param.toTransString());
                startActivity(intent);
                finish();
            } else if (resultcode == -9) {

                Util.toastShort(R.string.senten_cannot_done);
            } else if (resultcode == -4) {
                SkyDataMap myinfo = (SkyDataMap) result.get("myinfo");
                // The password is saved with the profile before the transfer prompt, because the
                // confirm handler reads its parameters from stored state.
                myinfo.put("PWD", param.getAsString("PWD"));
                doc.git().setMyInfo(myinfo);
                ConfirmDialog.pushConfirm(this, CONFIRM_TO_DEL_OTHER,
                                Util.getString(R.string.senten_alram_dev_match),
                                Util.getString(R.string.word_ok),
                                Util.getString(R.string.word_cancel)
                                , null
                );

            } else if ( result != null && result.checkSt("ErrSt"))
                Util.toastShort(result.getAsString("ErrSt"));
            else
                Util.toastShort(R.string.err_inet_com);
        } else if (id.equals("setDevToMe")) {
            if (resultcode == 1) {
                doc.git().doPutIdProcess();
                // As in the login reply, CHK_DAT is updated only when the server sends it.
                if(result.checkSt("CHK_DAT")) doc.git().setChkDat(result.getAsString("CHK_DAT"));
                startMania();
            } else if (result != null && result.checkSt("ErrSt"))
                Util.toastShort(result.getAsString("ErrSt"));
            else
                Util.toastShort(R.string.err_inet_com);
        }
    }

    @Override
    public void onClick(View v) {
        int tid = v.getId();
        if (tid == R.id.butLogin) {
            login();
        } else if(tid == R.id.hdrLeft) {
            goBack();
        }
    }
    private void goBack() {
        Intent intent = new Intent(this,JoinSelect.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing JoinSelect, which then gets onNewIntent
        // instead of a fresh onCreate.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
        );
        startActivity(intent);
        finish();
    }
    @Override
    public void doResume() {

    }

    @Override
    public void doPause() {

    }

    @Override
    public boolean aliveOrDie() {
        return true;
    }

    @Override
    public void confirmDialogResult(boolean result, int what, Object param) {
        if(result){
            if(what ==  CONFIRM_TO_DEL_OTHER) {
                // Same transfer as in JoinSelect, but this one also sends the stored CHK_DAT; a
                // null base parameter closes the screen instead.
                SkyDataMap wparam = doc.git().getBaseParam();
                if(wparam == null) {
                    finish();
                    return;
                }
                wparam.put("DEV_ID", doc.git().getDevId());
                wparam.put("CHK_DAT", doc.git().getChkDat());
                SkyWebServiceCaller.webServiceAction(this, "maniam", "setDevToMe", wparam, true);
            }

        }
    }
}
