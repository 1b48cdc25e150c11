package com.sky.and.iab;

import java.util.HashMap;
import java.util.Map;

/** The purchases the store reports as owned, by sku. */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) { return purchases.get(sku); }

	void addPurchase(Purchase p) { purchases.put(p.getSku(), p); }
}
