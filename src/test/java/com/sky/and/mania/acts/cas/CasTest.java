/*
 * Drives the hearts-and-points screens end to end under Robolectric against an in-process
 * replacement server. Each test seeds the server's member record or logs, reaches a screen through
 * the home screen's slide menu or directly by intent, acts on its views, and waits on asynchronous
 * answers with AppRun.until. The member map `me` is the record the store answers from, so puts on
 * it before a screen opens decide what the screen shows, and the server's changes to it are read
 * back afterwards. The helpers find lists by adapter class anywhere under the current screen,
 * count non-empty rows, click rows and press dialog buttons. They all read app.current, so tests
 * set it again when they act on an earlier screen.
 */
package com.sky.and.mania.acts.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.AppRun;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;
import com.sky.and.util.Util;

import com.android.vending.billing.BillingStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import replacement.server.ReplacementServer;
import replacement.server.Store;

/** Hearts, points and purchases, from the start command and the slide menu's rows. */
@RunWith(RobolectricTestRunner.class)
public class CasTest {
	private AppRun app;
	/**
	 * The logged-in member as the replacement store holds it; tests change balances on it directly
	 * and read the server's updates from it.
	 */
	private SkyDataMap me;

	@Before
	public void setUp() {
		app = new AppRun();
		// Registers the tester under the device id the app reports, then sets the app's own member
		// info from the store's view of that record, so client and server agree on the member
		// before any screen opens.
		me = app.server.store().addMember(doc.git().getDevId(), "tester", "M", 30);
		doc.git().setMyInfo(app.server.store().myinfo(me));
	}

	@After
	public void tearDown() {
		// Stops the app and its server, so no screen or server state carries over into the next
		// test.
		app.stop();
	}

	/** Starts the app to its home screen, then opens the menu row of cls as the slide menu does. */
	private Activity menu(String cls) {
		app.launch();
		// The first screen started after launch is the home screen; it is made current so its menu
		// action can be called.
		app.current = app.open(app.next());
		final CommonActivity home = (CommonActivity) app.current;
		// Builds the menu row's data for cls as the slide menu does and hands it to the home
		// screen, which starts that screen; the next started intent is then opened and returned.
		home.mainMenuAction(home.getMemnuIntentAsSkyDataMap(cls));
		return app.open(app.next());
	}

	/**
	 * Text of view id in the current screen; the cast fails if that view is not a TextView.
	 */
	private String text(int id) {
		return ((TextView) app.current.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks view id in the current screen, then opens and returns the next activity that the
	 * click started.
	 */
	private Activity click(int id) {
		app.current.findViewById(id).performClick();
		return app.open(app.next());
	}

	/** The list in the current screen whose adapter is of class c. */
	private ListView list(View v, Class<?> c) {
		// A match needs this exact adapter class, not a subclass, and a list with no adapter yet
		// is skipped.
		if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getClass() == c) return (ListView) v;
		// Depth-first over children in order, so the first match found wins; a view that is not a
		// ViewGroup ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i), c);
			if (l != null) return l;
		}
		// null when nothing in this subtree matches; rows() turns that into -1.
		return null;
	}

	/** Data rows (not the "no data" row) of the list whose adapter is of class c; -1 if none. */
	private int rows(Class<?> c) {
		// Searches from the decor view so lists inside pager pages and fragments are found too.
		ListView l = list(app.current.getWindow().getDecorView(), c);
		// -1 tells "no such list yet" apart from "a list with no data rows", so a wait for a count
		// keeps waiting while the list is absent.
		if (l == null) return -1;
		int n = 0;
		// Empty item maps are the placeholder row: an adapter holding 20 filled maps and one empty
		// map counts 20. Each item must be a SkyDataMap.
		for (int i = 0; i < l.getAdapter().getCount(); i++) if (!((SkyDataMap) l.getAdapter().getItem(i)).isEmpty()) n++;
		return n;
	}

	/** Clicks view id in row pos of the list whose adapter is of class c. */
	private void clickRow(Class<?> c, int pos, int id) {
		// Waits until at least pos+1 row views are laid out, because getChildAt indexes laid-out
		// children, not adapter positions.
		AppRun.until(() -> list(app.current.getWindow().getDecorView(), c).getChildCount() > pos);
		// An id of 0 clicks the whole row instead of a view inside it, as the offerwall test does.
		View row = list(app.current.getWindow().getDecorView(), c).getChildAt(pos);
		(id == 0 ? row : row.findViewById(id)).performClick();
	}

