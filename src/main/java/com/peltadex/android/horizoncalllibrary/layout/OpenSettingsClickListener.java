/*
 * Opens SettingsMainActivity. The intent is built from the clicked view's context, but the
 * activity is started from the owning MessagesActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View;

class OpenSettingsClickListener implements View.OnClickListener
{
    OpenSettingsClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    @Override
    public void onClick(final View v)
    {
        final Intent i = new Intent(v.getContext(), SettingsMainActivity.class);
        activity.startActivity(i);
    }
}
