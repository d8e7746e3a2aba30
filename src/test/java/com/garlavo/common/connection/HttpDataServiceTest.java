/*
 * Exercises HttpDataService against the local StubServer: when a cached answer stands in for a
 * failing one, how a server-set cookie is sent back and then cleared, and how response text is
 * decoded. setUp starts and resets the server and clears cookies, so no session from another test
 * is sent.
 */
package com.garlavo.common.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.garlavo.common.connection.exception.ConnectionException;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpDataServiceTest {

    private static final String PAGE = "/news/1.xml";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        HttpDataService.clearCookies(true);
    }

    @Test
    public void cachedAnswerIsServedOnlyWhenTheCacheModeAllowsIt() throws Exception {
        // The first fetch stores the answer. After the server switches to 500,
        // READ_CACHE_IF_NEEDED returns the stored text and READ_NETWORK_ONLY throws
        // ConnectionException.
        final String fresh = HttpDataService.getRemoteData(StubServer.URL + PAGE, HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
        StubServer.answer(PAGE, 500, new byte[0]);

        assertEquals(fresh, HttpDataService.getRemoteData(StubServer.URL + PAGE, HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
        try {
            HttpDataService.getRemoteData(StubServer.URL + PAGE, HttpDataTask.CacheMode.READ_NETWORK_ONLY);
            fail("a 500 answer must throw");
        } catch (ConnectionException expected) {
        }
        // Three requests reached the server, so the cached read still tried the network before
        // falling back.
        assertEquals(3, StubServer.REQUESTS.size());
    }

    @Test
    public void cookieSetByTheServerComesBackAndClearsAway() throws Exception {
        // The login answer carries a Set-Cookie header, and fetching it stores the session cookie.
        StubServer.answer("/login", 200, "ok".getBytes("UTF-8"), "Set-Cookie: session=abc; Path=/");
        HttpDataService.getRemoteData(StubServer.URL + "/login", null);

        final HttpDataTask task = HttpDataTask.obtain(StubServer.URL + PAGE);
        task.requestMode = HttpDataTask.RequestMode.POST;
        // A POST task sends the stored cookie and form-encodes its parameters, with the space in
        // "v 1" becoming a plus.
        task.parameters = Arrays.<NameValuePair>asList(new BasicNameValuePair("venueId", "v 1"), new BasicNameValuePair("v", "2"));
        HttpDataService.getRemoteResult(task);
        assertEquals("session=abc", StubServer.lastRequest().headers.getFirst("Cookie"));
        assertEquals("POST venueId=v+1&v=2", StubServer.lastRequest().method + " " + StubServer.lastRequest().body);

        HttpDataService.clearCookies(true);
        HttpDataService.getRemoteData(StubServer.URL + PAGE, null);
        // Once cookies are cleared, the next request carries no Cookie header.
        assertNull(StubServer.lastRequest().headers.getFirst("Cookie"));
    }

    @Test
    public void textIsDecodedByItsByteOrderMark() throws Exception {
        StubServer.answer("/utf32.txt", 200, new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 0, 'H', 0, 0, 0, 'i', 0, 0, 0});

        // The expected text depends only on the leading byte order mark choosing how the body is
        // decoded.
        assertEquals("Hi", HttpDataService.getRemoteData(StubServer.URL + "/utf32.txt", null));
    }
}
