/*
 * Starts from an intent that may carry an article, adds it to the persisted saved list unless an
 * entry with the same content id is already there, then shows that list in a list fragment. The
 * activity's save and the fragment's display both go through load, so they read the same stored
 * SavedArticles object under CONTENT_SAVED_ARTICLES. A tap stacks an ArticleDetailsFragment over
 * the list, and that page's request for related contents opens the dialog shared with
 * MainActivity.
 */
package com.garlavo.collegesports.ui.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.ui.activity.CSBaseActivity;
import com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsFragment;
import com.garlavo.framework.application.manager.ContentManager;

import java.util.List;

/**
 * The saved articles, kept through ContentManager. Started with an article (makeIntent, the extra
 * choice when an article is shared), it first saves that article, once. A tap on a saved article
 * opens it with the saved list, to step to the previous and next.
 */
public class SaveArticlesActivity extends CSBaseActivity implements ArticleDetailsFragment.FragmentCallback {

    private static final String EXTRA_ARTICLE = "com.garlavo.collegesports.ui.activity.impl.SaveArticlesActivity.intent.extra.ARTICLE";

    /**
     * Apart from the key under which an article page keeps the list it steps through.
     */
    private static final String CONTENT_SAVED_ARTICLES = "app.content.saved_articles";

    /**
     * The article travels as a serializable extra, which onCreate reads back with
     * getSerializableExtra.
     */
    public static Intent makeIntent(Context context, Article article) {
        return new Intent(context, SaveArticlesActivity.class).putExtra(EXTRA_ARTICLE, article);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on first creation: a recreated screen already has its list fragment restored, and
        // adding another would put a second list in main_content.
        if (savedInstanceState == null) {
            Article article = (Article) getIntent().getSerializableExtra(EXTRA_ARTICLE);
            if (article != null) {
                save(article);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, new SavedArticlesFragment()).commit();
        }
    }

    /**
     * Anything stored under the key that is not a SavedArticles, including nothing at all, yields
     * a new empty list; that list is stored only once save adds to it.
     */
    private static Article.SavedArticles load() {
        Object data = ContentManager.NLContents.loadPersistentContentQuietly(CONTENT_SAVED_ARTICLES);
        return data instanceof Article.SavedArticles ? (Article.SavedArticles) data : new Article.SavedArticles();
    }

    private static void save(Article article) {
        Article.SavedArticles saves = load();
        for (Article saved : saves) {
            // Duplicates are found by content id alone, so saving the same article twice leaves
            // one entry, and an unchanged list is not written back.
            if (saved.getContentId().equals(article.getContentId())) {
                return;
            }
        }
        // Appending keeps the list in the order the articles were saved.
        saves.add(article);
        ContentManager.NLContents.savePersistentContentQuietly(CONTENT_SAVED_ARTICLES, saves);
    }

    @Override
    public void onShowRelatedContentsRequested(List<TypedGroup<RelatedContents.RelatedContent>> contents) {
        MainActivity.showRelatedContents(this, contents);
    }

    /**
     * The list of the saved articles by title.
     */
    public static class SavedArticlesFragment extends ListFragment {

        private Article.SavedArticles mSaves;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The list is read once, when the activity is created, so it only shows what was saved
            // up to then.
            mSaves = load();
            CommonAdapter<Article> adapter = new CommonAdapter<Article>(getActivity()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled row is already the TextView of simple_list_item_1, so only its
                    // text changes.
                    TextView view = (TextView) (convertView != null ? convertView
                            : getInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
                    view.setText(getItem(position).getTitle());
                    return view;
                }
            };
            adapter.setData(mSaves);
            setListAdapter(adapter);
        }

        @Override
        public void onListItemClick(ListView list, View view, int position, long id) {
            // The position indexes mSaves directly because the adapter's data is that same list;
            // the page goes on the back stack, so back returns to the list.
            getFragmentManager().beginTransaction()
                    .replace(R.id.main_content, ArticleDetailsFragment.newInstance(mSaves.get(position), mSaves))
                    .addToBackStack(null).commit();
        }
    }
}
