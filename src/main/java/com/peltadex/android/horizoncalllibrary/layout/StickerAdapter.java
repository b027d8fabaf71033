/*
 * Grid adapter over a sticker cursor. Each row's set id and JSON become a StickerItem, and its
 * image file becomes the drawable of an ImageView cell. The cell size is computed from the first
 * row it can be measured from and kept on the activity, so all later cells share it. A click goes
 * through StickerClickListener to selectSticker.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.stickers.StickerItem;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import org.json.JSONException;

public class StickerAdapter extends CursorAdapter {
	final MessagesActivity activity;
	public StickerAdapter(MessagesActivity _activity, Context context, Cursor c) {
        super(context, c, 0);
		this.activity = _activity;
    }
	
	/**
	 * When the MustTopUpBeforeUsing setting is on and the balance is exactly 0, the activity is
	 * closed and an empty message goes to MainActivity.topUpHandler instead of sending the
	 * sticker.
	 */
	protected void selectSticker(StickerItem sticker){
		if (UserSettingsStore.getBoolean(SettingKey.MustTopUpBeforeUsing)) {
			if (CallSignaling.userAccount.getBalance() == 0){
				activity.finish();
				MainActivity.topUpHandler.sendMessage(Message.obtain());
				return;
			}
		}
		activity.sendSticker(sticker);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int idInStickerSetColumn = cursor.getColumnIndex("StickerIDinSet");
		int jsonColumn = cursor.getColumnIndex("JSON");
		int stickerSetIdColumn = cursor.getColumnIndex("fStickerSetID");
		String idInStickerSet = cursor.getString(idInStickerSetColumn);
		String json = cursor.getString(jsonColumn);
		String stickerSetId = cursor.getString(stickerSetIdColumn);
		
		// If the JSON cannot be parsed, the error is logged and the recycled view keeps its
		// earlier image and click listener.
		try {
			StickerItem sticker = new StickerItem(stickerSetId, json);
			Drawable d = Drawable.createFromPath(MediaStorage.getStickerPath(stickerSetId, idInStickerSet));
			((ImageView)view).setImageDrawable(d);
			view.setOnClickListener(new StickerClickListener(this, sticker));
		} catch (JSONException e) {
			Session.logError(MessagesActivity.logTag, "StickersAdapter", e);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The size is worked out only while either dimension is still 0. An unmeasured layout
		// (width 0) leaves both at 0, so the next call tries again.
		if (((activity.spinStart == 0) || (activity.spinEnd == 0))) {
			activity.spinStart = MessagesActivity.messagesLayout.getMeasuredWidth() / MessagesActivity.mediaGrid.getNumColumns();
	
	        int idInStickerSetColumn = cursor.getColumnIndex("StickerIDinSet");
	        int stickerSetIdColumn = cursor.getColumnIndex("fStickerSetID");
	        String idInStickerSet = cursor.getString(idInStickerSetColumn);
	        String stickerSetId = cursor.getString(stickerSetIdColumn);
	        Drawable d = Drawable.createFromPath(MediaStorage.getStickerPath(stickerSetId, idInStickerSet));
	        activity.spinEnd = activity.spinStart;
	        if (activity.spinStart != 0) {
		        // Height keeps the image's aspect ratio. With spinStart 200 and an intrinsic size
		        // of 100 by 150, the ratio is 0.5 and spinEnd becomes 300.
		        float heightRatio = (float)d.getIntrinsicWidth() / (float)activity.spinStart;
		        activity.spinEnd = (int)((float)d.getIntrinsicHeight() / heightRatio);
	        }
		}
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new AbsListView.LayoutParams(activity.spinStart, activity.spinEnd));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setPadding(4, 4, 4, 4);
	    return imageView;
	}
}
