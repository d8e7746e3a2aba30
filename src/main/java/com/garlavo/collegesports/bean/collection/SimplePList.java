package com.garlavo.collegesports.bean.collection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;

/**
 * A flat plist dictionary: each key with the text of the value that follows it.
 */
public class SimplePList extends HashMap<String, String>
{

    /**
     * Reads every key/value pair of the plist's dict; true and false values read as "true" and
     * "false".
     */
    public static SimplePList from(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        SimplePList plist = new SimplePList();
        String key = null;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT)
        {
            if (event != XmlPullParser.START_TAG)
            {
                continue;
            }
            String tag = parser.getName();
            if ("key".equals(tag))
            {
                key = parser.nextText();
            }
            else if (key != null)
            {
                String value = "true".equals(tag) || "false".equals(tag) ? tag : parser.nextText();
                plist.put(key, value);
                key = null;
            }
        }
        return plist;
    }
}
