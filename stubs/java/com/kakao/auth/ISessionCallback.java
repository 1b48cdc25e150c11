// Stand-in for the Kakao SDK: told when the session opens or fails to.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
	void onSessionOpened();
	void onSessionOpenFailed(KakaoException exception);
}
