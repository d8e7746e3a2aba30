package com.garlavo.common.connection.cookie;

import org.apache.http.cookie.Cookie;

/**
 * Hands each cookie that the database stores on to another cookie holder.
 */
public interface CookieDispatcher {

    void dispatch(Cookie cookie);
}
