/*
 * Treats a null collection the same as one whose isEmpty returns true.
 */
package com.alsato.boost.common.utils;

import java.util.Collection;

public final class CollectionUtils {

    public static boolean isNullOrEmpty(Collection collection){
        return collection == null || collection.isEmpty();
    }
}
