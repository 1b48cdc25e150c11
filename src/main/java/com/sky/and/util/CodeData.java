package com.sky.and.util;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;

/** The code tables the server sends at start-up (rows COM_CD, CD, CNT), as Starter stored them. */
public class CodeData {
	private static SkyDataList get(String comCd) {
		SkyDataList all = DbHelper.getInstance().selectForList("getComcd");
		SkyDataList res = new SkyDataList();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).isEqual("COM_CD", comCd)) res.add(all.get(i));
		}
		return res;
	}

	public static SkyDataList getLoc() { return get("LOC"); }

	public static SkyDataList getMmcPur() { return get("PUR"); }

	/** The text (CNT) of code cd in list, or "" when it is not there. */
	public static String getCdSt(SkyDataList list, String cd) {
		for (int i = 0; list != null && i < list.size(); i++) {
			SkyDataMap one = list.get(i);
			if (one.isEqual("CD", cd)) return one.getAsString("CNT");
		}
		return "";
	}
}
