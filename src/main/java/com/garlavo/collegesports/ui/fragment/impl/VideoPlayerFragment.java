/*
 * Plays one Video passed in the fragment arguments inside a CommonVideoController. newInstance
 * stores the video and its advertisement flag; when the view is created, initComponent hides the
 * top control bar, turns off full-screen controls, attaches analytics and a completion listener,
 * picks the advertisement mode, and supplies the ad controller with the ad feed's video URLs. It
 * then opens the video URL with QoS tracking parameters attached. Once playback completes, the
 * listener calls finish.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.android.tracker.qos.bean.QosParams;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.impl.AdvertisementManager;
import com.garlavo.collegesports.bean.Advertisements.Advertisement;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.tracker.CSMediaAnalytics;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.media.control.AdvertisementController;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.CommonVideoController;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerFragment extends CSBaseFragment
{

    /**
     * Argument key for the serialized Video read back in initComponent.
     */
    public static final String EXTRA_VIDEO = "com.garlavo.collegesports.ui.fragment.impl.VideoPlayerFragment.intent.extra.VIDEO";

    public static VideoPlayerFragment newInstance(Video video)
    {
        final VideoPlayerFragment fragment = new VideoPlayerFragment();

        final Bundle args = new Bundle();
        // The Video must be Serializable to travel in the arguments Bundle.
        args.putSerializable(EXTRA_VIDEO, video);
        // The video's own advertisement flag is stored under the shared extra key next to the
        // video.
        args.putBoolean(CSConstants_Common.EXTRA_ADVERTISEMENT_ENABLED, video.isAdvertisementEnabled());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The controller needs the inflated view, so setup runs here after it exists.
        initComponent(view);
    }

    private void initComponent(View view)
    {
        final VideoController.ControlBar topBarPanel = (VideoController.ControlBar) view
                .findViewById(com.garlavo.media.R.id.m_top_bar_panel);
        // The top control bar is found in the media library's layout ids and marked unsupported
        // for this player.
        topBarPanel.setSupported(false);

        final CommonVideoController controller = (CommonVideoController) view.findViewById(R.id.video_controller);
        controller.setOnCompletionListener(mOnCompletionListener);
        controller.setMediaAnalytics(CSMediaAnalytics.getInstance());
        controller.setSupportFullScreenControls(false);
        // Ads before preparing when advertisements are enabled for this video, otherwise none.
        if (isAdvertisementEnabled())
        {
            controller.setAdvertisementMode(MediaControl.AD_MODE_BEFORE_PREPARING);
        } else
            controller.setAdvertisementMode(MediaControl.AD_MODE_NONE);
        // The ad controller is supplied in both modes, along with the ad feed's URLs.
        controller.setAdvertisement(createAdvertisement(view));

        // Requires arguments from newInstance; without the video entry, getUrl has no video to
        // read.
        final Video video = (Video) getArguments().getSerializable(EXTRA_VIDEO);

        final MediaRequest mediaRequest = new MediaRequest(video.getUrl());
        // QoS parameters ride along with the request under the QosParams key.
        mediaRequest.putParam(QosParams.KEY, createQosParams(video));
        controller.openMedia(mediaRequest);
    }

    /**
     * The advertisement controller, playing the ads of the ads feed.
     */
    private AdvertisementController createAdvertisement(View view)
    {
        // Each ad contributes its video URL in the manager's order; with no ads the list is empty.
        final AdvertisementController advertisement = (AdvertisementController) view.findViewById(R.id.advertisement_controller);
        final List<String> urls = new ArrayList<String>();
        for (Advertisement ad : AdvertisementManager.getDefault().getAdvertisements())
        {
            urls.add(ad.getVideoUrl());
        }
        advertisement.setAdvertisements(urls);
        return advertisement;
    }

    private QosParams createQosParams(Video video)
    {
        final QosParams qosParams = new QosParams();
        // Window mode is always set to true, as this player runs with full-screen controls off.
        qosParams.putWindowMode(true);
        qosParams.putStreamURL(video.getUrl());
        qosParams.putStreamDescription(video.getDescription());
        // The stream type comes straight from whether the video is live.
        qosParams.putStreamType(video.isLive());

        return qosParams;
    }

    private final MediaControl.OnCompletionListener mOnCompletionListener = new MediaControl.OnCompletionListener()
                                                             {

                                                                 @Override
                                                                 public void onCompletion()
                                                                 {
                                                                     // The end of playback closes this screen.
                                                                     finish();
                                                                 }
                                                             };

}
