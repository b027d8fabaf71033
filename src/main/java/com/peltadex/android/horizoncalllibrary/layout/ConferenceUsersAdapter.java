/*
 * Renders the conference participants, a list of AccountKey entries, as rows with name, number,
 * contact id and photo. For each row, getView looks up a contact id through Session, rewrites a
 * leading 00 to +, and shows the app-user badge for app users and for the row matching the user's
 * own extension. It also hides the number line when the number equals the display name. The photo
 * starts as a generated avatar and is then replaced either in the background by ContactPhotoTask
 * or directly from a loaded profile picture.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.account.AccountKey;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactPhotoTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ConferenceUsersAdapter extends ArrayAdapter<AccountKey> {

	public ConferenceUsersAdapter(final ConferenceUsersActivity activity,
			final Context context, ArrayList<AccountKey> users) {
		super(context, LayoutResources.conference_user_list_item, users);
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.users = users;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call and every view is looked up again, whether or not
		// the row view is recycled.
		ConferenceUserViewHolder holder = new ConferenceUserViewHolder(activity);
		
		if(convertView == null){
			convertView = inflater.inflate(LayoutResources.conference_user_list_item, parent, false);
		}
		holder.layout = (RelativeLayout) convertView
		.findViewById(ViewIds.linearLayoutContact);
		holder.nameView = (TextView) convertView
				.findViewById(ViewIds.textViewContactDisplayName);
		holder.numberView = (TextView) convertView.findViewById(ViewIds.textViewContactPhoneNumber);
		holder.idView = (TextView) convertView.findViewById(ViewIds.textViewContactId);
		holder.checkBox = (CheckBox) convertView
				.findViewById(ViewIds.checkboxSelected);
		holder.photoView = (ImageView) convertView
				.findViewById(ViewIds.imageViewContact);
		holder.userPhotoView = (ImageView) convertView
		.findViewById(ViewIds.imageViewUser);
		convertView.setTag(holder);
	
		AccountKey user = users.get(position);
		String displayName = user.getDisplayValue();
		String number = user.getName();
		
		// The contact id is looked up with the number as stored, before the 00 prefix is rewritten
		// below.
		Long contactId = Session.getContactIdByNumber(number);
		// For example, 004412345 becomes +4412345; replaceFirst takes a regex, but "00" matches
		// only the literal two zeros at the start.
		if(number.startsWith("00")){
			number = number.replaceFirst("00", "+");
		}
		holder.nameView.setText(displayName);
		holder.numberView.setText(number);
		// String concatenation turns a null id into the text "null".
		holder.idView.setText(contactId + "");
		
		// The user's own number is + followed by the stored extension, so extension 4412345 gives
		// +4412345, which is compared with the rewritten number.
		String myNumber = "+" + UserSettingsStore.getLong(SettingKey.UserExt);
		if(Session.isAppUser(number))
			holder.userPhotoView.setVisibility(View.VISIBLE);
		else
			holder.userPhotoView.setVisibility(View.INVISIBLE);
		// Highlight the row of the current user
		if(number.equalsIgnoreCase(myNumber)){
			// The current user's row gets the light grey background and the badge even when
			// isAppUser returned false for that number.
			int backgroundColor = getContext().getResources().getColor(ColorResources.LightGrey);
			holder.layout.setBackgroundColor(backgroundColor);
			holder.userPhotoView.setVisibility(View.VISIBLE);
		}
		
		// Both sides are in their final form here, so a display value of +4412345 hides a number
		// that was stored as 004412345.
		if(displayName.equalsIgnoreCase(number))
			holder.numberView.setVisibility(View.GONE);
		else
			holder.numberView.setVisibility(View.VISIBLE);
		
		// Each call tags the photo view with "R" plus the default toString of a newly created
		// Random object.
		holder.photoView.setTag("R"
				+ new Random(System.currentTimeMillis()));
		
		// contact_Id stays 0 when the number is empty or when the Session lookup cannot be parsed
		// as a long; the exception is swallowed.
		long contact_Id = 0;
		if(StringUtils.isNotEmpty(number))
			try {
				contact_Id = Long.parseLong(Session.getContactIdString(number));
			} catch (Exception e) {

			}
	
		
		// The avatar generated from the display name is written to the shared static
		// ConferenceUsersActivity.defaultAvatar for every row and shown as a placeholder.
		ConferenceUsersActivity.defaultAvatar = Session.getAvatarForNumber(displayName);
		holder.photoView.setImageBitmap(ConferenceUsersActivity.defaultAvatar);
		
			// Ids above 1 load the contact photo asynchronously; otherwise the profile picture for
			// contact_Id is loaded on this thread and replaces the avatar only when rounding
			// produces a bitmap.
			if (contactId > 1) {
				(new ContactPhotoTask(activity, holder.photoView)).execute(new Long[]
						{ contactId });
			}else{
				Bitmap disp = Session.loadProfilePicture(this.activity, contact_Id);
				Bitmap rounded = Session.createRoundedBitmap(disp);
				if (rounded != null) {
					holder.photoView.setImageBitmap(rounded);
				}
			}
		
		return convertView;
	}

	protected ArrayList<AccountKey> users;
	final ConferenceUsersActivity activity;
	protected List<String> numbers = new ArrayList<String>();
	protected LayoutInflater inflater;
	protected Context context;

}
