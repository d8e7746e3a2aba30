package com.garlavo.framework.application.collection;

/**
 * Visits the elements of an array; returning false stops the visit.
 */
public interface NLArrayIterator {

    boolean on(int index, NLData data);
}
