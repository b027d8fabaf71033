/*
 * Shows a three-button dialog for adding a conference participant: cancel, add an app user, or add
 * a phone contact. createView wires each button to a click handler that wraps this dialog. Each
 * add path launches its own activity and passes along the isLineCall flag given to the
 * constructor.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.layout.ConferenceAddContactActivity;
import com.peltadex.android.horizoncalllibrary.layout.ConferenceAddUserActivity;

public class AddConferenceUserDialog extends MessageDialog {

    protected Button cancelButton;
    protected Button addAppUserButton;
    protected Button addContactButton;
    protected boolean isLineCall = false;


    /**
     * Passes an empty title and message to the base dialog, because the layout from getLayoutId
     * supplies the visible content.
     */
    public AddConferenceUserDialog(Activity activity, boolean isLineCall) {
        super(activity, "", "");
        this.isLineCall = isLineCall;
    }


    @Override
    protected View createView() {
        View view = super.createView();
        // Buttons are only looked up and wired when the base class produced a view; a null view is
        // returned unchanged.
        if (view != null) {
            cancelButton = view.findViewById(ViewIds.buttonCancel);
            cancelButton.setOnClickListener(new FirstActionClickListener(this));
            addAppUserButton = view.findViewById(ViewIds.buttonAddAppUser);
            addContactButton = view.findViewById(ViewIds.buttonAddContactUser);
            addAppUserButton.setOnClickListener(new SecondActionClickListener(this));
            addContactButton.setOnClickListener(new ThirdActionClickListener(this));

        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return LayoutResources.abbey_dialog_add_conference_user;
    }


    public void dismissDialog() {
        dialog.dismiss();
    }

    protected void openAddUserActivity() {
        Intent intent = new Intent(activityRef.get(), ConferenceAddUserActivity.class);
        // openAddContactActivity uses the same extra key, so both target screens read the flag the
        // same way.
        intent.putExtra("ExtraIsLineCall", isLineCall);
        activityRef.get().startActivity(intent);
    }

    protected void openAddContactActivity() {
        Intent intent = new Intent(activityRef.get(), ConferenceAddContactActivity.class);
        intent.putExtra("ExtraIsLineCall", isLineCall);
        activityRef.get().startActivity(intent);
    }

}
