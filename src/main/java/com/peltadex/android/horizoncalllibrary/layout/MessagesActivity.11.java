package com.peltadex.android.horizoncalllibrary.layout;

import android.app.LoaderManager;
import android.hardware.SensorEventListener;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.UserAccount;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.message2.CapabilityFlags;
import com.peltadex.android.horizoncalllibrary.message2.GroupPermissions;
import com.peltadex.android.horizoncalllibrary.support.EditTextWithDelete;
import java.util.List;
import java.util.Map;

public class MessagesActivity
    extends BaseActivity
    implements
        LoaderManager.LoaderCallbacks,
        SensorEventListener
{
    public static String activeConversationId;
    public static MessagesActivity instance = null;

    //--------------------------------------------------------------------------------------
    static protected LinearLayout contactBarLayout = null;
    static protected ImageButton sendButton = null;
    static protected ImageButton conferenceButton = null;
    static protected ImageButton attachImageButton = null;

    static protected LinearLayout callOptionLayout = null;
    static protected LinearLayout addContactOptionLayout = null;
    static protected LinearLayout exportConversationOptionLayout = null;

    static protected TextView contactNameView = null;

    static protected EditTextWithDelete messageInput = null;
    static protected EditTextWithDelete recipientInput = null;
    static protected TextView charCountText = null;

    // state
    static protected String draftText;
    static protected String addContactAction;

    protected static LinearLayout mainLayout = null;
    protected static ScrollView scrollView = null;
    protected static TableRow attachmentRow = null;
    protected static LinearLayout centerPanel = null;
    protected static LinearLayout bottomPanel = null;
    protected static LinearLayout extraRow1 = null;
    protected static LinearLayout joinLayout = null;
    protected static TextView emptyText = null;

    protected static LinearLayout attachmentLayout = null;

    protected static LinearLayout editSubjectDividerLayout = null;

    //--------------------------------------------------------------------------------------

    protected static ChatDatabaseHelper chatSession = null;

    public static boolean isGroup = false;

    protected static boolean hasSecureSession = false;

    protected static String currentNumber;
    
    protected void toggleNotifications()
    {
        // The setting is stored per number by appending it to a fixed prefix; a null number yields
        // the key ending in "null".
        String notificationsEnabledKey = "NotificationsEnabled" + currentNumber;
        boolean notificationsEnabled = !UserSettingsStore.getBooleanByName(notificationsEnabledKey);
        UserSettingsStore.setBooleanByName(notificationsEnabledKey, notificationsEnabled);
        showNotificationsState(notificationsEnabled);
    }

    protected void showEditMode()
    {
        showSmsMode(true);
        attachImageButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        // Focus is requested only when the input lacks it, so a repeated call does not reopen the
        // keyboard.
        if(!messageInput.hasFocus())
        {
            showKeyboard();
            messageInput.requestFocus();
        }
    }

    /**
     * Order matters here: the branches are tested special number, email, hidden number, then
     * everything else, and the secure-session and connected overrides come after them.
     */
    protected void refreshVisibility()
    {
        scrollView.setVisibility(View.VISIBLE);
        editSubjectDividerLayout.setVisibility(View.GONE);

        // Views not set in a branch keep the visibility left by an earlier refresh, so each branch
        // lists the views it depends on.
        if(Session.isSpecialNumber(currentNumber))
        {
            centerPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            extraRow1.setVisibility(View.GONE);
            addContactOptionLayout.setVisibility(View.GONE);
            joinLayout.setVisibility(View.GONE);
            callOptionLayout.setVisibility(View.GONE);
            conferenceButton.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.GONE);
            contactBarLayout.setVisibility(View.VISIBLE);
            exportConversationOptionLayout.setVisibility(View.GONE);
        }
        else if(ViewContactActivity.isValidEmail(currentNumber))
        {
            centerPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            extraRow1.setVisibility(View.GONE);
            
            addContactOptionLayout.setVisibility(View.GONE);
            joinLayout.setVisibility(View.GONE);
            callOptionLayout.setVisibility(View.GONE);
            conferenceButton.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.GONE);
            editSubjectDividerLayout.setVisibility(View.VISIBLE);
            contactBarLayout.setVisibility(View.GONE);
            exportConversationOptionLayout.setVisibility(View.VISIBLE);
        }        
        else if(DbMessageWithTtl.isHiddenNumber(currentNumber))
        {
            String permissionsStr = "";
            permissionsStr = Session.getGroupPermissions(activeConversationId);
            // With no stored permissions the bottom panel keeps whatever visibility it already
            // had, since nothing in this branch sets it.
            if(StringUtils.isNotEmpty(permissionsStr))
            {
                Map<Long,Integer> permissions = GroupPermissions.parse(permissionsStr);
                if(permissions != null)
                {
                    try
                    {
                        // The user's own extension is appended to this list, so the list returned
                        // here must accept additions; if it does not, the outer catch hides the
                        // bottom panel.
                        List<String> addresses = UserAccount.getVirtualSimPrefixes();
                        //add my extension
                        String extension = String.valueOf(UserSettingsStore.getLong2(SettingKey.UserExt));
                        addresses.add(extension);
                        
                        // The first address whose flags include a non-admin capability shows the
                        // bottom panel and stops the loop; otherwise the last address checked
                        // decides, so with no match the panel ends hidden.
                        for(String address : addresses)
                        {
                            try
                            {
                                // An address missing from the map unboxes a null and throws, and
                                // an address that is not a number fails in Long.valueOf; both fall
                                // to the catch below and hide the panel for that address.
                                int flags = permissions.get(Long.valueOf(address));
                                if(CapabilityFlags.hasNonAdminFlags(flags))
                                {                            
                                    bottomPanel.setVisibility(View.VISIBLE);
                                    break;
                                }
                                else
                                {
                                    bottomPanel.setVisibility(View.GONE);
                                }
                            }
                            catch(Exception ex)
                            {
                                bottomPanel.setVisibility(View.GONE);
                            }
                        }
    
                    }
                    catch(Exception e)
                    {
                        bottomPanel.setVisibility(View.GONE);
                    }
                }
            }
            exportConversationOptionLayout.setVisibility(View.VISIBLE);
            centerPanel.setVisibility(View.VISIBLE);
            // Both outcomes hide the call option; only the conference button depends on the
            // setting.
            if(UserSettingsStore.getBoolean2(SettingKey.ConferencingEnabled))
            {
                callOptionLayout.setVisibility(View.GONE);
                conferenceButton.setVisibility(View.VISIBLE);                
            }
            else
            {
                callOptionLayout.setVisibility(View.GONE);
                conferenceButton.setVisibility(View.GONE);                
            }            
        }
        else
        {
            centerPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            callOptionLayout.setVisibility(View.GONE);
            conferenceButton.setVisibility(View.VISIBLE);
            contactBarLayout.setVisibility(View.VISIBLE);
            exportConversationOptionLayout.setVisibility(View.VISIBLE);

            // A number already in the phone contacts gets the join option instead of add-contact.
            if(Session.hasPhoneContact(instance, currentNumber))
            {
                addContactOptionLayout.setVisibility(View.GONE);
                joinLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                addContactOptionLayout.setVisibility(View.VISIBLE);
                joinLayout.setVisibility(View.GONE);
            }
        }

        // Applied after the per-number branches so a secure session hides export whatever those
        // branches chose.
        if(hasSecureSession)
        {
            exportConversationOptionLayout.setVisibility(View.GONE);
        }
        
        // Runs last among the layout rules so that while connected these views stay hidden
        // regardless of conversation type or permissions.
        if(Session.isConnected)
        {
            extraRow1.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.GONE);
            contactBarLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            contactNameView.setVisibility(View.GONE);
        }
        // The key matches the one toggleNotifications writes, so the shown state follows the
        // per-number setting.
        String notificationsEnabledKey = "NotificationsEnabled" + currentNumber;
        showNotificationsState(UserSettingsStore.getBooleanByName(notificationsEnabledKey));        
        updateLayout();
    }

    /**
     * Compose mode has its own refresh; otherwise visibility is rebuilt for the current number.
     */
    public void refreshView()
    {
        if(isComposeMode())
        {
            refreshComposeView();
        }
        else
        {
            refreshVisibility();
        }
    }

    /**
     * Shows the character count with the number of SMS parts in brackets, e.g. 200 plain
     * characters usually give "200 (2)" since one part holds up to 160.
     */
    public void updateCharCount()
    {
        String messageInputText = messageInput.getText().toString();
        String counterString = messageInputText.length() + " (" + SmsManager.getDefault().divideMessage(messageInputText).size() + ")";
        charCountText.setText(counterString );
    }
}
