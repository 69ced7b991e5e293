/*
 * Shows images in ImageViews through Universal Image Loader, with a static map from URL to bitmap
 * placed in front of the library. The first request for a URL goes to the library, which caches on
 * disk only; when the load completes, the listener stores the bitmap in the map. Later calls for
 * that URL then set the bitmap directly without starting a load.
 */
package com.welsavo.online.mobile.android.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welsavo.online.R;

import java.util.HashMap;
import java.util.Map;

public class BitmapLoader {

    /**
     * Filled only by loadingListener, so a URL is served from here only after one of its loads has
     * completed.
     */
    private static final Map<String, Bitmap> cache = new HashMap<>();

    /**
     * A single placeholder drawable covers loading, an empty URI and failure; the library's memory
     * cache is off because the map above keeps decoded bitmaps.
     */
    private static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_headphone)
            .showImageForEmptyUri(R.drawable.img_headphone)
            .showImageOnFail(R.drawable.img_headphone)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();

    public static void display(String imageUrl, ImageView target) {
        if (cache.containsKey(imageUrl)) {
            target.setImageBitmap(cache.get(imageUrl));
        } else {
            ImageViewAware imageAware = new ImageViewAware(target, false);
            ImageLoader.getInstance().displayImage(imageUrl, imageAware, displayOptions, loadingListener);
        }
    }

    private static ImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            // Runs after each successful load, so the next display call for this URI skips the
            // library.
            cache.put(imageUri, loadedImage);
        }
    };
}
