package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.dialogs.OptionsMenuDialog;

import java.util.ArrayList;

/**
 * Options dialog that keeps a link to the AdvertListAdapter it serves.
 */
public class ContactListDialog extends OptionsMenuDialog {

    final AdvertListAdapter owner;

    public ContactListDialog(AdvertListAdapter owner, Activity activity, String title, ArrayList<View> buttonTexts) {
        super(activity, title, (ArrayList) buttonTexts);
        this.owner = owner;
    }
}
