/*
 * Refreshes one new-item badge from the UI_Highlights chat table in the background. updateBadges
 * prunes older badge rows for an id, counts the rows that remain, and posts either a
 * BadgeViewUpdater or a BadgeHider to the activity's UI thread; both runnables read badgeView from
 * this task.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;

public class BadgeUpdateTask extends ActivityTask {
	private static final String logTag = BadgeUpdateTask.class.getName();
	final View badgeView;
	private Activity activity;

	public BadgeUpdateTask(Activity activity, View badgeView) {
		super(activity, false);
		this.activity = activity;
		this.badgeView = badgeView;
	}

	protected String updateBadges(String... params) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = ChatDatabaseHelper.getInstance().getWritableDatabase();
			// params[0] has the form "id:type", so "9:2" gives uid "9" and type "2". A missing
			// part throws, and the exception is only logged.
			String[] uids = params[0].split(":");
			String uid = uids[0];
			String BadgeType = uids[1];
			// Removes the rows for this id whose BadgeType differs from its newest row, so the
			// remaining rows share one type for the count below.
			cursor = db.rawQuery("DELETE FROM UI_Highlights WHERE uiId = ? AND BadgeType != "
					+ "(SELECT BadgeType FROM UI_Highlights WHERE uiId = ?"
					+ " ORDER BY Received DESC LIMIT 1);", new String[] { uid, uid });
			cursor.moveToFirst();
			// Only a requested type of "2" lets BadgeViewUpdater change the badge's text and
			// background; otherwise it only toggles visibility.
			TextView title = BadgeType.equals("2") ? (TextView) badgeView : null;
			cursor = db.rawQuery("SELECT COUNT(*), BadgeType FROM UI_Highlights WHERE uiId = ?", new String[] { uid });

			cursor.moveToFirst();
			final int total = cursor.getInt(0);
			if (total > 0 && activity != null) {

				int badgeType = cursor.getInt(1);

				// total is greater than 0 here, so the badge can be shown
				if (badgeType == Integer.parseInt(BadgeType) || (badgeType == 3 && Integer.parseInt(BadgeType) == 2)) {
					activity.runOnUiThread(new BadgeViewUpdater(this, badgeType, title, total, uid));
				} else {
					activity.runOnUiThread(new BadgeHider(this));
				}
			}
		} catch (Exception e) {
			Session.logError(logTag, "Failed to update NewItem Badges " + e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return updateBadges((String[]) params);
	}
}
