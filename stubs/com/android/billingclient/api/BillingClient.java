// Stand-in for Play Billing 3, not that library and no payment service: an in-memory store whose
// catalog is empty until addProduct is called, and which answers every purchase unpaid
// (USER_CANCELED) unless a test's own call to setPaying(true) makes it pay. Answers come on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
	private static final Map<String, SkuDetails> catalog = new HashMap<>();
	private static final List<Purchase> bought = new ArrayList<>();
	private static boolean paying;
	private final Handler main = new Handler(Looper.getMainLooper());
	private PurchasesUpdatedListener listener;

	public static class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_ALREADY_OWNED = 7;
	}

	public static class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	public static void addProduct(String sku, String type, String price, long priceAmountMicros, String currency) {
		catalog.put(sku, new SkuDetails(sku, type, price, priceAmountMicros, currency));
	}

	public static void setPaying(boolean paying) {
		BillingClient.paying = paying;
	}

	/**
	 * Returns the client itself, not Play Billing's BillingClient.Builder, and ignores the
	 * context.
	 */
	public static BillingClient newBuilder(Context context) {
		return new BillingClient();
	}

	public BillingClient enablePendingPurchases() {
		return this;
	}

	public BillingClient setListener(PurchasesUpdatedListener listener) {
		this.listener = listener;
		return this;
	}

	public BillingClient build() {
		return this;
	}

	private static BillingResult ok() {
		return new BillingResult(BillingResponseCode.OK);
	}

	// What was bought of a type; owned only: the ones not consumed
	private static List<Purchase> purchases(String type, boolean owned) {
		List<Purchase> list = new ArrayList<>();
		for (Purchase purchase : bought) {
			if (purchase.skuDetails.type.equals(type) && !(owned && purchase.consumed)) {
				list.add(purchase);
			}
		}
		return list;
	}

	private static Purchase find(String token) {
		for (Purchase purchase : bought) {
			if (purchase.getPurchaseToken().equals(token)) {
				return purchase;
			}
		}
		return null;
	}

	/**
	 * Always reports OK, posted to the main thread; Play Billing connects to the Play Store
	 * service and can fail.
	 */
	public void startConnection(BillingClientStateListener stateListener) {
		main.post(() -> stateListener.onBillingSetupFinished(ok()));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
		List<SkuDetails> list = new ArrayList<>();
		for (String sku : params.skus) {
			SkuDetails details = catalog.get(sku);
			if (details != null && details.type.equals(params.type)) {
				list.add(details);
			}
		}
		main.post(() -> detailsListener.onSkuDetailsResponse(ok(), list));
	}

	/**
	 * Settles the purchase with no purchase screen and always returns OK; Play Billing opens its
	 * purchase flow and reports the outcome later.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		int code = paying ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED;
		for (Purchase purchase : purchases(params.skuDetails.type, true)) {
			if (purchase.getSku().equals(params.skuDetails.sku)) {
				code = BillingResponseCode.ITEM_ALREADY_OWNED;
			}
		}
		List<Purchase> list = new ArrayList<>();
		if (code == BillingResponseCode.OK) {
			list.add(new Purchase(params.skuDetails));
			bought.addAll(list);
		}
		BillingResult result = new BillingResult(code);
		main.post(() -> listener.onPurchasesUpdated(result, list));
		return ok();
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
		find(params.purchaseToken).consumed = true;
		main.post(() -> consumeListener.onConsumeResponse(ok(), params.purchaseToken));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
		find(params.purchaseToken).acknowledged = true;
		main.post(() -> ackListener.onAcknowledgePurchaseResponse(ok()));
	}

	public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener historyListener) {
		List<PurchaseHistoryRecord> list = new ArrayList<>(purchases(type, false));
		main.post(() -> historyListener.onPurchaseHistoryResponse(ok(), list));
	}

	public Purchase.PurchasesResult queryPurchases(String type) {
		return new Purchase.PurchasesResult(purchases(type, true));
	}
}
