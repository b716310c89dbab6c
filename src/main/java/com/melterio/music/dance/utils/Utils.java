package com.melterio.music.dance.utils;

public class Utils {
    private static long lastClickTime;
    private static long lastRequestTime;

    /**
     * True for a tap that comes within 500 ms of the last accepted one.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * True for a request that comes within 1000 ms of the last accepted one.
     */
    public static boolean isFastRequest() {
        long now = System.currentTimeMillis();
        if (now - lastRequestTime < 1000) {
            return true;
        }
        lastRequestTime = now;
        return false;
    }
}
