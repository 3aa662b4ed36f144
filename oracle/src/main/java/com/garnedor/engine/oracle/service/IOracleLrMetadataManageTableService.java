package com.garnedor.engine.oracle.service;

import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.DbMetadataImportParam;
import com.garnedor.engine.metadata.model.GenerateSqlResult;
import com.garnedor.engine.metadata.model.TLrDataserviceConfigurationTable;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrMetadataParam;
import com.garnedor.engine.metadata.model.TableStructure;

import java.util.List;

/**
 * Table metadata: querying and registering physical tables and views, importing from or syncing
 * with a datasource, exporting structure, and generating or running SQL. The two select methods
 * declare no exception; every other method declares EngineException. import2LrDbForProceTable
 * takes no argument, unlike the datasource-scoped import and sync.
 */
public interface IOracleLrMetadataManageTableService {

    /**
     * 查询表信息表列表
     *
     * @param tLrMetadataManageTable 接口配置信息
     * @return 列表所需数据
     */
    List<TLrMetadataManageTable> selectTLrMetadataManageTableList(TLrMetadataManageTable tLrMetadataManageTable);


    /**
     * 通过表名查询
     *
     * @param tLrMetadataManageTable 表名
     * @return 表信息
     */
    TLrMetadataManageTable selectTLrMetadataManageTableByTableName(TLrMetadataManageTable tLrMetadataManageTable);


    /**
     * 通过列名查询列信息
     *
     * @param tLrMetadataDetail 列名
     * @return 列信息
     */
    TLrMetadataDetail selectColumnInfoByColumnName(TLrMetadataDetail tLrMetadataDetail) throws EngineException;


    /**
     * 新增物理表,视图
     *
     * @param paramData 数据源名称、租户id、接口、表
     * @return 新增情况
     * @throws EngineException 自定义异常
     */
    boolean insertTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException;


    /**
     * 导入数据源中的表
     *
     * @param dbMetadataImportParam 需要导入的数据源名称
     * @return 导入情况
     */
    boolean import2LrDb(DbMetadataImportParam dbMetadataImportParam) throws EngineException;


    /**
     * 数据源表结构更新同步到系统内的表
     *
     * @param dbMetadataImportParam 需要导入的数据源名称
     * @return 同步情况
     */
    boolean synchronizedUpdate(DbMetadataImportParam dbMetadataImportParam) throws EngineException;


    /**
     * 修改一个表和表内的信息数据
     *
     * @param paramData 需要修改的表的信息
     * @return 修改情况
     */
    boolean updateTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException;


    /**
     * 单表配置保存数据库
     *
     * @param tLrDataserviceConfigurationTable 单表配置信息
     * @return 执行情况
     */
    String saveSingleTableService(TLrDataserviceConfigurationTable tLrDataserviceConfigurationTable) throws EngineException;


    /**
     * 导入数据源中的存储过程
     *
     * @return 导入是否成功
     */
    boolean import2LrDbForProceTable() throws EngineException;


    /**
     * 视图确认
     *
     * @param paramData 需要添加的视图的信息
     * @return 修改情况
     */
    boolean insertView(TLrMetadataParam paramData) throws EngineException;


    /**
     * 导出表结构
     * @param dataSourceName 数据源名称
     * @param tenantId 租户id
     * @param tableNames 需要导出的表名集合
     * @return 表结构
     */
    TableStructure exportTableStructure(String dataSourceName, String tenantId, List<String> tableNames) throws EngineException;


    /**
     * 生成sql语句
     * @param tableStructure 表结构
     * @param dataSourceName 数据源名称
     * @param tenantId 租户id
     * @return 生成的sql语句
     */
    GenerateSqlResult generateSql(TableStructure tableStructure, String dataSourceName, String tenantId) throws EngineException;


    /**
     * 执行sql
     * @param sqlStr 执行的sql
     * @param dataSourceName 数据源名称
     * @return 执行情况
     */
    boolean excuteSql(String sqlStr, String dataSourceName) throws EngineException;
}
