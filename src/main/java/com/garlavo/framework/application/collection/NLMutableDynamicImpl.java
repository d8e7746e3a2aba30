/*
 * A data node that can be a primitive value, a list and a dictionary at once, with each part
 * created lazily. When its list exists, the node sits at index 0 and peers added by peer() follow
 * it. So a single value reads as a one-element array, and repeated values build an array behind
 * it. put() relies on this: a second child under a name that already holds a dynamic node becomes
 * that node's peer instead of replacing it. Reads pass false to the getters so they allocate
 * nothing, except array(), which creates the list.
 */
package com.garlavo.framework.application.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NLMutableDynamicImpl extends NLDataImpl implements NLMutableDynamic {

    protected Map<String, NLData> mDictionary;
    protected List<NLData> mArray;
    /**
     * Holds whatever set() stores, and primitiveValue() returns it unchanged.
     */
    protected Object mPrimitive;

    protected List<NLData> getArray(boolean create) {
        List<NLData> array = mArray;
        if(array == null && create) {
            array = new ArrayList<NLData>();
            mArray = array;
            // this node itself is the first element of its own array
            array.add(this);
        }

        return array;
    }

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
        return 0;
    }

    @Override
    public NLData select(String keyPath, Object value, int valueContained) {
        // This node is tested first, since it sits at index 0 of the array. Peers come next, then
        // dictionary values; a null entry is skipped, as each() skips it.
        List<NLData> array = getArray(false);
        // Without a list this node itself is not tested, and only dictionary values are searched.
        if(array != null) {
            for(NLData data : array) {
                if(data != null && data.contains(keyPath, value, valueContained)) {
                    return data;
                }
            }
        }

        // Dictionary values come in HashMap order, so when several match, the one returned is not
        // fixed.
        Map<String, NLData> dictionary = getDictionary(false);
        if(dictionary != null) {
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
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        boolean gotten = false;

        // primitive
        String primitive = stringValue();
        if(primitive != null) {
            sb.append("@primitive=\"");
            sb.append(primitive);
            sb.append('"');

            gotten = true;
        }

        // array
        List<NLData> array = getArray(false);
        // The array always holds at least this node, so it is printed only when real peers exist,
        // and only the peers are printed, since printing this node again would never end.
        if(array != null && array.size() > 1) {
            if(gotten) {
                sb.append(",");
            }

            sb.append("@array=");
            // subList(1, size) skips index 0. For example, a list [this, b, c] prints as [b, c].
            sb.append(array.subList(1, array.size()));

            gotten = true;
        }

        // dictionary
        Map<String, NLData> dictionary = getDictionary(false);
        // The map prints through HashMap.toString, which calls toString() on each child node.
        if(dictionary != null) {
            if(gotten) {
                sb.append(",");
            }

            sb.append("@dictionary=");
            sb.append(dictionary);
        }

        sb.append('}');

        return sb.toString();
    }

    @Override
    public Object primitiveValue() {
        return mPrimitive;
    }

    @Override
    public void set(Object value) {
        mPrimitive = value;
    }

    @Override
    public NLData get(int index) {
        NLData data = null;
        List<NLData> array = getArray(false);
        if(array != null) {
            if(index >= 0 && index < array.size()) {
                data = array.get(index);
            }
        } else if(index == 0) {
            data = this;
        }

        return data != null ? data :generateUndefined();
    }

    @Override
    public int length() {
        List<NLData> array = getArray(false);
        // The result is one, not zero, with no list, since the node alone counts as a
        // single-element array.
        return array != null ? array.size() : 1;
    }

    @Override
    public Iterable<NLData> array() {
        // Unlike other reads, this creates the list, holding just this node, so iteration always
        // yields at least this node. toString still omits the list until a peer is added.
        return getArray(true);
    }

    @Override
    public void each(NLArrayIterator iterator) {
        List<NLData> array = getArray(false);
        if(array != null) {
            int index = 0;
            for(NLData data : array) {
                if(data == null) {
                    data = generateUndefined();
                }
                if(!iterator.on(index++, data)) {
                    break;
                }
            }
        } else {
            // With no list, the node is passed alone at index 0 and the iterator's return value is
            // unused.
            iterator.on(0, this);
        }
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
        Iterable<String> keys = dictionary != null ? dictionary.keySet() :null;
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
        NLData data = dictionary.get(name);
        // Worked case: put("a", x) with x dynamic, then put("a", y). Now get("a") is still x,
        // x.length() is 2 and x.get(1) is y. A non-dynamic existing value, or no value at all, is
        // simply replaced by child.
        if(!(data instanceof NLMutableDynamic)) {
            dictionary.put(name, child);
        } else {
            ((NLMutableDynamic) data).peer(child);
        }
    }

    @Override
    public void peer(NLData brother) {
        // Creating the list first inserts this node at index 0, so the first peer lands at index
        // 1.
        List<NLData> array = getArray(true);
        array.add(brother);
    }
}
