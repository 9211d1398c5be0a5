/*
 * Stand-in for the phone's content providers (contacts, calendar, telephony, call log, memo,
 * browser, clock, world clock, email, media): one small SQLite-backed provider that the data
 * router registers under each of their authorities. Its tables and columns are the ones that the
 * app reads and writes; it is not the app's own logic.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PhoneProvider extends ContentProvider {

    public static final String[] AUTHORITIES = {
        "com.android.contacts", "com.android.calendar", "sms", "mms", "mms-sms", "call_log",
        "com.samsung.sec.android", "com.android.browser", "com.samsung.sec.android.clockpackage",
        "com.sec.android.provider.stri_s1_worldclock", "com.android.email.provider", "media"};

    /** Where the telephony provider keeps the files of MMS parts. */
    public static final String PARTS_FOLDER = "/data/data/com.android.providers.telephony/app_parts";

    private static final String[] SCHEMA = {
        "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, starred INTEGER DEFAULT 0, custom_ringtone TEXT)",
        "CREATE VIEW contacts AS SELECT _id, starred, custom_ringtone FROM raw_contacts",
        "CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER,"
            + " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, data12, data13, data14, data15)",
        "CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT)",
        "CREATE VIEW groups_summary AS SELECT g._id, g.title, (SELECT COUNT(*) FROM data d WHERE"
            + " d.mimetype = 'vnd.android.cursor.item/group_membership' AND d.data1 = g._id) AS summ_count FROM groups g",
        "CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, visible INTEGER)",
        "CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, eventLocation TEXT, title TEXT,"
            + " description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)",
        "CREATE VIEW event_entities AS SELECT * FROM events",
        "CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, type INTEGER, read INTEGER, date INTEGER)",
        "CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, msg_box INTEGER, read INTEGER, m_id TEXT,"
            + " sub TEXT, sub_cs INTEGER, ct_t TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER, m_size INTEGER,"
            + " pri INTEGER, rr INTEGER, resp_st INTEGER, tr_id TEXT, d_rpt INTEGER)",
        "CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER, charset INTEGER)",
        // _data is column 12, as the app reads it
        "CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER, ct TEXT, name TEXT, chset INTEGER,"
            + " cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)",
        "CREATE TABLE pending_msgs (_id INTEGER PRIMARY KEY, proto_type INTEGER, msg_id INTEGER, msg_type INTEGER,"
            + " err_type INTEGER, err_code INTEGER, retry_index INTEGER, due_time INTEGER)",
        "CREATE TABLE threads (_id INTEGER PRIMARY KEY, recipient TEXT UNIQUE)",
        "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER, duration INTEGER)",
        "CREATE TABLE memo (_id INTEGER PRIMARY KEY, title TEXT, content TEXT, color INTEGER, modify_t INTEGER,"
            + " create_t INTEGER, delete_flag TEXT, synch_t INTEGER, locked TEXT)",
        "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, title TEXT, url TEXT)",
        "CREATE TABLE alarm (_id INTEGER PRIMARY KEY, alarmtime INTEGER, hour INTEGER, minutes INTEGER, name TEXT,"
            + " active INTEGER, snzactive INTEGER, repeattype INTEGER, alarmsound INTEGER, alarmtone INTEGER, sbdactive INTEGER)",
        "CREATE TABLE HOMEZONE (_id INTEGER PRIMARY KEY, city TEXT, gmt TEXT)",
        "CREATE TABLE mailbox (_id INTEGER PRIMARY KEY, displayName TEXT, messageCount INTEGER)",
        "CREATE TABLE message (_id INTEGER PRIMARY KEY, mailBoxKey INTEGER, displayName TEXT, subject TEXT, snippet TEXT)",
        "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)"};

    /** authority/name: table, and the column value that the name stands for (a message box) */
    private static final String[][] ALIASES = {
        {"sms/", "sms", null, null},
        {"sms/inbox", "sms", "type", "1"}, {"sms/sent", "sms", "type", "2"},
        {"sms/draft", "sms", "type", "3"}, {"sms/queued", "sms", "type", "6"},
        {"mms/", "pdu", null, null},
        {"mms/inbox", "pdu", "msg_box", "1"}, {"mms/sent", "pdu", "msg_box", "2"},
        {"mms/drafts", "pdu", "msg_box", "3"}, {"mms/outbox", "pdu", "msg_box", "4"},
        {"com.samsung.sec.android/all", "memo", null, null}};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory, so rows last only as long as this provider object,
        // unlike the phone's providers, which keep them in storage.
        db = SQLiteDatabase.create(null);
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
        return true;
    }

    /**
     * What a URI names: its table, the column values that it fixes (a box, or a row id from a
     * trailing number), and the condition that selects them.
     */
    private static class Route {
        String table;
        final ContentValues fixed = new ContentValues();
        String where;
        final List<String> args = new ArrayList<>();

        Route(Uri uri) {
            List<String> segments = new ArrayList<>(uri.getPathSegments());
            String id = null;
            if (!segments.isEmpty() && segments.get(segments.size() - 1).matches("\\d+")) {
                id = segments.remove(segments.size() - 1);
            }
            String name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
            table = name;
            for (String[] alias : ALIASES) {
                if (alias[0].equals(uri.getAuthority() + "/" + name)) {
                    table = alias[1];
                    if (alias[2] != null) {
                        fixed.put(alias[2], alias[3]);
                    }
                }
            }
            for (String column : fixed.keySet()) {
                add(column, fixed.getAsString(column));
            }
            if (id != null) {
                add("_id", id);
            }
        }

        private void add(String column, String value) {
            where = DatabaseUtils.concatenateWhere(where, column + " = ?");
            args.add(value);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("mms-sms".equals(uri.getAuthority())) {
            return threadId(uri.getQueryParameter("recipient"));
        }
        Route route = new Route(uri);
        if (selectionArgs != null) {
            route.args.addAll(List.of(selectionArgs));
        }
        String[] args = route.args.toArray(new String[0]);
        return db.query("\"" + route.table + "\"", projection, DatabaseUtils.concatenateWhere(route.where, selection),
                args, null, null, sortOrder);
    }

    /** One thread per recipient, the same id each time. */
    private Cursor threadId(String recipient) {
        ContentValues values = new ContentValues();
        values.put("recipient", recipient);
        db.insertWithOnConflict("threads", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return db.query("threads", new String[] {"_id"}, "recipient = ?", new String[] {recipient}, null, null, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Route route = new Route(uri);
        ContentValues row = new ContentValues(values);
        row.putAll(route.fixed);
        if (route.table.equals("part") && !row.containsKey("text")) {
            // a part with a file of its own gets a file name in the parts folder
            row.put("_data", PARTS_FOLDER + "/PART_" + System.nanoTime());
        }
        long id = db.insert("\"" + route.table + "\"", "_id", row);
        return (id < 0) ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes no row and returns 0 for any URI or selection, unlike the phone's providers,
        // which update the matching rows and return their count.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and returns 0, unlike the phone's providers, which remove the matching
        // rows and return how many went.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the phone's providers give the MIME type of the data
        // that a URI names.
        return null;
    }
}
