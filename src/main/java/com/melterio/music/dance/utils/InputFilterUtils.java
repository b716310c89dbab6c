package com.melterio.music.dance.utils;

import android.text.InputFilter;

public class InputFilterUtils {
    /**
     * Drops every white-space character from what is typed or set.
     */
    public static InputFilter getNoSpaceFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            String text = source.subSequence(start, end).toString();
            String stripped = text.replaceAll("\\s", "");
            return stripped.equals(text) ? null : stripped;
        };
    }
}
