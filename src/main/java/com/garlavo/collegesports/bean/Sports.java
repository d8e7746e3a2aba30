/*
 * Parser-filled beans for the sports feed; each sport element becomes a Sport, and AutoFill keys
 * map the underscore element names onto fields. Beside the feed values, a Sport carries two things
 * that only code sets: the all flag for an entry standing for every sport, and ComputedValues
 * holding drawable resource ids. The setters let code build or change sports, such as that
 * synthetic entry, without going through the parser.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * The sports of the sports feed.
 */
public class Sports implements CommonParser.IXMLObject
{

    @AutoFill(key = "sport")
    private Sport[] sports;

    public Sport[] getSports()
    {
        return sports;
    }

    /**
     * Replaces the array held, without copying it.
     */
    public void setSports(Sport[] sports)
    {
        this.sports = sports;
    }

    public static class Sport implements CommonParser.IXMLObject
    {

        private String id;
        private String key;
        private String name;
        @AutoFill(key = "menu_name")
        private String menuName;
        @AutoFill(key = "male_female")
        private String maleFemale;
        @AutoFill(key = "tiny_abbr")
        private String tinyAbbr;
        /**
         * Kept as the text the feed gives rather than parsed to a boolean; isNumbered reads it.
         */
        private String numbered;
        /**
         * Defaults to false; setAll is how code marks the entry that stands for every sport.
         */
        private boolean all;
        /**
         * Null until code sets it, so readers of a parsed sport must allow for its absence.
         */
        private ComputedValues computedValues;

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getKey()
        {
            return key;
        }

        public void setKey(String key)
        {
            this.key = key;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getMenuName()
        {
            return menuName;
        }

        public void setMenuName(String menuName)
        {
            this.menuName = menuName;
        }

        public String getMaleFemale()
        {
            return maleFemale;
        }

        public void setMaleFemale(String maleFemale)
        {
            this.maleFemale = maleFemale;
        }

        public String getTinyAbbr()
        {
            return tinyAbbr;
        }

        public void setTinyAbbr(String tinyAbbr)
        {
            this.tinyAbbr = tinyAbbr;
        }

        /**
         * Whether the sport's players carry numbers, "true" in the feed.
         */
        public boolean isNumbered()
        {
            // equalsIgnoreCase returns false for a null argument, so an absent numbered element
            // means not numbered. For example, "TRUE" gives true and "yes" gives false.
            return "true".equalsIgnoreCase(numbered);
        }

        /**
         * Whether this is the synthetic entry that stands for every sport.
         */
        public boolean isAll()
        {
            return all;
        }

        public void setAll(boolean all)
        {
            this.all = all;
        }

        public ComputedValues getComputedValues()
        {
            return computedValues;
        }

        public void setComputedValues(ComputedValues computedValues)
        {
            this.computedValues = computedValues;
        }

        /**
         * The drawables resolved for the sport.
         */
        public static class ComputedValues
        {

            /**
             * Resource ids of the sport's icon and background drawables. Each is 0 until set, and
             * 0 is never a valid resource id.
             */
            public int icon;
            public int background;
        }
    }
}
