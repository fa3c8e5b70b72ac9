/*
 * Stand-in for the system calendar storage (a host): a ContentProvider for authority
 * com.android.calendar with the tables calendars, events and reminders, kept in an in-memory
 * SQLite database whose columns grow with what is inserted. Selections take `?` arguments;
 * a URI ending in an id selects that row. Deleting a calendar deletes its events, and deleting an
 * event deletes its reminders.
 */
package runner;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarProvider extends ContentProvider {
    public static final List<String> TABLES = Arrays.asList("calendars", "events", "reminders");
    private final Set<String> columns = new HashSet<>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name, account_type)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER)");
        columns.addAll(Arrays.asList("calendars.account_name", "calendars.account_type",
                "events.calendar_id", "reminders.event_id"));
        return true;
    }

    private String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("unknown table " + uri);
        }
        return table;
    }

    private String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    /** The selection's arguments, and the uri's id for where's `_id = ?`. */
    private String[] args(Uri uri, String[] args) {
        if (uri.getPathSegments().size() < 2) {
            return args;
        }
        String[] all = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
        all[all.length - 1] = String.valueOf(ContentUris.parseId(uri));
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        for (String key : values.keySet()) {
            if (columns.add(table + "." + key)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
            }
        }
        long id = db.insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete(table(uri), where(uri, selection), args(uri, args));
        // as the calendar storage does: a calendar's events and an event's reminders go with it
        db.execSQL("DELETE FROM events WHERE calendar_id NOT IN (SELECT _id FROM calendars)");
        db.execSQL("DELETE FROM reminders WHERE event_id NOT IN (SELECT _id FROM events)");
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The rows of every table, one line each, for `dump calendar`. */
    public String dump() {
        StringBuilder out = new StringBuilder();
        for (String table : TABLES) {
            try (Cursor c = db.query(table, null, null, null, null, null, "_id")) {
                while (c.moveToNext()) {
                    ContentValues row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, row);
                    out.append("CALENDAR ").append(table).append(' ').append(row).append('\n');
                }
            }
        }
        return out.toString().trim();
    }
}
