// Stand-in for the Play Billing library purchase. Only getSku exists. The stand-in client never
// creates a Purchase, since nothing is ever bought.
package com.android.billingclient.api;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
