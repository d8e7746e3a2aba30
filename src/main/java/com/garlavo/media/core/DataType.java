package com.garlavo.media.core;

import java.util.List;

/**
 * Value types shared by the player core and the media control layer. Times are in milliseconds
 * and bitrates in bits per second.
 */
public class DataType {

    public enum PlayerType {
        Auto, Native, GarlaVoAuto, GarlaVoSoftware, Extended
    }

    public enum SourceType {
        HLS, OTHER, OFFLINE_MP4
    }

    public enum PlayerState {
        Stopped, Playing, Paused
    }

    public static class IdBitrate {
        public final int id;
        public final int bitrate;

        public IdBitrate(int id, int bitrate) {
            this.id = id;
            this.bitrate = bitrate;
        }
    }

    public static class IdLanguage {
        public final int id;
        public final String language;

        public IdLanguage(int id, String language) {
            this.id = id;
            this.language = language;
        }
    }

    public static class KeyValue {
        public final String key;
        public final String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class SeekRange {
        public long beginTime;
        public long endTime;

        public void setSeekRange(long beginTime, long endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }
    }

    public static class VideoSize {
        public int width;
        public int height;

        public void setVideoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Filled by the library through jni_getPlayerInfo, so the field names are part of the native
     * contract.
     */
    public static class PlayerInfo {
        public int downloadSpeed;
        public int dropFrameCount;
        public int bufferingPercent;
        public long bytesLoaded;
    }

    public static class DownloadError {
        public int m3u8Count;
        public int tsCount;
        public int keyCount;
        public String description;
    }

    /**
     * Playlist tags the library does not handle itself, with the media sequence they precede.
     */
    public static class UnKnownTag {
        public long sequenceIndex;
        public List<String> tags;
    }

    /**
     * Tracking URIs of one stitched advertisement and which of them were already posted.
     */
    public static class DoubleClickCMD {
        public long sequenceIndex;
        public long adID;
        public String impression;
        public String creativeView;
        public String start;
        public String firstQuartile;
        public String midpoint;
        public String thirdQuartile;
        public String complete;
        public boolean isStartSend;
        public boolean isFirstQuartileSend;
        public boolean isMidPointSend;
        public boolean isThirdQSend;
        public boolean isCompleteSend;
    }
}
