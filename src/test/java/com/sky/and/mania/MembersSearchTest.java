/*
 * Exercises member search, friend and block actions on a result, and a member's profile screen
 * (details, posts, album, paging) against AppRun's replacement server. Each test seeds the server
 * store with members, posts and pictures. It then opens the screens as the host would, from the
 * home screen's menu action or from an intent. The assertions wait through AppRun.until, because
 * every server call returns asynchronously.
 */
package com.sky.and.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.acts.board.BoardListAdatper;
import com.sky.and.mania.acts.common.OneMemberView;
import com.sky.and.mania.acts.talk.SearchMember;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.server.Friends;
import replacement.server.Store;

/** Member search from the menu, friends and blocks from the results, and a member's profile. */
@RunWith(RobolectricTestRunner.class)
public class MembersSearchTest {
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own AppRun and
	 * server.
	 */
	private AppRun app = new AppRun();

	@After
	public void tearDown() { app.stop(); }

	/**
	 * Opens home, then runs the menu action of the entry for SearchMember. The started search
	 * screen is opened and returned.
	 */
	private SearchMember search() {
		CommonActivity home = (CommonActivity) app.home();
		home.mainMenuAction(doc.git().getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.talk.SearchMember"));
		return (SearchMember) app.open(app.next());
	}

	/**
	 * The list's children are laid out again on each call, so a row read after an adapter change
	 * shows the new state. pos counts laid-out children.
	 */
	private View row(ListView list, int pos, int id) {
		shadowOf(list).populateItems();
		return list.getChildAt(pos).findViewById(id);
	}

	@Test
	public void searchThenFriendAndBlockFromTheResults() {
		Store store = app.server.store();
		SkyDataMap me = app.knownMember("tester", "M");
		// A null device id makes a member that exists on the server only.
		SkyDataMap ann = store.addMember(null, "annie", "F", 25);
		SearchMember sm = search();
		((EditText) sm.findViewById(R.id.etToken)).setText("");
		sm.findViewById(R.id.butSearch).performClick();
		// An empty token does not search. It only shows the search hint as a toast.
		assertTrue(AppRun.until(() -> Util.getString(R.string.inputhint_search).equals(ShadowToast.getTextOfLatestToast())));
		((EditText) sm.findViewById(R.id.etToken)).setText("ann");
		sm.findViewById(R.id.butSearch).performClick();
		ListView list = (ListView) sm.findViewById(R.id.lstMain);
		// "ann" matches only annie, giving one result row.
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 1));
		row(list, 0, R.id.butFrd).performClick();
		assertTrue(AppRun.until(() -> Util.getString(R.string.phase_del_friend).equals(((Button) row(list, 0, R.id.butFrd)).getText().toString())));
		// The server now records a friend link from me to annie with code "O".
		assertEquals("O", Friends.code(store, me.getAsString("USR_SEQ"), ann.getAsString("USR_SEQ")));
		// A second tap removes the friend. The block button shows once the row is rebuilt.
		row(list, 0, R.id.butFrd).performClick();
		assertTrue(AppRun.until(() -> row(list, 0, R.id.butBlock).getVisibility() == View.VISIBLE));
		row(list, 0, R.id.butBlock).performClick();
		assertTrue(AppRun.until(() -> Util.getString(R.string.phase_unblock).equals(((Button) row(list, 0, R.id.butBlock)).getText().toString())));
		// Blocking leaves code "B" on the server, and the button turns to unblock.
		assertEquals("B", Friends.code(store, me.getAsString("USR_SEQ"), ann.getAsString("USR_SEQ")));
		row(list, 0, R.id.butBlock).performClick();
		// Unblocking leaves no code at all, the empty string.
		assertTrue(AppRun.until(() -> "".equals(Friends.code(store, me.getAsString("USR_SEQ"), ann.getAsString("USR_SEQ")))));
	}

	@Test
	public void profileFromAResultShowsDetailsAlbumAndFriendAction() throws Exception {
		Store store = app.server.store();
		SkyDataMap me = app.knownMember("tester", "M");
		SkyDataMap ann = store.addMember(null, "annie", "F", 25);
		ann.put("USR_STS_ST", "hi there");
		// The id of annie's stored picture. The viewer is later expected to ask for it as imgseq.
		String fil = replacement.server.Members.addPicture(store, ann.getAsString("USR_SEQ"), Store.png(0xFF00FF00));
		store.board.addPost(store, ann, "FREE", "annie writes");
		SkyDataMap bob = store.addMember(null, "bob", "M", 30);
		// Bob's post lets the profile check that it lists the shown member's posts only.
		store.board.addPost(store, bob, "FREE", "bob writes");
		SearchMember sm = search();
		((EditText) sm.findViewById(R.id.etToken)).setText("annie");
		sm.findViewById(R.id.butSearch).performClick();
		ListView list = (ListView) sm.findViewById(R.id.lstMain);
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 1));
		// Tapping a result's picture starts the member's profile screen.
		row(list, 0, R.id.ivUsrImg).performClick();
		Intent it = shadowOf(sm).getNextStartedActivity();
		assertEquals(OneMemberView.class.getName(), it.getComponent().getClassName());
		Activity omv = app.open(it);
		assertTrue(AppRun.until(() -> "annie".equals(((TextView) omv.findViewById(R.id.hdrTitle)).getText().toString())));
		assertEquals("hi there", ((TextView) omv.findViewById(R.id.tvUsrStsSt)).getText().toString());
		// Their posts (and only theirs) are listed below the details.
		ListView posts = (ListView) omv.findViewById(R.id.lstMain);
		// One post, annie's, even though the board also holds bob's.
		assertTrue(AppRun.until(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1));
		omv.findViewById(R.id.but003).performClick();
		// The friend button's label turns to delete-friend once the add succeeds.
		assertTrue(AppRun.until(() -> Util.getString(R.string.phase_del_friend).equals(((TextView) omv.findViewById(R.id.tvBut003)).getText().toString())));

		// The album is for paid members: an unpaid one is sent to the pay screen.
		assertEquals(Util.getString(R.string.word_album) + "(1)", ((TextView) omv.findViewById(R.id.tvBut005)).getText().toString());
		omv.findViewById(R.id.but005).performClick();
		// An unpaid member is sent to the pay screen and told the album is for paid users.
		assertEquals(doc.git().getPayActClass().getName(), shadowOf(omv).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppRun.until(() -> Util.getString(R.string.senten_only_payuser).equals(ShadowToast.getTextOfLatestToast())));
		// Paid on the server and back on the profile: the album tab lists the member's pictures,
		// and a tap opens the viewer on that picture.
		me.put("PAY_YN", "Y");
		// Pausing and resuming the profile makes the app fetch pay info again, now with PAY_YN Y
		// from the server.
		app.controller.pause().resume();
		assertTrue(AppRun.until(doc.git()::isPayed));
		omv.findViewById(R.id.but005).performClick();
		ListView l2 = (ListView) omv.findViewById(R.id.lstMain);
		assertTrue(l2.getAdapter() instanceof com.sky.and.mania.acts.common.UserImgListAdatper);
		Intent[] next = new Intent[1];
		// The album rows arrive asynchronously, so the row is tapped again on each pass until the
		// viewer intent is started.
		assertTrue(AppRun.until(() -> {
			row(l2, 0, R.id.ivImg).performClick();
			return (next[0] = shadowOf(omv).getNextStartedActivity()) != null;
		}));
		assertEquals("com.sky.and.mania.acts.common.BoardImageViewer", next[0].getComponent().getClassName());
		assertEquals(fil, next[0].getStringExtra("imgseq"));

		// Reopened for another member from the posts tab (paused, new intent, resumed, as the host
		// does), the profile lists that member's posts alone, once.
		omv.findViewById(R.id.but002).performClick();
		// Back on the posts tab, the list shows annie's post again.
		assertTrue(AppRun.until(() -> ((SkyDataMap) posts.getAdapter().getItem(0)).isEqual("CNT", "annie writes")));
		// Pause, new intent for bob, resume: the order the host uses to reuse this screen.
		app.controller.pause().newIntent(new Intent(omv, OneMemberView.class).putExtra("TAR_SEQ", bob.getAsString("USR_SEQ"))).resume();
		assertTrue(AppRun.until(() -> "bob".equals(((TextView) omv.findViewById(R.id.hdrTitle)).getText().toString())
				&& ((BoardListAdatper) posts.getAdapter()).getSource().size() == 1
				&& ((SkyDataMap) posts.getAdapter().getItem(0)).isEqual("CNT", "bob writes")));
		// Gives late responses about 20 rounds of 50 ms plus looper idling to arrive. Any of
		// annie's posts arriving late would be appended now.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			AppRun.until(() -> true);
		}
		assertEquals(1, ((BoardListAdatper) posts.getAdapter()).getSource().size());

		// Meanwhile annie removed the picture the viewer was asked for: it finds none and closes.
		assertEquals(1, SkyWebServiceCaller.callSyncWebService("maniam", "deleteUsrImg", Store.map("USR_SEQ", ann.getAsString("USR_SEQ"), "FIL_SEQ", fil)).getAsInt("ResultCode"));
		Activity viewer = app.open(next[0]);
		// Opened with the saved intent, the viewer finds no such picture, shows the no-data toast
		// and finishes.
		assertTrue(AppRun.until(() -> viewer.isFinishing() && Util.getString(R.string.senten_nodata).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void profilePostsPageOnAtTheEnd() {
		Store store = app.server.store();
		app.knownMember("tester", "M");
		SkyDataMap ann = store.addMember(null, "annie", "F", 25);
		for (int i = 0; i < 3; i++) store.board.addPost(store, ann, "FREE", "post " + i);
		// Each post page from the server holds 2 rows, so 3 posts need a second page.
		store.board.rowNum = 2;
		app.home();
		Activity omv = app.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OneMemberView.class).putExtra("TAR_SEQ", ann.getAsString("USR_SEQ")));
		ListView posts = (ListView) omv.findViewById(R.id.lstMain);
		assertTrue(AppRun.until(() -> posts.getAdapter() != null && posts.getAdapter().getCount() >= 2));
		// At the last row the list asks for the member's next page of posts, not the member again.
		posts.setSelection(1);
		posts.layout(0, 0, 320, 400);
		// The second page adds the third post.
		assertTrue(AppRun.until(() -> posts.getAdapter().getCount() == 3));
		// Paging asked only for posts: the member details were fetched once, for the first load.
		assertEquals(1, store.calls.stream().filter(k -> k.isEqual("KEY", "maniam/getUserDetailMmc")).count());
	}

	@Test
	public void myOwnProfileSetsMyBackground() throws Exception {
		Store store = app.server.store();
		SkyDataMap me = app.knownMember("tester", "M");
		app.home();
		// The profile opened for my own USR_SEQ.
		Activity omv = app.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OneMemberView.class).putExtra("TAR_SEQ", me.getAsString("USR_SEQ")));
		assertTrue(AppRun.until(() -> "tester".equals(((TextView) omv.findViewById(R.id.hdrTitle)).getText().toString())));
		// On my own profile this button opens a choice list. Item 1 starts a picture pick for a
		// result.
		omv.findViewById(R.id.but003).performClick();
		shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent asked = shadowOf(omv).getNextStartedActivityForResult().intent;
		java.io.File pic = new java.io.File(omv.getCacheDir(), "bk.png");
		// A one-colour PNG in the cache folder stands for the picked image.
		try (java.io.FileOutputStream os = new java.io.FileOutputStream(pic)) { os.write(Store.png(0xFF0000FF)); }
		shadowOf(omv).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pic)));
		// Lets the result be handled so the confirm dialog is showing before its positive button
		// is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The server stores the uploaded background under /img/bkg/ followed by my USR_SEQ.
		assertTrue(AppRun.until(() -> store.images.containsKey("/img/bkg/" + me.getAsString("USR_SEQ"))));
	}
}
