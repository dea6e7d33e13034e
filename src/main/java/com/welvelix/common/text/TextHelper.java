package com.welvelix.common.text;

import java.text.Normalizer;

/**
 * Text helpers for ordering names the way people read them.
 */
public final class TextHelper {
    private TextHelper() {
    }

    /**
     * The key a name sorts by: leading and trailing blanks dropped and accents taken off the
     * letters, so "  Émile" sorts as "Emile". Null gives an empty key.
     */
    public static String toSortKey(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text.trim(), Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
