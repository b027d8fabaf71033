/*
 * Runnable that makes one POST of its prebuilt JSON body to the given URL and then ends. It
 * returns nothing and reports nothing back to the dialog, so the outcome shows only in the error
 * log under the dialog's TAG.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the signed notarisation body as JSON; a failure or a reply other than 200 is only logged.
 */
class NotariseTask implements Runnable
{
    final NotariseMessageDialog dialog;
    final URL url;
    final String body;

    NotariseTask(NotariseMessageDialog dialog, URL url, String body)
    {
	this.dialog = dialog;
	this.url = url;
	this.body = body;
    }

    @Override
    public void run()
    {
	HttpURLConnection connection = null;
	try
	{
	    connection = (HttpURLConnection) url.openConnection();
	    connection.setRequestMethod("POST");
	    connection.setDoOutput(true);
	    connection.setRequestProperty("Content-Type", "application/json");
	    OutputStream out = connection.getOutputStream();
	    // The body is sent as UTF-8 bytes, while the Content-Type header names no charset.
	    out.write(body.getBytes("UTF-8"));
	    out.close();
	    // Reading the status waits for the server's reply, so run blocks its thread until then or
	    // until an IOException.
	    int status = connection.getResponseCode();
	    if (status != HttpURLConnection.HTTP_OK)
		Session.logError(NotariseMessageDialog.TAG, "Notarisation failed with status " + status);
	}
	catch (IOException e)
	{
	    Session.logError(NotariseMessageDialog.TAG, e.getMessage());
	}
	finally
	{
	    // Disconnect runs after success, a non-200 reply and an IOException alike; a
	    // RuntimeException still leaves run after it.
	    if (connection != null)
		connection.disconnect();
	}
    }
}
