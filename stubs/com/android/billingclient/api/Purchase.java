// Stand-in for Play Billing 3, not that library.
package com.android.billingclient.api;

import java.util.List;

public class Purchase extends PurchaseHistoryRecord {
	boolean acknowledged;
	boolean consumed;

	Purchase(SkuDetails skuDetails) {
		super(skuDetails);
	}

	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public static class PurchaseState {
		public static final int PURCHASED = 1;
	}

	public static class PurchasesResult {
		private final List<Purchase> purchases;

		PurchasesResult(List<Purchase> purchases) {
			this.purchases = purchases;
		}

		public List<Purchase> getPurchasesList() {
			return purchases;
		}
	}
}
