package com.android.billingclient.api;

/** Part of the Play Billing stand-in (see BillingClient): a one-time product of its store. */
public class ProductDetails {
	private final String productId;
	private final OneTimePurchaseOfferDetails offer;

	ProductDetails(String productId, String formattedPrice) {
		this.productId = productId;
		offer = new OneTimePurchaseOfferDetails(formattedPrice);
	}
	public String getProductId() { return productId; }
	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return offer; }

	public static class OneTimePurchaseOfferDetails {
		private final String formattedPrice;

		OneTimePurchaseOfferDetails(String formattedPrice) { this.formattedPrice = formattedPrice; }
		public String getFormattedPrice() { return formattedPrice; }
	}
}
