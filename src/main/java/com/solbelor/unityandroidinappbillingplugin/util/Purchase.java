/*
 * Parses a purchase's JSON once at construction and keeps the raw text for toString.
 */
package com.solbelor.unityandroidinappbillingplugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase, read from the purchase data that Google Play signed. */
public class Purchase
{
	private final String mOriginalJson;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException
	{
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// productId and purchaseToken must be present or getString throws JSONException;
		// developerPayload is optional and reads as an empty string when absent.
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.getString("purchaseToken");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public String getToken()
	{
		return mToken;
	}

	public String toString()
	{
		return "PurchaseInfo:" + mOriginalJson;
	}
}
