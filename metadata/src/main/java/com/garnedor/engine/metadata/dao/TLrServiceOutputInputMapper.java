package com.garnedor.engine.metadata.dao;

import com.garnedor.engine.metadata.model.TLrServiceOutputInputTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 业务服务节点输入输出
 */
public interface TLrServiceOutputInputMapper {
    /**
     * 根据业务服务ID查询节点输入输出
     * @param serviceId 业务服务ID
     * @return 输入输出集合
     */
    List<TLrServiceOutputInputTable> selectByServiceId(@Param("serviceId") String serviceId);
}
