/*
 * Wraps one channel from the stadium SDK as Content for the channel list. StadiumMobileDP builds
 * it from the channel's name, image and stream url. Only the lazily built computed values ever
 * change. Because the name serves as the id, two channels with the same name share an id.
 */
package com.garlavo.collegesports.bean.stadium;

import com.garlavo.collegesports.bean.content.Content;

/**
 * A video channel the stadium streams. Reports TYPE_VIDEO and uses its name as id and title.
 */
public class MobileChannel implements Content {

    private static final long serialVersionUID = 4160187396724521352L;

    private final String name;

    private final String image;

    private final String url;

    /**
     * Not serialized; getComputedValues builds it again on its next call after deserialization.
     */
    private transient ComputedValues computedValues;

    public MobileChannel(String name, String image, String url) {
        this.name = name;
        this.image = image;
        this.url = url;
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public int getType() {
        return TYPE_VIDEO;
    }

    @Override
    public String getTitle() {
        return name;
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
        // Built once on first use and then returned by each later call.
        if (computedValues == null) {
            computedValues = new ComputedValues(this);
        }

        return computedValues;
    }

    public String getName() {
        return name;
    }

    /**
     * The stream the channel plays from.
     */
    public String getUrl() {
        return url;
    }
}
