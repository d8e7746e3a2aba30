/*
 * Runs the app from its splash screen against StubServer, an HTTP stub that records each request
 * and can be told what to answer for a path. The first case follows the launch into MainActivity
 * and checks what the served feeds put into the configuration, sports, schools, advertisements and
 * menu. The next two cases make the configuration step fail in two ways and check how the launch
 * closes. The last case sets a configuration directly and checks how option lookups layer country
 * over language over base and fill placeholders. requested scans the stub's request log by URI
 * prefix.
 */
package com.garlavo.collegesports.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ImageView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.StartExample;
import com.garlavo.collegesports.application.manager.impl.AdvertisementManager;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.application.manager.impl.SchoolsManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.ui.activity.impl.MainActivity;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.data.impl.DynamicConfigurationImpl;
import com.garlavo.framework.application.manager.ApplicationManager;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.application.manager.ConfigurationManager.NLConfigurations;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * start comes before reset so reset acts on a running stub. Each test then begins with no
     * canned answers and an empty request log, which the request checks below depend on.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    @After
    public void tearDown() {
        // Answers set by a test stay until reset, so they are cleared here before the next test or
        // class runs.
        StubServer.reset();
    }

    @Test
    public void launchFollowsTheRedirectAndOpensMainActivityWithTheFeeds() throws Exception {
        // next gives the activity the splash started. By then the splash must be finishing and the
        // application initialized.
        Activity splash = StartExample.launch();
        Activity main = StartExample.next(splash);

        assertTrue(main instanceof MainActivity);
        assertTrue(splash.isFinishing());
        assertTrue(ApplicationManager.getDefault().isApplicationInitialized());
        assertTrue(requested("/configuration.xml"));
        // The ads URL comes from the configuration the stub served, so it points back at the
        // stub's own host and port.
        assertEquals("http://127.0.0.1:8734/ads.xml", NLConfigurations.getUrl("nl.college.feed.ads"));
        assertNotNull(((ImageView) splash.findViewById(R.id.sponsor)).getDrawable());

        assertEquals(5, SportsManager.getDefault().getSports().size());
        assertEquals("W Soc (In)", SportsManager.getDefault().findSport("4").getTinyAbbr());
        assertEquals("44", SchoolsManager.getDefault().findSchool("Western Michigan"));
        assertEquals("http://127.0.0.1:8734/video/ad1.m3u8", AdvertisementManager.getDefault().getAdvertisements().get(0).getVideoUrl());
        assertFalse(AuthenticationManager.getDefault().isSignedIn());

        DynamicMenu menu = ApplicationManager.getDefault().getMenu();
        assertEquals("WMU Broncos", main.getTitle());
        // The third root child is a native item that names the article page by UI component and
        // carries its article id under ACID. Helper.find must return that same instance, not an
        // equal copy.
        DynamicMenu article = menu.getChildren().get(2);
        assertEquals(DynamicMenu.Type.NATIVE, article.getType());
        assertEquals("ArticleDetailsPage", article.getUIComponent());
        assertEquals("1002", article.getParams().get("ACID"));
        assertSame(article, DynamicMenu.Helper.find(menu, article));

        // The prefix stops at cid=, so any client id after it matches. The test only ends once
        // such a collect request has reached the stub.
        StartExample.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requested("/collect?v=1&tid=UA-00000000-1&cid=");
            }
        });
    }

    @Test
    public void failedConfigurationFetchClosesTheLaunch() throws Exception {
        // An empty 500 answer for the configuration fails the fetch. No next activity is started,
        // and unlike the task-error case no alert dialog is shown.
        StubServer.answer("/configuration.xml", 500, new byte[0]);

        assertNull(StartExample.next(StartExample.launch()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void taskErrorShowsTheOfflineDialogWhoseOkClosesTheLaunch() throws Exception {
        // This configuration arrives with status 200, so the fetch succeeds, but its redirect
        // entry sends the launch into the task-error path. That path shows the offline dialog
        // instead of closing silently.
        StubServer.answer("/configuration.xml", 200, ("<configuration><redirects>"
                + "<version versionExpression=\"REG [\" url=\"http://127.0.0.1:8734/x.xml\"/></redirects></configuration>").getBytes("UTF-8"));
        final Activity splash = StartExample.launch();
        StartExample.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.APP_OFF_LINE_ERROR), shadowOf(dialog).getMessage());
        assertFalse(splash.isFinishing());
        // The negative button is the OK of the test name. Idling the main looper runs what the
        // click posted, and only then is the splash finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void configurationAnswersByCountryThenLanguageThenBaseWithPlaceholdersFilled() throws Exception {
        ConfigurationManager.getDefault().setConfiguration(DynamicConfigurationImpl.parse("<configuration>"
                + "<base>"
                + "<option nlid=\"nl.college.feed.standings\"><url>http://h/standings/{sportId}.xml?season={season}&amp;{other}</url></option>"
                + "<option nlid=\"nl.college.feed.sprots\"><params><useSportKey>TRUE</useSportKey></params></option>"
                + "<option nlid=\"nl.service.stadium\"><params><notInStadiumMessage><line1>base</line1></notInStadiumMessage></params></option>"
                + "<option nlid=\"nl.college.image.path\"><url>http://h/{path}</url></option>"
                + "</base>"
                + "<language id=\"fr\"><option nlid=\"nl.service.stadium\"><params><notInStadiumMessage><line1>fr</line1></notInStadiumMessage></params></option></language>"
                + "<language id=\"en\"><option nlid=\"nl.service.stadium\"><params><notInStadiumMessage><line1>en</line1></notInStadiumMessage></params></option>"
                + "<option nlid=\"nl.college.image.path\"><url>http://h/en/{path}</url></option></language>"
                + "<country id=\"US\"><option nlid=\"nl.college.image.path\"><url>http://h/us/{path}</url></option></country>"
                + "</configuration>"));
        // Sport 4 fills {sportId}. The params fill {season} with 2014, and {other}, having no
        // value, is left as written.
        SportsManager.getDefault().setCurrentSport("4");

        assertEquals("http://h/standings/4.xml?season=2014&{other}",
                NLConfigurations.getUrl("nl.college.feed.standings", NLConfigurations.NLParams.put("season", "2014")));
        assertEquals("http://h/us/a.png", NLConfigurations.getUrl("nl.college.image.path", NLConfigurations.NLParams.put("path", "a.png")));
        assertEquals("en", NLConfigurations.getParam("nl.service.stadium", "notInStadiumMessage.line1"));
        // A path that matches no element gives null rather than falling back to another level.
        assertNull(NLConfigurations.getParam("nl.service.stadium", "notInStadiumMessage.line2"));

        // useSportKey picks the icon by the sport's key, whatever its tiny abbreviation says.
        Sports.Sport soccer = new Sports.Sport();
        // The key is padded with spaces and the abbreviation says FB, yet the soccer icon is
        // expected. So the key is matched once trimmed, and the abbreviation is ignored when
        // useSportKey is TRUE.
        soccer.setKey(" womens-soccer ");
        soccer.setTinyAbbr("FB");
        assertEquals(R.drawable.item_sport_icon_soccer, SportsManager.getDefault().getIcon(soccer));
    }

    /**
     * Iterates under the list's own lock so reading the log does not race with requests being
     * recorded. Returns true at the first URI that starts with the prefix, and false when none
     * does, including on an empty log.
     */
    private static boolean requested(String uriStart) {
        synchronized (StubServer.REQUESTS) {
            for (StubServer.Request request : StubServer.REQUESTS) {
                if (request.uri.startsWith(uriStart)) {
                    return true;
                }
            }
        }
        return false;
    }
}
