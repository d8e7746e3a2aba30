package com.garlavo.common.parser.reflect;

import com.garlavo.common.parser.exception.ParserException;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fills an object's fields from the child elements of a DOM element, by their {@link AutoFill}
 * keys: String and int fields from the text of the first child of that name, array fields with one
 * new filled object per child of that name. Fields without a matching child keep their value.
 */
public class XMLAutoFill {

    public static void fill(Object object, Element element) throws ParserException {
        try {
            for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
                for (Field field : clazz.getDeclaredFields()) {
                    final String key = getKey(field);
                    if (key == null) continue;

                    final List<Element> children = getChildren(element, key);
                    if (children.isEmpty()) continue;

                    field.setAccessible(true);
                    final Class<?> type = field.getType();
                    if (type.isArray()) {
                        final Object array = Array.newInstance(type.getComponentType(), children.size());
                        final Constructor<?> constructor = type.getComponentType().getDeclaredConstructor();
                        constructor.setAccessible(true);
                        for (int i = 0; i < children.size(); i++) {
                            final Object item = constructor.newInstance();
                            fill(item, children.get(i));
                            Array.set(array, i, item);
                        }
                        field.set(object, array);
                    } else {
                        setValue(object, field, children.get(0).getTextContent());
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new ParserException(e);
        } catch (NumberFormatException e) {
            throw new ParserException(e);
        }
    }

    /**
     * The key that fills the field, or null for a static or ignored field.
     */
    public static String getKey(Field field) {
        final AutoFill autoFill = field.getAnnotation(AutoFill.class);

        if (Modifier.isStatic(field.getModifiers()) || autoFill != null && autoFill.ignore()) {
            return null;
        }

        return autoFill == null || autoFill.key().length() == 0 ? field.getName() : autoFill.key();
    }

    /**
     * Sets a String or int field from trimmed text; an int field throws NumberFormatException on
     * text that is not a number.
     */
    public static void setValue(Object object, Field field, String text) throws IllegalAccessException {
        field.setAccessible(true);
        if (field.getType() == int.class) {
            field.setInt(object, Integer.parseInt(text.trim()));
        } else {
            field.set(object, text.trim());
        }
    }

    private static List<Element> getChildren(Element element, String name) {
        final List<Element> children = new ArrayList<Element>();

        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                children.add((Element) node);
            }
        }

        return children;
    }
}
