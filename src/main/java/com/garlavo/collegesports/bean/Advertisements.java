/*
 * Beans that the common XML parser fills. Each ad element becomes an Advertisement, and the
 * AutoFill keys map the underscore-named elements onto the camel-case fields.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * The advertisements of the ads feed: video ads that the player may show before content.
 */
public class Advertisements implements CommonParser.IXMLObject
{

    /**
     * AdvertisementManager accepts this array being null and then keeps no advertisements.
     */
    @AutoFill(key = "ad")
    private Advertisement[] advertisements;

    public Advertisement[] getAdvertisements()
    {
        return advertisements;
    }

    public static class Advertisement implements CommonParser.IXMLObject
    {

        private String id;
        private String name;
        @AutoFill(key = "video_url")
        private String videoUrl;
        @AutoFill(key = "click_url")
        private String clickUrl;

        public String getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public String getVideoUrl()
        {
            return videoUrl;
        }

        public String getClickUrl()
        {
            return clickUrl;
        }
    }
}
