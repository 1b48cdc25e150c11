/*
 * End-to-end board tests. Each one builds posts, replies, images and members directly in the
 * replacement server's Board and Store, then drives BoardNew, BoardForm, BoardView, BoardSatList
 * and BoardImageViewer and checks both the views and the server data. setUp registers "tester" on
 * this device, copies its info into doc.git(), adds a female member "other" as a second author,
 * and resets BoardNew's static pay flags, which would otherwise keep a previous test's values. The
 * helpers reach the pager's lists, each adapter's source rows, AlertDialog menu items by their
 * text and the SwipeRefreshLayout listener. Most checks poll with AppRun.until because the screens
 * load from the server asynchronously.
 */
package com.sky.and.mania.acts.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.AppRun;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.PushProcessor;
import com.sky.and.mania.doc;
import com.sky.and.util.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.server.Board;
import replacement.server.Store;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	private AppRun app;
	private Board board;
	/**
	 * me is the Store's record of this device's member; tests change PAY_YN or PNT on it before
	 * the app fetches pay info.
	 */
	private SkyDataMap me, other;

	@Before
	public void setUp() {
		app = new AppRun();
		board = app.server.store().board;
		me = app.server.store().addMember(doc.git().getDevId(), "tester", "M", 30);
		// The app's my-info is set from the Store's copy, so the screens know the member without
		// going through a join.
		doc.git().setMyInfo(app.server.store().myinfo(me));
		other = app.server.store().addMember(null, "other", "F", 25);
		// Static fields keep their values across tests in one JVM, so both flags are cleared here.
		BoardNew.ispay = BoardNew.ispaysat = false;
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** From the start: home, then the slide menu's board entry. */
	private BoardNew openBoard() {
		app.launch();
		app.open(app.next());
		((CommonActivity) app.current).mainMenuAction(doc.git().getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.board.BoardNew"));
		return (BoardNew) app.open(app.next());
	}

	private static ListView list(BoardNew bn, int page) {
		// Each pager page is a child view holding its own lstMain; in these tests page 0 lists
		// every kind and page 1 lists FREE.
		return (ListView) ((ViewGroup) bn.findViewById(R.id.pager)).getChildAt(page).findViewById(R.id.lstMain);
	}

	private static SkyDataList rows(ListView l) {
		// getSource gives the adapter's backing rows, so their size and order are what the list is
		// bound to.
		return ((BoardListAdapterInterface) l.getAdapter()).getSource();
	}

	@Test
	public void browseByKindPageRefreshSortSearchAndReadOnce() {
		// 25 FREE posts named "free 0" to "free 24" with POS_NM "pa" to "py" ('a' + i), then one
		// QNA post written last.
		for (int i = 0; i < 25; i++) board.addPost(app.server.store(), other, "FREE", "free " + i).put("POS_NM", "p" + (char) ('a' + i));
		board.addPost(app.server.store(), other, "QNA", "question");
		BoardNew bn = openBoard();
		ListView all = list(bn, 0);
		// The first page holds 20 rows, headed by the QNA post, the newest one.
		assertTrue(AppRun.until(() -> rows(all).size() == 20));
		assertEquals("question", rows(all).get(0).getAsString("CNT"));
		// scrolling to the end fetches the next page
		all.setSelection(19);
		// Laying out with the last row selected reaches the end of the list; the remaining 6 of
		// the 26 posts then load, giving 20 + 6 = 26.
		all.layout(0, 0, 320, 400);
		assertTrue(AppRun.until(() -> rows(all).size() == 26));
		// the second board holds FREE only
		((com.sky.and.mania.widget.CustomViewPager) bn.findViewById(R.id.pager)).setCurrentItem(1);
		ListView free = list(bn, 1);
		// Newest first, so "free 24" heads the FREE page.
		assertTrue(AppRun.until(() -> rows(free).size() == 20 && rows(free).get(0).isEqual("CNT", "free 24")));
		// pull to refresh shows a post written meanwhile
		board.addPost(app.server.store(), other, "FREE", "fresh");
		// The list's parent is the SwipeRefreshLayout; pull() calls its listener directly.
		pull((SwipeRefreshLayout) free.getParent());
		assertTrue(AppRun.until(() -> rows(free).get(0).isEqual("CNT", "fresh")));
		// sort by name
		((View) free.getParent().getParent()).findViewById(R.id.butSort).performClick();
		// The sort applies to the 20 loaded rows: "fresh" plus "free 24" down to "free 6", whose
		// names pg to py fill rows 1 to 19 in ascending order. It is checked right after the
		// click, with no server wait.
		assertEquals("pg", rows(free).get(1).getAsString("POS_NM"));
		assertEquals("py", rows(free).get(19).getAsString("POS_NM"));
		// search
		((android.widget.EditText) bn.findViewById(R.id.etSearch)).setText("free 1");
		bn.findViewById(R.id.butSearch).performClick();
		// "free 1" matches "free 1" and "free 10" to "free 19": 11 rows.
		assertTrue(AppRun.until(() -> rows(free).size() == 11));
		// opening a post twice counts one read
		SkyDataMap one = rows(free).get(0);
		for (int i = 0; i < 2; i++) {
			// app.open moves on to the post each time, so the board is made current again before
			// every click.
			app.current = bn;
			// getView builds a fresh row bound to row 0, and its layRow click starts BoardView.
			free.getAdapter().getView(0, null, free).findViewById(R.id.layRow).performClick();
			BoardView bv = (BoardView) app.open(app.next());
			assertTrue(AppRun.until(() -> ((TextView) bv.findViewById(R.id.tvGood)).getText().length() > 0));
			bv.finish();
		}
		// Two openings of the same post raise RED_NUM by only 1 on the server.
		assertEquals(1, board.post(one.getAsString("BRD_SEQ")).getAsInt("RED_NUM"));
	}

	@Test
	public void writeWithPictureEditAndDeleteMyPost() throws Exception {
		// Marks the member paid; the test waits until the app's pay state agrees before it writes.
		me.put("PAY_YN", "Y");
		BoardNew bn = openBoard();
		assertTrue(AppRun.until(doc.git()::isPayed));
		((com.sky.and.mania.widget.CustomViewPager) bn.findViewById(R.id.pager)).setCurrentItem(1);
		ListView free = list(bn, 1);
		((View) free.getParent().getParent().getParent()).findViewById(R.id.flbutNew).performClick();
		BoardForm form = (BoardForm) app.open(app.next());
		// From the FREE page the form opens for kind FREE without asking for a kind.
		assertEquals("FREE", form.getIntent().getStringExtra("BRD_KND_CD"));
		// an empty post is refused with its message
		form.findViewById(R.id.butSave).performClick();
		assertTrue(AppRun.until(() -> Util.getString(R.string.senten_cont_not_input).equals(ShadowToast.getTextOfLatestToast())));
		((TextView) form.findViewById(R.id.etCnt)).setText("hello board");
		form.findViewById(R.id.butImg).performClick();
		File png = File.createTempFile("pic", ".png");
		Files.write(png.toPath(), Store.png(0xFF00FF00));
		// butImg started a picker; its intent, taken through app.next(), is answered with the URI
		// of a green PNG file.
		shadowOf(form).receiveResult(app.next(), android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		form.findViewById(R.id.butSave).performClick();
		assertTrue(AppRun.until(form::isFinishing));
		// The only post in board.posts is the new one; its picture is stored under "/img/brd/"
		// followed by MDA_IMG_SEQ.
		SkyDataMap post = board.posts.get(0);
		assertEquals("hello board", post.getAsString("CNT"));
		assertTrue(app.server.store().images.containsKey("/img/brd/" + post.getAsString("MDA_IMG_SEQ")));
		// back on the board, the page reloads and shows it
		app.current = bn;
		// onPageSelected(1) reloads the FREE page, which then shows the new post.
		bn.onPageSelected(1);
		assertTrue(AppRun.until(() -> rows(free).size() == 1 && rows(free).get(0).isEqual("CNT", "hello board")));
		// edit from the post's menu
		free.getAdapter().getView(0, null, free).findViewById(R.id.layRow).performClick();
		Intent toView = app.next();
		BoardView bv = (BoardView) app.open(toView);
		assertTrue(AppRun.until(() -> ((TextView) bv.findViewById(R.id.tvGood)).getText().length() > 0));
		bv.findViewById(R.id.hdrRight).performClick();
		// hdrRight opens the post's menu, and pick() chooses an item by its text.
		pick(R.string.menu_modify);
		Intent toForm = app.next();
		BoardForm edit = (BoardForm) app.open(toForm);
		assertEquals("hello board", ((TextView) edit.findViewById(R.id.etCnt)).getText().toString());
		((TextView) edit.findViewById(R.id.etCnt)).setText("hello again");
		edit.findViewById(R.id.butSave).performClick();
		assertTrue(AppRun.until(edit::isFinishing));
		// The edit form's result code and data are handed to BoardView by hand; the view must then
		// show the new text.
		shadowOf(bv).receiveResult(toForm, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(AppRun.until(() -> ((TextView) bv.findViewById(R.id.tvCnt)).getText().toString().equals("hello again")));
		// delete
		bv.findViewById(R.id.hdrRight).performClick();
		pick(R.string.menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.until(bv::isFinishing));
		assertEquals(0, board.posts.size());
		// BoardView's result after the delete goes to the board, which must drop the row at once:
		// the count is checked without waiting.
		shadowOf(bn).receiveResult(toView, shadowOf(bv).getResultCode(), shadowOf(bv).getResultIntent());
		assertEquals(0, rows(free).size());
	}

	@Test
	public void aKindWritableForMySexOpensTheNewPostForm() {
		me.put("PAY_YN", "Y");
		// WRI_YN "M" on the second kind lets a male member write there, so the write button offers
		// a menu of kinds.
		app.server.store().brdKnds.get(1).put("WRI_YN", "M");
		BoardNew bn = openBoard();
		assertTrue(AppRun.until(doc.git()::isPayed));
		((View) list(bn, 0).getParent().getParent().getParent()).findViewById(R.id.flbutNew).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 질문답변, after 자유게시판
		assertEquals("QNA", app.next().getStringExtra("BRD_KND_CD"));
	}

	@Test
	public void aWordRowWithoutTitleDropsTheRecycledRowsPicture() {
		// A WWD kind, and a menu SEP_CHA that lists it with TIT; one post has a picture and one
		// has none.
		app.server.store().brdKnds.add(Store.map("BRD_KND_CD", "WWD", "BRD_KND_ST", "단어", "WRI_YN", "Y", "VIW_YN", "Y"));
		app.server.store().menus.get(1).put("SEP_CHA", "true,BRDS=단어@TIT@WWD");
		board.addImage(app.server.store(), board.addPost(app.server.store(), other, "WWD", "picture"), Store.png(0xFFFF0000));
		board.addPost(app.server.store(), other, "WWD", "no title");
		ListView l = list(openBoard(), 0);
		assertTrue(AppRun.until(() -> rows(l).size() == 2));
		// Row 1 is the post with the picture; its row view is built and the picture loads into
		// ivImg.
		View row = l.getAdapter().getView(1, null, l);
		ImageView iv = (ImageView) row.findViewById(R.id.ivImg);
		assertTrue(AppRun.until(() -> iv.getDrawable() != null));
		// Rebinding that same row view to row 0, the post with no picture, must set
		// R.drawable.noimage instead of keeping the previous bitmap.
		l.getAdapter().getView(0, row, l);
		assertEquals(R.drawable.noimage, shadowOf(iv.getDrawable()).getCreatedFromResId());
	}

	/** Start-up (codes, menus), then a post opened as the board list opens it. */
	private BoardView openPost(SkyDataMap post) {
		app.launch();
		app.next();
		// toTransString turns the post into the "board" extra that BoardView reads; the test waits
		// for tvGood to be filled as the sign that the post has loaded.
		Intent i = new Intent(app.current, BoardView.class).putExtra("board", post.toTransString());
		BoardView bv = (BoardView) app.open(i);
		assertTrue(AppRun.until(() -> ((TextView) bv.findViewById(R.id.tvGood)).getText().length() > 0));
		return bv;
	}

	/**
	 * Presses the positive button of the latest AlertDialog, the confirmation that likes, votes,
	 * reports and deletes ask for.
	 */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static boolean toasted(int res) {
		return AppRun.until(() -> Util.getString(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void postViewRepliesReportsLikesAndVotes() {
		SkyDataMap post = board.addPost(app.server.store(), me, "FREE", "vote post");
		String seq = post.getAsString("BRD_SEQ");
		// A vote post of mine with one option, no repeat votes (SUV_DUP_YN N), not ended, and 31
		// replies by other.
		post.putAll(Store.map("SUV_YN", "Y", "SUV_CNT", "Pick one", "SUV_DUP_YN", "N", "SUV_END_YN", "N", "SUV_JON_NUM", "0", "SAT_NUM", "31"));
		board.exms.put(seq, new SkyDataList());
		board.exms.get(seq).add(Store.map("SUV_EXM_SEQ", "e1", "EXM_CNT", "Red", "EXM_NUM", "0"));
		board.sats.put(seq, new SkyDataList());
		for (int i = 0; i < 31; i++) board.sats.get(seq).add(Store.map("SAT_SEQ", "s" + i, "USR_SEQ", other.getAsString("USR_SEQ"), "NICK", "other", "CNT", "r" + i));
		BoardView bv = openPost(post);
		LinearLayout sats = (LinearLayout) bv.findViewById(R.id.laySatList);
		// Only 30 of the 31 replies are shown on the post.
		assertEquals(30, sats.getChildCount());
		// an empty reply is refused with its message
		bv.findViewById(R.id.butSat).performClick();
		assertTrue(toasted(R.string.senten_cont_not_input));
		// a text reply, then an emoticon one
		((TextView) bv.findViewById(R.id.etCnt)).setText("nice");
		bv.findViewById(R.id.butSat).performClick();
		// The text reply is the 32nd on the server and shows as child 29, the last of the 30
		// shown.
		assertTrue(AppRun.until(() -> board.sats.get(seq).size() == 32 && ((TextView) sats.getChildAt(29).findViewById(R.id.tvCnt)).getText().toString().equals("nice")));
		bv.findViewById(R.id.butEmo).performClick();
		ListView emo = (ListView) bv.findViewById(R.id.lstEmo);
		((ViewGroup) emo.getAdapter().getView(0, null, emo)).getChildAt(0).performClick();
		bv.findViewById(R.id.butSat).performClick();
		assertTrue(AppRun.until(() -> board.sats.get(seq).size() == 33));
		assertEquals("001", board.sats.get(seq).get(32).getAsString("EMO_CD"));
		// delete my reply
		sats.getChildAt(29).findViewById(R.id.butSatDel).performClick();
		ok();
		assertTrue(AppRun.until(() -> board.sats.get(seq).size() == 32 && sats.getChildCount() == 30));
		// report someone's reply
		sats.getChildAt(0).findViewById(R.id.butSatCop).performClick();
		pick(R.string.cop_ad);
		ok();
		assertTrue(toasted(R.string.senten_cop_after));
		assertEquals("SAT", board.cops.get(0).getAsString("COP_KND"));
		assertEquals(Util.getString(R.string.cop_ad), board.cops.get(0).getAsString("CNT"));
		// like, then take it back
		bv.findViewById(R.id.butGood).performClick();
		ok();
		assertTrue(AppRun.until(() -> post.getAsInt("FAC_NUM") == 1 && ((TextView) bv.findViewById(R.id.tvGood)).getText().toString().endsWith(" 1")));
		bv.findViewById(R.id.butGood).performClick();
		ok();
		assertTrue(AppRun.until(() -> post.getAsInt("FAC_NUM") == 0 && ((TextView) bv.findViewById(R.id.tvGood)).getText().toString().endsWith(" 0")));
		// vote once, then end my vote
		View exm = ((ViewGroup) bv.findViewById(R.id.lstSuvExm)).getChildAt(0).findViewById(R.id.laySuvExm);
		// The vote raises the option's EXM_NUM to 1; the wait also needs the latest dialog to be a
		// ProgressDialog that has closed, so the vote request has finished before the second tap.
		exm.performClick();
		ok();
		assertTrue(AppRun.until(() -> board.exms.get(seq).get(0).getAsInt("EXM_NUM") == 1
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
				&& !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
		((ViewGroup) bv.findViewById(R.id.lstSuvExm)).getChildAt(0).findViewById(R.id.laySuvExm).performClick();
		// With SUV_DUP_YN "N", a second vote is refused with senten_vote_already.
		assertTrue(toasted(R.string.senten_vote_already));
		bv.findViewById(R.id.butEndSuv).performClick();
		ok();
		// Ending the vote sets SUV_END_YN to "Y" on the server and shows phase_exited.
		assertTrue(AppRun.until(() -> post.isEqual("SUV_END_YN", "Y")
				&& ((TextView) bv.findViewById(R.id.tvSuvEndYn)).getText().toString().equals(Util.getString(R.string.phase_exited))));
		// all replies
		bv.findViewById(R.id.butSatMore).performClick();
		BoardSatList all = (BoardSatList) app.open(app.next());
		// The full reply list shows all 32 replies, more than the 30 on the post.
		assertEquals(32, ((LinearLayout) all.findViewById(R.id.laySatList)).getChildCount());
		// report someone's post
		SkyDataMap theirs = board.addPost(app.server.store(), other, "FREE", "their post");
		BoardView tv = (BoardView) app.open(new Intent(app.current, BoardView.class).putExtra("board", theirs.toTransString()));
		assertTrue(AppRun.until(() -> ((TextView) tv.findViewById(R.id.tvGood)).getText().length() > 0));
		// Reporting a post goes through two menus, menu_cop and then a reason, and stores COP_KND
		// "BRD".
		tv.findViewById(R.id.hdrRight).performClick();
		pick(R.string.menu_cop);
		pick(R.string.cop_sex);
		ok();
		assertTrue(AppRun.until(() -> board.cops.size() == 2));
		assertEquals("BRD", board.cops.get(1).getAsString("COP_KND"));
	}

	@Test
	public void imagesOfAPostSwipeAndReport() {
		SkyDataMap post = board.addPost(app.server.store(), other, "FREE", "pictures");
		board.addImage(app.server.store(), post, Store.png(0xFFFF0000));
		board.addImage(app.server.store(), post, Store.png(0xFF0000FF));
		app.launch();
		app.next();
		// The viewer opens on the first image's MDA_IMG_SEQ, so the counter starts at 1/2 and
		// reads 2/2 after paging to item 1.
		com.sky.and.mania.acts.common.BoardImageViewer iv = (com.sky.and.mania.acts.common.BoardImageViewer) app.open(new Intent(app.current,
				com.sky.and.mania.acts.common.BoardImageViewer.class).putExtra("DATA", post.toTransString()).putExtra("imgseq", post.getAsString("MDA_IMG_SEQ")));
		TextView count = (TextView) iv.findViewById(R.id.hdrCount);
		assertTrue(AppRun.until(() -> "1/2".equals(count.getText().toString())));
		((android.support.v4.view.ViewPager) iv.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(AppRun.until(() -> "2/2".equals(count.getText().toString())));
		iv.findViewById(R.id.hdrRight).performClick();
		pick(R.string.cop_violence);
		ok();
		assertTrue(AppRun.until(() -> board.cops.size() == 1));
		assertEquals("IMG", board.cops.get(0).getAsString("COP_KND"));
		// The report is stored as COP_KND "IMG", and its SUB_SEQ is the MDA_SEQ of the second
		// image, the one shown.
		assertEquals(board.mdas.get(post.getAsString("BRD_SEQ")).get(1).getAsString("MDA_SEQ"), board.cops.get(0).getAsString("SUB_SEQ"));
	}

	@Test
	public void paidRepliesGoToPayUnlessPointsAreSpent() {
		// The last main menu row gets the pay settings: pay on, target _brd_sat, points enabled at
		// 100. Opening the board must then set both BoardNew flags.
		app.server.store().menus.get(app.server.store().menus.size() - 1).put("SEP_CHA", "true,PAY_YN=Y|PAY_TARGET=_brd_sat|PAY_PNT=Y|PAY_PNT_AMT=100");
		SkyDataMap post = board.addPost(app.server.store(), other, "FREE", "paid");
		BoardNew bn = openBoard();
		assertTrue(BoardNew.ispay && BoardNew.ispaysat);
		// no points: a new post and a reply both lead to the pay screen
		bn.findViewById(R.id.flbutNew).performClick();
		// With no points, a new post and a reply both start the pay screen class that doc.git()
		// names.
		assertEquals(doc.git().getPayActClass().getName(), app.next().getComponent().getClassName());
		BoardView bv = (BoardView) app.open(new Intent(bn, BoardView.class).putExtra("board", post.toTransString()));
		assertTrue(AppRun.until(() -> ((TextView) bv.findViewById(R.id.tvGood)).getText().length() > 0));
		((TextView) bv.findViewById(R.id.etCnt)).setText("hi");
		bv.findViewById(R.id.butSat).performClick();
		assertEquals(doc.git().getPayActClass().getName(), app.next().getComponent().getClassName());
		// The reply was not stored: 0 whether or not the post has a reply list.
		assertEquals(0, board.sats.containsKey(post.getAsString("BRD_SEQ")) ? board.sats.get(post.getAsString("BRD_SEQ")).size() : 0);
		// with enough points the reply goes through and the points are spent
		me.put("PNT", "150");
		// checkMyPayInfo fetches pay info again. PNT 150 meets the 100 amount, the reply is sent
		// and costs 100, which leaves 50.
		bv.checkMyPayInfo();
		assertTrue(AppRun.until(doc.git()::hasEnoughPnt));
		bv.findViewById(R.id.butSat).performClick();
		assertTrue(AppRun.until(() -> me.getAsInt("PNT") == 50));
		assertEquals(1, board.sats.get(post.getAsString("BRD_SEQ")).size());
	}

	/** Taps the item of the menu shown. */
	static void pick(int res) {
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		for (int i = 0; i < items.length; i++) if (items[i].toString().equals(Util.getString(res))) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
	}

	/** What a pull on the list does: the layout tells its refresh listener. */
	static void pull(SwipeRefreshLayout sw) {
		try {
			// The listener is kept in SwipeRefreshLayout's private mListener field; any reflection
			// failure becomes an AssertionError.
			Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
			f.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) f.get(sw)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aReplyOnMyPostIsNoticedUntilThePostIsOpened() {
		me.put("PAY_YN", "Y");
		// The post is mine, so a reply by someone else should raise a notice on this device.
		String brd = board.addPost(app.server.store(), me, "FREE", "my post").getAsString("BRD_SEQ");
		app.home();
		// Waits for the push ID to reach the server before the reply is sent.
		assertTrue(AppRun.until(() -> me.checkSt("PUT_ID")));
		SkyDataMap p = Store.map("USR_SEQ", other.getAsString("USR_SEQ"), "BRD_SEQ", brd, "CNT", "nice post");
		// The reply is sent by other through a direct synchronous service call, not through the
		// screens.
		com.sky.and.net.SkyWebServiceCaller.callSyncWebService("maniam", "addSat", p);
		NotificationManager nm = (NotificationManager) app.current.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is tagged TAG_BRD, and its id is the post's BRD_SEQ parsed as an int.
		assertTrue(AppRun.until(() -> shadowOf(nm).getNotification(PushProcessor.TAG_BRD, Integer.parseInt(brd)) != null));
		Notification noti = shadowOf(nm).getNotification(PushProcessor.TAG_BRD, Integer.parseInt(brd));
		// The text is the replier's nick and the reply joined by ':', here "other:nice post", and
		// one row is stored in the alm table.
		assertEquals("other:nice post", noti.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, DatabaseUtils.queryNumEntries(DbHelper.getInstance().getWritableDatabase(), "alm"));
		// The intent saved in the notification's PendingIntent opens the post; once the post
		// shows, both the notification and the alm row must be gone.
		BoardView bv = (BoardView) app.open(shadowOf(noti.contentIntent).getSavedIntent());
		assertTrue(AppRun.until(() -> ((TextView) bv.findViewById(R.id.tvCnt)).getText().toString().equals("my post")));
		assertNull(shadowOf(nm).getNotification(PushProcessor.TAG_BRD, Integer.parseInt(brd)));
		assertEquals(0, DatabaseUtils.queryNumEntries(DbHelper.getInstance().getWritableDatabase(), "alm"));
	}
}
