/*
 * Shows the user's chat conversations as an expandable list, backed by one SQLite query over Chats
 * joined to Groups, with correlated subqueries that pull columns of each group's newest message.
 * Almost every view, the cursor, the adapter and the cached bitmaps live in static fields, so
 * static entry points such as refreshAll, toggleSearch and updateBadges act on whichever view was
 * inflated last. onCreate caches bitmaps and strings, and onCreateView binds the views and
 * listeners. onResume then runs refreshList, reloadList, populateList and loadConversations, which
 * fill the static cursor that the adapter is built on. onPause and onStop close that cursor, and
 * onStop also drops the adapter.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.support.DeviceQuirks;
import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

public class ConversationsActivity extends HorizonListFragment {

    {
        // Instance initializer setting a field inherited from HorizonListFragment; it runs before
        // any constructor body of this class.
        activityType = "I1";
    }

    /**
     * These static view references are null until onCreateView assigns them. After that they point
     * at the most recently inflated layout, which lets static methods reach them without an
     * instance.
     */
    protected static TextView         noSearchResultsText   = null;
    protected static ScrollView       conversationMenu      = null;
    protected static LinearLayout     markAllLayout         = null;
    protected static LinearLayout     deleteAllLayout       = null;
    protected static LinearLayout     searchLayout          = null;
    protected LayoutInflater          inflater;

    /**
     * Decoded once in onCreate, and only while still null, so later instances reuse the same
     * bitmaps; the first three are passed through Session.createRoundedBitmap.
     */
    protected static Bitmap           defaultAvatar         = null;
    protected static Bitmap           defaultGroupAvatar    = null;
    protected static Bitmap           defaultEmailAvatar    = null;
    protected static Bitmap           appUserIcon           = null;
    protected static Bitmap           customerServiceAvatar = null;
    /**
     * Reloaded from resources on every onCreate and public so other classes can read the localized
     * labels.
     */
    public static String              deleteConversationText;
    public static String              deleteText;
    public static String              cancelText;
    public static String              callText;

    /**
     * Assigned only when the ShowGoogleAds setting is on; refreshScreen checks bannerAd for null
     * before hiding it.
     */
    static com.google.android.gms.ads.AdView          bannerAd              = null;
    static com.google.android.gms.ads.NativeExpressAdView nativeAd         = null;

    /**
     * Host activity captured in onCreate; refreshScreen does nothing while it is null, and the
     * keyboard methods and onResume call through it.
     */
    protected static Activity         activity              = null;

    /**
     * Fetched in onResume and used again in onStop to undo the audio mode change.
     */
    protected static AudioManager     audioManager          = null;

    protected static ToggleButton     searchToggle;

    protected static Button           addGroupButton;

    protected static ToggleButton     settingsToggle;

    protected static ImageView        settingsBadgeImage;
    protected static TextView         settingsBadgeText;

    protected static ImageView        addGroupBadgeImage;
    protected static TextView         addGroupBadgeText;

    protected static TextView         titleText;

    protected static PatchedExpandableListView conversationList;
    protected static EditText         filterEditText;
    protected static Button           clearSearchButton;
    protected static Button           cancelSearchButton;
    protected static LinearLayout     filterLayout;
    protected static TextView         newMessagesText;

    protected static RelativeLayout   noConversationsLayout;
    static LinearLayout               searchBar;
    final static String        LOG_TAG    = ConversationsActivity.class.getName();

    /**
     * Reassigned on every call to buildSearchFilter and loadConversations; countChats reads
     * database, so a load must have run before it.
     */
    protected static ChatDatabaseHelper       dbHelper                   = null;
    protected static SQLiteDatabase           database                   = null;
    /**
     * Result of the latest loadConversations, read right after by populateList or refreshScreen
     * and handed to the adapter; onPause and onStop close it.
     */
    protected static Cursor                   cursor                     = null;
    protected static ConversationsAdapter     adapter                    = null;

    protected static PlaybackTimerTask        conversationSettings       = null;

    protected static String                   filterText                 = "";

    static int                                selectedIndex     = -1;

    // Sub-queries selecting one column of the latest message of the chat's group
    protected final static String                                    LATEST_MESSAGE_CLAUSE      = " FROM Messages WHERE "
            + ChatDatabaseHelper.joinWithDot("Messages", "GroupID")
            + "="
            + ChatDatabaseHelper.joinWithDot("Chats", "GroupID")
            + " ORDER BY "
            + ChatDatabaseHelper.joinWithDot("Messages", "Date")
            + " DESC LIMIT 1";
    /**
     * The shared clause filters Messages to the current Chats row's GroupID, sorts by Date
     * descending and keeps one row, so each scalar subquery yields the newest message's value, or
     * NULL for a group with no messages.
     */
    protected final static String                                    LATEST_MESSAGE_TEXT_QUERY      = "SELECT "
            + ChatDatabaseHelper.joinWithDot("Messages", "Message") + LATEST_MESSAGE_CLAUSE;
    protected final static String                                    LATEST_MESSAGE_TYPE_QUERY      = "SELECT "
            + ChatDatabaseHelper.joinWithDot("Messages", "Type") + LATEST_MESSAGE_CLAUSE;
    protected final static String                                    LATEST_MESSAGE_ID_QUERY        = "SELECT "
            + ChatDatabaseHelper.joinWithDot("Messages", "_id") + LATEST_MESSAGE_CLAUSE;
    protected final static String                                    LATEST_MESSAGE_DIRECTION_QUERY = "SELECT "
            + ChatDatabaseHelper.joinWithDot("Messages", "Direction") + LATEST_MESSAGE_CLAUSE;
    protected final static String                                    LATEST_MESSAGE_IS_NEW_QUERY    = "SELECT "
            + ChatDatabaseHelper.joinWithDot("Messages", "Is_New") + LATEST_MESSAGE_CLAUSE;
    protected final static String                                    LATEST_MESSAGE_STATUS_QUERY    = "SELECT "
            + ChatDatabaseHelper.joinWithDot("Messages", "Status") + LATEST_MESSAGE_CLAUSE;
    protected final static String                                    LATEST_MESSAGE_REFERENCE_QUERY = "SELECT "
            + ChatDatabaseHelper.joinWithDot("Messages", "Reference") + LATEST_MESSAGE_CLAUSE;
    protected final static String                                    LATEST_MESSAGE_ACK_COUNT_QUERY = "SELECT "
            + ChatDatabaseHelper.joinWithDot("Messages", "AckCount") + LATEST_MESSAGE_CLAUSE;
    protected final static String                                    LATEST_MESSAGE_REFERENCE2_QUERY = "SELECT "
            + ChatDatabaseHelper.joinWithDot("Messages", "Reference2") + LATEST_MESSAGE_CLAUSE;
    /**
     * Nine parenthesized subqueries joined by commas, with a trailing ", " so callers can append
     * the next column directly. In loadConversations they fill result positions 10 to 18
     * (zero-based): Chats.UserID..FromLabel are 0 to 7, Groups._id and Number are 8 and 9,
     * PrettyName is 19 and LatestSeenReceived is 20, for 21 columns. Any code that reads the
     * cursor by index depends on this order.
     */
    protected final static String                                    LATEST_MESSAGE_COLUMNS     = "(" + LATEST_MESSAGE_TEXT_QUERY + "), (" + LATEST_MESSAGE_TYPE_QUERY
            + "), (" + LATEST_MESSAGE_ID_QUERY + "), (" + LATEST_MESSAGE_DIRECTION_QUERY + "), (" + LATEST_MESSAGE_IS_NEW_QUERY + "), (" + LATEST_MESSAGE_STATUS_QUERY + "), (" + LATEST_MESSAGE_REFERENCE_QUERY + "), (" + LATEST_MESSAGE_ACK_COUNT_QUERY + "), (" + LATEST_MESSAGE_REFERENCE2_QUERY + "), ";

    /**
     * Finds the distinct GroupIDs of messages whose text contains the filter, ignoring case
     * because both sides pass through lower(). It returns a WHERE fragment that always ends in
     * "AND ". For example, matches in groups 4 and 9 give " (GroupID=4 OR GroupID=9) AND ". With
     * no match it returns a condition on group -1, so the caller's WHERE clause still parses.
     */
    protected static String buildSearchFilter(final String filter) {

        dbHelper = ChatDatabaseHelper.getInstance();
        database = dbHelper.getWritableDatabase();

        final String sql = "SELECT DISTINCT GroupID FROM Messages WHERE lower(Message) LIKE lower(?)";

        // The filter is bound as an argument and only wrapped in %, so any % or _ the user types
        // still acts as a LIKE wildcard.
        final Cursor c = database.rawQuery(sql, new String[] { "%" + filter + "%" });

        String tempFilter = " (";

        final int count = c.getCount();
        if (count == 0)
        {
            tempFilter = " GroupID=-1 AND ";
        }
        else
        {
            // The cursor starts before the first row, so each moveToNext lands on row i. The last
            // iteration closes the parenthesis and the others add OR.
            for (int i = 0; i < count; i++)
            {
                c.moveToNext();
                tempFilter += "GroupID=" + c.getInt(0);
                if (i == count - 1)
                {
                    tempFilter += ") AND ";
                }
                else
                {
                    tempFilter += " OR ";
                }
            }
        }

        final String searchFilter = tempFilter;

        return searchFilter;

    }
    /**
     * Each of the four badge views is passed to MainActivity.UpdateNewItemBadges. The adapter is
     * then told to redraw its rows, but only if one exists, since onStop sets it to null.
     */
    public static void updateBadges()
    {
        MainActivity.UpdateNewItemBadges(ConversationsActivity.settingsBadgeImage);
        MainActivity.UpdateNewItemBadges(ConversationsActivity.settingsBadgeText);
        MainActivity.UpdateNewItemBadges(ConversationsActivity.addGroupBadgeImage);
        MainActivity.UpdateNewItemBadges(ConversationsActivity.addGroupBadgeText);

        if (adapter != null)
        {
           adapter.notifyDataSetChanged();
        }
    }
    /**
     * Builds and runs one of three queries, all ordered by Chats.Date newest first. With
     * noQuickContacts, it keeps chats whose UserID belongs to the Users row with the stored
     * UserExt number and whose PrettyName is not empty. With an empty search box, it lists every
     * chat joined to its group. Otherwise, it puts buildSearchFilter's fragment first and adds the
     * UserExt restriction. It reads filterEditText, so onCreateView must have run first.
     */
    protected static void loadConversations(final boolean
                                            noQuickContacts,
                                            final String groupIdFilter)
    {
        dbHelper = ChatDatabaseHelper.getInstance();
        database = dbHelper.getWritableDatabase();
        final String sql;
        final String filterText = filterEditText.getText().toString();

        if (noQuickContacts)
        {
            // Subquery resolving the own user's _id from the UserExt number stored in
            // UserSettingsStore.
            final String queryGroup = "SELECT _id FROM Users WHERE Number=" + UserSettingsStore.getLong(SettingKey.UserExt);

            sql = "SELECT " + ChatDatabaseHelper.joinWithDot("Chats", "UserID") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "GroupID") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "Date") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "NewTextMessages") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "NewVoicemails") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "UnsentMessages") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "UseSMS") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "FromLabel") + ", "
                    + ChatDatabaseHelper.joinWithDot("Groups", "_id") + ", "
                    + ChatDatabaseHelper.joinWithDot("Groups", "Number") + ", " + LATEST_MESSAGE_COLUMNS
                    + ChatDatabaseHelper.joinWithDot("Chats", "PrettyName") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "LatestSeenReceived")
                    + " FROM Chats, Groups WHERE "
                    + ChatDatabaseHelper.joinWithDot("Chats", "UserID")
                    + " IN ("
                    + queryGroup
                    + ") AND "
                    + ChatDatabaseHelper.joinWithDot("Chats", "PrettyName")
                    + "!='' AND "
                    + ChatDatabaseHelper.joinWithDot("Chats", "GroupID")
                    + "="
                    + ChatDatabaseHelper.joinWithDot("Groups", "_id")
                    + " ORDER BY "
                    + ChatDatabaseHelper.joinWithDot("Chats", "Date") + " DESC;";
        }
        else if (filterText != null && filterText.equalsIgnoreCase(""))
        {
            final String queryGroup = "SELECT _id FROM Users WHERE Number="
                    + UserSettingsStore.getLong(SettingKey.UserExt);

            // Without a search, no UserID or PrettyName condition applies; chats are only joined
            // to their Groups row.
            sql = "SELECT " + ChatDatabaseHelper.joinWithDot("Chats", "UserID") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "GroupID") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "Date") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "NewTextMessages") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "NewVoicemails") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "UnsentMessages") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "UseSMS") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "FromLabel") + ", "
                    + ChatDatabaseHelper.joinWithDot("Groups", "_id") + ", "
                    + ChatDatabaseHelper.joinWithDot("Groups", "Number") + ", " + LATEST_MESSAGE_COLUMNS
                    + ChatDatabaseHelper.joinWithDot("Chats", "PrettyName") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "LatestSeenReceived")
                    + " FROM Chats, Groups WHERE "
                    + ChatDatabaseHelper.joinWithDot("Chats", "GroupID")
                    + "="
                    + ChatDatabaseHelper.joinWithDot("Groups", "_id")
                    + " ORDER BY "
                    + ChatDatabaseHelper.joinWithDot("Chats", "Date") + " DESC;";

        }
        else
        {
            final String queryGroup = "SELECT _id FROM Users WHERE Number="
                    + UserSettingsStore.getLong(SettingKey.UserExt);
            // buildSearchFilter runs its own query before this one. Its fragment goes straight
            // after WHERE, which is why it ends in AND: for example WHERE (GroupID=4) AND
            // Chats.UserID IN (...) AND Chats.GroupID=Groups._id.
            final String searchFilter = buildSearchFilter(filterText);

            sql = "SELECT " + ChatDatabaseHelper.joinWithDot("Chats", "UserID") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "GroupID") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "Date") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "NewTextMessages") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "NewVoicemails") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "UnsentMessages") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "UseSMS") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "FromLabel") + ", "
                    + ChatDatabaseHelper.joinWithDot("Groups", "_id") + ", "
                    + ChatDatabaseHelper.joinWithDot("Groups", "Number") + ", " + LATEST_MESSAGE_COLUMNS
                    + ChatDatabaseHelper.joinWithDot("Chats", "PrettyName") + ", "
                    + ChatDatabaseHelper.joinWithDot("Chats", "LatestSeenReceived")
                    + " FROM Chats, Groups WHERE "
                    + searchFilter
                    + ChatDatabaseHelper.joinWithDot("Chats", "UserID")
                    + " IN ("
                    + queryGroup
                    + ") AND "
                    + ChatDatabaseHelper.joinWithDot("Chats", "GroupID")
                    + "="
                    + ChatDatabaseHelper.joinWithDot("Groups", "_id")
                    + " ORDER BY "
                    + ChatDatabaseHelper.joinWithDot("Chats", "Date") + " DESC;";
        }

        // The result is stored in the shared cursor that the calling method passes to the adapter
        // and checks for emptiness.
        cursor = database.rawQuery(sql, null);

    }

    /**
     * Re-queries and swaps the adapter's cursor only while both the host activity and an adapter
     * exist. It then switches between the list and the no-conversations layout based on the
     * cursor, and updates the tab counts. Any exception is logged, not thrown.
     */
    private static void refreshScreen(final boolean noQuickContacts)
    {
        try
        {
            if (activity != null)
            {
                if (adapter != null)
                {
                    ConversationsActivity.loadConversations(noQuickContacts, " GroupID=-1 AND ");

                    adapter.changeCursor(cursor);
                    adapter.notifyDataSetChanged();
                }
                // An empty result always shows the no-conversations layout here, even during a
                // search. populateList is the path that tells a search miss apart.
                if (cursor == null
                        || cursor.getCount() == 0)
                {
                    conversationList.setVisibility(View.GONE);
                    noConversationsLayout.setVisibility(View.VISIBLE);
                    noSearchResultsText.setVisibility(View.GONE);

                    // Only the empty branch changes the banner; the non-empty branch leaves its
                    // visibility as it is.
                    if (ConversationsActivity.bannerAd != null)
                    {
                        ConversationsActivity.bannerAd.setVisibility(View.GONE);
                    }
                }
                else
                {
                    conversationList.setVisibility(View.VISIBLE);
                    noConversationsLayout.setVisibility(View.GONE);
                    noSearchResultsText.setVisibility(View.GONE);
                }

                MainActivity.updateTabCounts();
            }
        }
        catch (final Exception e1)
        {
            Session.logError(ConversationsActivity.LOG_TAG, "Exception updating screen", e1);
        }
    }

    /**
     * Type 22 hides the settings badge pair and 23 hides the add-group badge pair; other values
     * hide no view. Every value is still passed to Session.deleteUiHighlight. Both cases need
     * onCreateView to have bound the badge views.
     */
    final void hideBadges(final int type)
    {
        switch (type)
        {
            case 22:

                settingsBadgeImage.setVisibility(View.GONE);
                settingsBadgeText.setVisibility(View.GONE);

                break;

            case 23:

                addGroupBadgeImage.setVisibility(View.GONE);
                addGroupBadgeText.setVisibility(View.GONE);

                break;

            default:
                break;
        }
        Session.deleteUiHighlight(type);

    }

    /**
     * Returns false when the filter layout is unbound or GONE; INVISIBLE counts as visible.
     */
    public static boolean isSearchVisible()
    {
        return (filterLayout == null
                || filterLayout.getVisibility() == View.GONE)
                ? false : true;
    }
    /**
     * Same rule as isSearchVisible, applied to the conversation menu.
     */
    public static boolean isConversationMenuVisible()
    {
        return (conversationMenu == null
                || conversationMenu.getVisibility() == View.GONE)
                ? false : true;
    }
    /**
     * toggleSoftInputFromWindow shows the keyboard if it is hidden and hides it if it is showing.
     * MainActivity is told it was shown in either case, and activity must already be set.
     */
    protected static void toggleKeyboard()
    {
        if (filterEditText != null)
        {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(filterEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

            MainActivity.onKeyboardShown();
        }
    }
    /**
     * Hides the keyboard through the filter field's window token, then notifies MainActivity.
     */
    protected static void hideKeyboard()
    {

        if (filterEditText != null)
        {
            final InputMethodManager immq = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            immq.hideSoftInputFromWindow(filterEditText.getWindowToken(), 0);

            MainActivity.onKeyboardHidden();
        }

    }

    /**
     * No null check, unlike toggleConversationMenu; the menu view must already be bound.
     */
    protected static void hideConversationMenu()
    {
        conversationMenu.setVisibility(View.GONE);
    }

    protected static void showConversationMenu()
    {
        conversationMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, makes this call show the menu.
     */
    protected static void toggleConversationMenu()
    {
        if (conversationMenu != null)
        {
            if (conversationMenu.getVisibility() == View.VISIBLE)
            {
                hideConversationMenu();
            }
            else
            {
                ConversationsActivity.showConversationMenu();

            }
        }

    }

    /**
     * Returns true only when this call opened the search. Opening focuses the filter field before
     * toggling the keyboard so typed text goes there. Closing hides the keyboard first and then
     * both layouts, and leaves the typed text in place; clearSearchText empties it.
     */
    public static boolean toggleSearch()
    {
        boolean returnStatus = false;
        if (!isSearchVisible())
        {
            ConversationsActivity.searchBar.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.VISIBLE);

            filterEditText.requestFocus();
            toggleKeyboard();

            returnStatus = true;
        }
        else
        {
            hideKeyboard();

            ConversationsActivity.searchBar.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);

        }
        return returnStatus;
    }

    /**
     * setText fires the TextWatcher that onCreateView attached, just as typing would.
     */
    public static void clearSearchText()
    {
        filterEditText.setText("");
    }

    /**
     * Refreshes with noQuickContacts false, so the query depends only on the search text.
     */
    public static void refreshAll()
    {
        ConversationsActivity.refreshScreen(false);
    }

    /**
     * Counts every Chats row, ignoring any search or user condition, and closes its own cursor. It
     * needs database set by an earlier load.
     */
    protected static int countChats()
    {
        final Cursor countCursor = database.rawQuery("SELECT Count(*) FROM Chats", null);
        countCursor.moveToFirst();
        final int count = countCursor.getInt(0);
        countCursor.close();
        return count;
    }

    /**
     * Example: 45 gives "45 secs"; 0 or a negative value gives an empty string.
     */
    protected String formatSeconds(final int secs)
    {
        return secs > 0 ? secs + " secs" : "";
    }

    /**
     * Rebuilds the list from scratch. When the query returns rows, it creates a new adapter on the
     * cursor. When it returns none, it checks whether Chats has rows at all: rows that the query
     * excluded show the no-search-results text, and an empty table shows the no-conversations
     * layout. For example, with 5 chats and a search matching nothing, tempCount is 5 and the
     * no-search-results text appears. Load time is logged.
     */
    protected void populateList(final boolean noQuickContacts)
    {
        final long startTime = System.currentTimeMillis();
        try
        {

            // Detaches the old adapter before the cursor is replaced; the cast picks the
            // expandable-adapter overload of setAdapter for the null argument.
            conversationList.setAdapter((BaseExpandableListAdapter) null);

            ConversationsActivity.loadConversations(noQuickContacts, " GroupID=-1 AND ");

            if (cursor != null
                    && cursor.getCount() > 0)
            {
                conversationList.setVisibility(View.VISIBLE);
                noConversationsLayout.setVisibility(View.GONE);
                noSearchResultsText.setVisibility(View.GONE);

                adapter = new ConversationsAdapter(this, activity, cursor);
                conversationList.setAdapter(adapter);
                // The expand listener is attached only together with a new adapter.
                conversationList.setOnGroupExpandListener(new GroupExpandListener2(this));
            }
            else
            {
                conversationList.setVisibility(View.GONE);

                final int tempCount = ConversationsActivity.countChats();

                // The first operand compares a literal with itself, so the branch turns on
                // tempCount alone.
                if (" GroupID=-1 AND ".equalsIgnoreCase(" GroupID=-1 AND ")
                        && tempCount != 0)
                {
                    noConversationsLayout.setVisibility(View.GONE);
                    noSearchResultsText.setVisibility(View.VISIBLE);
                }
                else
                {
                    noConversationsLayout.setVisibility(View.VISIBLE);
                    noSearchResultsText.setVisibility(View.GONE);
                }
            }
        }
        catch (final Exception e)
        {
            Session.logError(LOG_TAG, "Messages Table error!", e);
        }

        final long endTime = System.currentTimeMillis();
        final long totalTime = endTime - startTime;

        Session.logDebug(LOG_TAG, "Adapter total execution time: " + totalTime + "ms");

    }

    protected void ensureSessionReady()
    {
        if (Session.isConnected)
        {
        }
    }

    /**
     * Starts CreateGroupActivity from the host activity.
     */
    public void openCreateGroup()
    {

        startActivity(new Intent(getActivity(), CreateGroupActivity.class));
    }

    /**
     * Shows ExitConfirmDialog2 with the title and message currently held in MainActivity.
     */
    protected void openComposer()
    {
        final ExitConfirmDialog2 d = new ExitConfirmDialog2(getActivity(), MainActivity.dialogTitle, MainActivity.dialogMessage);
        d.show();
    }

    /**
     * Session.updateChats is called before the re-query, so refreshAll reads whatever that call
     * has written.
     */
    protected void onRefreshRequested()
    {
        Session.updateChats();
        ConversationsActivity.refreshAll();
    }

    /**
     * Delegates through reloadList to populateList(false), so a full rebuild happens on every
     * resume.
     */
    protected void refreshList()
    {
        reloadList();
    }

    /**
     * Sets the static activity before anything else, since the keyboard helpers and refreshScreen
     * depend on it. Bitmaps are decoded only on the first creation; the labels are read every
     * time.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ConversationsActivity.activity = getActivity();

        if (ConversationsActivity.defaultAvatar == null)
        {
            ConversationsActivity.defaultAvatar = Session.createRoundedBitmap(BitmapFactory.decodeResource(getResources(),
                    DrawableIds.default_avatar));
        }

        if (ConversationsActivity.defaultGroupAvatar == null)
        {
            ConversationsActivity.defaultGroupAvatar = Session.createRoundedBitmap(BitmapFactory.decodeResource(getResources(),
                    DrawableIds.default_group_avatar));
        }

        if (ConversationsActivity.defaultEmailAvatar == null)
        {
            ConversationsActivity.defaultEmailAvatar = Session.createRoundedBitmap(BitmapFactory.decodeResource(getResources(),
                    DrawableIds.default_avatar_email));
        }

        if (ConversationsActivity.appUserIcon == null)
        {
            ConversationsActivity.appUserIcon = BitmapFactory.decodeResource(getResources(),
                    DrawableIds.icon_app_user);
        }

        if (ConversationsActivity.customerServiceAvatar == null)
        {
            ConversationsActivity.customerServiceAvatar = BitmapFactory.decodeResource(getResources(),
                    DrawableIds.customer_service_avatar);
        }

        ConversationsActivity.deleteConversationText = this.getResources().getString(StringResourceIds.Text_Delete_Conversation);
        ConversationsActivity.deleteText             = this.getResources().getString(StringResourceIds.Text_Delete);
        ConversationsActivity.cancelText             = this.getResources().getString(StringResourceIds.Text_Cancel);
        ConversationsActivity.callText               = this.getResources().getString(StringResourceIds.Text_Call);
    }

    /**
     * Inflates the conversations layout and binds every static view field. It attaches one
     * listener object per control, each constructed with this fragment. The ad views are loaded
     * only if ShowGoogleAds is on. The time taken is logged.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, 
    		                 final ViewGroup container, 
    		                 final Bundle savedInstanceState)
    {

        final long startTime = System.currentTimeMillis();

        final View view = inflater.inflate(LayoutResources.message_conversations, container, false);

        // Kept for later use; it is a separate inflater obtained from the system service, not the
        // one passed in.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ConversationsActivity.conversationList = (PatchedExpandableListView) view.findViewById(android.R.id.list);
        ConversationsActivity.noConversationsLayout = (RelativeLayout) view.findViewById(ViewIds.relativeLayoutNoConversations);
        ConversationsActivity.searchBar = (LinearLayout) view.findViewById(ViewIds.linearLayoutSearch);
        ConversationsActivity.noSearchResultsText = (TextView) view.findViewById(ViewIds.textViewNoSearchResults);
        ConversationsActivity.conversationList.setTextFilterEnabled(true);

        ConversationsActivity.conversationList.requestFocus();

        ConversationsActivity.newMessagesText = (TextView) view.findViewById(ViewIds.textViewNewMessages);

        ConversationsActivity.searchToggle = (ToggleButton) view.findViewById(ViewIds.toggleButtonSearch);

        ConversationsActivity.addGroupButton = (Button) view.findViewById(ViewIds.buttonAddGroup);

        // With the NoGroups setting on, the add-group button stays hidden; its listener is still
        // attached below.
        if (UserSettingsStore.getBoolean(SettingKey.NoGroups))
        {
            ConversationsActivity.addGroupButton.setVisibility(View.GONE);
        }

        ConversationsActivity.settingsToggle = (ToggleButton) view.findViewById(ViewIds.toggleButtonSettings);

        ConversationsActivity.settingsToggle = (ToggleButton) view.findViewById(ViewIds.toggleButtonSettings);

        // The settings toggle starts unchecked each time the view is created.
        ConversationsActivity.settingsToggle.setChecked(false);

        ConversationsActivity.settingsBadgeImage = (ImageView) view.findViewById(ViewIds.toggleButtonSettingsBadgeNew);
        ConversationsActivity.settingsBadgeText = (TextView) view.findViewById(ViewIds.toggleButtonSettingsBadge);

        ConversationsActivity.addGroupBadgeImage = (ImageView) view.findViewById(ViewIds.buttonAddGroupBadgeNew);
        ConversationsActivity.addGroupBadgeText = (TextView) view.findViewById(ViewIds.buttonAddGroupBadge);

        ConversationsActivity.conversationMenu = (ScrollView) view.findViewById(ViewIds.ConversationMenu);

        ConversationsActivity.titleText = (TextView) view.findViewById(ViewIds.textViewTitle);

        // Inflated with no parent, and added here before populateList sets any adapter, which
        // older ListView versions require for footers.
        final View footerView = inflater.inflate(LayoutResources.list_footer, null);
        footerView.setOnClickListener(new GroupClickListener(this));
        conversationList.addFooterView(footerView);

        ConversationsActivity.deleteAllLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutConversationDeleteAll);

        ConversationsActivity.markAllLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutConversationMarkAll);

        ConversationsActivity.searchLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutConversationSearch);

        ConversationsActivity.deleteAllLayout.setOnClickListener(new ShowDetailsClickListener(this));

        ConversationsActivity.markAllLayout.setOnClickListener(new ExitClickListener(this));

        ConversationsActivity.searchLayout.setOnClickListener(new ResetClickListener2(this));

        ConversationsActivity.settingsToggle.setOnClickListener(new SelectClickListener(this));

        ConversationsActivity.addGroupButton.setOnClickListener(new CallClickListener(this));

        ConversationsActivity.filterLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutFilter);

        ConversationsActivity.filterEditText = (EditText) view.findViewById(ViewIds.editTextFilter);
        ConversationsActivity.filterEditText.addTextChangedListener(new SearchTextWatcher(this));

        ConversationsActivity.clearSearchButton = (Button) view.findViewById(ViewIds.buttonClearSearch);

        ConversationsActivity.clearSearchButton.setOnClickListener(new ClearSearchClickListener2(this));

        ConversationsActivity.cancelSearchButton = (Button) view.findViewById(ViewIds.buttonCancelSearch);

        ConversationsActivity.cancelSearchButton.setOnClickListener(new ClearSearchResetClickListener(this));

        ConversationsActivity.noConversationsLayout.setOnClickListener(new DefaultClickListener(this));

        // Each ad view gets its own freshly built AdRequest; loadAd is called before its listener
        // is set.
        if (UserSettingsStore.getBoolean(SettingKey.ShowGoogleAds))
        {
            ConversationsActivity.bannerAd = 
            		(com.google.android.gms.ads.AdView)view.findViewById(ViewIds.conversationsBannerAd);

            // Request for Ads
            AdRequest adRequest = new AdRequest.Builder().build();

            // Attach the AdRequest object.
            ConversationsActivity.bannerAd.loadAd(adRequest);
            ConversationsActivity.bannerAd.setAdListener(new BannerAdListener(this));

            ConversationsActivity.nativeAd = (NativeExpressAdView) view.findViewById(ViewIds.conversationsNativeExpressAd);

            // Request for Ads
            adRequest = new AdRequest.Builder().build();

            // Attach the AdRequest object.
            ConversationsActivity.nativeAd.loadAd(adRequest);
            ConversationsActivity.nativeAd.setAdListener(new NativeAdListener(this));

        }

        final long endTime = System.currentTimeMillis();
        final long totalTime = endTime - startTime;

        Session.logDebug(LOG_TAG, "onCreateView() total execution time: " + totalTime + "ms");
        return view;
    }

    /**
     * Keeps the soft keyboard hidden for the window and closes the cursor if it is still open. The
     * adapter keeps its reference until onResume rebuilds the list.
     */
    @Override
    public void onPause()
    {

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        super.onPause();
    }

    /**
     * The order matters. restoreSession deletes any pending chat before refreshList re-queries, so
     * that chat does not show in the new list. The audio mode switches to in-call only on devices
     * flagged by DeviceQuirks.needsUnmutedMic, and the volume keys then control the voice call
     * stream.
     */
    @Override
    public void onResume()
    {
        final long startTime = System.currentTimeMillis();

        super.onResume();
        if (ConversationsActivity.newMessagesText != null
                && CallSignaling.userAccount != null)
        {
            // Concatenating with "" forces the CharSequence overload of setText, so the count is
            // shown as text rather than taken as a resource id.
            ConversationsActivity.newMessagesText.setText("" + CallSignaling.userAccount.getNewMessageCount());
        }

        MainActivity.updateTabCounts();

        ConversationsActivity.audioManager = (AudioManager) Session.getContext().getSystemService(Context.AUDIO_SERVICE);

        if (ConversationsActivity.audioManager != null
                && DeviceQuirks.needsUnmutedMic())
        {
            ConversationsActivity.audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        restoreSession();

        refreshList();

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ensureSessionReady();

        ConversationsActivity.updateBadges();

        final long endTime = System.currentTimeMillis();
        final long totalTime = endTime - startTime;

        Session.logDebug(LOG_TAG, "onResume() total execution time: " + totalTime + "ms");

    }

    /**
     * Closes the cursor and, on flagged devices, returns the audio mode to normal. Clearing the
     * adapter makes updateBadges and refreshScreen skip their adapter work until populateList
     * builds a new one.
     */
    @Override
    public void onStop()
    {
        if (cursor != null)
            cursor.close();

        if (DeviceQuirks.needsUnmutedMic())
        {
            ConversationsActivity.audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        ConversationsActivity.adapter = null;
        super.onStop();
    }

    /**
     * Reads the pending chat id stored under "00" and deletes that chat from the database when the
     * id is 0 or greater; -1 or less means nothing is pending.
     */
    protected void restoreSession()
    {
        final long oldPended = Session.getPendingChatId("00");
        if (oldPended > -1)
        {
            Session.deleteChatFromDb(oldPended);
        }
    }

    /**
     * Always rebuilds with noQuickContacts false, so the current search text chooses the query.
     */
    protected void reloadList()
    {
        populateList(false);
    }
}
