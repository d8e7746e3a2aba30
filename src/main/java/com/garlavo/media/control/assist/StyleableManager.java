/*
 * Reads the app's generated styleable class by reflection, once per process, into static maps of
 * attribute indexes and attribute arrays. An instance then looks up one styleable's array and its
 * attribute indexes by name. Each constructor call runs initialize, so no separate setup is
 * needed.
 */
package com.garlavo.media.control.assist;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class StyleableManager {
  public static final int INVALID_INDEX = -1;

  /**
   * Subclasses name a styleable; the manager is built on the first create call, and that same
   * instance, made with the first context, is returned afterwards.
   */
  public static abstract class StyleableCreator {
    private boolean mCreated;
    private StyleableManager mStyleableManager;

    protected abstract String styleable();

    public StyleableManager create(Context context) {
      if (!mCreated) {
        mCreated = true;
        mStyleableManager = new StyleableManager(context, styleable());
      }
      return mStyleableManager;
    }
  }

  private static boolean sInitialized;
  private static final Map<String, Integer> ATTR_INDEXES = new HashMap<>();
  private static final Map<String, int[]> STYLEABLES = new HashMap<>();

  public static void initialize(Context context) {
    // sInitialized is set even if the class is missing, so a failed lookup leaves the maps empty
    // for the rest of the process.
    if (!sInitialized) {
      innerInitialize(context.getPackageName());
      sInitialized = true;
    }
  }

  public final String styleable;
  public final int[] array;

  public StyleableManager(Context context, String styleable) {
    initialize(context);
    // Null when no non-empty int array of that name was found.
    this.array = STYLEABLES.get(styleable);
    this.styleable = styleable;
  }

  public int getAttributeIndex(String attribute) {
    // Entries are keyed as styleable name, underscore, attribute name; an unknown pair gives
    // INVALID_INDEX.
    Integer index = ATTR_INDEXES.get(styleable + '_' + attribute);
    return index != null ? index : INVALID_INDEX;
  }

  private static final void innerInitialize(String packageName) {
    Class<?> styleCls = null;
    try {
      styleCls = Class.forName(packageName + '.' + "R$styleable");
    } catch (ClassNotFoundException ignored) {
    }
    if (styleCls != null) {
      Field[] fields = styleCls.getDeclaredFields();
      Map<String, Integer> attrIndexes =
          ATTR_INDEXES;
      Map<String, int[]> arrays = STYLEABLES;
      String name;
      Class<?> type;
      for (Field field : fields) {
        try {
          name = field.getName();
          type = field.getType();
          // Int fields hold attribute indexes and int array fields hold attribute lists; negative
          // ints, null or empty arrays, and fields of other types are skipped.
          if (type == int.class) {
            int value = field.getInt(null);
            if (value >= 0) {
              attrIndexes.put(name, value);
            }
          } else if (type == int[].class) {
            int[] value = (int[]) field.get(null);
            if (value != null && value.length > 0) {
              arrays.put(name, value);
            }
          }
        } catch (Exception e) {
          // A field that cannot be read is logged and skipped so that the rest still load.
          e.printStackTrace();
        }
      }
    }
  }
}
