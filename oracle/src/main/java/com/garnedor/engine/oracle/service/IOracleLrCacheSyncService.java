package com.garnedor.engine.oracle.service;

import com.garnedor.engine.metadata.exception.EngineException;

/**
 * 接口缓存同步接口类
 */
public interface IOracleLrCacheSyncService {
    /**
     * 同步接口缓存
     * @param operateType 操作类型，DELETE 为删除
     * @param serviceId 服务id
     * @throws EngineException 自定义异常
     */
    void syncInterfaceCache(String operateType, String serviceId) throws EngineException;
}
