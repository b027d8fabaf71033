package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.CallRecord;
import com.peltadex.android.horizoncalllibrary.support.CallStatus;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The contact jobs from the program's start: the Contacts tab lists the address book under letter
 * sections with a side index and search, and keeps them when the conference's contact picker closes; a
 * recent call's contact button opens that contact's history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ContactsFragmentTest
{
    /** The device's address book: Ann (7) and Bob (8), one mobile number each. */
    public static class AddressBook extends ContentProvider
    {
	static final Object[][] ROWS = {{7L, "Ann Archer", "+447700900201"}, {8L, "Bob Baker", "+447700900202"}};
	@Override public boolean onCreate() { return true; }
	@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
	{
	    boolean phones = uri.equals(Phone.CONTENT_URI);
	    boolean lookup = uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString());
	    String[] columns = projection != null ? projection : phones ? new String[] {Phone.NUMBER, Phone.TYPE, Phone.CONTACT_ID} : new String[] {"_id", "display_name"};
	    MatrixCursor cursor = new MatrixCursor(columns);
	    for (Object[] row : ROWS) {
		String id = String.valueOf(row[0]);
		if (phones ? selection == null || (args != null && args[0].equals(id)) || selection.endsWith(" " + id)
			: lookup ? PhoneNumberUtils.compare((String) row[2], uri.getLastPathSegment())
			: uri.equals(ContactsContract.Contacts.CONTENT_URI) && (args == null ? selection.matches(".*[=(, ]" + id + "\\b.*") : !selection.startsWith("_id") || args[0].equals(id))) {
		    Object[] values = new Object[columns.length];
		    for (int i = 0; i < columns.length; i++) {
			values[i] = columns[i].equals("display_name") ? row[1] : columns[i].equals(Phone.NUMBER) ? row[2]
				: columns[i].equals(Phone.TYPE) ? Phone.TYPE_MOBILE : columns[i].equals("starred") ? 0 : row[0];
		    }
		    cursor.addRow(values);
		}
	    }
	    return cursor;
	}
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Starts the configured program, opens the Contacts tab and waits for its first load. */
    public static MainActivity contactsTab()
    {
	Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
	RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit()
		.putBoolean("HasSeenWelcomeScreen", true).putBoolean("AlreadyConfigured", true).putBoolean("HasSeenMainTutorial", true)
		.putInt("DayLastBroughtToFront", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).commit();
	MainActivity activity = Robolectric.buildActivity(MainActivity.class,
		new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	MainActivity.tabHost.getTabWidget().getChildTabViewAt(TabOrder.getInstance().getContactsTab()).performClick();
	waitFor(() -> UserSettingsStore.getBoolean(SettingKey.IsContactDbAvailable) && ContactsFragment.contactsListView.getAdapter() != null);
	return activity;
    }

    public interface Condition { boolean holds(); }

    public static void waitFor(Condition condition)
    {
	for (int i = 0; i < 200 && !condition.holds(); i++) {
	    SystemClock.sleep(50);
	    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}
	shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	assertTrue(condition.holds());
    }

    /** The texts of the list's rows: a header's letter or a contact's name. */
    static List<String> rows()
    {
	ListAdapter adapter = ContactsFragment.contactsListView.getAdapter();
	List<String> texts = new ArrayList<String>();
	for (int i = 0; i < adapter.getCount(); i++) {
	    View row = adapter.getView(i, null, ContactsFragment.contactsListView);
	    TextView text = (TextView) row.findViewById(adapter.getItemViewType(i) == 1 ? ViewIds.textViewHeaderText : ViewIds.textViewContactDisplayName);
	    texts.add(text.getText().toString());
	}
	return texts;
    }

    @Test
    public void theTabShowsSectionsAnIndexAndFindsBySearch()
    {
	contactsTab();
	assertEquals("[A, Ann Archer, B, Bob Baker]", rows().toString());
	int shownLetters = 0;
	for (int i = 0; i < ContactsFragment.sideIndexContainer.getChildCount(); i++) {
	    shownLetters += ContactsFragment.sideIndexContainer.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
	}
	assertEquals(2, shownLetters);

	ContactsFragment.searchToggleButton.performClick();
	assertEquals(View.VISIBLE, ContactsFragment.searchFilterView.getVisibility());
	ContactsFragment.filterEditText.setText("bob");
	shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	assertEquals("[B, Bob Baker]", rows().toString());
    }

    @Test
    public void theTabsListStaysWhenTheConferencesContactPickerCloses()
    {
	contactsTab();
	String listed = rows().toString();
	ActivityController<ConferenceAddContactActivity> picker = Robolectric.buildActivity(ConferenceAddContactActivity.class).setup();
	waitFor(() -> ConferenceAddContactActivity.contactsList.getAdapter() != null);
	picker.pause().stop().destroy();
	shadowOf(Looper.getMainLooper()).idle();
	assertTrue(listed.contains("Bob Baker"));
	assertEquals(listed, rows().toString());
    }

    @Test
    public void theListCanBePulledToRefresh()
    {
	contactsTab();
	View list = ContactsFragment.contactsListView;
	long t = SystemClock.uptimeMillis();
	for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
	    ContactsFragment.swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], list.getWidth() / 2, step[1], 0));
	}
	// the spinner's own animation end, which Robolectric doesn't draw, would call the refresh listener
	assertTrue(ContactsFragment.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void aRecentCallsContactButtonOpensTheContactsHistory()
    {
	RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit().putInt("CountryCode", 44).commit();
	MainActivity activity = contactsTab();
	Session.saveRecentCall(new CallRecord(CallStatus.MISSED, "00447700900202", 0, 0, 0));
	MainActivity.tabHost.getTabWidget().getChildTabViewAt(TabOrder.getInstance().getRecentsTab()).performClick();
	DialpadFragment.refreshRecents();
	shadowOf(Looper.getMainLooper()).idle();

	View row = DialpadFragment.recentsList.getExpandableListAdapter().getGroupView(0, false, null, DialpadFragment.recentsList);
	assertEquals("+447700900202", ((TextView) row.findViewById(ViewIds.textViewPhoneNumber)).getText().toString());
	assertEquals("Bob Baker", ((TextView) row.findViewById(ViewIds.textViewDisplayName)).getText().toString());
	row.findViewById(ViewIds.imageViewShowContact).performClick();
	Intent next = shadowOf(activity).getNextStartedActivity();
	assertEquals(ContactHistoryActivity.class.getName(), next.getComponent().getClassName());

	ContactHistoryActivity history = Robolectric.buildActivity(ContactHistoryActivity.class, next).setup().get();
	shadowOf(Looper.getMainLooper()).idle();
	assertEquals("Bob Baker", history.nameView.getText().toString());
	assertEquals(1, history.historyList.getAdapter().getCount());
    }
}
