/*
 * Defaults that treat a node as holding nothing: lookups by index, name or selection return the
 * shared undefined node, lengths are zero, iterations are empty, and visitors are never called.
 * Primitive and string values are null. A subclass overrides only what it holds. contains walks a
 * dotted key path through get, so a missing step yields the undefined node rather than null and
 * ends the check as false.
 */
package com.garlavo.framework.application.collection;

import java.util.Collections;
import java.util.Map;

/**
 * Defaults for the data nodes: a node answers undefined or empty for what it does not hold.
 */
public abstract class NLDataImpl implements NLData {

    protected static final Iterable<NLData> EMPTY_ARRAY = Collections.<NLData>emptyList();
    protected static final Iterable<String> EMPTY_KEYS = Collections.<String>emptyList();
    protected static final Iterable<NLData> EMPTY_VALUES = Collections.<NLData>emptyList();
    protected static final Iterable<Map.Entry<String, NLData>> EMPTY_ENTRIES = Collections.<Map.Entry<String, NLData>>emptyList();

    /**
     * The single undefined node, with type -1; it inherits these defaults, so every lookup on it
     * returns itself and chains of get never reach null.
     */
    private static final NLData UNDEFINED = new NLDataImpl() {
        @Override
        public boolean isUndefined() {
            return true;
        }

        @Override
        public int type() {
            return -1;
        }

        @Override
        public String toString() {
            return "undefined";
        }
    };

    protected NLData generateUndefined() {
        return UNDEFINED;
    }

    @Override
    public NLData select(String keyPath, Object value, int valueContained) {
        return generateUndefined();
    }

    @Override
    public boolean contains(String keyPath, Object value, int valueContained) {
        NLData data = this;
        // A null or empty path checks this node itself; for "a.b" the walk is get("a") then
        // get("b").
        if (keyPath != null && keyPath.length() != 0) {
            for (String key : keyPath.split("\\.")) {
                data = data.get(key);
            }
        }
        if (data.isUndefined()) {
            return false;
        }
        if (value == null) {
            return true;
        }
        String text = data.stringValue();
        String expected = String.valueOf(value);
        // Example: with text "Big Ten" and value "Ten", valueContained 1 gives true and 0 gives
        // false, since the whole text must equal "Ten"; a non-string value is compared by its
        // String.valueOf text.
        return valueContained != 0 ? text != null && text.contains(expected) : expected.equals(text);
    }

    @Override
    public Object primitiveValue() {
        return null;
    }

    @Override
    public String stringValue() {
        Object value = primitiveValue();
        return value != null ? value.toString() : null;
    }

    @Override
    public NLData get(int index) {
        return generateUndefined();
    }

    @Override
    public int length() {
        return 0;
    }

    @Override
    public Iterable<NLData> array() {
        return EMPTY_ARRAY;
    }

    @Override
    public void each(NLArrayIterator iterator) {
    }

    @Override
    public NLData get(String name) {
        return generateUndefined();
    }

    @Override
    public Iterable<String> keys() {
        return EMPTY_KEYS;
    }

    @Override
    public Iterable<NLData> values() {
        return EMPTY_VALUES;
    }

    @Override
    public Iterable<Map.Entry<String, NLData>> entries() {
        return EMPTY_ENTRIES;
    }

    @Override
    public void each(NLDictionaryIterator iterator) {
    }
}
