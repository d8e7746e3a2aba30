/*
 * Holds a timeline event whose fields AutoFill fills from its child elements. The repeated
 * "camera" children are collected into an array in document order. Episode lists these events, and
 * getCameras gives the clips a screen can play for each one. It has no sport id, and its single
 * image is both the full and the thumbnail picture.
 */
package com.garlavo.collegesports.bean.stadium;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A moment of the game on the replay timeline, filled from an "event" element, with the cameras
 * that recorded it. It is no video itself: its cameras are.
 */
public class Event implements Content, CommonParser.IXMLObject {

    private static final long serialVersionUID = -6283301779470357127L;

    @AutoFill(key = "event_id")
    private String eventId;

    @AutoFill(key = "title")
    private String title;

    @AutoFill(key = "start_date")
    private String startDate;

    @AutoFill(key = "image_url")
    private String image;

    /**
     * Holds one Camera per "camera" child; it may stay null, which getCameras turns into an empty
     * list.
     */
    @AutoFill(key = "camera")
    private Camera[] cameras;

    /**
     * Transient and ignored by the parser, so it is rebuilt lazily after deserialization.
     */
    @AutoFill(ignore = true)
    private transient ComputedValues computedValues;

    @Override
    public String getId() {
        return eventId;
    }

    @Override
    public int getType() {
        return TYPE_ARTICLE;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSportId() {
        return null;
    }

    @Override
    public String getStartDate() {
        return startDate;
    }

    @Override
    public String getFullImage() {
        return image;
    }

    @Override
    public String getThumbnailImage() {
        return image;
    }

    @Override
    public ComputedValues getComputedValues() {
        if (computedValues == null) {
            computedValues = new ComputedValues(this);
        }

        return computedValues;
    }

    public List<Camera> getCameras() {
        // Arrays.asList gives a fixed-size view backed by the array: set writes through, while add
        // and remove throw.
        return cameras != null ? Arrays.asList(cameras) : Collections.<Camera>emptyList();
    }
}
