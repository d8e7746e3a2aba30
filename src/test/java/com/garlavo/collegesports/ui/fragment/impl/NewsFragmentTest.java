/*
 * Exercises the news list after launch against StubServer, whose news pages are numbered in the
 * request path. newsRequests pulls the news URIs from the stub's log in order, and ids reads
 * content ids from the adapter. waitForCount continues once the list holds a given count, and
 * settle gives loads under way time to deliver. The tests cover paging at the list's end, asking
 * again for a failed page, handing a tapped article to the main screen, free and subscriber clips,
 * per-sport news, and how checkPermission treats sign-in and level.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.StartExample;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.bean.Authentication;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.ui.activity.impl.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.StubServer;

/**
 * The news page, opened from the launched app's options menu against the stand-in's two pages of
 * news.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    /**
     * The app's main screen, noting the article its news page hands on.
     */
    public static class RecordingMainActivity extends MainActivity {
        /**
         * Left null until an article is selected, then read directly by the test.
         */
        Article article;
        List<? extends Content> contents;

        @Override
        public void onArticleSelected(Article article, List<? extends Content> contents) {
            // super runs first so the screen's own handling of the selection still happens.
            super.onArticleSelected(article, contents);
            this.article = article;
            this.contents = contents;
        }
    }

    private Activity mMain;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        mMain = StartExample.next(StartExample.launch());
    }

    @After
    public void tearDown() {
        StubServer.reset();
    }

    private static List<String> newsRequests() {
        List<String> result = new ArrayList<String>();
        for (StubServer.Request request : StubServer.REQUESTS) {
            // The prefix also matches /news2 paths, which aPickedSportGetsItsOwnNews relies on.
            if (request.uri.startsWith("/news")) {
                result.add(request.uri);
            }
        }
        return result;
    }

    private static List<String> ids(ListView list) {
        List<String> result = new ArrayList<String>();
        // Reads the adapter's items by position, not the visible children, so rows off screen are
        // counted too.
        for (int i = 0; i < list.getCount(); i++) {
            result.add(((Content) list.getItemAtPosition(i)).getId());
        }
        return result;
    }

    private static void waitForCount(final ListView list, final int count) throws Exception {
        StartExample.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == count;
            }
        });
    }

    /**
     * Lets the loads under way deliver.
     */
    private static void settle() throws Exception {
        // The sleep lets background loads answer. The always-true runUntil call then lets their
        // results reach the list.
        Thread.sleep(300);
        StartExample.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    @Test
    public void listsTheFirstPageAppendsTheNextAtTheEndAndStopsAfterAShortPage() throws Exception {
        StubServer.reset();
        final ListView list = StartExample.openNews(mMain);
        // The first page has five items and is fetched by one request with an empty sportId.
        assertEquals("[5001, 1001, 7001, 1002, 1003]", ids(list).toString());
        assertEquals("[/news/1.xml?sportId=]", newsRequests().toString());
        assertEquals(160, ((ImageView) list.getChildAt(0).findViewById(R.id.image)).getDrawable().getIntrinsicWidth());

        StartExample.scrollToEnd(list);
        // Reaching the end asks for page 2, which adds two items: 5 + 2 = 7.
        waitForCount(list, 7);
        assertEquals("[5001, 1001, 7001, 1002, 1003, 1004, 1005]", ids(list).toString());

        StartExample.scrollToEnd(list);
        settle();
        // A further scroll to the end makes no third request, since page 2 came back short.
        assertEquals("[/news/1.xml?sportId=, /news/2.xml?sportId=]", newsRequests().toString());
    }

    @Test
    public void aFailedPageIsAskedAgainWhenTheListReachesItsEndAgain() throws Exception {
        // Page 2 answers 500, so the list stays at five rows after the failed request.
        StubServer.answer("/news/2.xml", 500, new byte[0]);
        final ListView list = StartExample.openNews(mMain);
        StartExample.scrollToEnd(list);
        StartExample.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newsRequests().contains("/news/2.xml?sportId=");
            }
        });
        settle();
        // Laid out again at its end, as when its images arrive, the list does not ask again.
        list.requestLayout();
        settle();
        // Three news requests are logged, and the relayout at the end added none.
        assertEquals(3, newsRequests().size());
        assertEquals(5, list.getCount());
        StubServer.reset();

        // After reset the page can succeed. Returning to the top and then reaching the end again
        // asks for page 2 and fills the list to seven.
        list.setSelection(0);
        settle();
        assertEquals(0, list.getFirstVisiblePosition());
        StartExample.scrollToEnd(list);
        waitForCount(list, 7);
    }

    @Test
    public void aTappedArticleReachesTheMainScreenWithTheList() throws Exception {
        // Built directly, without the splash's intent, so the recorded fields can be read after
        // the tap.
        RecordingMainActivity main = Robolectric.buildActivity(RecordingMainActivity.class).setup().get();
        ListView list = StartExample.openNews(main);

        list.performItemClick(list.getChildAt(1), 1, 1);
        // The tapped row 1 article is handed on with the whole five-item list, the same objects
        // the adapter holds.
        assertEquals("1001", main.article.getId());
        assertEquals(5, main.contents.size());
        assertSame(list.getItemAtPosition(4), main.contents.get(4));
    }

    @Test
    public void aFreeClipPlaysAndOneForSubscribersAsksToSignIn() throws Exception {
        ListView list = StartExample.openNews(mMain);
        // Row 0 is a free clip. Its play button opens VideoPlayerFragment with a non-live video
        // whose URL is built from the stub URL and id 5001.
        list.getChildAt(0).findViewById(R.id.play).performClick();
        ((FragmentActivity) mMain).getSupportFragmentManager().executePendingTransactions();
        Fragment page = ((FragmentActivity) mMain).getSupportFragmentManager().findFragmentById(R.id.main_content);
        Video video = (Video) page.getArguments().getSerializable(VideoPlayerFragment.EXTRA_VIDEO);
        assertEquals(StubServer.URL + "/video/5001.m3u8", video.getUrl());
        assertEquals("Highlights: season opener", video.getDescription());
        assertFalse(video.isLive());

        // Under sport 2 the first row needs sign-in. Tapping it shows the sign-in dialog, and the
        // news page stays current.
        SportsManager.getDefault().setCurrentSport("2");
        list = StartExample.openNews(mMain);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(mMain.getString(R.string.CONTENTS_SIGN_IN_TITLE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ((FragmentActivity) mMain).getSupportFragmentManager().executePendingTransactions();
        assertTrue(((FragmentActivity) mMain).getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof NewsFragment);
    }

    @Test
    public void aPickedSportGetsItsOwnNews() throws Exception {
        StartExample.openNews(mMain);
        ListView sports = StartExample.openSports(mMain);
        StubServer.reset();
        // Row 2 of the picker selects sport 2, whose news comes from /news2 with sportId=2 and
        // lists three items.
        sports.performItemClick(sports.getChildAt(2), 2, 2);
        ListView list = StartExample.openList(mMain, null);

        assertEquals("[5002, 2001, 2002]", ids(list).toString());
        // The picker's close shows the page again before its new instance: both ask for sport 2.
        assertEquals("[/news2/1.xml?sportId=2]", new HashSet<String>(newsRequests()).toString());
    }

    @Test
    public void checkPermissionHoldsUntilTheUserIsSignedInWithTheLevel() throws Exception {
        StartExample.openNews(mMain);
        NewsFragment news = (NewsFragment) ((FragmentActivity) mMain).getSupportFragmentManager().findFragmentById(R.id.main_content);

        // Signed out, level 2 is refused, and a dialog appears only when the second argument is
        // true. Level 0 is allowed regardless.
        assertFalse(news.checkPermission(2, false));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(news.checkPermission(2, true));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(news.checkPermission(0, false));

        Authentication authentication = new Authentication();
        authentication.setSignedIn(true);
        authentication.setLevel(2);
        // Signed in at level 2, level 2 passes and level 3 fails. The finally block clears the
        // authentication so later tests start signed out.
        AuthenticationManager.getDefault().setAuthentication(authentication);
        try {
            assertTrue(news.checkPermission(2, false));
            assertFalse(news.checkPermission(3, false));
        } finally {
            AuthenticationManager.getDefault().setAuthentication(null);
        }
    }
}
