/*
 * Builds one row per sticker set for the store list. For each set it parses the stored JSON to
 * fill in name, price or free label, sticker count and update date. It picks the status icon from
 * the owned, pending and free flags and loads the title graphic from local media storage. It then
 * attaches the row-click and buy listeners. On Wi-Fi it also schedules automatic downloads of free
 * sets, each one set apart by 200 ms per row, recording them in the activity's freeSetIds so no
 * set is queued twice.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.stickers.StickerSet;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An adapter class to populate the sticker store grid with appropriate information
 */
public class StickerSetAdapter extends ArrayAdapter<StickerSet> implements Filterable {

	final StickerStoreActivity activity;
	protected LayoutInflater inflater = null;
	protected Activity context = null;
	protected ArrayList<StickerSet> stickerSets;

	public StickerSetAdapter(StickerStoreActivity activity, Activity context, ArrayList stickerSets) {
		super(context, LayoutResources.sticker_store_listitem, stickerSets);
		
		this.activity = activity;
		this.context = context;
		this.stickerSets = stickerSets;
		// The inflater is fetched once here and reused for every row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	/**
	 * Takes a sticker set instance and populates its information into a view so that it
	 * can be displayed in the store
	 * @param stickerSet The {@link StickerSet} to be displayed
	 * @param convertView The view being recycled
	 * @param parent The parent view group (i.e. the ListView)
	 * @return The view for this sticker set
	 */
	protected View bindStickerItem(StickerSet stickerSet, View convertView, ViewGroup parent) {
		String setId = stickerSet.getSetId();
		String json = stickerSet.getJson();
		
		// owned and free are true only when the Session lookups return exactly 1.
		boolean owned = Session.pendingMessages(setId) == 1;
		boolean free = Session.pendingTimestamps(setId) == 1;
		// After the negation, empty is true when the price is zero or less; a price that cannot be
		// parsed throws NumberFormatException here.
		boolean empty = Double.parseDouble(stickerSet.getPrice()) > 0.00;
		empty = !empty;
		
		// A set whose id is in the activity's pendingIds is shown as still downloading.
		boolean pending = activity.pendingIds.contains(setId);
		
		String price = "" + stickerSet.getCurrencySymbol() + stickerSet.getPrice();
		
		int index = 0;
		
		// A new view is inflated for each row; its id is set to the set's index in the list, and
		// that index also reaches the buy and download listeners.
		View itemView = inflater.inflate(LayoutResources.sticker_store_listitem, parent, false);
		itemView.setId(stickerSets.indexOf(stickerSet));
		index = itemView.getId();
				
		LinearLayout stickerCountLayout = itemView.findViewById(ViewIds.linearLayoutStickerCount);
		TextView nameView = itemView.findViewById(ViewIds.textViewSetName);
		TextView countLabelView = itemView.findViewById(ViewIds.textViewStickerCount);
		TextView countValueView = itemView.findViewById(ViewIds.textViewStickerCountValue);
		TextView unitsView = itemView.findViewById(ViewIds.textViewUnitsValue);
		TextView datePurchasedView = itemView.findViewById(ViewIds.textViewDatePurchased);
		ImageView imagePreview = itemView.findViewById(ViewIds.imageViewPreview);
		ImageView imageStatus = itemView.findViewById(ViewIds.imageViewStatus);
		ProgressBar stickerProgressbar = itemView.findViewById(ViewIds.stickerProgressBar);
		
		// Fallback title graphic id, kept when the JSON is empty or fails to parse before the real
		// id is read.
		String gid = "001";
		try
		{
			if(StringUtils.isNotEmpty(json)) {
				StickerSet stickerSetTmp = new StickerSet(new JSONObject(json));
				nameView.setText(stickerSetTmp.getSetName());
				
				if(Double.parseDouble(stickerSetTmp.getPrice()) <= 0.00) {
					unitsView.setText(Strings.freeLabel);
				} else {
					unitsView.setText(price);
					
					// Zero-price and free sets get no purchase icon.
					if(empty || free) {
						// no purchase icon needed
					} else {
						imageStatus.setImageResource(DrawableIds.purchase_sticker_set_usd);
						// Looks up a currency-specific icon, for example code EUR gives
						// purchase_sticker_set_eur; getIdentifier returns 0 when there is no such
						// drawable, so the USD icon stays.
						String lang = "purchase_sticker_set_" + stickerSetTmp.getCurrencyCode().toLowerCase();
						int id = 0;
						int resource = activity.getResources().getIdentifier(lang, "drawable", activity.getPackageName());
						
						if (resource != id) {
							// currency-specific icon exists
							imageStatus.setImageResource(resource);
						}
					}
				}
				
				int stickerCount = stickerSetTmp.getStickerCount();
				// A count of zero or less leaves the count view as laid out.
				if(stickerCount > 0) {
					countValueView.setText(String.valueOf(stickerCount));
				}
				
				// The update date must be in dd/MM/yyyy HH:mm:ss.SSS form; if parsing fails the
				// date view stays unset.
				DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.getDefault());
				try {
					Date date = dateFormat.parse(stickerSetTmp.getDateUpdated());
					datePurchasedView.setText(activity.formatDate(date));
				} catch (ParseException e) {
				}
				
				gid = stickerSetTmp.getTitleGraphicId();
				
				if(owned) {
					imageStatus.setImageResource(DrawableIds.tick);
				
				} else {
					
					if(pending) {
						// Download in progress
						imageStatus.setVisibility(View.INVISIBLE);
						stickerProgressbar.setVisibility(0);
					} else {
						// Free sets that are neither owned nor pending download on their own, but
						// only over Wi-Fi.
						if(free) {
							ConnectivityManager cm =
									(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
							NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							boolean isWiFi = activeNetwork.isConnected();
							
							if(isWiFi) {
								
								// A new single-thread scheduler is made for each row that reaches
								// this point.
								ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
								
								if(!activity.freeSetIds.contains(setId)) {
									// Delay grows with list position, e.g. the fourth set (index
									// 3) starts after 600 ms, so the downloads are staggered.
									executor.schedule(new DownloadStickerSetRunnable(StickerSetAdapter.this, index, setId),
												stickerSets.indexOf(stickerSet) * 200, TimeUnit.MILLISECONDS);
									activity.freeSetIds.add(setId);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
		}

		// createFromPath gives null when the graphic file cannot be read; the background is then
		// left as laid out.
		Drawable bg = Drawable.createFromPath(MediaStorage.getStickerPath(setId, gid));
	    if(bg!=null){
	    	imagePreview.setBackground(bg);
	    }
	    
	    itemView.setOnClickListener(new StickerSetClickListener(StickerSetAdapter.this, setId));

		// The buy listener gets the flags computed above; empty is passed as its installed
		// argument.
		imageStatus.setOnClickListener(
				new StickerSetBuyListener(StickerSetAdapter.this, owned, free, empty, index, setId, price));
		
		return itemView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		StickerSet stickerSet = stickerSets.get(position);
		
		View sticker;
		
		// A set named Default Stickers, in any letter case, gets the dummy layout and no bindings.
		if(stickerSet.getSetName().equalsIgnoreCase("Default Stickers")) {
			sticker = inflater.inflate(LayoutResources.dummy, parent, false);
		} else {
			sticker = bindStickerItem(stickerSet, convertView, parent);
		}
		
		return sticker;
	}

}
