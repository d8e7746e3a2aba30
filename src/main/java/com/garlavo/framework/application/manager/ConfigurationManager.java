package com.garlavo.framework.application.manager;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.framework.BaseConstants;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.collection.NLData;
import com.garlavo.framework.application.data.DynamicConfiguration;
import com.garlavo.framework.application.data.impl.DefaultParams;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the applied dynamic configuration and answers its options by nlid: urls with their
 * {name} placeholders filled, and params by a dotted key path. An option of the device's country
 * group wins over one of its language group, which wins over the base group.
 */
public class ConfigurationManager extends BaseManager
{

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");

    private volatile DynamicConfiguration mConfiguration;

    /**
     * Global values for the placeholders, such as the current sport id.
     */
    private final Map<String, String> mCustomParams = new ConcurrentHashMap<String, String>();

    public static ConfigurationManager getDefault()
    {
        return (ConfigurationManager) NLManagers.getManager(BaseConstants.MANAGER_CONFIGURATION);
    }

    public void setConfiguration(DynamicConfiguration configuration)
    {
        mConfiguration = configuration;
    }

    public void putCustomParam(String name, String value)
    {
        if (value == null)
        {
            mCustomParams.remove(name);
        }
        else
        {
            mCustomParams.put(name, value);
        }
    }

    /**
     * The configuration feed that the launch starts from.
     */
    public String getDynamicConfigurationFeed()
    {
        return getResources().getString(R.string.app_configuration_feed);
    }

    public DynamicConfiguration.Option getOption(String nlid)
    {
        DynamicConfiguration configuration = mConfiguration;
        if (configuration == null || nlid == null)
        {
            return null;
        }
        Locale locale = Locale.getDefault();
        DynamicConfiguration.Option option = find(configuration.getCountries(), locale.getCountry(), nlid);
        if (option == null)
        {
            option = find(configuration.getLanguages(), locale.getLanguage(), nlid);
        }
        if (option == null && configuration.getBase() != null)
        {
            option = configuration.getBase().get(nlid);
        }
        return option;
    }

    private static DynamicConfiguration.Option find(DynamicConfiguration.Group<DynamicConfiguration.Group<DynamicConfiguration.Option>> groups, String id, String nlid)
    {
        if (groups != null && id != null && id.length() != 0)
        {
            DynamicConfiguration.Group<DynamicConfiguration.Option> group = groups.get(id);
            if (group != null)
            {
                return group.get(nlid);
            }
        }
        return null;
    }

    /**
     * The param at a dotted key path, such as "notInStadiumMessage.line1"; null when the option
     * or any step of the path is missing.
     */
    public String getParam(String nlid, String keyPath)
    {
        DynamicConfiguration.Option option = getOption(nlid);
        if (option == null || keyPath == null)
        {
            return null;
        }
        NLData data = option.getParams();
        for (String key : keyPath.split("\\."))
        {
            if (data == null || data.isUndefined())
            {
                return null;
            }
            data = data.get(key);
        }
        return data == null || data.isUndefined() ? null : data.stringValue();
    }

    public String getUrl(String nlid)
    {
        return getUrl(nlid, null);
    }

    /**
     * The option's url with each {name} taken from the given params (one given as null fills
     * nothing), else from the custom params; a placeholder with neither stays as it is. Null when
     * the option has no url.
     */
    public String getUrl(String nlid, DefaultParams params)
    {
        DynamicConfiguration.Option option = getOption(nlid);
        NLData data = option != null ? option.getUrl() : null;
        String url = data == null || data.isUndefined() ? null : data.stringValue();
        if (url == null)
        {
            return null;
        }
        Matcher matcher = PLACEHOLDER.matcher(url);
        StringBuffer result = new StringBuffer();
        while (matcher.find())
        {
            String name = matcher.group(1);
            String value = params != null ? params.get(name) : null;
            if (value == null)
            {
                value = params != null && params.has(name) ? "" : mCustomParams.get(name);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Static access to the default configuration manager.
     */
    public static class NLConfigurations
    {

        private NLConfigurations()
        {
        }

        public static void putCustomParam(String name, String value)
        {
            getDefault().putCustomParam(name, value);
        }

        public static String getUrl(String nlid)
        {
            return getDefault().getUrl(nlid);
        }

        public static String getUrl(String nlid, DefaultParams params)
        {
            return getDefault().getUrl(nlid, params);
        }

        public static String getParam(String nlid, String key)
        {
            return getDefault().getParam(nlid, key);
        }

        public static String getDynamicConfigurationFeed()
        {
            return getDefault().getDynamicConfigurationFeed();
        }

        public static class NLParams
        {

            private NLParams()
            {
            }

            public static DefaultParams put(String key, String value)
            {
                return new DefaultParams().put(key, value);
            }
        }
    }
}
