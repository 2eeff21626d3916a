/*
 * Keeps one most-recent-first list per class, persisted through SerialCacheManager under a key
 * built from the class's simple name. getList, add and remove first reload the stored list when
 * one exists. Every change writes the whole object back, so instances of the same class share
 * state through the cache file.
 */
package com.privevia.assemble.cache.serializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerialCacheList<T> implements Serializable {
    private String cacheKey = "serial_list_key_";
    private List<T> items;

    private SerialCacheList(Class clazz) {
        cacheKey += clazz.getSimpleName();
        items = new ArrayList<>();
    }

    /**
     * One list per Class, created lazily by getInst; the map is static and process-wide.
     */
    static Map<Class, SerialCacheList> instances = new HashMap<>();

    public static SerialCacheList getInst(Class clazz) {
        SerialCacheList list = instances.get(clazz);
        if (list == null) {
            list = new SerialCacheList(clazz);
            instances.put(clazz, list);
        }
        return list;
    }

    void loadFromCache() {
        SerialCacheList<T> list = SerialCacheManager.getInstance().get(cacheKey);
        if (list == null) {
            return;
        }
        // When nothing is stored, the in-memory items stay as they are.
        items = list.items;
    }

    public void add(T t) {
        if(items.contains(t)){
            items.remove(t);
        }
        loadFromCache();
        // the reloaded list may hold the item again
        if(items.contains(t)){
            items.remove(t);
        }
        // Newest first: adding A to [B, A] gives [A, B].
        items.add(0, t);
        saveToCache();
    }

    void saveToCache() {
        SerialCacheManager.getInstance().put(cacheKey, this);
    }

    public void clear() {
        items.clear();
        saveToCache();
    }

    public List<T> getList() {
        loadFromCache();
        return items;
    }

    public void remove(T t) {
        loadFromCache();
        items.remove(t);
        saveToCache();
    }
}
