// Stand-in for the Google Play Store billing service, behind com.sky.and.iab.IabHelper. The store is
// not reachable: it answers UNPAID. Nothing is owned, a purchase flow ends as cancelled by the user,
// and nothing is granted. Only a test's own call, setPurchaseForTest, may set a purchase; the store
// then reports it as owned and a purchase flow for its sku returns it as bought.
package com.android.vending.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingStore {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	/** sku -> {itemType, purchase JSON, signature} */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	/**
	 * Test hook: the store now owns this purchase. purchaseJson is the purchase data as the store
	 * sends it (orderId, productId, purchaseToken, developerPayload, ...), signature its base64
	 * SHA1withRSA signature, which IabHelper checks against the app's public key.
	 */
	public static synchronized void setPurchaseForTest(String sku, String itemType, String purchaseJson, String signature) {
		owned.put(sku, new String[] { itemType, purchaseJson, signature });
	}

	/** Test hook: forgets every purchase set by setPurchaseForTest. */
	public static synchronized void clearForTest() { owned.clear(); }

	public static boolean isBillingSupported(String itemType) { return true; }

	/** Owned purchases of this item type, each {purchase JSON, signature}. */
	public static synchronized List<String[]> getPurchases(String itemType) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] p : owned.values()) {
			if (p[0].equals(itemType)) list.add(new String[] { p[1], p[2] });
		}
		return list;
	}

	/** The result intent of the buy screen: the purchase if a test set one for the sku, else cancelled. */
	public static synchronized Intent buy(String sku, String itemType, String developerPayload) {
		Intent data = new Intent();
		String[] p = owned.get(sku);
		if (p != null && p[0].equals(itemType)) {
			data.putExtra(RESPONSE_CODE, RESULT_OK);
			data.putExtra(INAPP_PURCHASE_DATA, p[1]);
			data.putExtra(INAPP_DATA_SIGNATURE, p[2]);
		} else {
			data.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
		}
		return data;
	}

	public static synchronized int consume(String sku) {
		return owned.remove(sku) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
