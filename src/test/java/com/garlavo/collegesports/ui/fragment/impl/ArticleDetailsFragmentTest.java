/*
 * Opens article pages in MainActivity against StubServer and checks the HTML loaded into each
 * page's WebView. It also checks the previous and next views inside swipe_layout and the share,
 * save and related-content actions. setUp runs the splash, takes the first intent it starts, and
 * builds MainActivity from that intent through an ActivityController kept in mController, so a
 * test can recreate the activity. page reads the HTML last passed to loadDataWithBaseURL.
 * openFromNews taps a row of the news list, the first page shown, and returns the fragment then in
 * main_content.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.StartExample;
import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.ui.activity.impl.MainActivity;
import com.garlavo.collegesports.ui.activity.impl.SaveArticlesActivity;
import com.garlavo.collegesports.ui.widget.LoadingLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stub.server.StubServer;

/**
 * The article page from the launch, against the backend stand-in: by id from the menu, from the
 * news list with previous and next, related contents, share and save.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailsFragmentTest {

    /**
     * Kept so recreatedPageKeepsPreviousAndNext can rebuild the activity through the same
     * controller.
     */
    private ActivityController<MainActivity> mController;

    private FragmentActivity mMain;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        final Activity splash = StartExample.launch();
        // A one-element array, because the lambda may only assign into a variable that stays
        // effectively final.
        final Intent[] main = new Intent[1];
        StartExample.runUntil(() -> (main[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The activity is built from the captured intent rather than started by the splash, so
        // that its controller is at hand.
        mController = Robolectric.buildActivity(MainActivity.class, main[0]).setup();
        mMain = mController.get();
    }

    private static String page(Fragment fragment) {
        // Robolectric returns null when nothing has been loaded yet, so .data would throw. That is
        // why detailsByIdFillTheTemplate waits for a load before calling this.
        return shadowOf((WebView) fragment.getView().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Taps the article at the position of the news page's list, the first page, and gives the
     * article page it opens.
     */
    private Fragment openFromNews(int position) throws Exception {
        final ListView news = (ListView) mMain.findViewById(android.R.id.list);
        // Rows exist only once the news feed has loaded, so the condition needs the list visible
        // and a child at the position.
        StartExample.runUntil(() -> news.getVisibility() == View.VISIBLE && news.getChildCount() > position);
        news.performItemClick(news.getChildAt(position), position, position);
        // The tap commits a fragment transaction. Running it and idling the looper make the
        // article page current before it is looked up.
        mMain.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return mMain.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void swipeFromTheNewsListMovesToTheNextArticle() throws Exception {
        // Row 3 is the volleyball article. A swipe of -400 moves the same page on to the soccer
        // article.
        Fragment page = openFromNews(3);
        assertTrue(page(page), page(page).contains("<h2>Volleyball sweeps home tournament</h2>"));
        StartExample.swipe(StartExample.page(mMain).findViewById(R.id.swipe_layout), -400);
        assertTrue(page(page), page(page).contains("<h2>Soccer draws at conference rival</h2>"));
        // The articles around it: the one it came from above, the list's last below.
        ViewGroup swipe = (ViewGroup) page.getView().findViewById(R.id.swipe_layout);
        assertEquals("Previous article", ((TextView) swipe.getChildAt(1).findViewById(R.id.mode)).getText());
        assertEquals("Volleyball sweeps home tournament", ((TextView) swipe.getChildAt(1).findViewById(R.id.title)).getText());
        // After the swipe the layout holds only two children: the article and, as child 1, the
        // previous one it came from.
        assertEquals(2, swipe.getChildCount());
    }

    /**
     * The page keeps the list it steps through while the activity is recreated, as on a rotation.
     */
    @Test
    public void recreatedPageKeepsPreviousAndNext() throws Exception {
        // Opened from row 3, the page has both neighbours, so its layout holds three children: the
        // article plus the previous and next views. They must survive recreate.
        openFromNews(3);
        mMain = mController.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = mMain.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertEquals(3, ((ViewGroup) page.getView().findViewById(R.id.swipe_layout)).getChildCount());
    }

    @Test
    public void pageBackFromAnotherKeepsPreviousAndNext() throws Exception {
        Fragment page = openFromNews(3);
        // Back returns to the same fragment object opened from the list, whose view must again
        // hold all three children.
        StartExample.openPage(mMain, "Standings");
        mMain.onBackPressed();
        assertEquals(3, ((ViewGroup) page.getView().findViewById(R.id.swipe_layout)).getChildCount());
    }

    @Test
    public void sharingOffersSaveArticlesWhichListsTheSavedArticle() throws Exception {
        Fragment page = openFromNews(3);
        page.getView().findViewById(R.id.share).performClick();
        // Sharing starts a chooser. It wraps a send intent whose text is the title, a newline and
        // the share URL for article 1002, and it offers SaveArticlesActivity as its first initial
        // intent.
        Intent chooser = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Volleyball sweeps home tournament\nhttp://127.0.0.1:8734/share/1002.html", send.getStringExtra(Intent.EXTRA_TEXT));
        Intent save = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(SaveArticlesActivity.class.getName(), save.getComponent().getClassName());

        // Starting that intent's activity lists exactly the article being shared. Tapping the row
        // shows the article again in that activity's own main_content.
        FragmentActivity saves = Robolectric.buildActivity(SaveArticlesActivity.class, save).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) saves.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        assertEquals("Volleyball sweeps home tournament", ((TextView) list.getChildAt(0)).getText());

        list.performItemClick(list.getChildAt(0), 0, 0);
        saves.getSupportFragmentManager().executePendingTransactions();
        assertTrue(page(saves.getSupportFragmentManager().findFragmentById(R.id.main_content)).contains("<h2>Volleyball sweeps home tournament</h2>"));
    }

    @Test
    public void detailsByIdFillTheTemplate() throws Exception {
        // The font size of 150 is stored before the page opens and must become the WebView's text
        // zoom.
        mMain.getSharedPreferences("app.settings", Context.MODE_PRIVATE).edit().putInt(CSConstants_Common.SETTINGS_FONT_SIZE, 150).commit();
        final Fragment page = StartExample.openPage(mMain, "Top Story");
        assertEquals(150, ((WebView) page.getView().findViewById(R.id.web_view)).getSettings().getTextZoom());
        StartExample.runUntil(() -> shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
        String html = page(page);
        // The filled template has the title heading, an image URL built from id 1002 and the body
        // paragraph. The absence of any brace shows no placeholder was left unfilled.
        assertTrue(html, html.contains("<h2>Volleyball sweeps home tournament</h2>"));
        assertTrue(html, html.contains("<img src=\"http://127.0.0.1:8734/images/news/1002.png\""));
        assertTrue(html, html.contains("<p>They open conference play next week.</p>"));
        assertFalse(html, html.contains("{"));
    }

    @Test
    public void failedLoadShowsTheMessageAndAPullLoadsTheArticle() throws Exception {
        // The article feed answers 500. Once the loading layout stops refreshing, it stays visible
        // and the content view is gone.
        StubServer.answer("/article/1002.xml", 500, new byte[0]);
        final Fragment page = StartExample.openPage(mMain, "Top Story");
        final LoadingLayout loading = (LoadingLayout) page.getView().findViewById(android.R.id.empty);
        StartExample.runUntil(() -> !loading.isRefreshing());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(android.R.id.content).getVisibility());

        // After reset the stub serves the article again. A downward swipe of 400 on the empty view
        // reloads it, and the content becomes visible with the article.
        StubServer.reset();
        StartExample.swipe(StartExample.page(mMain).findViewById(android.R.id.empty), 400);
        StartExample.runUntil(() -> page.getView().findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        assertTrue(page(page), page(page).contains("<h2>Volleyball sweeps home tournament</h2>"));
    }

    @Test
    public void noRelatedContentsLeaveTheButtonDisabled() throws Exception {
        // An empty relatedContents document leaves no group to show.
        StubServer.answer("/related/1002.xml", 200, "<relatedContents/>".getBytes("UTF-8"));
        final Fragment page = StartExample.openPage(mMain, "Top Story");
        // The condition only proves the request was sent. The sleep gives the answer time to come
        // back, and idling runs what it posted before the button is checked.
        StartExample.runUntil(() -> StubServer.REQUESTS.stream().anyMatch(request -> request.uri.equals("/related/1002.xml")));
        // The answer parsed and handed to the page.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.getView().findViewById(R.id.related).isEnabled());
    }

    @Test
    public void relatedContentsEnableTheButtonWithTwoGroups() throws Exception {
        final Fragment page = StartExample.openPage(mMain, "Top Story");
        // The button is enabled once the groups are stored in its tag: two groups, the first of
        // type 0 with two items, the second of type 1.
        StartExample.runUntil(() -> page.getView().findViewById(R.id.related).isEnabled());
        List<TypedGroup<RelatedContents.RelatedContent>> groups = (List<TypedGroup<RelatedContents.RelatedContent>>) page.getView().findViewById(R.id.related).getTag();
        assertEquals(2, groups.size());
        assertEquals(0, groups.get(0).type);
        assertEquals(2, groups.get(0).list.size());
        assertEquals(1, groups.get(1).type);

        page.getView().findViewById(R.id.related).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, dialog.getListView().getCount());
        // The dialog lists three rows. Tapping row 2 opens its PDF link with ACTION_VIEW.
        shadowOf(dialog).clickOnItem(2);
        Intent link = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:8734/pdf/volleyball/boxscores.pdf", link.getDataString());
    }
}
