/*
 * Data node that grows by adding child nodes.
 */
package com.garlavo.framework.application.collection;

public interface NLMutableArray extends NLData {

    void add(NLData child);
}
