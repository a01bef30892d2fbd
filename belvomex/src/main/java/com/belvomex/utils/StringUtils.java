package com.belvomex.utils;

import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Formats with Locale.US, so numbers read the same on every machine.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
