/*
 * A menu dialog that passes its activity, title and button list to OptionsMenuDialog and also
 * keeps a reference to the AdvertListAdapter that created it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.OptionsMenuDialog;
import com.peltadex.android.horizoncalllibrary.support.NavButton;

import java.util.ArrayList;

public class ContactListDialog extends OptionsMenuDialog {

    /**
     * The owning adapter is stored for callers; the constructor itself does nothing with it.
     */
    final AdvertListAdapter owner;

    public ContactListDialog(AdvertListAdapter owner, Activity activity, String title, ArrayList<NavButton> buttonTexts) {
        super(activity, title, buttonTexts);
        this.owner = owner;
    }
}
