package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.account.BitFlags;
import com.peltadex.android.horizoncalllibrary.account.UserAccount;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A contact's screen shows its name and the numbers the contacts provider holds for it; a number
 * held and confirmed is dialled.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewContactActivityTest {

	/** The device's contacts: contact 7 has one mobile number, contact 8 a home and a mobile one. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER});
			if (uri.equals(Phone.CONTENT_URI) && (Phone.CONTACT_ID + " = 7").equals(selection)) {
				cursor.addRow(new Object[] {7, Phone.TYPE_MOBILE, "+44 7700 900123"});
			}
			if (uri.equals(Phone.CONTENT_URI) && (Phone.CONTACT_ID + " = 8").equals(selection)) {
				cursor.addRow(new Object[] {8, Phone.TYPE_HOME, "+44 7700 900124"});
				cursor.addRow(new Object[] {8, Phone.TYPE_MOBILE, "+44 7700 900125"});
			}
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static ViewContactActivity open() {
		return open("7");
	}

	private static ViewContactActivity open(String contactId) {
		Session.init(RuntimeEnvironment.getApplication());
		Strings.load(RuntimeEnvironment.getApplication());
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewContactActivity.class)
				.putExtra("ARG_CONTACT_ID", contactId).putExtra("ARG_CONTACT_NAME", "Ann");
		ViewContactActivity activity = Robolectric.buildActivity(ViewContactActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void showsTheContactsNameAndNumbers() {
		ViewContactActivity activity = open();

		assertEquals("Ann", ((TextView) activity.findViewById(ViewIds.textViewName)).getText().toString());
		ListView numbers = (ListView) activity.findViewById(ViewIds.listViewNumbers);
		assertEquals(1, numbers.getAdapter().getCount());
		TextView number = (TextView) numbers.getAdapter().getView(0, null, numbers).findViewById(ViewIds.textViewNumber);
		assertEquals("+447700900123", number.getText().toString());
	}

	@Test
	public void aNumberHeldAndConfirmedIsDialledInItsInternationalForm() {
		ViewContactActivity activity = open();
		UserSettingsStore.setInt(SettingKey.CountryCode, 44);
		ListView numbers = (ListView) activity.findViewById(ViewIds.listViewNumbers);
		numbers.getAdapter().getView(0, null, numbers).findViewById(ViewIds.relativeLayoutListRow).performLongClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(ViewIds.buttonConfirm).performClick();

		assertEquals("+447700900123", shadowOf(activity).getNextStartedActivity().getStringExtra("PhoneNumber"));
	}

	@Test
	public void aNumberWhoseOwnerJoinsWhileTheContactIsOpenIsDialledAndShowsNoTransferWithoutTheRight() throws Exception {
		Session.init(RuntimeEnvironment.getApplication());
		UserSettingsStore.setInt(SettingKey.CountryCode, 44);
		// an account whose rights leave out the credit transfer
		Field rights = UserAccount.class.getDeclaredField("restrictions");
		rights.setAccessible(true);
		rights.set(CallSignaling.userAccount, new BitFlags(CallSignaling.userAccount, 0L));
		try {
			ViewContactActivity activity = open("8");
			ListView numbers = (ListView) activity.findViewById(ViewIds.listViewNumbers);
			// the home number ticked, then the mobile number's owner joins the app: the list, drawn
			// again, moves the selection to that number
			numbers.getAdapter().getView(0, null, numbers).findViewById(ViewIds.checkBoxUseNumber).performClick();
			Session.addNumberToAppUsers("+447700900125");
			numbers.getAdapter().getView(0, null, numbers);
			View appUser = numbers.getAdapter().getView(1, null, numbers);
			assertEquals(View.GONE, appUser.findViewById(ViewIds.buttonCreditTransfer).getVisibility());

			// a tap on a row dials the selected number, the one highlighted
			appUser.findViewById(ViewIds.relativeLayoutListRow).performClick();
			assertEquals("+447700900125", shadowOf(activity).getNextStartedActivity().getStringExtra("PhoneNumber"));
		} finally {
			rights.set(CallSignaling.userAccount, null);
		}
	}
}
