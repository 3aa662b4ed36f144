package com.garnedor.engine.metadata.service;

import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.InvokeResponse;

import java.util.Map;

/**
 * 数据服务调用服务
 */
public interface MetadataInvokeService {

    /**
     * 按业务服务标识调用已发布的数据服务
     * @param params 请求参数
     * @param serviceId 业务服务标识
     * @return 返回参数
     */
    InvokeResponse invokeMethod(Map<String, Object> params, String serviceId) throws EngineException;
}
