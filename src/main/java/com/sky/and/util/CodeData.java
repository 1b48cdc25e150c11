package com.sky.and.util;

import android.widget.TextView;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.doc;

/**
 * Choice lists from the code table the server sends at start-up (rows COM_CD, CD, CNT). The
 * chosen row of a list carries SELECT_YN=Y.
 */
public class CodeData {

	private static SkyDataList getCodes(String comcd) {
		SkyDataMap param = new SkyDataMap();
		param.put("COM_CD", comcd);
		SkyDataList list = DbHelper.getInstance().selectForList("getComCd", param);
		return list == null ? new SkyDataList() : list;
	}

	public static SkyDataList getLoc() {
		return getCodes("LOC");
	}

	public static SkyDataList getMmcPur() {
		return getCodes("MMC_PUR");
	}

	public static SkyDataList getEmos() {
		return getCodes("EMO");
	}

	/** Ages from the minimum age up to 99; the first row, labelled title, means any age. */
	public static SkyDataList getAge(String title) {
		SkyDataList list = new SkyDataList();
		SkyDataMap any = new SkyDataMap();
		any.put("CD", "");
		any.put("CNT", title);
		any.put("SELECT_YN", "Y");
		list.add(any);
		for (int a = doc.git().getMinAge(); a <= 99; a++) {
			SkyDataMap one = new SkyDataMap();
			one.put("CD", String.valueOf(a));
			one.put("CNT", String.valueOf(a));
			list.add(one);
		}
		return list;
	}

	public static SkyDataMap getSelected(SkyDataList list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isEqual("SELECT_YN", "Y")) return list.get(i);
		}
		return null;
	}

	/** The text of the row whose CD is cd, or "" when none has it. */
	public static String getCdSt(SkyDataList list, String cd) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isEqual("CD", cd)) return list.get(i).getAsString("CNT");
		}
		return "";
	}

	public static void setLabel(TextView tv, SkyDataList list) {
		SkyDataMap sel = getSelected(list);
		tv.setText(sel == null ? "" : sel.getAsString("CNT"));
	}

	/** Selects the row whose CD is cd and shows it. */
	public static void setLabel(TextView tv, SkyDataList list, String cd) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("SELECT_YN", list.get(i).isEqual("CD", cd) ? "Y" : "N");
		}
		setLabel(tv, list);
	}
}
