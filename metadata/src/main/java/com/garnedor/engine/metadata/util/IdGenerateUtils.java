/*
 * Produces increasing numeric keys from the clock in milliseconds times 1000. When the clock has
 * not moved past the last key, it uses the last key plus one instead.
 */
package com.garnedor.engine.metadata.util;

/**
 * 主键生成工具
 */
public class IdGenerateUtils {

    private static long lastId;

    /**
     * 生成唯一主键：当前毫秒数 * 1000 起递增，同一毫秒内最多 1000 个，超出时顺延
     */
    public static synchronized Long getId() {
        long id = System.currentTimeMillis() * 1000;
        if (id <= lastId) {
            id = lastId + 1;
        }
        lastId = id;
        return id;
    }
}
