/*
 * Process-wide store that writes Serializable objects to files in the SERIAL_CACHE folder of the
 * app cache dir, through FileCache, and reads them back. Every key is first turned into an MD5
 * hash by HashUtil, so any string becomes a fixed-form file name.
 */
package com.privevia.assemble.cache.serializable;

import app.common.base.context.AppContext;
import lib.assemble.core.util.FileUtils;
import lib.sdk.base.util.Logger;

import android.content.Context;

import com.privevia.assemble.security.HashUtil;

import java.io.File;
import java.io.Serializable;

public class SerialCacheManager {
    private SerialCacheManager() {
    }

    /**
     * Set when the singleton is built, so AppContext must already hold a context at the first
     * getInstance call; the folder is created at that point too.
     */
    private String cachePath = defaultCachePath();

    /**
     * Holder idiom: the instance is made on the first getInstance, and class loading guarantees it
     * is made once.
     */
    private static class InstanceHolder {
        public static final SerialCacheManager instance = new SerialCacheManager();
    }
    private String md5Key(String key) {
        return HashUtil.hash(key, HashUtil.HashType.MD5.toString());
    }
    public static SerialCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    private String defaultCachePath() {
        String cachePath = buildCachePath(AppContext.getInstance().getContext());
        FileUtils.createDir(cachePath);
        return cachePath;
    }

    public boolean contains(String key) {
        key = md5Key(key);
        return FileCache.exists(cachePath, key);
    }

    public <T> T get(String key) {
        key = md5Key(key);
        Object object = FileCache.read(cachePath, key);
        if (object == null) {
            return null;
        }
        // Unchecked cast: a wrong T fails only where the caller uses the result.
        return (T) object;
    }

    public String buildCachePath(Context context) {
        String cachePath = context.getCacheDir().getPath() + File.separator + "SERIAL_CACHE";
        Logger.debug("cachePath:" + cachePath);
        return cachePath;
    }

    public boolean put(String key, Serializable serializable) {
        key = md5Key(key);
        return FileCache.write(cachePath, key, serializable);
    }

}
