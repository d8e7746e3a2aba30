package com.garlavo.framework.application.collection;

/**
 * Visits the entries of a dictionary; returning false stops the visit.
 */
public interface NLDictionaryIterator {

    boolean on(String key, NLData data);
}
