/*
 * A compound LinearLayout that shows a text box for typing a number or name fragment, a label for
 * a picked contact's name, and a list of matching phone-contact suggestions. Edits made through
 * insertChar and deleteChar compute the new text and caret, then setFilterText writes both back
 * and clamps the caret. applyFilter runs queryContacts against the phone rows, sorts the result,
 * installs a fresh SuggestedContactAdapter, cancels the pending clearRunnable and dismisses the
 * progress dialog. The avatar, colour, projection and sort-key fields are static and are therefore
 * shared by every instance. scheduleFilter debounces filter requests on delayHandler.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.account.ContactEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class AbbeyContactFilter extends LinearLayout {
    protected Context context;
    protected EditText filterEdit;
    protected TextView nameView;
    protected ListView contactList;
    protected SuggestedContactAdapter adapter;
    /**
     * Updated only when a query actually runs, so a filter of one character or less leaves the
     * previous count in place.
     */
    protected int resultCount = 0;
    /**
     * Caret index handed from insertChar and deleteChar to setFilterText, which clamps it to the
     * range 0 through the text length.
     */
    protected int cursorPosition = 0;
    protected final Runnable clearRunnable = new ShowDialogRunnable(this);
    protected ProgressDialog progressDialog;
    /**
     * Static, so it is decoded once and then reused by every instance.
     */
    protected static Bitmap defaultAvatar;
    protected static int topNavColor;
    protected static String[] projection;
    protected static String sortKeyColumn;
    protected static String lastFilter = "";
    protected static final Uri contactsContentUri = ContactsContract.Contacts.CONTENT_URI;
    protected static String[] selectionArgs = null;
    protected static Locale locale = Locale.getDefault();
    protected static int filterDelayMillis = 333;
    /**
     * Receives the debounced message posted by scheduleFilter.
     */
    protected final Handler delayHandler = new FilterHandler(this);
    protected static int pendingRequests = 0;
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AbbeyContactFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor's preview skips inflation and the resource lookups in initView.
        if (!isInEditMode())
            initView(context);
    }

    public void insertChar(char ch) {
        String srcText = filterEdit.getText().toString();
        cursorPosition = filterEdit.getSelectionStart();
        int len = srcText.length();
        // The caret is clamped only from above here; any lower bound is left to setFilterText.
        if (cursorPosition > len) {
            cursorPosition = len;
        }
        // Example: text "1234" with the caret at 2 and ch '9' gives "12934", and the caret moves
        // to 3.
        String newText = srcText.substring(0, cursorPosition) + ch + srcText.substring(cursorPosition, len);
        cursorPosition++;
        setFilterText(newText);
    }

    public void setTextColors(int color) {
        filterEdit.setTextColor(color);
        nameView.setTextColor(color);
    }

    protected void initView(Context context) {
        this.context = context;

        // Built on the first instance only, because the field is static.
        if (defaultAvatar == null)
            defaultAvatar = Session.createRoundedBitmap(BitmapFactory.decodeResource(getResources(),
                    DrawableIds.default_avatar));
        topNavColor = getResources().getColor(ColorResources.TopNavColor);
        sortKeyColumn = ContactsContract.Contacts.SORT_KEY_PRIMARY;

        // Reassigned by each new instance even though the field is shared.
        projection = new String[]{
                ContactsContract.Contacts._ID
                , ContactsContract.Contacts.DISPLAY_NAME
                , sortKeyColumn};

        // The dialog can't be cancelled by the user; applyFilter dismisses it once results are
        // set.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(StringResourceIds.Text_Please_Wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(LayoutResources.abbey_contact_filter, this, true);

        nameView = (TextView) findViewById(ViewIds.textViewContactName);
        filterEdit = (EditText) findViewById(ViewIds.editTextFilterContact);
        contactList = (ListView) findViewById(ViewIds.listViewFilteredContacts);
        contactList.setOnScrollListener(new AbbeyContactFilterScrollListener(this));

        // Passing true changes no input type and only attaches the touch listener.
        setEditable(true);

        filterEdit.setOnLongClickListener(new PasteLongClickListener(this));

        contactList.setTextFilterEnabled(true);
        contactList.requestFocus();

        filterEdit.addTextChangedListener(new SearchTextWatcher(this));
    }

    public void setTitle(String title) {
        nameView.setText(title);
    }

    @SuppressLint("NewApi")
    public void setEditable(boolean editable) {
        if (filterEdit == null)
            return;

        // When false, TYPE_NULL stops the soft keyboard from opening while the raw text class is
        // kept; from Honeycomb on, the text also stays selectable.
        if (!editable) {
            filterEdit.setInputType(InputType.TYPE_NULL);
            filterEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                filterEdit.setTextIsSelectable(true);
            }
        }

        // Attached on every call, whatever the value of editable.
        filterEdit.setOnTouchListener(new CursorTouchListener(this));
    }

    /**
     * Hook with no body; the scroll listener calls it when the user starts a touch scroll, so
     * subclasses can react.
     */
    protected void onListScrolled() {
    }

    /**
     * Hook with no body, meant for subclasses to override.
     */
    protected void onClear() throws BadHanyuPinyinOutputFormatCombination {
    }

    protected void applyFilter(Context context, String filterString)
            throws BadHanyuPinyinOutputFormatCombination {
        ArrayList<ContactEntry> entryList = new ArrayList<ContactEntry>();
        // A filter of zero or one character skips the query, so the list is reset to an empty
        // adapter.
        if (filterString.length() > 1) {
            if (filterString != null && !filterString.equalsIgnoreCase(""))
                filterString = "%" + filterString + "%";
            entryList = queryContacts(context, filterString);
            // Ordering follows ContactEntry's natural order; queryContacts itself asks for no
            // sort.
            Collections.sort(entryList);

            resultCount = entryList.size();
        }
        // A new adapter is installed on every call, so an empty entryList clears the list that is
        // shown.
        adapter = new SuggestedContactAdapter(this, context, entryList);
        contactList.setAdapter(adapter);
        // Removing clearRunnable stops it from running after the results are already on screen.
        if (mainHandler != null)
            mainHandler.removeCallbacks(clearRunnable);
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public void setFilterText(String filter) {
        // An empty name label means "no contact picked", which is how getSelectedNumber tells
        // typed text from a pick.
        nameView.setText("");
        filterEdit.setText(filter);
        if (cursorPosition < 0) {
            cursorPosition = 0;
        }
        int len = filter.length();
        if (cursorPosition > len) {
            cursorPosition = len;
        }
        filterEdit.setSelection(cursorPosition);
        // The suggestion list is made visible on every text change, including to an empty string.
        contactList.setVisibility(View.VISIBLE);
    }

    public String getFilterText() {
        return filterEdit.getText().toString();
    }

    /**
     * The number a picked suggestion put in the box, or "" while no contact is picked (the name
     * shown above the box marks a pick).
     */
    public String getSelectedNumber() {
        if (nameView.getText().length() == 0)
            return "";
        return getFilterText();
    }

    protected void scheduleFilter(String token) {
        // The new message isn't queued yet, so removeMessages drops only older pending ones; if
        // three keystrokes arrive within 333 ms, only the last token is delivered.
        Message message = Message.obtain(delayHandler, 30001, token);
        delayHandler.removeMessages(30001);
        delayHandler.sendMessageDelayed(message, 333L);
    }

    public void deleteChar() {
        String srcText = getFilterText();
        int len = srcText.length();
        if (len == 0)
            return;

        // Removes the character just before the caret.
        cursorPosition = filterEdit.getSelectionStart();
        if (cursorPosition < 0) {
            cursorPosition = 0;
        }

        len = srcText.length();
        if (cursorPosition > len) {
            cursorPosition = len;
        }

        // Example: "12345" with the caret at 3 gives tempStr "123", and the result is "12" + "45"
        // = "1245" with the caret at 2.
        String tempStr = srcText.substring(0, cursorPosition);
        int lastIndex = tempStr.length() - 1;
        // With the caret at 0, lastIndex stays 0 and the text is unchanged; the caret drops to -1,
        // which setFilterText clamps back to 0.
        if (lastIndex < 0)
            lastIndex = 0;
        String newText = tempStr.subSequence(0, lastIndex).toString() + srcText.substring(cursorPosition, srcText.length());
        cursorPosition--;

        setFilterText(newText);
    }

    /**
     * Static query over phone-number rows that matches either of two LIKE patterns and drops rows
     * that repeat an earlier name and number.
     */
    public static ArrayList<ContactEntry> queryContacts(Context context, String filterString) {
        ArrayList<ContactEntry> entryList = new ArrayList<ContactEntry>();
        Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; // phone number rows
        String ID = ContactsContract.CommonDataKinds.Phone._ID;
        String number = ContactsContract.CommonDataKinds.Phone.NUMBER;
        String DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

        String[] projection = {ID, DISPLAY_NAME, number};
        String selection = "";
        String tempFilterString = filterString;
        // A leading "%" marks a substring pattern; the second pattern puts the stored country code
        // after that "%", so "%123%" with code 44 becomes "%44123%".
        if (filterString.startsWith("%")) {
            String cleanedFilterString = filterString.replaceFirst("%", "");
            String goodFormatNumber = String.valueOf(UserSettingsStore.getInt(SettingKey.CountryCode)) + cleanedFilterString;
            tempFilterString = "%" + goodFormatNumber;
        }
        // Spaces are stripped from the stored number before matching, so a number saved as "12 34"
        // still matches "%1234%".
        selection = "replace(" + number + ", ' ', '') LIKE ? OR " + "replace(" + number + ", ' ', '') LIKE ?";

        ContentResolver cr = context.getContentResolver();
        // The caller's pattern and the country-code variant are bound in that order; no sort order
        // is requested here.
        Cursor cursor = cr.query(CONTENT_URI, projection, selection, new String[]{filterString, tempFilterString}, null);
        try {
            int ID_IDX = cursor.getColumnIndex(ID);
            int DISPLAY_NAME_IDX = cursor.getColumnIndex(DISPLAY_NAME);
            int numberIdx = cursor.getColumnIndex(number);

            // An empty cursor leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(ID_IDX);
                    String displayName = cursor.getString(DISPLAY_NAME_IDX);
                    String phoneNumber = cursor.getString(numberIdx);
                    ContactEntry entry = new ContactEntry(id, displayName, phoneNumber);
                    boolean alreadyFound = false;
                    // Linear scan over the entries kept so far; a row counts as a duplicate when
                    // its display name is equal and Session.userName gives the same value for both
                    // numbers.
                    for (ContactEntry entry2 : entryList) {
                        if (entry.getDisplayName().equals(entry2.getDisplayName()) && Session.userName(entry.getPhoneNumber()).equals(Session.userName(entry2.getPhoneNumber())))
                            alreadyFound = true;
                    }
                    if (!alreadyFound)
                        entryList.add(entry);

                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Session.logError("AbbeyContactFilter", "Exception", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return entryList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press clears the picked name, so getSelectedNumber returns "" until a new pick
        // is made.
        setTitle("");
        return super.onKeyDown(keyCode, event);
    }
}
