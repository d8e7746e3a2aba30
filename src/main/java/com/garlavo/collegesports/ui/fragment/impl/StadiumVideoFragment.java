/*
 * Shows a stadium video event list that only loads inside the stadium, fed by two
 * StadiumVisionMobile channels. Data-channel payloads are stored as text in a Criteria, and the
 * first payload after the view is created triggers a reset load. File-channel files are resolved
 * to local paths and cached, so item images can be decoded from disk instead of fetched. The
 * Criteria starts with a configured feed URL; loadContents runs only while the Criteria holds a
 * URL or payload, and the result callback clears both after each success. A Handler reruns
 * loadContents every refresh period from view creation until onDestroyView.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.data.ISVMDataObserver;
import com.cisco.svm.file.ISVMFileObserver;
import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.stadium.Criteria;
import com.garlavo.collegesports.bean.stadium.Episode;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.StadiumVideoDP;
import com.garlavo.collegesports.ui.fragment.CSBaseConfigurableContentsFragment;
import com.garlavo.collegesports.ui.widget.PagingListView;
import com.garlavo.collegesports.ui.widget.StadiumNotInLayout;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;

public class StadiumVideoFragment extends CSBaseConfigurableContentsFragment implements ISVMDataObserver, ISVMFileObserver
{

    /**
     * Data channel whose payloads become the Criteria's data content in onData; registered and
     * removed under the same name.
     */
    private static final String DATA_CHANNEL_NAME = "CcastTimeLineXML";

    /**
     * File channel whose delivered files are cached by local path in onFile.
     */
    private static final String FILE_CHANNEL_NAME = "CcastMedia";

    /**
     * Created on attach, destroyed and nulled on detach, so loads are only valid between those
     * calls.
     */
    protected StadiumVideoDP mStadiumVideoDP;

    /**
     * Holds what the next load reads, either the feed URL or the latest channel payload;
     * loadContents skips loading when both are empty.
     */
    protected Criteria mCriteria;

    /**
     * Static, so every instance shares the last period read in onAttach; it is the delay for both
     * the first tick and each repost.
     */
    private static long mRefreshPeriod;

    /**
     * Host listener for selected events; null before attach and after detach, which
     * onListItemClick checks.
     */
    private FragmentCallback mFragmentCallback;

    private StadiumNotInLayout stadiumNotInLayout;

    // for auto refresh;
    private Handler refreshHandler = null;

    /**
     * Self-reposting tick: each run loads, then schedules itself again one period later.
     */
    private Runnable refreshRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            // resetLoaded is false so an already loaded list keeps showing while the periodic load
            // runs.
            loadContents(false, false, null);
            // Once onDestroyView has nulled the handler, the tick does not repost and the cycle
            // ends.
            if (refreshHandler != null)
                refreshHandler.postDelayed(this, mRefreshPeriod);
        }
    };

    /**
     * True from view creation until the first data payload, so only that payload forces a reset
     * load; later payloads wait for the timer.
     */
    private boolean mReceiveDataForFirstTime;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        // The provider is tied to this fragment and the activity, and is released in onDetach.
        mStadiumVideoDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, StadiumVideoDP.class);

        mRefreshPeriod = StadiumMobileManager.getDefault().getRefreshPeriod();

        // A fresh Criteria per attach, so an earlier payload never carries over to a new attach.
        mCriteria = new Criteria();

        final String feedUrl = ConfigurationManager.getDefault().getParam(CSConstants_Common.NLID_SERVICE_STADIUM, "cCastVideoUrl");
        // Seeding the URL lets the first load run before any channel data arrives; onPostExecute
        // clears it after the first success.
        mCriteria.setDataUrl(feedUrl);

    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        mFragmentCallback = null;

        // Destroy before dropping the reference so the provider stops serving this fragment.
        mStadiumVideoDP.destroy();
        mStadiumVideoDP = null;
        mCriteria = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

        // Clear the file cache before the page loads.
        StadiumMobileManager.getDefault().resetFileCache();
        // Observers are added before the first tick is posted, so payloads can arrive before any
        // periodic load.
        StadiumVisionMobile.addDataChannelObserver(DATA_CHANNEL_NAME, this);
        StadiumVisionMobile.addFileChannelObserver(FILE_CHANNEL_NAME, this);

        mReceiveDataForFirstTime = true;
        stadiumNotInLayout = (StadiumNotInLayout) view.findViewById(R.id.layout_not_in_stadium);
        // A Handler made here binds to the calling thread's looper, the UI thread, so ticks run on
        // the UI thread.
        refreshHandler = new Handler();
        // The first periodic load runs one full period after the view is created, not immediately.
        refreshHandler.postDelayed(refreshRunnable, mRefreshPeriod);

        super.onViewCreated(view, savedInstanceState);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView()
    {
        // Removes exactly what onViewCreated added, so the destroyed view gets no more channel
        // callbacks.
        StadiumVisionMobile.removeDataChannelObserver(DATA_CHANNEL_NAME, this);
        StadiumVisionMobile.removeFileChannelObserver(FILE_CHANNEL_NAME, this);

        if (refreshHandler != null)
        {
            // Cancels a pending tick before dropping the handler; without it a queued tick could
            // still load once.
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The item may be absent from this menu, hence the null check before hiding it.
        final MenuItem item = menu.findItem(R.id.app_actionbar_menu_sports);
        if (item != null)
        {
            item.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Drives the loading, error and content states for stadium video loads, and resets the
     * Criteria after each result.
     */
    protected final CSDataProviderCallback<Episode> mStadiumVideosCallback = new CSDataProviderCallback<Episode>()
                                                                           {

                                                                               @Override
                                                                               public void onPreExecute(
                                                                                       DataProviderStatus status)
                                                                               {
                                                                                   // A load the provider does not flag as refreshing
                                                                                   // counts as full, which may hide content when
                                                                                   // nothing is loaded yet.
                                                                                   final boolean fullRefresh = !status.isRefreshing();
                                                                                   startRefreshing(fullRefresh);
                                                                                   // Only before the first success is the content
                                                                                   // hidden behind the loading view, with its message
                                                                                   // off while loading.
                                                                                   if (fullRefresh && !isLoaded())
                                                                                   {
                                                                                       setContentShown(false);
                                                                                       if (getEmpty() != null)
                                                                                       {
                                                                                           getEmpty().setMessageShown(false);
                                                                                       }
                                                                                   }
                                                                               }

                                                                               @Override
                                                                               public void onError(
                                                                                       DataProviderStatus status)
                                                                               {
                                                                                   stopRefreshing();
                                                                                   // A refresh error, or any error after a success,
                                                                                   // leaves the current list visible; otherwise the
                                                                                   // empty view shows its message.
                                                                                   if (!status.isRefreshing()
                                                                                           && !isLoaded())
                                                                                   {
                                                                                       setContentShown(false);
                                                                                       if (getEmpty() != null)
                                                                                       {
                                                                                           getEmpty().setMessageShown(true);
                                                                                       }
                                                                                   }
                                                                                   // Drops the failed payload, so no further load runs
                                                                                   // until new channel data or a URL is set.
                                                                                   mCriteria.setDataContent(null);

                                                                               }

                                                                               @Override
                                                                               public void onPostExecute(Episode result,
                                                                                       DataProviderStatus status)
                                                                               {
                                                                                   setLoaded(true);
                                                                                   stopRefreshing();
                                                                                   setContentShown(true);
                                                                                   // The adapter may not exist yet; the result's events
                                                                                   // replace its data.
                                                                                   if (mAdapter != null)
                                                                                       mAdapter.setData(result
                                                                                               .getEvents());

                                                                                   // Reset criteria;
                                                                                   mCriteria.setDataContent(null);
                                                                                   // Clearing the URL too means later loads depend only
                                                                                   // on channel payloads, e.g. a tick after a success
                                                                                   // with no new data loads nothing.
                                                                                   mCriteria.setDataUrl(null);

                                                                               }
                                                                           };

    @Override
    protected void onShowItemImage(Content content, View image)
    {
        // An image whose file arrived on the file channel has a cached local path; a non-empty
        // path means decode from disk.
        final String filePath = StadiumMobileManager.getDefault().getCachedFilePath(content.getFullImage());
        if (!TextUtils.isEmpty(filePath))
        {
            // Decoding runs synchronously on the calling thread, here the list binding path.
            Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
            ((ImageView) image).setImageBitmap(myBitmap);
        } else
        {
            // Without a cached file, the image reference itself is passed to fetchImage.
            fetchImage(content.getFullImage(), image);
        }
    }

    /**
     * Implemented by the host and found through FragmentUtil on attach; receives the tapped event.
     */
    public static interface FragmentCallback
    {

        public void onStadiumVideoEventSelected(Event event);

    }

    @Override
    protected void onListItemClick(PagingListView l, View v, int position, long id)
    {
        if (mAdapter != null)
        {
            // Adapter items are cast to Event, matching the list the callback sets from the
            // result.
            Event event = (Event) mAdapter.getItem(position);
            if (event != null && mFragmentCallback != null)
            {
                mFragmentCallback.onStadiumVideoEventSelected(event);
            }
        }
    }

    @Override
    protected View onInflateContentsView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Not attached to the container here; attachment is left to the caller.
        return inflater.inflate(R.layout.fragment_stadium_contents, container, false);
    }

    @Override
    protected void loadContents(boolean resetLoaded, boolean loadMore, Params params)
    {
        // Outside the stadium only the not-in-stadium view is shown.

        if (!StadiumMobileManager.getDefault().isInStadium())
        {
            // Takes precedence over any Criteria content: no load starts while outside the
            // stadium.
            showNotInStadium();
        } else
        {
            // Hides the not-in-stadium view each time the check passes, so it disappears once the
            // user enters.
            stadiumNotInLayout.setVisibility(View.GONE);
            // Example: after attach the URL is set, so a load runs; after success both fields are
            // null, so loads skip until onData sets content.
            if (!TextUtils.isEmpty(mCriteria.getDataContent()) || !TextUtils.isEmpty(mCriteria.getDataUrl()))
            {
                // Clearing the loaded flag lets onPreExecute hide the content again for a full
                // reload.
                if (resetLoaded)
                    mStadiumVideosCallback.setLoaded(false);

                mStadiumVideoDP.loadStadiumVideo(mCriteria, mStadiumVideosCallback);
            }
        }
    }

    private void showNotInStadium()
    {
        // The message comes from the stadium service configuration under this key.
        String notInStadiumMessage = ConfigurationManager.getDefault().getParam(CSConstants_Common.NLID_SERVICE_STADIUM,
                "notInStadiumMessage.replay");
        stadiumNotInLayout.show(getImageTaskContext(), notInStadiumMessage);

        // Content and empty views are hidden so only the not-in-stadium layout remains.
        if (getContent() != null)
            getContent().setVisibility(View.GONE);
        if (getEmpty() != null)
            getEmpty().setVisibility(View.GONE);
    }

    @Override
    public void onData(String channelName, byte[] data)
    {
        // Overwrites any earlier payload; the bytes are decoded with the platform default charset.
        mCriteria.setDataContent(new String(data));

        // The flag flips before loading, so only this payload forces a reset load.
        if (mReceiveDataForFirstTime)
        {
            mReceiveDataForFirstTime = false;
            loadContents(true, false, null);
        }
    }

    @Override
    public void onFile(String channelName, String fileName)
    {
        // Resolve the local path of the distributed file and cache it.
        String path = StadiumVisionMobile.getFileDistributionLocalFilename(channelName, fileName);

        // Entries cached here are the ones onShowItemImage finds; resetFileCache in onViewCreated
        // clears them.
        StadiumMobileManager.getDefault().cacheFile(path);

    }

}
