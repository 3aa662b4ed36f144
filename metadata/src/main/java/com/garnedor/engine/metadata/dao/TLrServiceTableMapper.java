package com.garnedor.engine.metadata.dao;

import com.garnedor.engine.metadata.model.TLrServiceTable;

import org.apache.ibatis.annotations.Param;

/**
 * 业务服务
 */
public interface TLrServiceTableMapper {
    /**
     * 根据ID查询业务服务
     * @param serviceId 业务服务ID
     * @return 业务服务
     */
    TLrServiceTable selectTLrServiceTableById(@Param("serviceId") String serviceId);


    /**
     * 新增业务服务
     * @param tLrServiceTable 业务服务
     * @return 影响行数
     */
    int insertTLrServiceTable(TLrServiceTable tLrServiceTable);
}
