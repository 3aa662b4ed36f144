package com.garnedor.engine.metadata.dao;

import com.garnedor.engine.metadata.model.TLrDataserviceAutoConfig;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

/**
 * 数据服务输入输出配置
 */
public interface TLrDataserviceAutoconfigMapper {
    /**
     * 根据数据服务ID集合查询配置
     * @param dataServiceIds 数据服务ID集合
     * @return 配置集合
     */
    List<TLrDataserviceAutoConfig> selectByDataServiceIds(@Param("dataServiceIds") Set<String> dataServiceIds);


    /**
     * 根据数据服务ID集合和配置类型查询配置
     * @param dataServiceIds 数据服务ID集合
     * @param putType 配置类型（00输入，01输出）
     * @return 配置集合
     */
    List<TLrDataserviceAutoConfig> selectByDataServiceIdsAndPutType(@Param("dataServiceIds") Set<String> dataServiceIds, @Param("putType") String putType);
}
