/*
 * Click handler for one row of an AdvertListAdapter list. It stores everything the adapter needs
 * about that row.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Every field is final and copied in the constructor, so a click reports the row's values as they
 * were when the listener was made. If the row is later rebound to other data, a new listener is
 * needed.
 */
class ContactRowClickListener implements android.view.View.OnClickListener {
	  final AdvertListAdapter rowHandler;
	  final View rowView;
	  final int position;
	  final long contactId;
	  final int kind;
	  final int groupIndex;
	  final int flags;
	  final boolean selected;
	  final String name;
	  final int count;
	  final int index;
	  final String label;
	  final String secondaryLabel;
	ContactRowClickListener(AdvertListAdapter rowHandler, View view, int position, long contactId, int kind, int groupIndex, int flags, boolean selected, String name, int count, int index, String label, String secondaryLabel) {
		  this.rowHandler = rowHandler;
		  this.rowView = view;
	      this.position = position;
	      this.contactId = contactId;
	      this.kind = kind;
	      this.groupIndex = groupIndex;
	      this.flags = flags;
	      this.selected = selected;
	      this.name = name;
	      this.count = count;
	      this.index = index;
	      this.label = label;
	      this.secondaryLabel = secondaryLabel;


	}



    @Override
    public void onClick(View v) {
      // Passes the stored values, unchanged and in constructor order, to the adapter, which
      // decides whether to act on them.
      rowHandler.playIfAllowed(rowView, position, contactId, kind, groupIndex, flags, selected, name, count, index, label, secondaryLabel);
    }
  }
