/*
 * Follows a text shared into the app until it is stored in the chat database. The saved
 * preferences describe a configured user, MainActivity is launched once, and a stored message to
 * Bob gives the chooser a recent contact. The share intent is resolved through the package manager
 * to confirm that QuickMessageActivity is its target, and the text must arrive prefilled. Sending
 * it starts the contact chooser from a background thread, so the test polls for that intent.
 * Picking the first recent entry must store exactly one copy of the text in the same GroupID as
 * Bob's earlier message.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A text shared into the app (QuickMessageActivity, the target of a shared text) and the contact chooser after it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class QuickMessageActivityTest
{
    @Test
    public void aSharedTextReachesTheRecentContactPicked() throws Exception
    {
	// MaxUploadMessageBytes is 1 << 20, which is 1,048,576 bytes; commit writes the values
	// synchronously, before MainActivity is built.
	RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit()
		.putBoolean("HasSeenWelcomeScreen", true).putBoolean("AlreadyConfigured", true)
		.putLong("UserExt", 447700900001L).putInt("MaxUploadMessageBytes", 1 << 20).commit();
	Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	// an earlier chat with Bob, which the chooser offers as a recent contact
	Session.saveMessageToContact(new DbMessage("00447700900002", 1, "hi Bob", MessageType.Text.getCode(),
		CallUtils.formatUtcTimestamp(Calendar.getInstance()), 0, true, "", "", IdGenerator.nextId(), 0L, false, null, 0), false);

	Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this")
		.setPackage(RuntimeEnvironment.getApplication().getPackageName());
	// the manifest's share target takes it
	android.content.pm.ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(shared, 0).activityInfo;
	assertEquals(QuickMessageActivity.class.getName(), target.name);
	// setClassName turns the implicit share intent into an explicit one for the resolved activity
	// while keeping its action, type and text extra.
	QuickMessageActivity quick = Robolectric.buildActivity(QuickMessageActivity.class, shared.setClassName(target.packageName, target.name)).setup().get();
	assertEquals("Look at this", ((EditText) quick.findViewById(ViewIds.editTextQuickMessage)).getText().toString());
	quick.findViewById(ViewIds.buttonSendQuickMessage).performClick();
	// the send hands the text to the contact chooser from a background thread
	Intent chooserIntent = null;
	// Checks every 50 ms for up to ten seconds; once the deadline passes without a chooser intent,
	// the assertion inside the loop fails the test.
	for (long end = System.currentTimeMillis() + 10000; chooserIntent == null; Thread.sleep(50)) {
	    assertTrue(System.currentTimeMillis() < end);
	    // Each pass drains every queued started-activity intent and keeps only one addressed to
	    // QuickContactChooserActivity.
	    for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
		if (QuickContactChooserActivity.class.getName().equals(next.getComponent().getClassName())) {
		    chooserIntent = next;
		}
	    }
	}

	QuickContactChooserActivity chooser = Robolectric.buildActivity(QuickContactChooserActivity.class, chooserIntent).setup().get();
	chooser.findViewById(ViewIds.linearLayoutRecent1).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	// The subquery finds Bob's conversation by the text of his earlier message, so the count is 1
	// only if the shared text landed in that conversation exactly once.
	Cursor c = ChatDatabaseHelper.getInstance().getReadableDatabase().rawQuery(
		"SELECT COUNT(*) FROM Messages WHERE Message=? AND GroupID=(SELECT GroupID FROM Messages WHERE Message='hi Bob')", new String[] {"Look at this"});
	// COUNT(*) always yields one row, so moveToFirst always has a row to move to.
	c.moveToFirst();
	assertEquals(1, c.getInt(0));
	c.close();
    }
}
