/*
 * Walks the first registration steps. With only HasSeenWelcomeScreen stored, launching
 * MainActivity must start NewRegisterActivity, which the test builds from that same intent.
 * Clicking register must put a RegisterPhoneFragment under the tag RegisterOneFragmentTag with its
 * number layout visible. A five-digit number with the agreement toggle on must then be refused
 * with the too-short toast. After each click the main looper is idled, so work queued on it, such
 * as a committed fragment transaction, has run before the fragment is looked up.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration's first pages: the landing page's register button opens the phone entry page, which
 * refuses a number shorter than the configured minimum before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NewRegisterActivityTest {

	@Test
	public void registerOpensPhoneEntryWhichRefusesAShortNumber() {
		// The welcome was seen but nothing is configured yet: the start opens registration.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit()
				.putBoolean("HasSeenWelcomeScreen", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Robolectric does not launch the next activity itself: getNextStartedActivity returns the
		// intent MainActivity asked for, and the test builds that screen by hand.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NewRegisterActivity.class.getName(), next.getComponent().getClassName());
		NewRegisterActivity activity = Robolectric.buildActivity(NewRegisterActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(ViewIds.buttonRegister).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("RegisterOneFragmentTag") instanceof RegisterPhoneFragment);
		View page = activity.getSupportFragmentManager().findFragmentByTag("RegisterOneFragmentTag").getView();
		assertEquals(View.VISIBLE, page.findViewById(ViewIds.registerPhoneNumberLayout).getVisibility());

		((EditText) page.findViewById(ViewIds.editTextNumber)).setText("12345");
		((ToggleButton) page.findViewById(ViewIds.toggleButtonAgree)).setChecked(true);
		page.findViewById(ViewIds.buttonNext).performClick();
		assertEquals(activity.getString(StringResourceIds.Error_Phone_Number_Too_Short), ShadowToast.getTextOfLatestToast());
	}
}
