/*
 * Null-safe emptiness checks for strings and collections, plus plain null checks. Null and empty
 * both count as empty, while a string of only spaces does not.
 */
package com.garnedor.engine.metadata.util;

import java.util.Collection;

/**
 * 字符串、集合与对象判空工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return !isNull(object);
    }
}
