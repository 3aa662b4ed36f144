package com.garnedor.engine.metadata.dao;

import com.garnedor.engine.metadata.model.TLrMetadataDetail;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 元数据列信息
 */
public interface TLrMetadataDetailMapper {
    /**
     * 查询表的列信息
     * @param tableId 表ID
     * @return 列集合
     */
    List<TLrMetadataDetail> selectColumnInfo(@Param("tableId") String tableId);


    /**
     * 根据表ID查询列
     * @param tableId 表ID
     * @return 列集合
     */
    List<TLrMetadataDetail> selectByTableId(@Param("tableId") String tableId);


    /**
     * 根据列名精确查询列
     * @param tLrMetadataDetail 查询条件
     * @return 列
     */
    TLrMetadataDetail selectColumnInfoByColumnName(TLrMetadataDetail tLrMetadataDetail);


    /**
     * 根据列ID集合查询列
     * @param columnIds 列ID集合
     * @return 列集合
     */
    List<TLrMetadataDetail> selectByIds(@Param("columnIds") List<String> columnIds);


    /**
     * 根据列ID查询列
     * @param columnId 列ID
     * @return 列
     */
    TLrMetadataDetail selectMetadataDetailBycolumnId(@Param("columnId") String columnId);


    /**
     * 查询表的主键列
     * @param tableId 表ID
     * @return 主键列
     */
    TLrMetadataDetail selectColumnByTableIdAndPk(@Param("tableId") String tableId);


    /**
     * 删除表的全部列
     * @param tableId 表ID
     * @return 影响行数
     */
    int delColumn(@Param("tableId") String tableId);


    /**
     * 按列ID批量删除列
     * @param delCols 要删除的列
     * @return 影响行数
     */
    int delColInfo(@Param("delCols") List<TLrMetadataDetail> delCols);
}
