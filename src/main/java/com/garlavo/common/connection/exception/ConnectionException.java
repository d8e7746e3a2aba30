package com.garlavo.common.connection.exception;

/**
 * Thrown when a request fails: no connection, or an answer outside 2xx other than 404.
 */
public class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
