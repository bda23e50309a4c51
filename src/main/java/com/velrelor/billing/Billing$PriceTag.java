/*
 * Carries one buy request through Billing into the store and back out as the answer Message's obj;
 * its fields are final and read directly by Billing.
 */
package com.velrelor.billing;

/**
 * One item to buy: the category id, its price, the store's product id and the title.
 */
public class Billing$PriceTag {
	final int id;
	/**
	 * Passed to the store with productId and copied into the answer's arg2.
	 */
	final int price;
	final String productId;
	final String title;

	public Billing$PriceTag(int id, int price, String productId, String title) {
		this.id = id;
		this.price = price;
		this.productId = productId;
		this.title = title;
	}

	@Override
	public String toString() {
		return "PriceTag [id=" + id + ", price=" + price + ", productId=" + productId + ", title=" + title + "]";
	}
}
