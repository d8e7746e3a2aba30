package com.garlavo.common.util;

/**
 * Lenient parsing of configuration values.
 */
public class ParseUtil {

    /**
     * True only for "true" in any case and surrounding blanks; null is false.
     */
    public static boolean parseBoolean(String value) {
        return value != null && Boolean.parseBoolean(value.trim());
    }
}
