package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;

import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: a fresh install shows the welcome screen; once the welcome was seen and the app is
 * configured the tabs show, each tab its fragment; startAction opens the number's conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private static Intent launcher()
    {
	return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    private static MainActivity configured()
    {
	RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit()
		.putBoolean("HasSeenWelcomeScreen", true).putBoolean("AlreadyConfigured", true)
		// brought to the front already today: no registration refresh starts
		.putInt("DayLastBroughtToFront", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).commit();
	MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
	shadowOf(Looper.getMainLooper()).idle();
	return activity;
    }

    @Test
    public void freshStartShowsWelcome()
    {
	MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
	Intent next = shadowOf(activity).getNextStartedActivity();
	assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
	assertTrue(activity.isFinishing());
    }

    @Test
    public void configuredShowsTabsAndTabShowsItsFragment()
    {
	MainActivity activity = configured();
	assertEquals("SettingsFragmentTag", shadowOf(MainActivity.tabHost).getSpecByTag("SettingsFragmentTag").getTag());
	assertTrue(activity.getFragmentManager().findFragmentByTag("RecentsFragmentTag") instanceof DialpadFragment);

	MainActivity.selectTab(TabOrder.getInstance().getContactsTab());
	shadowOf(Looper.getMainLooper()).idle();
	assertTrue(activity.getFragmentManager().findFragmentByTag("ContactsFragmentTag") instanceof ContactsFragment);
    }

    @Test
    public void startActionOpensTheConversation()
    {
	MainActivity activity = configured();
	MainActivity.startAction("+441234567", ActionType.MESSAGE, null, null);
	Intent next = shadowOf(activity).getNextStartedActivity();
	assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());
	assertEquals("+441234567", next.getStringExtra("ARG_USEREXT"));
    }
}
