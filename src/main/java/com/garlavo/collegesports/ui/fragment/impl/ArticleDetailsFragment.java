/*
 * Shows one article as HTML in a web view, filled from a template, either from an Article passed
 * in or by loading it by id through a data provider. onCreate reads the mode argument and picks a
 * Delegate: LocalDelegate shows the given article and lets the user swipe to the previous or next
 * item of a saved list, while RemoteDelegate fetches the article and switches between a loading
 * layout and the content. Lifecycle calls are forwarded to that delegate. Both paths end in
 * setCurrentArticle, which renders the page and starts loading related contents. When those
 * arrive, the related button is enabled and keeps the list in its tag for the host's
 * FragmentCallback.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.impl.TimeManager;
import com.garlavo.collegesports.assist.DataBuilder;
import com.garlavo.collegesports.assist.ShareMessage;
import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.ArticleDetailsDP;
import com.garlavo.collegesports.ui.activity.impl.SaveArticlesActivity;
import com.garlavo.collegesports.ui.fragment.CSBaseWebViewDetailsFragment;
import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.collegesports.ui.widget.SwipeRefreshLayout;
import com.garlavo.collegesports.ui.widget.swipe.SwipeLayout;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.application.manager.ContentManager;
import com.garlavo.framework.application.manager.DateManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.framework.ui.util.NLViews;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ArticleDetailsFragment extends CSBaseWebViewDetailsFragment {
    /**
     * Holds MODE_ARTICLE or MODE_ARTICLE_ID. If it is absent, onCreate fills it in from a
     * DynamicMenu argument.
     */
    public static final String EXTRA_MODE = "com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsFragment.intent.extra.MODE";
    public static final String EXTRA_ARTICLE = "com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsFragment.intent.extra.ARTICLE";
    public static final String EXTRA_ARTICLE_ID = "com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsFragment.intent.extra.ARTICLE_ID";
    public static final String EXTRA_SAVED_ARTICLES = "com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsFragment.intent.extra.ARTICLE_ID";

    /**
     * Only MODE_ARTICLE selects LocalDelegate; every other stored value selects RemoteDelegate.
     */
    public static final int MODE_ARTICLE = 0;
    public static final int MODE_ARTICLE_ID = 1;

    /**
     * These three views are assigned in initComponent and stay null until the view exists, which
     * is why the callbacks null-check them.
     */
    private LoadingLayout mLoading;
    private View mContent;
    private View mRelated;

    /**
     * True from startRefreshing until stopRefreshing. The refresh listener passes its negation to
     * the delegate, so a pull made while a load is running asks for a refresh without the UI
     * indicator.
     */
    private boolean mRefreshing;

    /**
     * The list LocalDelegate searches for previous and next articles. newInstance sets it, and
     * after recreation it is read back from persistent content.
     */
    private Article.SavedArticles mSavedArticles;

    private FragmentCallback mFragmentCallback;

    private ArticleDetailsDP mDataProvider;
    private Delegate mDelegate;

    /**
     * The article currently rendered. It is null until the first setCurrentArticle, and the share
     * click does nothing until then.
     */
    private Article mArticle;

    /**
     * The article goes into the arguments, but the saved list is only set on the field.
     * LocalDelegate therefore persists the list itself in onSaveInstanceState and reloads it in
     * onCreate.
     */
    public static ArticleDetailsFragment newInstance(final Article article, final List<? extends Content> saves) {
        final ArticleDetailsFragment result = new ArticleDetailsFragment();
        final Bundle args = new Bundle();
        args.putInt(EXTRA_MODE, MODE_ARTICLE);
        args.putSerializable(EXTRA_ARTICLE, article);
        result.setArguments(args);
        result.setSavedArticles(Article.SavedArticles.from(saves));
        return result;
    }

    /**
     * No saved list is given here, so RemoteDelegate fetches the article by this id once the view
     * is created.
     */
    public static ArticleDetailsFragment newInstance(final String articleId) {
        final ArticleDetailsFragment result = new ArticleDetailsFragment();
        final Bundle args = new Bundle();
        args.putInt(EXTRA_MODE, MODE_ARTICLE_ID);
        args.putString(EXTRA_ARTICLE_ID, articleId);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The related-contents click checks this field for null before calling it.
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        // A new provider is created on every attach and destroyed in onDetach, so loads can only
        // start between the two.
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, ArticleDetailsDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment opened from a dynamic menu carries a DynamicMenu instead of a mode. It loads
        // by id, its "ACID" param becomes the article id, and the result is written back into the
        // arguments so a recreated fragment reads the mode directly.
        if(!getArguments().containsKey(EXTRA_MODE)){
            final DynamicMenu menu = (DynamicMenu) getArguments().getSerializable(CSConstants_Common.EXTRA_MENU);
            final Map<String, String> params = menu.getParams();
            getArguments().putInt(EXTRA_MODE, MODE_ARTICLE_ID);
            if(params != null){
                final String articleId = params.get("ACID");
                getArguments().putString(EXTRA_ARTICLE_ID, articleId);
            }
        }
        // The mode must be resolved before this line, because a fragment opened from a menu has no
        // mode until the block above writes one.
        mDelegate = getArguments().getInt(EXTRA_MODE) == MODE_ARTICLE ? new LocalDelegate() : new RemoteDelegate();
        // The delegate's onCreate runs after the mode is fixed, so it can read its own arguments:
        // the article id, or the saved list on recreation.
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delegate cleans up after the fragment's own onDestroy.
        mDelegate.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_details, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initComponent must run before the delegate's onViewCreated, because both delegates call
        // setContentShown, which uses mContent and mLoading assigned here.
        initComponent(view);
        mDelegate.onViewCreated(view, savedInstanceState);
    }

    private void initComponent(final View view){
        // The share and related buttons share mClickListener, which tells them apart by view id.
        NLViews.setOnClickListener(view.findViewById(R.id.share), mClickListener);
        mContent = view.findViewById(android.R.id.content);
        mRelated = view.findViewById(R.id.related);
        NLViews.setOnClickListener(mRelated, mClickListener);
        mLoading = (LoadingLayout) view.findViewById(android.R.id.empty);
        mLoading.setOnRefreshListener(mOnRefreshListener);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        mDelegate.onSaveInstanceState(outState);
    }

    void setSavedArticles(final Article.SavedArticles saves){
        mSavedArticles = saves;
    }

    /**
     * The ui flag only controls whether the loading layout shows its refresh indicator;
     * mRefreshing is set either way.
     */
    void startRefreshing(final boolean ui) {
        mRefreshing = true;
        if(mLoading != null){
            mLoading.setRefreshing(ui);
        }
    }

    void stopRefreshing() {
        mRefreshing = false;
        if(mLoading != null){
            mLoading.setRefreshing(false);
        }
    }

    /**
     * Switches the visible view between the article content and the loading layout. The animate
     * flag is passed through to the flip.
     */
    private void setContentShown(final boolean shown, final boolean animate){
        if(shown){
            NLViews.flip(mContent, mLoading, animate);
        }else{
            NLViews.flip(mLoading, mContent, animate);
        }
    }

    /**
     * The HTML is loaded with an empty base URL. setLoaded(false) resets the related callback for
     * each new article, and its onPreExecute disables the related button until the new list
     * arrives.
     */
    private void setCurrentArticle(final Article article){
        mArticle = article;
        getWebView().loadDataWithBaseURL("", generateData(article), "text/html", "UTF-8", null);
        mDataProvider.loadRelatedContents(mRelatedContentsCallback.setLoaded(false), article.getContentId());
    }

    /**
     * Fills the article template with the title, a humanized age, the full-size image URL built
     * from the configured feed image path, and the body content.
     */
    private String generateData(final Article article){
        final DataBuilder builder = new DataBuilder();
        builder.appendDocument(getResources(), R.raw.template_article_details);
        builder.putParam("title", article.getContentName());
        builder.putParam("humanizedOffset", generateHumanizedOffset(article));
        builder.putParam("image", ConfigurationManager.NLConfigurations.getUrl(CSConstants_Common.NLID_FEED_IMAGE_PATH,
                ConfigurationManager.NLConfigurations.NLParams.put("path", article.getFullImage())));
        builder.putParam("content", article.getContent());
        return builder.build();
    }

    /**
     * The last update date is parsed with a UTC-style pattern. If parsing yields null, the
     * article's computed start time in millis is used instead, so a value is always produced.
     */
    private String generateHumanizedOffset(final Article article) {
        final Date date = DateManager.NLDates.parse(article.getLastUpdateDate(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
        if(date != null){
            return TimeManager.getDefault().getHumanizedOffset(date.getTime());
        }else{
            return TimeManager.getDefault().getHumanizedOffset(article.getComputedValues().startDateTimeMillis);
        }
    }

    /**
     * Lifecycle hooks the fragment forwards to the mode-specific delegate, plus onRefresh from the
     * loading layout's pull gesture.
     */
    private interface Delegate{
        void onCreate(final Bundle savedInstanceState);
        void onDestroy();
        void onRefresh(final boolean ui);
        void onViewCreated(final View view, final Bundle savedInstanceState);
        void onSaveInstanceState(final Bundle outState);
    }

    /**
     * Implemented by the host to show related contents. It receives the list stored in the related
     * button's tag.
     */
    public static interface FragmentCallback {
        void onShowRelatedContentsRequested(final List<TypedGroup<RelatedContents.RelatedContent>> contents);
    }

    /**
     * Handles an article passed in directly: shows it at once and uses swipe gestures to move
     * through the saved list.
     */
    private class LocalDelegate implements  Delegate{
        private SwipeLayout mSwipeLayout;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            // Only a recreated fragment reloads the list. A fresh instance already got it through
            // newInstance.
            if(savedInstanceState != null){
                final Object data = ContentManager.NLContents.loadPersistentContentQuietly(CSConstants_Common.CONTENT_ARTICLES);
                // The instanceof test also rejects null, so a failed load leaves the field
                // unchanged.
                if(data instanceof Article.SavedArticles){
                    mSavedArticles = (Article.SavedArticles) data;
                }
            }
        }

        @Override
        public void onDestroy() {
            // A configuration change recreates the fragment, which reads the list back in onCreate.
            if(!getActivity().isChangingConfigurations()){
                ContentManager.NLContents.deletePersistentContent(CSConstants_Common.CONTENT_ARTICLES);
            }
        }

        @Override
        public void onViewCreated(final View view, final Bundle savedInstanceState) {
            initComponent(view);
        }

        private void initComponent(final View view){
            mSwipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
            mSwipeLayout.setOnStateChangedListener(mOnStateChangedListener);
            // The article is already at hand, so the content is shown at once without animation.
            setContentShown(true, false);
            // first is true here, so the initial article skips the fade-in used for swiped
            // articles.
            setCurrentArticle((Article) getArguments().getSerializable(EXTRA_ARTICLE), true);
        }

        @Override
        public void onSaveInstanceState(final Bundle outState) {
            // The list is written to persistent content instead of the Bundle and is removed again
            // in onDestroy unless the configuration is changing.
            ContentManager.NLContents.savePersistentContentQuietly(CSConstants_Common.CONTENT_ARTICLES, mSavedArticles);
        }

        @Override
        public void onRefresh(final boolean ui) {
            //Do nothing now.
        }

        /**
         * Renders the article, then rebuilds the swipe header and footer from its neighbours in
         * the saved list. Either one is cleared when that neighbour is missing, so stale previews
         * from an earlier article never remain.
         */
        private void setCurrentArticle(final Article article, final boolean first){
            ArticleDetailsFragment.this.setCurrentArticle(article);
            if(!first){
                // Swiped-in articles fade from transparent to opaque over 500 ms.
                ObjectAnimator.ofFloat(getWebView(), "alpha", 0, 1).setDuration(500).start();
            }
            mRelatedArticles = mDataProvider.getRelatedArticles(article, mSavedArticles);
            if(mRelatedArticles.previous != null) {
                // The holders are inflated once and reused for each later article.
                if(mHeader == null){
                    mHeader = new RelatedArticleHolder(mSwipeLayout, true);
                }
                mHeader.setArticle(mRelatedArticles.previous);
                mSwipeLayout.setHeader(mHeader.view);
            }else{
                mSwipeLayout.setHeader(null);
            }

            if(mRelatedArticles.next != null) {
                if(mFooter == null){
                    mFooter = new RelatedArticleHolder(mSwipeLayout, false);
                }
                mFooter.setArticle(mRelatedArticles.next);
                mSwipeLayout.setFooter(mFooter.view);
            }else{
                mSwipeLayout.setFooter(null);
            }
        }

        private RelatedArticleHolder mHeader;
        private RelatedArticleHolder mFooter;

        private Article.RelatedArticles mRelatedArticles;

        private final SwipeLayout.OnStateChangedListener mOnStateChangedListener = new SwipeLayout.OnStateChangedListener() {
            @Override
            public void onStateChanged(final int state, final int last) {
                // 1: swiped to the header (previous article), 2: swiped to the footer (next article)
                switch (state){
                    case 1:
                        // The layout is reset to state 0 before the new article loads. Any other
                        // state falls through with no action.
                        mSwipeLayout.setState(0, true);
                        // mRelatedArticles is null until the first setCurrentArticle, so it is
                        // checked before use.
                        if(mRelatedArticles != null && mRelatedArticles.previous != null){
                            setCurrentArticle(mRelatedArticles.previous, false);
                        }
                        break;
                    case 2:
                        mSwipeLayout.setState(0, true);
                        if(mRelatedArticles != null && mRelatedArticles.next != null){
                            setCurrentArticle(mRelatedArticles.next, false);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Handles an article known only by id: shows the loading layout, fetches the article, and
     * renders it when the data provider returns.
     */
    private class RemoteDelegate implements Delegate{
        private String mArticleId;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            // This can be null if the dynamic menu had no params.
            mArticleId = getArguments().getString(EXTRA_ARTICLE_ID);
        }

        @Override
        public void onDestroy() {
            //Do nothing.
        }

        @Override
        public void onViewCreated(final View view, final Bundle savedInstanceState) {
            initComponent(view);
            // setLoaded(false) makes the first onPreExecute hide the content and show the loading
            // layout.
            mDataProvider.loadArticleDetails(mArticleDetailsCallback.setLoaded(false), mArticleId);
        }

        private void initComponent(final View view){
            setContentShown(false, false);
        }

        @Override
        public void onSaveInstanceState(final Bundle outState) {
            //Do nothing.
        }

        @Override
        public void onRefresh(final boolean ui) {
            // A refresh reuses the callback without resetting its loaded flag, so an article
            // already shown stays visible while it reloads.
            mDataProvider.loadArticleDetails(mArticleDetailsCallback, mArticleId);
        }

        private final CSDataProviderCallback<Article> mArticleDetailsCallback = new CSDataProviderCallback<Article>() {
            @Override
            public void onPreExecute(final DataProviderStatus status) {
                // ui is true only for a load the provider does not mark as refreshing. For the
                // first load, status is not refreshing and isLoaded is false, so the content is
                // hidden and the loading message stays hidden. For a later pull-to-refresh,
                // isLoaded is true and the content stays.
                final boolean ui = !status.isRefreshing();
                startRefreshing(ui);
                if(ui && !isLoaded()){
                    setContentShown(false, true);
                    if(mLoading != null){
                        mLoading.setMessageShown(false);
                    }
                }
            }

            @Override
            public void onError(final DataProviderStatus status) {
                stopRefreshing();
                // The error message appears only when nothing has loaded yet and the failed load
                // was not a refresh. Otherwise the loaded article remains on screen.
                if(!status.isRefreshing() && !isLoaded()){
                    setContentShown(false, true);
                    if(mLoading != null){
                        mLoading.setMessageShown(true);
                    }
                }
            }

            @Override
            public void onPostExecute(final Article result, final DataProviderStatus status) {
                // Marks the callback loaded before rendering, so later refreshes and errors keep
                // the content visible.
                setLoaded(true);
                stopRefreshing();
                setContentShown(true, true);
                setCurrentArticle(result);
            }
        };
    }

    /**
     * The preview view used as the swipe header for the previous article or as the footer for the
     * next one.
     */
    private class RelatedArticleHolder{
        final View view;
        final View image;
        final TextView title;

        RelatedArticleHolder(final SwipeLayout swipeLayout, final boolean header) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.comp_article_details_header_footer, swipeLayout, false);
            image = view.findViewById(com.garlavo.android.v7.R.id.image);
            title = (TextView) view.findViewById(com.garlavo.android.v7.R.id.title);
            final TextView mode = (TextView) view.findViewById(R.id.mode);
            // The header flag picks the label: previous article for the header, next article for
            // the footer.
            mode.setText(header ? R.string.ARTICLE_DETAILS_MODE_PREVIOUS_ARTICLE : R.string.ARTICLE_DETAILS_MODE_NEXT_ARTICLE);
        }

        /**
         * A null article cancels any image fetch pending on this view. Otherwise the title is set
         * and the thumbnail is fetched from the configured feed image path.
         */
        void setArticle(final Article article){
            if(article != null){
                title.setText(article.getTitle());
                final ImageTask task = ImageTask.obtain(getImageTaskContext());
                task.uri = ConfigurationManager.NLConfigurations.getUrl(CSConstants_Common.NLID_FEED_IMAGE_PATH,
                        ConfigurationManager.NLConfigurations.NLParams.put("path", article.getThumbnailImage()));
                task.view = image;
                fetchImage(task);
            }else{
                ImageFetcher.cancel(image);
            }
        }
    }


    /**
     * The related button is disabled when a load starts and on error. It is enabled only on
     * success, with the result stored in its tag for the click handler.
     */
    private final CSDataProviderCallback<List<TypedGroup<RelatedContents.RelatedContent>>> mRelatedContentsCallback = new CSDataProviderCallback<List<TypedGroup<RelatedContents.RelatedContent>>>() {
        @Override
        public void onPreExecute(final DataProviderStatus status) {
            if(mRelated != null){
                mRelated.setEnabled(false);
            }
        }

        @Override
        public void onError(final DataProviderStatus status) {
            if(mRelated != null){
                mRelated.setEnabled(false);
            }
        }

        @Override
        public void onPostExecute(final List<TypedGroup<RelatedContents.RelatedContent>> result, final DataProviderStatus status) {
            if(mRelated != null){
                mRelated.setEnabled(true);
                mRelated.setTag(result);
            }
        }
    };


    /**
     * Share builds a news share message from the current article's id and title and hands it an
     * intent from SaveArticlesActivity. Related passes the tagged list to the host.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()){
                case R.id.share:
                    if(mArticle != null){
                        final Activity activity = getActivity();
                        final ShareMessage.NewsShareBuilder builder = new ShareMessage.NewsShareBuilder(activity);
                        builder.setId(mArticle.getContentId());
                        builder.setContent(mArticle.getTitle());
                        builder.build().share(activity, SaveArticlesActivity.makeIntent(activity, mArticle));
                    }
                    break;

                case R.id.related:
                    if(mFragmentCallback != null){
                        // The tag holds the list set by mRelatedContentsCallback, since the button
                        // is enabled only after that tag is set.
                        mFragmentCallback.onShowRelatedContentsRequested((List<TypedGroup<RelatedContents.RelatedContent>>) v.getTag());
                    }
                    break;
            }
        }
    };

    /**
     * Routes the loading layout's pull gesture to the active delegate. mDelegate is null only
     * before onCreate.
     */
    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(mDelegate != null){
                mDelegate.onRefresh(!mRefreshing);
            }
        }
    };
}
