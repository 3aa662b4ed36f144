package com.garnedor.engine.oracle.service;

import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.TLrDatasourceTable;

import java.util.List;

/**
 * Datasource connection records. Only insert and update declare EngineException. putDataSource
 * returns nothing, while insert and update report success as a boolean.
 */
public interface IOracleLrDatasourceTableService {

    /**
     * 保存数据源连接信息
     */
    void putDataSource(TLrDatasourceTable tLrDatasourceTable);

    /**
     * 查询数据源连接信息列表
     * @param tLrDatasourceTable 需要查询的数据源参数
     * @return 数据源连接信息集合
     */
    List<TLrDatasourceTable> selectTLrDatasourceTableList(TLrDatasourceTable tLrDatasourceTable);


    /**
     * 通过数据库连接名称查询数据源连接信息
     * @param tLrDatasourceTable 需要查询的数据源参数
     * @return 数据源连接信息
     */
    TLrDatasourceTable selectTLrDatasourceTableByDatasourceName(TLrDatasourceTable tLrDatasourceTable);

    /**
     * 保存数据源连接信息
     * @param tLrDatasourceTable 数据源参数
     * @return 保存是否成功
     */
    boolean insertTLrDatasourceTable(TLrDatasourceTable tLrDatasourceTable) throws EngineException;


    /**
     * 修改数据源连接信息
     * @param tLrDatasourceTable 数据源参数
     * @return 保存是否成功
     */
    boolean updateTLrDatasourceTable(TLrDatasourceTable tLrDatasourceTable) throws EngineException;
}
