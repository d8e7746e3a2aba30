/*
 * Describes what to play: a data source string, a data source type code, an optional content type,
 * an optional position to seek to once prepared, an advertisement flag and a lazily created map of
 * named parameters. Setters return this so calls can be chained. toString writes a readable
 * multi-line dump, and its StringBuffer overload lets a caller embed that dump, indented, in a
 * larger report.
 */
package com.garlavo.media.control;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MediaRequest implements Serializable {

    /**
     * Same values (0, 1, 2) as the DATA_SOURCE_TYPE_* constants in MediaControl.
     */
    public final static int DATA_SOURCE_TYPE_UNKNOWN = 0;
    public final static int DATA_SOURCE_TYPE_ARCHIVE = 1;
    public final static int DATA_SOURCE_TYPE_LIVE = 2;
    public final static String CONTENT_TYPE_M3U8 = "application/x-mpegURL";

    /**
     * A fixed serialVersionUID keeps objects serialized by one build readable by another as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = 4635744980871740564L;

    private boolean mAdvertisementEnabled;
    /**
     * A boxed Long, so null means no seek was requested.
     */
    private Long mSeekWhenPrepared;
    private int mDataSourceType;
    private String mDataSource;
    private String mContentType;
    /**
     * Values are stored as plain Objects, so serializing the request fails with
     * NotSerializableException if any value is not Serializable.
     */
    private Map<String, Object> mParameters;

    public MediaRequest() {
        this(null);
    }

    public MediaRequest(String dataSource) {
        this(dataSource, DATA_SOURCE_TYPE_UNKNOWN);
    }

    /**
     * Advertisements start enabled; content type, seek position and parameters start null.
     */
    public MediaRequest(String dataSource, int dataSourceType) {
        mDataSource = dataSource;
        mDataSourceType = dataSourceType;
        mAdvertisementEnabled = true;
    }

    public MediaRequest setDataSource(String dataSource) {
        mDataSource = dataSource;
        return this;
    }

    public String getDataSource() {
        return mDataSource;
    }

    public MediaRequest setDataSourceType(int dataSourceType) {
        mDataSourceType = dataSourceType;
        return this;
    }

    public int getDataSourceType() {
        return mDataSourceType;
    }

    public MediaRequest setSeekWhenPrepared(Long seekWhenPrepared) {
        mSeekWhenPrepared = seekWhenPrepared;
        return this;
    }

    public Long getSeekWhenPrepared() {
        return mSeekWhenPrepared;
    }

    public MediaRequest setAdvertisementEnabled(boolean advertisementEnabled) {
        mAdvertisementEnabled = advertisementEnabled;
        return this;
    }

    public boolean isAdvertisementEnabled() {
        return mAdvertisementEnabled;
    }

    public MediaRequest setContentType(String contentType) {
        // Normalizes the value: surrounding whitespace is trimmed, and an all-blank string becomes
        // null. For example, "  " is stored as null, and " application/x-mpegURL " is stored
        // without its spaces.
        if (contentType != null) {
            contentType = contentType.trim();
            if (contentType.length() == 0)
                contentType = null;
        }
        mContentType = contentType;
        return this;
    }

    public String getContentType() {
        return mContentType;
    }

    @Deprecated
    public MediaRequest setM3u8DataSource(Boolean isM3u8DataSource) {
        return setContentType(CONTENT_TYPE_M3U8);
    }

    @Deprecated
    public boolean isM3u8DataSource() {
        // An exact, case-sensitive comparison against the stored content type, which
        // setContentType has already trimmed.
        return CONTENT_TYPE_M3U8.equals(mContentType);
    }

    public MediaRequest putParam(final String name, final Object param) {
        // getParams creates the map on demand, so putting never meets null. A repeated name
        // overwrites the earlier value.
        getParams().put(name, param);
        return this;
    }

    public Object getParam(final String name) {
        // Reading does not create the map; a missing map or name yields null, as does a stored
        // null value.
        final Map<String, Object> parameters = mParameters;
        return parameters != null ? parameters.get(name) : null;
    }

    /**
     * Returns the live map, so changes made through it change this request.
     */
    public Map<String, Object> getParams() {
        Map<String, Object> parameters = mParameters;
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
            mParameters = parameters;
        }
        return parameters;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        toString(sb, null);
        return sb.toString();
    }

    public void toString(final StringBuffer sb, final String indent) {
        // A null indent adds no prefix; each line is still ended with a newline.
        if (indent != null)
            sb.append(indent);
        // A null data source prints as 'null'.
        sb.append("uri: '").append(mDataSource).append("'\n");

        if (indent != null)
            sb.append(indent);
        sb.append("type: '");
        switch (mDataSourceType) {
            // Any unrecognized code falls through to 'unknown'; for example, type 7 prints type:
            // 'unknown'.
            default:
            case DATA_SOURCE_TYPE_UNKNOWN:
                sb.append("unknown");
                break;
            case DATA_SOURCE_TYPE_ARCHIVE:
                sb.append("normal");
                break;
            case DATA_SOURCE_TYPE_LIVE:
                sb.append("live");
                break;
        }
        sb.append("'\n");
        if (indent != null)
            sb.append(indent);
        sb.append("content type: '").append(mContentType != null ? mContentType : "unspecified").append("'\n");

        if (indent != null)
            sb.append(indent);

        sb.append("parameters: {");
        final Map<String, Object> parameters = mParameters;
        if (parameters != null && !parameters.isEmpty()) {
            // Each entry starts on its own line with the indent written twice: with an indent of
            // two spaces, a parameter prints as a newline, four spaces and then key: value. With a
            // null indent it prints as a newline followed directly by key: value.
            String newIndent = "\n";
            if (indent != null)
                newIndent += indent + indent;
            for (Map.Entry<String, Object> e: parameters.entrySet()) {
                // Values are appended through their string form, so a null value prints as null.
                sb.append(newIndent).append(e.getKey()).append(": ").append(e.getValue());
            }
        }
        // The closing brace follows the last entry directly, and an empty or missing map prints as
        // parameters: {}.
        sb.append("}");
    }
}
