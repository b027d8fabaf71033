/*
 * Runs on the UI thread after a sticker has been handled. It reloads the store's stickers and,
 * when the sticker's suffix is among the purchased ids, decodes the stored image file and adds it
 * to the banner flipper. The flipper keeps at most four images and drops the oldest. It is sized
 * once from the sticker list's width and the first decoded image.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltadex.android.horizoncalllibrary.stickers.StickerItem;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

class AddStickerViewRunnable implements Runnable {
  final StickerImageLoadTask  task;
  final String stickerId;
  
  AddStickerViewRunnable(StickerImageLoadTask task, String stickerId) {
    this.task = task;
    this.stickerId = stickerId;
  }

  @Override
  public void run() {
    boolean isPurchased;
    String suffix;
    
    this.task.activity.reloadStickers();
    suffix = StickerItem.suffixOf(this.stickerId);
    // Purchase is checked by the suffix part of the id alone, while the file path below needs both
    // the prefix and the suffix.
    isPurchased = this.task.activity.purchasedIds.contains(suffix);
    if (isPurchased == true) {
      String filePath;
      String prefix;
      Bitmap bitmap;
      ImageView imageView;
      
      prefix = StickerItem.prefixOf(this.stickerId);
      filePath = MediaStorage.getStickerPath(prefix, suffix);
      bitmap = BitmapFactory.decodeFile(filePath);
      imageView = new ImageView(this.task.hostActivity);
      imageView.setImageBitmap(bitmap);
      if (this.task.activity.bannerFlipper.getChildCount() <= 3) { // 4 items residing at index 0 to index 3.
        this.task.activity.bannerFlipper.addView(imageView);
      } else {
        this.task.activity.bannerFlipper.removeViewAt(0);
        this.task.activity.bannerFlipper.addView(imageView);
      }
      // Sizing happens only while one of the two stored values is still zero. For example, a list
      // width of 720 and a 360x120 image give a scale of 2.0, so selectedIndex becomes 240.
      if (this.task.activity.selectedIndex == 0 || this.task.activity.lastIndex == 0) {
        this.task.activity.lastIndex = StickerStoreActivity.stickerList.getWidth();
        if (bitmap != null && bitmap.getWidth() != 0.0) {
          float scale = (float) this.task.activity.lastIndex / (float) bitmap.getWidth();
          this.task.activity.selectedIndex = (int) (bitmap.getHeight() * scale);
          this.task.activity.bannerFlipper.setLayoutParams(new LinearLayout.LayoutParams(this.task.activity.lastIndex, this.task.activity.selectedIndex ));
        }
      }
    }
  }

}
