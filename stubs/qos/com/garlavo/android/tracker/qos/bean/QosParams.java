/*
 * Stand-in for the QoS tracker library's parameter bean (the maker's own library, not served by
 * any registry): only the members the app calls. It holds the parameters in a map that its
 * string form lists.
 */
package com.garlavo.android.tracker.qos.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The QoS parameters of a stream, handed to the player in its media request under KEY.
 */
public class QosParams implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String KEY = "qos.params";

    private final Map<String, Object> mParams = new LinkedHashMap<String, Object>();

    public void putWindowMode(boolean windowMode) {
        mParams.put("windowMode", windowMode);
    }

    public void putStreamURL(String url) {
        mParams.put("streamURL", url);
    }

    public void putStreamDescription(String description) {
        mParams.put("streamDescription", description);
    }

    public void putStreamType(boolean live) {
        mParams.put("streamType", live ? "live" : "vod");
    }

    @Override
    public String toString() {
        return mParams.toString();
    }
}
