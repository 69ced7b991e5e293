package com.welsavo.online.mobile.android.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.welsavo.online.R;

import java.util.HashMap;
import java.util.Map;

public class BitmapLoader {

    /**
     * Static map with no size limit or eviction, keyed by URL, so every loaded bitmap stays for
     * the life of the process.
     */
    private static final Map<String, Bitmap> cache = new HashMap<>();

    private static c_2 displayOptions = new c_2.a_2()
            .a(R.drawable.img_headphone)
            .b(R.drawable.img_headphone)
            .c(R.drawable.img_headphone)
            .a(false)
            .b(true)
            .a();

    public static void display(String imageUrl, ImageView target) {
        // A cached hit is set directly and skips the placeholder options and the listener.
        if (cache.containsKey(imageUrl)) {
            target.setImageBitmap(cache.get(imageUrl));
        } else {
            com.b.a.b.e.b_2 imageAware = new com.b.a.b.e.b_2(target, false);
            d_2.a().a(imageUrl, imageAware, displayOptions, loadingListener);
        }
    }

    private static com.b.a.b.f.a_2 loadingListener = new com.b.a.b.f.c() {
        @Override
        public void a(String imageUri, View view, Bitmap loadedImage) {
            super.a(imageUri, view, loadedImage);
            // Fills the cache after the superclass handler runs, so later display calls for the
            // same URL take the direct path.
            cache.put(imageUri, loadedImage);
        }
    };
}
