/*
 * Holds one purchase parsed from a JSON object, plus the signature passed in separately rather
 * than read from the JSON. Each field uses getString, so a missing key throws JSONException, and
 * time and state are kept as text.
 */
package com.peltadex.android.horizoncalllibrary.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {
    public String signature;
    public String orderId;
    public String packageName;
    public String productId;
    public String purchaseTime;
    public String purchaseState;
    public String developerPayload;
    public String purchaseToken;

    public PurchaseInfo(JSONObject jo, String signature) throws JSONException {
        orderId = jo.getString("orderId");
        packageName = jo.getString("packageName");
        productId = jo.getString("productId");
        purchaseTime = jo.getString("purchaseTime");
        purchaseState = jo.getString("purchaseState");
        developerPayload = jo.getString("developerPayload");
        purchaseToken = jo.getString("purchaseToken");
        this.signature = signature;
    }
}
