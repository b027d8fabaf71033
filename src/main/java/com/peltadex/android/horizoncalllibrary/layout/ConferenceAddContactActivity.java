/*
 * Contact picker for adding someone to a conference, listing contacts from the chat database that
 * match a typed filter. onCreate keeps its views in static fields and starts a loader on the
 * system contacts provider. When that load finishes, the delivered cursor is ignored, and
 * filterContacts runs a LIKE query on the chat database's Contacts table, then installs a new
 * ContactListAdapter and builds its side index. scheduleFilter keeps at most one message 30001
 * queued on the handler, due 333 ms after the latest call. onPause clears the filter and marks a
 * reload pending, and onResume takes the line-call flag from the intent.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives Object values and casts
 * them.
 */
public class ConferenceAddContactActivity
        extends Activity
        implements LoaderManager.LoaderCallbacks
{
    static ConferenceAddContactActivity instance;

    protected static int highlightColor;
    protected static int rowBackgroundColor;
    protected static LinearLayout filterLayout;
    protected static EditText filterEdit;
    protected static Button clearSearchButton;
    protected static Button cancelSearchButton;
    protected static ListView contactsList;
    protected static LinearLayout sideIndexLayout;
    protected static LinearLayout sideIndexBar;
    protected static RelativeLayout noContactsLayout;

    protected static Button backButton;
    protected static Bitmap defaultAvatar;
    public static View titleBar;
    private static final String TAG = ConferenceAddContactActivity.class.getName();

    private static List<String> contactNames = new ArrayList<String>();
    protected static String filterText = "";
    /**
     * Set back to true both in onCreate and in onPause.
     */
    protected static boolean reloadPending = true;
    protected static boolean contactsLoaded = false;
    protected static boolean isLineCall = false;

    protected static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    protected static String[] selectionArgs = null;
    /**
     * Columns asked of the system contacts provider in onCreateLoader.
     */
    private final static String[] contactProjection =
    {
            Contacts._ID,
            Contacts.DISPLAY_NAME
    };

    protected static String[] searchProjection =
    {
            "_id",
            "DisplayName",
            "SortName",
            "IsAppUser",
    };

    protected static Locale defaultLocale = Locale.getDefault();
    protected static Locale simplifiedChineseLocale = Locale.SIMPLIFIED_CHINESE;

    /**
     * One handler per instance, delivering on the main thread.
     */
    protected final Handler handler = new ConferenceHandler(this, Looper.getMainLooper());
    private static boolean listReady = false;

    protected static void showKeyboard()
    {
        // Needs both the filter box and a live MainActivity, whose input method service is used
        // and which is told about the keyboard change.
        if (filterEdit != null && MainActivity.getInstance() != null)
        {
            InputMethodManager imm = (InputMethodManager) MainActivity.getInstance()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(filterEdit.getApplicationWindowToken(),
                    InputMethodManager.SHOW_FORCED, 0);
            MainActivity.onKeyboardShown();
        }
    }

    protected static void hideKeyboard()
    {
        if (filterEdit != null && MainActivity.getInstance() != null)
        {
            InputMethodManager imm = (InputMethodManager) MainActivity.getInstance()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
            MainActivity.onKeyboardHidden();
        }
    }

    /**
     * The dead branch only exists so that BadHanyuPinyinOutputFormatCombination can be caught.
     * Whatever the loader delivers is ignored; the list is rebuilt from the chat database.
     */
    public void onContactsLoaded(Loader<Cursor> arg0, Cursor arg1)
    {
        try
        {
            if (false)
            {
                throw (BadHanyuPinyinOutputFormatCombination) null;
            }
            filterContacts(filterText, true, false);
        }
        catch (BadHanyuPinyinOutputFormatCombination e)
        {
        }
    }

    protected void filterContacts(String filter, boolean resetHeaders, boolean isMenuFilter)
            throws BadHanyuPinyinOutputFormatCombination
    {
        // The guard checks MainActivity, not this screen; without it nothing is queried or shown.
        if (MainActivity.getInstance() == null)
        {
            Session.logError(TAG, "Activity was null");
            return;
        }
        // When the flag says no contact database is ready, the empty-state layout is shown and the
        // current list is left as it is. If that layout was never found, the query runs anyway.
        if (noContactsLayout != null)
        {
            if (!UserSettingsStore.getBoolean(SettingKey.IsContactDbAvailable))
            {
                noContactsLayout.setVisibility(View.VISIBLE);
                return;
            }
            noContactsLayout.setVisibility(View.GONE);
        }

        // The filter is lower-cased here, as SQLite's lower() and LIKE fold ASCII letters only.
        String lowerFilter = filter.toLowerCase(Locale.getDefault());
        Cursor cursor = null;
        try
        {
            // For "ann", "%ann%" is bound to both placeholders and matches "Joanna" in either name
            // column. An empty filter gives "%%", which matches every row, and any % or _ typed by
            // the user acts as a wildcard.
            String likeFilter = "%" + lowerFilter + "%";
            // Only rows with IsAppUser = 0 are listed, sorted by SortName with Android's LOCALIZED
            // collation.
            String sql = "SELECT * FROM Contacts"
                    + " WHERE (SortName LIKE lower(?) OR "
                    + "DisplayName LIKE lower(?)) AND "
                    + "IsAppUser = 0 "
                    + " ORDER BY SortName"
                    + " COLLATE LOCALIZED ASC;";
            cursor = ChatDatabaseHelper.getInstance().getWritableDatabase()
                    .rawQuery(sql, new String[] { likeFilter, likeFilter });

            // A fresh adapter wraps each new cursor. The side index is built only after the
            // adapter is attached to the list.
            ContactListAdapter adapter = new ContactListAdapter(this, cursor);
            if (contactsList != null)
            {
                contactsList.setAdapter(adapter);
                adapter.buildSideIndex();
            }
        }
        catch (Exception ex)
        {
            // On any failure only a log line is written, and the list keeps whatever adapter it
            // had.
            Session.logError(TAG, "Error getting contcats");
        }
    }

    protected void scheduleFilter()
    {

        // Removing queued 30001 messages before sending leaves only this one. Three calls within
        // 333 ms therefore lead to a single delivery, 333 ms after the last call.
        Message msg = Message.obtain(handler, 30001, "");

        handler.removeMessages(30001);
        handler.sendMessageDelayed(msg, 333);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated, so the static reference points at this screen from
        // the start.
        instance = this;
        setContentView(LayoutResources.conference_add_contact);
        listReady = false;
        reloadPending = true;
        titleBar = findViewById(ViewIds.linearLayoutTitleBar);
        // Static, so the rounded default avatar is decoded once and reused by later instances.
        if (defaultAvatar == null)
        {
            defaultAvatar = Session.createRoundedBitmap(BitmapFactory.decodeResource(getResources(),
                    DrawableIds.default_avatar));
        }
        contactsList = (ListView) findViewById(ViewIds.listViewContacts);
        contactsList.setTextFilterEnabled(true);

        contactsList.requestFocus();

        contactsList.setFastScrollEnabled(false);
        contactsList.setFastScrollAlwaysVisible(false);

        sideIndexLayout = (LinearLayout) findViewById(ViewIds.linearLayoutSideIndex);
        sideIndexBar = (LinearLayout) findViewById(ViewIds.linearLayoutSideIndex);
        noContactsLayout = (RelativeLayout) findViewById(ViewIds.relativeLayoutNoContacts);

        highlightColor = getResources().getColor(ColorResources.LightBlue);
        rowBackgroundColor = getResources().getColor(ColorResources.ListViewRowBackground);

        filterLayout = (LinearLayout) findViewById(ViewIds.linearLayoutFilter);
        filterEdit = (EditText) findViewById(ViewIds.editTextFilter);

        // Loader id 0 with no arguments; its callbacks come back to this activity.
        getLoaderManager().initLoader(0, null, this);

        backButton = (Button) findViewById(ViewIds.buttonBack);

        backButton.setOnClickListener(new ConferenceBackListener(this));

        filterEdit.setOnFocusChangeListener(new FilterFocusListener(this));

        filterEdit.addTextChangedListener(new FilterTextWatcher(this));

        clearSearchButton = (Button) findViewById(ViewIds.buttonClearSearch);
        clearSearchButton.setOnClickListener(new ClearSearchListener(this));

        cancelSearchButton = (Button) findViewById(ViewIds.buttonCancelSearch);
        // The cancel-search button starts hidden.
        cancelSearchButton.setVisibility(View.GONE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1)
    {
        // The provider query filters on the display name with the filter text as typed, not
        // lower-cased, limited to contacts in visible groups and sorted case-insensitively.
        filterEdit.setText(filterText);
        selectionArgs = new String[]
        {
                "%" + filterText + "%"
        };
        final String where =
                Contacts.IN_VISIBLE_GROUP + "='1' AND " + Contacts.DISPLAY_NAME
                        + " LIKE ?";
        return new CursorLoader(this, contactsUri, contactProjection, where,
                selectionArgs,
                Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(Loader arg0, Object arg1)
    {
        // The raw callback arguments are cast to the cursor types that onContactsLoaded expects.
        onContactsLoaded((Loader<Cursor>) arg0, (Cursor) arg1);
    }

    @Override
    public void onLoaderReset(Loader arg0)
    {
        // Clears this screen's own list; the main screen's contacts stay.
        if (contactsList != null && contactsList.getAdapter() != null)
        {
            ((ContactListAdapter) contactsList.getAdapter()).swapCursor(null);
        }
    }

    @Override
    public void onPause()
    {
        // Leaving the screen clears the filter and its focus, and marks the list for reload on the
        // next visit.
        reloadPending = true;
        filterEdit.setText("");
        filterEdit.clearFocus();
        listReady = false;
        // Keeps the soft keyboard hidden when the window next gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // isLineCall changes only when the extra is present. Otherwise it keeps its earlier static
        // value, which may have been set by a previous instance.
        Bundle bundle = getIntent().getExtras();
        if ((bundle != null) && (getIntent().hasExtra("ExtraIsLineCall")))
        {
            ConferenceAddContactActivity.isLineCall = bundle.getBoolean("ExtraIsLineCall");
        }
    }
}
