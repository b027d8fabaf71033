/*
 * Hosts the message conversation list in a top fragment container, and on tablets a bottom one.
 * onCreate stores the fragment manager, tablet flag and containers in static fields. It then
 * either relaunches MainActivity for messages when a saved flag asks for it, or shows the
 * conversation fragment if the user has any stored chats. showConversationFragment is static and
 * works through those fields, so it does nothing before onCreate sets the manager or after
 * onDestroy clears it. onSaveInstanceState writes the flag from MessagesActivity.isBusy, and the
 * next onCreate reads it back.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

public class MessageConversationsFragmentActivity extends HorizonActivity {

	public static Activity currentActivity = null;

	protected static FrameLayout topContainer;
	protected static FrameLayout bottomContainer;

	protected static boolean isTablet;

	protected static FragmentManager fragmentManager = null;
	protected static boolean fragmentToShow = false;

	{
		activityType = "A";
	}

	/**
	 * On phones the list goes in the top container: it is added the first time, then replaced once
	 * a fragment tagged TagConversationFragment exists. On tablets both branches make the bottom
	 * container visible and add a DialpadFragment under the TagMessagesActivity tag.
	 */
	public static void showConversationFragment() {
		if (fragmentManager != null) {

			Session.log("MessageContactsActivityGroup", "BackStack Count: "+ fragmentManager.getBackStackEntryCount());

			FragmentTransaction transaction = fragmentManager.beginTransaction();

			if (fragmentManager.findFragmentByTag("TagConversationFragment") == null) {
				if (isTablet) {
					bottomContainer.setVisibility(View.VISIBLE);
					transaction.add(ViewIds.fragment_content_bottom, new DialpadFragment(), "TagMessagesActivity");
				} else {
					transaction.add(ViewIds.fragment_content_top, new MessageConversationsFragment(), "TagConversationFragment");
				}
			} else {
				if (isTablet) {
					bottomContainer.setVisibility(View.VISIBLE);
					transaction.add(ViewIds.fragment_content_bottom, new DialpadFragment(), "TagMessagesActivity");
				} else {
					transaction.replace(ViewIds.fragment_content_top, new MessageConversationsFragment(),
							"TagConversationFragment");
				}
			}
			// Lets the transaction commit even after the activity's state has been saved, at the
			// cost of losing it if that saved state is later restored.
			transaction.commitAllowingStateLoss();
		}
	}

	public void ShowConversations(View view) {
		
		showConversationFragment();
		
	}

	/**
	 * Returns true as soon as one row joins Chats to the Users row whose Number equals the stored
	 * UserExt. Any database error is logged and counts as having no chats.
	 */
	protected boolean hasChats() {
		try {
			try {
				SQLiteDatabase db = ChatDatabaseHelper.getInstance().getWritableDatabase();
				long userExt = UserSettingsStore.getLong(SettingKey.UserExt);
				// userExt is a long, so the concatenated query text holds only digits and possibly
				// a minus sign.
				String query = "SELECT * FROM Chats, Users WHERE Users.Number=" + userExt + " AND Chats.UserID=Users._id";
				Cursor cc = db.rawQuery(query, null);

				if (cc.moveToFirst()) {
					return true;
				}
			} catch (Exception e) {
				MediaStorage.logException("Session", "SaveNumberToDb Exception", e);
			}

			return false;

		} finally {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		fragmentManager = getFragmentManager();
		isTablet = getResources().getBoolean(BooleanIds.isTablet);
		setContentView(LayoutResources.contact_fragment_display);
		topContainer = (FrameLayout) findViewById(ViewIds.fragment_content_top);
		bottomContainer = (FrameLayout) findViewById(ViewIds.fragment_content_bottom);

		// fragmentToShow is static, so without a saved value it keeps whatever an earlier instance
		// left, starting from false.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("SAVE_FRAGMENTTOSHOW")) {
				fragmentToShow = savedInstanceState.getBoolean("SAVE_FRAGMENTTOSHOW");
			}
		}

		if (fragmentToShow) {
			MainActivity.launch(MessagesActivity.instance, ActionType.MESSAGE, null, null);
		} else {
			if (hasChats()) {
				showConversationFragment();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared so the static showConversationFragment stops using this destroyed activity's
		// manager.
		fragmentManager = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves false while MessagesActivity is busy and true otherwise. A true value makes the
		// recreated activity launch through MainActivity instead of checking for chats.
		if (MessagesActivity.isBusy) {
			outState.putBoolean("SAVE_FRAGMENTTOSHOW", false);
		} else {
			outState.putBoolean("SAVE_FRAGMENTTOSHOW", true);
		}
	}




}
