/*
 * Looks up ids for the activity's contact numbers while the refresh-status button spins, then
 * records which numbers belong to app users. applyResults first clears the selection. Each
 * positive id and its formatted alias are marked as app users with status 1 and shown as last
 * seen. Non-positive ids that are already known app users are reset to status 0. It then stops the
 * spin, reports whether any id was positive and refreshes the numbers list.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.IdLookupTask;

public class ContactUpdateTask2 extends IdLookupTask {
	final ContactHistoryActivity activity;
	protected float startDegrees = 0;
	protected float endDegrees = 1800;
	protected long animationDuration = 3000;


	/**
	 * Fields initialise in declaration order, so this uses 0 and 1800 degrees: five turns about
	 * the button's centre every 3000 ms, repeated until clearAnimation.
	 */
	protected RotateAnimation spinAnimation = new RotateAnimation(startDegrees, endDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	public ContactUpdateTask2(final ContactHistoryActivity a, final Long... params) {
		super(params);
		activity = a;
		spinAnimation.setDuration(animationDuration);
		spinAnimation.setRepeatCount(Animation.INFINITE);

	}

	protected void applyResults(final long[] i) {
		super.onPostExecute(i);
		activity.clearNumberSelection();
		boolean selected = false;
		if (i != null) {
			for (int c = 0; c < i.length; c++) {
				final String s = String.valueOf(i[c]);

				final String alias = Session.formatNumber(Session.getAliasForUserExt(i[c]));

				if (i[c] > 0) {
					Session.addNumberToAppUsers(s);
					Session.updateUserStatus(s, 1);
					activity.displayLastSeen(new String[] { s });

					Session.addNumberToAppUsers(alias);
					Session.updateUserStatus(alias, 1);
					activity.displayLastSeen(new String[] { alias });
					selected = true;
				} else {
					if (Session.isAppUser(s))
						Session.updateUserStatus(s, 0);
					if (Session.isAppUser(alias))
						Session.updateUserStatus(alias, 0);
				}
				// Result position c is matched to contactEntries entry c, so that list must be at
				// least as long as the result.
				Session.getLastSeen(activity.contactEntries.get(c).getNumber());
			}
		}
		activity.refreshStatusButton.clearAnimation();
		activity.onCheckStatusChanged(selected);

		if (ContactHistoryActivity.numbersAdapter != null)
			ContactHistoryActivity.numbersAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPostExecute(final long[] i) {
		applyResults(i);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.refreshStatusButton.startAnimation(spinAnimation);
	}
}
