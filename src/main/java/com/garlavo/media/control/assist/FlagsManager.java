package com.garlavo.media.control.assist;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out single-bit flags in call order, optionally under a name, so that tags can refer to
 * the flags by name.
 */
public class FlagsManager {

    private final Map<String, Integer> mNamedFlags = new HashMap<>();

    private int mCount;

    public int next() {
        return 1 << mCount++;
    }

    public int next(String name) {
        final int flag = next();
        mNamedFlags.put(name, flag);
        return flag;
    }

    /**
     * The flags of the given names, with any leading '^' dropped; unknown names add nothing.
     */
    private int get(String[] names) {
        int flags = 0;
        if (names != null) {
            for (String name : names) {
                final Integer flag = mNamedFlags.get(name.startsWith("^") ? name.substring(1) : name);
                if (flag != null) {
                    flags |= flag;
                }
            }
        }
        return flags;
    }

    /**
     * A tag's condition on the flags: any of its "on" flags set (or none listed) and none of its
     * "off" flags set, negated when reversed. For example "[playing]" holds while playing,
     * "[loading, buffering]" while either, "[playback, ^live]" in playback of a non-live media and
     * "^[error]" outside the error state.
     */
    public static class FlagsPair {

        private final int mOn;

        private final int mOff;

        private final boolean mReverse;

        public FlagsPair(FlagsManager manager, TagsParser.TagsValue value) {
            mOn = manager.get(value.on);
            mOff = manager.get(value.off);
            mReverse = value.reverse;
        }

        /**
         * True when the mask holds one of this condition's flags; a mask of -1 always counts.
         */
        public boolean changed(int changedMask) {
            return changedMask == -1 || ((mOn | mOff) & changedMask) != 0;
        }

        public boolean matches(int flags) {
            final boolean matches = (mOn == 0 || (flags & mOn) != 0) && (flags & mOff) == 0;
            return matches != mReverse;
        }
    }
}
