package com.garlavo.common.connection.cookie;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * A persistent cookie store which implements the Apache HttpClient {@link CookieStore}
 * interface. Cookies are kept in an SQLite database.
 * <p>
 * Initialize the cookie store with the application {@link Context}:
 * 
 * <pre>
 * <code>
 * CookieStore cookieStore = new SQLiteCookieStore(this);
 * </code>
 * </pre>
 */
public class SQLiteCookieStore implements CookieStore {

    /**
     * Shared and unmodifiable, so callers cannot add to the list getCookies returns when the
     * database yields none.
     */
    private static final List<Cookie> EMPTY_COOKIES = Collections.unmodifiableList(new ArrayList<Cookie>());

    private final SQLiteCookieDatabase mCookieDatabase;
    /**
     * Volatile so that a dispatcher set on one thread is seen by addCookie calls on other threads.
     * It may be null.
     */
    private volatile CookieDispatcher mCookieDispatcher;

    /**
     * Instantiate a persistent {@link CookieStore} object with an SQLite
     * database using the application {@link Context}.
     * 
     * @param context
     *            The active application {@link Context}.
     */
    public SQLiteCookieStore(final Context context) {
        mCookieDatabase = SQLiteCookieDatabase.getInstance(context);
    }

    /**
     * Add a {@link Cookie} to the database.
     * 
     * @param cookie The {@link Cookie} to be added.
     */
    @Override
    public void addCookie(final Cookie cookie) {
        // The current dispatcher is read on each insert, so changing it only affects later
        // additions.
        mCookieDatabase.insert(cookie, mCookieDispatcher);
    }

    /**
     * Add a collection of {@link Cookie}s to the database.
     * 
     * @param cookies
     *            The cookies to be added.
     */
    public void addCookies(Collection<Cookie> cookies) {
        mCookieDatabase.insert(cookies, mCookieDispatcher);
    }

    /**
     * Return a {@link List} of the cookies stored in the database, or an empty
     * list if the database returns none.
     * 
     * @return The stored cookies.
     */
    @Override
    public List<Cookie> getCookies() {
        final List<Cookie> result = mCookieDatabase.query();
        // Never returns null. The empty result cannot be modified, so callers must copy it before
        // changing it.
        return result == null ? EMPTY_COOKIES : result;
    }

    /**
     * Retrieve stored cookies which exactly match a specific domain.
     * 
     * @param domainOrHostname
     *            The domain to match cookies against.
     * @return The cookies matching the domain.
     */
    public List<Cookie> getCookiesByDomain(final String domainOrHostname) {
        return mCookieDatabase.queryExactly(domainOrHostname);
    }

    /**
     * Clear the stored cookies completely.
     */
    @Override
    public void clear() {
        // The CookieStore clear always asks the database for a complete clear.
        clear(true);
    }

    /**
     * Clear the stored cookies.
     * 
     * @param completely
     *            Whether to clear the cookies completely.
     */
    public void clear(boolean completely) {
        mCookieDatabase.clear(completely);
    }

    /**
     * Deletes expired cookies from the database as compared to the given date.
     * 
     * @param now
     *            The date at which to compare each cookie's "expiry date" with.
     * @return True If at least one cookie was deleted, otherwise false.
     */
    @Override
    public boolean clearExpired(Date now) {
        // Reports only whether something was removed; the count of deleted cookies is dropped.
        return mCookieDatabase.deleteExpired(now) > 0;
    }

    /**
     * Set a {@link CookieDispatcher} which is passed to the database when
     * cookies are added.
     * <p>
     * The {@link #mCookieDispatcher dispatcher} can be {@code null} and it is
     * unset by default.
     * 
     * @param dispatcher
     *            The cookie dispatcher.
     */
    public void setCookieDispatcher(CookieDispatcher dispatcher) {
        this.mCookieDispatcher = dispatcher;
    }

}
