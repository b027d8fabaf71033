/*
 * Points the server setting at a local port where nothing listens and checks that sendMessage
 * fails with WebQueueException, whose message must contain the first constructor value.
 */
package com.peltadex.android.horizoncalllibrary.cloud;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message the queue host cannot take is reported as WebQueueException, as its callers catch it. */
@RunWith(RobolectricTestRunner.class)
public class WebQueueClientTest {

	@Test
	public void sendToAHostWhereNothingListensThrowsWebQueueException() {
		Session.init(RuntimeEnvironment.getApplication());
		// port 1 on this machine: nothing listens there
		UserSettingsStore.setString(SettingKey.ServerIP, "127.0.0.1:1");
		WebQueueClient client = new WebQueueClient("12", "34");
		try {
			client.sendMessage("Initialisation", "{}");
			// Reached only if the send returns normally, which the test counts as a failure.
			fail("sent to a closed port");
		} catch (WebQueueException e) {
			// The exception text is also the assertion message, so a failed check shows what was
			// actually reported.
			assertTrue(e.getMessage(), e.getMessage().contains("12"));
		}
	}
}
