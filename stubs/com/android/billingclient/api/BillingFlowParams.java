package com.android.billingclient.api;

import java.util.List;

/** Part of the Play Billing stand-in (see BillingClient): its own builder. */
public class BillingFlowParams {
	List<ProductDetailsParams> productDetailsParamsList;

	public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }
	public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) { productDetailsParamsList = list; return this; }
	/**
	 * build() checks nothing, unlike the library, which throws when no product details are set.
	 */
	public BillingFlowParams build() { return this; }

	public static class ProductDetailsParams {
		ProductDetails productDetails;

		public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(); }
		public ProductDetailsParams setProductDetails(ProductDetails productDetails) { this.productDetails = productDetails; return this; }
		public ProductDetailsParams build() { return this; }
	}
}
