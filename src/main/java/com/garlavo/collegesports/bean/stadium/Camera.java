/*
 * Holds one camera's clip. The parser's AutoFill keys fill the fields from the element's children,
 * and the Content getters expose them to lists. The single image serves as both the full and the
 * thumbnail picture, and the camera has no sport id or start date. getVideoUrl gives the stream to
 * play.
 */
package com.garlavo.collegesports.bean.stadium;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * One camera's clip of a replay event, filled from a "camera" element. Reports TYPE_VIDEO.
 */
public class Camera implements Content, CommonParser.IXMLObject {

    private static final long serialVersionUID = 2466427393064212640L;

    @AutoFill(key = "camera_id")
    private String cameraId;

    @AutoFill(key = "title")
    private String title;

    @AutoFill(key = "image_url")
    private String image;

    @AutoFill(key = "video_url")
    private String videoUrl;

    /**
     * Not filled by the parser and not serialized, so after deserialization it is null until the
     * next getComputedValues call rebuilds it.
     */
    @AutoFill(ignore = true)
    private transient ComputedValues computedValues;

    @Override
    public String getId() {
        return cameraId;
    }

    @Override
    public int getType() {
        return TYPE_VIDEO;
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
        return null;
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
        // Built on the first request and reused by every later call.
        if (computedValues == null) {
            computedValues = new ComputedValues(this);
        }

        return computedValues;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
