package com.garnedor.engine.metadata.dao;

import com.garnedor.engine.metadata.model.TLrDataserviceConfigurationTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 数据服务配置
 */
public interface TLrDataserviceConfigrationTableMapper {
    /**
     * 根据ID查询数据服务配置
     * @param dataserviceId 数据服务ID
     * @return 数据服务配置
     */
    TLrDataserviceConfigurationTable selectTLrDataserviceConfigrationTableById(@Param("dataserviceId") String dataserviceId);


    /**
     * 根据ID集合查询数据服务配置
     * @param ids 数据服务ID集合
     * @return 数据服务配置集合
     */
    List<TLrDataserviceConfigurationTable> selectByIds(@Param("ids") List<String> ids);


    /**
     * 新增数据服务配置
     * @param tLrDataserviceConfigurationTable 数据服务配置
     * @return 影响行数
     */
    int insertTLrDataServiceConfigurationTable(TLrDataserviceConfigurationTable tLrDataserviceConfigurationTable);
}
