/*
 * Stand-in for the Amazon IAP entitlement sample's SKU list, which no registry serves: the one
 * item the app sells.
 */
package com.amazon.sample.iap.entitlement;

public enum MySKU {
	LIVEPRO("livepro");

	private final String sku;

	MySKU(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
