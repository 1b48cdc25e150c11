package com.sky.and.mania.acts.util;

import com.sky.and.data.SkyDataMap;

import java.util.Comparator;

/**
 * Orders maps by the float value under key: order 0 ascending, any other descending. A value that
 * does not parse counts as the largest.
 */
public class MapCompareAsFloat implements Comparator<SkyDataMap> {
	private String key;
	private int order;

	public MapCompareAsFloat(String key, int order) {
		this.key = key;
		this.order = order;
	}

	@Override
	public int compare(SkyDataMap a, SkyDataMap b) {
		int c = Float.compare(val(a), val(b));
		return order == 0 ? c : -c;
	}

	private float val(SkyDataMap m) {
		try {
			return Float.parseFloat(m.getAsString(key));
		} catch (Exception e) {
			return Float.MAX_VALUE;
		}
	}
}
