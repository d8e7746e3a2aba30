package com.garlavo.framework.application.collection;

import java.util.Map;

/**
 * A node of the generic data tree: an array, a dictionary, or a dynamic node holding a primitive,
 * a dictionary and peers at once. Lookups give an undefined node rather than null.
 */
public interface NLData {

    boolean isUndefined();

    int type();

    /**
     * gets the first child whose value at the key path matches.
     */
    NLData select(String keyPath, Object value, int valueContained);

    /**
     * whether the value at the key path (this node for a null path) equals the given value, or,
     * with valueContained non-zero, contains it as text. A null value only asks that the path
     * exists.
     */
    boolean contains(String keyPath, Object value, int valueContained);

    Object primitiveValue();

    String stringValue();

    NLData get(int index);

    int length();

    Iterable<NLData> array();

    void each(NLArrayIterator iterator);

    NLData get(String name);

    Iterable<String> keys();

    Iterable<NLData> values();

    Iterable<Map.Entry<String, NLData>> entries();

    void each(NLDictionaryIterator iterator);
}
