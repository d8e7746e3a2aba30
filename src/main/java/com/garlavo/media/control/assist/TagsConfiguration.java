package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import org.xmlpull.v1.XmlPullParser;

/**
 * The built-in tags of a controller's views, read from an XML resource:
 * <pre>
 * &lt;tags label="m"&gt;
 *     &lt;tag id="@+id/m_retry" value="visible=[error];onclick=retry()" /&gt;
 * &lt;/tags&gt;
 * </pre>
 * The optional label is the one a view's own tag is wrapped in, as "m (visible=[live])".
 */
public class TagsConfiguration {

    /**
     * Reads the resource on every load.
     */
    public static final int CACHE_MODE_NONE = 1;

    /**
     * Reads the resource once and hands the same configuration to every later load.
     */
    public static final int CACHE_MODE_CACHE = 2;

    private static final SparseArray<TagsConfiguration> CACHE = new SparseArray<TagsConfiguration>();

    private final String mViewTagsLabel;

    private final SparseArray<String> mTags;

    private TagsConfiguration(String viewTagsLabel, SparseArray<String> tags) {
        mViewTagsLabel = viewTagsLabel;
        mTags = tags;
    }

    /**
     * @return the configuration, or null when the resource is missing or malformed.
     */
    public static TagsConfiguration load(Context context, int resId, int cacheMode) {
        TagsConfiguration configuration = cacheMode == CACHE_MODE_CACHE ? CACHE.get(resId) : null;
        if (configuration == null) {
            try {
                configuration = read(context.getResources().getXml(resId));
            } catch (Exception e) {
                return null;
            }
            if (cacheMode == CACHE_MODE_CACHE) {
                CACHE.put(resId, configuration);
            }
        }
        return configuration;
    }

    private static TagsConfiguration read(XmlResourceParser parser) throws Exception {
        try {
            String label = null;
            final SparseArray<String> tags = new SparseArray<String>();
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    if ("tags".equals(parser.getName())) {
                        label = parser.getAttributeValue(null, "label");
                    } else if ("tag".equals(parser.getName())) {
                        tags.put(parser.getAttributeResourceValue(null, "id", 0), parser.getAttributeValue(null, "value"));
                    }
                }
            }
            return new TagsConfiguration(label, tags);
        } finally {
            parser.close();
        }
    }

    public String getViewTagsLabel() {
        return mViewTagsLabel;
    }

    public SparseArray<String> getTags() {
        return mTags;
    }
}
