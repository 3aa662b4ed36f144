package com.garnedor.engine.metadata.dao;

import com.garnedor.engine.metadata.model.TLrDataserviceAutoConfig;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrTableRelationship;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 平台库批量写入（按平台库类型取用）
 */
public interface TLrPlatformTableMapper {
    /**
     * 批量保存列信息（按列ID存在则更新，不存在则新增）
     * @param list 列集合
     * @return 影响行数
     */
    int batchInsert(@Param("list") List<TLrMetadataDetail> list);


    /**
     * 批量新增数据服务输入输出配置
     * @param list 配置集合
     * @return 影响行数
     */
    int batchInsertDataserviceAutoconfig(@Param("list") List<TLrDataserviceAutoConfig> list);


    /**
     * 批量新增主从表关联关系
     * @param list 关联关系集合
     * @return 影响行数
     */
    int batchInsertTLrTableRelationship(@Param("list") List<TLrTableRelationship> list);
}
