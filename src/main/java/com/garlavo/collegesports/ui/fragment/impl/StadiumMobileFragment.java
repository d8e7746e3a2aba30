/*
 * Lists the video channels available to a user inside the stadium and reloads them on a repeating
 * timer. When attached, it creates the channel provider, reads the refresh period, and builds
 * criteria limited to video channels. Each timer tick calls loadContents. If the manager reports
 * the user is outside the stadium, it shows a notice instead of the list. Otherwise it loads
 * channels through the callback into the adapter. A channel picked by a row click or by the play
 * button goes to the host callback. onDestroyView stops the timer, and onDetach tears down the
 * provider and disables the local sender.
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

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.stadium.ChannelType;
import com.garlavo.collegesports.bean.stadium.Criteria;
import com.garlavo.collegesports.bean.stadium.MobileChannel;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.StadiumMobileDP;
import com.garlavo.collegesports.ui.fragment.CSBaseConfigurableContentsFragment;
import com.garlavo.collegesports.ui.widget.PagingListView;
import com.garlavo.collegesports.ui.widget.StadiumNotInLayout;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.List;

public class StadiumMobileFragment extends CSBaseConfigurableContentsFragment
{
    public interface FragmentCallback
    {
        void onStadiumVideoChannelSelected(MobileChannel videochannel);
    }

    /**
     * Assigned in onViewCreated. loadContents uses it on every tick, both to show it and to hide
     * it.
     */
    private StadiumNotInLayout stadiumNotInLayout;

    private StadiumMobileDP mStadiumMobileDP;

    private Criteria mCriteria;

    /**
     * Because this is static, every instance shares one value, and the most recent onAttach sets
     * it.
     */
    private static long mRefreshPeriod;

    private FragmentCallback mFragmentCallback;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        mStadiumMobileDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, StadiumMobileDP.class);
        mRefreshPeriod = StadiumMobileManager.getDefault().getRefreshPeriod();
        mCriteria = new Criteria();
        // The same criteria object is reused for every load, so every request asks only for video
        // channels.
        mCriteria.setChannelType(ChannelType.Video);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mFragmentCallback = null;
        mStadiumMobileDP.destroy();
        mStadiumMobileDP = null;
        mCriteria = null;
        // Turning off the manager's local sender is tied to the fragment leaving its activity, not
        // to the view being destroyed.
        StadiumMobileManager.getDefault().disableLocalSender();
    }

    @Override
    protected View onInflateContentsView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_stadium_contents, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        stadiumNotInLayout = (StadiumNotInLayout) view.findViewById(R.id.layout_not_in_stadium);

        // One timer loop exists per view. onDestroyView clears the handler, so a later view starts
        // a fresh loop.
        if(refreshHandler == null)
        {
            refreshHandler = new Handler();
            // post queues the first tick instead of running it at once, so it runs after this
            // method finishes.
            refreshHandler.post(refreshRunnable);
        }

        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView()
    {
        if (refreshHandler != null)
        {
            // Removing the pending tick and clearing the handler both matter. If a tick is already
            // running, the null check inside it stops it from scheduling another.
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }

        super.onDestroyView();
    }

    private Handler refreshHandler = null;

    private Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Every tick reloads and keeps a loaded list shown. While out of the stadium, each tick
            // re-shows the notice instead of loading.
            loadContents(false, false, null);

            if (refreshHandler != null)
            {
                // postDelayed takes milliseconds, so a period of 30000 means a reload every 30
                // seconds until the view is destroyed.
                refreshHandler.postDelayed(this, mRefreshPeriod);
            }
        }
    };

    private void showNotInStadium()
    {
        // The notice text is read from configuration under the stadium service on every call.
        String stadiumNotInMessage = ConfigurationManager.getDefault().getParam(CSConstants_Common.NLID_SERVICE_STADIUM, "notInStadiumMessage.line1");
        stadiumNotInLayout.show(getImageTaskContext(), stadiumNotInMessage);
        // The list and the empty view are both hidden so that only the notice is visible.
        if(this.getContent() != null)
        {
            this.getContent().setVisibility(View.GONE);
        }
        if(this.getEmpty() != null)
        {
            this.getEmpty().setVisibility(View.GONE);
        }
    }

    private final CSDataProviderCallback<List<MobileChannel>> mStadiumMobilesCallback = new CSDataProviderCallback<List<MobileChannel>>()
    {
        @Override
        public void onPreExecute(DataProviderStatus status)
        {
            // When the status is not refreshing, the request counts as a full refresh.
            final boolean fullRefresh = !status.isRefreshing();
            startRefreshing(fullRefresh);

            if (fullRefresh && !isLoaded())
            {
                //
                // Show the loading indicator only while nothing
                // has been loaded yet.
                //
                setContentShown(false);
                if (getEmpty() != null)
                {
                    getEmpty().setMessageShown(false);
                }
            }
        }

        @Override
        public void onError(DataProviderStatus status)
        {
            stopRefreshing();

            if (!status.isRefreshing() && !isLoaded())
            {
                //
                // Show the error indicator only while nothing
                // has been loaded yet.
                //
                setContentShown(false);
                if (getEmpty() != null)
                {
                    getEmpty().setMessageShown(true);
                }
            }
        }

        @Override
        public void onPostExecute(List<MobileChannel> result, DataProviderStatus status)
        {
            // Marking the list as loaded means later ticks and errors leave the shown list alone
            // and do not swap it for the loading or error indicator.
            setLoaded(true);
            stopRefreshing();
            setContentShown(true);
            if (mAdapter != null)
            {
                // Each result replaces the adapter's whole list.
                mAdapter.setData(result);
            }
        }
    };

    @Override
    protected void onShowItemImage(Content content, View image)
    {
        //load the locally cached image first if there is one
        String cachedFilePath = StadiumMobileManager.getDefault().getCachedFilePath(content.getFullImage());
        // A cached local copy is used when one exists. BitmapFactory.decodeFile returns null for a
        // file it cannot decode, which leaves the view with no bitmap.
        if (!TextUtils.isEmpty(cachedFilePath))
        {
            Bitmap myBitmap = BitmapFactory.decodeFile(cachedFilePath);
            ((ImageView)image).setImageBitmap(myBitmap);
        }
        else
        {
            //load the actual image for normal display
            fetchImage(content.getFullImage(), image);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The sports item may be absent from the menu, so it is hidden only if found, before the
        // parent handles the menu.
        MenuItem sports = menu.findItem(R.id.app_actionbar_menu_sports);
        if (sports != null)
        {
            sports.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected View.OnClickListener createOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Object tag = v.getTag();
                // Only views tagged with a MobileChannel react, and only the play button's id is
                // handled. Any other id does nothing.
                if (tag instanceof MobileChannel)
                {
                    MobileChannel channel = (MobileChannel) tag;
                    switch (v.getId())
                    {
                        case R.id.play:
                            onContentSelected(channel);
                            break;
                    }
                }
            }
        };
    }

    @Override
    protected void onPostGetContentView(View contentView, int columns)
    {
        ImageView imageView = (ImageView) contentView.findViewById(R.id.image);
        // A single column gets the 16x9 placeholder, and two or more get the square one. For
        // example, columns 3 selects 1x1.
        imageView.setBackgroundResource(columns <= 1? R.drawable.app_placeholder_channel_16x9: R.drawable.app_placeholder_channel_1x1);
    }

    @Override
    protected void onListItemClick(PagingListView list, View view, int position, long id)
    {
        if (mAdapter != null)
        {
            MobileChannel channel = (MobileChannel) mAdapter.getItem(position);
            onContentSelected(channel);
        }
    }

    @Override
    protected void loadContents(boolean reset, boolean loadMore, CSBaseConfigurableContentsFragment.Params params)
    {
        // The stadium check runs on every call, so leaving the stadium switches to the notice on
        // the next tick.
        if(!StadiumMobileManager.getDefault().isInStadium())
        {
            showNotInStadium();
        }
        else
        {
            stadiumNotInLayout.setVisibility(View.GONE);
            // Clearing the loaded flag makes the next onPreExecute show the loading indicator
            // again. Timer ticks pass false and keep the current list on screen.
            if (reset)
            {
                mStadiumMobilesCallback.setLoaded(false);
            }
            mStadiumMobileDP.loadChannels(mCriteria, mStadiumMobilesCallback);
        }
    }

    private void onContentSelected(MobileChannel channel)
    {
        // A null channel or a missing host listener drops the selection silently.
        if (channel != null && mFragmentCallback != null)
        {
            mFragmentCallback.onStadiumVideoChannelSelected(channel);
        }
    }
}
