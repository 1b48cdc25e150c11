/*
 * Robolectric tests of sign-up and sign-in starting from JoinSelect, the screen a device with no
 * member reaches after launch. The helpers tap, type and dialogTap act on AppRun's current screen
 * or the latest dialog, and app.next with app.open steps to each screen started in turn. Outcomes
 * are checked against the local server's Store: the member bound to the device, the recorded calls
 * or the toast shown. assertHome confirms that myinfo and the device binding both name the member
 * and that any screen started next is HOME.
 */
package com.sky.and.mania.acts.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.android.gms.common.AccountPickerActivity;
import com.kakao.usermgmt.UserManagement;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.AppRun;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.doc;
import com.sky.and.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import replacement.server.Join;
import replacement.server.Store;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {
	/**
	 * Class name that assertHome expects of the screen started after a successful join or login.
	 */
	private static final String HOME = "com.sky.and.mania.acts.etcs.WebTab";
	private AppRun app;
	private Store store;

	@Before
	public void setUp() {
		app = new AppRun();
		// Kept so tests can seed members and inspect devices and recorded calls on the server
		// side.
		store = app.server.store();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Launches the app on this new device and opens the join screen it reaches. */
	private JoinSelect joinSelect() {
		app.launch();
		// The first screen started after launch on a device with no member has to be JoinSelect,
		// or the cast fails.
		return (JoinSelect) app.open(app.next());
	}

	private Activity tap(int id) {
		// Clicks on whichever screen app.open made current most recently.
		app.current.findViewById(id).performClick();
		return app.current;
	}

	private void type(int id, String text) {
		((EditText) app.current.findViewById(id)).setText(text);
	}

	/** The screen went home: myinfo and this device are the member's, and the first menu's screen (when in the app) was started. */
	private void assertHome(SkyDataMap m) {
		// Both conditions have to hold at once: myinfo's USR_SEQ is the member's, and the store
		// maps this device id to the same USR_SEQ, which shows the server recorded the binding.
		assertTrue(AppRun.until(() -> m.getAsString("USR_SEQ").equals(doc.git().getMyInfo().getAsString("USR_SEQ"))
				&& m.getAsString("USR_SEQ").equals(store.devices.get(doc.git().getDevId()))));
		Intent next = shadowOf(app.current).getNextStartedActivity();
		// No started screen is accepted; if one was started it has to be HOME, and reading it
		// removes it from the queue.
		if (next != null) assertEquals(HOME, next.getComponent().getClassName());
	}

	private boolean toasted(int res) {
		// Only the latest toast is compared, so an earlier toast with the same text would also
		// satisfy a later check.
		return AppRun.until(() -> Util.getString(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** JoinForm reached through Agree, as a new e-mail member. */
	private JoinForm joinForm() {
		// butNewMember opens Agree, and Agree's butOk then starts JoinForm.
		tap(R.id.butNewMember);
		app.open(app.next());
		tap(R.id.butOk);
		return (JoinForm) app.open(app.next());
	}

	private void dialogTap(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idling the main looper runs the work the dialog's button posted, so its choice is on the
		// form before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void checkNick(String nick) {
		type(R.id.etNick, nick);
		// butDupId asks the server whether the nick is free; the answer comes back as a toast.
		tap(R.id.butDupId);
	}

	@Test
	public void newMemberJoinsWithForm() {
		joinSelect();
		joinForm();
		checkNick("newbie");
		assertTrue(toasted(R.string.senten_can_usenick));
		tap(R.id.butSex);
		dialogTap(R.id.butFemale);
		tap(R.id.butAge);
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.npAge)).setValue(33);
		// The age chosen on the dialog's picker ends up stored as the string 33.
		dialogTap(R.id.butOk);
		type(R.id.etEml, "newbie@example.com");
		type(R.id.etPwd, "secret");
		type(R.id.etPwdC, "secret");
		tap(R.id.butStart);
		// The member is created in the background, keyed by this device's id, so the test waits
		// for it.
		assertTrue(AppRun.until(() -> store.memberByDevice(doc.git().getDevId()) != null));
		SkyDataMap m = store.memberByDevice(doc.git().getDevId());
		assertEquals("newbie", m.getAsString("NICK"));
		assertEquals("F", m.getAsString("SEX"));
		assertEquals("33", m.getAsString("AGE"));
		assertEquals("newbie@example.com", m.getAsString("EML"));
		assertHome(m);
		// the join goes encrypted: the password is not sent as plain text
		for (SkyDataMap c : store.calls) if (c.isEqual("KEY", "maniam/regNewWithDevid")) assertFalse(c.getAsSkyMap("PARAM").containsKey("PWD"));
	}

	@Test
	public void takenNickIsRefused() {
		// The nick belongs to a member on another device.
		store.addMember("other-dev", "taken", "M", 30);
		joinSelect();
		joinForm();
		checkNick("taken");
		assertTrue(toasted(R.string.senten_cann_usenick));
		tap(R.id.butStart);
		// Starting after a refused nick check is stopped with senten_check_dup.
		assertTrue(toasted(R.string.senten_check_dup));
	}

	@Test
	public void emptyRequiredFieldsAreRefused() {
		joinSelect();
		joinForm();
		checkNick("newbie");
		assertTrue(toasted(R.string.senten_can_usenick));
		// With the nick checked but nothing else filled, start is refused with senten_check_field.
		tap(R.id.butStart);
		assertTrue(toasted(R.string.senten_check_field));
		type(R.id.etPwd, "secret");
		type(R.id.etPwdC, "secret");
		tap(R.id.butStart);
		// With only the passwords filled and sex and age still unset, the refusal becomes
		// senten_email_invalid.
		assertTrue(toasted(R.string.senten_email_invalid));
		// Neither refusal created a member for this device.
		assertNull(store.memberByDevice(doc.git().getDevId()));
	}

	@Test
	public void emailLoginMovesDeviceToMember() {
		// The member starts out bound to another device, so a successful login has to move the
		// binding here.
		SkyDataMap m = store.addMember("old-dev", "mine", "M", 30);
		m.put("EML", "mine@example.com");
		// Join.setPassword stores the password in the form the server's login checks.
		Join.setPassword(store, m, "right");
		joinSelect();
		tap(R.id.butLogin);
		app.open(app.next());
		type(R.id.etEml, "mine@example.com");
		type(R.id.etPwd, "wrong");
		tap(R.id.butLogin);
		assertTrue(toasted(R.string.senten_pwd_wrong));
		type(R.id.etPwd, "right");
		tap(R.id.butLogin);
		// ProgressDialog is a subclass of AlertDialog, so it is excluded; only a showing,
		// non-progress dialog counts as the confirmation.
		assertTrue(AppRun.until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		}));
		// Accepting the confirmation completes the login and the move of the device binding.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertHome(m);
		// The old device's binding is removed, not kept beside the new one.
		assertFalse(store.devices.containsKey("old-dev"));
		// The menus came before any member was known; this male member has the Phone chat row.
		assertNotNull(doc.git().getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.etcs.PhoneChat"));
	}

	@Test
	public void kakaoNewUserGoesToFilledJoinForm() throws Exception {
		joinSelect();
		// Opening the screen signs nobody in: Kakao waits for the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The real sleep lets background threads finish, and the second idle runs anything they
		// posted back to the main looper.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app.current).getNextStartedActivity());
		// No server call recorded so far may be a Kakao login.
		for (SkyDataMap c : store.calls) assertFalse(c.getAsString("KEY").endsWith("kakaoLogin"));
		tap(R.id.butKakao);
		Intent agree = app.next();
		// The Kakao tap goes through Agree, as the e-mail path does.
		assertEquals(Agree.class.getName(), agree.getComponent().getClassName());
		app.open(agree);
		tap(R.id.butOk);
		app.open(app.next());
		// The form arrives with the nickname from the Kakao profile already typed in.
		assertEquals(UserManagement.STANDIN_NICKNAME, ((EditText) app.current.findViewById(R.id.etNick)).getText().toString());
		checkNick(UserManagement.STANDIN_NICKNAME);
		assertTrue(toasted(R.string.senten_can_usenick));
		tap(R.id.butStart);
		assertTrue(AppRun.until(() -> store.memberByDevice(doc.git().getDevId()) != null));
		SkyDataMap m = store.memberByDevice(doc.git().getDevId());
		// A Kakao member carries USR_FLG KKO, with its Kakao user id, as a string, in EML.
		assertEquals("KKO", m.getAsString("USR_FLG"));
		assertEquals(String.valueOf(UserManagement.STANDIN_USER_ID), m.getAsString("EML"));
		assertHome(m);
	}

	@Test
	public void googleMemberLogsIn() throws Exception {
		// A Google member with no device, to be matched by the picker's account e-mail and the GOL
		// flag.
		SkyDataMap m = store.addMember(null, "gol", "M", 30);
		m.put("EML", AccountPickerActivity.TEST_ACCOUNT);
		m.put("USR_FLG", "GOL");
		JoinSelect js = joinSelect();
		tap(R.id.butGoogle);
		Intent pick = shadowOf(js).getNextStartedActivity();
		// The picker is built from a copy of the started intent and set up, which lets it settle
		// its result code and data.
		Activity picker = Robolectric.buildActivity(AccountPickerActivity.class, new Intent(pick)).setup().get();
		// That result is handed back to JoinSelect as if the picker had returned.
		shadowOf(js).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertHome(m);
	}

	@Test
	public void bypassStartMakesMember() {
		final Application real = RuntimeEnvironment.getApplication();
		final Resources base = real.getResources();
		// Resources that report appflag_reg_bypass as true and pass every other id to the real
		// resources.
		final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override public String getString(int id) {
				return id == R.string.appflag_reg_bypass ? "true" : super.getString(id);
			}
		};
		// The wrapping Application gives doc the patched Resources, while its base context stays
		// the real application.
		doc.setApplication(new Application() {
			{ attachBaseContext(real); }
			@Override public Resources getResources() { return res; }
		});
		// Points the app's requests at the local server's port.
		doc.git().setHttpHost("http://127.0.0.1:" + app.server.getPort());
		app.launch();
		// With the bypass flag on, launching alone creates a member for this device; no join
		// screen is tapped.
		assertTrue(AppRun.until(() -> store.memberByDevice(doc.git().getDevId()) != null));
		assertHome(store.memberByDevice(doc.git().getDevId()));
	}
}
