/*
 * Lists downloadable sticker sets under a swipeable banner header, with a preview pane that
 * replaces the list. onCreate binds the views, adds the banner header and starts a background task
 * that fetches the free sets; onResume then calls reloadStickers, which builds a fresh adapter
 * over stickerSets or shows the no-stickers layout. startFreeDownload, startPurchase and
 * startDownload each hand a set id to a background task. formatDate turns a Date into a localized
 * time, adding the date for days other than today.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.stickers.StickerSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Listing of sticker sets available to download.
 */

public class StickerStoreActivity extends HorizonActivity {

	/**
	 * Static, so they hold the views bound by the most recent onCreate.
	 */
	protected static ListView stickerList;
	protected static ImageView previewImage;
	protected static ScrollView previewLayout;
	
	protected ViewFlipper bannerFlipper;

	static final String logTag = StickerStoreActivity.class.getName();

	protected int selectedIndex = 0;
	protected int lastIndex = 0;
	protected float previewScale;

	protected RelativeLayout noStickersLayout;

	protected StickerSetAdapter storeAdapter;
	protected ArrayList<StickerSet> stickerSets;

	protected ArrayList<String> freeSetIds = new ArrayList<String>();
	protected ArrayList<String> purchasedIds = new ArrayList<String>();
	/**
	 * Set ids handed to startPurchase are added here before the purchase task starts.
	 */
	protected ArrayList<String> pendingIds = new ArrayList<String>();

	protected Button backButton;

	{
		activityType = "J1";
	}

	protected static ChatDatabaseHelper dbHelper = null;
	protected static SQLiteDatabase database = null;
	protected static boolean storeFlag = false;
	/**
	 * Shared static formatters; formatDate resets their time zone to the current default on every
	 * call.
	 */
	protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM H:mm", Locale.getDefault());
	protected static final SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());

	
	protected static void startFreeDownload(Activity activity, String stickerSetId) {
		// Touches no instance state, so it can be called with any activity.
		new StickerPreviewTask(activity, stickerSetId, true).executeSafely(new String[0]);
		
	}

	public String formatDate(Date date)
	{
		String s;

		TimeZone t = TimeZone.getDefault();

		timeFormat.setTimeZone(t);
		dateFormat.setTimeZone(t);

		try
		{
			int formatFlags = DateUtils.FORMAT_SHOW_TIME;

			// Dates other than today also show the day and abbreviated month
			if(!MessagesActivity.isToday(date))
			{
				// A time today shows only the time, while one on another day also shows the day
				// and abbreviated month.
				formatFlags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
			} 

			long timestamp = date.getTime();

			// Adds the default zone's offset at that instant, e.g. 3,600,000 ms for a zone one
			// hour ahead of UTC, before formatting.
			timestamp += TimeZone.getDefault().getOffset(timestamp);

			s = DateUtils.formatDateTime(this, timestamp, formatFlags);

			Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
			int offset = mCalendar.get(Calendar.ZONE_OFFSET) + mCalendar.get(Calendar.DST_OFFSET);
			int time_zone = offset / (1000 * 60 * 60);
		}
		catch (Exception ex)
		{
			// Any exception while formatting yields an empty string instead of propagating.
			Session.logError(logTag, "Bad Date");
			s = "";
		}

		return(s);
	}

	@Override
	public void onBackPressed() 
	{
		// An open preview consumes the back press and returns to the list; only otherwise does the
		// activity close.
		if(previewLayout.isShown())
		{
			previewLayout.setVisibility(View.GONE);
			stickerList.setVisibility(View.VISIBLE);			
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.sticker_store);

		stickerList = (ListView) findViewById(ViewIds.listViewStickerSets);
		noStickersLayout = (RelativeLayout) findViewById(ViewIds.relativeLayoutNoStickers);
		previewImage = (ImageView) findViewById(ViewIds.imageViewPreviewSet);
		previewLayout = (ScrollView) findViewById(ViewIds.PreviewLayout);
		backButton = (Button) findViewById(ViewIds.buttonBack);

		backButton.setOnClickListener(new StickerStoreBackListener(this));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(LayoutResources.sticker_store_banner, null);
		
		bannerFlipper = (ViewFlipper) header.findViewById(ViewIds.viewFlipperBanners);
		
		// Added with isSelectable false so taps on it are not list item clicks; it is added here,
		// before reloadStickers in onResume sets the adapter.
		stickerList.addHeaderView(header, null, false);
		
		bannerFlipper.setOnTouchListener(new StickerStoreSwipeListener(this));
		bannerFlipper.setOnClickListener(new StickerStoreNoOpListener(this));
		
		previewLayout.setOnTouchListener(new StickerStoreTapListener(this));
		previewLayout.setOnClickListener(new StickerStoreEmptyListener(this));

		// The fetch runs in the background; reloadStickers, run from onResume right after
		// onCreate, shows only what stickerSets already holds.
		new StickerSetListTask(this, this, "free", true).executeSafely(new String[0]);

	}

	@Override
	protected void onResume() {

		super.onResume();

		this.reloadStickers();

	}

	public void reloadStickers() {
		
		try
		{
			dbHelper = ChatDatabaseHelper.getInstance();
			
			database = dbHelper.getWritableDatabase();
			
			database.rawQuery("SELECT * FROM StickerSet ORDER BY _id DESC", null);
			
			// Null and empty lists both show the no-stickers layout; otherwise a new adapter
			// replaces the old one on each reload.
			if(stickerSets != null && stickerSets.size() > 0)
			{				
				noStickersLayout.setVisibility(View.GONE);
				storeAdapter = new StickerSetAdapter(this, this, stickerSets);
				stickerList.setAdapter(storeAdapter);
			}
			else
			{
				noStickersLayout.setVisibility(View.VISIBLE);				
			}			
		}
		catch(Exception e)
		{
			// Any failure here is logged and leaves the views as they were.
			Session.logError(logTag, "Sticker Table error!", e);
		}
		
	}

	protected void startPurchase(Activity activity, int response_id, String set_id)
	{
	
		// The id is recorded as pending before the task starts, so it is already listed while the
		// purchase runs.
		pendingIds.add(set_id);

		 new PurchaseTask(this, activity, response_id, set_id, false).executeSafely(new String[0]);

	}
	
	protected void startDownload(Activity activity, int response_id, String set_id)
	{
	
	 	// Unlike startPurchase, this records nothing in pendingIds.
	 	new StickerStatusTask(this, activity, response_id, set_id, false).executeSafely(new String[0]);

	}
	
}
