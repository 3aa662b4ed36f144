/*
 * LrCacheService backed by Redis, active only when engine.cache.type is redis. Each cache name is
 * one hash, and each key is a field in it.
 */
package com.garnedor.engine.common.service.impl;

import com.garnedor.engine.common.service.LrCacheService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Redis 缓存，engine.cache.type=redis 时使用；值以 JDK 序列化保存在以缓存名为键的 hash 中
 */
@Service
@ConditionalOnProperty(name = "engine.cache.type", havingValue = "redis")
public class LrRedisCacheServiceImpl implements LrCacheService {

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    @Override
    public Object get(String cacheName, String key) {
        // Returns null when either the hash or the field is missing.
        return redisTemplate.opsForHash().get(cacheName, key);
    }

    @Override
    public void put(String cacheName, String key, Object value) {
        // Overwrites an existing field. No expiry is set here, so entries stay until removed
        // elsewhere.
        redisTemplate.opsForHash().put(cacheName, key, value);
    }
}
