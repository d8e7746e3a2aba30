package com.garlavo.framework.application.collection;

import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads XML into the data tree: each element becomes a dynamic node whose attributes and child
 * elements are its named children (a repeated name becomes a peer) and whose text, when it has
 * no child element, is its primitive value.
 */
public class NLDataParser {

    private NLDataParser() {
    }

    public static NLData parseFromXml(String xml) throws ParserException {
        return build(DOMParser.parseFromXml(xml).getDocumentElement());
    }

    private static NLData build(Element element) {
        NLMutableDynamicImpl node = new NLMutableDynamicImpl();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            NLMutableDynamicImpl attribute = new NLMutableDynamicImpl();
            attribute.set(attributes.item(i).getNodeValue());
            node.put(attributes.item(i).getNodeName(), attribute);
        }
        boolean hasChildren = false;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                hasChildren = true;
                node.put(child.getNodeName(), build((Element) child));
            }
        }
        if (!hasChildren) {
            node.set(element.getTextContent().trim());
        }
        return node;
    }
}
