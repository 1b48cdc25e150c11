/*
 * Parses the store's purchase JSON into sku, order id, developer payload and token while keeping
 * the raw JSON and signature; package-private fields let IabHelper read the item type directly.
 */
package com.sky.and.iab;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase, read from the store's purchase JSON; the JSON and its signature are kept as given. */
public class Purchase {
	final String itemType;
	final String originalJson;
	final String signature;
	final String token;
	private final String orderId;
	private final String sku;
	private final String developerPayload;

	public Purchase(String itemType, String originalJson, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = originalJson;
		this.signature = signature;
		// Missing fields read as empty strings through optString; text that is not a JSON object
		// throws JSONException, which IabHelper reports as ERROR_BAD_RESPONSE.
		JSONObject o = new JSONObject(originalJson);
		orderId = o.optString("orderId");
		sku = o.optString("productId");
		developerPayload = o.optString("developerPayload");
		token = o.optString("purchaseToken");
	}

	public String getSku() { return sku; }
	public String getOrderId() { return orderId; }
	public String getDeveloperPayload() { return developerPayload; }

	@Override public String toString() { return "Purchase(type:" + itemType + "): " + originalJson; }
}
