/*
 * Builds the typed configuration from the data tree in a single constructor pass. Device and
 * version redirects become lists. The base element becomes an option group keyed by nlid. Language
 * and country elements become groups of option groups keyed by id, and each testing element adds
 * such a group of groups under its own id. Options and redirects keep their nodes and read
 * attributes on every call.
 */
package com.garlavo.framework.application.data.impl;

import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.collection.NLData;
import com.garlavo.framework.application.collection.NLDataParser;
import com.garlavo.framework.application.data.DynamicConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The dynamic configuration read from its feed:
 * <pre>
 * &lt;configuration&gt;
 *   &lt;redirects&gt;
 *     &lt;device device="..." displayName="..." url="..."/&gt;
 *     &lt;version versionExpression="REG [0-9]+" url="..."/&gt;
 *   &lt;/redirects&gt;
 *   &lt;base&gt;&lt;option nlid="..." enabled="true"&gt;&lt;url&gt;...&lt;/url&gt;&lt;params&gt;...&lt;/params&gt;&lt;/option&gt;&lt;/base&gt;
 *   &lt;language id="en" name="..."&gt;options&lt;/language&gt;
 *   &lt;country id="US" name="..."&gt;options&lt;/country&gt;
 *   &lt;testing id="..." name="..."&gt;&lt;group id="..." name="..."&gt;options&lt;/group&gt;&lt;/testing&gt;
 * &lt;/configuration&gt;
 * </pre>
 * An option's url and params stay nodes of the data tree; params nest by element.
 */
public class DynamicConfigurationImpl implements DynamicConfiguration {

    private final List<DeviceRedirect> mDeviceRedirects = new ArrayList<DeviceRedirect>();
    private final List<VersionRedirect> mVersionRedirects = new ArrayList<VersionRedirect>();
    private final Group<Option> mBase;
    private final Group<Group<Option>> mLanguages;
    private final Group<Group<Option>> mCountries;
    /**
     * The outer holder of all testings carries no id or name of its own.
     */
    private final GroupImpl<Group<Group<Option>>> mTestings = new GroupImpl<Group<Group<Option>>>(null, null);

    public static DynamicConfigurationImpl parse(String xml) throws ParserException {
        return new DynamicConfigurationImpl(NLDataParser.parseFromXml(xml));
    }

    public DynamicConfigurationImpl(NLData root) {
        NLData redirects = root.get("redirects");
        // With no device element, get returns the undefined node, whose array is empty, so the
        // list stays empty; the same holds for version.
        for (NLData data : redirects.get("device").array()) {
            mDeviceRedirects.add(new RedirectImpl(data));
        }
        for (NLData data : redirects.get("version").array()) {
            mVersionRedirects.add(new RedirectImpl(data));
        }
        // A missing base element still gives an empty group with null id and name, because every
        // read goes through undefined nodes.
        mBase = options(root.get("base"));
        // A null parent gives the outer group a null id and name; each language element becomes an
        // inner group keyed by its id attribute, such as "en".
        mLanguages = groups(null, root.get("language"));
        mCountries = groups(null, root.get("country"));
        for (NLData testing : root.get("testing").array()) {
            // A testing element's own id and name label its group of groups, and its group
            // elements become the option groups inside it.
            mTestings.put(text(testing, "id"), groups(testing, testing.get("group")));
        }
    }

    /**
     * Groups keep document order; a repeated id replaces the earlier group's value while keeping
     * its first position, as LinkedHashMap.put does.
     */
    private static GroupImpl<Group<Option>> groups(NLData parent, NLData elements) {
        GroupImpl<Group<Option>> groups = new GroupImpl<Group<Option>>(text(parent, "id"), text(parent, "name"));
        for (NLData element : elements.array()) {
            groups.put(text(element, "id"), options(element));
        }
        return groups;
    }

    private static GroupImpl<Option> options(NLData element) {
        GroupImpl<Option> options = new GroupImpl<Option>(text(element, "id"), text(element, "name"));
        for (NLData option : element.get("option").array()) {
            // Options are keyed by nlid, so a repeated nlid keeps the later option.
            options.put(text(option, "nlid"), new OptionImpl(option));
        }
        return options;
    }

    /**
     * A null node gives null, and a missing key also gives null through the undefined node's
     * string value.
     */
    private static String text(NLData data, String key) {
        return data != null ? data.get(key).stringValue() : null;
    }

    @Override
    public List<DeviceRedirect> getDeviceRedirects() {
        return mDeviceRedirects;
    }

    @Override
    public List<VersionRedirect> getVersionRedirects() {
        return mVersionRedirects;
    }

    @Override
    public Group<Option> getBase() {
        return mBase;
    }

    @Override
    public Group<Group<Option>> getLanguages() {
        return mLanguages;
    }

    @Override
    public Group<Group<Option>> getCountries() {
        return mCountries;
    }

    @Override
    public Group<Group<Group<Option>>> getTestings() {
        return mTestings;
    }

    /**
     * A group is a map in document order that also carries the id and name of its element.
     */
    private static class GroupImpl<T> extends LinkedHashMap<String, T> implements Group<T> {

        private static final long serialVersionUID = 1L;

        private final String mId;
        private final String mName;

        GroupImpl(String id, String name) {
            mId = id;
            mName = name;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getName() {
            return mName;
        }
    }

    /**
     * Holds the option's node and reads each value from it on every call.
     */
    private static class OptionImpl implements Option {

        private final NLData mData;

        OptionImpl(NLData data) {
            mData = data;
        }

        @Override
        public String getNlid() {
            return text(mData, "nlid");
        }

        @Override
        public NLData getUrl() {
            return mData.get("url");
        }

        /**
         * Enabled unless it says "false".
         */
        @Override
        public boolean isEnabled() {
            // A missing enabled attribute reads as null, which is not "false", so the option
            // counts as enabled; "FALSE" in any case disables it.
            return !"false".equalsIgnoreCase(text(mData, "enabled"));
        }

        @Override
        public NLData getParams() {
            return mData.get("params");
        }
    }

    /**
     * One class serves both redirect kinds; a getter whose attribute the element lacks returns
     * null.
     */
    private static class RedirectImpl implements DeviceRedirect, VersionRedirect {

        private final NLData mData;

        RedirectImpl(NLData data) {
            mData = data;
        }

        @Override
        public String getUrl() {
            return text(mData, "url");
        }

        @Override
        public String getDevice() {
            return text(mData, "device");
        }

        @Override
        public String getDisplayName() {
            return text(mData, "displayName");
        }

        @Override
        public String getVersionExpression() {
            return text(mData, "versionExpression");
        }
    }
}
