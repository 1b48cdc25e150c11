// Stand-in for the Kakao SDK sign-in session: no Kakao app or network. open() (a tap on the
// stand-in LoginButton) signs in a stand-in user and keeps its token; checkAndImplicitOpen opens
// the session only when such a token is kept. Callbacks hear onSessionOpened (posted on the main
// looper); UserManagement.requestLogout closes the session and drops the token.
package com.kakao.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static final Session current = new Session();

	private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
	private boolean opened = false;
	private boolean hasToken = false;

	public static Session getCurrentSession() { return current; }

	public void addCallback(ISessionCallback callback) {
		if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
	}

	public void removeCallback(ISessionCallback callback) { callbacks.remove(callback); }

	public boolean checkAndImplicitOpen() {
		if (!hasToken) return false;
		open();
		return true;
	}

	/** Signs in the stand-in user (the user's tap on the login button). */
	public void open() {
		hasToken = true;
		opened = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!opened) return;
				for (ISessionCallback c : new ArrayList<ISessionCallback>(callbacks)) c.onSessionOpened();
			}
		});
	}

	/** No Kakao activity is ever started, so no result is ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }

	public boolean isOpened() { return opened; }

	public void close() { opened = false; hasToken = false; }
}
