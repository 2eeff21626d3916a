/*
 * Checks the per-class cached list that is saved to disk. Adding an item moves it to the front
 * without a duplicate, removals and clear are saved, and each element class gets its own list.
 * Clearing the static instances map forces getInst to build a fresh list from what was saved.
 */
package com.privevia.assemble.cache.serializable;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SerialCacheListTest {

    @Test
    public void mostRecentFirstWithoutDuplicatesAndKeptOnDisk() {
        SerialCacheList<String> list = SerialCacheList.getInst(String.class);
        list.add("a");
        list.add("b");
        list.add("a");
        list.add("c");
        list.remove("b");
        // Adding "a" again moves it to the front rather than adding a second copy: a, b, a, c and
        // then removing b leaves c, a.
        assertEquals(List.of("c", "a"), list.getList());

        // Dropping the held instance makes getInst read the saved copy, which shows the list was
        // written out.
        SerialCacheList.instances.clear();
        SerialCacheList<String> reopened = SerialCacheList.getInst(String.class);
        assertEquals(List.of("c", "a"), reopened.getList());

        reopened.clear();
        SerialCacheList.instances.clear();
        assertEquals(List.of(), SerialCacheList.getInst(String.class).getList());

        Context context = RuntimeEnvironment.getApplication();
        // The cache folder is SERIAL_CACHE under the app's cache directory.
        assertEquals(new File(context.getCacheDir(), "SERIAL_CACHE").getPath(),
                SerialCacheManager.getInstance().buildCachePath(context));
    }

    @Test
    public void listsOfDifferentClassesAreKeptApart() {
        SerialCacheList.getInst(String.class).add("x");
        SerialCacheList.getInst(Integer.class).add(7);
        assertEquals(List.of("x"), SerialCacheList.getInst(String.class).getList());
        assertEquals(List.of(7), SerialCacheList.getInst(Integer.class).getList());
    }
}
