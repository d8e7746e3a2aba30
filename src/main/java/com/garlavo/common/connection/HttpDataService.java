package com.garlavo.common.connection;

/**
 * Placeholder until the [feeds] data layer lands (replaced by it on merge).
 */
public class HttpDataService {

    public static void clearCookies(boolean completely) {
    }
}
