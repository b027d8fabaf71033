/*
 * Screen that asks whether the user's contacts may be uploaded, offering an OK button and a skip
 * text. onCreate reads the post-activation flag first. If the flag is already set, the screen
 * shows the bulk-upload confirmation wording and a Skip label. onCreate then attaches the allow
 * and deny listeners and sets the flag to true, so only a showing made while the flag is still
 * unset keeps the layout's default text. denyContactUpload stores false for the upload-allowed
 * setting.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class RequestContactUploadPermissionActivity extends HorizonActivity
{
  // the screen's code for the statistics
  {
    activityType = "I2";
  }

  protected TextView messageView;
  protected Button okButton;
  protected TextView skipView;

  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);

    setContentView(LayoutResources.request_contact_upload_permission);
    this.messageView = ((TextView)this.findViewById(ViewIds.request_permission_textview));
    this.okButton = ((Button)this.findViewById(ViewIds.request_ok_button));
    this.skipView = ((TextView)this.findViewById(ViewIds.dismiss_request_textview));

    // True once this screen has been created before, because onCreate sets it below.
    if (UserSettingsStore.getBoolean(SettingKey.AllowedUploadContactsPostAcivationSet))
    {
      this.messageView.setText(getResources()
        .getString(StringResourceIds.bulk_upload_request_confirmation));
      this.skipView.setText(getResources().getString(StringResourceIds.Text_Skip));
    }
    this.okButton.setOnClickListener(new ContactUploadAllowClickListener(this));
    this.skipView.setOnClickListener(new ContactUploadDenyClickListener(this));
    // Set after the check above, so this showing still uses the wording chosen from the earlier
    // value.
    UserSettingsStore.setBoolean(SettingKey.AllowedUploadContactsPostAcivationSet, true);
  }

  /**
   * Records that the user declined the upload, so the contact checks leave the contacts on the device.
   */
  static void denyContactUpload(RequestContactUploadPermissionActivity activity)
  {
    UserSettingsStore.setBoolean(SettingKey.AllowedUploadContacts, false);
  }
}
