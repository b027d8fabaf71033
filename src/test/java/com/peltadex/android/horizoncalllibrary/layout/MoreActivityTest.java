/*
 * Drives the More screen's contact sync under Robolectric. Once the session and strings are loaded
 * and the CallManager binding has a real binder, one click on the sync button must set
 * IsRebuildingDb and attach MoreActivity's shared rotate animation to the button. The test then
 * polls that flag, idling the main looper between sleeps so callbacks posted there can run, and
 * finally expects the contact database to be marked available.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.CallManagerBinder;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The More screen's sync control starts a contact rebuild, spinning the button until it is done. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	@Test
	public void syncContactsRebuildsTheContactTable() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Session.init(app);
		Strings.load(app);
		// Robolectric binds services with a null binder unless given one.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallManager.class), new CallManagerBinder(null));
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();

		activity.findViewById(ViewIds.buttonSyncContacts).performClick();
		assertTrue(UserSettingsStore.getBoolean(SettingKey.IsRebuildingDb));
		assertSame(MoreActivity.rotateAnimation, MoreActivity.syncContactsButton.getAnimation());

		// Waits at most 100 × 50 ms, about five seconds, and stops early once the flag clears; on
		// a timeout the loop just ends and the assertion after it fails.
		for (int i = 0; i < 100 && UserSettingsStore.getBoolean(SettingKey.IsRebuildingDb); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(UserSettingsStore.getBoolean(SettingKey.IsContactDbAvailable));
	}
}
