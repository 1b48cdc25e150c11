package com.sky.and.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sky.and.mania.doc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into views in the background. urlid names a URL template string resource: a path
 * on doc.git().getHttpHost() (or a full http URL) whose "#KEY#" is replaced by the URL-encoded key;
 * urlid FULL_URL means the key itself is the URL. Files are cached in the app cache dir for
 * cb.changCacheSecond(urlid) seconds.
 */
public class ChangImgLoader {
	public static final int FULL_URL = 77834583;
	private static ChangImgLoader me = null;
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler main = new Handler(Looper.getMainLooper());
	// the latest url per view and urlid, so a late answer for an older request is dropped
	private final Map<View, HashMap<Integer, String>> latest = new WeakHashMap<View, HashMap<Integer, String>>();
	private File dir = null;

	public static synchronized ChangImgLoader getInstance() {
		if (me == null) me = new ChangImgLoader();
		return me;
	}

	public void regenDir(Context context) {
		dir = new File(context.getCacheDir(), "changimg");
		dir.mkdirs();
	}

	private File cacheFile(String url, Context context) {
		if (dir == null) regenDir(context != null ? context : doc.getApplication());
		return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	private String makeUrl(String key, int urlid, Context context) {
		if (urlid == FULL_URL) return key;
		String tpl = context.getString(urlid);
		try {
			tpl = tpl.replace("#KEY#", URLEncoder.encode(key == null ? "" : key, "UTF-8"));
		} catch (Exception e) {
		}
		return tpl.startsWith("http") ? tpl : doc.git().getHttpHost() + tpl;
	}

	public void addToList(String key, View target, int urlid, ChangImgLoaderInterface cb) {
		addToList(key, target, urlid, cb, 0);
	}

	public void addToList(String key, final View target, final int urlid, final ChangImgLoaderInterface cb, final int size) {
		Context context = cb.getContext() != null ? cb.getContext() : doc.getApplication();
		final String url = makeUrl(key, urlid, context);
		final File file = cacheFile(url, context);
		final long alive = cb.changCacheSecond(urlid) * 1000L;
		synchronized (latest) {
			if (!latest.containsKey(target)) latest.put(target, new HashMap<Integer, String>());
			latest.get(target).put(urlid, url);
		}
		pool.execute(new Runnable() {
			public void run() {
				if (!file.exists() || System.currentTimeMillis() - file.lastModified() > alive) {
					download(url, file);
				}
				Bitmap bm = Util.decodeFile(file, size);
				final Bitmap res = bm == null ? null : cb.changImgGenProcessor(bm, urlid);
				main.post(new Runnable() {
					public void run() {
						synchronized (latest) {
							HashMap<Integer, String> m = latest.get(target);
							if (m == null || !url.equals(m.get(urlid))) return;
							m.remove(urlid);
						}
						cb.changAfterApplyProcess(res, target, urlid);
					}
				});
			}
		});
	}

	public void deleteCache(String key, int urlid, ChangImgLoaderInterface cb) {
		Context context = cb.getContext() != null ? cb.getContext() : doc.getApplication();
		cacheFile(makeUrl(key, urlid, context), context).delete();
	}

	/** Writes the body of a 200 reply to file through a temp file; a failed load keeps the old file. */
	private void download(String url, File file) {
		File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
		HttpURLConnection con = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return;
			is = con.getInputStream();
			os = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) os.write(buf, 0, n);
			os.close();
			os = null;
			tmp.renameTo(file);
		} catch (Exception e) {
		} finally {
			try { if (is != null) is.close(); } catch (Exception e) {}
			try { if (os != null) os.close(); } catch (Exception e) {}
			if (con != null) con.disconnect();
			tmp.delete();
		}
	}
}
