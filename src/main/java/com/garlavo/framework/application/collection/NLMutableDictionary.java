/*
 * Data node whose named children are added by name.
 */
package com.garlavo.framework.application.collection;

public interface NLMutableDictionary extends NLData {

    void put(String name, NLData child);
}
