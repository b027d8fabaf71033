/*
 * Options-menu dialog used for the advert delete menu. It passes its button list and title to
 * OptionsMenuDialog and keeps a reference to the adapter that opened it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.dialogs.OptionsMenuDialog;

import java.util.ArrayList;

public class DeleteMenuDialog extends OptionsMenuDialog {

	final AdvertListAdapter2 adapter;
	
	public DeleteMenuDialog(AdvertListAdapter2 adapter, Activity activity, String title,
			ArrayList<View> menuButtons) {
		super(activity, title, (ArrayList) menuButtons);
		this.adapter = adapter;
	}

}
