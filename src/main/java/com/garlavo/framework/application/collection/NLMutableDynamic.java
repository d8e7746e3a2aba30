/*
 * Data node taking a primitive value, named children and peers.
 */
package com.garlavo.framework.application.collection;

public interface NLMutableDynamic extends NLData {

    void set(Object value);

    void put(String name, NLData child);

    void peer(NLData brother);
}
