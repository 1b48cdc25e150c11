/*
 * Comparator that sorts maps by the text stored under one key.
 */
package com.sky.and.mania.acts.util;

import com.sky.and.data.SkyDataMap;

import java.util.Comparator;

/** Orders maps by the text under key: order 0 ascending, otherwise descending. */
public class MapCompareAsString implements Comparator<SkyDataMap> {
	private final String key;
	private final int order;

	public MapCompareAsString(String key, int order) {
		this.key = key;
		this.order = order;
	}

	@Override
	public int compare(SkyDataMap a, SkyDataMap b) {
		String x = a.getAsString(key), y = b.getAsString(key);
		// A missing value compares as the empty string, so with order 0 a row lacking the key
		// sorts before one holding "a".
		int c = (x == null ? "" : x).compareTo(y == null ? "" : y);
		return order == 0 ? c : -c;
	}
}
