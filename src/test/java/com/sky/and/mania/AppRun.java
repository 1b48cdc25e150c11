package com.sky.and.mania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DrivePickerActivity;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.acts.Starter;
import com.sky.and.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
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
		Drive.clearForTest();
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

	/** The Drive app on this device, as on a phone that has it: a package named google_driver_app_package. */
	public static void installDriveApp() {
		PackageInfo drive = new PackageInfo();
		drive.packageName = RuntimeEnvironment.getApplication().getString(R.string.google_driver_app_package);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(drive);
	}

	/** Taps + on a chat screen and chooses the menu item showing textId; false when the menu has none. */
	public static boolean plusMenu(Activity screen, int textId) {
		screen.findViewById(R.id.butPlus).performClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		int i = Arrays.asList(menu.getItems()).indexOf(screen.getString(textId));
		if (i >= 0) menu.clickOnItem(i);
		return i >= 0;
	}

	/**
	 * The host's part of the Drive pick a screen asked for: opens the picker it started, taps the
	 * item titled title there, and hands the picker's result to the screen under its request code.
	 */
	public static void pickOnDrive(Activity screen, String title) {
		if (!until(() -> shadowOf(screen).peekNextStartedActivity() != null)) throw new AssertionError("No Drive picker opened");
		ListActivity picker = Robolectric.buildActivity(DrivePickerActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		ListAdapter items = picker.getListAdapter();
		for (int i = 0; i < items.getCount(); i++) if (title.equals(items.getItem(i))) shadowOf(picker.getListView()).performItemClick(i);
		shadowOf(screen).callOnActivityResult(shadowOf(screen).getLastIntentSenderRequest().requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Sends a Drive item as a link from a chat screen's + menu: picks it, then accepts the app's confirm. */
	public static void sendDriveLink(Activity screen, int menuItem, String title) {
		if (!plusMenu(screen, menuItem)) throw new AssertionError("No Drive item in the menu");
		pickOnDrive(screen, title);
		String ask = Util.getString(R.string.form_want_sendlink, new SkyDataMap("LNK_TIT", title));
		if (!until(() -> ask.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())))) throw new AssertionError("No confirm for " + title);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The Drive link of my message in row pos of a chat list: the title it shows (null if hidden), then the address a tap opens. */
	public static List<String> myLink(ListView lst, int pos) {
		View lnk = lst.getAdapter().getView(pos, null, lst).findViewById(R.id.layMyLnk);
		lnk.performClick();
		String title = lnk.getVisibility() == View.VISIBLE ? ((TextView) lnk.findViewWithTag("tvLnkTit")).getText().toString() : null;
		return Arrays.asList(title, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}
}
