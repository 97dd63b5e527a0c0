// Stand-in for Play Billing 3, not that library.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
	List<String> skus;
	String type;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private List<String> skus;
		private String type;

		public Builder setSkusList(List<String> skus) {
			this.skus = skus;
			return this;
		}

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		public SkuDetailsParams build() {
			SkuDetailsParams params = new SkuDetailsParams();
			params.skus = skus;
			params.type = type;
			return params;
		}
	}
}
