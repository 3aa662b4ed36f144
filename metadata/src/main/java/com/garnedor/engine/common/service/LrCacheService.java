/*
 * Named key-value cache. The implementation is chosen by the engine.cache.type property.
 */
package com.garnedor.engine.common.service;

/**
 * 缓存服务
 */
public interface LrCacheService {

    Object get(String cacheName, String key);

    void put(String cacheName, String key, Object value);
}
