// Stand-in for the Kakao SDK user API: no network. requestMe answers with a stand-in user while the
// session is open (else onSessionClosed); requestLogout closes the session. Answers are posted on
// the main looper.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public class UserManagement {
	public static final long STANDIN_USER_ID = 1000000001L;
	public static final String STANDIN_NICKNAME = "KakaoUser";

	public static void requestMe(final MeResponseCallback callback) {
		final boolean opened = Session.getCurrentSession().isOpened();
		post(new Runnable() {
			public void run() {
				if (opened) callback.onSuccess(new UserProfile(STANDIN_USER_ID, STANDIN_NICKNAME, ""));
				else callback.onSessionClosed(new ErrorResult(-401, "session closed"));
			}
		});
	}

	public static void requestLogout(final LogoutResponseCallback callback) {
		Session.getCurrentSession().close();
		post(new Runnable() {
			public void run() { if (callback != null) callback.onCompleteLogout(); }
		});
	}

	private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
