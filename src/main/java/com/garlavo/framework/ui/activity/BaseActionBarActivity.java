package com.garlavo.framework.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens with the platform action bar; onActivityCreated runs once onCreate has set
 * the content view.
 */
public class BaseActionBarActivity extends FragmentActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onActivityCreated(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }
}
