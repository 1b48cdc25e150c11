package com.sky.and.mania.acts.util;

import com.sky.and.data.SkyDataMap;

import java.util.Comparator;

/** Orders maps by the number under key (missing or unparsable last): order 0 ascending, otherwise descending. */
public class MapCompareAsFloat implements Comparator<SkyDataMap> {
	private final String key;
	private final int order;

	public MapCompareAsFloat(String key, int order) {
		this.key = key;
		this.order = order;
	}

	private static float num(SkyDataMap m, String key) {
		try {
			return Float.parseFloat(m.getAsString(key));
		} catch (Exception e) {
			return Float.MAX_VALUE;
		}
	}

	@Override
	public int compare(SkyDataMap a, SkyDataMap b) {
		int c = Float.compare(num(a, key), num(b, key));
		return order == 0 ? c : -c;
	}
}
