/*
 * On click, starts a TransferSelectionTask in upload-only mode with a progress indicator. It
 * uploads an empty array, so no selected number is passed in from here.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class TransferStartClickListener implements View.OnClickListener {
        final TransferUserActivity  activity;

        TransferStartClickListener(TransferUserActivity activity) {
          this.activity = activity;
        }

        @Override
        public void onClick(View v) {
          String[] selectedNumbers;
          TransferSelectionTask task;
          
          selectedNumbers = new String[0];
          task = new TransferSelectionTask(this.activity, TransferUserActivity.instance, true, true);
          task.uploadContacts(selectedNumbers);

        }

      }
