// Stand-in for the Play Billing library listener of the same name: told the result of
// BillingClient.startConnection (always BillingResponse.OK from the stand-in client).
package com.android.billingclient.api;

public interface BillingClientStateListener {

	void onBillingSetupFinished(int billingResponseCode);

	void onBillingServiceDisconnected();
}
