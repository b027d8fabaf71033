/*
 * Offers a send-file menu for the contact's primary number: on click it checks the number, builds
 * four menu options and shows them in the shared floating menu, with SendFileItemClickListener
 * handling the choice. A number that is empty or counts as an e-mail address gets a prompt
 * instead.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.MenuOption;

import java.util.ArrayList;
import java.util.List;

class ContactSendFileClickListener implements View.OnClickListener
{
    final ViewContactActivity contactActivity;
    final ViewContactActivity activity;

    ContactSendFileClickListener(ViewContactActivity contactActivity, ViewContactActivity activity)
    {
        this.contactActivity = contactActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        final String primaryNumber = contactActivity.getPrimaryNumber();
        // Both conditions must hold: an empty number, or one that isValidEmail accepts, falls
        // through to the prompt.
        if(!StringUtils.isEmpty(primaryNumber) && !ViewContactActivity.isValidEmail(primaryNumber))
        {
            // The order here is the contract with SendFileItemClickListener, which maps positions
            // 0 to 3 to picture, video, file and location; reordering these entries means changing
            // that mapping too.
            List<MenuOption> menuItems = new ArrayList<MenuOption>();
            menuItems.add(new MenuOption(Strings.cameraLabel, DrawableIds.menu_camera));
            menuItems.add(new MenuOption(Strings.videoLabel, DrawableIds.menu_video));
            menuItems.add(new MenuOption(Strings.attachLabel, DrawableIds.menu_attach));
            menuItems.add(new MenuOption(Strings.locationLabel, DrawableIds.menu_location));

            // The item listener captures this instance, so it can finish contactActivity after a
            // choice, along with the number as read now.
            AdapterView.OnItemClickListener listener = new SendFileItemClickListener(this, primaryNumber);
            // Anchored to the send-file button of the contact screen; the same static floatingMenu
            // is dismissed by the item listener.
            ViewContactActivity.floatingMenu.showMenu(contactActivity, ViewIds.buttonOptionSendFile, menuItems, listener, 4);
        }
        else
        {
            MainActivity.showMessage(activity, StringResourceIds.Text_Please_Select_A_Number);
        }
    }
}
