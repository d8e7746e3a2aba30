package com.garlavo.common.parser.reflect;

import java.lang.reflect.Field;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMAutoFill {
	/**
	 * Copies text values from the element's attributes, then from its child nodes, into same-named
	 * fields of the object. Only fields declared on the object's own class are found, not
	 * inherited ones.
	 */
	public static void fill(Object object, Element element) {
		Class<?> clazz = object.getClass();
		int i;

		// fill all attributes
		for (i = 0; i < element.getAttributes().getLength(); i++) {
			Node node = element.getAttributes().item(i);
			// Attributes or children with no first child, or whose first child is an element and
			// has no text, are skipped, so the matching field keeps its value.
			if (node.getFirstChild() != null) {
				String tagName = node.getNodeName();
				// Only the first child's text is used, trimmed of surrounding whitespace.
				String value = node.getFirstChild().getNodeValue().trim();
				String newTagName = "";
				// Names with no underscore or hyphen are looked up as-is and case-sensitively; others in
				// camel case, so start_date and start-date fill startDate.
				if (tagName.indexOf("_") != -1 || tagName.indexOf("-") != -1) {
					String parts[] = tagName.split("_");
					for (String part : parts) {
						if (part.indexOf("-") != -1) {
							String[] words = part.split("-");
							for (String word : words) {
								newTagName += word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
							}
						} else {
							newTagName += part.substring(0, 1).toUpperCase() + part.substring(1).toLowerCase();
						}
					}
					newTagName = newTagName.substring(0, 1).toLowerCase() + newTagName.substring(1);
				} else {
					newTagName = tagName;
				}
				// If there is no such field, or the field cannot take a String, the exception is
				// swallowed and the field is left unchanged.
				try {
					Field myField = clazz.getDeclaredField(newTagName);
					myField.setAccessible(true);
					if (myField != null) {
						myField.set(object, value);
					}
				} catch (Exception e) {
				}
			}
		}

		// fill all children
		for (i = 0; i < element.getChildNodes().getLength(); i++) {
			Node node = element.getChildNodes().item(i);
			if (node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null) {
				String tagName = node.getNodeName();
				String value = node.getFirstChild().getNodeValue().trim();
				String newTagName = "";
				if (tagName.indexOf("_") != -1 || tagName.indexOf("-") != -1) {
					String parts[] = tagName.split("_");
					for (String part : parts) {
						if (part.indexOf("-") != -1) {
							String[] words = part.split("-");
							for (String word : words) {
								newTagName += word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
							}
						} else {
							newTagName += part.substring(0, 1).toUpperCase() + part.substring(1).toLowerCase();
						}
					}
					newTagName = newTagName.substring(0, 1).toLowerCase() + newTagName.substring(1);
				} else {
					newTagName = tagName;
				}
				try {
					Field myField = clazz.getDeclaredField(newTagName);
					myField.setAccessible(true);
					if (myField != null) {
						myField.set(object, value);
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
