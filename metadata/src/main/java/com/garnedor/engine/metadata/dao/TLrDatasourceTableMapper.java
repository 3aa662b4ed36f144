package com.garnedor.engine.metadata.dao;

import com.garnedor.engine.metadata.model.TLrDatasourceTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 数据源
 */
public interface TLrDatasourceTableMapper {
    /**
     * 查询数据源列表（名称、中文名、备注、用户名为模糊匹配）
     * @param tLrDatasourceTable 查询条件
     * @return 数据源集合
     */
    List<TLrDatasourceTable> selectTLrDatasourceTableList(TLrDatasourceTable tLrDatasourceTable);


    /**
     * 查询全部数据源
     * @return 数据源集合
     */
    List<TLrDatasourceTable> selectAll();


    /**
     * 根据ID查询数据源
     * @param datasourceId 数据源ID
     * @return 数据源
     */
    TLrDatasourceTable selectTLrDatasourceTableByDatasourceId(@Param("datasourceId") String datasourceId);


    /**
     * 根据名称和租户查询数据源
     * @param tLrDatasourceTable 查询条件
     * @return 数据源
     */
    TLrDatasourceTable selectTLrDatasourceTableByDatasourceName(TLrDatasourceTable tLrDatasourceTable);


    /**
     * 校验数据源名称是否重复（排除自身）
     * @param tLrDatasourceTable 数据源
     * @return 同名的其他数据源
     */
    TLrDatasourceTable checkdatasourceNameUnique(TLrDatasourceTable tLrDatasourceTable);


    /**
     * 新增数据源
     * @param tLrDatasourceTable 数据源
     * @return 是否成功
     */
    boolean insertTLrDatasourceTable(TLrDatasourceTable tLrDatasourceTable);


    /**
     * 修改数据源
     * @param tLrDatasourceTable 数据源
     * @return 是否成功
     */
    boolean updateTLrDatasourceTable(TLrDatasourceTable tLrDatasourceTable);
}
