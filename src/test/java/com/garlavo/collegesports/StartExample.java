/*
 * Drives the app end to end under Robolectric as a user would and prints, screen by screen, the
 * views each one shows. The test starts StubServer and FoursquareStub, launches the manifest's
 * launcher activity, and follows it to the main screen. It then walks the sports picker,
 * standings, news, check-in, stadium channels with the video player, replays, a news clip and
 * articles, using the static helpers below. Those helpers share one pattern: an action through the
 * options menu or a view, then runUntil or watchUntil to pump the main looper until a condition
 * holds, then a forced 480x800 layout so rows and children exist before they are read or tapped.
 */
package com.garlavo.collegesports;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.application.manager.impl.FoursquareManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.stadium.MobileChannel;
import com.garlavo.collegesports.ui.activity.impl.MainActivity;
import com.garlavo.collegesports.ui.fragment.impl.VideoPlayerFragment;
import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.manager.ApplicationManager;
import com.garlavo.framework.application.manager.ConfigurationManager.NLConfigurations;
import com.garlavo.media.control.VideoClosedCaptionDrawer;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.CommonClosedCaptionSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.FoursquareStub;
import stub.server.StubServer;

/**
 * Starts the app as a user would, against the backend stand-in (stub.server.StubServer): launches
 * the activity the manifest declares as the launcher under Robolectric, runs the main looper until
 * the next screen shows, and prints what each screen shows. Run it with
 * {@code mvn -q test -Dtest=StartExample}; the tests reuse its steps.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * A single long scenario in which each step depends on the screen the previous one left. Most
     * taps use positions in lists laid out by openList, openSports or openNews, so those helpers
     * must run before getChildAt is used.
     */
    @Test
    public void start() throws Exception {
        // Both servers are started before the launch, so the requests the first screens make have
        // something to answer them.
        StubServer.start();
        FoursquareStub.start();
        // The launch activity only leads to the main screen, and next waits for the intent it
        // starts and builds that activity.
        Activity splash = launch();
        final Activity main = next(splash);
        print(splash);
        print(main);
        System.out.println("  menu:");
        // Each top-level menu entry prints with its type code and UI component, and its params are
        // added only when the params are not empty.
        for (DynamicMenu item : ApplicationManager.getDefault().getMenu().getChildren()) {
            System.out.println("    " + item.getTitle().getText() + " (" + item.getType().code + " " + item.getUIComponent()
                    + (item.getParams().isEmpty() ? "" : " " + item.getParams()) + ")");
        }
        // Disabled options are marked, so the printout shows which menu items have no page to
        // open.
        Menu options = shadowOf(main).getOptionsMenu();
        System.out.println("  options menu:");
        for (int i = 0; i < options.size(); i++) {
            System.out.println("    " + options.getItem(i).getTitle() + (options.getItem(i).isEnabled() ? "" : " (no page yet)"));
        }

        System.out.println("Sports picker:");
        ListView sports = openSports(main);
        print(main);
        // Position 2 is the third row; openSports has laid the list out, so getChildAt(2) returns
        // a row view.
        System.out.println("  tap \"" + ((Sports.Sport) sports.getItemAtPosition(2)).getName() + "\"");
        // Clearing here lets printNewsFeeds list only the feeds requested after the sport is
        // chosen.
        StubServer.REQUESTS.clear();
        sports.performItemClick(sports.getChildAt(2), 2, 2);
        System.out.println("  stored sport id " + SportsManager.getDefault().getCurrentSport() + ", standings feed "
                + NLConfigurations.getUrl(CSConstants_Common.NLID_FEED_STANDINGS));
        // A null title keeps the page that the sport tap opened and only waits for its rows and
        // images.
        ListView sportNews = openList(main, null);
        print(main);
        printNewsFeeds();
        System.out.println("  " + sportNews.getCount() + " items; tap \"" + ((Content) sportNews.getItemAtPosition(0)).getTitle() + "\" (not signed in)");
        sportNews.performItemClick(sportNews.getChildAt(0), 0, 0);
        printDialog();
        System.out.println("  tap OK");
        // The dialog shown for the tap made while signed out is dismissed through its positive
        // button, as the user would.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The later steps wait for a dialog of their own.
        ShadowAlertDialog.reset();

        System.out.println("Standings, from the options menu:");
        // page waits for the Standings page's loading panel to stop refreshing before it is
        // printed.
        openPage(main, "Standings");
        page(main);
        print(main);
        System.out.println("Sports picker: tap \"All Sports\"");
        sports = openSports(main);
        // Position 0 is the first row of the picker, the "All Sports" entry named in the line
        // printed above.
        sports.performItemClick(sports.getChildAt(0), 0, 0);
        page(main);
        print(main);

        System.out.println("News:");
        // The requests are cleared again so the news feeds printed below are only those from this
        // page and its paging.
        StubServer.REQUESTS.clear();
        final ListView news = openNews(main);
        print(main);
        System.out.println("  scroll to the end, twice");
        // The first scroll to the last row loads more rows, and the wait for more than five rows
        // confirms the next page arrived before scrolling to the new end.
        scrollToEnd(news);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return news.getCount() > 5;
            }
        });
        scrollToEnd(news);
        waitForImages(news);
        print(main);
        printNewsFeeds();
        // getChildAt takes an index among the rows on screen, so the adapter position is turned
        // into a child index by subtracting the first visible position.
        int position = news.getLastVisiblePosition();
        System.out.println("  " + news.getCount() + " items; tap \"" + ((Content) news.getItemAtPosition(position)).getTitle() + "\"");
        news.performItemClick(news.getChildAt(position - news.getFirstVisiblePosition()), position, position);
        printArticle(main);

        System.out.println("Foursquare (menu item \"Foursquare Check-in\"):");
        // The fragment is kept so that, after the check-in, isAdded can show whether the page was
        // removed.
        final Fragment foursquare = openPage(main, "Foursquare Check-in");
        // The venue view becoming visible marks the page as ready to show its sign-in web view.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.foursquare_venue).getVisibility() == View.VISIBLE;
            }
        });
        WebView login = (WebView) main.findViewById(R.id.foursquare_webview);
        print(main);
        System.out.println("  web view loads " + shadowOf(login).getLastLoadedUrl());
        System.out.println("  sign in (the browser's part: follow the stand-in's redirect to the web view's client)");
        // browse does the HTTP part of the sign-in that the web view skips under Robolectric, so
        // the client sees the redirect that carries the token.
        browse(login);
        // A non-empty user name view is the sign of a completed sign-in.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) main.findViewById(R.id.foursquare_user)).length() > 0;
            }
        });
        print(main);
        System.out.println("  tap \"Check in\"");
        main.findViewById(R.id.foursquare_check_in).performClick();
        // The check-in result can come as a dialog or as a toast, so the wait accepts either one.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getLatestToast() != null;
            }
        });
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(tip != null ? "  dialog \"" + shadowOf(tip).getTitle() + "\": \"" + shadowOf(tip).getMessage() + "\" ["
                + tip.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]" : "  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        // Each recorded check-in is an array whose first element is the venue and whose second is
        // the token.
        for (String[] checkIn : FoursquareStub.CHECKINS) {
            System.out.println("  the stand-in recorded a check-in at venue " + checkIn[0] + " with token " + checkIn[1]);
        }
        System.out.println("  tap OK");
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the OK tap, so the page is gone before isAdded is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  page closed: " + !foursquare.isAdded());
        System.out.println("  open \"Foursquare Check-in\" again");
        // Reopening waits for both the user name and the venue, which shows that the sign-in
        // outlived the page.
        openPage(main, "Foursquare Check-in");
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) main.findViewById(R.id.foursquare_user)).length() > 0
                        && main.findViewById(R.id.foursquare_venue).getVisibility() == View.VISIBLE;
            }
        });
        print(main);
        System.out.println("  tap \"Sign out\"");
        main.findViewById(R.id.foursquare_sign_out).performClick();
        print(main);
        // The stored token and the isAuthorized flag are read back after sign-out to show what the
        // manager kept.
        System.out.println("  stored token " + FoursquareManager.getDefault().getToken() + ", signed in " + FoursquareManager.getDefault().isAuthorized());

        System.out.println("Stadium channels (menu item \"Stadium Channels\"; the launch turned the SDK's local sender on):");
        ListView channels = openList(main, "Stadium Channels");
        print(main);
        System.out.println("  tap \"" + ((MobileChannel) channels.getItemAtPosition(0)).getName() + "\"");
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        System.out.println("Video player:");
        // player fires the surface callbacks; without them the player would have no surface to
        // draw on.
        final VideoPlayerFragment player = player(main);
        final VideoController advertisement = (VideoController) main.findViewById(R.id.advertisement_controller);
        final View controller = main.findViewById(R.id.video_controller);
        // Playback advances in real time, so watchUntil keeps the looper clock in step with the
        // wall clock, which runUntil does not.
        watchUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return advertisement.isPlaying();
            }
        });
        System.out.println("  an ad plays first:");
        print(main);
        // The play/pause button turns enabled once the ad gives way to the clip.
        watchUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.m_play_pause).isEnabled();
            }
        });
        System.out.println("  then the clip; a tap shows the bars:");
        // A tap on the controller brings up its bars, which are then awaited and printed.
        tap(controller);
        watchUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.m_bottom_bar_panel).isShown();
            }
        });
        print(main);
        System.out.println("  tap \"CC1\" in the closed-caption selector; the captions show:");
        // Position 1 of the selector list is the "CC1" channel named in the line printed above.
        final View captions = chooseClosedCaption(main, 1);
        watchUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return captions.isShown();
            }
        });
        print(captions, "    ");
        // The player fragment removes itself when the clip ends, so isAdded going false marks the
        // end of playback.
        watchUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !player.isAdded();
            }
        });
        System.out.println("  when the clip ends, the player closes:");
        print(main);
        System.out.println("  QoS events (each with the stream's QoS parameters, such as "
                + ShadowLog.getLogsForTag("CSMediaAnalytics").get(0).msg.replaceFirst("^\\S+ ", "") + "):");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CSMediaAnalytics")) {
            // Each message is cut before its last " {" so that only the event part prints.
            System.out.println("    " + item.msg.substring(0, item.msg.lastIndexOf(" {")));
        }
        System.out.println("  the stream's stitched ad: the backend stand-in's record of its tracking requests:");
        // The recorded requests are copied to an array and filtered by the /track/ path prefix.
        for (StubServer.Request request : StubServer.REQUESTS.toArray(new StubServer.Request[0])) {
            if (request.uri.startsWith("/track/")) {
                System.out.println("    " + request.method + " " + request.uri);
            }
        }

        System.out.println("Stadium replays (menu item \"Stadium Replays\"):");
        ListView events = openList(main, "Stadium Replays");
        print(main);
        System.out.println("  tap \"" + ((Content) events.getItemAtPosition(0)).getTitle() + "\"");
        events.performItemClick(events.getChildAt(0), 0, 0);
        // Tapping an event opens a list of cameras on the same page, so openList is called with
        // null.
        ListView cameras = openList(main, null);
        print(main);
        System.out.println("  tap \"" + ((Content) cameras.getItemAtPosition(0)).getTitle() + "\" (not signed in)");
        cameras.performItemClick(cameras.getChildAt(0), 0, 0);
        printDialog();

        System.out.println("News clip, from the news page:");
        ListView clips = openNews(main);
        System.out.println("  tap \"Play\" of \"" + ((Content) clips.getItemAtPosition(0)).getTitle() + "\"");
        // The Play button inside the first row is tapped, not the row itself.
        clips.getChildAt(0).findViewById(R.id.play).performClick();
        final VideoPlayerFragment clip = player(main);
        // The video the player received is read back from its arguments under EXTRA_VIDEO.
        Video video = (Video) clip.getArguments().getSerializable(VideoPlayerFragment.EXTRA_VIDEO);
        System.out.println("  the player plays " + video.getUrl() + " (\"" + video.getDescription() + "\", " + (video.isLive() ? "live" : "not live") + ")");
        watchUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !clip.isAdded();
            }
        });
        // Events are collected only from logs whose message carries this clip's streamURL, and
        // each is named by the message's first word, joined by ", ".
        StringBuilder qos = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CSMediaAnalytics")) {
            if (item.msg.contains("streamURL=" + video.getUrl())) {
                qos.append(qos.length() > 0 ? ", " : "").append(item.msg.substring(0, item.msg.indexOf(' ')));
            }
        }
        System.out.println("  the clip plays to its end (QoS events: " + qos + "), then the player closes");

        System.out.println("Article, from the news page:");
        ListView list = openNews(main);
        System.out.println("  tap \"" + ((Content) list.getItemAtPosition(1)).getTitle() + "\"");
        // Row 1 is tapped, so the article has one article before it and one after it to swipe to.
        list.performItemClick(list.getChildAt(1), 1, 1);
        printArticle(main);
        System.out.println("  swipe up to the next article");
        // A negative distance pulls the content up; 400 is half the 800 pixel height that page
        // lays out.
        swipe(page(main).findViewById(R.id.swipe_layout), -400);
        printArticle(main);
        // Related turns enabled only once the article's links are known, so the tap waits for it.
        final View related = main.findViewById(R.id.related);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return related.isEnabled();
            }
        });
        System.out.println("  tap \"Related\"");
        related.performClick();
        // The tap on Related shows a dialog listing the links, and its first item is clicked.
        AlertDialog links = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  dialog \"" + shadowOf(links).getTitle() + "\":");
        for (int i = 0; i < links.getListView().getCount(); i++) {
            System.out.println("    " + links.getListView().getItemAtPosition(i));
        }
        System.out.println("  tap \"" + links.getListView().getItemAtPosition(0) + "\"");
        shadowOf(links).clickOnItem(0);
        // The tapped link starts an activity, whose intent is taken from the activity's queue of
        // started intents.
        Intent view = shadowOf(main).getNextStartedActivity();
        System.out.println("  opens " + view.getAction() + " " + view.getDataString());
        System.out.println("  tap \"Share\"");
        main.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser carries the send intent in EXTRA_INTENT; newlines in its text are escaped so
        // it prints on one line.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("  chooser \"" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "\" for " + send.getAction() + " " + send.getType()
                + " \"" + send.getStringExtra(Intent.EXTRA_TEXT).replace("\n", "\\n") + "\"");
        // The first of the chooser's initial intents is started directly, standing in for the user
        // picking it.
        Intent save = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        System.out.println("  extra choice " + save.getComponent().getShortClassName() + "; choose it");
        Activity saves = start(save);
        shadowOf(Looper.getMainLooper()).idle();
        print(saves);

        System.out.println("Top Story (menu item, an article by id):");
        // Top Story opens an article page from the options menu, printed like the others.
        openPage(main, "Top Story");
        printArticle(main);
    }

    /**
     * Prints the news feeds asked for since the requests were cleared.
     */
    private static void printNewsFeeds() {
        // Only requests whose URI starts with /news are printed; the others made by the page are
        // ignored.
        for (StubServer.Request request : StubServer.REQUESTS) {
            if (request.uri.startsWith("/news")) {
                System.out.println("  feed " + request.uri);
            }
        }
    }

    /**
     * Prints the dialog shown last: its title, message and button.
     */
    private static void printDialog() {
        // This reads the latest dialog, so a dialog must have been shown since the last
        // ShadowAlertDialog.reset.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  dialog \"" + shadowOf(dialog).getTitle() + "\": \"" + shadowOf(dialog).getMessage() + "\" ["
                + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
    }

    /**
     * Pulls the view's content by the distance, up for a negative one, and lets it go, as a finger
     * does.
     */
    public static void swipe(View swipe, int distance) {
        // The drag starts at the vertical middle, ten pixels from the left edge.
        int y = swipe.getHeight() / 2;
        long time = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Four moves cover a quarter of the distance each, 10 ms apart; for height 800 and
        // distance -400, y goes 400, 300, 200, 100, 0, and the up comes at 0 after 50 ms.
        for (int i = 1; i <= 4; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 10, y + distance * i / 4, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, y + distance, 0));
        // Idling lets the work the gesture posted, such as loading the next article, run before
        // the caller reads the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints the article page: its views, and the text and image of the page its web view shows.
     */
    private static void printArticle(Activity main) throws Exception {
        // page makes sure the article has stopped loading and is laid out before its children are
        // counted.
        final ViewGroup swipe = (ViewGroup) page(main).findViewById(R.id.swipe_layout);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The web view, then the previous and next articles, once their images show.
                for (int i = 1; i < swipe.getChildCount(); i++) {
                    if (((ImageView) swipe.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        // The article HTML is read from the last loadDataWithBaseURL call, since the web view
        // under Robolectric renders nothing.
        String html = shadowOf((WebView) swipe.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        print(main);
        // Tags become spaces and whitespace runs collapse to one; the second regex keeps the src
        // of the last img tag, because its greedy leading .* matches as much as it can.
        System.out.println("  web view: \"" + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim() + "\", image "
                + html.replaceAll("(?s).*<img src=\"([^\"]*)\".*", "$1"));
    }

    /**
     * Opens the page of a menu item (none: stays on the current page) and waits for its list to
     * show with its images, laid out on a phone's screen.
     */
    public static ListView openList(Activity main, String title) throws Exception {
        // With a null title the current page is kept, as openList(main, null) does after a tap
        // that opens a list in place.
        if (title != null) {
            openPage(main, title);
        }
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
        final ListView list = (ListView) main.findViewById(android.R.id.list);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is measured and laid out on each poll, because rows are only created
                // during layout and the looper alone lays out nothing here.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (((ImageView) list.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) {
                        return false;
                    }
                }
                // The image check above passes on an empty list, so at least one row is required
                // as well.
                return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
            }
        });
        return list;
    }

    /**
     * Opens the page of a menu item from the options menu, as the user does, and gives its
     * fragment.
     */
    public static Fragment openPage(Activity main, String title) {
        Menu options = shadowOf(main).getOptionsMenu();
        for (int i = 0; i < options.size(); i++) {
            // Titles are CharSequences, so contentEquals compares their text; every item with a
            // matching title gets performed.
            if (title.contentEquals(options.getItem(i).getTitle())) {
                options.performIdentifierAction(options.getItem(i).getItemId(), 0);
            }
        }
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
        // The fragment in main_content after the transactions is the page just opened.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * The page shown, once its loading panel (if it has one) no longer loads, laid out on a phone's
     * screen.
     */
    public static View page(Activity main) throws Exception {
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
        final View page = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A page whose empty view is not a LoadingLayout counts as loaded straight away.
                View loading = page.findViewById(android.R.id.empty);
                return !(loading instanceof LoadingLayout) || !((LoadingLayout) loading).isRefreshing();
            }
        });
        // The page gets the same 480x800 layout as the lists, so its children have sizes and
        // positions.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        return page;
    }

    /**
     * Plays the video from MainActivity. As a device does once the player shows, it creates the
     * player's video surfaces, which Robolectric leaves to the caller.
     */
    public static VideoPlayerFragment play(Activity main, Video video) {
        ((MainActivity) main).playVideo(video);
        // playVideo only asks for the player; player then finds the fragment and creates its
        // surfaces.
        return player(main);
    }

    /**
     * The player the main screen shows, with its surfaces created as a screen does.
     */
    public static VideoPlayerFragment player(Activity main) {
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
        // Whatever fragment sits in main_content is cast to the player, so this is called only
        // once a video has been asked for.
        VideoPlayerFragment player = (VideoPlayerFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.main_content);
        createSurfaces(player.getView());
        return player;
    }

    /**
     * Taps the channel at the position in the player's closed-caption selector, as a user does;
     * returns the view that draws the captions over the video.
     */
    public static VideoClosedCaptionDrawer chooseClosedCaption(Activity main, int position) {
        // The CC button opens the selector first, which makes its popup list available to click.
        main.findViewById(R.id.m_cc_button).performClick();
        ((ListView) ((CommonClosedCaptionSelector) main.findViewById(R.id.m_cc_selector)).getPopupContent())
                .performItemClick(null, position, position);
        // The caption drawer is searched among the siblings of the video controller, in the view
        // that holds the video.
        ViewGroup video = (ViewGroup) main.findViewById(R.id.video_controller).getParent();
        for (int i = 0; ; i++) {
            if (video.getChildAt(i) instanceof VideoClosedCaptionDrawer) {
                return (VideoClosedCaptionDrawer) video.getChildAt(i);
            }
        }
    }

    /**
     * Walks the view tree and, for each SurfaceView, calls surfaceCreated on every callback
     * registered with its holder, as a device does when the surface appears.
     */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(((SurfaceView) view).getHolder());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Taps the middle of the view.
     */
    public static void tap(View view) {
        // A down and an up 50 ms apart at the same center point, with no move between them, reads
        // as a tap.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Runs the main looper with its clock in step with the real one, as a player reports in real
     * time, until the condition holds.
     */
    public static void watchUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 30 s of wall-clock time, checked after each failed poll.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Sleeping 20 ms and then advancing the looper by 20 ms keeps timed posts in step with
            // real time, so player callbacks fire on schedule.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Opens the news page, the menu's first item, from the options menu and waits for its first
     * rows.
     */
    public static ListView openNews(Activity main) throws Exception {
        // Menu.FIRST is used here as the id of the news item.
        shadowOf(main).getOptionsMenu().performIdentifierAction(Menu.FIRST, 0);
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
        final ListView list = (ListView) main.findViewById(android.R.id.list);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
            }
        });
        // The image wait comes after the rows show, since rows can appear before their images have
        // loaded.
        waitForImages(list);
        return list;
    }

    /**
     * Waits until each row shown shows its image.
     */
    public static void waitForImages(final ListView list) throws Exception {
        // Only the rows currently created are checked, so rows scrolled off screen do not hold up
        // the wait.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (((ImageView) list.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Scrolls the list to its last row, as a fling would, and lets it lay out.
     */
    public static void scrollToEnd(ListView list) {
        // Selecting position count - 1 moves to the last row; the idle lets the list lay out and
        // request more.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the sports picker from the action bar and waits for its list, laid out on a phone's
     * screen.
     */
    public static ListView openSports(Activity main) throws Exception {
        // The sports picker is opened through its action bar item id.
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.app_actionbar_menu_sports, 0);
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
        // Unlike openNews, only visibility is awaited; the forced layout below then creates the
        // rows.
        final ListView list = (ListView) main.findViewById(android.R.id.list);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Launches the activity that the manifest declares for MAIN/LAUNCHER.
     */
    public static Activity launch() throws Exception {
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity of this package from the
        // manifest.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /**
     * Runs the main looper until the activity opens another screen, which is returned set up, or
     * finishes, which gives null.
     */
    public static Activity next(final Activity activity) throws Exception {
        // A one-element array carries the intent out of the anonymous Callable.
        final Intent[] started = new Intent[1];
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes the intent off the queue, so it is saved as soon as
                // it appears.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null || activity.isFinishing();
            }
        });
        // The saved intent is built through start; a finished activity with no next screen gives
        // null.
        return started[0] != null ? start(started[0]) : null;
    }

    /**
     * Runs the main looper, as the app's background work posts to it, until the condition holds.
     */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            // Pending tasks run before each check, so the condition sees the work posted since the
            // last poll.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // The 20 ms sleep gives background threads time to post; the looper clock does not
            // move here, unlike in watchUntil.
            Thread.sleep(20);
        }
    }

    /**
     * Plays the browser's part, which Robolectric's WebView leaves out: requests the page the web
     * view last loaded and hands each redirect to its WebViewClient, following it while the client
     * lets the web view load it.
     */
    public static void browse(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        while (url != null) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed automatically, so each Location can be handed to the
            // client first.
            connection.setInstanceFollowRedirects(false);
            // Dividing the status by 100 picks out 3xx redirects, for example 302 / 100 = 3; any
            // other status ends the loop.
            String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
            connection.disconnect();
            // The loop goes on only while the client returns false, which leaves the load to the
            // web view; true, or no Location, stops it.
            url = location != null && !shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, location) ? location : null;
        }
    }

    private static Activity start(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component, so the intent must name its
        // component explicitly.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and makes it visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void print(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        // The action bar title is printed only when a bar exists and is showing.
        System.out.println(activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closing)" : "")
                + (actionBar != null && actionBar.isShowing() ? ", action bar \"" + actionBar.getTitle() + "\"" : ""));
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Only ids whose top byte is 0x7f, the app's own resource package in Android's id layout,
        // get their entry name printed.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // An image is printed by its drawable's intrinsic size, or as empty when it has none.
            line += drawable != null ? " showing a " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() + " image" : " empty";
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            line += " (checked)";
        }
        System.out.println(line);
        // Children print one level deeper, two spaces further in.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
