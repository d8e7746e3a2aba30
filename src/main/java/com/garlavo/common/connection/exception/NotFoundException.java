package com.garlavo.common.connection.exception;

/**
 * Thrown when the server answers 404. It is not a ConnectionException, so callers can tell a
 * missing feed from a failed connection.
 */
public class NotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotFoundException(String url) {
        super(url);
    }
}
