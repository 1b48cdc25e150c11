package com.sky.and.util;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.util.Patterns;
import android.widget.Toast;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.Base.R;
import com.sky.and.mania.CommonActivity;
import com.sky.and.mania.doc;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Static helpers over the Application that doc holds. */
public class Util {
	private static final Pattern TOKEN = Pattern.compile("#([A-Za-z0-9_]+)#");
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final int SEND_IMG_MAX = 1280;
	private static Handler mainHandler = null;
	private static int waitCount = 0;
	private static ProgressDialog waitDialog = null;

	private static Application app() {
		return doc.getApplication();
	}

	private static synchronized Handler main() {
		if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
		return mainHandler;
	}

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else main().post(r);
	}

	public static boolean checkSt(String st) {
		return st != null && st.trim().length() > 0;
	}

	public static String getString(int resid) {
		return app().getString(resid);
	}

	/** Replaces each "#name#" with the string resource of that name; unknown names stay. */
	public static String getString(String st) {
		if (st == null) return null;
		Matcher m = TOKEN.matcher(st);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String rep = m.group();
			try {
				rep = app().getString(R.string.class.getField(m.group(1)).getInt(null));
			} catch (Exception e) {
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Fills the template's "#KEY#" tokens with the map's values; keys it lacks stay. */
	public static String getString(int resid, SkyDataMap map) {
		String st = getString(resid);
		if (map == null) return st;
		Matcher m = TOKEN.matcher(st);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String rep = m.group();
			if (map.containsKey(m.group(1))) {
				rep = map.getAsString(m.group(1));
				if (rep == null) rep = "";
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static void toastShort(int resid) {
		toast(getString(resid), Toast.LENGTH_SHORT);
	}

	public static void toastShort(String st) {
		toast(st, Toast.LENGTH_SHORT);
	}

	public static void toastLong(int resid) {
		toast(getString(resid), Toast.LENGTH_LONG);
	}

	public static void toastLong(String st) {
		toast(st, Toast.LENGTH_LONG);
	}

	private static void toast(final String st, final int len) {
		main().post(new Runnable() {
			public void run() {
				Toast.makeText(app(), st, len).show();
			}
		});
	}

	/** Shows one progress dialog on the current activity; each push needs a hide. */
	public static void pushWaitPopup() {
		onMain(new Runnable() {
			public void run() {
				waitCount++;
				Activity act = CommonActivity.getCurrentAct();
				if (waitDialog == null && act != null && !act.isFinishing()) {
					try {
						waitDialog = ProgressDialog.show(act, null, null, true, false);
					} catch (Exception e) {
						waitDialog = null;
					}
				}
			}
		});
	}

	public static void hideWaitPopup() {
		onMain(new Runnable() {
			public void run() {
				if (waitCount > 0) waitCount--;
				if (waitCount == 0 && waitDialog != null) {
					try {
						waitDialog.dismiss();
					} catch (Exception e) {
					}
					waitDialog = null;
				}
			}
		});
	}

	public static int dpToPixel(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	// docdat: small named maps kept in DbHelper's docdat table as trans strings.
	public static SkyDataMap getDocDatAsMap(String key) {
		SkyDataMap p = new SkyDataMap();
		p.put("DAT_KEY", key);
		return DbHelper.getInstance().selectForMap("selectDocDat", p);
	}

	public static void saveDocDat(String key, SkyDataMap data) {
		if (data == null) {
			truncateDocDat(key);
			return;
		}
		SkyDataMap p = new SkyDataMap();
		p.put("DAT_KEY", key);
		p.put("DAT", data.toTransString());
		DbHelper.getInstance().excuteSql("saveDocDat", p);
	}

	public static void truncateDocDat() {
		DbHelper.getInstance().excuteSql("truncateDocDat");
	}

	public static void truncateDocDat(String key) {
		SkyDataMap p = new SkyDataMap();
		p.put("DAT_KEY", key);
		DbHelper.getInstance().excuteSql("deleteDocDat", p);
	}

	/** A fresh random TOKEN: 16 random bytes as 32 lower-case hex digits. */
	public static String makeEncKey() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/**
	 * Encrypts map.toTransString() for the server, which decrypts with the TOKEN sent beside it:
	 * key = SHA-256(UTF-8 bytes of TOKEN) (32 bytes, ARIA-256); ARIA in CBC mode with a random
	 * 16-byte IV; PKCS#7 padding; plaintext = UTF-8 bytes of the trans string;
	 * result = Base64 (standard alphabet, padded, no line breaks) of IV followed by ciphertext.
	 */
	public static String encAria(SkyDataMap map, String key) {
		try {
			byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
			byte[] iv = new byte[16];
			RANDOM.nextBytes(iv);
			byte[] in = map.toTransString().getBytes("UTF-8");
			BufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new ARIAEngine()), new PKCS7Padding());
			c.init(true, new ParametersWithIV(new KeyParameter(k), iv));
			byte[] out = new byte[16 + c.getOutputSize(in.length)];
			System.arraycopy(iv, 0, out, 0, 16);
			int n = c.processBytes(in, 0, in.length, out, 16);
			n += c.doFinal(out, 16 + n);
			byte[] res = new byte[16 + n];
			System.arraycopy(out, 0, res, 0, res.length);
			return Base64.encodeToString(res, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean isEmail(String st) {
		return st != null && Patterns.EMAIL_ADDRESS.matcher(st.trim()).matches();
	}

	/** Nick filter: letters and digits only, at most R.integer.appflag_nick_max characters. */
	public static InputFilter[] getIdFilters(Context context) {
		InputFilter chars = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					if (Character.isLetterOrDigit(source.charAt(i))) sb.append(source.charAt(i));
				}
				return sb.length() == end - start ? null : sb.toString();
			}
		};
		int max = context.getResources().getInteger(R.integer.appflag_nick_max);
		return new InputFilter[] { chars, new InputFilter.LengthFilter(max) };
	}

	public static Bitmap getCircledBitmap(Bitmap src) {
		if (src == null) return null;
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (src.getWidth() - size) / 2;
		int top = (src.getHeight() - size) / 2;
		canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	public static Bitmap getCircledBitmap(File file, int size) {
		return getCircledBitmap(decodeFile(file, size));
	}

	/** Decodes a file, sampled down while both sides stay at least size (size<=0: full). */
	static Bitmap decodeFile(File file, int size) {
		if (file == null || !file.exists()) return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		int sample = 1;
		if (size > 0) {
			while (o.outWidth / (sample * 2) >= size && o.outHeight / (sample * 2) >= size) sample *= 2;
		}
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), o);
	}

	/** Fixed file the camera writes to, one per name. */
	public static File tmpCameraFile(Context context, String name) {
		File dir = context.getExternalCacheDir();
		if (dir == null) dir = context.getCacheDir();
		return new File(dir, "camera_" + name + ".jpg");
	}

	public static File getSendTmpFile(Context context) {
		return new File(context.getCacheDir(), "send_tmp.jpg");
	}

	/** Writes raw as a JPEG no larger than SEND_IMG_MAX px a side into to; null on failure. */
	public static File generateImageFileForSend(File raw, File to) {
		FileOutputStream os = null;
		try {
			Bitmap bm = decodeFile(raw, SEND_IMG_MAX);
			if (bm == null) return null;
			float scale = Math.min(1f, (float) SEND_IMG_MAX / Math.max(bm.getWidth(), bm.getHeight()));
			if (scale < 1f) {
				bm = Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * scale), Math.round(bm.getHeight() * scale), true);
			}
			os = new FileOutputStream(to);
			if (!bm.compress(Bitmap.CompressFormat.JPEG, 85, os)) return null;
			return to;
		} catch (Exception e) {
			return null;
		} finally {
			if (os != null) {
				try { os.close(); } catch (Exception e) {}
			}
		}
	}

	/** File path of a picked image (file: uri or the MediaStore DATA column). */
	public static String getImageMediaPath(Context context, Uri uri) {
		if (uri == null) return null;
		if ("file".equals(uri.getScheme())) return uri.getPath();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c != null && c.moveToFirst()) return c.getString(0);
		} catch (Exception e) {
		} finally {
			if (c != null) c.close();
		}
		return uri.getPath();
	}

	/** Opens the YouTube video videoId with whatever handles its web address. */
	public static void playYoutube(Context context, String videoId) {
		context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
	}

	/** Lets text through except control characters other than line breaks and tabs. */
	public static InputFilter getFilterNoX() {
		return new InputFilter() {
			public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				boolean cut = false;
				for (int i = start; i < end; i++) {
					char c = src.charAt(i);
					if (Character.isISOControl(c) && c != '\n' && c != '\t') cut = true;
					else sb.append(c);
				}
				return cut ? sb.toString() : null;
			}
		};
	}

	public static boolean isInstalledPackage(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Whether the date under key (any form with yyyy, MM, dd in order) is today. */
	public static boolean isToday(SkyDataMap map, String key) {
		String d = map.getAsString(key);
		String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		return d != null && d.replaceAll("[^0-9]", "").startsWith(today);
	}

	public static void toUrlClickableText(android.widget.TextView tv) {
		android.text.util.Linkify.addLinks(tv, android.text.util.Linkify.WEB_URLS);
	}

	/** Opens the picture at the URL template urlRes (its #KEY# = filSeq) on the server. */
	public static void showImageViewer(Context context, int urlRes, int filSeq, String mnaCd, boolean zoom) {
		android.content.Intent intent = new android.content.Intent(context, com.sky.and.mania.acts.common.WebShow.class);
		intent.putExtra("url", doc.git().getHttpHost() + context.getString(urlRes).replace("#KEY#", String.valueOf(filSeq)));
		intent.putExtra("title", "");
		context.startActivity(intent);
	}

	/** The picture in file scaled down so its longer side is at most size pixels. */
	public static Bitmap getTumbImg(File file, int size) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), o);
		o.inSampleSize = 1;
		while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= size) o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), o);
	}

	public static void vibeRing(boolean vib, boolean snd) {
		if (vib) {
			android.os.Vibrator v = (android.os.Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null) v.vibrate(300);
		}
		if (snd) {
			android.media.Ringtone r = android.media.RingtoneManager.getRingtone(app(),
					android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION));
			if (r != null) r.play();
		}
	}

	public static void pushWaitPopup(Context context) {
		pushWaitPopup();
	}

	/** Metres as "850m" or "12.3km". */
	public static String getDistanceSt(float meters) {
		if (meters < 1000) return Math.round(meters) + "m";
		return String.format(java.util.Locale.US, "%.1fkm", meters / 1000f);
	}

	/** "1234567" -> "1,234,567"; text that is not a whole number comes back as given. */
	public static String currencyNumber(String st) {
		try {
			return String.format("%,d", Long.parseLong(st.trim()));
		} catch (Exception e) {
			return st == null ? "" : st;
		}
	}

	/** Digits only. */
	public static InputFilter getNumberFilter() {
		return new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					if (Character.isDigit(source.charAt(i))) sb.append(source.charAt(i));
				}
				return sb.length() == end - start ? null : sb.toString();
			}
		};
	}

	/** The device's own number ("" when unknown); local: +82 becomes a leading 0. */
	public static String getPhoneNumber(Context context, boolean local) {
		String no = null;
		try {
			no = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (Exception e) {
		}
		if (no == null) return "";
		if (local && no.startsWith("+82")) no = "0" + no.substring(3);
		return no;
	}

	/** "01012345678" -> "010-1234-5678"; other lengths come back as given. */
	public static String to_MobNo(String no) {
		if (no == null) return "";
		String d = no.replaceAll("[^0-9]", "");
		if (d.length() == 11) return d.substring(0, 3) + "-" + d.substring(3, 7) + "-" + d.substring(7);
		if (d.length() == 10) return d.substring(0, 3) + "-" + d.substring(3, 6) + "-" + d.substring(6);
		return no;
	}

	/** Decodes a file sampled down toward size px a side. */
	public static Bitmap getBitMapFromfileByLong(File file, int size) {
		return decodeFile(file, size);
	}

	/** True when some activity takes speech recognition. */
	public static boolean isVoiceSearch(Context context) {
		android.content.Intent i = new android.content.Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		return !context.getPackageManager().queryIntentActivities(i, 0).isEmpty();
	}

	/** Keeps the list under LIST: getDocDatAsMap(key).getAsSkyList("LIST") reads it back. */
	public static void saveDocDat(String key, com.sky.and.data.SkyDataList data) {
		saveDocDat(key, new SkyDataMap("LIST", data));
	}

	public static String base64Encode(String st) {
		return Base64.encodeToString(st.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
	}

	public static int dpToPx(int dp, Context context) {
		return dpToPixel(dp, context);
	}
}
