/*
 * Contract that ImageUtil forwards to, with three ways to load an image URL into an ImageView:
 * plain, with a drawable resource shown until it arrives, or cropped to a circle.
 */
package com.privevia.assemble.image;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

public interface ImageLoader {
    void loadWithPlaceholder(Context context, String url, ImageView target, @DrawableRes int drawable);
    void load(Context context, String url, ImageView target);
    void loadCircle(Context context, String url, ImageView target);

}
