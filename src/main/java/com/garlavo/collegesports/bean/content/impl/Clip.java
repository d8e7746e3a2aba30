/*
 * Holds one video clip filled from XML by the AutoFill parser. It maps the Content id to the clip
 * id and the title to the short description. It reports the video type, so type-based ordering can
 * separate clips from articles. newExtraSaveData copies the playback values a saved clip needs
 * into a small serializable holder.
 */
package com.garlavo.collegesports.bean.content.impl;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class Clip implements Content, CommonParser.IXMLObject {

    private static final long serialVersionUID = -239955165852225441L;

    @AutoFill(key = "full_image_url")
    private String fullImage;

    @AutoFill(key = "thumbnail_url")
    private String thumbnailImage;

    @AutoFill(key = "sport_id")
    private String sportId;

    @AutoFill(key = "subscriber_level")
    private int subscriberLevel;

    @AutoFill(key = "start_date")
    private String startDate;

    @AutoFill(key = "clip_id")
    private String clipId;

    @AutoFill(key = "clip_file_id")
    private String clipFileId;

    @AutoFill(key = "short_description")
    private String shortDescription;

    @AutoFill(key = "copyright_credit_name")
    private String copyrightCreditName;

    @AutoFill(key = "video_image_id")
    private String videoImageId;

    /**
     * Kept as the raw string from the feed; no numeric parsing happens here.
     */
    @AutoFill(key = "duration_seconds")
    private String durationSeconds;

    @AutoFill(key = "video_url")
    private String videoUrl;

    @AutoFill(key = "external_m3u8")
    private String externalM3u8;

    /**
     * Transient and ignored by the parser, so it is rebuilt lazily from the start date after
     * deserialization.
     */
    @AutoFill(ignore = true)
    private transient ComputedValues computedValues;

    @Override
    public String getId() {
        return getClipId();
    }

    @Override
    public int getType() {
        return TYPE_VIDEO;
    }

    @Override
    public String getTitle() {
        return getShortDescription();
    }

    @Override
    public String getSportId() {
        return sportId;
    }

    @Override
    public String getStartDate() {
        return startDate;
    }

    @Override
    public String getFullImage() {
        return fullImage;
    }

    @Override
    public String getThumbnailImage() {
        return thumbnailImage;
    }

    @Override
    public ComputedValues getComputedValues() {
        if (computedValues == null) {
            computedValues = new ComputedValues(this);
        }

        return computedValues;
    }

    /**
     * A subscriber level of 0 or below counts as free; any positive level makes the clip not free.
     */
    public boolean isFree() {
        return subscriberLevel <= 0;
    }

    public String getClipId() {
        return clipId;
    }

    public String getClipFileId() {
        return clipFileId;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getCopyrightCreditName() {
        return copyrightCreditName;
    }

    public String getVideoImageId() {
        return videoImageId;
    }

    public String getDurationSeconds() {
        return durationSeconds;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getExternalM3u8() {
        return externalM3u8;
    }

    /**
     * Takes a snapshot: the free flag is evaluated now and stored as a plain boolean.
     */
    public ExtraSaveData newExtraSaveData() {
        final ExtraSaveData extraSaveData = new ExtraSaveData();

        extraSaveData.externalM3u8 = getExternalM3u8();
        extraSaveData.isFree = isFree();
        extraSaveData.videoUrl = getVideoUrl();

        return extraSaveData;
    }

    /**
     * A plain serializable holder with public fields, carrying the video URL, the external stream
     * value and the free flag.
     */
    public static class ExtraSaveData implements Serializable {
        private static final long serialVersionUID = -156829014883620418L;

        public String videoUrl;
        public boolean isFree;
        public String externalM3u8;

        /**
         * Explicit no-argument constructor. The fields start as null and false until they are set,
         * as newExtraSaveData does.
         */
        public ExtraSaveData() {
        }

    }

}
