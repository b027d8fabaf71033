/*
 * Confirming this dialog collects a conversation from consecutive message rows, encodes it, signs
 * it with a SHA-256 digest and posts it to the notarisation endpoint in the background. The
 * dismiss override does all of this in order: the row walk, string building, hex encoding, digest
 * and URL building. It then hands the request to NotariseTask on a new single-thread executor.
 * Errors in the signing and sending steps are logged, after which the dialog is closed and the
 * conversation list is refreshed.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class NotariseMessageDialog extends ConfirmCancelDialog
{

    static final String TAG = DeleteContactDialog.class.getName();
    private final long startIndex;

    public NotariseMessageDialog(Activity activity, String title, String message, long startIndex)
    {
	super(activity, title, message);
	this.startIndex = startIndex;
    }
    
    @Override
    public boolean dismiss()
    {	
	//Format and hash the messages before notarisation
	
	Object messageLinkId;
	// Walks rows from startIndex upward and stops at the first row whose link id is empty or -1.
	// With rows 10 and 11 linked and row 12 at -1, it reads rows 10, 11 and 12 and keeps the
	// type-0 messages from the first two.
	long start = startIndex;
	boolean activeMessages = true;
	List<String> bits = new ArrayList<String>();
	String userExt2 = "";
	while(activeMessages)
	{

	    messageLinkId = Session.getMessageLinkIdFromRowId((int) start++);
	    if(StringUtils.isNotEmpty(String.valueOf(messageLinkId)) && Integer.valueOf(String.valueOf(messageLinkId)) != -1)
	    {
		try
		{
		    //get the message and send it with the other messages
		    DbMessage message = Session.getMessageByHash(Integer.valueOf(String.valueOf(messageLinkId)));
		    // Only type-0 messages enter the conversation; the number of the first one becomes
		    // userExt2.
		    if (message.getType() == 0)
		    {
			if(StringUtils.isEmpty(userExt2))
			{
			    userExt2 = message.getNumber();
			}
			String timestamp = message.getDate();
			String sender = message.getMessage();
			// Direction 0 credits the message to its number; any other direction credits it to the
			// user's own extension.
			String messageDirection = message.getDirection() == 0 ? message.getNumber() : String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt));
			bits.add("{ \"sender\":"+ JSONObject.quote(String.valueOf(messageDirection)) +", \"timestamp\":"+ JSONObject.quote(String.valueOf(timestamp)) + ", \"message\":"+ JSONObject.quote(String.valueOf(sender)) +" }");
		    }
		}
		catch (NumberFormatException e)
		{
			// start has already been advanced, so this moves on to the next row rather than
			// retrying.
			continue;
		}
	    }
	    else
	    {
		activeMessages = false;
	    }

	}
	
	// Joins the entries with commas: two entries give "conversation": [{...},{...}], and none
	// gives an empty array.
	StringBuilder sb = new StringBuilder();
	sb.append("\"conversation\": [");
	String prepend = "";
	for(String message : bits)
	{
	    sb.append(prepend);
	    sb.append(message);
	    prepend = ",";
	}
	sb.append("]");
	  
	// The conversation text is hex-encoded in the platform default charset; dashes are stripped
	// and "0x" is added below.
	String x = CallUtils.bytesToHex(sb.toString().getBytes(), sb.toString().getBytes().length);
	
	// The body lacks its opening brace; the brace is added both when hashing and when building
	// msg.
	String notarisedMessage = "\"userext\":\"" + UserSettingsStore.getLong(SettingKey.UserExt) + "\",\n\t"
		+ "\"terminalId\":\"" + UserSettingsStore.getString(SettingKey.TerminalID) + "\",\n\t"
		+ "\"userextB\":\"" + userExt2 + "\",\n\t"
		+ "\"terminalIdB\":\"" + "UNKNOWN___" + "\",\n\t"
		+ "\"message\":\"" + "0x"+x.replaceAll("-", "") + "\",\n\t"
		+ "\"isComplete\":\"true\"\n}";

	
	try
	{
	    final String msg;
	    MessageDigest md = MessageDigest.getInstance("SHA-256");
	    // The digest covers "{\n\t" plus the body, which is the final message with its signature
	    // line removed.
	    byte[] digest = md.digest(("{\n\t"+notarisedMessage).getBytes("UTF-8"));
	    String bytesToHex = CallUtils.bytesToHex(digest, digest.length);
	    String dataToSign = bytesToHex.replaceAll("-", "");
	    // The signature field goes first, ahead of the hashed body.
	    msg = "{\n\t\"signature\":\""+dataToSign+"\",\n\t"+notarisedMessage;
	    //drop the host's last character (its trailing slash)
	    java.net.URI activationUri = new URI(Session.encryptionHost.substring(0, Session.encryptionHost.length() -1) + ":" + Integer.valueOf(Session.activationPort) + "/notarisemessage");
	    URL activationURL = new URL(activationUri.toString());
	    
	    // Each confirmation creates its own executor thread for the request.
	    Executor executor = Executors.newSingleThreadExecutor();
	    executor.execute(new NotariseTask(this, activationURL, msg));

	}
	catch (NoSuchAlgorithmException e)
	{
	    Session.logError(TAG, e.getMessage());
	}
	catch (UnsupportedEncodingException e)
	{
	    Session.logError(TAG, e.getMessage());
	}
	catch (URISyntaxException e)
	{
	    Session.logError(TAG, e.getMessage());
	}
	catch (IOException e)
	{
	    Session.logError(TAG, e.getMessage());
	}
	catch (Exception e)
	{
	    Session.logError(TAG, e.getMessage());
	}
	finally
	{
	    // Closes the dialog whether or not the request was queued, but only while the activity is
	    // alive.
	    if (activityRef.get() != null && !activityRef.get().isFinishing())
	    {
		if (dialog != null)
		{

		    dialog.dismiss();
		}
	    }
	}
	
	MainActivity.refreshConversations(1);
	// Returns false, unlike the base dismiss.
	return false;
    }
}
