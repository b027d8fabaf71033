/*
 * On the UI thread, shows the result of a sticker-list request. It first fills the banner flipper
 * from cached banner images, starting loads for missing ones, and sizes the flipper once. It then
 * starts loads for missing title and tab graphics. Last, it sorts the sets and installs a new
 * StickerSetAdapter, or shows the no-stickers layout when the list is empty.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.stickers.StickerSet;
import com.peltadex.android.horizoncalllibrary.stickers.StickerSetBanner;

class StickerSetListUpdater implements Runnable{
	
	final StickerSetListTask task;
	
	StickerSetListUpdater(StickerSetListTask task) {
		this.task = task;
	}
	@Override
	public void run() {
		ImageView nextSlide;
		StickerSetBanner nextBanner;
		JSONObject currentBanner;
		for (int i=0; i < task.banners.length(); i++) {
			try {
				currentBanner = (JSONObject) task.banners.get(i);
				nextBanner = new StickerSetBanner(currentBanner);
				// decodeFile returns null when the banner is not cached, and a load is then
				// started instead.
				Bitmap bitmap = BitmapFactory.decodeFile(
						MediaStorage.getStickerPath(nextBanner.getSetId(), nextBanner.getBannerGraphicId()));
				if (bitmap == null) {
					// Load requests name the file as set id followed by graphic id.
					String filename = nextBanner.getSetId() + nextBanner.getBannerGraphicId(); 
					 StickerImageLoadTask wsd = new StickerImageLoadTask(task.activity2, task.activity, filename, false);
        			 wsd.executeSafely(new String[0]);
        			
				} else {
					nextSlide = new ImageView(task.activity);
					nextSlide.setImageBitmap(bitmap);
					
					// Only the last three banners join the flipper: with 5 banners, indexes 2, 3
					// and 4 are added.
					if ((i + 3) >= task.banners.length()) {					
						task.activity2.bannerFlipper.addView(nextSlide);
					}

					// lastIndex and selectedIndex hold the flipper's width and height. They are
					// worked out only while one is still 0, e.g. list width 1080 and a 540 by 200
					// bitmap give a height of 400.
					if (task.activity2.selectedIndex == 0 || task.activity2.lastIndex == 0) {
						
						task.activity2.lastIndex = task.activity2.stickerList.getWidth();
						
						float imageWidth = bitmap.getWidth();
						// A zero-width bitmap is skipped so the ratio never divides by zero.
						if (imageWidth != 0.00) {
														
							float scaleRatio = task.activity2.lastIndex / imageWidth;
							float imageHeight = bitmap.getHeight();
							task.activity2.selectedIndex = (int)(imageHeight * scaleRatio);
							
							task.activity2.bannerFlipper.setLayoutParams(
									new LinearLayout.LayoutParams(task.activity2.lastIndex, task.activity2.selectedIndex));
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		
		int count = task.stickerSetList.size();
		// Each set needs a title and a tab graphic; any not yet on disk is loaded now so the rows
		// can show it later.
		for(int i = 0; i < count; i++) {			
			StickerSet stickerSet = task.stickerSetList.get(i);
			
			String path = MediaStorage.getStickerPath(stickerSet.getSetId(), stickerSet.getTitleGraphicId());
			if (!new File(path).exists()) {
				String filename = stickerSet.getSetId() + stickerSet.getTitleGraphicId();
				StickerImageLoadTask wsd = new StickerImageLoadTask(task.activity2, task.activity,	 filename, false);
				wsd.executeSafely(new String[0]);
			}
			
			String tab = MediaStorage.getStickerPath(stickerSet.getSetId(), stickerSet.getTabGraphicId());
			if (!new File(tab).exists()) {
				String filename = stickerSet.getSetId() + stickerSet.getTabGraphicId();
				StickerImageLoadTask wsd = new StickerImageLoadTask(task.activity2, task.activity,	 filename, false);
				wsd.executeSafely(new String[0]);
			}
		}
		
		if(task.stickerSetList.size() > 0) {
			// The sort uses StickerSet's own ordering, and the sorted list becomes the activity's
			// stickerSets and the adapter's data.
			Collections.sort(task.stickerSetList);
			
			task.activity2.stickerSets = task.stickerSetList;
			task.activity2.noStickersLayout.setVisibility(View.GONE);
			task.activity2.storeAdapter = new StickerSetAdapter(task.activity2, task.activity, task.stickerSetList);
		    task.activity2.stickerList.setAdapter(task.activity2.storeAdapter);
		} else {
			task.activity2.noStickersLayout.setVisibility(View.VISIBLE);
		}
	}

}
