/*
 * Enumerates cache categories, each pairing a directory name with a size limit, both fixed per
 * constant and read through getters.
 */
package com.miui.zeus.utils.cache;

public enum CacheType {
    APK("apk", 10), // 安装包
    AD_RESOURCE("ad", 100), // 广告资源
    TEMP("temp", 50); // 其它缓存

    private String dirName;
    private int maxSize;

    CacheType(String dirName, int maxSize) {
        this.dirName = dirName;
        this.maxSize = maxSize;
    }

    public String getDirName() {
        return dirName;
    }

    public int getMaxSize() {
        return maxSize;
    }
}
