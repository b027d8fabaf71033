/*
 * Shows ContactEntry rows for an AbbeyContactFilter's suggestions and writes a chosen contact back
 * into that filter's views. getView fills one shared ContactViewHolder for the row being bound. It
 * shows the Session avatar, starts a ContactPhotoTask for the contact id, shows the number without
 * spaces and colours its start up to the last filter match. Each row's layout gets a
 * ContactClickListener2, whose click calls fillSelectedContact to set the filter's name and number
 * and hide the suggestion list.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.account.ContactEntry;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactPhotoTask;
import com.peltadex.android.horizoncalllibrary.layout.ListItemType;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.util.List;
import java.util.Random;

/**
 * List adapter showing the contacts suggested by the contact filter.
 */
public class SuggestedContactAdapter extends ArrayAdapter<ContactEntry>
{
	/**
	 * One holder for the whole adapter, refilled on every getView call rather than kept per row,
	 * so its fields describe only the row bound last.
	 */
	ContactViewHolder holder = new ContactViewHolder(this);
	protected LayoutInflater inflater;

	/**
	 * Initialise with the filter that owns the list and the contacts to show.
	 * @param abbeyContactFilter 
	 * @param context
	 */
	public SuggestedContactAdapter(AbbeyContactFilter abbeyContactFilter, Context context, List<ContactEntry> itemList)
	{
		super(context, LayoutResources.suggested_contacts_list_item, itemList);
		
		this.filter = abbeyContactFilter;

		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Owner whose nameView, filterEdit and contactList are written by fillSelectedContact.
	 */
	final AbbeyContactFilter filter;

	protected void highlightPrefix(TextView textView, String phoneNumber) 
	{
		// colour the phone number up to the end of the lastFilter match
		int afterPrefix = phoneNumber.indexOf(AbbeyContactFilter.lastFilter) + AbbeyContactFilter.lastFilter.length(); 

		// indexOf gives -1 when lastFilter is absent, so afterPrefix is then the filter's length
		// minus 1. For filter '207' in '00447207', it is 5+3=8 and the whole number is coloured.
		// When the check fails, the plain text set by getView stays.
		if (afterPrefix < phoneNumber.length()+1)
		{
			Spannable spannableText = Spannable.Factory
					.getInstance().newSpannable(phoneNumber);

			spannableText.setSpan(new ForegroundColorSpan(
					AbbeyContactFilter.topNavColor), 0, afterPrefix,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			textView.setText(spannableText);
		}
	}

	protected void fillSelectedContact(String phoneNumber, String displayName)
	{
		// Clearing the edit text and then appending replaces its text with the chosen number.
		// INVISIBLE hides the list but keeps its layout space.
		filter.nameView.setText(displayName);
		filter.filterEdit.setText("");
		filter.filterEdit.append(phoneNumber);

		filter.contactList.setVisibility(View.INVISIBLE);
	}

	public int getViewTypeCount() 
	{
		// Every row reports LIST_ITEM, but the count covers every ListItemType value.
		return ListItemType.values().length;
	}

	public int getItemViewType(int postion) 
	{
		return ListItemType.LIST_ITEM.ordinal();
	}

	/**
	 * Display a matching contact; clicking it fills in the filter's number and name
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;

		// A row the list passes back is reused; only a missing row is inflated.
		if (row == null)
		{
			row = inflater.inflate(LayoutResources.suggested_contacts_list_item, parent, false);
		}

		// Views are looked up again on every bind because the shared holder is not tied to any
		// row.
		holder.contactLayout = (RelativeLayout) row.findViewById(ViewIds.linearLayoutContact);
		holder.displayNameView = (TextView) row.findViewById(ViewIds.textViewDisplayName);
		holder.phoneNumberView = (TextView) row.findViewById(ViewIds.textViewPhoneNumber);
		holder.contactIdView = (TextView) row.findViewById(ViewIds.textViewContactId);
		holder.contactImageView = (ImageView) row.findViewById(ViewIds.imageViewContact);
		holder.userImageView = (ImageView) row.findViewById(ViewIds.imageViewUser);

		ContactEntry contactEntry = super.getItem(position);

		long contactId = contactEntry.getContactId();
		String displayName = contactEntry.getDisplayName();
		// Spaces are removed before the number is shown, highlighted and given to the click
		// listener, so the filter gets the compact number.
		String phoneNumber = contactEntry.getPhoneNumber().replace(" ", "");

		// set a random tag on the holder's image view
		holder.contactImageView.setTag("R" + new Random(System.currentTimeMillis()));

		// The Session avatar shows at once; the ContactPhotoTask started next gets the same image
		// view and the contact id.
		Bitmap avatarBitmap = Session.getAvatarForNumber(displayName);
		holder.contactImageView.setImageBitmap(avatarBitmap);

		try {
			ContactPhotoTask photoLoaderTask = new ContactPhotoTask(MainActivity.getInstance(), holder.contactImageView);
			photoLoaderTask.execute(new Long[] { contactId });
		} catch (Exception e) {
			Session.logError("AbbeyContactFilter", "Failed to call bitmap loader task. " + e);
		}

		// Hidden on every bind, so a reused row does not keep an earlier state.
		holder.userImageView.setVisibility(View.INVISIBLE);

		// parse the number as a user id; the result is not used
		if ((contactId > -1) && (StringUtils.isNotEmpty(phoneNumber))) 
		{
			try
			{
				Long.parseLong(Session.userHost(phoneNumber));
			}
			catch (Exception ee) {}
		}

		holder.contactIdView.setText(contactId + "");
		holder.displayNameView.setText(displayName);
		holder.phoneNumberView.setText(phoneNumber);

		// shade the matched prefix of the phone number
		highlightPrefix(holder.phoneNumberView, phoneNumber);

		// A new listener on each bind holds this row's current number and name, so a reused row
		// passes on the contact it now shows.
		holder.contactLayout.setOnClickListener(new ContactClickListener2(this, phoneNumber, displayName));

		return row;
	}
}
