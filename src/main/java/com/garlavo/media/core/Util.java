package com.garlavo.media.core;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers of the player core: data source kinds and the "key=value;key=value" lists the
 * library reports.
 */
public final class Util {

    private Util() {
    }

    /**
     * True when the path of the URL, without query or fragment, ends in ".m3u8".
     */
    public static boolean isHLSDataSource(String url) {
        return url != null && path(url).endsWith(".m3u8");
    }

    /**
     * True for a local file (an absolute path or a file: URL) ending in ".mp4".
     */
    public static boolean isOfflineMP4DataSource(String url) {
        return url != null && (url.startsWith("/") || url.startsWith("file:")) && path(url).endsWith(".mp4");
    }

    private static String path(String url) {
        int end = url.length();
        final int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        final int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end).toLowerCase(Locale.US);
    }

    /**
     * Empty items are skipped, and an item without kvSep gets an empty value. Example:
     * ("1:eng;2:spa", ";", ":") gives 1=eng and 2=spa.
     */
    public static ArrayList<DataType.KeyValue> splitKeyValues(String s, String itemSep, String kvSep) {
        final ArrayList<DataType.KeyValue> list = new ArrayList<>();
        if (s != null) {
            for (String item : s.split(Pattern.quote(itemSep))) {
                if (!item.trim().isEmpty()) {
                    final int i = item.indexOf(kvSep);
                    if (i < 0) {
                        list.add(new DataType.KeyValue(item.trim(), ""));
                    } else {
                        list.add(new DataType.KeyValue(item.substring(0, i).trim(), item.substring(i + kvSep.length()).trim()));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns 0 for null or a malformed number.
     */
    public static int String2int(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Returns 0 for null or a malformed number.
     */
    public static long String2long(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    public static String charArray2String(char[] chars, int length) {
        return chars != null ? new String(chars, 0, Math.max(0, Math.min(length, chars.length))) : "";
    }
}
