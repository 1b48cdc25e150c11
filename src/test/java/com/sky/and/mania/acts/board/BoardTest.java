package com.sky.and.mania.acts.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.AppRun;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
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
	private SkyDataMap me, other;

	@Before
	public void setUp() {
		app = new AppRun();
		board = app.server.store().board;
		me = app.server.store().addMember(doc.git().getDevId(), "tester", "M", 30);
		doc.git().setMyInfo(app.server.store().myinfo(me));
		other = app.server.store().addMember(null, "other", "F", 25);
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
		return (ListView) ((ViewGroup) bn.findViewById(R.id.pager)).getChildAt(page).findViewById(R.id.lstMain);
	}

	private static SkyDataList rows(ListView l) {
		return ((BoardListAdapterInterface) l.getAdapter()).getSource();
	}

	@Test
	public void browseByKindPageRefreshSortSearchAndReadOnce() {
		for (int i = 0; i < 25; i++) board.addPost(app.server.store(), other, "FREE", "free " + i).put("POS_NM", "p" + (char) ('a' + i));
		board.addPost(app.server.store(), other, "QNA", "question");
		BoardNew bn = openBoard();
		ListView all = list(bn, 0);
		assertTrue(AppRun.until(() -> rows(all).size() == 20));
		assertEquals("question", rows(all).get(0).getAsString("CNT"));
		// scrolling to the end fetches the next page
		all.setSelection(19);
		all.layout(0, 0, 320, 400);
		assertTrue(AppRun.until(() -> rows(all).size() == 26));
		// the second board holds FREE only
		((com.sky.and.mania.widget.CustomViewPager) bn.findViewById(R.id.pager)).setCurrentItem(1);
		ListView free = list(bn, 1);
		assertTrue(AppRun.until(() -> rows(free).size() == 20 && rows(free).get(0).isEqual("CNT", "free 24")));
		// pull to refresh shows a post written meanwhile
		board.addPost(app.server.store(), other, "FREE", "fresh");
		pull((SwipeRefreshLayout) free.getParent());
		assertTrue(AppRun.until(() -> rows(free).get(0).isEqual("CNT", "fresh")));
		// sort by name
		((View) free.getParent().getParent()).findViewById(R.id.butSort).performClick();
		assertEquals("pg", rows(free).get(1).getAsString("POS_NM"));
		assertEquals("py", rows(free).get(19).getAsString("POS_NM"));
		// search
		((android.widget.EditText) bn.findViewById(R.id.etSearch)).setText("free 1");
		bn.findViewById(R.id.butSearch).performClick();
		assertTrue(AppRun.until(() -> rows(free).size() == 11));
		// opening a post twice counts one read
		SkyDataMap one = rows(free).get(0);
		for (int i = 0; i < 2; i++) {
			app.current = bn;
			free.getAdapter().getView(0, null, free).findViewById(R.id.layRow).performClick();
			BoardView bv = (BoardView) app.open(app.next());
			assertTrue(AppRun.until(() -> ((TextView) bv.findViewById(R.id.tvGood)).getText().length() > 0));
			bv.finish();
		}
		assertEquals(1, board.post(one.getAsString("BRD_SEQ")).getAsInt("RED_NUM"));
	}

	@Test
	public void writeWithPictureEditAndDeleteMyPost() throws Exception {
		BoardNew bn = openBoard();
		((com.sky.and.mania.widget.CustomViewPager) bn.findViewById(R.id.pager)).setCurrentItem(1);
		ListView free = list(bn, 1);
		((View) free.getParent().getParent().getParent()).findViewById(R.id.flbutNew).performClick();
		BoardForm form = (BoardForm) app.open(app.next());
		assertEquals("FREE", form.getIntent().getStringExtra("BRD_KND_CD"));
		// an empty post is refused with its message
		form.findViewById(R.id.butSave).performClick();
		assertTrue(AppRun.until(() -> Util.getString(R.string.senten_cont_not_input).equals(ShadowToast.getTextOfLatestToast())));
		((TextView) form.findViewById(R.id.etCnt)).setText("hello board");
		form.findViewById(R.id.butImg).performClick();
		File png = File.createTempFile("pic", ".png");
		Files.write(png.toPath(), Store.png(0xFF00FF00));
		shadowOf(form).receiveResult(app.next(), android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		form.findViewById(R.id.butSave).performClick();
		assertTrue(AppRun.until(form::isFinishing));
		SkyDataMap post = board.posts.get(0);
		assertEquals("hello board", post.getAsString("CNT"));
		assertTrue(app.server.store().images.containsKey("/img/brd/" + post.getAsString("MDA_IMG_SEQ")));
		// back on the board, the page reloads and shows it
		app.current = bn;
		bn.onPageSelected(1);
		assertTrue(AppRun.until(() -> rows(free).size() == 1 && rows(free).get(0).isEqual("CNT", "hello board")));
		// edit from the post's menu
		free.getAdapter().getView(0, null, free).findViewById(R.id.layRow).performClick();
		Intent toView = app.next();
		BoardView bv = (BoardView) app.open(toView);
		assertTrue(AppRun.until(() -> ((TextView) bv.findViewById(R.id.tvGood)).getText().length() > 0));
		bv.findViewById(R.id.hdrRight).performClick();
		pick(R.string.menu_modify);
		Intent toForm = app.next();
		BoardForm edit = (BoardForm) app.open(toForm);
		assertEquals("hello board", ((TextView) edit.findViewById(R.id.etCnt)).getText().toString());
		((TextView) edit.findViewById(R.id.etCnt)).setText("hello again");
		edit.findViewById(R.id.butSave).performClick();
		assertTrue(AppRun.until(edit::isFinishing));
		shadowOf(bv).receiveResult(toForm, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(AppRun.until(() -> ((TextView) bv.findViewById(R.id.tvCnt)).getText().toString().equals("hello again")));
		// delete
		bv.findViewById(R.id.hdrRight).performClick();
		pick(R.string.menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.until(bv::isFinishing));
		assertEquals(0, board.posts.size());
		shadowOf(bn).receiveResult(toView, shadowOf(bv).getResultCode(), shadowOf(bv).getResultIntent());
		assertEquals(0, rows(free).size());
	}

	/** Taps the item of the menu shown. */
	static void pick(int res) {
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		for (int i = 0; i < items.length; i++) if (items[i].toString().equals(Util.getString(res))) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
	}

	/** What a pull on the list does: the layout tells its refresh listener. */
	static void pull(SwipeRefreshLayout sw) {
		try {
			Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
			f.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) f.get(sw)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
