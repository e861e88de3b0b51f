// Stand-in for the Amazon appstore SDK's Receipt: the proof of one purchase.
package com.amazon.device.iap.model;

public final class Receipt {
	private final String sku;

	public Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() { return sku; }

	@Override
	public String toString() { return "Receipt(" + sku + ")"; }
}
