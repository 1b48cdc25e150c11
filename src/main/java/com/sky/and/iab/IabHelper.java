/*
 * Wraps BillingStore calls for setup, inventory queries, purchases and consumption. Each operation
 * posts its work to a main-looper Handler, so listeners run after the calling method returns.
 * Setup must succeed before queryInventoryAsync, which otherwise fails with ERROR_NOT_SET_UP. A
 * purchase keeps its request code, item type and listener until handleActivityResult takes them,
 * and dispose clears that state and drops posted work; purchases from queries and from the buy
 * flow pass verify before a Purchase is built.
 */
package com.sky.and.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingStore;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * In-app billing helper over the Play store's billing service (BillingStore). Every answer reaches
 * its listener on the main looper. A purchase counts only when its JSON carries a valid signature
 * for the app's public key.
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	public static final int ERROR_BAD_RESPONSE = -1002;
	public static final int ERROR_VERIFICATION_FAILED = -1003;
	public static final int ERROR_NOT_SET_UP = -1008;
	public static final int ERROR_BILLING_UNAVAILABLE = 3;

	private static final String TAG = "IabHelper";

	private final String publicKey;
	/**
	 * Posting to the main looper runs every listener on the main thread, later than the call that
	 * scheduled it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debug = false;
	private boolean setupDone = false;

	/**
	 * -1 marks that no purchase flow is pending; handleActivityResult compares against it.
	 */
	private int purchaseRequestCode = -1;
	private String purchaseItemType;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) { debug = enable; }

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				// Only in-app support decides setup; subscription support is not checked.
				setupDone = BillingStore.isBillingSupported(ITEM_TYPE_INAPP);
				listener.onIabSetupFinished(setupDone ? new IabResult(0, "Setup successful.")
						: new IabResult(ERROR_BILLING_UNAVAILABLE, "Billing service unavailable."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				IabResult result = !setupDone ? new IabResult(ERROR_NOT_SET_UP, "Billing not set up.") : queryPurchases(ITEM_TYPE_INAPP, inv);
				// Subscriptions are queried only after in-app items succeed; a failure returns
				// with whatever purchases were already added to inv.
				if (result.isSuccess()) result = queryPurchases(ITEM_TYPE_SUBS, inv);
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	private IabResult queryPurchases(String itemType, Inventory inv) {
		// Each entry holds the purchase JSON at index 0 and its signature at index 1.
		List<String[]> owned = BillingStore.getPurchases(itemType);
		for (String[] p : owned) {
			// One bad signature fails the whole query, not just that purchase.
			if (!verify(p[0], p[1])) {
				logDebug("Purchase signature verification FAILED: " + p[0]);
				return new IabResult(ERROR_VERIFICATION_FAILED, "Purchase signature verification failed.");
			}
			try {
				inv.addPurchase(new Purchase(itemType, p[0], p[1]));
			} catch (JSONException e) {
				return new IabResult(ERROR_BAD_RESPONSE, "Bad purchase data.");
			}
		}
		return new IabResult(0, "Inventory refresh successful.");
	}

	/** The store's buy screen answers at once; its result goes through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		purchaseRequestCode = requestCode;
		purchaseItemType = itemType;
		purchaseListener = listener;
		logDebug("Launching purchase flow for " + sku);
		final Intent data = BillingStore.buy(sku, itemType, extraData);
		// The store's response code is turned into an activity result so the posted call takes the
		// same path as a result from onActivityResult.
		final int resultCode = data.getIntExtra(BillingStore.RESPONSE_CODE, -1) == BillingStore.RESULT_OK
				? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		handler.post(new Runnable() {
			public void run() { handleActivityResult(requestCode, resultCode, data); }
		});
	}

	/** Returns false when the result is not that of the pending purchase flow. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Pending state is cleared before the listener runs, so a repeated result for the same
		// request returns false.
		if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		purchaseRequestCode = -1;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "Null data in purchase result."), null);
			return true;
		}
		int response = data.getIntExtra(BillingStore.RESPONSE_CODE, ERROR_BAD_RESPONSE);
		if (resultCode != Activity.RESULT_OK || response != BillingStore.RESULT_OK) {
			// When the store said OK but the activity result did not, ERROR_BAD_RESPONSE replaces
			// the OK code so the failure is not reported with it.
			listener.onIabPurchaseFinished(new IabResult(response == BillingStore.RESULT_OK ? ERROR_BAD_RESPONSE : response,
					response == BillingStore.RESULT_USER_CANCELED ? "User canceled." : "Purchase failed."), null);
			return true;
		}
		String json = data.getStringExtra(BillingStore.INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(BillingStore.INAPP_DATA_SIGNATURE);
		if (json == null || signature == null) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "Purchase data missing."), null);
			return true;
		}
		if (!verify(json, signature)) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_VERIFICATION_FAILED, "Signature verification failed."), null);
			return true;
		}
		try {
			// Uses the item type saved by launchPurchaseFlow.
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(purchaseItemType, json, signature));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "Bad purchase data."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				IabResult result;
				// Subscriptions are rejected without calling the store.
				if (!ITEM_TYPE_INAPP.equals(purchase.itemType)) {
					result = new IabResult(ERROR_BAD_RESPONSE, "Items of type " + purchase.itemType + " can't be consumed.");
				} else {
					int response = BillingStore.consume(purchase.getSku());
					result = new IabResult(response, response == 0 ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				}
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** Drops the answers not yet delivered. */
	public void dispose() {
		// Drops posted setup, query, consume and purchase-result runnables, whose listeners are
		// then never called.
		handler.removeCallbacksAndMessages(null);
		setupDone = false;
		purchaseListener = null;
	}

	/** SHA1withRSA signature of the purchase JSON, checked with the app's base64 X.509 public key. */
	private boolean verify(String json, String signature) {
		// Any empty input fails verification before the crypto classes are used.
		if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(json) || TextUtils.isEmpty(signature)) return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(json.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// A bad key or signature encoding, or an unavailable algorithm, ends here as false.
			logDebug("Signature check error: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (debug) Log.d(TAG, msg);
	}
}
