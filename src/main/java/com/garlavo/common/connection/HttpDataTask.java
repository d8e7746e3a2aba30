package com.garlavo.common.connection;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One request for {@link HttpDataService}: its url, how it may use the cache, GET or POST, and the
 * form parameters of a POST.
 */
public class HttpDataTask {

    public enum CacheMode {
        /**
         * Always asks the server and keeps nothing.
         */
        READ_NETWORK_ONLY,
        /**
         * Asks the server and keeps the answer; the kept answer is read when the server cannot
         * be reached or fails.
         */
        READ_CACHE_IF_NEEDED
    }

    public enum RequestMode {
        GET, POST
    }

    public final String url;
    public CacheMode cacheMode = CacheMode.READ_NETWORK_ONLY;
    public RequestMode requestMode = RequestMode.GET;
    public List<NameValuePair> parameters;

    private HttpDataTask(String url) {
        this.url = url;
    }

    public static HttpDataTask obtain(String url) {
        return new HttpDataTask(url);
    }
}
