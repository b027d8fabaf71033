/*
 * Finds the on-screen row of a list whose items are cursors by matching a message id against each
 * visible row's _id column, then applies view profiles to that row. The first and last index
 * arguments are passed through but not used: the search uses the list's current visible positions.
 * A message scrolled out of view gives null, and configureRow then does nothing.
 */
package com.peltadex.android.horizoncalllibrary.listtask;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.viewprofile.ViewProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.ViewProfileBinder;

import java.util.ArrayList;

public class RowViewHelper {

	private static final String logTag = RowViewHelper.class.getName();

	public static View findRowView(long localMessageId, ListView listView, int firstVisibleIndex, int lastVisibleIndex){

		if (listView == null) {
			throw new IllegalArgumentException("ListView cannot be null when getting row view.");
		}
	
		View rowView = null;
		long messageId = 0;
		Cursor msgCursor = null;

		// Find the visible row whose cursor holds the given message id
		for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
			msgCursor = (Cursor)listView.getItemAtPosition(i);
			if (msgCursor != null && !msgCursor.isClosed()) {
				messageId = msgCursor.getLong(msgCursor.getColumnIndex("_id"));
				if (msgCursor != null && !msgCursor.isClosed() && localMessageId == messageId) {
					// getChildAt counts from the first visible row, so position 12 with first
					// visible position 10 is child 2.
					rowView = listView.getChildAt(i-listView.getFirstVisiblePosition());
					break;
				}
			}
		}

		return rowView;
	}
	
	public static void configureRow(long localMessageId, ListView listView, int firstVisibleIndex, int lastVisibleIndex, ArrayList<ViewProfile> profiles) {
		
		View rowView = null;
		rowView = findRowView(localMessageId, listView, firstVisibleIndex, lastVisibleIndex);
		
		if(rowView != null){
			try {
				
				ViewProfileBinder binder = new ViewProfileBinder(rowView, profiles);
				binder.applyProfiles();
				
			} catch (IllegalArgumentException e) {
				Session.logError(logTag, "Tried to configure a null view...", e);
			}
		}
	}
}
