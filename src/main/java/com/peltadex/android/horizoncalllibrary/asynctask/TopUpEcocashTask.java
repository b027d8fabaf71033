/*
 * Requests an "ecocash" top-up of an amount from the top-up endpoint and reports the outcome in a
 * dialog. The constructor stores a signed path in extra. sendRequest joins that path to host, port
 * and path as an HTTPS URI, posts a JSON array unless shrinkWrapped is set, and hands the reply to
 * parseReply. parseObject keeps Message in the static resultMessage and returns 200, or -2 for an
 * unrecognised Result with no message. dismissResult, called from onPostExecute, picks the dialog
 * text from the code.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpEcocashTask extends RestfulTask
{
    /**
     * Static and shared across instances; when a reply lacks a usable Message, the earlier text
     * from a previous reply, or the initial top-up message, is shown.
     */
    protected static String resultMessage = Strings.topUpMessage;
    /**
     * Read once at class initialization, so MainActivity.getInstance() must already return an
     * instance when this class is first loaded.
     */
    protected static final String topUpEndpoint = MainActivity.getInstance().getResources().getString(StringResourceIds.topup_endpoint);
    private final String tag = RegisterTask.class.getName();
    
    /**
     * Instantiates a new top up task.
     */
    public TopUpEcocashTask(Activity a, String amount)
    {
        super(a, topUpEndpoint, null, true);
        extra = buildPath(amount);
    }

    @Override
    protected int parseArray(final JSONArray jsonResponse)
    {
        try
        {
            // parseObject's code is discarded here, so the array path yields 200 whenever no JSON
            // error occurs, even for an empty array.
            for (int i = 0; i < jsonResponse.length(); i++)
            {
                final HashMap<String, String> listItem = new HashMap<String, String>();
                final JSONObject jo = jsonResponse.getJSONObject(i);
                parseObject(jo);
            }
            
            return 200;
        }
        catch (JSONException e)
        {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    protected int parseObject(final JSONObject jo)
    {
        try
        {
            final String result = (String) jo.get("Result");
            
            try
            {
                // A missing key or a JSON null value throws here; the exception is only logged and
                // the previous resultMessage stays.
                resultMessage = (String) jo.get("Message");
            }
            catch (Exception e)
            {
                Session.logError(tag, "Null message", e);
            }
            
            if (result.equalsIgnoreCase("Success"))
            {
                showMessage(resultMessage);
            }
            else if (result.equalsIgnoreCase("Pending"))
            {
                showMessage(resultMessage);
            }
            else
            {
                // Every Result besides Success and Pending lands here; -2 comes back only when no
                // message is held, so dismissResult shows the server error text.
                if (resultMessage == null)
                {
                    return -2;
                }
                showMessage(resultMessage);
            }
            return 200;
        }
        catch (JSONException e)
        {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    protected void dismissResult(Integer result)
    {
        super.dismissResult(result);
        if(result.intValue() == 200)
        {
            if (activity != null && !activity.isFinishing())
            {
                new MessageDialog(activity, "", resultMessage).show();
            }
        }
        else if(result.intValue() == -2)
        {
            if (activity != null && !activity.isFinishing())
            {
                new MessageDialog(activity, "", serverErrorText).show();
            }
        }
        else if(result.intValue() == -1)
        {
            if (activity != null && !activity.isFinishing())
            {
                new MessageDialog(activity, "", networkErrorText).show();
            }
        }
        else
        {
            // Codes not matched above fall back to the stored reply message.
            if (activity != null && !activity.isFinishing())
            {
                new MessageDialog(activity, "", resultMessage).show();
            }
        }

    }

    @Override
    protected JSONArray buildRequestBody() throws JSONException
    {
        final JSONObject dummyObject = new JSONObject();
        // The amount and credentials all travel in the URL path; this one-element array carries no
        // request fields.
        dummyObject.put("", "");
        
        final JSONArray dummyArray = new JSONArray();
        dummyArray.put(dummyObject);
        return dummyArray;
    }

    @Override
    protected int sendRequest() throws IOException, URISyntaxException, JSONException
    {
        final URI uri = new URI("https", null, host, port, path + extra, null, null);
        String sJson = "";
        
        final JSONArray ja = buildRequestBody();
        
        if (!shrinkWrapped)
        {
            sJson = postJson(uri.toASCIIString(), ja);
        }
        else
        {
            // With shrinkWrapped set, no network call is made and an empty reply is parsed
            // instead.
            sJson = "";
        }
        
        Session.logError(tag, "JSON reply" + sJson);
        return parseReply(sJson);
    }
    
    protected String buildPath(String amount)
    {
        // For amount 5 this yields
        // cli/<ext>/pin/<pin>/brandname/<brand>/lang/En_GB/amount/5/tid/<terminal id>, with the
        // signature appended directly after it and no separator.
        String body = "cli/" + UserSettingsStore.getLong(SettingKey.UserExt) 
                + "/pin/" + UserSettingsStore.getLong(SettingKey.UserPIN) 
                + "/brandname/" + Session.brandName
                + "/lang/En_GB"
                + "/amount/" + amount
                + "/tid/" + UserSettingsStore.getString(SettingKey.TerminalID);
        
        // The signature is computed over this body alone, before the /type/ecocash/ prefix is
        // added.
        String sig = signRequest(body);
        body += sig;
        return "/type/ecocash/" + body;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        dismissResult((Integer)result);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at each call site and the cast is erased, so a checked
        // JSONException escapes undeclared; the throw at each call site only satisfies the
        // compiler.
        throw (T) thrown;
    }
}
