package com.garnedor.engine.metadata.dao;

import com.garnedor.engine.metadata.model.TLrImplements;

import org.apache.ibatis.annotations.Param;

/**
 * 发布接口
 */
public interface TLrImplementsMapper {
    /**
     * 根据业务服务ID查询接口
     * @param serviceId 业务服务ID
     * @return 接口
     */
    TLrImplements selectTLrImplementsByserviceId(@Param("serviceId") String serviceId);


    /**
     * 新增接口
     * @param tLrImplements 接口
     * @return 影响行数
     */
    int insertTLrImplements(TLrImplements tLrImplements);
}
