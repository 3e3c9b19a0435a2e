/*
 * Stand-in for Amazon In-App Purchasing v1's observer base, a billing service that no registry
 * serves: the answers PurchasingManager gives, each ignored unless a subclass overrides it.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	// userId is null when no store user is signed in.
	public void onGetUserIdResponse(String requestId, String userId) {
	}

	// purchaseToken is null when the item was not bought.
	public void onPurchaseResponse(String requestId, String sku, String purchaseToken) {
	}
}
