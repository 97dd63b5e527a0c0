// Stand-in for Play Billing 3, not that library.
package com.android.billingclient.api;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;

public class PurchaseHistoryRecord {
	final SkuDetails skuDetails;
	private final String purchaseToken = UUID.randomUUID().toString();
	private final String originalJson;
	private final String signature;

	PurchaseHistoryRecord(SkuDetails skuDetails) {
		this.skuDetails = skuDetails;
		originalJson = "{\"productId\":\"" + skuDetails.sku + "\",\"purchaseToken\":\"" + purchaseToken
				+ "\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
		try {
			signature = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSku() {
		return skuDetails.sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
