/*
 * Displays an image URL through the shared ImageLoader with memory and disk caching. The second
 * overload also shows the given drawable while loading, for a null or empty URL, and on failure.
 */
package com.miridex.app.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderUtil {

    public static void updateImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView,
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
    }

    public static void updateImage(ImageView imageView, String url, int defaultResId) {
        ImageLoader.getInstance().displayImage(url, imageView, new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
                .cacheInMemory(true).cacheOnDisk(true).build());
    }
}
