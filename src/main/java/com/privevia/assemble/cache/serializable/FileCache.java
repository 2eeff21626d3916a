package com.privevia.assemble.cache.serializable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One serialized object per file, named by its key, in a cache directory.
 */
class FileCache {
    private FileCache() {
    }

    static boolean exists(String dir, String key) {
        return new File(dir, key).isFile();
    }

    /**
     * Null when the file is missing or can't be read back.
     */
    static Object read(String dir, String key) {
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    static boolean write(String dir, String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
