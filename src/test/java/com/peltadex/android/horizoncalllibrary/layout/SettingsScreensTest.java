package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.CallManagerBinder;
import com.peltadex.android.horizoncalllibrary.EthereumWallet;
import com.peltadex.android.horizoncalllibrary.LinkState;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Settings tab's rows open their screens (settings, SIM linking), the settings screen's rows
 * open About (whose rows open the about page and the EULA), Privacy and Recordings, and the privacy toggles store their settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private static String clickAndGetStarted(Activity activity, View row) {
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void settingsTabRowsOpenTheirScreens() {
		Session.init(RuntimeEnvironment.getApplication());
		Strings.load(RuntimeEnvironment.getApplication());
		UserSettingsStore.setBoolean(SettingKey.AllowSimLinking, true);
		UserSettingsStore.setString(SettingKey.SimLinkingState, LinkState.None.getCode());
		// Robolectric binds services with a null binder unless given one.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), CallManager.class), new CallManagerBinder(null));
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		SettingsFragment fragment = new SettingsFragment();
		main.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View settings = fragment.getView();

		assertEquals(SettingsMainActivity.class.getName(), clickAndGetStarted(main, settings.findViewById(ViewIds.tableRowSettings)));
		View linkSim = settings.findViewById(ViewIds.tableRowLinkSim);
		assertEquals(View.VISIBLE, linkSim.getVisibility());
		linkSim.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LinkSimActivity.class.getName(), next.getComponent().getClassName());
		// not linked yet: the SIM screen offers the request
		LinkSimActivity sim = Robolectric.buildActivity(LinkSimActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, sim.findViewById(ViewIds.layoutRequestLinkSim).getVisibility());
		assertEquals(View.GONE, sim.findViewById(ViewIds.layoutActivateLinkSim).getVisibility());
	}

	@Test
	public void keystoreRowOnlyWithAStoredWallet() {
		Session.init(RuntimeEnvironment.getApplication());
		Strings.load(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), CallManager.class), new CallManagerBinder(null));
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		SettingsFragment fragment = new SettingsFragment();
		main.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertEquals(View.GONE, fragment.getView().findViewById(ViewIds.tableRowKeystoreManager).getVisibility());

		// a wallet made at registration is stored as the wallet page gave it
		new Gson().fromJson("{\"address\":\"52908400098527886e0f7030069857d2e4169ee7\",\"crypto\":{},\"id\":\"e13b2\",\"version\":3}",
				EthereumWallet.class).saveKeystore(main);
		fragment = new SettingsFragment();
		main.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		View row = fragment.getView().findViewById(ViewIds.tableRowKeystoreManager);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		Activity keystore = Robolectric.buildActivity(ManageKeystoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("0x52908400098527886e0f7030069857d2e4169ee7", ((TextView) keystore.findViewById(ViewIds.tvWalletID)).getText().toString());
	}

	@Test
	public void settingsScreenRowsOpenAboutAndPrivacy() {
		Session.init(RuntimeEnvironment.getApplication());
		Strings.load(RuntimeEnvironment.getApplication());
		SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();

		assertEquals(SettingsAboutActivity.class.getName(), clickAndGetStarted(activity, activity.findViewById(ViewIds.tableRowAbout)));
		assertEquals(SettingsPrivacyActivity.class.getName(), clickAndGetStarted(activity, activity.findViewById(ViewIds.tableRowPrivacySettings)));

		// About's rows open the about page and the EULA, each its own
		SettingsAboutActivity about = Robolectric.buildActivity(SettingsAboutActivity.class).setup().get();
		assertEquals(WebViewActivity.class.getName(), clickAndGetStarted(about, about.findViewById(ViewIds.linearLayoutAbout)));
		assertEquals(about.getString(StringResourceIds.about_page), WebViewActivity.url);
		assertEquals(WebViewActivity.class.getName(), clickAndGetStarted(about, about.findViewById(ViewIds.textViewViewEula)));
		assertEquals(about.getString(StringResourceIds.eula_page), WebViewActivity.url);
	}

	@Test
	public void recordingsRowOpensTheRecordingsScreen() {
		Session.init(RuntimeEnvironment.getApplication());
		Strings.load(RuntimeEnvironment.getApplication());
		UserSettingsStore.setBoolean(SettingKey.RecordingEnabled, true);
		SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();

		// no call was recorded yet: the recordings folder doesn't exist
		assertEquals(SettingsRecordingActivity.class.getName(), clickAndGetStarted(activity, activity.findViewById(ViewIds.tableRowRecordings)));
	}

	@Test
	public void privacyTogglesStoreTheirSettings() {
		Session.init(RuntimeEnvironment.getApplication());
		Strings.load(RuntimeEnvironment.getApplication());
		UserSettingsStore.setBoolean(SettingKey.CaptureSMS, true);
		SettingsPrivacyActivity activity = Robolectric.buildActivity(SettingsPrivacyActivity.class).setup().get();

		activity.findViewById(ViewIds.toggleButtonCaptureSMS).performClick();
		assertFalse(UserSettingsStore.getBoolean(SettingKey.CaptureSMS));
		activity.findViewById(ViewIds.toggleButtonShareOnlineStatus).performClick();
		assertTrue(UserSettingsStore.getBoolean(SettingKey.ShareOnlineStatus));
	}

	@Test
	public void gpsFieldsShowPointDecimalsThatTheSaveReadsInACommaLocale() {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Session.init(RuntimeEnvironment.getApplication());
			Strings.load(RuntimeEnvironment.getApplication());
			UserSettingsStore.setFloat(SettingKey.GPSLatitude, 51.5074f);
			Robolectric.buildActivity(SettingsCallActivity.class).setup();
			assertEquals("51.51", SettingsCallActivity.latitudeEditText.getText().toString());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void closingTheCallSettingsKeepsAnUneditedCoordinateAndStoresAnEditedOne() {
		Session.init(RuntimeEnvironment.getApplication());
		Strings.load(RuntimeEnvironment.getApplication());
		UserSettingsStore.setFloat(SettingKey.GPSLatitude, 51.5074f);
		UserSettingsStore.setFloat(SettingKey.GPSLongitude, -0.1278f);
		Robolectric.buildActivity(SettingsCallActivity.class).setup().destroy();
		assertEquals(51.5074f, UserSettingsStore.getFloat(SettingKey.GPSLatitude), 0f);

		ActivityController<SettingsCallActivity> screen = Robolectric.buildActivity(SettingsCallActivity.class).setup();
		SettingsCallActivity.longitudeEditText.setText("-0.5");
		screen.destroy();
		assertEquals(51.5074f, UserSettingsStore.getFloat(SettingKey.GPSLatitude), 0f);
		assertEquals(-0.5f, UserSettingsStore.getFloat(SettingKey.GPSLongitude), 0f);
	}
}
