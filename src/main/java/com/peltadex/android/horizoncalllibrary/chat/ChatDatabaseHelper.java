/*
 * Keeps the chat library's local SQLite store. A lazily created single helper opens the database,
 * and ensureSchema brings any file, new or from an older layout, to the current tables and columns
 * without dropping data. onCreate and onUpgrade both route to ensureSchema, which first creates
 * each missing table and then probes older tables for the columns they lack and adds them.
 * cleanDatabase wipes the tables named in dropAllTables and rebuilds them with ensureSchema, while
 * the Contacts rebuild is a two-step swap: createContactsNewTable makes an empty Contacts_New,
 * callers fill it, and replaceContactsTable drops Contacts and renames Contacts_New into its
 * place.
 */
package com.peltadex.android.horizoncalllibrary.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * Extends SQLiteOpenHelper so the framework decides when to call onCreate or onUpgrade, based on
 * the version number stored in the database file.
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Process-wide single helper, built on the first getInstance call and reused after that; the
     * static helpers that open the database themselves go through it.
     */
    private static ChatDatabaseHelper instance;

    /**
     * Private so instances come only from getInstance. The file is named "Database" and the schema
     * version is 57; raising the number makes the next open call onUpgrade, which reruns
     * ensureSchema.
     */
    private ChatDatabaseHelper(Context context) {
        super(context, "Database", null, 57);
    }

    /**
     * Tag passed to Session.logError, the fully qualified class name.
     */
    private static final String logTag = ChatDatabaseHelper.class.getName();

    /**
     * Builds the helper on first use from the application context of Session.getContext(), so the
     * helper holds the app-wide context; later calls return the same object.
     */
    public static ChatDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new ChatDatabaseHelper(Session.getContext().getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds a qualified column reference, e.g. joinWithDot("Chats", "_id") gives "Chats._id".
     */
    public static String joinWithDot(String start, String finish) {
        return start + "." + finish;
    }

    /**
     * Second step of the Contacts swap: Contacts_New must already exist and hold the new rows. The
     * drop must come first because SQLite refuses to rename onto an existing table name; if
     * Contacts_New is missing, the rename throws after Contacts is already gone, and a later
     * ensureSchema creates both empty.
     */
    public static void replaceContactsTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Contacts");
        db.execSQL("ALTER TABLE Contacts_New RENAME TO Contacts;");
    }

    /**
     * IF EXISTS makes this a no-op for an absent table. The name goes into the SQL text as given,
     * since SQLite can't bind table names as parameters.
     */
    protected static void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    /**
     * First step of the Contacts swap. Dropping before creating makes each call start from an
     * empty Contacts_New, whatever an earlier run left there; the columns match Contacts, so the
     * later rename yields the same layout.
     */
    public static void createContactsNewTable() {
        SQLiteDatabase db = getInstance().getWritableDatabase();
        dropTable(db, "Contacts_New");
        db.execSQL("CREATE TABLE Contacts_New (_id INTEGER PRIMARY KEY AUTOINCREMENT, ContactID INTEGER, " +
                "DisplayName TEXT, SortName TEXT, IsAppUser INTEGER," +
                "IsSystemContact INTEGER, " +
                "SocialStatus TEXT" +
                ");");
    }

    /**
     * Drops only the tables listed here; Message_Brokers, Aliass, FriendlyNames and SecureChatKeys
     * are not in the list, so cleanDatabase keeps their rows. Chats_Temp, which the StyleID
     * rebuild in ensureSchema leaves behind, is removed here.
     */
    public static void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Recent_Calls");
        db.execSQL("DROP TABLE IF EXISTS Users");
        db.execSQL("DROP TABLE IF EXISTS Messages");
        db.execSQL("DROP TABLE IF EXISTS Chats");
        db.execSQL("DROP TABLE IF EXISTS Chats_Temp");
        db.execSQL("DROP TABLE IF EXISTS Groups");
        db.execSQL("DROP TABLE IF EXISTS Groups");
        db.execSQL("DROP TABLE IF EXISTS Groups");
        db.execSQL("DROP TABLE IF EXISTS LastUserUnfo");
        db.execSQL("DROP TABLE IF EXISTS HeaderId");
        db.execSQL("DROP TABLE IF EXISTS Style");
        db.execSQL("DROP TABLE IF EXISTS Horizon_Users");
        db.execSQL("DROP TABLE IF EXISTS Users_Contact_ID");
        db.execSQL("DROP TABLE IF EXISTS Adverts");
        db.execSQL("DROP TABLE IF EXISTS StickerSet");
        db.execSQL("DROP TABLE IF EXISTS Stickers");
        db.execSQL("DROP TABLE IF EXISTS Contacts");
        db.execSQL("DROP TABLE IF EXISTS Contacts_New");
        db.execSQL("DROP TABLE IF EXISTS UI_Highlights");
    }

    /**
     * Looks the name up in sqlite_master with a bound parameter; moveToFirst is true when at least
     * one row matched. Any exception from the query counts as absent, and the finally block closes
     * the cursor on both paths, after the return value is already computed.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE name = ? and type='table'", new String[]{tableName});
            return cursor.moveToFirst();
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Wipes and rebuilds: dropAllTables, then ensureSchema on the singleton's writable database,
     * so the listed tables come back empty with the current columns. An SQLException at any step,
     * SQLite errors included, is logged and swallowed, and any drops that already ran stay in
     * effect.
     */
    public static void cleanDatabase() {
        Session.logError(logTag, "Cleaning Db...");
        try {
            SQLiteDatabase db = getInstance().getWritableDatabase();
            dropAllTables(db);
            ensureSchema(db);
            Session.logError(logTag, "Cleaned.");
        } catch (SQLException e) {
            Session.logError(logTag, "DropDb Exception", e);
        }
    }

    /**
     * Every CREATE is guarded by tableExists and every ALTER by a probe, so calling this on a
     * current database changes nothing. The CREATE statements already hold every column the probes
     * look for, so on a fresh database no probe fails; the probes only act on tables made by older
     * layouts.
     */
    public static void ensureSchema(SQLiteDatabase db) {
        if (!tableExists(db, "Message_Brokers")) {
            db.execSQL("CREATE TABLE Message_Brokers (_id INTEGER PRIMARY KEY AUTOINCREMENT, Type INTEGER, UserExt INTEGER, Details TEXT);");
        }
        if (!tableExists(db, "Recent_Calls")) {
            db.execSQL("CREATE TABLE Recent_Calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, Type INTEGER, Number TEXT, Date DATE DEFAULT CURRENT_TIMESTAMP, Duration INTEGER, Units INTEGER, Data_Used INTEGER);");
        }
        if (!tableExists(db, "Users")) {
            db.execSQL("CREATE TABLE Users (_id INTEGER PRIMARY KEY AUTOINCREMENT, Number TEXT);");
        }
        if (!tableExists(db, "Aliass")) {
            db.execSQL("CREATE TABLE Aliass (Alias INTEGER, UserExt INTEGER);");
        }
        if (!tableExists(db, "Messages")) {
            db.execSQL("CREATE TABLE Messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, GroupID INTEGER, Direction INTEGER, Message TEXT, Type INTEGER, Date DATE DEFAULT CURRENT_TIMESTAMP, Data2 DATE DEFAULT CURRENT_TIMESTAMP, Status INT, Is_New INT, Reference TEXT, Reference2 TEXT, Cost INTEGER, MessageId INT, HeaderId INT, Is_CarbonCopy INT, AckCount INT, TTLTimeStamp DATE, LinkID TEXT, TTLDuration INTEGER, FOREIGN KEY (GroupID) REFERENCES Groups(_id));");
        }
        if (!tableExists(db, "LastUserUnfo")) {
            db.execSQL("CREATE TABLE LastUserUnfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, UserInfo TEXT);");
        }
        if (!tableExists(db, "HeaderId")) {
            db.execSQL("CREATE TABLE HeaderId (HeaderId INTEGER);");
        }
        if (!tableExists(db, "Chats")) {
            db.execSQL("CREATE TABLE Chats (_id INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER, GroupID INTEGER, StyleID INTEGER, Date DATE DEFAULT CURRENT_TIMESTAMP, LatestSeenReceived DATE,NewTextMessages INTEGER, NewVoicemails INTEGER, UnsentMessages INTEGER, UseSMS INTEGER, FromLabel TEXT, PrettyName TEXT, UserPermissions TEXT, NewMetaDataSent INTEGER DEFAULT 1, IsPrivate INTEGER, TTLDuration INTEGER, FOREIGN KEY (UserID) REFERENCES Users(_id), FOREIGN KEY (GroupID) REFERENCES Groups(_id), FOREIGN KEY (StyleID)REFERENCES Style(_id));");
        }
        if (!tableExists(db, "FriendlyNames")) {
            db.execSQL("CREATE TABLE FriendlyNames (UserExt TEXT, FriendlyName TEXT );");

        }
        if (!tableExists(db, "Groups")) {
            db.execSQL("CREATE TABLE Groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, Number TEXT);");
        }
        if (!tableExists(db, "Horizon_Users")) {
            db.execSQL("CREATE TABLE Horizon_Users (_id INTEGER PRIMARY KEY AUTOINCREMENT, Number TEXT, Date TEXT, Status INTEGER);");
        }
        if (!tableExists(db, "Users_Contact_ID")) {
            db.execSQL("CREATE TABLE Users_Contact_ID (_id INTEGER PRIMARY KEY AUTOINCREMENT, ContactID INTEGER);");
        }
        if (!tableExists(db, "Style")) {
            db.execSQL("CREATE TABLE Style (_id INTEGER PRIMARY KEY AUTOINCREMENT, ConversationAvatar TEXT, ConversationListBackground TEXT, ConversationListTextColour TEXT, ConversationListBorderColour TEXT, ConversationBackground TEXT, ConversationTitlebarBackground TEXT, ConversationTitlebarTextColour TEXT, ConversationBubbleFromBackground TEXT, ConversationBubbleFromTextColour TEXT, ConversationBubbleToBackground TEXT, ConversationBubbleToTextColour TEXT, IncomingMessageTone TEXT, IncomingCallTone TEXT);");
        }
        if (!tableExists(db, "Adverts")) {

            db.execSQL("CREATE TABLE "
                    + "Adverts (_id INTEGER PRIMARY KEY AUTOINCREMENT, fMessageID INTEGER, AdvertID INTEGER, Duration INTEGER, TotalBalance INTEGER, CurrentBalance INTEGER, BalanceUpdateTimestamp DATE DEFAULT CURRENT_TIMESTAMP, AdvertBanner TEXT, ExpirationDate DATE DEFAULT CURRENT_TIMESTAMP, LargeAdvertImage TEXT, "
                    + "FOREIGN KEY (fMessageID) REFERENCES Messages(_id));");
        }

        if (!tableExists(db, "StickerSet")) {

            db.execSQL("CREATE TABLE StickerSet (_id INTEGER PRIMARY KEY AUTOINCREMENT, SticketSetID TEXT, Downloaded INT, Owned INT, JSON TEXT);");
        }

        if (!tableExists(db, "Stickers")) {
            db.execSQL("CREATE TABLE Stickers (_id INTEGER PRIMARY KEY AUTOINCREMENT, StickerIDinSet TEXT, JSON TEXT, Date DATE DEFAULT CURRENT_TIMESTAMP, fStickerSetID TEXT, " +
                    "FOREIGN KEY (fStickerSetID) REFERENCES StickerSet(SticketSetID));");
        }
        if (!tableExists(db, "Contacts")) {
            db.execSQL("CREATE TABLE Contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, ContactID INTEGER, " +
                    "DisplayName TEXT, SortName TEXT, IsAppUser INTEGER," +
                    "IsSystemContact INTEGER, " +
                    "SocialStatus TEXT" +
                    ");");

        }
        if (!tableExists(db, "Contacts_New")) {
            db.execSQL("CREATE TABLE Contacts_New (_id INTEGER PRIMARY KEY AUTOINCREMENT, ContactID INTEGER, DisplayName TEXT, SortName TEXT, IsAppUser INTEGER," +
                    "IsSystemContact INTEGER, " +
                    "SocialStatus TEXT" +
                    ");");

        }
        if (!tableExists(db, "UI_Highlights")) {
            db.execSQL("CREATE TABLE UI_Highlights (_id INTEGER PRIMARY KEY AUTOINCREMENT, uiId INTEGER, BadgeType INTEGER, Received DATE);");
        }
        // the keys of secure chats, by the peer's user ext (Session.addPendingMessage)
        if (!tableExists(db, "SecureChatKeys")) {
            db.execSQL("CREATE TABLE SecureChatKeys (UserExt TEXT, Key TEXT, Expiry DATE);");
        }
        // Probe each column; a failing query means an older schema, so the column is added.
        try {
            // rawQuery compiles the SELECT at once, so a missing column throws here even though
            // the cursor is never read.
            db.rawQuery("SELECT NewTextMessages from Chats", null);
        } catch (Exception e) {
            // All three columns are added together, so this path relies on an old Chats table that
            // lacks all of them.
            db.execSQL("ALTER TABLE Chats ADD COLUMN NewTextMessages INTEGER");
            db.execSQL("ALTER TABLE Chats ADD COLUMN NewVoicemails INTEGER");
            db.execSQL("ALTER TABLE Chats ADD COLUMN UnsentMessages INTEGER");
        }
        try {
            db.rawQuery("SELECT Reference2 from Messages", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Messages ADD COLUMN Reference2 TEXT");
        }
        try {
            db.rawQuery("SELECT Duration from Recent_Calls", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Recent_Calls ADD COLUMN Duration INTEGER");
            db.execSQL("ALTER TABLE Recent_Calls ADD COLUMN Units INTEGER");
            db.execSQL("ALTER TABLE Recent_Calls ADD COLUMN Data_Used INTEGER");
        }
        try {
            db.rawQuery("SELECT UseSMS from Chats", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Chats ADD COLUMN UseSMS INTEGER");
        }
        try {
            db.rawQuery("SELECT FromLabel from Chats", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Chats ADD COLUMN FromLabel TEXT");
        }

        try {
            db.rawQuery("SELECT Date from Horizon_Users", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Horizon_Users ADD COLUMN Date TEXT");
        }
        try {
            // Without StyleID, Chats is rebuilt instead of altered: the old table becomes
            // Chats_Temp, a full new Chats is created, and rows are copied with StyleID null. The
            // copy reads UseSMS, FromLabel and the counter columns from Chats_Temp, which is why
            // the probes that add them run before this one.
            db.rawQuery("SELECT StyleID from Chats", null);
        } catch (Exception e) {
            // An error in the rebuild is logged and not rethrown, so ensureSchema goes on with the
            // remaining probes.
            try {
                db.execSQL("ALTER TABLE Chats RENAME TO Chats_Temp");
                db.execSQL("CREATE TABLE Chats (_id INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER, GroupID INTEGER, StyleID INTEGER, Date DATE DEFAULT CURRENT_TIMESTAMP, LatestSeenReceived DATE,NewTextMessages INTEGER, NewVoicemails INTEGER, UnsentMessages INTEGER, UseSMS INTEGER, FromLabel TEXT, PrettyName TEXT, UserPermissions TEXT, NewMetaDataSent INTEGER DEFAULT 1, IsPrivate INTEGER, TTLDuration INTEGER, FOREIGN KEY (UserID) REFERENCES Users(_id), FOREIGN KEY (GroupID) REFERENCES Groups(_id), FOREIGN KEY (StyleID)REFERENCES Style(_id));");
                // Columns not named here take their defaults in the copied rows: NULL for columns
                // such as PrettyName, and 1 for NewMetaDataSent.
                db.execSQL("INSERT INTO Chats (_id, UserID, GroupID, StyleID, Date, NewTextMessages, NewVoicemails, UnsentMessages, UseSMS, FromLabel) SELECT _id, UserID, GroupID, null, Date, NewTextMessages, NewVoicemails, UnsentMessages, UseSMS, FromLabel FROM Chats_Temp");

            } catch (Exception migrationError) {
                Session.logError(logTag, "Something happens: ", migrationError);
            }

        }
        try {
            db.rawQuery("SELECT Status from Horizon_Users", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Horizon_Users ADD COLUMN Status INTEGER");
        }
        try {
            db.rawQuery("SELECT Data2 from Messages", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Messages ADD COLUMN Data2 NULL");
        }
        try {
            db.rawQuery("SELECT NewMetaDataSent from Chats", null);
        } catch (Exception e) {
            // SQLite fills an added column with its DEFAULT, so existing rows get 1 here.
            db.execSQL("ALTER TABLE Chats ADD COLUMN NewMetaDataSent INTEGER DEFAULT 1");
        }
        try {
            db.rawQuery("SELECT LargeAdvertImage from Adverts", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Adverts ADD COLUMN LargeAdvertImage TEXT");
        }
        try {
            db.rawQuery("SELECT Downloaded from StickerSet", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE StickerSet ADD COLUMN Downloaded INTEGER");
        }
        try {
            db.rawQuery("SELECT AckCount from Messages", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Messages ADD COLUMN AckCount INTEGER");
        }
        try {
            db.rawQuery("SELECT Is_CarbonCopy from Messages", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Messages ADD COLUMN Is_CarbonCopy INTEGER");
        }
        try {
            db.rawQuery("SELECT HeaderId from Messages", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Messages ADD COLUMN HeaderId INTEGER");
        }
        try {
            db.rawQuery("SELECT MessageId from Messages", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Messages ADD COLUMN MessageId INTEGER");
        }

        try {
            db.rawQuery("SELECT IsPrivate from Chats", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Chats ADD COLUMN IsPrivate INTEGER");
        }

        try {
            db.rawQuery("SELECT TTLTimeStamp from Messages", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Messages ADD COLUMN TTLTimeStamp DATE");
        }
        try {
            db.rawQuery("SELECT LinkID from Messages", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Messages ADD COLUMN LinkID TEXT");
        }

        try {
            db.rawQuery("SELECT TTLDuration from Chats", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Chats ADD COLUMN TTLDuration INTEGER");
        }

        try {
            db.rawQuery("SELECT TTLDuration from Messages", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Messages ADD COLUMN TTLDuration INTEGER");
        }

        try {
            db.rawQuery("SELECT Owned from StickerSet", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE StickerSet ADD COLUMN Owned INTEGER");
        }
        try {
            db.rawQuery("SELECT LatestSeenReceived from Chats", null);
        } catch (Exception e) {
            db.execSQL("ALTER TABLE Chats ADD COLUMN LatestSeenReceived DATE");
        }
    }

    /**
     * Only delegates. SQLiteOpenHelper opens or creates the file on demand and, on that first
     * open, runs onCreate or onUpgrade when the stored version calls for it.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Runs on a file with no schema, so every guarded CREATE fires and no probe finds a gap.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        ensureSchema(db);
    }

    /**
     * Ignores both version numbers: any upgrade reruns the same ensureSchema on the existing data,
     * so nothing is dropped and only missing tables and columns are added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onCreate(sqLiteDatabase);
    }


}
