/*
 * Entry screen where a user can sign up by email, log in by email, or sign in through Kakao or a
 * Google account. When a Kakao key is configured, a session callback fires once the Kakao session
 * opens; requestMe then fetches the profile and posts it as a kakaoLogin call. Google sign-in
 * picks an account with AccountPicker and runs a GetNameInForeground task. callBackGoogleData and
 * handleGoogleException move a Google result or error onto the UI thread, and the result is posted
 * as googleLogin. Server replies arrive in doWebResultCallback, which either enters home, forwards
 * to Agree for registration, or asks through a confirm dialog whether to move the account to this
 * device with setDevToMe.
 */
package com.sky.and.mania.acts.join;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.Util;

public class JoinSelect extends CommonActivity implements ConfirmCallback {

    /**
     * Kept so onDestroy can remove the same instance it registered with the Kakao session; it
     * stays null when no Kakao key exists.
     */
    private SessionCallback callback;
    /**
     * Request code that tags the device-transfer confirm dialog, so confirmDialogResult acts only
     * on that dialog's answer.
     */
    private static final int CONFIRM_TO_DEL_OTHER = 243342;

    private TextView hdrTitle = null;
    private TextView tvExpOld = null;

    private View butNewMember = null, butKakao = null, butGoogle = null, butLogin = null;

    /**
     * True only when the resources define a kakao_app_key string; every Kakao session call in this
     * activity is gated on it.
     */
    private boolean canKakao = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        setUpData();

        // getIdentifier returns 0 when no such resource exists, so a build without a Kakao key
        // skips Kakao entirely and hides its button.
        int resid = getResources().getIdentifier("kakao_app_key", "string", getPackageName());
        if (resid > 0) canKakao = true;

