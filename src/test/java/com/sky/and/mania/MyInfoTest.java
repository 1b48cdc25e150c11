/*
 * Drives the member's own-info screen end to end under Robolectric against the replacement server
 * held by AppRun, and checks both the screens and the server Store. Each test gets a fresh AppRun
 * with the male member "tester" in setUp, and tearDown stops it. myInfo() must run first: it opens
 * home, clicks the slide menu's modify button and sets home and homeCtl for the checks that
 * follow. The tap helpers click and then idle the main looper so posted work runs before the next
 * assertion, pickPicture answers the camera or gallery request with a generated PNG, and the leave
 * tests catch System.exit through a temporary SecurityManager.
 */
package com.sky.and.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.acts.common.BoardImageViewer;
import com.sky.and.mania.acts.join.JoinSelect;
import com.sky.and.mania.acts.talk.MyInfo;
import com.sky.and.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import replacement.server.Store;

/** My info from the slide menu: edit and save, album and background, leaving the device or the service. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
	private AppRun app;
	private Store store;
	/**
	 * The map returned by knownMember; the tests read NICK, AGE, SEX and USR_SEQ from it after a
	 * save, expecting it to hold what the server stored.
	 */
	private SkyDataMap me;
	/**
	 * Set only by myInfo(), so it is null in any test that never calls it.
	 */
	private CommonActivity home;
	private ActivityController<? extends Activity> homeCtl;

	@Before
	public void setUp() {
		app = new AppRun();
		store = app.server.store();
		me = app.knownMember("tester", "M");
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Home, then my info from the slide menu, once its server version has unlocked the nick. */
	private MyInfo myInfo() {
		home = (CommonActivity) app.home();
		homeCtl = app.controller;
		home._left_main_menu.getMenu().findViewById(R.id.butMSModify).performClick();
		MyInfo mi = (MyInfo) app.open(app.next());
		// Every caller relies on a filled form, since editAndSave reads etNick's text right after
		// this returns; a false result fails here rather than later.
		assertTrue(AppRun.until(() -> mi.findViewById(R.id.etNick).getVisibility() == View.VISIBLE));
		return mi;
	}

	private void tap(int id) {
		app.current.findViewById(id).performClick();
		// Idling runs the handlers the click posted, so toasts and dialogs exist before the test
		// looks for them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void dialogTap(int id) {
		// Works on whichever dialog opened last, so call it right after the tap that shows that
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean toasted(int res) {
		// Polls because the toast may only come after a server round trip; false means the latest
		// toast never matched the resource text.
		return AppRun.until(() -> Util.getString(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks menu item idx; the camera or gallery it starts hands back a picture in colour argb. */
	private void pickPicture(int idx, int argb) throws Exception {
		// idx picks the menu item, but which branch runs below depends on the action of the intent
		// the app started, not on idx.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(idx);
		Intent asked = shadowOf(app.current).getNextStartedActivityForResult().intent;
		// The argb value is part of the file name, so two picks in one test with different colours
		// do not share a file.
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + argb + ".png");
		try (FileOutputStream os = new FileOutputStream(pic)) { os.write(Store.png(argb)); }
		// A capture request names its own output file in the "output" extra: the PNG is written
		// there and the result carries no data intent.
		if ("android.media.action.IMAGE_CAPTURE".equals(asked.getAction())) {
			File out = new File(((Uri) asked.getParcelableExtra("output")).getPath());
			try (FileOutputStream os = new FileOutputStream(out)) { os.write(Store.png(argb)); }
			shadowOf(app.current).receiveResult(asked, Activity.RESULT_OK, null);
		} else {
			// Any other request is treated as a gallery pick: the result's data is the file URI of
			// the picked PNG.
			shadowOf(app.current).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view shows a picture that was loaded, not one of the app's drawables. */
	private static boolean shows(ImageView iv) {
		// getCreatedFromResId() is positive for a drawable built from a resource, so a value of 0
		// or less means a decoded bitmap.
		return iv.getDrawable() instanceof BitmapDrawable && shadowOf(iv.getDrawable()).getCreatedFromResId() <= 0;
	}

	/**
	 * Presses the positive button of the latest AlertDialog; the album and background uploads and
	 * both leave buttons ask for this confirmation.
	 */
	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks the whole edit flow: nick check, status, age, sex and a picture, then save. It checks
	 * the Store's record, the app's stored info and the refreshed slide menu.
	 */
	@Test
	public void editAndSaveWithNewPictureShowsInMenu() throws Exception {
		MyInfo mi = myInfo();
		EditText etNick = (EditText) mi.findViewById(R.id.etNick);
		assertEquals("tester", etNick.getText().toString());

		// An empty nick is refused with its message, and so is saving before a check.
		etNick.setText("");
		// butDupId runs the nick check; with empty text it refuses with the too-short message.
		tap(R.id.butDupId);
		assertTrue(toasted(R.string.senten_tooshort_nick));
		// hdrRight saves, and it is refused with senten_check_dup while no nick check has passed.
		tap(R.id.hdrRight);
		assertTrue(toasted(R.string.senten_check_dup));

		etNick.setText("renamed");
		tap(R.id.butDupId);
		assertTrue(toasted(R.string.senten_can_usenick));
		// Status, age and sex each open a dialog whose OK button applies the value.
		tap(R.id.butUsrStsSt);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etInput)).setText("feeling fine");
		dialogTap(R.id.butOk);
		tap(R.id.butAge);
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.npAge)).setValue(41);
		dialogTap(R.id.butOk);
		tap(R.id.butSex);
		dialogTap(R.id.butFemale);
		tap(R.id.butUsrImg);
		// Item 0 with a red PNG; pickPicture answers it as a camera or gallery pick, whichever the
		// app started.
		pickPicture(0, 0xFFFF0000);
		tap(R.id.hdrRight);

		assertTrue(toasted(R.string.senten_proccess_done));
		assertTrue(mi.isFinishing());
		assertEquals("renamed", me.getAsString("NICK"));
		assertEquals("feeling fine", me.getAsString("USR_STS_ST"));
		// The age comes back as the string "41", taken from the NumberPicker value.
		assertEquals("41", me.getAsString("AGE"));
		assertEquals("F", me.getAsString("SEX"));
		// The profile picture is stored under "/img/prf/" followed by the member's USR_SEQ.
		assertTrue(store.images.containsKey("/img/prf/" + me.getAsString("USR_SEQ")));
		// doc.git()'s my-info is the app's own copy, checked apart from the Store record above.
		assertEquals("renamed", doc.git().getMyInfo().getAsString("NICK"));

		// Back home, the slide menu shows the new info and picture.
		homeCtl.pause().resume();
		View menu = home._left_main_menu.getMenu();
		// The nick line is the nick, a slash and the word for the sex, here "renamed/" followed by
		// word_female.
		assertEquals("renamed/" + Util.getString(R.string.word_female), ((TextView) menu.findViewById(R.id.tvNick)).getText().toString());
		assertEquals("feeling fine", ((TextView) menu.findViewById(R.id.tvUsrsts)).getText().toString());
		// The picture loads asynchronously, so it is polled.
		assertTrue(AppRun.until(() -> shows((ImageView) menu.findViewById(R.id.ivUsrPrf))));
	}

	@Test
	public void albumPictureAddViewDeleteAndBackground() throws Exception {
		MyInfo mi = myInfo();
		String usr = me.getAsString("USR_SEQ");
		LinearLayout imgs = (LinearLayout) mi.findViewById(R.id.lstimgs);
		// butAddImg opens a menu whose item 1 is answered as a pick, and confirm() accepts the
		// upload.
		tap(R.id.butAddImg);
		pickPicture(1, 0xFFC80000);
		confirm();
		assertTrue(AppRun.until(() -> imgs.getChildCount() == 1));
		ImageView iv = (ImageView) imgs.getChildAt(0).findViewById(R.id.ivImg);
		assertTrue(AppRun.until(() -> shows(iv)));
		String fil = null;
		// Keys look like "/img/usr/<id>"; substring(9) drops the 9-character prefix to leave the
		// id. If several keys match, the last one iterated wins.
		for (String k : store.images.keySet()) if (k.startsWith("/img/usr/")) fil = k.substring(9);
		String url = doc.git().getHttpHost() + "/img/usr/" + fil;
		// The cached file name is the hex hashCode of the full image URL, an underscore and the
		// URL's length, inside cacheDir/changimg; its existence shows the thumbnail went through
		// that cache.
		File cached = new File(new File(mi.getCacheDir(), "changimg"), Integer.toHexString(url.hashCode()) + "_" + url.length());
		assertTrue(cached.exists());

		iv.performClick();
		Intent view = shadowOf(mi).getNextStartedActivity();
		assertEquals(BoardImageViewer.class.getName(), view.getComponent().getClassName());
		// The viewer is told which image to show through the imgseq extra, which must equal the
		// stored file id.
		assertEquals(fil, view.getStringExtra("imgseq"));
		Activity viewer = app.open(view);
		// Waits until the newest call the Store recorded has the KEY maniam/getUserImageList,
		// which is the viewer's request.
		assertTrue(AppRun.until(() -> store.calls.get(store.calls.size() - 1).getAsString("KEY").equals("maniam/getUserImageList")));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(viewer.isFinishing());

		// ivButton on the row deletes the picture: the row goes away and the Store loses the
		// image.
		imgs.getChildAt(0).findViewById(R.id.ivButton).performClick();
		assertTrue(AppRun.until(() -> imgs.getChildCount() == 0));
		assertFalse(store.images.containsKey("/img/usr/" + fil));

		// tap() clicks in app.current, which must be the info screen again after the viewer was
		// opened.
		app.current = mi;
		tap(R.id.butBackground);
		pickPicture(1, 0xFF960000);
		confirm();
		ImageView back = (ImageView) mi.findViewById(R.id.ivBack);
		assertTrue(AppRun.until(() -> shows(back)));
		// The background is stored under "/img/bkg/" followed by USR_SEQ.
		assertTrue(store.images.containsKey("/img/bkg/" + usr));
		tap(R.id.butBackground);
		// Item 2 of the background menu removes it, and no confirm follows.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		assertTrue(AppRun.until(() -> !store.images.containsKey("/img/bkg/" + usr)));
	}

	/** Taps the button, confirms, and waits for the app to exit; the exit is caught here. */
	private void leaveWith(int button) {
		// A one-element array, so the anonymous SecurityManager can set the flag.
		final boolean[] exited = new boolean[1];
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission lets everything else through, so only exit is stopped.
			@Override public void checkPermission(Permission perm) {}
			// checkExit records the exit and throws, so the JVM keeps running the test.
			@Override public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("exit " + status);
			}
		});
		// When exit runs on this thread, the exception from checkExit reaches the empty catch. The
		// finally then restores the previous manager, so later tests run without this one.
		try {
			tap(button);
			confirm();
			// until's result is ignored here; the assertTrue after the finally decides.
			AppRun.until(() -> exited[0]);
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(old);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exited[0]);
		assertEquals(Util.getString(R.string.senten_proccess_done), ShadowToast.getTextOfLatestToast());
		// The app's stored info must no longer report USR_SEQ through checkSt once the member has
		// left.
		assertFalse(doc.git().getMyInfo().checkSt("USR_SEQ"));
	}

	/**
	 * Leaving the device deletes only this device from the Store while the member stays; a new
	 * launch goes to JoinSelect.
	 */
	@Test
	public void leaveThisDeviceAndStartAgain() {
		myInfo();
		leaveWith(R.id.butFreeDev);
		assertFalse(store.devices.containsKey(doc.git().getDevId()));
		assertTrue(store.members.containsKey(me.getAsString("USR_SEQ")));
		app.launch();
		assertEquals(JoinSelect.class.getName(), app.next().getComponent().getClassName());
	}

	/**
	 * Leaving the service deletes the member itself, and a new launch goes to JoinSelect.
	 */
	@Test
	public void leaveTheServiceAndStartAgain() {
		myInfo();
		leaveWith(R.id.butExit);
		assertFalse(store.members.containsKey(me.getAsString("USR_SEQ")));
		app.launch();
		assertEquals(JoinSelect.class.getName(), app.next().getComponent().getClassName());
	}
}
