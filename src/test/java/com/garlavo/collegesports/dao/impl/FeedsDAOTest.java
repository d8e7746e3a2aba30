/*
 * Runs the feed DAOs and parsers against a local stub HTTP server that serves fixed XML and JSON
 * bodies, and checks what they build. News pages are parsed into typed items and merged into one
 * list by date with a page size of five. Other tests read an article with its neighbours, related
 * links split by type, live events of a channel and a JSON venue. The error test replaces stub
 * answers to force a 404, truncated XML and text in a number field, showing which calls throw and
 * which return null. The last test compares the two DOM auto-fill helpers.
 */
package com.garlavo.collegesports.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garlavo.collegesports.bean.FoursquareVenueInfo;
import com.garlavo.collegesports.bean.LiveEvent;
import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.Contents;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.bean.content.impl.Clip;
import com.garlavo.collegesports.bean.content.impl.PhotoAlbum;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.DOMAutoFill;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedsDAOTest {

    /**
     * The page size passed to every merge. After the first news page the merged list still reports
     * more to load; after the second page it no longer does.
     */
    private static final int PAGE_SIZE = 5;

    private final ContentsDAOImpl mContentsDAO = new ContentsDAOImpl();

    /**
     * Starts and resets the stub server before each test. The error test replaces answers with
     * StubServer.answer, among them /news/2.xml, which the content tests need with its default
     * body.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    /**
     * Loads the news the way paging does. The first page is merged onto nothing (null) and must
     * report more; then the second page is merged onto the first page's contents. Both content
     * tests and the article test read this result.
     */
    private Contents loadNews() throws Exception {
        final Content.ContentDateComparator comparator = new Content.ContentDateComparator();
        final List<Content> first = mContentsDAO.parse(HttpDataService.getRemoteData(StubServer.URL + "/news/1.xml", null));
        final Contents page = mContentsDAO.merge(null, first, comparator, PAGE_SIZE);
        assertTrue(page.isMore());

        final List<Content> second = mContentsDAO.parse(HttpDataService.getRemoteData(StubServer.URL + "/news/2.xml", null));
        return mContentsDAO.merge(page.getContents(), second, comparator, PAGE_SIZE);
    }

    @Test
    public void contentFeedPagesAreParsedAndMergedNewestFirst() throws Exception {
        final Contents contents = loadNews();

        assertFalse(contents.isMore());
        final List<String> ids = new ArrayList<String>();
        for (Content content : contents.getContents()) ids.add(content.getId());
        // Seven items from the two pages come out in one order set by the date comparator.
        assertEquals("[5001, 1001, 7001, 1002, 1003, 1004, 1005]", ids.toString());

        // The feed mixes content types, and parse builds the matching class for each. Index 0 is a
        // clip, 2 a photo album, and 1 and 3 are articles, each with its own ad flag.
        final Clip clip = (Clip) contents.getContents().get(0);
        assertEquals("Highlights: season opener", clip.getTitle());
        assertTrue(clip.isFree());
        final PhotoAlbum album = (PhotoAlbum) contents.getContents().get(2);
        assertEquals("2014", album.getSeason());
        assertTrue(((Article) contents.getContents().get(1)).isAllowArticleAds());
        assertFalse(((Article) contents.getContents().get(3)).isAllowArticleAds());
    }

    @Test
    public void articleDetailsAndItsPreviousAndNextArticle() throws Exception {
        final ArticleDetailsDAOImpl dao = new ArticleDetailsDAOImpl();
        final Article article = dao.parse(HttpDataService.getRemoteData(StubServer.URL + "/article/1002.xml", null));

        assertEquals("Volleyball sweeps home tournament", article.getTitle());
        assertTrue(article.getContent().startsWith("<p>The team won"));

        // The neighbours are taken from the merged news list. Article 1002 sits at index 3, after
        // photo album 7001 at index 2, yet the expected previous item is 1001 at index 1. So the
        // album is passed over, and the next item is 1003 at index 4.
        final Article.RelatedArticles related = dao.getRelatedArticles(article, Article.SavedArticles.from(loadNews().getContents()));
        assertEquals("1001", related.previous.getContentId());
        assertEquals("1003", related.next.getContentId());
    }

    @Test
    public void relatedContentsSplitIntoLinksAndPdfs() throws Exception {
        final RelatedContents relatedContents = CommonParser.parse(StubServer.URL + "/related/1002.xml", new RelatedContents());
        // The expected split is type 0 holding the plain links, at least two of them, and type 1
        // holding the single entry whose URL ends in .pdf.
        final List<TypedGroup<RelatedContents.RelatedContent>> groups = new RelatedContentsDAOImpl().splitRelatedContents(relatedContents);

        assertEquals(2, groups.size());
        assertEquals(0, groups.get(0).type);
        assertEquals("Volleyball roster", groups.get(0).list.get(1).getTitle());
        assertEquals(1, groups.get(1).type);
        assertEquals(1, groups.get(1).list.size());
        assertTrue(groups.get(1).list.get(0).getUrl().endsWith(".pdf"));
    }

    /**
     * The configured feed url with its {linearChannel} placeholder, as the configuration feed gives it.
     */
    private final LiveEventDAOImpl mLiveEventDAO = new LiveEventDAOImpl() {
        // Replaces the configured URL with one on the stub server built from the criteria's linear
        // channel. Channel "channel1" thus requests /live/channel1.xml, which the test checks
        // through the stub's last request.
        @Override
        protected String createLiveEventFeedUrl(LiveEvent.SearchCriteria criteria) {
            return StubServer.URL + "/live/" + criteria.getLinearChannel() + ".xml";
        }
    };

    @Test
    public void liveEventsOfALinearChannel() {
        final List<LiveEvent> events = mLiveEventDAO.loadLiveEvents(new LiveEvent.SearchCriteria("channel1"));

        assertEquals(2, events.size());
        assertEquals("8002", events.get(1).getEventId());
        assertEquals("Volleyball vs. Riverton", events.get(1).getTitle());
        assertEquals("/live/channel1.xml", StubServer.lastRequest().uri);
    }

    @Test
    public void jsonTargetIsFilledFromItsKeyPaths() throws Exception {
        // The venue is nested under response.venue next to a meta block, so the parser must reach
        // id and name through that key path.
        StubServer.answer("/v2/venues/42", 200, "{\"meta\":{\"code\":200},\"response\":{\"venue\":{\"id\":\"42\",\"name\":\"Stadium\"}}}".getBytes("UTF-8"));
        final FoursquareVenueInfo venueInfo = CommonParser.parse(StubServer.URL + "/v2/venues/42", new FoursquareVenueInfo());

        assertEquals("42", venueInfo.getId());
        assertEquals("Stadium", venueInfo.getName());
    }

    /**
     * The same failures end differently by caller. loadLiveEvents turns a 404 or a truncated body
     * into null, while CommonParser.parse and ContentsDAOImpl.parse throw.
     */
    @Test
    public void missingFeedAndMalformedBodyTakeTheirErrorPaths() throws Exception {
        assertNull(mLiveEventDAO.loadLiveEvents(new LiveEvent.SearchCriteria("missing")));
        try {
            CommonParser.parse(StubServer.URL + "/related/missing.xml", new RelatedContents());
            fail("a 404 must throw");
        } catch (NotFoundException expected) {
        }

        // The body stops inside an open title element, so the XML can never be complete.
        StubServer.answer("/live/channel1.xml", 200, "<events><event><title>".getBytes("UTF-8"));
        assertNull(mLiveEventDAO.loadLiveEvents(new LiveEvent.SearchCriteria("channel1")));
        try {
            mContentsDAO.parse(HttpDataService.getRemoteData(StubServer.URL + "/live/channel1.xml", null));
            fail("a malformed body must throw");
        } catch (ParserException expected) {
        }

        // The test expects the text "yes" in allow_article_ads to make parse throw instead of
        // yielding an article.
        StubServer.answer("/news/2.xml", 200, "<contents><article><allow_article_ads>yes</allow_article_ads></article></contents>".getBytes("UTF-8"));
        try {
            mContentsDAO.parse(HttpDataService.getRemoteData(StubServer.URL + "/news/2.xml", null));
            fail("a number field with text must throw");
        } catch (ParserException expected) {
        }
    }

    /**
     * Parses the string with the JDK's DOM builder and returns the root element, which is the
     * input both auto-fill helpers take.
     */
    private static org.w3c.dom.Element element(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    /**
     * Two auto-fill helpers, one from the common parser package and one from the app's util
     * package, get differently shaped input. The first gets an underscored attribute and a
     * hyphenated child element; the second gets a hyphenated attribute and an underscored child.
     * The dates and the video URL must land in the camel-cased fields.
     */
    @Test
    public void bothDomAutoFillsFillTheCamelCasedFieldOfAnUnderscoredOrHyphenatedName() throws Exception {
        final Clip first = new Clip();
        final Clip second = new Clip();
        // A child that holds an element and no text is passed over, and the fill goes on.
        DOMAutoFill.fill(first, element("<clip short_description=\"Opener\"><links><link>a</link></links><start-date>2014-09-07</start-date></clip>"));
        com.garlavo.collegesports.util.DOMAutoFill.fill(second, element("<clip start-date=\"2014-09-08\"><links><link>a</link></links><video_url>v.m3u8</video_url></clip>"));

        assertEquals("Opener 2014-09-07", first.getTitle() + " " + first.getStartDate());
        assertEquals("2014-09-08 v.m3u8", second.getStartDate() + " " + second.getVideoUrl());
    }
}
