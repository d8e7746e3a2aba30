/*
 * Parses semicolon-separated key=value statements, typically read from a view's tag. Each
 * statement goes to a Callback either as a plain string or as a bracketed array split into enabled
 * items and caret-prefixed disabled items. getViewTag extracts the trimmed tag text and, given a
 * label, unwraps it from label(…). parse walks the statements in order and stops at the first
 * malformed one, after the earlier statements have already been delivered. Array results reuse one
 * static TagsValue and two static lists, so a callback must copy what it needs, and parse must not
 * run on two threads at once or be re-entered from a callback.
 */
package com.garlavo.media.control.assist;

import android.view.View;

import java.util.ArrayList;

/**
 * <pre>
 * Format: key1=value1;key2=value2;...
 * If it's an array to parse, use a bracket to quote. Ex: key=[value1, value2, ..., valueN],
 *                                                       key=^[value1, value2, ..., valueN]
 * </pre>
 */
public final class TagsParser {

  private static final int ARRAY_START = 1;
  private static final int ARRAY_START_REVERSED = 2;

  /**
   * Shared across all calls; its fields are overwritten for every array statement.
   */
  private static final TagsValue TEMP_TAGS_VALUE = new TagsValue();
  private static final ArrayList<String> TEMP_ON = new ArrayList<>();
  private static final ArrayList<String> TEMP_OFF = new ArrayList<>();

  private TagsParser() {
  }

  public static String getViewTag(View view) {
    return getViewTag(view, null);
  }

  /**
   * Returns null when the tag is not text, is blank, or does not match the label form.
   */
  public static String getViewTag(View view, String label) {
    String tag = null;
    Object o = view.getTag();
    if (o instanceof CharSequence) {
      tag = ((CharSequence) o).toString().trim();
      if (tag.length() != 0) {
        tag = wipeLabel(tag, label);
      } else {
        tag = null;
      }
    }

    return tag;
  }

  public static void parse(View view, String tags, Callback callback) {
    if (tags != null) {
      tags = tags.trim();
      if (tags.length() != 0) {
        TagsValue tagsValue = TEMP_TAGS_VALUE;
        ArrayList<String> on = TEMP_ON;
        ArrayList<String> off = TEMP_OFF;
        String[] tagArray = tags.split(";");
        for (String statement : tagArray) {
          statement = statement.trim();
          if (statement.length() != 0) {
            // Splitting on every '=' means a value containing '=' yields more than two parts and
            // fails; 'a=' yields one part and also fails.
            String[] keyAndValue = statement.split("=");
            if (keyAndValue.length != 2) {
              callback.onParseFailed("token", statement, tags);
              return;
            }
            String key = keyAndValue[0].trim();
            String value = keyAndValue[1].trim();
            if (key.length() == 0 || value.length() == 0) {
              callback.onParseFailed("token", statement, tags);
              return;
            }
            // A single leading ^ marks the array as reversed.
            int start = ARRAY_START;
            // A caret not followed by '[' is kept in the value: '^x' is delivered as the plain
            // value '^x', and a lone '^' likewise.
            char ch = value.charAt(0);
            if (ch == '^') {
              start = ARRAY_START_REVERSED;
              if (value.length() > 1) {
                ch = value.charAt(1);
              }
            }
            if (ch != '[') {
              callback.onDetected(view, key, value);
              continue;
            }
            // start skips '[' or '^[' and end excludes ']', so '^[a, b]' yields 'a, b'.
            int end = value.length() - 1;
            if (value.charAt(end) != ']') {
              callback.onParseFailed("array", value, tags);
              return;
            }
            // String.split drops trailing empty parts, so '[a,]' is accepted as just 'a', while
            // '[]' or '[a,,b]' produces an empty item and fails.
            String[] array = value.substring(start, end).split(",");

            on.clear();
            off.clear();
            ArrayList<String> list;
            boolean use;
            String item;
            int length;
            for (int i = 0; i < array.length; i++) {
              item = array[i].trim();
              length = item.length();
              if (length == 0) {
                callback.onParseFailed("array", value, tags);
                return;
              }
              use = true;
              // Items filed as off keep their caret: '^[a, ^b, c]' gives reverse true, on [a, c]
              // and off [^b].
              if (item.charAt(0) == '^') {
                if (length == 1) {
                  callback.onParseFailed("array", value, tags);
                  return;
                }
                use = false;
              }
              list = use ? on : off;
              list.add(item);
            }

            tagsValue.reverse = start == ARRAY_START_REVERSED;
            // An empty list becomes null rather than an empty array.
            tagsValue.on = toArray(on);
            tagsValue.off = toArray(off);
            callback.onDetected(view, key, tagsValue);
          }
        }
      }
    }
  }

  /**
   * With a non-blank label, accepts only the label, optional spaces, then '(' … ')' ending the
   * string, and returns the trimmed inside: label 'media' turns 'media (a=1)' into 'a=1'. A null
   * or blank label returns the tags unchanged.
   */
  private static String wipeLabel(String tags, String label) {
    label = label != null ? label.trim() : null;
    if (label != null) {
      int length = label.length();
      if (length != 0) {
        length = tags.length() - 1;
        // length is the index of the closing ')'; requiring two characters past the label leaves
        // room for '(' plus one, so 'media()' is rejected.
        if (length - label.length() < 2 || tags.charAt(length) != ')'
            || !tags.startsWith(label)) {
          return null;
        }

        char ch = 0;
        int index = label.length();
        while (index < length) {
          ch = tags.charAt(index);
          if (ch == ' ') {
            ++index;
          } else {
            break;
          }
        }
        // A label followed by anything other than spaces and '(' fails, so label 'media' does not
        // match 'mediaplayer(x)'.
        if (ch != '(' || length <= index) {
          return null;
        }

        tags = tags.substring(index + 1, length).trim();

        // Parentheses holding only spaces give null.
        return tags.length() != 0 ? tags : null;
      }
    }
    return tags;
  }

  private static String[] toArray(ArrayList<String> list) {
    String[] out;
    int length = list.size();
    if (length == 0) {
      out = null;
    } else {
      out = new String[length];
      for (int i = 0; i < length; i++) {
        out[i] = list.get(i);
      }
    }
    return out;
  }

  public static final class TagsValue {
    public boolean reverse;
    public String[] on;
    public String[] off;

    /* package */ TagsValue() {
    }
  }

  public interface Callback {
    /**
     * Takes the three onParseFailed arguments in order.
     */
    String FAILED_FORMAT = "Failed to parse %s '%s' in tag '%s'";

    void onParseFailed(String what, String value, String tags);

    void onDetected(View view, String key, String value);

    void onDetected(View view, String key, TagsValue value);
  }
}
