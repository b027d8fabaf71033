package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListAdapter;


import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat screen opened for a number as the program opens it (MainActivity.startAction). */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest
{
    private static final String NUMBER = "+441234567";

    private static MessagesActivity open()
    {
	// what the program's start gives a screen (MainActivity.initialize)
	Session.init(RuntimeEnvironment.getApplication());
	Strings.load(RuntimeEnvironment.getApplication());
	// as MainActivity.startAction(NUMBER, ActionType.MESSAGE, null, null) starts it
	MessagesActivity.setChatListener(ActionType.MESSAGE);
	Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("ARG_USEREXT", NUMBER);
	MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
	shadowOf(Looper.getMainLooper()).idle();
	return activity;
    }

    /** Status and conversation (GroupID) of the stored message with this text, or null. */
    private static long[] stored(String text)
    {
	Cursor c = ChatDatabaseHelper.getInstance().getReadableDatabase()
		.rawQuery("SELECT Status, GroupID FROM Messages WHERE Message=?", new String[] {text});
	try {
	    return c.moveToFirst() ? new long[] {c.getLong(0), c.getLong(1)} : null;
	} finally {
	    c.close();
	}
    }

    /** Whether the open conversation's list holds a row with this text. */
    private static boolean listed(String text)
    {
	ListAdapter adapter = MessagesActivity.messageList.getAdapter();
	for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
	    Cursor row = (Cursor) adapter.getItem(i);
	    if (text.equals(row.getString(row.getColumnIndex("Message")))) {
		return true;
	    }
	}
	return false;
    }

    @Test
    public void sendingATypedTextStoresItListsItAndUploadsIt() throws Exception
    {
	MessagesActivity activity = open();
	MessagesActivity.messageInput.setText("Hello from the chat screen");
	activity.findViewById(ViewIds.linearLayoutSendButton).performClick();
	shadowOf(Looper.getMainLooper()).idle();

	long[] row = stored("Hello from the chat screen");
	Cursor g = ChatDatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT * FROM Groups", null);
	assertEquals(MessagesActivity.conversationId, row[1]);
	assertTrue(listed("Hello from the chat screen"));
	assertEquals("", MessagesActivity.messageInput.getText().toString());
	// stored pending (5); the uploader then marks it sent (0) or, with no node to take it, failed (4)
	for (int i = 0; i < 100 && stored("Hello from the chat screen")[0] == 5; i++) {
	    Thread.sleep(100);
	    shadowOf(Looper.getMainLooper()).idle();
	}
	assertEquals(4, stored("Hello from the chat screen")[0]);
    }
}
