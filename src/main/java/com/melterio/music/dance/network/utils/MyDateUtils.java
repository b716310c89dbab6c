package com.melterio.music.dance.network.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MyDateUtils {
    /**
     * Epoch milliseconds of the text read with the pattern, or now when it can't be read.
     */
    public static long getDateOfLong(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
