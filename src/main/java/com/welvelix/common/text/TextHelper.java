package com.welvelix.common.text;

/**
 * Text helpers.
 */
public final class TextHelper {
    private TextHelper() {
    }

    /**
     * The key a name is sorted by: the name without leading and trailing blanks, with a null
     * name sorted as the empty string.
     */
    public static String toSortKey(String name) {
        return name == null ? "" : name.trim();
    }
}
