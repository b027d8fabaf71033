package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

/**
 * Dialog that directs the user to the app's Play Store page.
 */
public class MarketRedirectDialog extends ConfirmCancelDialog {

    public MarketRedirectDialog(Activity activity, String title, String message) {
        super(activity, title, message);
        positiveButton.setText(MainActivity.openButtonText);
        negativeButton.setText(MainActivity.exitButtonText);
    }
    
    /** Negative click - finish the main activity. */
    @Override
    public void onCancel() {
    	super.onCancel();
    	MainActivity.getInstance().finish();
    }
    
    /**
     * positive click - open the app's Play Store page, then finish the main activity.
     * */
    @Override
    public boolean onPositiveClick(){
    	
    	// The parent's result is ignored; this method always returns true after launching the
    	// store and finishing.
    	super.onPositiveClick();
    	// Open the Play Store page.
    	Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id=" + Session.packageName));
		MainActivity.getInstance().startActivity(i);
    	MainActivity.getInstance().finish();
    	return true;
    }

}
