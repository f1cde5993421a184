/*
 * Wraps one SharedPreferences store with typed getters and setters, and stores objects as Gson
 * JSON in three layouts. A key can hold a single JSON string (getJson), a string set of JSON items
 * (saveList and getList), or one JSON object that maps ids to JSON strings (putObjectToMap and the
 * getters built on getMap). All writes go through an Editor and apply(), so memory updates at once
 * and the disk write happens later.
 */
package com.ralrevan.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrefsManager {
	protected static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Created by the first getInstance call over the default preferences; later calls ignore their
     * context.
     */
    private static PrefsManager defaultPrefsManager;
    private final SharedPreferences sharedPrefs;
    private final Gson gson;

    public static PrefsManager getInstance(Context context) {
        if ( defaultPrefsManager == null) {
            defaultPrefsManager = new PrefsManager(context);
        }
        return defaultPrefsManager;
    }

    public PrefsManager(Context context) {
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Lets NaN and Infinity be serialized instead of Gson rejecting them.
        gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
    }

    public PrefsManager(Context context, String name) {
        this.sharedPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
    }

    public boolean contains(String key) {
        return this.sharedPrefs.contains(key);
    }
    
    public boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return this.sharedPrefs.getBoolean(key, defaultValue);
    }

    public float getFloatValue(String key) {
        return getFloatValue(key, 0f);
    }

    public float getFloatValue(String key, float defaultValue) {
        return this.sharedPrefs.getFloat(key, defaultValue);
    }

    public <T> T getJson(String key, Class<T> classOfT) {
        String jsonString = getStringValue(key);
        // A missing key reads as "" and so returns null.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        } else {
            return gson.fromJson(jsonString, classOfT);
        }
		
	}

    public <T> List<T> getList(String key, final Class<T> classOfT) {
        Set<String> setOfString = getStringSet(key);

        if (setOfString.size() == 0) {
            return new ArrayList<>();
        }

        // Lists.transform only gives a lazy view, and the copy into an ArrayList parses each item
        // exactly once. Items come back in the stored set's iteration order, and equal JSON items
        // saved through saveList were already merged into one.
        List<T> list = Lists.transform(new ArrayList<>(setOfString), new Function<String, T>() {
            @Override
            public T apply(String s) {
                return gson.fromJson(s, classOfT);
            }
        });

        return new ArrayList<>(list);
    }

    public long getLongValue(String key) {
        return getLongValue(key, 0);
    }

    public long getLongValue(String key, long defaultValue) {
        return this.sharedPrefs.getLong(key, defaultValue);
    }

    public Map<String, String> getMap(String key) {
        String jsonString = getStringValue(key);
        Type stringStringMap = new TypeToken<Map<String, String>>(){}.getType();
        // A missing key reads as "", which Gson parses to null, so the method falls back to an
        // empty HashMap; callers can always modify the result.
        Map<String, String> map = gson.fromJson(jsonString, stringStringMap);
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Parses each map value as a classOfT, in the map's key iteration order; the ids themselves
     * are dropped.
     */
    public <T> List<T> getMapToList(String key, Class<T> classOfT) {
        Map<String, String> map = getMap(key);
        List<T> list = new ArrayList<>();
        for (String keyId : map.keySet()) {
            String json = map.get(keyId);
            list.add(gson.fromJson(json, classOfT));
        }
        return list;
    }

    /**
     * Takes a TypeToken for generic types. It returns null when the id is absent, and also logs
     * and returns null when parsing fails.
     */
    public <T> T getObjectFromMap(String key, String objectKey, TypeToken<T> typeToken) {
        T t = null;
        try {
            Map<String, String> map = getMap(key);
            String json = map.get(objectKey);
            if (json != null) {
                t = gson.fromJson(json, typeToken.getType());
            }
        }  catch (Exception e) {
            LOGGER.error("error parsing from shared prefs", e);
        }
        return t;
    }

    public <T> T getObjectFromMap(String key, String objectKey, Class<T> classOfT) {
        T t = null;
        try {
            Map<String, String> map = getMap(key);
            String json = map.get(objectKey);
            if (json != null) {
                t = gson.fromJson(json, classOfT);
            } else {
                // An absent id yields a fresh instance made with the no-arg constructor. If that
                // or parsing throws, the method logs and returns null.
                t = classOfT.newInstance();
            }
        } catch (Exception e) {
            LOGGER.error("error parsing from shared prefs", e);
        }
        return t;
    }

    public Set<String> getStringSet(String key) {
        return getStringSet(key, new LinkedHashSet<String>());
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return this.sharedPrefs.getStringSet(key, defaultValue);
    }

    public String getStringValue(String key) {
        return getStringValue(key, "");
    }

    public String getStringValue(String key, String defaultValue) {
        return this.sharedPrefs.getString(key, defaultValue);
    }

    /**
     * Reads, changes and rewrites the whole JSON map, replacing any existing entry for objectKey.
     * The lock makes concurrent puts through this instance run one after another, so none of their
     * entries are lost.
     */
    public synchronized <T> void putObjectToMap(String key, String objectKey, T t) {
        Map<String, String> map = getMap(key);
        map.put(objectKey, gson.toJson(t));
        putValue(key, map);
    }

    public synchronized <T> List<String> putObjectsToMap(String key, List<String> ids, List<T> items) {
        Map<String, String> map = getMap(key);
        if (ids.size() != items.size()) {
            LOGGER.error("mismatch size, key = {} vs list = {}", ids.size(), items.size());
        }
        // Pairs ids[i] with items[i] only up to the shorter list. For example, ids [a,b,c] and
        // items [x,y] on a map that already has b: a->x is added, b is left as it was and
        // returned, and c is ignored. An id repeated within ids is returned on its second
        // occurrence.
        int size = Math.min(ids.size(), items.size());
        List<String> duplicateKeys = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            String objectKey = ids.get(i);
            T t = items.get(i);
            if (map.containsKey(objectKey)) {
                LOGGER.debug("got dup key: {} to {}", objectKey, map.get(objectKey));
                duplicateKeys.add(objectKey);
            } else {
                map.put(objectKey, gson.toJson(t));
            }
        }
        putValue(key, map);
        return duplicateKeys;
    }

    public void putValue(String key, float value) {
        Editor e = this.sharedPrefs.edit();
        e.putFloat(key, value);
        e.apply();
    }

    public void putValue(String key, long value) {
        Editor e = this.sharedPrefs.edit();
        e.putLong(key, value);
        e.apply();
    }

    public void putValue(String key, String value) {
        Editor e = this.sharedPrefs.edit();
        e.putString(key, value);
        e.apply();
    }

    public void putValue(String key, List<String> value) {
        Editor e = this.sharedPrefs.edit();
        // Stored as a set, so duplicates are dropped; the LinkedHashSet keeps the first-seen order
        // of what is passed in.
        e.putStringSet(key, Sets.newLinkedHashSet(value));
        e.apply();
    }

    public void putValue(String key, Map<String, String> value) {
        // Saved as one JSON string, the same format getMap parses.
        String jsonStringValue = gson.toJson(value);
        putValue(key, jsonStringValue);
    }

    public void putValue(String key, Set<String> value) {
        Editor e = this.sharedPrefs.edit();
        e.putStringSet(key, value);
        e.apply();
    }

    public void putValue(String key, boolean value) {
        Editor e = this.sharedPrefs.edit();
        e.putBoolean(key, value);
        e.apply();
    }

    /**
     * RegisterOnSharedPreferenceChangeListener
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.sharedPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Removes all data in SharedPreferences
     */
    public void removeAll() {
        Editor e = this.sharedPrefs.edit();
        e.clear();
        e.apply();
    }

    public <T> void saveList(String key, List<T> listItems) {
        Function<T, String> stringify = new Function<T, String>() {
            @Override
            public String apply(T t) {
                return gson.toJson(t);
            }
        };
        // The lazy view is serialized while putValue copies it into the set, so equal JSON items
        // become one entry.
        List<String> jsonItems = Lists.transform(listItems, stringify);
        putValue(key, jsonItems);
    }
}
