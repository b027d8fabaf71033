/*
 * Options-menu dialog with no behavior of its own: the activity, title and list of NavButton
 * entries go straight to OptionsMenuDialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.OptionsMenuDialog;
import com.peltadex.android.horizoncalllibrary.support.NavButton;

import java.util.ArrayList;

public class PopupMenu extends OptionsMenuDialog {

	public PopupMenu(Activity _activity, String _title, ArrayList<NavButton> _menuArray) {
		super(_activity, _title, _menuArray);
	}

}
