package com.ralrevan.common.base;

import com.ralrevan.common.log.Logger;
import com.google.gson.Gson;
import com.whitecryption.jcp.generated.fcam;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Base for types that convert themselves to and from JSON; apart from the nested map reader, every
 * operation here is a native method.
 */
@SuppressWarnings({"rawtypes", "unchecked", "unused", "WeakerAccess"})
public abstract class GsonBase {
  private static final Logger LOGGER = null;
  private static Gson gson = null;
  private static Gson gsonExp = null;

  static {
    // Runs before this class's own __scpClassInit; keep these two calls in this order.
    fcam.initialize();
    __scpClassInit();
  }

  static native void __scpClassInit();

  @Override
  public native String toString();

  public final native String toJson();

  public static native <T> T fromJson(String json, Class<T> type);

  public final native String toExpJson();

  public static native <T> T fromExpJson(String json, Class<T> type);

  public static native Map<String, Object> toMap(String json);

  public static native List<Map<String, Object>> toList(String json);

  public static native <T> T fromMap(Map<String, Object> m, Class<T> type);

  public native <T> void update(T o);

  private static native List<Field> getAllFields(Class<?> type);

  public static class MapUnWrapper {
    private final Map map;

    static {
      fcam.initialize();
      __scpClassInit();
    }

    /**
     * The cast fails with "Not a map" for any non-Map object, but null passes the cast and leaves
     * map null.
     */
    public MapUnWrapper(Object obj) {
      try {
        this.map = (Map) obj;
      } catch (Exception e) {
        throw new RuntimeException("Not a map");
      }
    }

    static native void __scpClassInit();

    public native String getString(String key);

    public native Integer getInt(String key, int def);

    public native Long getLong(String key, long def);

    public native Map getMap();

    public native List getList(String key);

    public native Boolean getBoolean(String key, boolean def);

    public native boolean containsKey(String key);
  }
}
