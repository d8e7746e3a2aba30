/*
 * Stores cookies in one SQLite table through a single lazily created helper. insert deletes the
 * row with the cookie's name, domain and path, then writes the cookie again unless it has expired,
 * so the table holds at most one row per key; the dispatcher hears of every cookie passed in.
 * Queries rebuild BasicClientCookie objects column by column, and the delete methods remove
 * session rows or rows past a given time.
 */
package com.garlavo.common.connection.cookie;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * The database behind {@link SQLiteCookieStore}: one row a cookie, unique by name, domain and path.
 * A session cookie has no expiry.
 */
public class SQLiteCookieDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "cookies";
    private static final String[] COLUMNS = {"name", "value", "domain", "path", "expiry", "secure", "version"};

    private static SQLiteCookieDatabase sInstance;

    private SQLiteCookieDatabase(Context context) {
        super(context, "cookies.db", null, 1);
    }

    public static synchronized SQLiteCookieDatabase getInstance(Context context) {
        if (sInstance == null) {
            // Holds the application context, so the shared helper keeps no reference to a
            // shorter-lived context passed in.
            sInstance = new SQLiteCookieDatabase(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (name TEXT NOT NULL, value TEXT, domain TEXT NOT NULL, path TEXT NOT NULL,"
                + " expiry INTEGER, secure INTEGER, version INTEGER, UNIQUE (name, domain, path))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the cookie of the same name, domain and path; an expired cookie only removes it.
     */
    public void insert(Cookie cookie, CookieDispatcher dispatcher) {
        final SQLiteDatabase db = getWritableDatabase();
        // A null path is stored as "/", since the path column is NOT NULL and part of the unique
        // key.
        final String path = cookie.getPath() == null ? "/" : cookie.getPath();

        db.delete(TABLE, "name = ? AND domain = ? AND path = ?", new String[]{cookie.getName(), cookie.getDomain(), path});
        if (!cookie.isExpired(new Date())) {
            final ContentValues values = new ContentValues();
            values.put("name", cookie.getName());
            values.put("value", cookie.getValue());
            values.put("domain", cookie.getDomain());
            values.put("path", path);
            // A null expiry is stored as NULL, which marks a session cookie for clear and keeps it
            // out of deleteExpired.
            values.put("expiry", cookie.getExpiryDate() == null ? null : cookie.getExpiryDate().getTime());
            values.put("secure", cookie.isSecure() ? 1 : 0);
            values.put("version", cookie.getVersion());
            db.insert(TABLE, null, values);
        }

        // The dispatcher also gets expired cookies, after their row was removed.
        if (dispatcher != null) dispatcher.dispatch(cookie);
    }

    public void insert(Collection<Cookie> cookies, CookieDispatcher dispatcher) {
        for (Cookie cookie : cookies) {
            insert(cookie, dispatcher);
        }
    }

    /**
     * All stored cookies, or null when there are none.
     */
    public List<Cookie> query() {
        return query(null, null);
    }

    public List<Cookie> queryExactly(String domainOrHost) {
        // Matches the stored domain string exactly; no subdomain or leading-dot matching is done.
        return query("domain = ?", new String[]{domainOrHost});
    }

    /**
     * Completely removes every cookie; otherwise only the session cookies.
     */
    public void clear(boolean completely) {
        getWritableDatabase().delete(TABLE, completely ? null : "expiry IS NULL", null);
    }

    public int deleteExpired(Date date) {
        // The time goes in as text but is compared as an integer through the column's INTEGER
        // affinity; rows with a NULL expiry never match, so session cookies stay. Returns the
        // number of rows removed.
        return getWritableDatabase().delete(TABLE, "expiry <= ?", new String[]{String.valueOf(date.getTime())});
    }

    private List<Cookie> query(String selection, String[] selectionArgs) {
        List<Cookie> cookies = null;
        final Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null, null);

        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the order of COLUMNS: name is 0, value 1, on to version at
                // 6.
                final BasicClientCookie cookie = new BasicClientCookie(cursor.getString(0), cursor.getString(1));
                cookie.setDomain(cursor.getString(2));
                cookie.setPath(cursor.getString(3));
                // Checked with isNull because getLong reads NULL as 0, which would turn a session
                // cookie into one that expired at the epoch.
                cookie.setExpiryDate(cursor.isNull(4) ? null : new Date(cursor.getLong(4)));
                cookie.setSecure(cursor.getInt(5) != 0);
                cookie.setVersion(cursor.getInt(6));

                if (cookies == null) cookies = new ArrayList<Cookie>();
                cookies.add(cookie);
            }
        } finally {
            cursor.close();
        }

        return cookies;
    }
}
