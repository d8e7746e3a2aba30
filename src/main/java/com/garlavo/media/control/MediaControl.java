/*
 * Defines the public contract of a media controller. It holds integer constants for decoders,
 * advertisement modes, data source types, bandwidth, bitrate, closed captions and player states.
 * It declares a broad Callback event interface, several single-purpose listener interfaces, and
 * the operations that open, control and query media, advertisements, bitrates, audio streams and
 * captions. WrappedCallback is a forwarding Callback whose target can be swapped or cleared at any
 * time; events are dropped while no target is set. A MediaConfigurator and a MediaConnection can
 * be attached through setters, tying this contract to the defaults store and the remote playback
 * path.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.List;
import java.util.Map;

public interface MediaControl {

    public final static String VERSION = "4.1105";

    /**
     * Decoder codes are plain distinct ints, with 0 (DECODER_UNSPECIFIED) as the neutral value.
     * Compare them by equality, not as flags.
     */
    public final static int DECODER_CONNECTION = 4;
    public final static int DECODER_NATIVE_HARDWARE = 1;
    public final static int DECODER_GARLAVO_HARDWARE = 2;
    public final static int DECODER_GARLAVO_SOFTWARE = 3;
    public final static int DECODER_UNSPECIFIED = 0;

    /**
     * Advertisement modes are bit flags: AD_MODE_BOTH is 0x1 | 0x2 = 3. Test one flag with (mode &
     * AD_MODE_BEFORE_PREPARING) != 0 rather than by equality, because BOTH also contains it.
     */
    public final static int AD_MODE_NONE             = 0x00000000;
    public final static int AD_MODE_BEFORE_PREPARING = 0x00000001;
    public final static int AD_MODE_AFTER_PREPARING  = 0x00000002;
    public final static int AD_MODE_BOTH             = AD_MODE_BEFORE_PREPARING | AD_MODE_AFTER_PREPARING;

    /**
     * These carry the same values (0, 1, 2) as the constants in MediaRequest, so a request's
     * getDataSourceType can be compared with either set.
     */
    public final static int DATA_SOURCE_TYPE_UNKNOWN = 0;
    public final static int DATA_SOURCE_TYPE_ARCHIVE = 1;
    public final static int DATA_SOURCE_TYPE_LIVE = 2;

    /**
     * 0 and -1 are taken by these two bandwidth sentinels, so they cannot also stand for an
     * ordinary bandwidth.
     */
    public final static int BANDWIDTH_AUTO = 0;
    public final static int BANDWIDTH_NO_LIMIT = -1;

    /**
     * BITRATE_AUTO is built from BITRATE_ID_AUTO (-1) and BANDWIDTH_AUTO (0). It is one static
     * instance shared by every caller, so it must not be altered.
     */
    public final static int BITRATE_ID_AUTO = -1;
    public final static DataType.IdBitrate BITRATE_AUTO = new DataType.IdBitrate(BITRATE_ID_AUTO, BANDWIDTH_AUTO);

    /**
     * Channel 0 means off. It matches the 0 that DefaultMediaConfigurator returns when no caption
     * channel was saved, so an unset default caption reads as off.
     */
    public final static int CLOSED_CAPTION_CHANNEL_OFF = 0;

    /**
     * States are consecutive ints from 0 (idle) to 6 (error).
     */
    public final static int STATE_IDLE      = 0;
    public final static int STATE_PREPARING = 1;
    public final static int STATE_PREPARED  = 2;
    public final static int STATE_PLAYING   = 3;
    public final static int STATE_PAUSED    = 4;
    public final static int STATE_COMPLETED = 5;
    public final static int STATE_ERROR     = 6;

    public final static int DEFAULT_UPDATE_POSITION_INTERVAL = 500;
    /**
     * The default software bandwidth threshold has the same value, -1, as BANDWIDTH_NO_LIMIT.
     */
    public final static int DEFAULT_SOFTWARE_BANDWIDTH_THRESHOLD = -1;
    public final static int DEFAULT_MIN_HARDWARE_DECODER_SDK = 14;
    public final static int DEFAULT_MAX_HARDWARE_DECODER_SDK = 999;

    /**
     * Unspecified media player error.
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * A Callback that forwards every event unchanged to a replaceable target. One fixed instance
     * can be registered while the real receiver is attached, swapped or detached later. Being
     * nested in an interface, the class is implicitly public and static.
     */
    public class WrappedCallback implements MediaControl.Callback {

        private MediaControl.Callback mCallback;

        /**
         * Passing null detaches the target; later events are then dropped by the null check in
         * each forwarding method.
         */
        public void setCallback(MediaControl.Callback callback) {
            mCallback = callback;
        }

        @Override
        public void onDecoderChanged(int decoderType) {
            if (mCallback != null)
                mCallback.onDecoderChanged(decoderType);
        }

        @Override
        public void onOpen(final MediaRequest request) {
            if (mCallback != null)
                mCallback.onOpen(request);
        }

        @Override
        public void onPreparing(final MediaRequest request) {
            if (mCallback != null)
                mCallback.onPreparing(request);
        }

        /**
         * fromPublic is passed through unchanged; this class gives it no meaning of its own.
         */
        @Override
        public void onResume(boolean fromPublic) {
            if (mCallback != null)
                mCallback.onResume(fromPublic);
        }

        @Override
        public void onPause(final boolean fromPublic) {
            if (mCallback != null)
                mCallback.onPause(fromPublic);
        }

        @Override
        public void onSeek(long position) {
            if (mCallback != null)
                mCallback.onSeek(position);
        }

        @Override
        public void onSeekLive() {
            if (mCallback != null)
                mCallback.onSeekLive();
        }

        @Override
        public void onSeekCompleted() {
            if (mCallback != null)
                mCallback.onSeekCompleted();
        }

        /**
         * The target is declared deprecated but is still forwarded, so receivers that implement it
         * keep getting the event.
         */
        @Override
        public void onSeekRangeChanged(final DataType.SeekRange seekRange) {
            if (mCallback != null)
                mCallback.onSeekRangeChanged(seekRange);
        }

        @Override
        public void onBitrateLoaded(final List<DataType.IdBitrate> bitrates, final int bitrateId) {
            if (mCallback != null)
                mCallback.onBitrateLoaded(bitrates, bitrateId);
        }

        /**
         * The target is declared deprecated but is still forwarded, like onSeekRangeChanged.
         */
        @Override
        public void onBitrateChanged(final int bitrateId) {
            if (mCallback != null)
                mCallback.onBitrateChanged(bitrateId);
        }

        @Override
        public void onBufferStateChanged(boolean buffering, long elapse) {
            if (mCallback != null)
                mCallback.onBufferStateChanged(buffering, elapse);
        }

        @Override
        public void onBitrateSwitched(DataType.IdBitrate bitrate) {
            if (mCallback != null)
                mCallback.onBitrateSwitched(bitrate);
        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> audioStreams, int streamId) {
            if (mCallback != null)
                mCallback.onAudioStreamLoaded(audioStreams, streamId);
        }

        @Override
        public void onAudioStreamSwitched(DataType.IdLanguage audioStream) {
            if (mCallback != null)
                mCallback.onAudioStreamSwitched(audioStream);
        }

        @Override
        public void onDeubgModeChanged(boolean debugMode) {
            if (mCallback != null)
                mCallback.onDeubgModeChanged(debugMode);
        }

        @Override
        public void onClosedCaptionDetected(final int channel) {
            if (mCallback != null)
                mCallback.onClosedCaptionDetected(channel);
        }

        @Override
        public void onClosedCaptionSwitched(final int channel) {
            if (mCallback != null)
                mCallback.onClosedCaptionSwitched(channel);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (mCallback != null)
                mCallback.onVideoSizeChanged(width, height);
        }

        @Override
        public void onConnectionChanged(final MediaConnection connection, final boolean enabled) {
            if (mCallback != null)
                mCallback.onConnectionChanged(connection, enabled);
        }

        @Override
        public void onConnectionStatusUpdated() {
            if (mCallback != null)
                mCallback.onConnectionStatusUpdated();
        }

        @Override
        public void onAdvertisementStart(final MediaAdvertisement advertisement) {
            if (mCallback != null)
                mCallback.onAdvertisementStart(advertisement);
        }

        @Override
        public void onAdvertisementPrepared(final MediaAdvertisement advertisement) {
            if (mCallback != null)
                mCallback.onAdvertisementPrepared(advertisement);
        }

        @Override
        public void onAdvertisementStop(final MediaAdvertisement advertisement) {
            if (mCallback != null)
                mCallback.onAdvertisementStop(advertisement);
        }

        @Override
        public void onReset(boolean resetFromOpen) {
            if (mCallback != null)
                mCallback.onReset(resetFromOpen);
        }

        @Override
        public void onRelease(boolean releasedFromOpen) {
            if (mCallback != null)
                mCallback.onRelease(releasedFromOpen);
        }
    }

    /**
     * Every method must be implemented. Extend WrappedCallback, or write empty bodies, when only a
     * few events matter.
     */
    public static interface Callback {

        public void onDecoderChanged(int decoderType);

        public void onOpen(final MediaRequest request);

        public void onPreparing(final MediaRequest request);

        public void onResume(boolean fromPublic);

        public void onPause(final boolean fromPublic);

        public void onSeek(long position);

        public void onSeekLive();

        public void onSeekCompleted();

        /**
         * Deprecated, yet WrappedCallback still forwards it.
         */
        @Deprecated
        public void onSeekRangeChanged(final DataType.SeekRange seekRange);

        /**
         * Delivers the list of bitrates together with an int bitrate id.
         */
        public void onBitrateLoaded(final List<DataType.IdBitrate> bitrates, final int bitrateId);

        /**
         * Deprecated. onBitrateSwitched carries a whole DataType.IdBitrate instead of a bare id.
         */
        @Deprecated
        public void onBitrateChanged(final int bitrateId);

        public void onBufferStateChanged(boolean buffering, long elapse);

        public void onBitrateSwitched(final DataType.IdBitrate bitrate);

        public void onAudioStreamLoaded(List<DataType.IdLanguage> audioStreams, int streamId);

        public void onAudioStreamSwitched(DataType.IdLanguage audioStream);

        public void onDeubgModeChanged(boolean debugMode);

        public void onClosedCaptionDetected(final int channel);

        public void onClosedCaptionSwitched(final int channel);

        public void onVideoSizeChanged(int width, int height);

        /**
         * The enabled flag is passed alongside the connection, in addition to what
         * connection.isEnabled reports.
         */
        public void onConnectionChanged(final MediaConnection connection, final boolean enabled);

        public void onConnectionStatusUpdated();

        public void onAdvertisementStart(final MediaAdvertisement ad);

        public void onAdvertisementPrepared(final MediaAdvertisement ad);

        public void onAdvertisementStop(final MediaAdvertisement ad);

        /**
         * The boolean flag separates resets reached from an open call from other resets.
         */
        public void onReset(boolean resetFromOpen);

        /**
         * The boolean flag separates releases reached from an open call from other releases.
         */
        public void onRelease(boolean releasedFromOpen);
    }

    /**
     * Interface definition for a callback to be invoked when an error happened in MediaControl.
     */
    public interface OnErrorListener {
        /**
         * Called to indicate an error.
         * @param error an error message.
         */
        public void onError(CharSequence error);
    }

    /**
     * Interface definition for a callback to be invoked when a media data source must be restarted.
     */
    public static interface OnRequestRestartListener {

        /**
         * @param seekTo when to seek the restarted media data source.
         * @return true if completely handled.
         */
        public boolean onRequestRestart(Long seekTo);
    }

    /**
     * Interface definition for a callback to be invoked when the full screen mode is changed.
     */
    public static interface OnFullScreenChangedListener {
        /**
         * @param fullScreen the new full screen mode state.
         */
        public void onFullScreenChanged(boolean fullScreen);
    }

    /**
     * Interface definition for a callback to be invoked when an ID3 data stream update received.
     */
    public static interface OnID3DataStreamUpdateListener {

        /**
         * @param timestamp the timestamp when an ID3 data stream update received.
         * @param duration duration of the valid data.
         * @param data raw data of ID3.
         * @param size size of the raw data of ID3.
         */
        public void onID3DataStreamUpdate(final long timestamp, final long duration, final byte[] data, final int size);
    }

    /**
     * Interface definition for a callback to be invoked when codec information are ready.
     */
    public static interface OnCodecInformationReadyListener {

        /**
         * @param codecInformation Codec information of the data source of current player.
         */
        public void onCodecInformationReady(final Map<String, String> codecInformation);
    }

    /**
     * Interface definition for a callback to be invoked when player is prepared.
     */
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         */
        public void onPrepared();
    }

    /**
     * Interface definition for a callback to be invoked when playback of a media source has completed.
     */
    public interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached during playback.
         */
        public void onCompletion();
    }

    /**
     * Interface definition for a callback to be invoked when the player's position is changed.
     */
    public static interface OnPositionUpdateListener {

        /**
         * @param position player's position.
         */
        public void onPositionUpdate(long position);
    }

    public boolean isBuffering();

    public long getBytesLoaded();

    /**
     * Takes the same MediaStrategy type that MediaConfigurator persists.
     */
    public void setMediaStrategy(MediaStrategy strategy);

    public MediaStrategy getMediaStrategy();

    /**
     * Attaches the MediaConfigurator whose stored defaults this controller can read.
     */
    public void setConfigurator(MediaConfigurator configurator);

    public MediaConfigurator getConfigurator();

    public MediaConnection getMediaConnection();

    public void setMediaConnection(MediaConnection connection);

    /**
     * NullPointerException and IllegalArgumentException are unchecked, so the throws clause
     * documents failure cases without forcing callers to catch them.
     */
    public void addOnPositionUpdateListener(OnPositionUpdateListener l) throws NullPointerException, IllegalArgumentException;

    /**
     * Same as the one-argument form but with an explicit interval;
     * DEFAULT_UPDATE_POSITION_INTERVAL above holds the default value.
     */
    public void addOnPositionUpdateListener(OnPositionUpdateListener l, long interval) throws NullPointerException, IllegalArgumentException;

    public void removeOnPositionUpdateListener(OnPositionUpdateListener l);

    /**
     * Each of these setters holds a single listener slot, unlike the add/remove pair used for
     * position updates.
     */
    public void setOnRequestRestartListener(OnRequestRestartListener l);

    public void setOnPreparedListener(OnPreparedListener l);

    public void setOnCompletionListener(OnCompletionListener l);

    public void setOnErrorListener(OnErrorListener l);

    public void setOnFullScreenChangedListener(OnFullScreenChangedListener l);

    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener l);

    
    public int getCurrentDecoder();
    
    public void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * Argument order is backup bandwidth first, highest bandwidth second; swapping them still
     * compiles.
     */
    public void setBandwidthRange(int backupBandwidth, int highestBandwidth);

    /**
     * Same names and types as the MediaConfigurator setters, so values can be passed straight
     * through.
     */
    public void setDefaultBandwidth(int bandwidth);

    public void setDefaultClosedCaption(int closedCaption);

    public void setDefaultLanguage(String language);

    public void setRequestHeaders(Map<String, String> requestHeaders);

    /**
     * Two overloads redirect a key URL, one to another URL and one to already decrypted key bytes;
     * the static type of the second argument selects which runs.
     */
    public void setKeyRedirect(String oldUrl, String newUrl);

    public void setKeyRedirect(String oldUrl, byte[] decryptedKey);
    
    public Map<String, String> getCodecInformation();
    
    public int getDropFrameCount();
    
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener l);
    
    public String getDeubgInformation();

    public MediaAdvertisement getAdvertisement();

    public void setAdvertisement(MediaAdvertisement advertisement);

    public void setAdvertisementMode(int adMode);

    public void setMediaAnalytics(final MediaAnalytics mediaAnalytics);

    public boolean isMediaEnabled();

    public void setMediaEnabled(boolean enabled);

    public boolean isMediaConnectionEnabled();

    /**
     * Exposes the underlying NeuPlayer directly.
     */
    public NeuPlayer getRawPlayer();
    
    public void setFullScreen(boolean fullScreen);
    
    public boolean isFullScreen();
    
    public boolean isLive();
    
    /**
     * The suggested and the actual data source type are both ints, in the same code space as the
     * DATA_SOURCE_TYPE_* constants.
     */
    public int getSuggestedDataSourceType();
    
    public int getDataSourceType();
    
    public boolean isMbr();
    
    /**
     * Returns the audio streams as DataType.IdLanguage values; getCurrentAudioStream returns the
     * selected one.
     */
    public List<DataType.IdLanguage> getAudioStreams();
    
    public boolean isMultiAudioStreams();
    
    public DataType.IdLanguage getCurrentAudioStream();
    
    public List<DataType.IdBitrate> getBitrates();
    
    public DataType.IdBitrate getCurrentBitrate();

    /**
     * Position is a long while getDuration below returns an int, so mixing them in arithmetic
     * widens the duration to long.
     */
    public long getCurrentPosition();
    
    /**
     * Returns int, unlike RemoteControl.getDuration, which returns long.
     */
    public int getDuration();
    
    public boolean hasClosedCaption();
    
    /**
     * Returns a channel number; CLOSED_CAPTION_CHANNEL_OFF (0) means no captions are shown.
     */
    public int getCurrentClosedCaption();
    
    public MediaRequest getMediaRequest();

    public MediaError getLastError();

    /**
     * Media lifecycle methods; advertisements have their own pause and resume pair.
     */
    public void releaseMedia();

    public void resumeMedia();

    public void pauseMedia();

    public void pauseAdvertisement();

    public void resumeAdvertisement();

    public void restartMedia();

    public void seekTo(long position);

    public void toLive();

    public int getVideoWidth();

    public int getVideoHeight();

    /**
     * Takes a Runnable and returns a boolean.
     */
    public boolean openAdvertisement(Runnable runnable);

    public boolean isCompleted();

    public boolean isPlaying();

    public boolean isAdvertisementCompleted();

    /**
     * Declares the unchecked NullPointerException for a null request.
     */
    public void openMedia(final MediaRequest mr) throws NullPointerException;

    public void switchAudioStream(DataType.IdLanguage language);

    /**
     * Accepts a DataType.IdBitrate, such as the shared BITRATE_AUTO constant.
     */
    public void switchBitrate(DataType.IdBitrate bitrate);

    /**
     * Takes a caption channel number, where CLOSED_CAPTION_CHANNEL_OFF (0) means off.
     */
    public void switchClosedCaption(int channel);
    
    public void switchDebugMode(boolean enable);

    public boolean isInDebugMode();
    
    public DataType.SeekRange getSeekRange();
}
