/*
 * Process-wide entry point for image loading. getInstance lazily creates a single ImageUtil under
 * double-checked locking, and each load method passes its arguments unchanged to the loader, which
 * the instance initializer sets to a GlideImageLoader.
 */
package com.privevia.assemble.image;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

public class ImageUtil {
    private ImageUtil(){}
    public enum DisplayType {
        CENTERCROP,
        FITCENTER
    }

    /**
     * Declared volatile so that a thread seeing a non-null instance outside the lock also sees its
     * fully initialised loader.
     */
    private static volatile ImageUtil instance;
    private static final Object lock = new Object();
    private ImageLoader loader;

    {
        loader = new GlideImageLoader();
    }

    public static ImageUtil getInstance(){
        if (instance == null){
            synchronized (lock){
                // The second check inside the lock stops two threads that both passed the outer
                // check from each creating an instance.
                if (instance == null)
                    instance = new ImageUtil();
            }
        }
        return instance;
    }

    public void loadCircleImage(Context context, String url, ImageView target) {
        loader.loadCircle(context, url, target);
    }

    public void loadImage(Context context, String url, ImageView target) {
        loader.load(context, url, target);
    }

    public void loadImageWithPlaceholder(Context context, String url, ImageView target, @DrawableRes int drawable) {
        loader.loadWithPlaceholder(context, url, target, drawable);
    }

}
