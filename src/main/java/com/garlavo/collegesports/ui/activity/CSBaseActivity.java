/*
 * Base activity that indents the action bar title from a dimension resource once the activity is
 * created, and forwards resume and pause to the StadiumMobileManager singleton.
 */
package com.garlavo.collegesports.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.common.util.ActionBarUtil;
import com.garlavo.framework.ui.activity.BaseActionBarActivity;

public class CSBaseActivity extends BaseActionBarActivity {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initComponent();
    }

    private void initComponent() {
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.app_action_bar_title_space_left);
        // A zero dimension leaves the title untouched; otherwise only the left padding is replaced
        // and the other three sides keep their current values.
        if (paddingLeft != 0) {
            View title = findViewById(ActionBarUtil.getTitleIdentifier());
            if (title != null) {
                title.setPadding(paddingLeft, title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StadiumMobileManager.getDefault().onResume();
    }

    @Override
    public void onPause() {
        // The manager is paused before super.onPause(), while onResume forwards after
        // super.onResume(), so its active span sits inside the activity's resumed span.
        StadiumMobileManager.getDefault().onPause();
        super.onPause();
    }
}
