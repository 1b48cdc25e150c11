package com.sky.and.mania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

import replacement.server.ReplacementServer;

/**
 * The start command (README): the host's part only. Launches Starter as the launcher does, with the
 * app's own Application, against the replacement server at R.string.HttpHost (started here when
 * none runs), follows every screen the app opens, then prints the screen it reached and saves it as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ReplacementServer server = null;
		// A successful connect means a server already listens. If the connect fails, this run
		// starts its own and keeps a reference to stop it at the end.
		try (Socket s = new Socket("127.0.0.1", 8183)) {
			System.out.println("Using the replacement server on 127.0.0.1:8183");
		} catch (Exception e) {
			server = new ReplacementServer(8183);
			server.start();
			System.out.println("Started the replacement server on 127.0.0.1:8183");
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		Activity act = follow(Robolectric.buildActivity(com.sky.and.mania.acts.Starter.class, intent).setup().get());
		// -Dstart.steps="click:Text;click:viewId;type:etNick=abc;back" drives the screens as a user would.
		for (String step : System.getProperty("start.steps", "").split(";")) {
			// An empty property splits into one empty string, which is skipped here.
			if (step.isEmpty()) continue;
			System.out.println("* " + step);
			Dialog dlg = ShadowDialog.getLatestDialog();
			// Steps act on a dialog while one is showing, otherwise on the activity's window.
			View root = dlg != null && dlg.isShowing() ? dlg.getWindow().getDecorView() : act.getWindow().getDecorView();
			if (step.startsWith("click:")) {
				// Lookup order for a click: HomeMenuTest.find in the current root, then in the
				// slide menu, then an id of that name. A step with no match fails with an
				// AssertionError.
				View v = HomeMenuTest.find(root, step.substring(6));
				if (v == null && act instanceof CommonActivity && ((CommonActivity) act)._left_main_menu != null) v = HomeMenuTest.find(((CommonActivity) act)._left_main_menu.getMenu(), step.substring(6));
				if (v == null) v = root.findViewById(act.getResources().getIdentifier(step.substring(6), "id", act.getPackageName()));
				if (v == null) throw new AssertionError("No view shows " + step.substring(6));
				v.performClick();
			} else if (step.startsWith("type:")) {
				// Splits at the first '=' only, so the typed value may itself contain '='.
				String[] kv = step.substring(5).split("=", 2);
				((TextView) root.findViewById(act.getResources().getIdentifier(kv[0], "id", act.getPackageName()))).setText(kv[1]);
			} else if (step.equals("back")) {
				act.onBackPressed();
			}
			// Picks up any screen that the step started.
			act = follow(act);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("Screen: ").append(act.getClass().getName()).append(act.isFinishing() ? " (finished)" : "").append('\n');
		texts(act.getWindow().getDecorView(), sb);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append("Dialog:\n");
			texts(d.getWindow().getDecorView(), sb);
		}
		if (ShadowToast.getTextOfLatestToast() != null) sb.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		System.out.println(sb);

		View root = act.getWindow().getDecorView();
		// A window that was never laid out has size 0, so 480x800 is used.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		// Measuring and laying out at exactly w by h is needed before draw, or the views would
		// render with no size.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
		if (server != null) server.stop();
	}

	/** Opens, as the host would, each screen the current one starts, until none is started. */
	private static Activity follow(Activity act) throws Exception {
		// Each pass waits through AppRun.until for a started intent. No intent, or one without a
		// component, ends the walk; the intent without a component is printed first.
		while (true) {
			final Activity from = act;
			final Intent[] next = new Intent[1];
			AppRun.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
			if (next[0] == null || next[0].getComponent() == null) {
				if (next[0] != null) System.out.println("-> " + next[0]);
				return act;
			}
			System.out.println("-> " + next[0].getComponent().getClassName());
			Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the new activity through create, start and resume, and the loop then
			// waits on this new one.
			act = Robolectric.buildActivity(cls, next[0]).setup().get();
		}
	}

	/**
	 * Depth-first over the view tree: one indented line for each non-empty TextView. A view that
	 * is not shown skips its whole subtree.
	 */
	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("  ").append(((TextView) v).getText()).append('\n');
		}
		// The host draws no web page: its address is printed instead.
		if (v instanceof WebView && ((WebView) v).getUrl() != null) sb.append("  [page] ").append(((WebView) v).getUrl()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
