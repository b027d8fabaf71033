/*
 * Confirm/cancel dialog that, on confirm, opens the given URL with an ACTION_VIEW intent and
 * leaves the app running. On cancel it finishes MainActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

// Dialog that directs to url using the system default browser.
public class UrlRedirectDialog extends ConfirmCancelDialog {
    /**
     * Set once in the constructor and parsed only on confirm. Being protected, subclasses can read
     * or replace it.
     */
    protected String url;

    public UrlRedirectDialog(Activity activity, String title, String message, String url) {
        super(activity, title, message);
        this.url = url;
        positiveButton.setText(MainActivity.openButtonText);
        negativeButton.setText(MainActivity.exitButtonText);
    }
    
    /**
     * Negative click - finish the main activity.
     */
    @Override
    public void onCancel(){
    	super.onCancel();
    	MainActivity.getInstance().finish();
    }
    
    /**
     * Positive click link to URL.
     * */
    @Override
    public boolean onPositiveClick(){
    	// The intent is started before the parent's handling runs, and the parent's return value
    	// is passed back.
    	Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		MainActivity.getInstance().startActivity(i);
    	return super.onPositiveClick();
    }
}
