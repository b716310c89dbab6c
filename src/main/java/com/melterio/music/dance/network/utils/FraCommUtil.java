/*
 * Returns the device model name from Build.MODEL, as the platform reports it.
 */
package com.melterio.music.dance.network.utils;

import android.os.Build;

public class FraCommUtil {
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
