/*
 * Holds one store product parsed from a JSON object. Every field is read with getString, so a
 * missing key throws JSONException, and numeric values such as price_amount_micros are kept as
 * text.
 */
package com.peltadex.android.horizoncalllibrary.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {
    public String title;
    public String price;
    public String type;
    public String description;
    public String priceAmountMicros;
    public String priceCurrencyCode;

    public String productId;


    public ProductDetails(JSONObject jo) throws JSONException {
        title = jo.getString("title");
        price = jo.getString("price");
        type = jo.getString("type");
        description  = jo.getString("description");

        priceAmountMicros = jo.getString("price_amount_micros");
        priceCurrencyCode = jo.getString("price_currency_code");
        productId = jo.getString("productId");
    }

}
