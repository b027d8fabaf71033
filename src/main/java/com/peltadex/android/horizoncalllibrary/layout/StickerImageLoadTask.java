/*
 * Loads one sticker by id and, once the base class has handled the JSON object, queues
 * AddStickerViewRunnable on the UI thread to show it. An OutOfMemoryError queues the out-of-memory
 * dialog and other exceptions queue the general error dialog. A NullPointerException is ignored.
 * handleObject always returns 0.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.stickers.StickerReadOneRequest;

import org.json.JSONObject;

public class StickerImageLoadTask extends StickerReadOneRequest {
  final StickerStoreActivity activity;
  final Activity hostActivity;

  public StickerImageLoadTask(StickerStoreActivity activity, Activity hostActivity, String resId, boolean useResult) {
    super(hostActivity, resId, useResult);
    this.activity = activity;
    this.hostActivity = hostActivity;
  }

  @Override
  protected int handleObject(JSONObject object) {
    try {
      super.handleObject(object);
      this.hostActivity.runOnUiThread(new AddStickerViewRunnable(this, this.stickerId));
    } catch (NullPointerException e) {
    } catch (OutOfMemoryError e) {
      this.hostActivity.runOnUiThread(new ShowLoadErrorRunnable(this));
    } catch (Exception e) {
      this.hostActivity.runOnUiThread(new ShowLoadFailureRunnable(this));
    }
    return 0;
  }
}
