/*
 * Runs a user-id lookup in the background while the contact screen's refresh button spins, then
 * applies the results. Each positive id marks both the id and its normalized alias as app users
 * with status 1 and shows their last-seen state. A non-positive id sets status 0 on the id and
 * alias, but only for those already known as app users. onPreExecute starts the spin and
 * applyResults stops it, then reports whether any user was found and redraws the shared contact
 * list.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.IdLookupTask;
import com.peltadex.android.horizoncalllibrary.CallSession;

public class ContactUpdateTask extends IdLookupTask
{
    protected float startAngle = 0.0f;
    /**
     * With 1800 degrees per 3000 ms cycle, the button makes five full turns every three seconds.
     */
    protected float endAngle = 1800.0f;
    protected long duration = 3000;
    protected RotateAnimation spinAnimation;
    final ViewContactActivity activity;

    public ContactUpdateTask(ViewContactActivity act, Long ... values)
    {
        super(values);
        activity = act;
        // The pivot sits at 0.5 of the view's own width and height, so the button turns about its
        // centre; a repeat count of -1 keeps it turning until clearAnimation.
        spinAnimation = new RotateAnimation(startAngle, endAngle, 
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(duration);
        spinAnimation.setRepeatCount(-1);
    }

    protected void applyResults(long[] results)
    {
        super.onPostExecute(results);

        activity.deselectAll();

        boolean found = false;

        if (results != null)
        {
            // Results are matched to contactEntries by index, so entry i must exist for every
            // result i.
            for (int i = 0; i < results.length; i++)
            {
                String id = String.valueOf(results[i]);
                String alias = Session
                        .normalizeNumber(String.valueOf(Session.getAliasForUserExt(results[i])));

                // Only ids above zero count as found; with results {5, 0}, only id 5 and its alias
                // are marked status 1 and found becomes true.
                if (results[i] > 0)
                {
                    Session.addNumberToAppUsers(id);
                    Session.updateUserStatus(id, 1);
                    activity.showLastSeen(new String[] {id});
                    Session.addNumberToAppUsers(alias);
                    Session.updateUserStatus(alias, 1);
                    activity.showLastSeen(new String[] {alias});

                    found = true;
                }
                else
                {
                    if (Session.isAppUser(id))
                        Session.updateUserStatus(id, 0);
                    if (Session.isAppUser(alias))
                        Session.updateUserStatus(alias, 0);
                }

                Session.getLastSeen(activity.contactEntries.get(i).getNumber());
            }
        }

        activity.refreshStatusButton.clearAnimation();

        activity.handleRefresh(found);

        // The adapter is static and may be null, so the list is only redrawn once an adapter
        // exists.
        if (ViewContactActivity.contactAdapter != null)
            ViewContactActivity.contactAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(long[] result)
    {
        applyResults(result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        activity.refreshStatusButton.startAnimation(spinAnimation);
    }

}
