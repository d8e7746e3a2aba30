package com.garlavo.common.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.XMLAutoFill;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Fills a target from a feed: an {@link IXMLObject} from the XML root element's children, any
 * other target from JSON, each field from the value at its dotted AutoFill key path.
 */
public class CommonParser {

    /**
     * Marks a bean that is filled from XML.
     */
    public interface IXMLObject {
    }

    public static <T> T parse(String url, T target) throws ConnectionException, NotFoundException, ParserException {
        return parseFromString(HttpDataService.getRemoteData(url, null), target);
    }

    public static <T> T parseFromString(String text, T target) throws ParserException {
        if (target instanceof IXMLObject) {
            XMLAutoFill.fill(target, DOMParser.parseFromXml(text).getDocumentElement());
        } else {
            try {
                final JSONObject json = new JSONObject(text);
                for (Field field : target.getClass().getDeclaredFields()) {
                    final String key = XMLAutoFill.getKey(field);
                    final String value = key == null ? null : getValue(json, key);
                    if (value != null) XMLAutoFill.setValue(target, field, value);
                }
            } catch (Exception e) {
                throw new ParserException(e);
            }
        }

        return target;
    }

    private static String getValue(JSONObject json, String keyPath) {
        final String[] keys = keyPath.split("\\.");

        for (int i = 0; json != null && i < keys.length - 1; i++) {
            json = json.optJSONObject(keys[i]);
        }

        return json == null || json.isNull(keys[keys.length - 1]) ? null : json.optString(keys[keys.length - 1], null);
    }
}
