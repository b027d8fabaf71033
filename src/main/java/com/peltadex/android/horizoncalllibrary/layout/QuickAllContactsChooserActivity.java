/*
 * Shows a device-contacts list limited to contacts linked to the app. onCreate loads UI strings
 * and views into static fields, picks the column projection for the platform level, registers
 * itself as the instance, starts a loader and then calls loadContactList. loadContactList reads
 * contact ids from the local chat database, turns them into an "_id IN (...)" selection on the
 * Contacts provider, and hands the sorted cursor to a ContactsCursorAdapter2 on the list view. All
 * state is static, so it is shared across instances and reflects whichever instance ran onCreate
 * last.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;

import java.util.Locale;
import java.util.Objects;

public class QuickAllContactsChooserActivity extends HorizonActivity
implements LoaderManager.LoaderCallbacks {
    protected static String[] projection;
    protected static Button backButton;
    protected static EditText dummyEditText;
    /**
     * Static search filter, empty by default. onCreateLoader rewrites it in place under the
     * simplified-Chinese locale, so the change persists for later loaders.
     */
    protected static String filter = "";
    private static final String TAG = QuickAllContactsChooserActivity.class.getName();
    protected static String finishText;
    protected static String groupNameText;
    protected static String enterGroupNameText;
    protected static String errorText;
    protected static String selectMembersText;
    /**
     * Set in onCreate. loadContactList checks it and only logs, without querying, while it is
     * null.
     */
    protected static QuickAllContactsChooserActivity instance = null;
    public static View titleBar;
    protected static ContactsCursorAdapter2 adapter;
    protected static ListView contactsList;
    protected static String sortColumn;
    protected static Locale defaultLocale = Locale.getDefault();
    protected static Locale chineseLocale = Locale.SIMPLIFIED_CHINESE;

    protected static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;

    /**
     * Passed as the query's selection arguments. The selection built in loadContactList writes its
     * ids inline and has no ? placeholders.
     */
    protected static String[] selectionArgs = null;

    {
        // Instance initializer runs before onCreate and sets this screen's activityType to "E" for
        // HorizonActivity.
        activityType = "E";
    }

    protected static QuickAllContactsChooserActivity getInstance() {
        return instance;
    }

    /**
     * onLoadFinished passes the loader's cursor here, and this class does nothing with it; the
     * list is filled by loadContactList instead.
     */
    public void handleCursor(Loader<Cursor> cursorLoader,Cursor data){}

    /**
     * Runs synchronously on the caller's thread: a local SQLite read, then a contacts-provider
     * query. Any exception is logged, and the list then gets no new adapter.
     */
    public void loadContactList(final QuickAllContactsChooserActivity activity, String filter)
    {
        String selection = "" ;
        try {
            SQLiteDatabase database = ChatDatabaseHelper.getInstance().getWritableDatabase();
            // Build a comma-separated list of the contact ids that belong to app users
            if (!Session.isSpeaker) {
                Cursor users = database.rawQuery("SELECT * FROM Horizon_Users", null);
                try {
                    int numberColumn = users.getColumnIndex("Number");
                    while(users.moveToNext()){
                        String userNumber = users.getString(numberColumn);
                        // A number with no matching device contact gives an id below 0 and is
                        // skipped, so that app user never appears in the list.
                        long contactId = Session.getContactIdByNumber(userNumber);
                        if(contactId > -1){
                            selection += contactId + ", ";
                        }
                    }
                } finally {
                    users.close();
                }
                // Drops the trailing separator, so ids 12 and 40 turn "12, 40, " into "12, 40".
                if(selection.endsWith(", ")){
                    selection = selection.substring(0, selection.length() - 2);
                }
            }
            else {
                // In speaker mode the ids come straight from the ContactID column. Long.valueOf
                // throws on null or non-numeric text, which aborts the whole load through the
                // outer catch.
                Cursor users = database.rawQuery("SELECT * FROM Contacts", null);
                try {
                    int contactIdColumn = users.getColumnIndex("ContactID");
                    while(users.moveToNext()){
                        String contactIdText = users.getString(contactIdColumn);
                        long contactId = Long.valueOf(contactIdText);
                        if(contactId > -1){
                            selection += contactId + ", ";
                        }
                    }
                } finally {
                    users.close();
                }
                if(selection.endsWith(", ")){
                    selection = selection.substring(0, selection.length() - 2);
                }
            }
            // With ids 12 and 40 this yields " _id IN (12, 40)"; with no ids it yields " _id IN
            // ()".
            selection = " _id IN (" + selection + ")";

            if(getInstance() == null){
                Session.logError(TAG,"Activity was null");
            }
            else {
                // Rows are sorted by display name using the device's localized collation, so the
                // order follows the user's language.
                Cursor allContacts= getInstance().getContentResolver().query(CONTACTS_URI,projection,selection,selectionArgs,"display_name COLLATE LOCALIZED ASC") ;
                // requireNonNull throws if activity is null, and the outer catch logs that. This
                // activity's intent extras are handed on to the adapter.
                adapter= new ContactsCursorAdapter2(Objects.requireNonNull(activity), getInstance(), allContacts, getIntent().getExtras());
                contactsList.setAdapter(adapter);
            }
        } catch (Exception ex) {
            Session.logError(TAG,"Exception getting app users",ex);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        finishText = getResources().getString(StringResourceIds.Text_Finish);
        groupNameText = getResources().getString(StringResourceIds.Text_Group_Name);
        enterGroupNameText = getResources().getString(StringResourceIds.Text_Enter_A_Group_Name);
        errorText = getResources().getString(StringResourceIds.Error_Error);
        selectMembersText = getResources().getString(StringResourceIds.Error_Select_Members);
        setContentView(LayoutResources.quick_all_contacts_chooser);
        titleBar = findViewById(ViewIds.linearLayoutTitleBar);
        // On platform level 7 the projection has only _id and display_name, and sorting uses
        // display_name. On later levels sort_key is added as a third column.
        if (Build.VERSION.SDK_INT == 7) {
            sortColumn = "display_name";
            projection = new String[]{"_id", "display_name"};
        } else {
            sortColumn = "sort_key";
            projection = new String[]{"_id", "display_name", sortColumn};
        }
        // instance must be set before loadContactList runs, or that method logs and skips the
        // query. projection and contactsList must also be ready by then.
        instance = this;
        backButton = (Button) findViewById(ViewIds.buttonBack);
        contactsList = (ListView) findViewById(ViewIds.listViewAllQuickContacts);
        contactsList.setTextFilterEnabled(true);
        contactsList.requestFocus();
        dummyEditText = (EditText) findViewById(ViewIds.editTextDummy);
        backButton.setOnClickListener(new QuickAllCloseListener(this));
        // Starting loader 0 calls onCreateLoader, which may rewrite the static filter before
        // loadContactList runs.
        getLoaderManager().initLoader(0, null, this);
        loadContactList(getInstance(), filter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        if (defaultLocale.equals(chineseLocale)) {
            // Appends % after every character except the last, so "abc" becomes "a%b%c". The regex
            // ".(?!$)" matches any character not at the end, and "$0%" writes it back followed by
            // %.
            filter = filter.replaceAll(".(?!$)", "$0%");
        }
        // Returns a plain base Loader, which does no loading of its own.
        return new Loader(this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        handleCursor(loader, (Cursor) obj);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onPause() {
        // Mode 2 is SOFT_INPUT_STATE_HIDDEN; it asks the window to hide the soft keyboard when the
        // screen pauses.
        getWindow().setSoftInputMode(2);
        super.onPause();
    }
}
