/*
 * Implements ImageLoader on top of Glide. Each method builds one Glide request tied to the given
 * Context, loads the URL and puts the result into the target ImageView. The request can add a
 * placeholder drawable or crop the result to a circle.
 */
package com.privevia.assemble.image;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

/**
 * 使用Glide加载图像
 */

public class GlideImageLoader implements ImageLoader {

    public GlideImageLoader() {
    }

    @Override
    public void loadWithPlaceholder(Context context, String url,
                                    ImageView target, @DrawableRes int drawable) {
        // Glide.with(context) scopes the request to that context, so Glide can stop it when the
        // owning screen goes away.
        Glide.with(context)
                .load(url)
                .placeholder(drawable)
                .into(target);
    }

    @Override
    public void load(Context context, String url, ImageView target) {
        Glide.with(context)
                .load(url)
                .into(target);
    }

    @Override
    public void loadCircle(Context context, String url, ImageView target) {
        // CircleCrop is applied to the decoded bitmap before it reaches the view; the options are
        // built anew on each call.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
        Glide.with(context).load(url).apply(requestOptions).into(target);
    }

}
