/*
 * Boots the app under Robolectric and checks the managers it binds, then drives several of them
 * through their setters and getters. Each test gives a manager its own data through getDefault():
 * a sports list, a school property list, a feed configuration, or a Foursquare token and user. It
 * then asserts what the lookups return. The first test shows that booting alone makes each
 * getDefault() below return a manager.
 */
package com.garlavo.collegesports.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import org.robolectric.RuntimeEnvironment;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.application.manager.impl.AdvertisementManager;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.application.manager.impl.FontSizeManager;
import com.garlavo.collegesports.application.manager.impl.FoursquareManager;
import com.garlavo.collegesports.application.manager.impl.MediaManager;
import com.garlavo.collegesports.application.manager.impl.SchoolsManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.application.manager.impl.TimeManager;
import com.garlavo.collegesports.bean.FoursquareUser;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.collection.SimplePList;
import com.garlavo.collegesports.ui.fragment.impl.FoursquareWebViewFragment;
import com.garlavo.framework.application.collection.NLData;
import com.garlavo.framework.application.collection.NLDataParser;
import com.garlavo.framework.application.data.impl.DynamicConfigurationImpl;
import com.garlavo.framework.application.manager.ApplicationManager;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.application.manager.ContentManager;
import com.garlavo.framework.application.manager.DateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Robolectric supplies the Android classes used here, such as Xml and the R resources, and creates
 * the application object before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    /**
     * Checks that starting the app leaves a non-null default for each of the thirteen managers. A
     * failing assertion names the getDefault() that the boot left unbound.
     */
    @Test
    public void appBootsWithEveryManagerBound() {
        // The application must be the app's own CSApplication, since the managers checked below
        // come from its startup.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CSApplication);
        assertNotNull(ConfigurationManager.getDefault());
        assertNotNull(ApplicationManager.getDefault());
        assertNotNull(ContentManager.getDefault());
        assertNotNull(DateManager.getDefault());
        assertNotNull(MediaManager.getDefault());
        assertNotNull(AuthenticationManager.getDefault());
        assertNotNull(AdvertisementManager.getDefault());
        assertNotNull(TimeManager.getDefault());
        assertNotNull(SchoolsManager.getDefault());
        assertNotNull(SportsManager.getDefault());
        assertNotNull(FontSizeManager.getDefault());
        assertNotNull(StadiumMobileManager.getDefault());
        assertNotNull(FoursquareManager.getDefault());
    }

    /**
     * Three sports are set, but the manager reports four because an "all" entry is put first, and
     * that entry is current until a sport is chosen. Icons are looked up by id string or by sport
     * object. The test expects surrounding spaces in an id to be ignored (" 12 " gives football),
     * an unknown id to give the default icon, and the empty id to give the athletics icon.
     */
    @Test
    public void sportsListStartsWithAllAndKeepsTheCurrentSport() {
        SportsManager manager = SportsManager.getDefault();
        Sports.Sport football = new Sports.Sport();
        football.setId("12");
        football.setKey("football");
        football.setTinyAbbr("FB");
        Sports.Sport soccer = new Sports.Sport();
        soccer.setId("7");
        soccer.setKey("womens-soccer");
        soccer.setTinyAbbr("W Soc (In)");
        Sports.Sport hockey = new Sports.Sport();
        hockey.setId("9");
        hockey.setKey("hockey");
        Sports sports = new Sports();
        sports.setSports(new Sports.Sport[] {football, soccer, hockey});
        manager.setSports(sports);

        assertEquals(4, manager.getSports().size());
        assertTrue(manager.findCurrentSport().isAll());
        assertEquals(R.drawable.item_sport_icon_athletics, manager.getIcon(""));

        // A known id makes setCurrentSport report success, and findCurrentSport then returns the
        // very object passed in through setSports.
        assertTrue(manager.setCurrentSport("7"));
        assertSame(soccer, manager.findCurrentSport());
        assertEquals(R.drawable.item_sport_icon_soccer, manager.getIcon(soccer));
        assertEquals(R.drawable.item_sport_icon_football, manager.getIcon(" 12 "));
        assertEquals(R.drawable.item_sport_icon_default, manager.getIcon("99"));
        // A sport with no tiny abbreviation gets the default icon.
        assertEquals(R.drawable.item_sport_icon_default, manager.getIcon(hockey));
    }

    /**
     * The school list is read from a property list whose dict maps school names to ids. Lookups
     * must match despite case, dots, apostrophes, hyphens, extra spaces and a trailing
     * parenthetical. The stored id loses its spaces (" 301 " becomes "301"), and an unknown name
     * gives an empty string rather than null.
     */
    @Test
    public void schoolNamesAreNormalised() throws Exception {
        // Xml.newPullParser is an Android class, which is one reason this test needs the
        // Robolectric runner.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<plist><dict><key>St. John's (NY)</key><string> 301 </string>"
                + "<key>Western Michigan</key><string>44</string></dict></plist>"));
        SchoolsManager.getDefault().setSchools(SimplePList.from(parser));

        assertEquals("301", SchoolsManager.getDefault().findSchool("st  john s"));
        assertEquals("44", SchoolsManager.getDefault().findSchool("WESTERN-MICHIGAN"));
        assertEquals("", SchoolsManager.getDefault().findSchool("Toledo"));
    }

    @Test
    public void theLogoOfASchoolWithoutALogoStyleEndsInItsId() throws Exception {
        ConfigurationManager.getDefault().setConfiguration(DynamicConfigurationImpl.parse("<configuration><base>"
                + "<option nlid=\"nl.college.feed.school.logo\"><url>http://h/{size}/{schoolId}{logoSuffix}.png</url>"
                + "<params><bigSize>big</bigSize></params></option></base></configuration>"));

        assertEquals("http://h/big/44.png", SchoolsManager.getDefault().getSchoolLogo("44", null, SchoolsManager.LogoSize.BIG));
    }

    @Test
    public void aDataNodeWithPeersPrintsEachOnce() throws Exception {
        NLData menu = NLDataParser.parseFromXml("<menu><item id=\"a\"/><item id=\"b\"/></menu>");

        assertEquals("{@dictionary={item={@primitive=\"\",@array=[{@primitive=\"\",@dictionary={id={@primitive=\"b\"}}}],"
                + "@dictionary={id={@primitive=\"a\"}}}}}", menu.toString());
    }

    /**
     * Checks the users URL with and without a session, and how account-change listeners are told.
     * With a null id and no token the URL names "self" and carries no token. With token T1 and id
     * 42 it names that user and carries the token.
     */
    @Test
    public void foursquareUrlsAndAccountListeners() {
        FoursquareManager manager = FoursquareManager.getDefault();
        assertTrue(manager.getUsersUrl(null).startsWith("https://api.foursquare.com/v2/users/self?v="));

        final List<Integer> modes = new ArrayList<Integer>();
        FoursquareWebViewFragment.OnFoursquareAccountChangedListener listener = new FoursquareWebViewFragment.OnFoursquareAccountChangedListener() {
            @Override
            public void onAuthenticationChanged(int mode) {
                modes.add(mode);
            }
        };
        manager.registerOnFoursquareAccountChangedListener(listener);
        // The same listener is registered twice on purpose, to check that changes are not
        // delivered twice.
        manager.registerOnFoursquareAccountChangedListener(listener);
        manager.setToken("T1");
        FoursquareUser user = new FoursquareUser();
        user.setFirstName("Ann");
        user.setLastName("Lee");
        manager.setUser(user);
        assertTrue(manager.getUsersUrl("42").startsWith("https://api.foursquare.com/v2/users/42?oauth_token=T1&v="));

        // Logout must report a logout-success change and clear the token; the last assertion
        // checks the token.
        manager.logout();
        manager.unregisterOnFoursquareAccountChangedListener(listener);
        manager.setUser(user);
        // Exactly two changes arrive, login success then logout success. So the duplicate
        // registration added no second delivery, and the setUser after unregistering reached no
        // listener.
        assertEquals(2, modes.size());
        assertEquals(FoursquareManager.FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGIN_SUCCESS, (int) modes.get(0));
        assertEquals(FoursquareManager.FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGOUT_SUCCESS, (int) modes.get(1));
        assertEquals(null, manager.getToken());
    }
}
