// Stand-in for the Amazon appstore SDK's Product: one item of the store's catalogue.
package com.amazon.device.iap.model;

public final class Product {
	private final String sku, productType, title, price, description;

	public Product(String sku, String productType, String title, String price, String description) {
		this.sku = sku;
		this.productType = productType;
		this.title = title;
		this.price = price;
		this.description = description;
	}

	public String getSku() { return sku; }

	public String getProductType() { return productType; }

	public String getTitle() { return title; }

	public String getPrice() { return price; }

	public String getDescription() { return description; }
}
