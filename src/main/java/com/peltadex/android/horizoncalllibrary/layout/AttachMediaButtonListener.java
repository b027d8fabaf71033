/*
 * Handles the attach-media button on the contact screen. It reads the contact's primary number
 * and, when that is a phone number, opens the shared floating menu with a picture entry and a
 * video entry. A MediaOptionClickListener built with that number acts on whichever entry is
 * chosen. An empty number or an email address shows a toast instead of the menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.MenuOption;

import java.util.ArrayList;
import java.util.List;

class AttachMediaButtonListener implements View.OnClickListener {
	final ViewContactActivity contactActivity;
	final ViewContactActivity activity;

	AttachMediaButtonListener(ViewContactActivity contactActivity,
			ViewContactActivity activity) {
		this.contactActivity = contactActivity;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String number = contactActivity.getPrimaryNumber();

		if (StringUtils.isEmpty(number) || ViewContactActivity.isValidEmail(number)) {
			MainActivity.showToast(activity, StringResourceIds.Text_Please_Select_A_Number);
		} else {

			// Order matters: MediaOptionClickListener maps position 0 to a picture and position 1
			// to a video.
			List<MenuOption> menuItems = new ArrayList<MenuOption>();
			menuItems.add(new MenuOption(Strings.galleryPicture,
					DrawableIds.menu_camera));
			menuItems.add(new MenuOption(Strings.galleryVideo,
					DrawableIds.menu_video));

			MediaOptionClickListener mediaOptionClickListener = new MediaOptionClickListener(
					this, number);

			ViewContactActivity.floatingMenu.showMenu(contactActivity,
					ViewIds.buttonOptionGallery, menuItems,
					mediaOptionClickListener,
					3);
		}
	}
}
