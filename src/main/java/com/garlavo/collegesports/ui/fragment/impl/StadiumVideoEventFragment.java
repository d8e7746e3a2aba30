/*
 * Shows the cameras of one stadium event, taken from the fragment's arguments instead of a network
 * load. newInstance stores the event and a page name in the arguments. loadContents reads the
 * event back from them and puts its cameras into the adapter. Picking a camera builds a non-live
 * Video clip that points at a cached local file when one exists, or else at the camera's URL, and
 * hands it to the host. A row click asks for inline playback and the play button asks for full
 * screen.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.stadium.Camera;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.LiveEventDP;
import com.garlavo.collegesports.ui.fragment.CSBaseConfigurableContentsFragment;
import com.garlavo.collegesports.ui.widget.PagingListView;
import com.garlavo.common.util.FragmentUtil;

public class StadiumVideoEventFragment extends CSBaseConfigurableContentsFragment
{

    public interface FragmentCallback
    {
        void onClipSelected(Video clip, boolean fullScreen);
    }

    private LiveEventDP mDataProvider;

    private FragmentCallback mFragmentCallback;

    /**
     * Argument key under which newInstance stores the event and loadContents reads it back.
     */
    private static final String EXTRA_STADIUM_VIDEO_EVENT = "com.garlavo.collegesports.intent.extra.STADIUM_VIDEO_EVENT";

    /**
     * Page name stored under the common page extra.
     */
    private static final String STADIUM_VIDEO_EVENT_PAGE = "StadiumVideoEventPage";

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(activity, this, LiveEventDP.class);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mFragmentCallback = null;
        mDataProvider.destroy();
        mDataProvider = null;
    }

    /**
     * putSerializable requires the event to be Serializable. Because it sits in the arguments
     * Bundle, it is restored with the fragment after recreation.
     */
    public static StadiumVideoEventFragment newInstance(Event event)
    {
        StadiumVideoEventFragment fragment = new StadiumVideoEventFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_STADIUM_VIDEO_EVENT, event);
        arguments.putString(CSConstants_Common.EXTRA_PAGE, STADIUM_VIDEO_EVENT_PAGE);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onShowItemImage(Content content, View image)
    {
        //load the locally cached image first if there is one
        String cachedFilePath = StadiumMobileManager.getDefault().getCachedFilePath(content.getFullImage());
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
    protected void onListItemClick(PagingListView list, View view, int position, long id)
    {
        if (mAdapter != null)
        {
            // A row click passes false, so the clip is requested for inline playback.
            Camera cameraVideo = (Camera) mAdapter.getItem(position);
            if (cameraVideo != null)
            {
                onCameraSelected(cameraVideo, false);
            }
        }
    }

    @Override
    protected void loadContents(boolean reset, boolean loadMore, CSBaseConfigurableContentsFragment.Params params)
    {
        // The event is read from the arguments on every call, and reset, loadMore and params do
        // not change the result.
        Event selectedEvent = (Event) getArguments().get(EXTRA_STADIUM_VIDEO_EVENT);
        // The cameras are already in memory, so the content is shown at once without a loading
        // state.
        setContentShown(true);
        mAdapter.setData(selectedEvent.getCameras());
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
                if (tag instanceof Camera)
                {
                    Camera video = (Camera) tag;
                    switch (v.getId())
                    {
                        case R.id.play:
                            // The play button passes true, so the clip is requested in full
                            // screen.
                            onCameraSelected(video, true);
                            break;
                    }
                }
            }
        };
    }

    private void onCameraSelected(Camera camera, boolean playFullScreen)
    {
        // A clip is built and sent only when checkPermission passes and a host listener is set.
        // Otherwise the selection is dropped.
        if (checkPermission(2, true) && mFragmentCallback != null)
        {
            Video clip = new Video();
            // If the camera's video URL has a cached copy, the clip plays the local path.
            // Otherwise it streams the original URL.
            String cachedFilePath = StadiumMobileManager.getDefault().getCachedFilePath(camera.getVideoUrl());
            if (!TextUtils.isEmpty(cachedFilePath))
            {
                clip.setUrl(cachedFilePath);
            }
            else
            {
                clip.setUrl(camera.getVideoUrl());
            }
            clip.setDescription(camera.getTitle());
            // Every clip built here is marked as not live.
            clip.setLive(false);
            mFragmentCallback.onClipSelected(clip, playFullScreen);
        }
    }
}
