/*
 * Screen size in pixels, read from the context's display metrics; width and height follow the
 * current orientation.
 */
package com.melterio.music.dance.utils;

import android.content.Context;

public class DensityUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
