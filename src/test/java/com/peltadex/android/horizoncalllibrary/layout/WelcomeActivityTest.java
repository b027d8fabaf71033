/*
 * Drives WelcomeActivity under Robolectric by sending touch gestures to each page fragment's view,
 * then looks up the next page by its fragment tag. Both tests call Session.init and Strings.load
 * on the application before building the activity, and both keep that order. After setup the main
 * looper is idled so that queued fragment transactions commit before any lookup. The first test
 * walks all three pages and checks the stored seen flag; the second recreates the activity after
 * one tap and counts the fragments.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The welcome pages: a tap on each page shows the next; a tap on the last closes the welcome, marked seen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Sends a down and then an up 20 ms later at (10,10). Both events share the same down time, so
	 * the view treats them as one short gesture.
	 */
	private static void tap(View page) {
		long down = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 10, 10, 0));
		// a single tap is confirmed once the double-tap time has passed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void tapsWalkThroughThePagesThenCloseTheWelcome() {
		Session.init(RuntimeEnvironment.getApplication());
		Strings.load(RuntimeEnvironment.getApplication());
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Idling commits the fragment transaction queued during setup; without it,
		// findFragmentByTag would not yet find page one.
		shadowOf(Looper.getMainLooper()).idle();

		Fragment one = activity.getFragmentManager().findFragmentByTag("WelcomeOneFragmentTag");
		assertTrue(one instanceof WelcomePageOneFragment);
		tap(one.getView());
		Fragment two = activity.getFragmentManager().findFragmentByTag("WelcomeTwoFragmentTag");
		assertTrue(two instanceof WelcomePageTwoFragment);
		tap(two.getView());
		Fragment three = activity.getFragmentManager().findFragmentByTag("WelcomeThreeFragmentTag");
		assertTrue(three instanceof WelcomePageThreeFragment);
		tap(three.getView());

		// The last tap must do both things: store the seen flag in the user settings and finish
		// the activity.
		assertTrue(UserSettingsStore.getBoolean(SettingKey.HasSeenWelcomeScreen));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRecreatedWelcomeKeepsItsPagesAndAddsNone() {
		Session.init(RuntimeEnvironment.getApplication());
		Strings.load(RuntimeEnvironment.getApplication());
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		tap(controller.get().getFragmentManager().findFragmentByTag("WelcomeOneFragmentTag").getView());

		// recreate destroys the activity and builds it again from its saved state, as a
		// configuration change does.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();

		// Two fragments exist after one tap and must be the only ones after recreation; a page
		// added again on create would make the count 3.
		assertEquals(2, controller.get().getFragmentManager().getFragments().size());
	}
}
