package com.sky.and.mania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.acts.Starter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import replacement.server.ReplacementServer;

/**
 * Test support: runs the app as the host would (launcher intent to Starter, then each screen it
 * starts) against a replacement server on this machine.
 */
public class AppRun {
	public final ReplacementServer server;
	public Activity current;
	public ActivityController<? extends Activity> controller;

	public AppRun() {
		resetStatics();
		server = new ReplacementServer(0);
		server.start();
		doc.git().setHttpHost("http://127.0.0.1:" + server.getPort());
	}

	/**
	 * One JVM runs many tests, each with a new Application: the singletons made for an earlier
	 * test's Application (its database among them) and the app-wide flags start anew here.
	 */
	static void resetStatics() {
		try {
			java.lang.reflect.Field db = com.sky.and.data.DbHelper.class.getDeclaredField("me");
			db.setAccessible(true);
			if (db.get(null) != null) ((com.sky.and.data.DbHelper) db.get(null)).close();
			set(com.sky.and.data.DbHelper.class, "me", null);
			set(com.sky.and.util.ChangImgLoader.class, "me", null);
			set(LocationWorker.class, "me", null);
			set(PushProcessor.class, "me", null);
			set(com.sky.and.util.Util.class, "waitCount", 0);
			set(com.sky.and.util.Util.class, "waitDialog", null);
			set(doc.class, "chk_dat", null);
			set(CommonActivity.class, "cact", null);
			set(CommonActivity.class, "isRestarting", false);
			set(CommonActivity.class, "FULL_ADS_MIN", 1);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		doc.isputenable = true;
		doc.lastFullAdSec = 0;
		CommonActivity.needAfterPop = false;
	}

	private static void set(Class<?> c, String name, Object v) throws ReflectiveOperationException {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, v);
	}

	public void stop() {
		server.stop();
	}

	/** Launches Starter with the launcher intent and lets start-up run. */
	public Starter launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<Starter> c = Robolectric.buildActivity(Starter.class, intent).setup();
		controller = c;
		current = c.get();
		return c.get();
	}

	/** A member the server knows on this device, already stored locally from an earlier start. */
	public SkyDataMap knownMember(String nick, String sex) {
		SkyDataMap m = server.store().addMember(doc.git().getDevId(), nick, sex, 30);
		doc.git().setMyInfo(server.store().myinfo(m));
		return m;
	}

	/** Starts the app for a known member and opens the home screen it goes to. */
	public Activity home() {
		launch();
		return open(next());
	}

	/** Runs the main looper (and its clock) until cond holds or 10 s pass; the last try may throw. */
	public static boolean until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				if (cond.getAsBoolean()) return true;
			} catch (RuntimeException notYet) {
				// a view or list the condition reads is not there yet
			}
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
		return cond.getAsBoolean();
	}

	/** Waits up to 10 s for the current screen to start another screen; returns its intent or null. */
	public Intent next() {
		final Activity from = current;
		final Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the screen an intent names, as the host would, and makes it the current one. */
	public Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			controller = Robolectric.buildActivity(cls, intent).setup();
			current = controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		return current;
	}
}
