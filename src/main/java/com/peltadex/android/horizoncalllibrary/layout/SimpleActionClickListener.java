/*
 * Click listener that forwards every tap on its view to the owning settings fragment's
 * onCreateFeature method.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SimpleActionClickListener implements OnClickListener {
        final SettingsFragment owner;

        SimpleActionClickListener(SettingsFragment settingsFragment) {
          owner = settingsFragment;
        }

        @Override
        public void onClick(View v) {
          owner.onCreateFeature();
        }
      }