	/** Whether row pos of the list whose adapter is of class c shows a picture in its image view id. */
	private boolean shown(Class<?> c, int pos, int id) {
		// A row counts as showing a picture once its image view holds any drawable, which is what
		// the tests wait on for images loaded from the server.
		return ((ImageView) list(app.current.getWindow().getDecorView(), c).getChildAt(pos).findViewById(id)).getDrawable() != null;
	}

	private void confirm() {
		// Waits for an alert dialog that is both recorded and showing, then presses its positive
		// button.
		AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Sets the text directly, without key events, on the EditText with this id in the current
	 * screen.
	 */
	private void type(int id, String st) {
		((EditText) app.current.findViewById(id)).setText(st);
	}

	private boolean toast(String st) {
		// Compares only with the latest toast, so an earlier toast with the same text does not
		// count once another one follows it.
		return st.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void heartsAndPointsShowBalancesAndStatus() {
		// The screen shows PNT with a thousands separator (1200 gives "1,200") and BUY_PST and
		// SAV_PST joined as "30 / 5".
		me.put("PNT", "1200");
		me.put("BUY_PST", "30");
		me.put("SAV_PST", "5");
		menu("com.sky.and.mania.acts.cas.CasAll");
		// The balances arrive asynchronously, so this waits for the first text before checking
		// exact values.
		assertTrue(AppRun.until(() -> text(R.id.txtPntInfo).length() > 0));
		assertEquals("1,200", text(R.id.txtPntInfo));
		assertEquals("30 / 5", text(R.id.txtPstInfo));
		assertEquals("무료회원", text(R.id.tvGrade));
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.butPay).getVisibility());
	}

	@Test
	public void heartPurchaseAndPointLogsArePaged() {
		// Logs 25 PST entries with amounts 1 to 25 and contents "heart 0" to "heart 24", plus one
		// IAB entry and one PNT entry; lists load 20 rows at a time.
		for (int i = 0; i < 25; i++) app.server.store().cas.log(me, "PST", "P", i + 1, "heart " + i);
		app.server.store().cas.log(me, "IAB", "P", 1100, "100 hearts");
		app.server.store().cas.log(me, "PNT", "M", 1000, "Coffee coupon");
		Activity cas = menu("com.sky.and.mania.acts.cas.CasAll");
		// The first page of the CAS log shows 20 of the 25 heart entries.
		assertTrue(AppRun.until(() -> rows(CasLogListAdapter.class) == 20));
		((ViewPager) cas.findViewById(R.id.pager)).setCurrentItem(1);
		// Pager page 1 holds the point log, which has only the PNT entry.
		assertTrue(AppRun.until(() -> rows(PointLogListAdapter.class) == 1));

		// The PST log screen also starts with 20 rows. Selecting row 19 reaches the end and
		// fetches the remaining 5 (20 + 5 = 25), and the last row is "heart 0", so the oldest
		// entry comes last.
		click(R.id.butPstLog);
		assertTrue(AppRun.until(() -> rows(CasLogListAdapter.class) == 20));
		list(app.current.getWindow().getDecorView(), CasLogListAdapter.class).setSelection(19);
		assertTrue(AppRun.until(() -> rows(CasLogListAdapter.class) == 25));
		assertEquals("heart 0", ((CasLogListAdapter) list(app.current.getWindow().getDecorView(), CasLogListAdapter.class).getAdapter()).getLastOne().getAsString("CNT"));

		// Back to the CasAll screen, so click() acts on its butPayLog and not on the log screen's
		// views.
		app.current = cas;
		click(R.id.butPayLog);
		// The pay log lists only the IAB entry.
		assertTrue(AppRun.until(() -> rows(CasLogListAdapter.class) == 1));
		assertEquals("100 hearts", text(R.id.tvCnt));
	}

