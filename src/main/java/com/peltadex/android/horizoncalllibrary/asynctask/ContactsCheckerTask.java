/*
 * Runs a background contacts check. It reads every phone number in the address book, asks
 * ClientRouting which of them are registered, records each match and its alias as app users, and
 * rebuilds the contacts table. The constructor loads message strings and server settings into
 * static fields, then sets Session.isDirty; until post-execute, cancel or an exception clears that
 * flag, a later constructor returns early. doInBackground calls uploadContacts, which checks
 * upload permission and posts UI-thread runnables for the refresh indicator and button rotation
 * before running the check. The result codes are 200, -1 for a speaker session, -6 when uploading
 * is not allowed and -99 on any exception.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.layout.ContactsFragment;
import com.peltadex.android.horizoncalllibrary.layout.DialpadFragment;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.signaling.ClientRouting;

import java.util.ArrayList;
import java.util.List;

public class ContactsCheckerTask extends ActivityTask
{
    private final String            tag                             = ContactsCheckerTask.class.getName();

    /**
     * These fields are static, so every instance shares them, and each constructor that gets past
     * the isDirty check overwrites them.
     */
    protected static String         activationHost;
    protected static String         contactsCheckerPage;
    protected static int            activationPort;
    public static String         serverErrorMessage;
    public static String         networkErrorMessage;
    public static String         unknownErrorMessage;
    public static String         httpErrorMessage;
    public static String         uriErrorMessage;
    protected static String         numberLabel;
    protected static String         pinLabel;
    protected static String         activationSuccessfulMessage;
    protected static String         registrationCompleteMessage;
    protected static String         autoRegistrationCompleteMessage;
    protected static String         usersFoundMessage;
    protected static String         extraText;
    
    /**
     * Static like the strings above, so the latest constructor that sets it decides the value for
     * all instances.
     */
    protected static boolean        autoRegistration;
    
    protected final Activity activity;
    
    /**
     * Assigned on the UI thread by ShowProgressDialogRunnable, posted from the constructor; a new
     * run replaces the previous dialog object.
     */
    static ProgressDialog   progressDialog4                         = null;
    
    protected boolean               showProgress;
    
    /**
     * These three views are read by RefreshRunnable and AnimationRunnable, so uploadContacts
     * assigns each one before posting the matching runnable.
     */
    protected SwipeRefreshLayout    swipeRefreshLayout;
    
    protected Button                synchronizeButton;
    
    protected Animation             rotateAnimation;
    
    /**
     * Instantiates a new bulk contact checker task.
     * 
     * @param a the activity
     * @param showProgress_ the show progress flag
     * @param autoRegistration_ the auto registration flag
     * @param extraMessage the extra message
     */
    public ContactsCheckerTask(Activity a, boolean showProgress_, boolean autoRegistration_, String extraMessage)
    {
        super(a, false);
        
        Session.logError(tag, "BulkContactCheckerTask2 called.");
        
        activity = a;
        
        // A second instance created while isDirty is still set stops here. Its showProgress stays
        // false, and the static fields keep the earlier instance's values.
        if (Session.isDirty)
        {
            return;
        }
        
        if (activity != null && !activity.isFinishing())
        {
            // The dialog is built on the UI thread because this constructor may run elsewhere. The
            // activity check skips it for a finishing activity.
            activity.runOnUiThread(new ShowProgressDialogRunnable(this, activity));
        }
        
        showProgress = showProgress_;
        autoRegistration = autoRegistration_;
        
        serverErrorMessage = activity.getString(StringResourceIds.Error_Server_Error);
        networkErrorMessage = activity.getString(StringResourceIds.Error_Network_Error);
        unknownErrorMessage = activity.getString(StringResourceIds.Error_Unknown_Error);
        httpErrorMessage = "HTTP Error";
        uriErrorMessage = "URI Error";
        
        numberLabel = getActivity().getString(StringResourceIds.Text_Number);
        pinLabel = getActivity().getString(StringResourceIds.Text_PIN);
        activationSuccessfulMessage = getActivity().getString(StringResourceIds.Text_Activation_Successful);
        registrationCompleteMessage = getActivity().getString(StringResourceIds.Text_Registration_Complete);
        autoRegistrationCompleteMessage = getActivity().getString(StringResourceIds.Text_Auto_Registration_Complete);
        usersFoundMessage = getActivity().getString(StringResourceIds.Text_Users_Found);
        extraText = extraMessage;
        
        activationHost = getActivity().getResources().getString(StringResourceIds.activation_host);
        contactsCheckerPage = getActivity().getResources().getString(StringResourceIds.contacts_checker_page);
        
        // If the activation_port resource does not parse as an int, for example "abc",
        // NumberFormatException is caught and the port becomes 443.
        try
        {
            activationPort = Integer.parseInt(getActivity().getResources().getString(StringResourceIds.activation_port));
        }
        catch (Exception e)
        {
            Session.logError(tag, "Invalid actiavtion port number. Using default 443.", e);
            activationPort = 443;
            Session.setForeground(false);
        }
        
        // This flag is set only after every setting has loaded. From here on, later constructors
        // return early until handlePostExecute, handleCancelled or the catch in uploadContacts
        // clears it.
        Session.isDirty = true;
    }
    
    /**
     * Always returns 200. An install that is not yet configured skips everything. An empty address
     * book, or a lookup that finds nothing, skips the app-user update and the rebuild.
     */
    protected int runContactCheck()
    {
        int result = 200;
        // The node answers only the terminal of a configured install
        if (!UserSettingsStore.getBoolean(SettingKey.AlreadyConfigured))
        {
            Session.logError(tag, "Contact check will not happen");
            return 200;
        }
        // The address book's numbers, international, are checked at the node (CheckIfRegistered);
        // the user exts it answers and their aliases are app users
        List<Long> numbers = new ArrayList<Long>();
        // Only the NUMBER column of every phone row is fetched. A null cursor leaves the list
        // empty.
        Cursor c = activity.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, null, null, null);
        if (c != null)
        {
            try
            {
                // Each number is normalized and parsed as a long. A value that fails to parse is
                // dropped without stopping the loop, and duplicates are not removed.
                while (c.moveToNext())
                {
                    try
                    {
                        numbers.add(Long.parseLong(Session.normalizeNumber(c.getString(0))));
                    }
                    catch (NumberFormatException e)
                    {
                        // not a phone number
                    }
                }
            }
            finally
            {
                // The finally block closes the cursor even when normalizeNumber or the list throws
                // an unchecked exception.
                c.close();
            }
        }
        // The remote lookup runs only when at least one number parsed; otherwise ids stays null
        // and nothing else happens.
        long[] ids = numbers.isEmpty() ? null : ClientRouting.getRecordIds(numbers.toArray(new Long[numbers.size()]));
        if (ids != null)
        {
            // Each returned id and its alias are both added, so a lookup that returns 2 ids makes
            // 4 addNumberToAppUsers calls.
            for (long id : ids)
            {
                Session.addNumberToAppUsers(String.valueOf(id));
                Session.addNumberToAppUsers(String.valueOf(Session.getAliasForUserExt(id)));
            }
            // the Contacts table takes IsAppUser from a rebuild
            new RebuildContactsTask(false, false).runRebuild();
        }
        return result;
    }
    
    /**
     * The params are ignored. The method returns -6 when uploading is not allowed, prompting
     * through MainActivity.promptContactUpload only while AllowedUploadContactsPostAcivationSet is
     * false. It returns -1 for a speaker session without checking, and otherwise returns
     * runContactCheck's result.
     */
    public Integer uploadContacts(String... params)
    {
        Integer result = 0;
        
        try
        {
            if (!UserSettingsStore.getBoolean(SettingKey.AllowedUploadContacts))
            {
                if (!UserSettingsStore.getBoolean(SettingKey.AllowedUploadContactsPostAcivationSet))
                {
                    MainActivity.promptContactUpload();
                }
                result = -6;
            }
            else
            {
                // The views are only looked up on this thread and are changed through posted
                // runnables. A view missing from the current layout skips its indicator.
                swipeRefreshLayout = (SwipeRefreshLayout) activity.findViewById(ViewIds.contacts_swipe_refresh_layout);
                if (swipeRefreshLayout != null)
                {
                    activity.runOnUiThread(new RefreshRunnable(this));
                }
                
                synchronizeButton = (Button) activity.findViewById(ViewIds.buttonSynchronize);
                if (synchronizeButton != null)
                {
                    // The animation is loaded before posting, so AnimationRunnable always finds
                    // rotateAnimation set.
                    rotateAnimation = AnimationUtils.loadAnimation(activity, AnimationIds.rotate);
                    activity.runOnUiThread(new AnimationRunnable(this));
                }
                
                if (Session.isSpeaker)
                {
                    result = -1;
                }
                else
                {
                    result = runContactCheck();
                }
            }
        }
        catch (Exception e)
        {
            Session.setForeground(false);
            Session.isDirty = false;
            Session.logError(tag, "ContactCheckerTask", e);
            result = -99;
        }
        
        return result;
    }
    
    /**
     * Clears the same session flags as handlePostExecute, but skips the contacts filter reset and
     * the recents refresh.
     */
    protected void handleCancelled(Integer result)
    {
        super.onCancelled(result);
        Session.setForeground(false);
        Session.isDirty = false;
    }
    
    /**
     * Clearing isDirty here lets the next instance's constructor load its settings. The contacts
     * filter and the recents list are then reset so they show the updated app-user flags.
     */
    protected void handlePostExecute(Integer result)
    {
        super.onPostExecute(result);
        
        Session.setForeground(false);
        Session.isDirty = false;
        ContactsFragment.resetFilter();
        DialpadFragment.refreshRecents();
    }
    /**
     * Delegates to uploadContacts. The Integer code it returns is cast back in onCancelled and
     * onPostExecute.
     */
    @Override
    protected Object doInBackground(Object[] params)
    {
        return uploadContacts((String[])params);
    }
    @Override
    protected void onCancelled(Object result)
    {
        handleCancelled((Integer)result);
    }
    @Override
    protected void onPostExecute(Object result)
    {
        handlePostExecute((Integer)result);
    }
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }
}
