package com.welvelix.common.g;

/** Reads a remote-config value as an Integer: a number, or text holding one; else null. */
public final class IntegerConverter {

    public static Integer toInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
