// Stand-in for the Play Billing library client, compiled with the app because no registry serves
// that library here. It always answers unpaid: startConnection reports setup OK at once, and
// launchBillingFlow buys nothing: it tells the PurchasesUpdatedListener BILLING_UNAVAILABLE with
// null purchases, synchronously, and returns that same code.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public class BillingClient {

	public static final class BillingResponse {
		public static final int OK = 0;
		public static final int BILLING_UNAVAILABLE = 3;

		private BillingResponse() {
		}
	}

	public static final class SkuType {
		public static final String SUBS = "subs";

		private SkuType() {
		}
	}

	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener stateListener) {
		stateListener.onBillingSetupFinished(BillingResponse.OK);
	}

	public int launchBillingFlow(Activity activity, BillingFlowParams params) {
		int resposta = BillingResponse.BILLING_UNAVAILABLE;

		listener.onPurchasesUpdated(resposta, null);

		return resposta;
	}

	public static class Builder {

		private PurchasesUpdatedListener listener;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
