// Stand-in for the Play Billing library listener of the same name: told the result of a purchase
// flow. The stand-in client only ever calls it with a non-OK code and null purchases.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

	void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