        if(canKakao) {
            callback = new SessionCallback();
            // The callback is registered before checkAndImplicitOpen so that a session opened by
            // that call reaches onSessionOpened.
            Session.getCurrentSession().addCallback(callback);
            Session.getCurrentSession().checkAndImplicitOpen();
        } else butKakao.setVisibility(View.GONE);


    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the launch intent, so later getIntent calls see the new one when this
        // single-top activity is brought back, for example by LogIn.goBack.
        setIntent(intent);
        setUpData();
    }

    private void setLayout() {
        setContentView(R.layout.act_join_select);

        hdrTitle = (TextView)findViewById(R.id.hdrTitle);

        butNewMember = findViewById(R.id.butNewMember);
        butKakao = findViewById(R.id.butKakao);
        butGoogle = findViewById(R.id.butGoogle);
        butLogin = findViewById(R.id.butLogin);
        tvExpOld = (TextView)findViewById(R.id.tvExpOld);

        // The activity itself is the listener; onClick dispatches on the view id.
        butNewMember.setOnClickListener(this);
        butGoogle.setOnClickListener(this);
        butLogin.setOnClickListener(this);
   }

    private void setUpData() {
        hdrTitle.setText(Util.getString(R.string.phase_start_use));
        tvExpOld.setText(Util.getString(R.string.phase_already_start_use));

    }
    private void startMania() {
        Log.d(tag,"public void startMania()");
        // goToHomeAndMyFinish is the common exit after a successful social sign-in or device
        // transfer.
        super.goToHomeAndMyFinish();
    }


    @Override
    public void OnSkyEvent(SkyEvent se) {

    }

    @Override
    public void doWebResultCallback(String module, String id, int resultcode, SkyDataMap result, SkyDataMap param) {
        // The three social login calls share one reply handling: 1 stores the profile and enters
        // home, -1 goes to Agree, -4 asks to confirm a setDevToMe transfer, and anything else
        // shows the server's ErrSt or a generic network error.
        if (id.equals("facebookLogin") || id.equals("googleLogin") || id.equals("kakaoLogin")) {
            if (resultcode == 1) {
                SkyDataMap myinfo = (SkyDataMap)result.get("myinfo");
                doc.git().setMyInfo(myinfo);
                doc.git().doPutIdProcess();
                // Only when the request carried a profile image URL (the Kakao path sets PRF_URL)
                // are the cached full and thumbnail images for this USR_SEQ dropped, so the new
                // picture is loaded next time.
                if(param.checkSt("PRF_URL")) {
                    ChangImgLoader.getInstance().deleteCache(myinfo.getAsString("USR_SEQ"),R.string.PrfImgUrl,this);
                    ChangImgLoader.getInstance().deleteCache(myinfo.getAsString("USR_SEQ"), R.string.prfThumbImgUrl,this);
                }
                startMania();
            } else if (resultcode == -1) {
                // No account yet: the request parameters are forwarded to Agree as DATA so
                // registration continues with the same identity fields.
                Intent intent = new Intent(this,Agree.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                );
                intent.putExtra("DATA", param.toTransString());
                startActivity(intent);
                finish();
            } else if (resultcode == -4) {
                SkyDataMap myinfo = (SkyDataMap) result.get("myinfo");
                // The request's PWD is copied into myinfo before it is stored. The user is then
                // asked to confirm, and a positive answer is handled in confirmDialogResult.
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
        } else if(id.equals("setDevToMe")) {
            if (resultcode == 1) {
                // After a successful transfer the id is saved again and home opens; failures leave
                // the user on this screen with a toast.
                doc.git().doPutIdProcess();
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

        if (tid == R.id.butNewMember) {
            // Email sign-up starts Agree with only USR_FLG NOR in its DATA.
            Intent intent = new Intent(this,Agree.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
            );
            SkyDataMap data = new SkyDataMap();
            data.put("USR_FLG","NOR");
            intent.putExtra("DATA", data.toTransString());
            startActivity(intent);
            finish();
        } else if (tid == R.id.butGoogle) {
            getUsername();
        } else if (tid == R.id.butLogin) {
            Intent intent = new Intent(this,LogIn.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
            );
            // LogIn reads USR_FLG as a plain extra rather than inside DATA; NOR selects its email
            // form.
            intent.putExtra("USR_FLG","NOR");
            startActivity(intent);
            finish();
        }
    }

    //*----------------------************--------------------------------- 카카오 로그인

    private class SessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            Log.d(tag, "public void onSessionOpened() {");
            Util.hideWaitPopup();
            // An opened session alone carries no profile; requestMe fetches the profile that
            // becomes the kakaoLogin request.
            requestMe();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // Failures are only logged; the screen stays as it is.
            if(exception != null) {
                Logger.e(exception);
            }
        }
    }

    /**
     * 사용자의 상태를 알아내기 위해 me API 호출을 한다.
     */
    private void requestMe() {
        Log.d(tag,"requestMe");

        UserManagement.requestMe(new MeResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                // Profile lookup failures are only logged, so no login request is sent.
                String message = "failed to get user info. msg=" + errorResult;
                Log.d(tag,message);
                Logger.d(message);

            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.d(tag, "onSessionClosed : " + errorResult);
                Logger.d("onSessionClosed : " + errorResult);
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                Log.d(tag, "UserProfile : " + userProfile);
                // The Kakao user id is placed in EML and the nickname in NICK, so the login
                // request identifies the user by that id rather than by an email.
                SkyDataMap data = new SkyDataMap();
                data.put("USR_FLG","KKO");
                data.put("DEV_ID",doc.git().getDevId());
                data.put("MNA_CD",getResources().getString(R.string.ManiaCode));
                data.put("APP_VER", doc.git().myVersion());
                data.put("CHK_DAT", doc.git().getChkDat());
                data.put("NICK",userProfile.getNickname());
                data.put("EML",userProfile.getId());
                data.put("PRF_URL",userProfile.getProfileImagePath());
                Log.d(tag, data.toString());
                SkyWebServiceCaller.webServiceAction(JoinSelect.this, "maniam", "kakaoLogin", data, true);
                // The Kakao session is logged out right after the request is handed off, so it
                // does not stay open once its profile has been sent.
                UserManagement.requestLogout(new LogoutResponseCallback() {
                    @Override
                    public void onCompleteLogout() {
                        Log.d(tag, "requestLogout");
                    }
                });
            }

            @Override
            public void onNotSignedUp() {
                Log.d(tag, "onNotSignedUp : ");
                Logger.d("onNotSignedUp : ");
            }
        });
    }

    //*----------------------------------------------------구글-------------------//
    static final int REQUEST_CODE_PICK_ACCOUNT = 1000;

    public static final String EXTRA_ACCOUNTNAME = "extra_accountname";
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;

    private String mEmail; // Received from newChooseAccountIntent()
    /**
     * OAuth scope passed to the token task; only the profile scope is requested.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

    public void callBackGoogleData(final SkyDataMap info) {
        // info is copied into a new map first, and then device and app fields are added inside
        // runOnUiThread, so the method can be called from a background task and the request still
        // starts on the UI thread.
        final SkyDataMap data = new SkyDataMap();
        data.putAll(info);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                data.put("USR_FLG","GOL");
                data.put("DEV_ID",doc.git().getDevId());
                data.put("MNA_CD",getResources().getString(R.string.ManiaCode));
                data.put("APP_VER", doc.git().myVersion());
                data.put("CHK_DAT", doc.git().getChkDat());
                Log.d(tag, data.toString());
                SkyWebServiceCaller.webServiceAction(JoinSelect.this, "maniam", "googleLogin", data, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // handleActivityResult returns true when the Kakao SDK consumed the result. Results it
        // does not claim, or all results when Kakao is off, fall through to the Google handling
        // below.
        if (!canKakao || !Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
                // Closes the wait popup opened in pickUserAccount, whether or not an account was
                // chosen.
                Util.hideWaitPopup();
                // Receiving a result from the AccountPicker
                if (resultCode == RESULT_OK) {
                    // Storing the chosen name makes this second getUsername call skip the picker
                    // and start the token task.
                    mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                    getUsername();
                }
            } else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
                    requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)
                    && resultCode == RESULT_OK) {
                // Receiving a result that follows a GoogleAuthException, try auth again
                handleAuthorizeResult(resultCode, data);
            }
        }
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
        if (result){
            if(what ==  CONFIRM_TO_DEL_OTHER) {
                // When getBaseParam gives null the activity just closes instead of sending the
                // transfer.
                SkyDataMap wparam = doc.git().getBaseParam();
                if(wparam == null) {
                    finish();
                    return;
                }
                wparam.put("DEV_ID", doc.git().getDevId());
                SkyWebServiceCaller.webServiceAction(this, "maniam", "setDevToMe", wparam,true);

            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.tvJoinTitle).setVisibility(View.GONE);
            findViewById(R.id.tvCopyRight).setVisibility(View.GONE);
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.tvJoinTitle).setVisibility(View.VISIBLE);
            findViewById(R.id.tvCopyRight).setVisibility(View.VISIBLE);
        }
    }

    public void handleGoogleException(final Exception e) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Show a dialog created by Google Play services that allows
                    // the user to update the APK
                    int statusCode = ((GooglePlayServicesAvailabilityException) e)
                            .getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, JoinSelect.this,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    // This uses the play-services request code, but onActivityResult treats both
                    // recovery codes alike, so an OK result still leads to a retry.
                    startActivityForResult(intent,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    }

    private void handleAuthorizeResult(int resultCode, Intent data) {
        if (data == null) {
            Log.d(tag, "Unknown error, click the button again");
            return;
        }
        if (resultCode == RESULT_OK) {
            Log.i(tag, "Retrying");
            // Retries with the stored mEmail, which was set before the first token attempt.
            getTask(JoinSelect.this, mEmail, SCOPE).execute();
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            Log.d(tag, "User rejected authorization.");
            return;
        }
        Log.d(tag, "Unknown error, click the button again");
    }

    private void getUsername() {
        // The first click opens the account picker, and the picker's result calls this method
        // again with mEmail set. Once an email is stored, later clicks go straight to the token
        // task.
        if (mEmail == null) {
            pickUserAccount();
        } else {
            if (isDeviceOnline()) {
                getTask(JoinSelect.this, mEmail, SCOPE).execute();
            } else {
                Toast.makeText(this, "네트워크에 연결되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts an activity in Google Play Services so the user can pick an account
     */
    private void pickUserAccount() {
        // The wait popup stays up until onActivityResult receives REQUEST_CODE_PICK_ACCOUNT.
        Util.pushWaitPopup();
        String[] accountTypes = new String[]{"com.google"};
        // Only accounts of type com.google are offered, with no account preselected.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false,
                Util.getString(R.string.senten_select_google_account), null, null, null);
        startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    /**
     * Checks whether the device currently has a network connection
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A missing active network and one that is not connected both count as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

    private AbstractGetNameTask getTask(
            final JoinSelect activity, final String email, final String scope) {
        // Builds a foreground task; the caller runs it with execute().
        return new GetNameInForeground(activity, email, scope);
    }

    @Override
    protected void onDestroy() {
        if(canKakao) {
            // Removes the instance added in onCreate so the Kakao session holds no reference to
            // this finished activity.
            Session.getCurrentSession().removeCallback(callback);
        }
        super.onDestroy();
    }
}
