// Stand-in for the Play Billing library purchase-flow parameters: the SKU and its type, built
// with newBuilder(). The stand-in client does not read them.
package com.android.billingclient.api;

public class BillingFlowParams {

	private final String sku;
	private final String type;

	private BillingFlowParams(String sku, String type) {
		this.sku = sku;
		this.type = type;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {

		private String sku;
		private String type;

		private Builder() {
		}

		public Builder setSku(String sku) {
			this.sku = sku;
			return this;
		}

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(sku, type);
		}
	}
}
