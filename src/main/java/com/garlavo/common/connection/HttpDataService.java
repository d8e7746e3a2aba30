/*
 * Each request opens a connection for the task's url, sends the stored cookies that match its
 * origin, writes the form parameters of a POST, saves the answer's Set-Cookie headers, then checks
 * the status and reads the body as text. getRemoteResult wraps this in a file cache keyed by a
 * SHA-1 of request mode, url and parameters: a successful answer overwrites the file, and a
 * ConnectionException falls back to it. The cookie store is created lazily, once, and shared by
 * all calls.
 */
package com.garlavo.common.connection;

import com.garlavo.common.connection.assist.UnicodeReader;
import com.garlavo.common.connection.cookie.SQLiteCookieStore;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.framework.application.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.cookie.RFC6265LaxSpec;
import org.apache.http.message.BasicHeader;

/**
 * Fetches text over HTTP, GET or a POST of form parameters. Cookies persist in the application's
 * {@link SQLiteCookieStore}; answers are decoded by their BOM, else as UTF-8, and kept in the
 * application's cache directory for the cache modes that read a cache. An answer outside 2xx
 * throws: 404 as {@link NotFoundException}, others as {@link ConnectionException}.
 */
public class HttpDataService {

    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * One lax RFC 6265 spec both matches stored cookies to a request and parses and validates the
     * answer's Set-Cookie headers.
     */
    private static final CookieSpec COOKIE_SPEC = new RFC6265LaxSpec();

    private static SQLiteCookieStore sCookieStore;

    /**
     * A GET; a null cache mode keeps the task's default, network only.
     */
    public static String getRemoteData(String url, HttpDataTask.CacheMode cacheMode) throws ConnectionException, NotFoundException {
        final HttpDataTask task = HttpDataTask.obtain(url);
        if (cacheMode != null) task.cacheMode = cacheMode;
        return getRemoteResult(task);
    }

    public static String getRemoteResult(HttpDataTask task) throws ConnectionException, NotFoundException {
        // Only READ_CACHE_IF_NEEDED gets a cache file; for other modes cache stays null, so both
        // the write and the fallback are skipped.
        final File cache = task.cacheMode == HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED ? getCacheFile(task) : null;

        try {
            final String result = request(task);
            if (cache != null) write(cache, result);
            return result;
        } catch (ConnectionException e) {
            if (cache != null && cache.exists()) {
                try {
                    return read(new FileInputStream(cache));
                } catch (IOException ignored) {
                }
            }
            // A missing or unreadable cache rethrows the original network failure, not the read
            // error.
            throw e;
        }
    }

    public static void clearCookies(boolean completely) {
        getCookieStore().clear(completely);
    }

    /**
     * Synchronized so concurrent first calls from pool threads create only one store.
     */
    private static synchronized SQLiteCookieStore getCookieStore() {
        if (sCookieStore == null) {
            sCookieStore = new SQLiteCookieStore(BaseApplication.getInstance());
        }

        return sCookieStore;
    }

    private static String request(HttpDataTask task) throws ConnectionException, NotFoundException {
        HttpURLConnection connection = null;

        try {
            final URL url = new URL(task.url);
            // Port -1, meaning none in the url, becomes the protocol default, e.g. 443 for https;
            // an empty path becomes "/"; the origin counts as secure only for https.
            final CookieOrigin origin = new CookieOrigin(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort(),
                    url.getPath().length() == 0 ? "/" : url.getPath(), "https".equals(url.getProtocol()));
            final SQLiteCookieStore cookieStore = getCookieStore();

            // openConnection does not connect yet, so cookie headers and the POST body can still
            // be set below.
            connection = (HttpURLConnection) url.openConnection();
            cookieStore.clearExpired(new Date());
            final List<Cookie> cookies = new ArrayList<Cookie>();
            for (Cookie cookie : cookieStore.getCookies()) {
                if (COOKIE_SPEC.match(cookie, origin)) cookies.add(cookie);
            }
            if (!cookies.isEmpty()) {
                for (Header header : COOKIE_SPEC.formatCookies(cookies)) {
                    connection.addRequestProperty(header.getName(), header.getValue());
                }
            }

            if (task.requestMode == HttpDataTask.RequestMode.POST) {
                // setDoOutput must come before getOutputStream; the parameters go out form-encoded
                // as UTF-8 bytes.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                final OutputStream out = connection.getOutputStream();
                out.write(URLEncodedUtils.format(task.parameters, DEFAULT_ENCODING).getBytes(DEFAULT_ENCODING));
                out.close();
            }

            // getResponseCode sends the request and reads the status line and headers, so the
            // header loop below has data to read.
            final int status = connection.getResponseCode();
            // Index 0 holds the status line, whose null key would end the loop at once, so keys
            // are read from 1 until the first null.
            for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
                if ("Set-Cookie".equalsIgnoreCase(connection.getHeaderFieldKey(i))) {
                    try {
                        // Cookies are saved before the status check, so an error answer still
                        // updates the store; a malformed cookie skips only the rest of its own
                        // header.
                        for (Cookie cookie : COOKIE_SPEC.parse(new BasicHeader("Set-Cookie", connection.getHeaderField(i)), origin)) {
                            COOKIE_SPEC.validate(cookie, origin);
                            cookieStore.addCookie(cookie);
                        }
                    } catch (MalformedCookieException ignored) {
                    }
                }
            }

            // Any status outside 200-299 other than 404 fails, e.g. 302 gives 302 / 100 = 3.
            // Neither exception is an IOException, so the catch below does not rewrap them.
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new NotFoundException(task.url);
            } else if (status / 100 != 2) {
                throw new ConnectionException("HTTP " + status + ": " + task.url, null);
            }

            return read(connection.getInputStream());
        } catch (IOException e) {
            throw new ConnectionException(task.url, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static File getCacheFile(HttpDataTask task) {
        final String key = task.requestMode + " " + task.url + " " + task.parameters;

        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(DEFAULT_ENCODING));
            // The digest read as a positive number and printed in base 16 names the file in the
            // cache dir's http folder; leading zero digits are dropped.
            return new File(new File(BaseApplication.getInstance().getCacheDir(), "http"), new BigInteger(1, digest).toString(16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        final UnicodeReader reader = new UnicodeReader(in, DEFAULT_ENCODING);
        final StringBuilder builder = new StringBuilder();
        final char[] buffer = new char[4096];

        try {
            // Reads up to 4096 chars at a time until read returns -1 at end of stream.
            for (int n; (n = reader.read(buffer)) != -1; ) {
                builder.append(buffer, 0, n);
            }
        } finally {
            reader.close();
        }

        return builder.toString();
    }

    private static void write(File file, String text) {
        // Creates the http folder on first use; its result is ignored, so a failure surfaces as
        // the IOException below.
        file.getParentFile().mkdirs();

        try {
            final OutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes(DEFAULT_ENCODING));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write is only printed; getRemoteResult still returns the network result.
            e.printStackTrace();
        }
    }
}
