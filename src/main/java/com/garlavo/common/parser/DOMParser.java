/*
 * Parses XML text into a DOM document with a default factory, wrapping any failure, whether
 * configuration or malformed text, in ParserException.
 */
package com.garlavo.common.parser;

import com.garlavo.common.parser.exception.ParserException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses feed text into a DOM document.
 */
public class DOMParser {

    public static Document parseFromXml(String text) throws ParserException {
        try {
            // Read as characters, so any encoding the XML declaration names is not applied.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
        } catch (Exception e) {
            throw new ParserException(e);
        }
    }
}
