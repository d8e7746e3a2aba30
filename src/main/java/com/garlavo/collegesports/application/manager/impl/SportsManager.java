/*
 * Keeps the list of sports and the user's current sport, and resolves each sport's icon and
 * background drawables. setSports builds the list with a synthetic all-sports entry first. The
 * current sport id is saved in shared preferences and copied into the configuration's sportId
 * custom parameter at start-up and on every change. Icon and background ids are computed on first
 * request from three XML plists loaded in onCreate. These plists map a sport key or tiny
 * abbreviation to a drawable name, and the resulting ids are cached on the Sport object.
 */
package com.garlavo.collegesports.application.manager.impl;

import android.app.Application;
import android.content.res.Resources;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.CSBaseSettingsManager;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.Sports.Sport;
import com.garlavo.collegesports.bean.Sports.Sport.ComputedValues;
import com.garlavo.collegesports.bean.collection.SimplePList;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class SportsManager extends CSBaseSettingsManager
{

    /**
     * Custom configuration parameter that carries the current sport id; it is set in onPostCreate
     * and in setCurrentSport.
     */
    public static final String PARAM_SPORT = "sportId";

    private List<Sport> mSports;

    /**
     * The three plists are read in order in onCreate. A load failure leaves that plist and any
     * after it null, and lookups against a null plist give no drawable, so the defaults are used.
     */
    private SimplePList mSportsBackground;

    private SimplePList mSportsTinyAbbrIcon;

    private SimplePList mSportsKeyIcon;

    public static SportsManager getDefault()
    {
        return (SportsManager) BaseManager.NLManagers.getManager(CSConstants_Common.MANAGER_SPORTS);
    }

    public SportsManager()
    {
    }

    @Override
    protected void onCreate(Application application)
    {
        super.onCreate(application);
        try
        {
            mSportsBackground = SimplePList.from(application.getResources().getXml(R.xml.app_sport_background_images));
            mSportsTinyAbbrIcon = SimplePList.from(application.getResources().getXml(R.xml.app_sport_tiny_abbr_icon_images));
            mSportsKeyIcon = SimplePList.from(application.getResources().getXml(R.xml.app_sport_key_icon_images));
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(Application application)
    {
        super.onPostCreate(application);
        // Publishes the saved sport id right after creation, so the parameter is set from start-up
        // and not only after setCurrentSport.
        ConfigurationManager.NLConfigurations.putCustomParam(PARAM_SPORT, getCurrentSport());
    }

    public int getIcon(String id)
    {
        return getIcon(findSport(id));
    }

    public int getIcon(Sport sport)
    {
        // The default is kept when sport is null or unknown, or when its computed icon is 0
        // because no matching drawable exists; getBackground follows the same rule.
        int result = R.drawable.item_sport_icon_default;

        ComputedValues computedValues = getComputedValues(sport);
        if (computedValues != null)
        {
            if(computedValues.icon != 0){
                result = computedValues.icon;
            }
        }

        return result;
    }

    public int getBackground(String id)
    {
        return getBackground(findSport(id));
    }

    public int getBackground(Sport sport)
    {
        int result = R.drawable.item_sport_background_default;
        ComputedValues computedValues = getComputedValues(sport);
        if (computedValues != null)
        {
            if(computedValues.background != 0){
                result = computedValues.background;
            }
        }

        return result;
    }

    public void setSports(Sports raw)
    {
        List<Sport> sports = new ArrayList<Sport>();
        // The all-sports entry always comes first, with id "", so findSport("") and the default
        // current sport resolve to it. A null raw or a null array still gives a list holding just
        // this entry.
        sports.add(generateAll());
        if (raw != null)
        {
            Sport[] array = raw.getSports();
            if (array != null)
            {
                for (Sport item : array)
                {
                    sports.add(item);
                }
            }
        }
        // The list is replaced whole rather than changed in place, so a list returned earlier by
        // getSports is left as it was.
        mSports = sports;
    }

    public List<Sport> getSports()
    {
        // Null until setSports has run.
        return mSports;
    }

    public Sport findSport(String id)
    {
        Sport sport = null;
        if (id == null)
        {
            return null;
        }

        // Only the argument is trimmed; each sport's id is compared as stored, and the first match
        // wins.
        id = id.trim();
        List<Sport> sports = mSports;
        if (sports != null)
        {
            for (Sport item : sports)
            {
                if (id.equals(item.getId()))
                {
                    sport = item;
                    break;
                }
            }
        }

        return sport;
    }

    public Sport findCurrentSport()
    {
        return findSport(getCurrentSport());
    }

    public String getCurrentSport()
    {
        // The default "" selects the all-sports entry.
        String id = getSharedPreferences().getString(CSConstants_Common.SETTINGS_SPORT_ID, "");
        if (id == null)
        {
            id = "";
        }
        return id;
    }

    public boolean setCurrentSport(String id)
    {
        if (id == null)
        {
            id = "";
        }
        // Publishes the id to configuration before saving it. The parameter is set even if commit
        // fails, and the return value is commit's result.
        ConfigurationManager.NLConfigurations.putCustomParam(PARAM_SPORT, id);
        return getSharedPreferences().edit().putString(CSConstants_Common.SETTINGS_SPORT_ID, id).commit();
    }

    private ComputedValues getComputedValues(Sport sport)
    {
        ComputedValues result = null;
        if (sport != null)
        {
            // Values are computed once per Sport object and then cached on it. The all-sports
            // entry already carries values set in generateAll, so it is never computed.
            result = sport.getComputedValues();
            if (result == null)
            {
                result = generateComputedValues(sport);
                sport.setComputedValues(result);
            }
        }
        return result;
    }

    private Sport generateAll()
    {
        Resources resources = getResources();
        Sport sport = new Sport();
        sport.setAll(true);
        sport.setId("");
        sport.setKey("ALL");
        sport.setMenuName("athletics");
        sport.setMaleFemale("");
        sport.setName(resources.getString(R.string.SPORT_ALL_NAME));
        sport.setTinyAbbr(resources.getString(R.string.SPORT_ALL_TINY_ABBR));

        ComputedValues computedValues = new ComputedValues();
        computedValues.icon = R.drawable.item_sport_icon_athletics;

        computedValues.background = R.drawable.item_sport_background_athletics;
        sport.setComputedValues(computedValues);
        return sport;
    }

    private ComputedValues generateComputedValues(Sport sport)
    {
        Resources resources = getResources();
        String packageName = getApplication().getPackageName();

        ComputedValues computedValues = new ComputedValues();
        // A missing mapping gives a null key, so generateDrawable returns 0 and the public getters
        // fall back to the defaults.
        computedValues.icon = generateDrawable(resources, packageName, "item_sport_icon_", generateSportIcon(sport));
        computedValues.background = generateDrawable(resources, packageName, "item_sport_background_",
                generateSportBackground(sport));

        return computedValues;
    }

    private String generateSportIcon(Sport sport)
    {
        String flag = ConfigurationManager.getDefault().getParam(CSConstants_Common.NLID_FEED_SPROTS, "useSportKey");
        // Only the text "true", in any case, selects the key-based map; a missing or different
        // value uses the tiny abbreviation.
        return "true".equalsIgnoreCase(flag) ? generateSportIconBySportKey(sport) : generateSportIconByTinyAbbr(sport);
    }

    private String generateSportIconBySportKey(Sport sport)
    {
        String result = null;
        if(mSportsKeyIcon != null){
            String key = sport.getKey();
            key = key.trim();
            result = mSportsKeyIcon.get(key);
        }
        return result;
    }

    private String generateSportIconByTinyAbbr(Sport sport)
    {
        String result = null;
        // A sport without a tiny abbreviation has no icon entry, like one without a background.
        if(mSportsTinyAbbrIcon != null && sport.getTinyAbbr() != null){
            String tinyAbbr;
            tinyAbbr = sport.getTinyAbbr();
            // The tiny abbreviation " M-BB (W) " becomes "MBBW": it is trimmed, then spaces,
            // parentheses and hyphens are removed, and the result is upper-cased.
            tinyAbbr = tinyAbbr.trim().replaceAll(" ", "").replaceAll("[\\(\\)-]", "")
                    .toUpperCase(Locale.US);
            result = mSportsTinyAbbrIcon.get(tinyAbbr);
        }
        return result;
    }

    private String generateSportBackground(Sport sport)
    {
        String result = null;
        if(mSportsBackground != null){
            String abbr = sport.getTinyAbbr();
            if (abbr != null && (abbr = abbr.trim()).length() != 0)
            {
                // Only spaces are removed here, unlike the icon lookup, so "M-BB" stays "M-BB". A
                // blank mapped value counts as no mapping.
                abbr = abbr.replace(" ", "").toUpperCase(Locale.US);
                result = mSportsBackground.get(abbr);
                if (result != null && (result = result.trim()).length() == 0)
                {
                    result = null;
                }
            }
        }
        return result;
    }

    // Resolves a drawable resource id from prefix + normalized key; 0 when there is no key
    private static final int generateDrawable(Resources resources, String packageName, String prefix, String key)
    {
        // Prefix item_sport_icon_ and key "Men Soccer" give item_sport_icon_men_soccer.
        // getIdentifier returns 0 when no such drawable exists.
        if (key != null && (key = key.trim().toLowerCase(Locale.US).replace(" ", "_")).length() != 0)
        {
            return resources.getIdentifier(prefix + key, "drawable", packageName);
        }
        return 0;
    }

    public static boolean isNumbered(Sport sport){
        // A null sport counts as not numbered.
        return sport != null && sport.isNumbered();
    }

}
