/*
 * Runs the top-up flows against StandIn, started fresh for each test with both of its listed ports
 * set to 0. Its client TLS is installed as the default for HttpsURLConnection.
 * topUpFromSettingsTab brings an install to the registered state and opens the top-up choice
 * screen. next builds whichever screen an activity last started, dialogText waits for a task's
 * message dialog and dismisses it, and await polls while idling the main looper. Each test presses
 * one payment button and checks the balance in CallSignaling.userAccount or the screen that was
 * started. The geofence test skips registration and hosts SettingsFragment directly.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.CallManagerBinder;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.DeviceActivationTask;
import com.peltadex.android.horizoncalllibrary.asynctask.RegisterTask;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.standin.StandIn;
import com.peltadex.android.horizoncalllibrary.standin.StandInTest;
import com.peltadex.android.horizoncalllibrary.standin.UnpaidBillingService;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;

import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Top-ups from the Settings tab of a registered install, against the stand-in's provisioning: the
 * tab's top-up row, the choice of top-ups the node's account record offers, then each top-up's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.peltadex.android.horizoncalllibrary.support.Speex", shadows = {StandInTest.NoSpeexLibrary.class,
		RealTabHost.class, RealTabHost.RealTabSpec.class})
public class TopUpTest {

	private StandIn standIn;

	@Before
	public void start() throws Exception {
		Properties ports = new Properties();
		ports.setProperty("standin.node", "0");
		ports.setProperty("standin.relay", "0");
		standIn = StandIn.start(ports);
		// Every HttpsURLConnection opened later in this JVM uses StandIn's TLS socket factory, so
		// the app's HTTPS requests are accepted by it.
		HttpsURLConnection.setDefaultSSLSocketFactory(standIn.clientTls().getSocketFactory());
	}

	@After
	public void stop() {
		// registrationThread is static and outlives the test, so it is stopped before StandIn goes
		// away underneath it.
		if (CallManager.registrationThread != null) {
			CallManager.registrationThread.stop();
		}
		standIn.stop();
	}

	private static void await(String what, Callable<Boolean> done) throws Exception {
		// Polls every 50 ms for at most 60 seconds, idling the main looper each round so results
		// the app posts to it can finish. done is checked before the first sleep, so a condition
		// that is already met returns at once.
		for (long end = System.currentTimeMillis() + 60000; !done.call(); Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
		}
	}

	/**
	 * Registers and activates an install as the registration screens do, lets CallManager register
	 * it at the node, and shows the configured app's Settings tab; returns the screen its top-up row
	 * opens.
	 */
	private Activity topUpFromSettingsTab() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// clear() drops flags left by an earlier test, such as AlreadyConfigured, so the
		// activation await starts from false; only the welcome flag is set, to skip that screen.
		app.getSharedPreferences("UserSettings", 0).edit().clear().putBoolean("HasSeenWelcomeScreen", true).commit();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// The country code and the number are passed separately, and codeFor looks the code up
		// under their concatenation, 44 followed by the number.
		new RegisterTask(main, "", "44", "7700900010").executeSafely(new String[0]);
		await("the code", () -> standIn.codeFor(447700900010L) != null);
		// Activation needs the code produced by registration, which is why the await on codeFor
		// comes first.
		new DeviceActivationTask(main, standIn.codeFor(447700900010L), "44", "7700900010").executeSafely(new String[0]);
		await("activation", () -> app.getSharedPreferences("UserSettings", 0).getBoolean("AlreadyConfigured", false));
		// Any registration thread left by activation is stopped and cleared, so it does not run
		// alongside the CallManager created next.
		if (CallManager.registrationThread != null) {
			CallManager.registrationThread.stop();
			CallManager.registrationThread = null;
		}
		// startCommand(0, 1) passes flags 0 and start id 1, which runs the service's start path;
		// the await below watches that path through RegisterRefreshCompleted.
		CallManager manager = Robolectric.buildService(CallManager.class).create().startCommand(0, 1).get();
		await("registration at the node", () -> app.getSharedPreferences("UserSettings", 0).getBoolean("RegisterRefreshCompleted", false));
		// Binding to CallManager now returns this registered service's binder, so the Settings tab
		// works with the same instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallManager.class), manager.onBind(null));

		// A second MainActivity is built now that the preferences say configured;
		// MainActivity.tabHost is static and so refers to this instance.
		main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// TabOrder supplies the settings tab's index, so the click follows that tab wherever it
		// sits.
		MainActivity.tabHost.getTabWidget().getChildTabViewAt(TabOrder.getInstance().getSettingsTab()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.getFragmentManager().findFragmentById(android.R.id.tabcontent).getView().findViewById(ViewIds.tableRowTopUp).performClick();
		return next(main);
	}

	/** The screen the activity started last, created and shown. */
	private static Activity next(Activity from) {
		// Idle first so a start posted by the click has been recorded; the activity must have
		// started a screen, because the intent's component is read without a check.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the message dialog a task shows, reads it and closes it with its button. */
	private static String dialogText() throws Exception {
		// The AtomicReference lets the lambda keep the dialog it finds, since captured locals must
		// be effectively final.
		AtomicReference<Dialog> shown = new AtomicReference<Dialog>();
		await("a message", () -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// Keeps the last showing dialog that has a textViewMessage; any other dialog
				// leaves the earlier choice in place.
				shown.set(dialog.isShowing() && dialog.findViewById(ViewIds.textViewMessage) != null ? dialog : shown.get());
			}
			return shown.get() != null;
		});
		String text = ((TextView) shown.get().findViewById(ViewIds.textViewMessage)).getText().toString();
		// The confirm click closes the dialog, so a later dialogText call cannot pick up this one
		// again.
		shown.get().findViewById(ViewIds.buttonConfirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	@Test
	public void voucherCreditsOnceAndUnknownIsRefused() throws Exception {
		// StandIn is given this voucher worth 5, which is why the credit is checked as before + 5.
		standIn.addVoucher("1234567812345678", 5);
		Activity choice = topUpFromSettingsTab();
		choice.findViewById(ViewIds.buttonSendVoucher).performClick();
		Activity voucher = next(choice);
		// The balance is read after registration, so the credit is measured from whatever the
		// account held at that point.
		float before = CallSignaling.userAccount.getBalance();

		((EditText) voucher.findViewById(ViewIds.editTextVoucherCode)).setText("1234567812345678");
		voucher.findViewById(ViewIds.buttonSendVoucher).performClick();
		// dialogText waits for the voucher task's answer, so the balance read next is the one
		// after the credit.
		dialogText();
		assertEquals(before + 5, CallSignaling.userAccount.getBalance(), 0.001);
		// The screen's balance label must match the account's own getBalanceText after the credit.
		assertEquals(CallSignaling.userAccount.getBalanceText(), ((TextView) voucher.findViewById(ViewIds.textViewCurrentBalanceAmount)).getText());

		// the same code again is no longer valid: refused, nothing credited
		((EditText) voucher.findViewById(ViewIds.editTextVoucherCode)).setText("1234567812345678");
		voucher.findViewById(ViewIds.buttonSendVoucher).performClick();
		// The refusal's wording is not checked, only that the balance is still before + 5.
		dialogText();
		assertEquals(before + 5, CallSignaling.userAccount.getBalance(), 0.001);
	}

	@Test
	public void cashuOpensItsCheckoutPage() throws Exception {
		Activity choice = topUpFromSettingsTab();
		choice.findViewById(ViewIds.buttonCashu).performClick();
		Activity cashu = next(choice);
		cashu.findViewById(ViewIds.buttonDenom1).performClick();
		// getNextStartedActivity consumes the queue, so a start of any other screen is dropped in
		// that round and the polling goes on.
		await("the checkout page", () -> {
			Intent next = shadowOf(cashu).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(WebViewActivity.class.getName());
		});
		// WebViewActivity.url is static, and it must begin with the checkout path on StandIn's
		// provisioning port.
		assertTrue(WebViewActivity.url.startsWith("https://127.0.0.1:" + standIn.provisioningPort() + "/topup/cashu/"));
	}

	@Test
	public void ecocashPaymentStaysPending() throws Exception {
		Activity choice = topUpFromSettingsTab();
		choice.findViewById(ViewIds.buttonEcocash).performClick();
		Activity ecocash = next(choice);
		float before = CallSignaling.userAccount.getBalance();
		// The denomination press ends in a message dialog, and the balance must then equal the
		// value read before the press.
		ecocash.findViewById(ViewIds.buttonDenom1).performClick();
		dialogText();
		assertEquals(before, CallSignaling.userAccount.getBalance(), 0.001);
	}

	@Test
	public void googlePurchaseUnpaidCreditsNothing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The billing bind intent, with its package, is mapped to UnpaidBillingService, so the
		// in-app purchase screen binds to that service.
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing, new ComponentName("com.android.vending", "InAppBillingService"),
				new UnpaidBillingService());
		Activity choice = topUpFromSettingsTab();
		float before = CallSignaling.userAccount.getBalance();
		choice.findViewById(ViewIds.buttonGoogleInAppPurchases).performClick();
		Activity google = next(choice);
		// Idle again so work posted after the screen was created has run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Play sells nothing unpaid: no product to buy, no purchase to consume, nothing credited
		assertEquals(View.VISIBLE, google.findViewById(ViewIds.textViewEmpty).getVisibility());
		assertEquals(0, ((ListView) google.findViewById(ViewIds.listViewProducts)).getCount());
		assertFalse(UserSettingsStore.getBoolean(SettingKey.HasPendingGooglePurchases));
		assertEquals(before, CallSignaling.userAccount.getBalance(), 0.001);
	}

	// Sets a GPS fix with accuracy 10, timed now, as the last known location that the geofence
	// check reads.
	private static void at(LocationManager locations, double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void restrictedZoneRefusesTopUpInsideAndOpensItOutside() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// No MainActivity is started in this test, so Session and Strings are loaded here by hand.
		Session.init(app);
		Strings.load(app);
		UserSettingsStore.setBoolean(SettingKey.AllowVoucherTopUp, true);
		// Two zones, each written as a bracketed triple that starts with latitude and longitude;
		// the first triple contains the fix given below for inside.
		UserSettingsStore.setString(SettingKey.RestrictedGPSZones, "[51.5,-0.1,10],[40.7,-74.0,5]");
		// A CallManagerBinder over null answers the fragment's bind to CallManager without
		// creating the service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallManager.class), new CallManagerBinder(null));
		// The granted permission and the enabled GPS provider let the fix set by at be read.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		SettingsFragment fragment = new SettingsFragment();
		// commitNow attaches the fragment synchronously, so getView is ready on the next line.
		main.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		// in London, inside the first zone: refused
		at(locations, 51.51, -0.12);
		fragment.getView().findViewById(ViewIds.tableRowTopUp).performClick();
		// dialogText also closes the refusal, so the second click is not hidden behind it.
		assertEquals(Strings.geoFenceRefusedMessage, dialogText());
		// in Paris, outside both: the top-up opens
		at(locations, 48.85, 2.35);
		fragment.getView().findViewById(ViewIds.tableRowTopUp).performClick();
		// The start is polled with await, because it may come only after further work posted to
		// the main looper.
		await("the top-up", () -> {
			Intent next = shadowOf(main).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(SelectTopUpActivity.class.getName());
		});
	}
}
