/*
 * Fills the Google product list: each item is a JSON string of product details, parsed in getView
 * into ProductDetails to set the id label and a "title (price)" label. The same parse also
 * attaches a GoogleProductClickListener for that product to the row, and the adapter keeps the
 * purchases activity so those listeners can start a purchase.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.billing.ProductDetails;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleProductListAdapter extends ArrayAdapter<String> {
	
	final GoogleInAppPurchasesActivity activity;

	public GoogleProductListAdapter(GoogleInAppPurchasesActivity activity,
			Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

	    // A new row is inflated only when no recycled view is passed in.
	    if (v == null) { 
	        LayoutInflater vi = LayoutInflater.from(getContext());
	        v = vi.inflate(LayoutResources.google_product_listitem, parent, false);
	    }		
		
		// A recycled row keeps its old texts and click listener if the JSON below fails to parse,
		// since nothing is reset before the parse.
		LinearLayout ll = (LinearLayout) v.findViewById(ViewIds.linearLayoutListRow);
		TextView textViewAdvertID = (TextView) v.findViewById(ViewIds.textViewProductID);
		TextView textViewName = (TextView) v.findViewById(ViewIds.textViewName);
		
		String productDetails = getItem(position);
		
		JSONObject json;
        try
        {
            json = new JSONObject(productDetails);
            ProductDetails details = new ProductDetails(json);
            
            textViewAdvertID.setText(details.productId);
            // For example, title Gold and price 1.99 give the label "Gold (1.99)".
            String name = details.title + " (" + details.price + ")";
            textViewName.setText(name);
            ll.setOnClickListener(new GoogleProductClickListener(this,details));
		}
        catch (JSONException e1)
		{
        	
		}
		return v;
	}
	

	
}
