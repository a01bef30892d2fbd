/*
 * Holds an emptiness check that accepts null: null or zero length counts as empty.
 */
package com.belvomex.utils;

import javax.annotation.Nullable;

public final class TextUtils {

    private TextUtils() {
    }

    public static boolean isEmpty(@Nullable CharSequence text) {
        return text == null || text.length() == 0;
    }
}
