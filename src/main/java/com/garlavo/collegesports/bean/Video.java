package com.garlavo.collegesports.bean;

import java.io.Serializable;

/**
 * A video to play: its stream, a description and whether it is live. Advertisements may play
 * before any video.
 */
public class Video implements Serializable
{

    private static final long serialVersionUID = 1L;

    private String url;
    private String description;
    private boolean live;
    private boolean mAdvertisementEnabled = true;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isLive()
    {
        return live;
    }

    public void setLive(boolean live)
    {
        this.live = live;
    }

    public boolean isAdvertisementEnabled()
    {
        return mAdvertisementEnabled;
    }
}
