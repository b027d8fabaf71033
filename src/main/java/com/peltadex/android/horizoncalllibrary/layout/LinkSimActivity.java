/*
 * Shows the SIM-linking screen and picks a request panel or an activation panel from the stored
 * SIM linking state. onCreate reads that state from UserSettingsStore. It shows the request panel
 * for None, the activation panel for Requested, and hides both for Linked or any other value. The
 * request, activate and back buttons each get a separate listener object that is given this
 * activity. A dialog explaining how the linked SIM number is used appears on every create. Views
 * and the running instance are kept in static fields, so they refer to the most recently created
 * screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.LinkState;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class LinkSimActivity extends HorizonActivity
{
    /**
     * Set in onCreate. It keeps pointing at the last created activity until another onCreate
     * replaces it.
     */
    protected static LinkSimActivity instance    = null;
    protected static LinearLayout    requestLinkLayout;
    protected static LinearLayout    activateLinkLayout;

    protected static Button          requestButton;
    protected static Button          activateButton;
    protected static EditText        requestEdit;
    protected static EditText        activateEdit;
    protected static Button          backButton;

    {
        // Instance initializer: it sets the inherited activityType while the object is being
        // constructed, before onCreate runs.
        activityType = "R4";
    }

    static final String TAG = LinkSimActivity.class.getName();

    /**
     * Closes the screen without setting a result. The View parameter lets it serve as a click
     * handler.
     */
    public void BackButtonClick(View v)
    {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.link_sim);
        instance = this;

        requestLinkLayout = (LinearLayout)findViewById(ViewIds.layoutRequestLinkSim);
        activateLinkLayout = (LinearLayout)findViewById(ViewIds.layoutActivateLinkSim);

        // The stored code is converted again for each comparison. None shows the request panel,
        // Requested shows the activation panel.
        if (LinkState.fromCode(UserSettingsStore.getString(SettingKey.SimLinkingState)) == LinkState.None)
        {
            requestLinkLayout.setVisibility(View.VISIBLE);
            activateLinkLayout.setVisibility(View.GONE);
        } else if (LinkState.fromCode(UserSettingsStore.getString(SettingKey.SimLinkingState)) == LinkState.Requested)
        {
            requestLinkLayout.setVisibility(View.GONE);
            activateLinkLayout.setVisibility(View.VISIBLE);
        } else if (LinkState.fromCode(UserSettingsStore.getString(SettingKey.SimLinkingState)) == LinkState.Linked)
        {
            requestLinkLayout.setVisibility(View.GONE);
            activateLinkLayout.setVisibility(View.GONE);
        } else
        {
            // Linked and any unrecognised state both hide both panels.
            requestLinkLayout.setVisibility(View.GONE);
            activateLinkLayout.setVisibility(View.GONE);
        }
        requestButton = (Button)findViewById(ViewIds.buttonRequestLinkSim);
        activateButton = (Button)findViewById(ViewIds.buttonActivateLinkSim);
        requestEdit    = (EditText)findViewById(ViewIds.editRequestLinkSim);
        activateEdit   = (EditText)findViewById(ViewIds.editActivateLinkSim);
        requestButton.setOnClickListener(new LinkSimClickListener(this));
        activateButton.setOnClickListener(new ActivateSimClickListener(this));
        
        backButton = (Button)findViewById(ViewIds.buttonSimLinkBack);
        backButton.setOnClickListener(new FinishActivityClickListener(this));

        // Shown on every onCreate, including when the activity is recreated after a configuration
        // change. Yes goes to EmptyDialogClickListener, and No, having no listener, just dismisses
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("SIM Link")
                .setMessage("Linking your SIM number allows you to make outbound calls showing your SIM Number as your caller-ID (So that non-Voxlane users know it’s you). It also lets other Voxlane users call and message you using your SIM Number. We only use this number for caller-ID and inbound routing purposes, and not for any marketing purposes. We also don’t share this number to third parties.  \n\nFor more details, see our Privacy Policy. https://voxlane.example/privacypolicy \n")
                .setPositiveButton(android.R.string.yes, new EmptyDialogClickListener(this))
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
