/*
 * Static lookup of a Spring bean by name, for code that does not receive dependencies by
 * injection.
 */
package com.garnedor.engine.common.util;

import com.garnedor.hussar.core.util.SpringContextHolder;

/**
 * 从 Spring 容器按名称取 bean
 */
public class SpringUtils {

    public static Object getBean(String name) {
        return SpringContextHolder.getBean(name);
    }
}
