/*
 * Keeps one process-wide set of default display options and loads images into views through the
 * library's shared ImageLoader, so callers may pass null options.
 */
package com.pelsavel.demo.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Tools {
    /**
     * Used by imageLoader when a caller passes no options of its own.
     */
    private static DisplayImageOptions defaultOptions;

    public static void initImageLoadOption(DisplayImageOptions options) {
        // Null is ignored, so a default, once set, can be replaced but never cleared.
        if (options != null) {
            defaultOptions = options;
        }
    }

    public static void imageLoader(String imageUrl, DisplayImageOptions options, ImageView iv) {
        // The shared loader must already be initialised with a configuration before this call.
        ImageLoader.getInstance().displayImage(imageUrl, iv, options != null ? options : defaultOptions);
    }
}
