/*
 * Turns a contacts cursor into a sectioned list: an optional system contacts header, the system
 * contact rows, then a header row before each letter group, plus a side index of letter buttons.
 * initSections builds the section tables and the side index once, from the cursor. getCount,
 * getItemViewType, getItem and getView then map list positions to cursor rows by subtracting the
 * header rows that come before them. ContactsFragment statics such as systemContactCount, the list
 * view and the side index container are read throughout, including during construction. Bound rows
 * route taps to startContactActivity and long presses to the delete dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactPhotoTask;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class ContactsListAdapter extends CursorAdapter implements SectionIndexer {

	final String logTag = com.peltadex.android.horizoncalllibrary.layout.ContactsListAdapter.class.getName();
	/**
	 * Groups rows by SortName against the alphabet "#" plus A to Z; its section numbers key the
	 * tables below.
	 */
	private AlphabetIndexer indexer;
	/**
	 * Maps a section number to the list position of that section's header, for sections with
	 * non-system rows.
	 */
	private Map<Integer, Integer> sectionPositions;
	/**
	 * Holds the section numbers that have rows, in ascending order; its length is the number of
	 * letter headers.
	 */
	private int[] sectionStarts;
	/**
	 * Maps a section number to the count of header rows before that section's header, including
	 * the system contacts header.
	 */
	private SparseIntArray sectionOffsets;

	boolean itemsBound = false;

	protected LayoutInflater inflater;
	protected boolean viewCreated = false;



	/**
	 * Opens the contact view through the main activity; any failure is only logged.
	 */
	final void startContactActivity(final String contactId, final String contactName) {
		try {
			final Bundle b = new Bundle();
			b.putString("ARG_CONTACT_ID", contactId);
			b.putString("ARG_CONTACT_NAME", contactName);
			final Intent intent = new Intent(MainActivity.getInstance(), ViewContactActivity.class);
			intent.putExtras(b);
			MainActivity.instance.startActivity(intent);
		} catch (final Exception e) {
			Session.logError(logTag, "Error Selecting Contact", e);
		}
	}


	/**
	 * Builds the tables, then the side index that reads them. Example: system rows 0 and 1, rows 2
	 * to 4 under A (section 1) and rows 5 and 6 under C (section 3) give first rows {1:2, 3:5},
	 * offsets {1:1, 3:2} and header positions {1:3, 3:7}.
	 */
	protected void initSections(final Cursor cursor) {
		try {
			indexer = new AlphabetIndexer(cursor, cursor.getColumnIndexOrThrow("SortName"), "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			sectionPositions = new TreeMap<Integer, Integer>();
			sectionOffsets = new SparseIntArray();

			// Walks backwards over the non-system rows, so the last write for a section, the one
			// kept, is its first row.
			for (int i=super.getCount()-1;i>=ContactsFragment.systemContactCount;i--) {
				sectionPositions.put(indexer.getSectionForPosition(i), i);
			}

			// The TreeMap keys come out in ascending order, so j is how many headers come before
			// that section. For sections 0, 3, 5, the offsets are 0, 1, 2, plus one each when the
			// system contacts header leads the list.
			int j=0;
			sectionStarts = new int[sectionPositions.keySet().size()];
			for (final Integer i : sectionPositions.keySet()) {
				sectionOffsets.put(i, j + topHeaderCount());
				sectionStarts[j] = i.intValue();
				j++;
			}

			// Turns each first row into its header's position by adding the headers before it.
			for (final Integer i : sectionPositions.keySet()) {
				sectionPositions.put(i, sectionPositions.get(i) + sectionOffsets.get(i));
			}

			buildSideIndex();

			if (ContactsFragment.contactsListView != null) {
				ContactsFragment.contactsListView.setOnScrollListener(new SectionScrollListener(this));
			}

		} catch (final Exception e) {
			Session.logError(logTag, "Failed to create contacts list. " + e);
		}
	}







	/**
	 * Adds one letter view per indexer section, tagged with its header position for
	 * SectionClickListener.
	 */
	protected void buildSideIndex() {
		if (ContactsFragment.sideIndexContainer != null) {
			ContactsFragment.sideIndexContainer.removeAllViews();
		}
		final Object[] sections = indexer.getSections();
		if (sectionStarts.length == 0) {
			ContactsFragment.sideIndexContainer = ContactsFragment.sideIndexLayout;
		} else {
			TextView sectionView;
			for (int i=0;i < indexer.getSections().length;i++) {
				final Integer pos = sectionPositions.get(i);
				sectionView = (TextView) inflater.inflate(LayoutResources.side_index_item, null);
				final String sectionTitle = sections[i].toString();
				sectionView.setTag(pos);
				sectionView.setText(sectionTitle);
				sectionView.setOnClickListener(new SectionClickListener(this));
				sectionView.setOnTouchListener(new SectionTouchListener(this));
				if (ContactsFragment.sideIndexContainer != null) {
					ContactsFragment.sideIndexContainer.addView(sectionView);
					// Hiding empty letters keeps each child's index equal to its section number,
					// which SectionScrollListener uses, and stops taps on views with a null tag.
					if (pos == null) {
						sectionView.setVisibility(View.GONE);
					}
				}
			}

		}

	}


	public ContactsListAdapter(final Context context, final Cursor c) {
		super(context, c, 0);
		if (c != null) {
			inflater = LayoutInflater.from(context);
			initSections(c);
		}
	}

	@Override
	public void bindView(final View v, final Context context, final Cursor cursor) {
		ContactViewHolder2 holder = (ContactViewHolder2) v.getTag();
		if (holder == null) {
			final View view = newView(context,cursor,(ViewGroup) v);
			holder = (ContactViewHolder2) view.getTag();
		}


		// Get field values
		final int colContactId = cursor.getColumnIndex("ContactID");
		final int colDisplayName = cursor.getColumnIndex("DisplayName");
		final int colSortName = cursor.getColumnIndex("SortName");
		final int colIsAppUser = cursor.getColumnIndex("IsAppUser");
		final int colIsSystemContact = cursor.getColumnIndex("IsSystemContact");

		final long contactId = cursor.getLong(colContactId);
		final String contactName = cursor.getString(colDisplayName);
		final String sortName = cursor.getString(colSortName);
		final int isAppUser = cursor.getInt(colIsAppUser);
		final int isSystemContact = cursor.getInt(colIsSystemContact);

		final boolean userBadge = isAppUser == 0 ? false : true;
		final boolean isCustomerService = isSystemContact == 0 ? false : true;

		final String sContactId = String.valueOf(contactId);

		if (holder.itemType == ListItemType.HEADER_ITEM) {
			((TextView)v.findViewById(ViewIds.textViewHeaderText)).setText(contactName);
		} else {
			holder.photoView.setImageBitmap(Session.getAvatarForNumber(contactName));
			holder.photoView.setTag("R" + new Random(System.currentTimeMillis()));
			// Both branches show the badge only for app users and start a photo task for this id;
			// they differ only in order.
			if (itemsBound) {
				new ContactPhotoTask(MainActivity.getInstance(),holder.photoView).execute(new Long[]{contactId});
				if (userBadge) {
					holder.userBadge.setVisibility(View.VISIBLE);
				} else {
					holder.userBadge.setVisibility(View.INVISIBLE);
				}
			} else {
				if (userBadge) {
					holder.userBadge.setVisibility(View.VISIBLE);
				} else {
					holder.userBadge.setVisibility(View.INVISIBLE);
				}

				new ContactPhotoTask(MainActivity.getInstance(),holder.photoView).execute(new Long[]{contactId});
			}

			// System contacts get the bundled customer service image and no badge, which overrides
			// the steps above.
			if (isCustomerService) {
				final Resources res = context.getResources();
				final Bitmap csImg = BitmapFactory.decodeResource(res, DrawableIds.customer_service_avatar);
				holder.photoView.setImageBitmap(csImg);
				holder.userBadge.setVisibility(View.INVISIBLE);
			}

			holder.nameView.setText(contactName);
			holder.idView.setText(sContactId);

			// New listeners are made on each bind, so a reused row acts on the contact now bound
			// to it.
			holder.contentLayout.setOnClickListener(new ContactClickListener2(this,sContactId,contactName));

			holder.contentLayout.setOnLongClickListener(new ContactLongClickListener2(this,sContactId));
		}



	}

	/**
	 * One extra row per section, plus the system contacts header when system contacts exist. An
	 * empty cursor gives 0 even if sections were built.
	 */
	@Override
	public int getCount() {
		int count = 0;

		if (super.getCount() != 0) {
			count = super.getCount() + sectionStarts.length + topHeaderCount();
		}

		return count;
	}

	private int topHeaderCount() {
		return ContactsFragment.systemContactCount > 0 ? 1 : 0;
	}


	@Override
	public Object getItem(final int position) {
		return getItemViewType(position) == 0 ? super.getItem(position - (position > ContactsFragment.systemContactCount ? sectionOffsets.get(getSectionForPosition(position)) : 0) - 1) : null;
	}


	@Override
	public int getItemViewType(final int position) {
		// Position 0 is always a header. Positions 1 up to systemContactCount minus one are always
		// items. A later position is a header only when it equals its own section's header
		// position; in the example, position 2 falls in section 1, whose header is at 3, so it is
		// an item.
		if(((position <= 0) || (position >= ContactsFragment.systemContactCount)) && ((position == 0) || (position == getPositionForSection(getSectionForPosition(position))))) {
			return ListItemType.HEADER_ITEM.ordinal();
		} else {
			return ListItemType.LIST_ITEM.ordinal();
		}
	}

	/**
	 * For a section with rows, the indexer's first row plus its offset gives the header position;
	 * an empty section gets an offset of zero, the SparseIntArray default.
	 */
	@Override
	public int getPositionForSection(final int section) {
		int posTemp = 0;
		if (sectionOffsets.get(section, -1) != -1) {
			int j=0;
			for (final int i = sectionStarts.length;j < i;j++) {
				if (section <= sectionStarts[j]) {
					break;
				}
			}
			if (j == sectionStarts.length) {
				posTemp = getCount();
			} else {
				posTemp = indexer.getPositionForSection(sectionStarts[j]) + sectionOffsets.get(sectionStarts[j]);
			}
		} else {
			posTemp = indexer.getPositionForSection(section) + sectionOffsets.get(section);
		}

		return posTemp;
	}


	/**
	 * Returns the section of the last header at or before pos; earlier positions count as the
	 * first section, and with no sections the result is 0. With headers at 3 and 7, positions 3 to
	 * 6 give section 1 and 7 onward give section 3.
	 */
	@Override
	public int getSectionForPosition(final int pos) {
		int section = 0;
		final int i = sectionStarts.length;
		if (i > 0) {
			int x = 0;
			for (;x < i;x++) {
				if (pos < sectionPositions.get(sectionStarts[x])) {
					break;
				}
			}
			if (x == 0) {
				x=1;
			}
			section = sectionStarts[x-1];
		}
		return section;
	}

	@Override
	public Object[] getSections() {
		return indexer.getSections();
	}

	/**
	 * Ignores convertView, so every header is inflated anew and every item goes through newView
	 * and bindView.
	 */
	@Override
	public View getView(final int position,final View convertView,final ViewGroup parent) {
		View view = null;
		// The first letter header sits at position 3 in the example, or at 0 without system
		// contacts.
		if (position == ContactsFragment.systemContactCount + topHeaderCount()) {
			view = inflater.inflate(LayoutResources.contact_list_header, parent, false);
			final TextView headerText = ((TextView)view.findViewById(ViewIds.textViewHeaderText));
			headerText.setText((String) getSections()[getSectionForPosition(position)]);
		} else if(getItemViewType(position) == ListItemType.HEADER_ITEM.ordinal()) {
			view = inflater.inflate(LayoutResources.contact_list_header, parent, false);
			if ((position == 0) && (ContactsFragment.systemContactCount > 0)) {
				((TextView)view.findViewById(ViewIds.textViewHeaderText)).setText(parent.getResources().getString(StringResourceIds.System_Contacts_Header));
			} else {
				((TextView)view.findViewById(ViewIds.textViewHeaderText)).setText((String) getSections()[getSectionForPosition(position)]);
			}
		}
		else {
			itemsBound = true;
			// The cursor row is the position minus the earlier headers minus its own header.
			// Example: 8 - 2 - 1 gives row 5; for position 1, 1 - 0 - 1 gives row 0.
			view = super.getView(position - (position > ContactsFragment.systemContactCount ? sectionOffsets.get(getSectionForPosition(position)) : 0) - 1,null,parent);
		}

		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two ListItemType ordinals.
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(final int position) {
		return (this.getItemViewType(position) != ListItemType.HEADER_ITEM.ordinal());
	}


	/**
	 * Inflates a row, stores a holder on its tag and resets it to the default avatar with the
	 * badge hidden.
	 */
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		final int position = cursor.getPosition();

		viewCreated = true;

		ContactViewHolder2 holder = null;
		ImageView photo;


		final long contactId = cursor.getLong(0);

		final View inflatedView = inflater.inflate(LayoutResources.contacts_list_item,parent,false);
		holder = new ContactViewHolder2();
		holder.itemType = ListItemType.LIST_ITEM;
		holder.contentLayout = (RelativeLayout)inflatedView.findViewById(ViewIds.linearLayoutContact);

		holder.nameView = (TextView)inflatedView.findViewById(ViewIds.textViewContactDisplayName);

		holder.idView = (TextView)inflatedView.findViewById(ViewIds.textViewContactId);

		photo = (ImageView)inflatedView.findViewById(ViewIds.imageViewContact);
		holder.photoView = photo;
		final ImageView userBadge = (ImageView)inflatedView.findViewById(ViewIds.imageViewUser);
		holder.userBadge = userBadge;
		photo.setImageBitmap(ContactsFragment.default_avatar);
		holder.userBadge.setVisibility(View.INVISIBLE);

		inflatedView.setTag(holder);

		return inflatedView;
	}

	public void refresh() {
		MainActivity.instance.runOnUiThread(new RefreshRunnable(this));
	}
}
