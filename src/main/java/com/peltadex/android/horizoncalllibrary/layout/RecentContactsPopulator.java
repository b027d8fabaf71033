/*
 * Fills up to five recent-contact rows of the quick contact chooser from the chat database and
 * wires each filled row to send the pending message. The constructor collects the row, avatar and
 * name views in matching order, then calls loadRecentContacts. That method reads chats newest
 * first, fills one row per result and hides any rows left over. recentNumbers shares its index
 * with the rows, and RecentContactClickListener depends on that.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactPhotoTask;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RecentContactsPopulator {
	/**
	 * Rounded default avatar, decoded once and reused as the first image of every row.
	 */
	private final Bitmap defaultAvatar;
	
    final QuickContactChooserActivity activity;

    /**
     * International numbers in row order; entry i belongs to row i.
     */
    List<String> recentNumbers;
   
	/**
	 * The three view lists must stay in the same order, so that index i addresses one row's
	 * layout, avatar and name.
	 */
	private List<LinearLayout> rowLayouts;
	private List<TextView> nameViews;
	private List<ImageView> avatarViews;
	
	public RecentContactsPopulator(QuickContactChooserActivity activity) {
		this.activity = activity;
		
        defaultAvatar = Session.createRoundedBitmap(BitmapFactory.decodeResource(this.activity.getResources(), DrawableIds.default_avatar));

        rowLayouts = new ArrayList<LinearLayout>();
        rowLayouts.add((LinearLayout)activity.findViewById(ViewIds.linearLayoutRecent1));
        rowLayouts.add((LinearLayout)activity.findViewById(ViewIds.linearLayoutRecent2));
        rowLayouts.add((LinearLayout)activity.findViewById(ViewIds.linearLayoutRecent3));
        rowLayouts.add((LinearLayout)activity.findViewById(ViewIds.linearLayoutRecent4));
        rowLayouts.add((LinearLayout)activity.findViewById(ViewIds.linearLayoutRecent5));

        avatarViews = new ArrayList<ImageView>();
        avatarViews.add((ImageView)activity.findViewById(ViewIds.imageViewRecentAvatar1));
        avatarViews.add((ImageView)activity.findViewById(ViewIds.imageViewRecentAvatar2));
        avatarViews.add((ImageView)activity.findViewById(ViewIds.imageViewRecentAvatar3));
        avatarViews.add((ImageView)activity.findViewById(ViewIds.imageViewRecentAvatar4));
        avatarViews.add((ImageView)activity.findViewById(ViewIds.imageViewRecentAvatar5));
        
        nameViews = new ArrayList<TextView>();
        nameViews.add((TextView)activity.findViewById(ViewIds.textViewRecentName1));
        nameViews.add((TextView)activity.findViewById(ViewIds.textViewRecentName2));
        nameViews.add((TextView)activity.findViewById(ViewIds.textViewRecentName3));
        nameViews.add((TextView)activity.findViewById(ViewIds.textViewRecentName4));
        nameViews.add((TextView)activity.findViewById(ViewIds.textViewRecentName5));
        
        // Runs only after all three lists are filled, because loading indexes into them.
        loadRecentContacts();
	}

	
	private void loadRecentContacts() {
		recentNumbers = new ArrayList<String>();
		
		// Inner query: the _id of the Users row whose Number equals the stored UserExt setting.
		String select = "SELECT _id FROM Users WHERE Number=" + UserSettingsStore.getLong(SettingKey.UserExt);
		// Joins Chats to Groups, keeps that user's chats with an empty PrettyName, orders them
		// newest Date first, and returns each Groups Number.
		String select2 = "SELECT " + ChatDatabaseHelper.joinWithDot("Groups", "Number") + 
				" FROM Chats, Groups WHERE " + ChatDatabaseHelper.joinWithDot("Chats", "UserID") + " IN (" + select + ")" +
				" AND " + ChatDatabaseHelper.joinWithDot("Chats", "GroupID") + "=" + ChatDatabaseHelper.joinWithDot("Groups", "_id") +
				" AND " + ChatDatabaseHelper.joinWithDot("Chats", "PrettyName") + "=''" +
				" ORDER BY " + ChatDatabaseHelper.joinWithDot("Chats", "Date") + " DESC;";
		Cursor cursor = ChatDatabaseHelper.getInstance().getWritableDatabase().rawQuery(select2, null);
		
		// Reads at most five results. With three results, rows 0 to 2 are filled and rows 3 and 4
		// are set GONE.
		for(int i=0;i<5;i++) {		
			if(cursor.moveToNext()) {
				long userId = 0;
				String number = cursor.getString(0);
				// The converted number is what a tap sends to; the raw number is used for the
				// lookups below.
				recentNumbers.add(CallSignaling.callState.toInternationalNumber(number));
				
				String name = Session.getContactName(number, true);
				nameViews.get(i).setText(name);
				avatarViews.get(i).setTag("R" + new Random(System.currentTimeMillis()));
				long contactId = Session.getContactIdByNumber(number);
				if (StringUtils.isNotEmpty(number)) {
	                // userId stays 0 when the number is empty or its user id fails to parse; the
	                // parse exception is swallowed.
	                try{
	                	userId = Long.parseLong(Session.getUserIdByNumber(number));
	                }catch(Exception e) {}
				}
				
				// The avatar is set in layers, each replacing the last: the default image, then a
				// name-based avatar if a name exists, then a contact photo or profile picture.
				avatarViews.get(i).setImageBitmap(defaultAvatar);
                if(StringUtils.isNotEmpty(name)) {
                	avatarViews.get(i).setImageBitmap(Session.getAvatarForNumber(name));
                }

                // Contact ids above 1 load the photo asynchronously through ContactPhotoTask.
                // Otherwise the profile picture for userId is loaded on this thread and applied
                // only if the result is not null.
                if(contactId > 1) {
                    ContactPhotoTask contactPhotoTask = new ContactPhotoTask(activity, avatarViews.get(i));
                    contactPhotoTask.execute(contactId);
                }else {
                	Bitmap profilePic = Session.createRoundedBitmap(Session.loadProfilePicture(activity, userId));
                    if(profilePic != null) {
                    	avatarViews.get(i).setImageBitmap(profilePic);
                    }
                }
                
                // Only filled rows get a listener, and each listener captures its index i.
                rowLayouts.get(i).setOnClickListener(new RecentContactClickListener(this, i));
			}else {
				rowLayouts.get(i).setVisibility(View.GONE);
			}
		}
	}
}
