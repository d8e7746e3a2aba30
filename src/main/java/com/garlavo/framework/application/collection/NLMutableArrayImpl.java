/*
 * A list-backed data node whose list is created only by add(). Every read passes false to
 * getArray, so an empty node holds no list, and reads fall back to an empty result or the value of
 * generateUndefined().
 */
package com.garlavo.framework.application.collection;

import java.util.ArrayList;
import java.util.List;

public class NLMutableArrayImpl extends NLDataImpl implements NLMutableArray {

    protected List<NLData> mArray;

    protected List<NLData> getArray(boolean create) {
        List<NLData> array = mArray;
        if(array == null && create) {
            array = new ArrayList<NLData>();
            mArray = array;
        }

        return array;
    }

    @Override
    public boolean isUndefined() {
        return false;
    }

    @Override
    public int type() {
        return 2;
    }

    @Override
    public NLData select(String keyPath, Object value, int valueContained) {
        List<NLData> nlDataList = getArray(false);
        if(nlDataList != null) {
            // Returns the first element in list order whose contains() matches, and skips null
            // elements.
            for(NLData data : nlDataList) {
                if(data != null && data.contains(keyPath, value, valueContained)) {
                    return data;
                }
            }
        }
        return generateUndefined();
    }

    @Override
    public String toString() {
        List<NLData> array = getArray(false);
        return array != null ? array.toString() : "[]";
    }

    @Override
    public NLData get(int index) {
        NLData data = null;
        List<NLData> array = getArray(false);
        // An index below zero or past the end, or a stored null, yields generateUndefined() rather
        // than null or an exception.
        if(array != null && index < array.size() && index >= 0) {
            data = array.get(index);
        }
        return data != null ? data : generateUndefined();
    }

    @Override
    public int length() {
        List<NLData> array = getArray(false);
        return array != null ? array.size() : 0;
    }

    @Override
    public Iterable<NLData> array() {
        Iterable<NLData> array = getArray(false);
        return array != null ? array : EMPTY_ARRAY;
    }

    @Override
    public void each(NLArrayIterator iterator) {
        List<NLData> array = getArray(false);
        if(array != null) {
            int index = 0;
            // index counts null slots too, so positions match get(index). A false return from the
            // iterator stops the walk.
            for(NLData data : array) {
                if(data == null) {
                    data = generateUndefined();
                }
                if(!iterator.on(index++, data)) {
                    break;
                }
            }
        }
    }

    @Override
    public void add(NLData child) {
        List<NLData> array = getArray(true);
        // A null child is accepted and kept, and later reads of that slot see the undefined node.
        array.add(child);
    }
}
