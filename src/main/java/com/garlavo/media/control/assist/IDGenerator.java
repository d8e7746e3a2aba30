package com.garlavo.media.control.assist;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out distinct ids, starting at 1.
 */
public class IDGenerator {

    private final AtomicInteger mLast = new AtomicInteger();

    public int next() {
        return mLast.incrementAndGet();
    }
}
