package com.garnedor.engine.oracle.service;

import com.garnedor.engine.metadata.exception.EngineException;

/**
 * 接口缓存同步接口类
 */
public interface IOracleLrCacheSyncService {
    /**
     * 同步接口缓存
     * @param interfaceId 接口id
     * @param tenantId 租户ID
     * @throws EngineException 自定义异常
     */
    void syncInterfaceCache(String interfaceId, String tenantId) throws EngineException;
}
