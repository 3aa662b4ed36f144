/*
 * With engine.cache.type=redis the context must wire LrRedisCacheServiceImpl as the
 * LrCacheService. The test stores a map under a cache name and key, reads it back, and expects
 * null for a key never put.
 */
package com.garnedor.engine;

import com.garnedor.engine.common.service.LrCacheService;
import com.garnedor.engine.common.service.impl.LrRedisCacheServiceImpl;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(properties = "engine.cache.type=redis")
class RedisCacheTest {

    @Autowired
    private LrCacheService cacheService;

    @Test
    void redisSettingSelectsTheRedisCache() {
        assertTrue(cacheService instanceof LrRedisCacheServiceImpl);
        Map<String, String> value = new HashMap<>();
        value.put("id", "1");
        cacheService.put("lr-core-test", "key", value);
        // assertEquals compares map contents, so this holds even when get returns a different map
        // instance from the one stored.
        assertEquals(value, cacheService.get("lr-core-test", "key"));
        assertNull(cacheService.get("lr-core-test", "missing"));
    }
}
