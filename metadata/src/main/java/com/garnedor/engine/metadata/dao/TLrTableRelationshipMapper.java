package com.garnedor.engine.metadata.dao;

import com.garnedor.engine.metadata.model.TLrTableRelationship;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 主从表关联关系
 */
public interface TLrTableRelationshipMapper {
    /**
     * 查询关联关系（按已设置的条件过滤）
     * @param tLrTableRelationship 查询条件
     * @return 关联关系集合
     */
    List<TLrTableRelationship> selectTLrTableRelationshipList(TLrTableRelationship tLrTableRelationship);


    /**
     * 根据模型ID查询关联关系（一对一在前）
     * @param modelId 模型ID
     * @return 关联关系集合
     */
    List<TLrTableRelationship> selectTLrTableRelationshipListByModelId(@Param("modelId") String modelId);


    /**
     * 根据模型ID删除关联关系
     * @param modelId 模型ID
     * @return 影响行数
     */
    int deleteRelationShipByModelid(@Param("modelId") String modelId);
}
