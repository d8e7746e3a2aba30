/*
 * A string-keyed data node backed by a HashMap that only put() creates. Every read passes false,
 * so no map is allocated until the first put. Lookups of missing or null values return
 * generateUndefined() instead of null, and keys(), values() and entries() fall back to the EMPTY_
 * constants when no map exists.
 */
package com.garlavo.framework.application.collection;

import java.util.HashMap;
import java.util.Map;

public class NLMutableDictionaryImpl extends NLDataImpl implements NLMutableDictionary {

    protected Map<String, NLData> mDictionary;

    protected Map<String, NLData> getDictionary(boolean create) {
        Map<String, NLData> dictionary = mDictionary;
        if(dictionary == null && create) {
            dictionary = new HashMap<String, NLData>();
            mDictionary = dictionary;
        }

        return dictionary;
    }

    @Override
    public boolean isUndefined() {
        return false;
    }

    @Override
    public int type() {
        return 4;
    }

    @Override
    public NLData select(String keyPath, Object value, int valueContained) {
        Map<String, NLData> dictionary = getDictionary(false);
        if(dictionary != null) {
            // HashMap iteration order is not defined, so when several values match, the one
            // returned need not be the first one inserted.
            for(NLData data : dictionary.values()) {
                if(data != null && data.contains(keyPath, value, valueContained)) {
                    return data;
                }
            }
        }
        return generateUndefined();
    }

    @Override
    public String toString() {
        Map<String, NLData> dictionary = getDictionary(false);
        return dictionary != null ? dictionary.toString() : "{}";
    }

    @Override
    public NLData get(String name) {
        NLData data = null;
        Map<String, NLData> dictionary = getDictionary(false);
        if(dictionary != null) {
            data = dictionary.get(name);
        }
        return data != null ? data : generateUndefined();
    }

    @Override
    public Iterable<String> keys() {
        Map<String, NLData> dictionary = getDictionary(false);
        // keySet(), values() and entrySet() are live views of the map, so later put() calls show
        // through iterables already handed out.
        Iterable<String> keys = dictionary != null ? dictionary.keySet() : null;
        return keys != null ? keys : EMPTY_KEYS;
    }

    @Override
    public Iterable<NLData> values() {
        Map<String, NLData> dictionary = getDictionary(false);
        Iterable<NLData> values = dictionary != null ? dictionary.values() : null;
        return values != null ? values : EMPTY_VALUES;
    }

    @Override
    public Iterable<Map.Entry<String, NLData>> entries() {
        Map<String, NLData> dictionary = getDictionary(false);
        Iterable<Map.Entry<String, NLData>> entries = dictionary != null ? dictionary.entrySet() : null;
        return entries != null ? entries : EMPTY_ENTRIES;
    }

    @Override
    public void each(NLDictionaryIterator iterator) {
        Map<String, NLData> dictionary = getDictionary(false);
        NLData data;
        if(dictionary != null) {
            // Entries come in HashMap order, and a null value is passed on as the undefined node.
            // A false return from the iterator stops the walk.
            for(Map.Entry<String, NLData> entry : dictionary.entrySet()) {
                data = entry.getValue();
                if(data == null) {
                    data = generateUndefined();
                }
                if(!iterator.on(entry.getKey(), data)) {
                    break;
                }
            }
        }
    }

    @Override
    public void put(String name, NLData child) {
        Map<String, NLData> dictionary = getDictionary(true);
        // A second put with the same name replaces the earlier child, unlike the dynamic node,
        // which collects such children as peers.
        dictionary.put(name, child);
    }
}
