/*
 * Fetches the schools plist feed and reads it into a SimplePList with Android's XML pull parser.
 */
package com.garlavo.collegesports.assist.job.launch;

import android.util.Xml;

import com.garlavo.collegesports.bean.collection.SimplePList;
import com.garlavo.common.connection.HttpDataTask;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the school name to id plist.
 */
public class GetSchoolsJob extends FeedJob<SimplePList> {

    public GetSchoolsJob(String url, HttpDataTask.CacheMode cacheMode) {
        super(url, cacheMode);
    }

    @Override
    protected SimplePList parse(String feed) throws Exception {
        // A new parser is made on each call because a pull parser keeps its read position. Its
        // input is the whole feed, already held in memory as a string.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(feed));
        return SimplePList.from(parser);
    }
}
