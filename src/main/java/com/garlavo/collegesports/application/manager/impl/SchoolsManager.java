/*
 * Maps school names to school ids and builds school logo URLs. setSchools replaces the map from a
 * plist of name-to-id entries, storing each under a normalized key. findSchool therefore matches
 * names that differ in case, spacing, hyphens, apostrophes, periods, some other characters, or
 * parenthesized text. getSchoolLogo resolves a missing id from a team name and then fills the logo
 * feed URL from configuration.
 */
package com.garlavo.collegesports.application.manager.impl;

import android.app.Application;
import android.text.TextUtils;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.CSBaseManager;
import com.garlavo.collegesports.bean.collection.SimplePList;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.data.impl.DefaultParams;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SchoolsManager extends CSBaseManager
{

    /**
     * Maps normalized name to trimmed id. It is created in onCreate, so setSchools and findSchool
     * need onCreate to have run first.
     */
    private Map<String, String> mSchools;

    public static SchoolsManager getDefault()
    {
        return (SchoolsManager) BaseManager.NLManagers.getManager(CSConstants_Common.MANAGER_SCHOOLS);
    }

    public SchoolsManager()
    {
    }

    @Override
    protected void onCreate(Application application)
    {
        super.onCreate(application);
        mSchools = new HashMap<String, String>();
    }

    public void setSchools(SimplePList raw)
    {
        Map<String, String> schools = mSchools;
        schools.clear();
        if (raw != null)
        {
            String value;
            for (Map.Entry<String, String> entry : raw.entrySet())
            {
                value = entry.getValue();
                if (value != null)
                {
                    value = value.trim();
                }
                // Names that normalize to the same key overwrite each other, last one wins. Names
                // that are blank or normalize to nothing all share the null key, which HashMap
                // allows.
                schools.put(generateKey(entry.getKey()), value);
            }
        }
    }

    public String findSchool(String name)
    {
        // An unknown name gives "" rather than null. A null or blank name has a null key, so it
        // finds an entry only if setSchools stored one under null.
        String id = mSchools.get(generateKey(name));
        return id == null ? "" : id;
    }

    // Normalizes a school name into a lookup key: punctuation and parenthesized parts
    // become spaces, whitespace is collapsed and the result is lower-cased.
    private static String generateKey(String name)
    {
        String key = null;
        if (name != null && (name = name.trim()).length() != 0)
        {
            // "St. Mary's (CA)" becomes "St  Mary s  " after the replacements, then "st mary s"
            // after collapsing, lower-casing and trimming.
            key = name.replaceAll("[-\ufffd\ufffd\ufffd\ufffd'.]|\\(.*\\)", " ").replaceAll("\\s+", " ").toLowerCase(Locale.US).trim();
            if (key.length() == 0)
            {
                key = null;
            }
        }
        return key;
    }

    public enum LogoSize {
        BIG,
        SMALL
    }

    public String getSchoolLogo(String schoolID, String teamName, LogoSize size) {
        // A team name is used only when no id is given. If it equals the configured teamName
        // setting, the configured websiteName is looked up instead; otherwise the team name itself
        // is looked up.
        if(TextUtils.isEmpty(schoolID) && !TextUtils.isEmpty(teamName)) {
            String websiteName = ConfigurationManager.getDefault().getParam("nl.app.settings", "teamName");
            String schoolName = teamName.equals(websiteName) ?
                    ConfigurationManager.getDefault().getParam("nl.app.settings", "websiteName") : teamName;
            // A name that is not found leaves schoolID as "", and the URL is still built with it.
            schoolID = SchoolsManager.getDefault().findSchool(schoolName);
        }
        return getSchoolLogoUrlById(schoolID, size == LogoSize.BIG ? "bigSize" : "smallSize");
    }

    private String getSchoolLogoUrlById(final String schoolId, final String size){
        // Fills the NLID_FEED_SCHOOL_LOGO URL with the configured size value, the schoolId, and a
        // logoSuffix read from the parameter "styleSchools." + id, so id 123 reads
        // styleSchools.123.
        return ConfigurationManager.NLConfigurations.getUrl(CSConstants_Common.NLID_FEED_SCHOOL_LOGO, new DefaultParams()
        {
            @Override
            protected void initialize()
            {
                put("size",
                        ConfigurationManager.NLConfigurations.getParam(CSConstants_Common.NLID_FEED_SCHOOL_LOGO, size));
                put("schoolId", schoolId);
                put("logoSuffix", ConfigurationManager.NLConfigurations.getParam(CSConstants_Common.NLID_FEED_SCHOOL_LOGO, "styleSchools." + schoolId));
            }
        });
    }

}
