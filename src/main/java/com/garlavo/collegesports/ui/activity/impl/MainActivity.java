package com.garlavo.collegesports.ui.activity.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.bean.stadium.MobileChannel;
import com.garlavo.collegesports.ui.activity.CSBaseActivity;
import com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsFragment;
import com.garlavo.collegesports.ui.fragment.impl.FoursquareWebViewFragment;
import com.garlavo.collegesports.ui.fragment.impl.NewsFragment;
import com.garlavo.collegesports.ui.fragment.impl.SportsFragment;
import com.garlavo.collegesports.ui.fragment.impl.StadiumMobileFragment;
import com.garlavo.collegesports.ui.fragment.impl.StadiumVideoEventFragment;
import com.garlavo.collegesports.ui.fragment.impl.StadiumVideoFragment;
import com.garlavo.collegesports.ui.fragment.impl.StandingsFragment;
import com.garlavo.collegesports.ui.fragment.impl.VideoPlayerFragment;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.manager.ApplicationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen, opened once the launch has loaded the configuration and the menu; its action
 * bar shows the menu's title. It shows the page of each native menu item by the item's ui
 * component, starting with the first that has one; the options menu lists the items and the
 * sports picker. Back returns to the previous page.
 */
public class MainActivity extends CSBaseActivity implements SportsFragment.FragmentCallback, NewsFragment.FragmentCallback,
        StadiumMobileFragment.FragmentCallback, StadiumVideoFragment.FragmentCallback, StadiumVideoEventFragment.FragmentCallback,
        ArticleDetailsFragment.FragmentCallback {

    /**
     * The fragment of each page, by the ui component of its menu item. The fragment gets the item
     * under EXTRA_MENU and the ui component under EXTRA_PAGE in its arguments.
     */
    static final Map<String, Class<? extends Fragment>> PAGES = new HashMap<String, Class<? extends Fragment>>();

    static {
        PAGES.put(CSConstants_Common.PAGE_NEWS, NewsFragment.class);
        PAGES.put("StandingsPage", StandingsFragment.class);
        PAGES.put("FoursquarePage", FoursquareWebViewFragment.class);
        PAGES.put("ArticleDetailsPage", ArticleDetailsFragment.class);
        PAGES.put("StadiumMobilePage", StadiumMobileFragment.class);
        PAGES.put("StadiumVideoPage", StadiumVideoFragment.class);
    }

    /**
     * The native items of the menu; the options menu item of each has its index plus Menu.FIRST
     * as id.
     */
    private final List<DynamicMenu> mItems = new ArrayList<DynamicMenu>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DynamicMenu menu = ApplicationManager.getDefault().getMenu();
        setTitle(menu.getTitle().getText());
        if (menu.getChildren() != null) {
            for (DynamicMenu item : menu.getChildren()) {
                if (item.getType() == DynamicMenu.Type.NATIVE) {
                    mItems.add(item);
                }
            }
        }
        // A recreated screen gets its pages back from the fragment manager.
        if (savedInstanceState == null) {
            for (DynamicMenu item : mItems) {
                Fragment page = newPage(item);
                if (page != null) {
                    show(page, false);
                    break;
                }
            }
        }
    }

    private static Fragment newPage(DynamicMenu item) {
        Class<? extends Fragment> type = PAGES.get(item.getUIComponent());
        if (type == null) {
            return null;
        }
        try {
            Fragment page = type.newInstance();
            Bundle args = new Bundle();
            args.putSerializable(CSConstants_Common.EXTRA_MENU, item);
            args.putString(CSConstants_Common.EXTRA_PAGE, item.getUIComponent());
            page.setArguments(args);
            return page;
        } catch (InstantiationException e) {
            throw new IllegalStateException(type.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(type.getName(), e);
        }
    }

    /**
     * Puts the page in place of the current one; stacked, back returns to the current one.
     */
    private void show(Fragment page, boolean stacked) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_content, page);
        if (stacked) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Plays the video over the current page, to which the player returns when the video ends.
     */
    public void playVideo(Video video) {
        show(VideoPlayerFragment.newInstance(video), true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        for (int i = 0; i < mItems.size(); i++) {
            DynamicMenu item = mItems.get(i);
            menu.add(Menu.NONE, Menu.FIRST + i, Menu.NONE, item.getTitle().getText())
                    .setEnabled(PAGES.containsKey(item.getUIComponent()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int index = item.getItemId() - Menu.FIRST;
        if (item.getItemId() == R.id.app_actionbar_menu_sports) {
            show(new SportsFragment(), true);
            return true;
        } else if (index >= 0 && index < mItems.size()) {
            Fragment page = newPage(mItems.get(index));
            if (page != null) {
                show(page, true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A sport the user picks closes the picker; a changed one reloads the page under it, as a new
     * fragment in the same place of the back stack.
     */
    @Override
    public void onSportSelected(Sports.Sport sport, boolean selectionChanged, boolean user) {
        if (!user) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate();
        Fragment page = manager.findFragmentById(R.id.main_content);
        if (selectionChanged && page != null) {
            boolean stacked = manager.getBackStackEntryCount() > 0;
            if (stacked) {
                manager.popBackStackImmediate();
            }
            show(Fragment.instantiate(this, page.getClass().getName(), page.getArguments()), stacked);
        }
    }

    /**
     * Opens the tapped article's page with the list it was tapped in, so the page can step to the
     * previous and next articles.
     */
    @Override
    public void onArticleSelected(Article article, List<? extends Content> contents) {
        show(ArticleDetailsFragment.newInstance(article, contents), true);
    }

    @Override
    public void onShowRelatedContentsRequested(List<TypedGroup<RelatedContents.RelatedContent>> contents) {
        showRelatedContents(this, contents);
    }

    /**
     * Lists an article's related links and PDFs by title; the chosen one opens in the app that
     * views it.
     */
    static void showRelatedContents(final Activity activity, List<TypedGroup<RelatedContents.RelatedContent>> contents) {
        final List<RelatedContents.RelatedContent> items = new ArrayList<RelatedContents.RelatedContent>();
        for (TypedGroup<RelatedContents.RelatedContent> group : contents) {
            items.addAll(group.list);
        }
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        new AlertDialog.Builder(activity).setTitle(R.string.ARTICLE_DETAILS_RELATED).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(which).getUrl())));
            }
        }).show();
    }

    /**
     * Plays the tapped stadium channel, a live stream.
     */
    @Override
    public void onStadiumVideoChannelSelected(MobileChannel videochannel) {
        Video video = new Video();
        video.setUrl(videochannel.getUrl());
        video.setDescription(videochannel.getName());
        video.setLive(true);
        playVideo(video);
    }

    /**
     * Opens the cameras of the tapped replay event over the replays.
     */
    @Override
    public void onStadiumVideoEventSelected(Event event) {
        show(StadiumVideoEventFragment.newInstance(event), true);
    }

    /**
     * Plays a camera's or a news page's clip. The player is the only one the app has, over the
     * page, so a row and the play button both play it there.
     */
    @Override
    public void onClipSelected(Video clip, boolean fullScreen) {
        playVideo(clip);
    }
}
