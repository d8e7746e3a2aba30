package com.garlavo.media.core;

import android.util.Xml;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the XML property lists that stitched advertisement cues carry in ID3 frames.
 */
public final class PListUtil {

    private static final String PLIST_START = "<plist";
    private static final String PLIST_END = "</plist>";

    private PListUtil() {
    }

    /**
     * Returns the text from "&lt;plist" through "&lt;/plist&gt;", or "" when the data holds none.
     */
    public static String filterPListData(String data) {
        final int start = data != null ? data.indexOf(PLIST_START) : -1;
        final int end = start >= 0 ? data.lastIndexOf(PLIST_END) : -1;
        return end > start ? data.substring(start, end + PLIST_END.length()) : "";
    }

    /**
     * Returns the root value of the property list, or null when the XML is malformed.
     */
    public static PListObject parse(String xml) {
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && !"plist".equals(parser.getName())) {
                    return readValue(parser);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            NLog.exception(e);
        }
        return null;
    }

    /**
     * Reads the value whose start tag the parser is on and leaves it on the matching end tag.
     * Values other than arrays, dicts and integers are kept as their text.
     */
    private static PListObject readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        final String name = parser.getName();
        if ("array".equals(name)) {
            final Array array = new Array();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                array.add(readValue(parser));
            }
            return array;
        } else if ("dict".equals(name)) {
            final Dict dict = new Dict();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                final String key = parser.nextText();
                parser.nextTag();
                dict.putConfig(key, readValue(parser));
            }
            return dict;
        } else if ("integer".equals(name)) {
            return new com.longevitysoft.android.xml.plist.domain.Integer(Util.String2int(parser.nextText()));
        }
        return new com.longevitysoft.android.xml.plist.domain.String(parser.nextText());
    }

    /**
     * Returns the first array of the list: the root itself, or the first one a dict holds.
     */
    public static Array findPlist(PListObject root) {
        if (root instanceof Array) {
            return (Array) root;
        }
        if (root instanceof Dict) {
            for (PListObject value : ((Dict) root).getConfigMap().values()) {
                final Array array = findPlist(value);
                if (array != null) {
                    return array;
                }
            }
        }
        return null;
    }
}
