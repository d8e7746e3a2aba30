package com.garlavo.collegesports.tracker;

import android.app.Activity;
import android.util.Log;

import com.garlavo.collegesports.tracker.js.JSModule;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.UUID;

/**
 * Google Analytics tracker: the tracker script builds each hit for the configured tracking id,
 * and the tracker sends it to the collect url of the analytics service's configuration. The
 * client id is new for each run of the app.
 */
public class GoogleTracker {

    private static final String TAG = "GoogleTracker";

    private static final String NLID_SERVICE_GAA = "nl.service.gaa";

    private static GoogleTracker sInstance;

    private final JSModule mModule;
    private final String mTrackingId;
    private final boolean mLog;
    private final String mClientId = UUID.randomUUID().toString();

    private GoogleTracker(JSModule module, String trackingId, boolean log) {
        mModule = module;
        mTrackingId = trackingId;
        mLog = log;
    }

    public static void createInstance(JSModule module, String trackingId, boolean log) {
        sInstance = new GoogleTracker(module, trackingId, log);
    }

    public static GoogleTracker getInstance() {
        return sInstance;
    }

    /**
     * Starts the session with a view of the given screen.
     */
    public void startSession(Activity activity) {
        send(mModule.call("startSession", mTrackingId, mClientId, activity.getClass().getSimpleName()));
    }

    private void send(final String hit) {
        final String url = ConfigurationManager.NLConfigurations.getUrl(NLID_SERVICE_GAA) + "?" + hit;
        if (mLog) {
            Log.d(TAG, url);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpDataService.getRemoteData(url, null);
                } catch (Exception e) {
                    Log.w(TAG, "hit not sent: " + url, e);
                }
            }
        }, TAG).start();
    }
}
