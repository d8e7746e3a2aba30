package com.garlavo.collegesports.ui.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.StartExample;
import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stub.server.StubServer;

/**
 * The article page from the launch, against the backend stand-in: by id from the menu, from the
 * news list with previous and next, related contents, share and save.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailsFragmentTest {

    private FragmentActivity mMain;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        mMain = (FragmentActivity) StartExample.next(StartExample.launch());
    }

    private static String page(Fragment fragment) {
        return shadowOf((WebView) fragment.getView().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void detailsByIdFillTheTemplate() throws Exception {
        final Fragment page = StartExample.openPage(mMain, "Top Story");
        StartExample.runUntil(() -> shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
        String html = page(page);
        assertTrue(html, html.contains("<h2>Volleyball sweeps home tournament</h2>"));
        assertTrue(html, html.contains("<img src=\"http://127.0.0.1:8734/images/news/1002.png\""));
        assertTrue(html, html.contains("<p>They open conference play next week.</p>"));
        assertFalse(html, html.contains("{"));
    }

    @Test
    public void relatedContentsEnableTheButtonWithTwoGroups() throws Exception {
        final Fragment page = StartExample.openPage(mMain, "Top Story");
        StartExample.runUntil(() -> page.getView().findViewById(R.id.related).isEnabled());
        List<TypedGroup<RelatedContents.RelatedContent>> groups = (List<TypedGroup<RelatedContents.RelatedContent>>) page.getView().findViewById(R.id.related).getTag();
        assertEquals(2, groups.size());
        assertEquals(0, groups.get(0).type);
        assertEquals(2, groups.get(0).list.size());
        assertEquals(1, groups.get(1).type);

        page.getView().findViewById(R.id.related).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(2);
        Intent link = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:8734/pdf/volleyball/boxscores.pdf", link.getDataString());
    }
}
