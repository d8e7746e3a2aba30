package com.garlavo.collegesports.ui.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.StartExample;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.collegesports.ui.fragment.impl.SportsFragment;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.manager.ConfigurationManager.NLConfigurations;
import com.garlavo.media.control.widget.CheckableLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stub.server.StubServer;

/**
 * From the launch: MainActivity's pages and the sports picker. The menu's pages come with their
 * own issues; until then the test maps the standings item to a page of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static class Page extends CSBaseFragment {
    }

    private FragmentActivity mMain;

    private final Map<String, Class<? extends Fragment>> mPages = new HashMap<String, Class<? extends Fragment>>(MainActivity.PAGES);

    @Before
    public void setUp() throws Exception {
        MainActivity.PAGES.put("StandingsPage", Page.class);
        StubServer.start();
        StubServer.reset();
        mMain = (FragmentActivity) StartExample.next(StartExample.launch());
    }

    @After
    public void tearDown() {
        MainActivity.PAGES.clear();
        MainActivity.PAGES.putAll(mPages);
    }

    private Fragment current() {
        mMain.getSupportFragmentManager().executePendingTransactions();
        return mMain.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private String item(Fragment page) {
        return ((DynamicMenu) page.getArguments().getSerializable(CSConstants_Common.EXTRA_MENU)).getId();
    }

    private void select(int id) {
        assertTrue(shadowOf(mMain).getOptionsMenu().performIdentifierAction(id, 0));
    }

    @Test
    public void showsTheFirstPageAndOpensAnotherFromTheOptionsMenu() {
        Fragment news = current();
        assertEquals("news", item(news));

        Menu menu = shadowOf(mMain).getOptionsMenu();
        assertEquals("Sports", menu.getItem(0).getTitle());
        assertEquals("News", menu.getItem(1).getTitle());
        assertEquals("Standings", menu.getItem(2).getTitle());
        assertFalse(menu.getItem(3).isEnabled());
        select(menu.getItem(2).getItemId());
        assertEquals("standings", item(current()));

        mMain.onBackPressed();
        assertSame(news, current());
    }

    @Test
    public void sportsPickerListsTheStandInSportsAndStoresTheChoice() throws Exception {
        Fragment page = current();
        ListView list = StartExample.openSports(mMain);
        assertEquals(5, list.getCount());
        assertEquals("All Sports", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText());
        assertEquals("Football", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText());
        assertTrue(((CheckableLinearLayout) list.getChildAt(0)).isChecked());
        // The load reports the stored sport with user false: the picker stays.
        assertTrue(current() instanceof SportsFragment);

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("1", SportsManager.getDefault().getCurrentSport());
        assertEquals("http://127.0.0.1:8734/standings/1.xml", NLConfigurations.getUrl(CSConstants_Common.NLID_FEED_STANDINGS));
        // A changed sport closes the picker and reloads the page.
        Fragment reloaded = current();
        assertNotSame(page, reloaded);
        assertEquals("news", item(reloaded));

        list = StartExample.openSports(mMain);
        assertTrue(((CheckableLinearLayout) list.getChildAt(1)).isChecked());
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The same sport again closes the picker and keeps the page.
        assertSame(reloaded, current());
        assertEquals(0, mMain.getSupportFragmentManager().getBackStackEntryCount());
    }
}
