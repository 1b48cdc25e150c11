/*
 * Keeps the app's local SQLite data and runs statements chosen by id from the fixed SQL table,
 * never raw SQL from callers. prepare turns each :NAME into a positional '?' and records the names
 * in order, and value resolves each name against the caller's SkyDataMap, so a statement and its
 * parameter map only need to agree on key names. Writes go through excuteSql and reads through
 * selectForList, which turns each cursor row into a SkyDataMap. Every call takes its own reference
 * to the one shared connection and releases it by closing.
 */
package com.sky.and.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.sky.and.mania.doc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's local SQLite store, used through named statements. ":KEY" in a statement is bound
 * (as '?') to the value of KEY in the parameter map; ":_ROW" is bound to the whole map's trans
 * string. A selected column named _ROW is parsed back and merged into the result row.
 * The single uid row (device id, dates, ad flag, host, push id, my info) always exists.
 */
public class DbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mania.db";
	private static final int DB_VERSION = 1;
	/**
	 * Names must start with a letter or underscore, so ':_ROW' matches while a colon followed by a
	 * digit stays in the SQL as written.
	 */
	private static final Pattern PARAM = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");
	/**
	 * clearDatabase deletes from exactly these tables, so a table added to SCHEMA but not here
	 * would survive a wipe.
	 */
	private static final String[] TABLES = { "uid", "comcd", "mainmenu", "brdknd", "tlk", "tlkcnt", "alm", "nmcalm", "mycht", "docdat" };
	private static final String[] SCHEMA = {
		"CREATE TABLE uid (ID INTEGER PRIMARY KEY, DEV_ID TEXT, CHK_DAT TEXT, ETC1 TEXT, MIN_AGE INTEGER, HTTP_URL TEXT, PUT_ID TEXT, MYINFO TEXT)",
		"CREATE TABLE comcd (SEQ INTEGER PRIMARY KEY AUTOINCREMENT, COM_CD TEXT, NUM_ETC INTEGER, _ROW TEXT)",
		"CREATE TABLE mainmenu (SEQ INTEGER PRIMARY KEY AUTOINCREMENT, _ROW TEXT)",
		"CREATE TABLE brdknd (SEQ INTEGER PRIMARY KEY AUTOINCREMENT, BRD_KND_CD TEXT, _ROW TEXT)",
		"CREATE TABLE tlk (TLK_SEQ TEXT, _ROW TEXT)",
		"CREATE TABLE tlkcnt (TLK_SEQ TEXT, UN_RED_NUM INTEGER)",
		// unread alarms of the app list (ALM_KND APP), member chat (MMC) and boards (BRD)
		"CREATE TABLE alm (ALM_KND TEXT, REL_SEQ TEXT, _ROW TEXT)",
		"CREATE TABLE nmcalm (NMC_SEQ TEXT, _ROW TEXT)",
		"CREATE TABLE mycht (CHT_SEQ TEXT PRIMARY KEY, UN_RED_NUM INTEGER, _ROW TEXT)",
		"CREATE TABLE docdat (DAT_KEY TEXT PRIMARY KEY, DAT TEXT)"
	};
	/**
	 * Maps statement ids to SQL. A name that appears twice is bound twice, once per '?'. Every uid
	 * statement targets ID=1, the row that onCreate and clearDatabase insert.
	 */
	private static final HashMap<String, String> SQL = new HashMap<String, String>();
	static {
		SQL.put("getUid", "SELECT DEV_ID, CHK_DAT, ETC1, MIN_AGE FROM uid WHERE ID=1");
		SQL.put("updateDevId", "UPDATE uid SET DEV_ID=:DEV_ID WHERE ID=1");
		SQL.put("updateChkDat", "UPDATE uid SET CHK_DAT=:CHK_DAT WHERE ID=1");
		// A missing key binds NULL and COALESCE then keeps the stored value: with only AD_YN=Y
		// given, ETC1 becomes Y and MIN_AGE is left as it was.
		SQL.put("setAdYnMinAge", "UPDATE uid SET ETC1=COALESCE(:AD_YN, ETC1), MIN_AGE=COALESCE(:MIN_AGE, MIN_AGE) WHERE ID=1");
		SQL.put("selectHttpHost", "SELECT HTTP_URL FROM uid WHERE ID=1");
		SQL.put("setHttpHost", "UPDATE uid SET HTTP_URL=:HTTP_URL WHERE ID=1");
		SQL.put("getMyInfo", "SELECT MYINFO AS _ROW FROM uid WHERE ID=1");
		SQL.put("updateMyinfo", "UPDATE uid SET MYINFO=:_ROW WHERE ID=1");
		SQL.put("selectPutId", "SELECT PUT_ID FROM uid WHERE ID=1 AND PUT_ID IS NOT NULL AND PUT_ID<>''");
		SQL.put("updatePutId", "UPDATE uid SET PUT_ID=:PUT_ID WHERE ID=1");
		SQL.put("deletePutId", "UPDATE uid SET PUT_ID=NULL WHERE ID=1");
		// MAX over an empty table still returns one row holding NULL; selectForList skips NULL
		// columns, so selectForMap gives an empty map rather than null.
		SQL.put("selectComCd_ver", "SELECT MAX(NUM_ETC) AS NUM_ETC FROM comcd");
		SQL.put("truncateComs", "DELETE FROM comcd");
		SQL.put("insertComcd", "INSERT INTO comcd (COM_CD, NUM_ETC, _ROW) VALUES (:COM_CD, :NUM_ETC, :_ROW)");
		SQL.put("getComCd", "SELECT _ROW FROM comcd WHERE COM_CD=:COM_CD ORDER BY SEQ");
		SQL.put("deleteMainMenu", "DELETE FROM mainmenu");
		SQL.put("insertMainMenu", "INSERT INTO mainmenu (_ROW) VALUES (:_ROW)");
		SQL.put("getMainMenu", "SELECT _ROW FROM mainmenu ORDER BY SEQ");
		SQL.put("deleteBrdKnds", "DELETE FROM brdknd");
		SQL.put("insertBrdKnds", "INSERT INTO brdknd (BRD_KND_CD, _ROW) VALUES (:BRD_KND_CD, :_ROW)");
		SQL.put("getBrdKnds", "SELECT _ROW FROM brdknd ORDER BY SEQ");
		// IFNULL turns a SUM over an empty table into 0, so every badge column holds a number.
		SQL.put("getBadgeInfo", "SELECT (SELECT IFNULL(SUM(UN_RED_NUM),0) FROM tlkcnt) AS TLK_UN_RED_NUM,"
				+ " (SELECT COUNT(*) FROM alm WHERE ALM_KND='APP') AS APP_UN_RED_NUM,"
				+ " (SELECT IFNULL(SUM(UN_RED_NUM),0) FROM mycht) AS CHT_UN_RED_NUM,"
				+ " (SELECT COUNT(*) FROM alm WHERE ALM_KND='MMC') AS MMC_UN_RED_NUM,"
				+ " (SELECT COUNT(*) FROM nmcalm) AS NMC_UN_RED_NUM");
		SQL.put("deleteTlkCnt_Tlkseq", "DELETE FROM tlkcnt WHERE TLK_SEQ=:TLK_SEQ");
		SQL.put("deleteTlk_Tlkseq", "DELETE FROM tlk WHERE TLK_SEQ=:TLK_SEQ");
		// Removes counts whose talk is gone from tlk; the IS NOT NULL filter matters because NOT
		// IN over a list containing NULL matches no row.
		SQL.put("cleanTlkcnt", "DELETE FROM tlkcnt WHERE TLK_SEQ NOT IN (SELECT TLK_SEQ FROM tlk WHERE TLK_SEQ IS NOT NULL)");
		SQL.put("truncateTlk", "DELETE FROM tlk");
		SQL.put("insertTlk", "INSERT INTO tlk (TLK_SEQ, _ROW) VALUES (:TLK_SEQ, :_ROW)");
		SQL.put("insertTlkCnt", "INSERT INTO tlkcnt (TLK_SEQ, UN_RED_NUM) VALUES (:TLK_SEQ, :UN_RED_NUM)");
		// Each call adds its own row with count 1, and getBadgeInfo sums them, so three calls for
		// one TLK_SEQ count as 3 unread.
		SQL.put("addTlkCnt", "INSERT INTO tlkcnt (TLK_SEQ, UN_RED_NUM) VALUES (:TLK_SEQ, 1)");
		SQL.put("deleteBasAlm", "DELETE FROM alm WHERE REL_SEQ=:REL_SEQ");
		SQL.put("selectNmcForBadge", "SELECT NMC_SEQ, COUNT(*) AS UN_RED_NUM FROM nmcalm GROUP BY NMC_SEQ");
		SQL.put("deleteNmcAlm", "DELETE FROM nmcalm WHERE NMC_SEQ=:NMC_SEQ");
		SQL.put("insertNmcAlm", "INSERT INTO nmcalm (NMC_SEQ, _ROW) VALUES (:NMC_SEQ, :_ROW)");
		SQL.put("insertBrdAlm", "INSERT INTO alm (ALM_KND, REL_SEQ, _ROW) VALUES ('BRD', :BRD_SEQ, :_ROW)");
		// :CHT_SEQ appears twice and is bound twice. The subquery reads the old count before
		// REPLACE removes the row: a new chat gets 0+1=1, the next call 2, and _ROW is replaced
		// each time.
		SQL.put("addChtUnred", "INSERT OR REPLACE INTO mycht (CHT_SEQ, UN_RED_NUM, _ROW)"
				+ " VALUES (:CHT_SEQ, (SELECT IFNULL(MAX(UN_RED_NUM),0)+1 FROM mycht WHERE CHT_SEQ=:CHT_SEQ), :_ROW)");
		SQL.put("selectMyCht_chtseq", "SELECT CHT_SEQ, UN_RED_NUM FROM mycht WHERE CHT_SEQ=:CHT_SEQ");
		SQL.put("setChtUnredTo0", "UPDATE mycht SET UN_RED_NUM=0 WHERE CHT_SEQ=:CHT_SEQ");
		SQL.put("deleteCht", "DELETE FROM mycht WHERE CHT_SEQ=:CHT_SEQ");
		SQL.put("selectDocDat", "SELECT DAT AS _ROW FROM docdat WHERE DAT_KEY=:DAT_KEY");
		SQL.put("saveDocDat", "INSERT OR REPLACE INTO docdat (DAT_KEY, DAT) VALUES (:DAT_KEY, :DAT)");
		SQL.put("deleteDocDat", "DELETE FROM docdat WHERE DAT_KEY=:DAT_KEY");
		SQL.put("truncateDocDat", "DELETE FROM docdat");
	}

	/**
	 * Lazily created singleton, guarded by the synchronized getInstance.
	 */
	private static DbHelper me = null;

	private DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DbHelper getInstance() {
		if (me == null) me = new DbHelper(doc.getApplication());
		return me;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String st : SCHEMA) db.execSQL(st);
		// The uid row must exist before any uid UPDATE, since those statements change nothing when
		// no row has ID=1.
		db.execSQL("INSERT INTO uid (ID) VALUES (1)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The caller may close the handle it gets; the shared connection stays open. */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		// acquireReference pairs with the close every caller makes; without it the first close
		// would release the helper's own reference and shut the shared connection.
		db.acquireReference();
		return db;
	}

	/** Empties every table and puts back the empty uid row. */
	public void clearDatabase() {
		SQLiteDatabase db = getWritableDatabase();
		try {
			// One transaction, so the wipe and the reinserted uid row take effect together or not
			// at all.
			db.beginTransaction();
			for (String t : TABLES) db.execSQL("DELETE FROM " + t);
			db.execSQL("INSERT INTO uid (ID) VALUES (1)");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public void excuteSql(String id) {
		excuteSql(id, null, true);
	}

	public void excuteSql(String id, SkyDataMap param) {
		excuteSql(id, param, true);
	}

	public void excuteSql(String id, SkyDataMap param, boolean closeDb) {
		excuteSql(id, param, getWritableDatabase(), closeDb);
	}

	/**
	 * Passing a caller's db with closeDb false lets several statements share one handle, for
	 * instance inside the caller's transaction; the caller then closes it.
	 */
	public void excuteSql(String id, SkyDataMap param, SQLiteDatabase db, boolean closeDb) {
		List<String> names = new ArrayList<String>();
		// Names come back in placeholder order, so bind index i+1 is the i-th '?' in the compiled
		// statement.
		SQLiteStatement st = db.compileStatement(prepare(id, names));
		try {
			for (int i = 0; i < names.size(); i++) {
				String v = value(param, names.get(i));
				// An absent key, or a null param, binds SQL NULL.
				if (v == null) st.bindNull(i + 1);
				else st.bindString(i + 1, v);
			}
			st.execute();
		} finally {
			st.close();
			if (closeDb) db.close();
		}
	}

	public SkyDataMap selectForMap(String id) {
		return selectForMap(id, null);
	}

	/** The first row, or null when there is none. */
	public SkyDataMap selectForMap(String id, SkyDataMap param) {
		SkyDataList list = selectForList(id, param);
		return list.size() == 0 ? null : list.get(0);
	}

	public SkyDataList selectForList(String id) {
		return selectForList(id, null);
	}

	/** All rows in order; an empty list when there is none. */
	public SkyDataList selectForList(String id, SkyDataMap param) {
		List<String> names = new ArrayList<String>();
		String sql = prepare(id, names);
		// rawQuery takes every argument as a string, so a missing value is passed as an empty
		// string here, unlike excuteSql, which binds NULL.
		String[] args = new String[names.size()];
		for (int i = 0; i < args.length; i++) {
			String v = value(param, names.get(i));
			args[i] = v == null ? "" : v;
		}
		SkyDataList list = new SkyDataList();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			while (c.moveToNext()) {
				SkyDataMap row = new SkyDataMap();
				for (int i = 0; i < c.getColumnCount(); i++) {
					String v = c.getString(i);
					// A NULL column leaves no key in the row, so getAsString on it returns null.
					if (v == null) continue;
					// A _ROW column holds a trans string whose keys are merged into the row; a
					// later column with the same key overwrites it.
					if ("_ROW".equals(c.getColumnName(i))) row.parseFromTransSt(v);
					else row.put(c.getColumnName(i), v);
				}
				list.add(row);
			}
		} finally {
			if (c != null) c.close();
			db.close();
		}
		return list;
	}

	private static String prepare(String id, List<String> names) {
		String sql = SQL.get(id);
		// An unknown id fails at once instead of compiling empty SQL.
		if (sql == null) throw new IllegalArgumentException("Unknown statement: " + id);
		Matcher m = PARAM.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			names.add(m.group(1));
			// Each name is recorded before its match is replaced, keeping names in the same order
			// as the '?' marks.
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String value(SkyDataMap param, String name) {
		if (param == null) return null;
		// _ROW stands for the whole parameter map serialized, so insertComcd stores COM_CD and
		// NUM_ETC inside _ROW as well as in their own columns.
		if ("_ROW".equals(name)) return param.toTransString();
		return param.getAsString(name);
	}
}
