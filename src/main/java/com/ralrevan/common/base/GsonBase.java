/*
 * Gives subclasses JSON conversion through two shared Gson instances, one for all serializable
 * fields and one only for fields marked with Gson's Expose annotation. Static helpers parse JSON
 * text into generic maps and lists. update copies non-null field values between objects by
 * reflection, and MapUnWrapper holds an object that must be a Map.
 */
package com.ralrevan.common.base;

import com.ralrevan.common.log.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.whitecryption.jcp.generated.fcam;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Base for types that convert themselves to and from JSON, and a reader for nested maps.
 */
@SuppressWarnings({"rawtypes", "unchecked", "unused", "WeakerAccess"})
public abstract class GsonBase {
  private static final Logger LOGGER = null;
  private static Gson gson = new Gson();
  // Writes only fields carrying Gson's Expose annotation; backs toExpJson.
  private static Gson gsonExp = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

  static {
    fcam.initialize();
    __scpClassInit();
  }

  static void __scpClassInit() {}

  @Override
  public String toString() {
    return toJson();
  }

  public final String toJson() {
    return gson.toJson(this);
  }

  public static <T> T fromJson(String json, Class<T> type) {
    return gson.fromJson(json, type);
  }

  public final String toExpJson() {
    return gsonExp.toJson(this);
  }

  public static native <T> T fromExpJson(String json, Class<T> type);

  public static Map<String, Object> toMap(String json) {
    // Under Gson's default object handling JSON numbers arrive as Double, so {"a":1} gives a=1.0.
    return gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
  }

  public static List<Map<String, Object>> toList(String json) {
    return gson.fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
  }

  public static native <T> T fromMap(Map<String, Object> m, Class<T> type);

  /**
   * Copies every non-null field value of o that this object's class also declares.
   */
  public <T> void update(T o) {
    // Field equality includes the declaring class, so only fields declared in a class common to
    // both hierarchies are copied; for B extends A, a.update(b) copies A's fields but none that B
    // adds.
    final List<Field> mine = getAllFields(getClass());
    for (Field f : getAllFields(o.getClass())) {
      if (Modifier.isStatic(f.getModifiers()) || !mine.contains(f)) {
        continue;
      }
      try {
        f.setAccessible(true);
        final Object value = f.get(o);
        // Primitive fields box to non-null values and are always copied, zeros included; only null
        // references leave this object's value in place.
        if (value != null) {
          f.set(this, value);
        }
      } catch (IllegalAccessException e) {
        // Fields copied before the failure keep their new values.
        throw new IllegalStateException(e);
      }
    }
  }

  private static List<Field> getAllFields(Class<?> type) {
    final List<Field> fields = new ArrayList<>();
    // Stops before Object, includes private and inherited fields, and lists subclass fields first.
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      fields.addAll(Arrays.asList(c.getDeclaredFields()));
    }
    return fields;
  }

  public static class MapUnWrapper {
    private final Map map;

    static {
      fcam.initialize();
      __scpClassInit();
    }

    public MapUnWrapper(Object obj) {
      try {
        // A non-Map fails the cast and is rethrown as "Not a map"; null passes the cast and leaves
        // map null.
        this.map = (Map) obj;
      } catch (Exception e) {
        throw new RuntimeException("Not a map");
      }
    }

    static void __scpClassInit() {}

    public native String getString(String key);

    public native Integer getInt(String key, int def);

    public native Long getLong(String key, long def);

    public native Map getMap();

    public native List getList(String key);

    public native Boolean getBoolean(String key, boolean def);

    public native boolean containsKey(String key);
  }
}