	/**
	 * Opens the IAB dialog from the current screen's butBuy, taps the button tagged itmId in its
	 * lstButtons and waits until the dialog closes; the tests read the outcome from the screen and
	 * the store afterwards.
	 */
	private void buyItem(String itmId) {
		app.current.findViewById(R.id.butBuy).performClick();
		AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof IABDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.lstButtons).findViewWithTag(itmId).performClick();
		AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void heartPurchaseIsRefusedByTheUnpaidStoreAndByTheSignatureCheck() throws Exception {
		// Empties the billing store, so the first buy finds no purchase set for pst_100.
		BillingStore.clearForTest();
		final Activity cas = menu("com.sky.and.mania.acts.cas.CasAll");
		// butPst opens the heart pay screen, whose WebView is pointed at a page on the replacement
		// server.
		final Activity pay = click(R.id.butPst);
		WebView wv = (WebView) pay.findViewById(R.id.wvCont);
		assertTrue(AppRun.until(() -> shadowOf(wv).getLastLoadedUrl() != null));
		// The page it shows is the server's list of what is on offer.
		String path = Uri.parse(shadowOf(wv).getLastLoadedUrl()).getPath();
		// The path is /iabs/<ManiaCode>/pst.html, with the code taken from the app's string
		// resource.
		assertEquals("/iabs/" + Util.getString(R.string.ManiaCode) + "/pst.html", path);
		// Fetches the same path from the running server, because the shadowed WebView records the
		// URL it was given without loading it.
		try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + app.server.getPort() + path).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("하트 100개 : 1,100원"));
		}
		buyItem("pst_100");
		// With no purchase in the store, the buy leaves the pay screen open.
		assertFalse(pay.isFinishing());

		// A purchase set for the store carries no signature the app's key accepts: buying it stays
		// on the pay screen, and reopening the screen says the payment cannot be confirmed.
		String json = "{\"orderId\":\"GPA.1\",\"productId\":\"pst_100\",\"purchaseToken\":\"t1\",\"developerPayload\":\""
				+ me.getAsString("MNA_CD") + "_" + me.getAsString("USR_SEQ") + "\"}";
		// The developerPayload joins the member's MNA_CD and USR_SEQ with an underscore, so with
		// code X and seq 7 it reads "X_7".
		BillingStore.setPurchaseForTest("pst_100", "inapp", json, "c2lnbmF0dXJl");
		buyItem("pst_100");
		assertFalse(pay.isFinishing());
		app.current = cas;
		final Activity again = click(R.id.butPst);
		// Opening the pay screen again, the screen finishes by itself and shows the cannot-confirm
		// toast.
		assertTrue(AppRun.until(() -> again.isFinishing() && toast(Util.getString(R.string.senten_cann_pay_confirm))));
		// BUY_PST still reads -1, so neither attempt credited hearts.
		assertEquals(-1, me.getAsInt("BUY_PST"));
		// No cas/buyByGoogleIAB call reached the server, so both refusals happened in the app.
		assertFalse(app.server.store().calls.stream().anyMatch(c -> c.isEqual("KEY", "cas/buyByGoogleIAB")));
	}

	@Test
	public void pointShopSellsForPointsAndRefusesTooFew() throws Exception {
		// With 1500 points the 1,000-point coupon can be bought, leaving 500, which is too few for
		// the second product.
		me.put("PNT", "1500");
		final Activity point = menu("com.sky.and.mania.acts.cas.Point");
		point.findViewById(R.id.butPrd).performClick();
		assertTrue(AppRun.until(() -> rows(PointPrdListAdapter.class) == 2));
		// Both product rows must show their images before a row is opened.
		assertTrue(AppRun.until(() -> shown(PointPrdListAdapter.class, 0, R.id.ivPrdImg) && shown(PointPrdListAdapter.class, 1, R.id.ivPrdImg)));
		clickRow(PointPrdListAdapter.class, 0, R.id.layRow);
		// Clicking the first row opens the product page; its URL is fetched from the server to
		// check the name and price text.
		WebView wv = (WebView) app.open(app.next()).findViewById(R.id.wvCont);
		try (java.io.InputStream in = new java.net.URL(shadowOf(wv).getLastLoadedUrl()).openStream()) {
			String page = new String(in.readAllBytes(), "UTF-8");
			assertTrue(page.contains("커피 쿠폰") && page.contains("1,000 포인트"));
		}
		final Activity form = click(R.id.butBuy);
		// The order form shows the balance with a separator (1500 gives "1,500").
		assertTrue(AppRun.until(() -> text(R.id.tvMyPnt).equals("1,500")));
		type(R.id.etNm, "Hong");
		type(R.id.etBirDay, "900101");
		type(R.id.etPhoNo, "010-1234-5678");
		form.findViewById(R.id.butBuy).performClick();
		// The server takes 1500 - 1000 = 500 from the member record, and the form closes.
		assertTrue(AppRun.until(() -> me.getAsInt("PNT") == 500 && form.isFinishing()));
		assertTrue(AppRun.until(() -> toast(Util.getString(R.string.senten_pnt_afterbuy))));

		// Back to the Point screen to open the second product.
		app.current = point;
		clickRow(PointPrdListAdapter.class, 1, R.id.layRow);
		app.open(app.next());
		final Activity form2 = click(R.id.butBuy);
		// With 500 points left, the second product's form closes with the shortage toast, and the
		// balance stays at 500.
		assertTrue(AppRun.until(form2::isFinishing));
		assertTrue(AppRun.until(() -> toast(Util.getString(R.string.senten_pnt_short))));
		assertEquals(500, me.getAsInt("PNT"));
	}

	@Test
	public void heartsGoToAMemberWithinMyBalance() {
		// 30 bought hearts: giving 40 is refused, and giving 10 leaves 30 - 10 = 20.
		me.put("BUY_PST", "30");
		SkyDataMap friend = app.server.store().addMember(null, "friend", "F", 25);
		// PstGive opens by intent, not through the menu, with the friend's USR_SEQ passed as
		// TAR_SEQ.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PstGive.class);
		i.putExtra("TAR_SEQ", friend.getAsString("USR_SEQ"));
		final Activity give = app.open(i);
		// The amount field starts at the whole BUY_PST balance.
		assertTrue(AppRun.until(() -> text(R.id.etPstAmt).equals("30")));
		type(R.id.etPstAmt, "40");
		give.findViewById(R.id.butGive).performClick();
		// The shortage toast for 40 comes only after the confirm dialog.
		confirm();
		assertTrue(AppRun.until(() -> toast("보유한 하트가 부족합니다.")));
		type(R.id.etPstAmt, "10");
		give.findViewById(R.id.butGive).performClick();
		confirm();
		// The friend's SAV_PST receives the 10, and the screen closes.
		assertTrue(AppRun.until(() -> friend.getAsInt("SAV_PST") == 10 && give.isFinishing()));
		assertEquals(20, me.getAsInt("BUY_PST"));
	}

	@Test
	public void heartsAreWithdrawnWithAccountDetails() throws Exception {
		// 1500 saved hearts: 500 is under the 1000 minimum, and 1200 leaves 1500 - 1200 = 300.
		me.put("SAV_PST", "1500");
		// A server that has no account details of the member sends no accinfo.
		app.server.on("cas/getAccInfo", q -> ReplacementServer.reply(1, null));
		final Activity cas = menu("com.sky.and.mania.acts.cas.CasAll");
		final ViewPager pager = (ViewPager) cas.findViewById(R.id.pager);
		// The pager has five pages: index 2 holds the withdrawal form, 3 the withdrawal list and 4
		// the account details.
		assertTrue(AppRun.until(() -> pager.getAdapter().getCount() == 5));
		pager.setCurrentItem(4);
		// The page fills its fields from getAccInfo's answer: type only after it came.
		assertTrue(AppRun.until(() -> cas.findViewById(R.id.etAccNo) != null
				&& app.server.store().calls.stream().anyMatch(c -> c.isEqual("KEY", "cas/getAccInfo"))
				&& !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
		type(R.id.etPhono, "010-1234-5678");
		type(R.id.etAccBnk, "Bank");
		type(R.id.etAccNm, "Hong");
		type(R.id.etAccNo, "123-456");
		// Tapping the ID picture offers a list; item 1 starts a picker for a result, and that
		// request is answered below with a generated PNG.
		cas.findViewById(R.id.ivIdImg).performClick();
		AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(cas).getNextStartedActivityForResult().intent;
		File png = new File(cas.getCacheDir(), "id.png");
		try (FileOutputStream os = new FileOutputStream(png)) {
			// A blank 40x30 bitmap saved as PNG in the cache directory is the picture the picker
			// returns.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		shadowOf(cas).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		cas.findViewById(R.id.butSave).performClick();
		assertTrue(AppRun.until(() -> toast("저장 되었습니다.")));
		// Saving uploaded the picture: the store now holds an image under /img/id/.
		assertTrue(app.server.store().images.keySet().stream().anyMatch(k -> k.startsWith("/img/id/")));

		pager.setCurrentItem(2);
		// The withdrawal amount starts at the whole SAV_PST balance.
		assertTrue(AppRun.until(() -> cas.findViewById(R.id.etPstAmt) != null && text(R.id.etPstAmt).equals("1500")));
		type(R.id.etPstAmt, "500");
		cas.findViewById(R.id.butOut).performClick();
		assertTrue(AppRun.until(() -> toast("최소 1000개 이상의 하트만 인출할수 있습니다.")));
		type(R.id.etPstAmt, "1200");
		cas.findViewById(R.id.butOut).performClick();
		confirm();
		// The server leaves 1500 - 1200 = 300 saved hearts.
		assertTrue(AppRun.until(() -> me.getAsInt("SAV_PST") == 300));

		pager.setCurrentItem(3);
		// The withdrawal list then has one entry.
		assertTrue(AppRun.until(() -> rows(PstOutListAdapter.class) == 1));
	}

	@Test
	public void withdrawalsPulledWhileTheNextPageLoadsShowTheFirstPage() throws Exception {
		// 25 pending withdrawals, so the list loads 20 and has a next page of 5.
		for (int i = 1; i <= 25; i++)
			app.server.store().cas.list(me.getAsString("USR_SEQ"), "OUT").add(Store.map("PST_OUT_SEQ", String.valueOf(i), "AMT", "1000", "FLG_ST", "신청"));
		final Activity cas = menu("com.sky.and.mania.acts.cas.CasAll");
		final ViewPager pager = (ViewPager) cas.findViewById(R.id.pager);
		assertTrue(AppRun.until(() -> pager.getAdapter().getCount() == 5));
		pager.setCurrentItem(3);
		assertTrue(AppRun.until(() -> rows(PstOutListAdapter.class) == 20));
		ListView lv = list(cas.getWindow().getDecorView(), PstOutListAdapter.class);
		// The smallest adapter count seen at any change; it starts at the first page's 20.
		int[] least = { 20 };
		// Records the count at each change notification, so a moment when the list held only the
		// 5-entry page would bring least below 20.
		lv.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() { least[0] = Math.min(least[0], lv.getAdapter().getCount()); }
		});
		// Scrolled to the end (the next page is asked at once), then pulled before its answer.
		lv.setSelection(19);
		// Lays out the rows so the selection at row 19 reaches the list's end and asks for the
		// next page.
		shadowOf(lv).populateItems();
		// SwipeRefreshLayout keeps its refresh listener in a private field; reflection reads it so
		// a pull can be fired without a gesture.
		java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(lv.getParent())).onRefresh();
		// Both answers came (the list may page on after the refresh's): it never held the next page alone.
		assertTrue(AppRun.until(() -> app.server.store().calls.stream().filter(c -> c.isEqual("KEY", "cas/getPstOutLog")).count() >= 3
				&& !ShadowDialog.getLatestDialog().isShowing()));
		// 20 means the list never held fewer than the first page's rows.
		assertEquals(20, least[0]);
	}

	@Test
	public void freePointsOpenTheOfferwalls() throws Exception {
		// 700 points show without a separator because the value is under a thousand.
		me.put("PNT", "700");
		final Activity point = menu("com.sky.and.mania.acts.cas.Point");
		assertTrue(AppRun.until(() -> text(R.id.tvMyPnt).equals("700")));
		// Two offerwall rows.
		assertEquals(2, rows(PointGetListAdapter.class));
		// Each row's picture (at the HttpHost resource) is one the server holds.
		for (int i = 0; i < 2; i++) {
			String img = ((SkyDataMap) list(point.getWindow().getDecorView(), PointGetListAdapter.class).getAdapter().getItem(i)).getAsString("IMG_URL");
			// Only the path of IMG_URL is kept and fetched from the local server, which must serve
			// it as a PNG.
			java.net.URLConnection con = new java.net.URL("http://127.0.0.1:" + app.server.getPort() + Uri.parse(img).getPath()).openConnection();
			assertEquals("image/png", con.getContentType());
		}
		// butNoAd is hidden while offerwall rows are listed.
		assertEquals(View.GONE, point.findViewById(R.id.butNoAd).getVisibility());
		clickRow(PointGetListAdapter.class, 0, 0);
		clickRow(PointGetListAdapter.class, 1, 0);
		// Opening both offerwalls leaves the Point screen running.
		assertFalse(point.isFinishing());
	}

	@Test
	public void freePointsTellAPhoneWithoutASimWhy() {
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// Without a SIM, the Point screen shows tvNoCharge with the no-SIM sentence.
		shadowOf(tm).setSimState(android.telephony.TelephonyManager.SIM_STATE_ABSENT);
		final Activity point = menu("com.sky.and.mania.acts.cas.Point");
		TextView why = (TextView) point.findViewById(R.id.tvNoCharge);
		assertTrue(AppRun.until(() -> why.getVisibility() == View.VISIBLE));
		assertEquals(Util.getString(R.string.senten_pnt_no_sim), why.getText().toString());
	}
}
