package com.garlavo.media.control.assist;

/**
 * Holds the message of an error found while opening a media, until it is reported.
 */
public class ErrorBuilder {

    private final StringBuilder mMessage = new StringBuilder();

    public void set(String message) {
        mMessage.setLength(0);
        mMessage.append(message);
    }

    public CharSequence getMessage() {
        return mMessage;
    }
}
