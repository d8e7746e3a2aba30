package com.garlavo.framework.application.data;

import com.garlavo.framework.application.collection.NLData;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * DynamicConfiguration
 * <p/>
 * defines the methods to access to the dynamic configuration.
 */
public interface DynamicConfiguration {

    /**
     * dynamic configuration redirect
     * <p/>
     * defines the methods to access to the redirect data structures.
     */
    public interface Redirect {

        /**
         * gets the redirect url.
         *
         * @return the redirect url.
         */
        String getUrl();
    }

    /**
     * dynamic configuration device redirect
     * <p/>
     * defines the methods to access to the redirect data structures.
     */
    public interface DeviceRedirect extends Redirect {

        /**
         * gets the device.
         *
         * @return the device.
         */
        String getDevice();

        /**
         * gets the device display name.
         *
         * @return the device display name.
         */
        String getDisplayName();
    }

    /**
     * dynamic configuration version redirect
     * <p/>
     * defines the methods to access to the redirect data structures.
     */
    public interface VersionRedirect extends Redirect {

        /**
         * Case-sensitive marker prefix that turns a version expression into a regular expression.
         */
        public final static String PREFIX_REG = "REG";

        String getVersionExpression();
    }

    public interface Option {

        String getNlid();

        NLData getUrl();

        boolean isEnabled();

        NLData getParams();
    }

    public interface Group<T> extends Map<String, T> {

        String getId();

        String getName();
    }

    public static class RedirectParams {
        public String device;
        public String version;
        /**
         * Holds only trimmed, non-empty URLs, so " a " and "a" count as the same entry.
         */
        private final Set<String> mHistories = new HashSet<String>();

        public RedirectParams(String device, String version) {
            this.device = device;
            this.version = version;
        }

        public RedirectParams() {
            this(null, null);
        }

        /**
         * A null or blank URL is never reported as visited, so such redirects are never skipped.
         */
        public boolean containsHistory(String url) {
            if (url != null) {
                url = url.trim();
                if (url.length() != 0) {
                    return mHistories.contains(url);
                }
            }

            return false;
        }

        public RedirectParams addHistory(String url) {
            if (url != null) {
                url = url.trim();
                if (url.length() != 0) {
                    mHistories.add(url);
                }
            }

            return this;
        }

        public RedirectParams clearHistories() {
            mHistories.clear();

            return this;
        }
    }

    /**
     * helper class for dynamic configuration.
     */
    public static class Helper {

        /**
         * Static helpers only, so no instances.
         */
        private Helper() {
        }

        /**
         * gets the redirect url for the specified parameters.
         *
         * @param configuration the specified dynamic configuration.
         * @param params        the redirect parameters.
         * @return the redirect url for the specified parameters.
         */
        public static String getRedirectUrl(final DynamicConfiguration configuration, final RedirectParams params) {
            Redirect redirect = getRedirect(configuration, params);

            return redirect != null ? redirect.getUrl() : null;
        }

        /**
         * Device redirects are always tried before version redirects, and within each list the
         * first entry in list order wins. Entries whose URL is already in the params history are
         * skipped, so recording a followed URL makes the next call return the next candidate.
         * Returns null when configuration or params is null, or when nothing matches.
         */
        public static Redirect getRedirect(final DynamicConfiguration configuration, final RedirectParams params) {
            if (configuration != null) {
                if (params != null) {
                    if (params.device != null) {
                        String device = params.device.trim();

                        if (device.length() != 0) {
                            List<DeviceRedirect> deviceRedirects = configuration.getDeviceRedirects();

                            if (deviceRedirects != null) {
                                for (DeviceRedirect deviceRedirect : deviceRedirects) {
                                    // Exact, case-sensitive compare of the trimmed request device
                                    // against the entry's device, which is not trimmed.
                                    if (device.equals(deviceRedirect.getDevice())
                                            && !params.containsHistory(deviceRedirect.getUrl())) {
                                        return deviceRedirect;
                                    }
                                }
                            }
                        }
                    }

                    if (params.version != null) {
                        String version = params.version.trim();

                        // A blank version skips the version lookup entirely rather than matching
                        // an empty pattern.
                        if (version.length() != 0) {
                            List<VersionRedirect> versionRedirects = configuration.getVersionRedirects();

                            if (versionRedirects != null) {
                                for (VersionRedirect versionRedirect : versionRedirects) {
                                    if (matchVersion(versionRedirect.getVersionExpression(), version)
                                            && !params.containsHistory(versionRedirect.getUrl())) {
                                        return versionRedirect;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return null;
        }

        /**
         * matches the verison.
         *
         * @param pattern the pattern.
         * @param version the current version.
         * @return true if matched, otherwise false.
         */
        public static boolean matchVersion(final String pattern, final String version) {
            // A pattern starting with the case-sensitive "REG" is a regex: the rest is trimmed and
            // must match the whole version, so "REG 1\\.2\\..*" matches "1.2.5" but not "v1.2.5".
            // "REG" with nothing after it never matches. Any other pattern needs exact equality. A
            // null pattern throws.
            if (pattern.startsWith(VersionRedirect.PREFIX_REG)) {
                String expression = pattern.substring(VersionRedirect.PREFIX_REG.length()).trim();

                return expression.length() != 0 && Pattern.matches(expression, version);
            } else {
                return pattern.equals(version);
            }
        }
    }

    /**
     * gets the device redirection list.
     *
     * @return the device redirection list.
     */
    List<DeviceRedirect> getDeviceRedirects();

    /**
     * gets the version redirection list.
     *
     * @return the version redirection list.
     */
    List<VersionRedirect> getVersionRedirects();

    Group<Option> getBase();

    Group<Group<Option>> getLanguages();

    Group<Group<Option>> getCountries();

    Group<Group<Group<Option>>> getTestings();
}
