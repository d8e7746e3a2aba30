package com.garlavo.collegesports.bean.stadium;

/**
 * What a stadium load reads: the type of the channels to list, or the replay timeline as a
 * data-channel payload or as the URL it is fetched from.
 */
public class Criteria {

    private ChannelType channelType;

    private String dataUrl;

    private String dataContent;

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getDataContent() {
        return dataContent;
    }

    public void setDataContent(String dataContent) {
        this.dataContent = dataContent;
    }
}
