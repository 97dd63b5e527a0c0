// Stand-in for Play Billing 3, not that library.
package com.android.billingclient.api;

public class SkuDetails {
	final String sku;
	final String type;
	private final String price;
	private final long priceAmountMicros;
	private final String priceCurrencyCode;

	SkuDetails(String sku, String type, String price, long priceAmountMicros, String priceCurrencyCode) {
		this.sku = sku;
		this.type = type;
		this.price = price;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}
}
