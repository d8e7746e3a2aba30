package com.garlavo.common.parser.exception;

/**
 * Thrown when a feed's text cannot be parsed or filled into its target.
 */
public class ParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParserException(Throwable cause) {
        super(cause);
    }
}
