/*
 * Defines the common view of parsed content items and two comparators for ordering them in lists.
 * Implementations lazily build a ComputedValues that holds the start date, parsed once into epoch
 * milliseconds. Both comparators read only that cached value, so items whose date fails to parse
 * carry -1 and sort after every dated item. ContentTypeComparator is set up by chained put calls
 * before it is used for sorting.
 */
package com.garlavo.collegesports.bean.content;

import android.util.SparseIntArray;

import com.garlavo.framework.application.manager.DateManager;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public interface Content extends Serializable {

    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_VIDEO = 1;

    public String getId();

    public int getType();

    public String getTitle();

    public String getSportId();

    public String getStartDate();

    public String getFullImage();

    public String getThumbnailImage();

    public ComputedValues getComputedValues();

    class ComputedValues {
        public long startDateTimeMillis;

        public ComputedValues(Content content) {
            // A null result from the parse is stored as -1, so the comparators still get a number
            // to compare.
            Date date = DateManager.NLDates.parse(content.getStartDate(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
            startDateTimeMillis = date != null ? date.getTime() : -1;
        }
    }

    class ContentDateComparator implements Comparator<Content> {
        @Override
        public int compare(Content lhs, Content rhs) {
            long ltm = lhs.getComputedValues().startDateTimeMillis;
            long rtm = rhs.getComputedValues().startDateTimeMillis;

            // The order is reversed: lhs at 1000 and rhs at 2000 gives 1, so the later item sorts
            // first (newest first).
            return ltm < rtm ? 1 : (ltm == rtm ? 0 : -1);
        }
    }

    class ContentTypeComparator implements Comparator<Content> {
        public static final int MAX_LEVEL = Integer.MAX_VALUE;
        private final SparseIntArray mLevels;

        public ContentTypeComparator() {
            mLevels = new SparseIntArray();
        }

        /**
         * Lower levels sort earlier. MAX_LEVEL is refused so that it stays reserved for types that
         * were never put. Returns this so calls can chain, as in put(TYPE_VIDEO,
         * 0).put(TYPE_ARTICLE, 1).
         */
        public ContentTypeComparator put(int type, int level) throws IllegalArgumentException {
            if (level < 0 || level >= MAX_LEVEL) {
                throw new IllegalArgumentException("Level MUST in [0, " + MAX_LEVEL + ").");
            }

            mLevels.put(type, level);

            return this;
        }

        @Override
        public int compare(Content lhs, Content rhs) {
            int ll = getLevel(lhs);
            int rl = getLevel(rhs);

            // Equal levels, including two unregistered types, fall back to newest-first by start
            // time.
            if (ll == rl) {
                long ltm = lhs.getComputedValues().startDateTimeMillis;
                long rtm = rhs.getComputedValues().startDateTimeMillis;

                return ltm < rtm ? 1 : (ltm == rtm ? 0 : -1);
            } else {
                // With videos at 0 and articles at 1, comparing a video against an article gives
                // -1, so the video comes first.
                return ll < rl ? -1 : 1;
            }
        }

        private int getLevel(Content content) {
            return mLevels.get(content.getType(), MAX_LEVEL);
        }

    }
}
