package lib.assemble.core.util;

import java.io.File;

public class FileUtils {
    private FileUtils() {
    }

    /**
     * Creates the directory and its missing parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
