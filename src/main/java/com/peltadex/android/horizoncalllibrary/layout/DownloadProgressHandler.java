/*
 * Handler that copies download progress into the browser's popup, and also a click listener that
 * toggles that popup.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

class DownloadProgressHandler extends Handler implements View.OnClickListener{


	final BrowserFragment owner;

	DownloadProgressHandler(final BrowserFragment owner){
		this.owner = owner;
	}
	@Override
    public void handleMessage(final Message msg)
    {
		Log.e("handler","message:"+msg.arg1);
        // arg1 carries the percent done, as posted by the download task's progress step; at
        // exactly 100 the popup is closed.
        owner.popupProgressBar.setProgress(msg.arg1);
        owner.popupProgressText.setText("Completed"+msg.arg1+"%");
        if(msg.arg1==100){
        	owner.downloadPopup.dismiss();
        }
            super.handleMessage(msg);
    }

	@Override
	public void onClick(final View v) {
		 owner.downloadPopup.setFocusable(true);
		 // if the PopupWindow is already showing, dismiss it, if not showing, show it
		 if (!owner.downloadPopup.isShowing()) {
		   owner.downloadPopup.showAtLocation(owner.addBookmarkButton, 0x11, 0, 100);
		   // Sizes the popup that was just shown to 400 wide by 100 high.
		   owner.downloadPopup.update(400, 100);
		   Log.e("pop","yes");
		 } else {
		   owner.downloadPopup.dismiss();

		 }

	}
}
