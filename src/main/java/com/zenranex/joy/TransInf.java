package com.zenranex.joy;

/** A Google Play order kept in trans.db until the platform has verified it. */
public class TransInf {
	public String order;
	public String sku;
	public String type;
	public String price;
	public String priceAmountMicros;
	public String priceCurrencyCode;
	public String title;
	public String description;
	public String ext;
	public String googlePurchaseData;
	public String googleSignature;
	public String googleOrder;
	public String accountid;
}
