/*
 * Robolectric tests for two menu screens, driven through AppRun and the local server behind
 * app.server. openMenu registers a male member on this device, launches the app, opens the home
 * screen and then the chosen menu entry, so each test starts where a member would arrive. The
 * phone chat test checks the list, a refresh after the store gains a row, the detail page URL and
 * the dial intents. The video test sends all non-loopback traffic to a proxy that refuses
 * connections and expects the failure toast.
 */
package com.sky.and.mania.acts.etcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.AppRun;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;
import com.sky.and.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EtcsScreensTest {
	/**
	 * Created in setUp and stopped in tearDown, so each test gets its own app and server.
	 */
	private AppRun app;

	@Before
	public void setUp() {
		app = new AppRun();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** A male member at home picks the menu entry of cls. */
	private Activity openMenu(String cls) {
		// The member is bound to this device's id and its myinfo is set before launch, so the app
		// starts as that member; being male matters for which menu rows the member is given.
		SkyDataMap m = app.server.store().addMember(doc.git().getDevId(), "tester", "M", 30);
		doc.git().setMyInfo(app.server.store().myinfo(m));
		app.launch();
		// The first screen after launch is the home screen; its mainMenuAction starts the menu
		// entry, which the second app.next/app.open pair then opens.
		app.open(app.next());
		((CommonActivity) app.current).mainMenuAction(doc.git().getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.etcs." + cls));
		return app.open(app.next());
	}

	@Test
	public void phoneChatListsRefreshesOpensAndDials() {
		PhoneChat act = (PhoneChat) openMenu("PhoneChat");
		ListView lst = (ListView) act.findViewById(R.id.lstMain);
		PhoneChatListInterface adt = (PhoneChatListInterface) lst.getAdapter();
		// The adapter fills from the server in the background, so the test waits for the store's
		// three rows to arrive.
		assertTrue(AppRun.until(() -> adt.getSource().size() == 3));
		SkyDataMap added = new SkyDataMap();
		added.put("PHO_LST_SEQ", "4");
		// The row is added under the store's lock, and only then is onRefresh called, so the
		// refetch has to return four rows.
		synchronized (app.server.store()) { app.server.store().phoChts.add(added); }
		act.onRefresh();
		assertTrue(AppRun.until(() -> adt.getSource().size() == 4));

		// Entry 1 of the first row: 1 % 2 numbers -> the second number of the menu's NUMS.
		ViewGroup row = (ViewGroup) lst.getAdapter().getView(0, null, lst);
		row.findViewById(R.id.lay1).performClick();
		// Robolectric records started activities without launching them, so the detail intent is
		// read from the shadow and opened by hand.
		Intent detail = shadowOf(act).getNextStartedActivity();
		PhoneChatDetail det = (PhoneChatDetail) app.open(detail);
		assertTrue(shadowOf((WebView) det.findViewById(R.id.wvCont)).getLastLoadedUrl()
				.startsWith(doc.git().getHttpHost() + "/etcs/mob_phone_chat.sky?PHO_LST_SEQ=1&"));
		det.findViewById(R.id.butCall).performClick();
		assertEquals("tel:0298765432", dialed(det));

		// Entry 2's call button dials the first number.
		row.findViewById(R.id.lay2).findViewWithTag("butCall").performClick();
		assertEquals("tel:0212345678", dialed(act));
	}

	/** The number of the dialer screen act started (other screens it started are skipped). */
	private static String dialed(Activity act) {
		// Drains the started-activity queue in order and returns the first ACTION_DIAL intent's
		// data URI; every non-dial intent read on the way is consumed, and null means the queue
		// ran out.
		for (Intent i; (i = shadowOf(act).getNextStartedActivity()) != null; )
			if (Intent.ACTION_DIAL.equals(i.getAction())) return i.getDataString();
		return null;
	}

	@Test
	public void videoTabShowsFailureWhenTheVideoServiceRefuses() throws Exception {
		// The page's video service is reached only through a proxy on this machine that refuses.
		int closed;
		// Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
		// there, so connections to it are refused.
		try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
		final Proxy refusing = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed));
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			// Loopback requests, including those to the local server, go direct; every other host
			// goes through the refusing proxy.
			public List<Proxy> select(URI uri) { return Collections.singletonList("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY : refusing); }
			// Connection failures are ignored, so the selector keeps returning the same proxy.
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {}
		});
		try {
			openMenu("MoveTab");
			// MoveTab's video request fails at the proxy and the screen is expected to toast
			// senten_cannot_done.
			assertTrue(AppRun.until(() -> Util.getString(R.string.senten_cannot_done).equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			// The default ProxySelector is shared by the whole JVM, so it is restored even when
			// the assertion fails.
			ProxySelector.setDefault(old);
		}
	}
}
