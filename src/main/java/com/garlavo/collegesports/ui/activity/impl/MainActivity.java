package com.garlavo.collegesports.ui.activity.impl;

import android.os.Bundle;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.ui.activity.CSBaseActivity;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.manager.ApplicationManager;

/**
 * The main screen, opened once the launch has loaded the configuration and the menu; its action
 * bar shows the menu's title.
 */
public class MainActivity extends CSBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DynamicMenu menu = ApplicationManager.getDefault().getMenu();
        setTitle(menu.getTitle().getText());
    }
}
