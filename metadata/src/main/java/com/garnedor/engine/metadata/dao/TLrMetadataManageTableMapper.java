package com.garnedor.engine.metadata.dao;

import com.garnedor.engine.metadata.model.TLrMetadataManageTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 元数据表信息
 */
public interface TLrMetadataManageTableMapper {
    /**
     * 查询表列表（表名、中文名、注释为模糊匹配）
     * @param tLrMetadataManageTable 查询条件
     * @return 表集合
     */
    List<TLrMetadataManageTable> selectTLrMetadataManageTableList(TLrMetadataManageTable tLrMetadataManageTable);


    /**
     * 根据表名精确查询表
     * @param tLrMetadataManageTable 查询条件
     * @return 表
     */
    TLrMetadataManageTable selectTLrMetadataManageTableByTableName(TLrMetadataManageTable tLrMetadataManageTable);


    /**
     * 根据ID查询表
     * @param tableId 表ID
     * @return 表
     */
    TLrMetadataManageTable selectTLrMetadataManageTableById(@Param("tableId") String tableId);


    /**
     * 根据表名集合和数据源ID查询表
     * @param tableNames 表名集合
     * @param datasourceId 数据源ID
     * @return 表集合
     */
    List<TLrMetadataManageTable> selectByTableNamesAndDsId(@Param("tableNames") List<String> tableNames, @Param("datasourceId") String datasourceId);


    /**
     * 根据ID集合查询表
     * @param tableIds 表ID集合
     * @return 表集合
     */
    List<TLrMetadataManageTable> selectByIds(@Param("tableIds") List<String> tableIds);


    /**
     * 根据ID查询表名
     * @param tableId 表ID
     * @return 表名
     */
    String getTableNameById(@Param("tableId") String tableId);


    /**
     * 根据ID查询版本
     * @param tableId 表ID
     * @return 版本
     */
    Long getVersion(@Param("tableId") String tableId);


    /**
     * 新增表
     * @param tLrMetadataManageTable 表
     * @return 影响行数
     */
    int insertTLrMetadataManageTable(TLrMetadataManageTable tLrMetadataManageTable);


    /**
     * 修改表
     * @param tLrMetadataManageTable 表
     * @return 影响行数
     */
    int updateTLrMetadataManageTable(TLrMetadataManageTable tLrMetadataManageTable);


    /**
     * 根据ID删除表
     * @param tableId 表ID
     * @return 影响行数
     */
    int deleteTLrMetadataManageTableById(@Param("tableId") String tableId);
}
