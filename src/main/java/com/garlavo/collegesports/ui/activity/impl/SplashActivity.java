/*
 * Splash screen that shrinks its logo while it is touched and, once the base launch task
 * completes, starts the stadium manager and the tracker and then opens MainActivity. A spring
 * drives the animation: touch events set its target value, and the listener maps the current value
 * to the logo's scale on both axes. The launching intent's data URI is passed on to MainActivity.
 */
package com.garlavo.collegesports.ui.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.tracker.GoogleTracker;
import com.garlavo.collegesports.tracker.js.JSEngine;
import com.garlavo.collegesports.tracker.js.JSModule;
import com.garlavo.collegesports.ui.activity.CSBaseSplashActivity;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.nineoldandroids.view.ViewHelper;

public class SplashActivity extends CSBaseSplashActivity {

    private View mLogo;
    private Spring mSpring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initComponent();
    }

    private void initComponent() {
        mLogo = findViewById(R.id.logo);
        mSpring = SpringSystem.create().createSpring();
        // Origami tension 50 with friction 3 gives a low-friction spring that overshoots and
        // bounces before settling.
        mSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(50, 3));
        mSpring.addListener(mSimpleSpringListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSpring is assigned only in initComponent.
        if(mSpring != null){
            mSpring.destroy();
        }
    }

    @Override
    public void onLaunchCompleted() {
        // Both set-ups run before startActivity, and super.onLaunchCompleted() is called last.
        setUpStadiumMobile();
        setUpGoogleTracker();
        Intent intent = new Intent(this, MainActivity.class);

        // handle deep link
        Intent data = getIntent();
        if (data != null) {
            // Carries the deep link URI to MainActivity; if getData() returns null, the new intent
            // simply has no data.
            intent.setData(data.getData());
        }

        startActivity(intent);
        super.onLaunchCompleted();
    }

    private void setUpStadiumMobile() {
        StadiumMobileManager stadiumMobileManager = StadiumMobileManager.getDefault();
        stadiumMobileManager.start();
        stadiumMobileManager.setConfig();
        stadiumMobileManager.enableLocalSenderForTest(); // for local test
    }

    private void setUpGoogleTracker() {
        // The tracking id is the gaa param of nl.service.gaa, and the debugLog setting under
        // nl.app.settings is parsed and passed as isLog.
        String trackingId = ConfigurationManager.getDefault().getParam("nl.service.gaa", "gaa");
        boolean isLog = ParseUtil.parseBoolean(ConfigurationManager.NLConfigurations.getParam("nl.app.settings", "debugLog"));
        JSEngine engine = JSEngine.enter();
        // The script must be required before getModule looks it up by the same name, and
        // createInstance must precede getInstance.
        engine.require("google_tracker", getAssets(), "js/tracker/google_tracker.js");
        JSModule googleModule = engine.getModule("google_tracker");
        GoogleTracker.createInstance(googleModule, trackingId, isLog);
        GoogleTracker.getInstance().startSession(this);
    }

    private final SimpleSpringListener mSimpleSpringListener = new SimpleSpringListener() {
        @Override
        public void onSpringUpdate(Spring spring) {
            // Maps the spring value from 0..1 linearly onto a scale of 1..0.5, so 0 is full size
            // and the touch target 0.6 gives 1 + 0.6 × (0.5 − 1) = 0.7; overshoot can briefly go
            // past these.
            float logoScale = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.5);
            ViewHelper.setScaleX(mLogo, logoScale);
            ViewHelper.setScaleY(mLogo, logoScale);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and up change the spring target, and every event still goes to super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSpring.setEndValue(0.6);
                break;
            case MotionEvent.ACTION_UP:
                mSpring.setEndValue(0);
                break;
        }
        return super.onTouchEvent(event);
    }
}
