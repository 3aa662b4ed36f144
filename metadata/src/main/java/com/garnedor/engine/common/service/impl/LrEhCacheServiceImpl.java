/*
 * Default LrCacheService, active when engine.cache.type is ehcache or unset, keeping values on the
 * heap by reference. Each cache name gets its own Ehcache cache, created on first get or put and
 * capped at 100000 entries. The manager is closed when the bean is destroyed.
 */
package com.garnedor.engine.common.service.impl;

import com.garnedor.engine.common.service.LrCacheService;

import javax.annotation.PreDestroy;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.EntryUnit;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Ehcache 缓存（堆内，按引用保存），默认缓存
 */
@Service
@ConditionalOnProperty(name = "engine.cache.type", havingValue = "ehcache", matchIfMissing = true)
public class LrEhCacheServiceImpl implements LrCacheService {

    /**
     * build(true) initializes the manager at once, so caches can be created on the first call.
     */
    private final CacheManager cacheManager = CacheManagerBuilder.newCacheManagerBuilder().build(true);

    @Override
    public Object get(String cacheName, String key) {
        // Returns null for an absent key. A get on an unseen name still creates that empty cache.
        return getCache(cacheName).get(key);
    }

    @Override
    public void put(String cacheName, String key, Object value) {
        getCache(cacheName).put(key, value);
    }

    /**
     * synchronized so two threads meeting a new name cannot both call createCache. The second call
     * would fail because the alias already exists.
     */
    private synchronized Cache<String, Object> getCache(String cacheName) {
        Cache<String, Object> cache = cacheManager.getCache(cacheName, String.class, Object.class);
        if (cache == null) {
            // Heap only, with a 100000-entry limit. Past that, Ehcache evicts entries, so a key
            // that was put may later read as null.
            cache = cacheManager.createCache(cacheName, CacheConfigurationBuilder.newCacheConfigurationBuilder(
                    String.class, Object.class, ResourcePoolsBuilder.newResourcePoolsBuilder().heap(100000, EntryUnit.ENTRIES)));
        }
        return cache;
    }

    @PreDestroy
    public void close() {
        cacheManager.close();
    }
}
