package com.garnedor.engine.oscar.service;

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
 * 神通数据源的表管理：表与视图的登记、导入与同步、单表发布、表结构导出及同步sql
 */
public interface IOscarLrMetadataManageTableService {

    /** 按条件（表名、中文名、注释模糊匹配）查询当前租户的表 */
    List<TLrMetadataManageTable> selectTLrMetadataManageTableList(TLrMetadataManageTable tLrMetadataManageTable);

    /** 按表名查询表及其列 */
    TLrMetadataManageTable selectTLrMetadataManageTableByTableName(TLrMetadataManageTable tLrMetadataManageTable);

    /** 按列名查询列 */
    TLrMetadataDetail selectColumnInfoByColumnName(TLrMetadataDetail tLrMetadataDetail) throws EngineException;

    /** 在数据源中建表并登记 */
    boolean insertTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException;

    /** 导入数据源中的表 */
    boolean import2LrDb(DbMetadataImportParam importParam) throws EngineException;

    /** 按数据源中的表结构同步平台中的表信息 */
    boolean synchronizedUpdate(DbMetadataImportParam importParam) throws EngineException;

    /** 修改数据源中的表并更新登记 */
    boolean updateTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException;

    /** 单表一键发布，返回业务服务id */
    String saveSingleTableService(TLrDataserviceConfigurationTable tLrDataserviceConfigurationTable) throws EngineException;

    /** 导入租户默认数据源中的流程表 */
    boolean import2LrDbForProceTable() throws EngineException;

    /** 登记视图 */
    boolean insertView(TLrMetadataParam paramData) throws EngineException;

    /** 导出数据源中表的结构 */
    TableStructure exportTableStructure(String dataSourceName, String tenantId, List<String> tableNames) throws EngineException;

    /** 生成把表结构同步到数据源的sql */
    GenerateSqlResult generateSql(TableStructure tableStructure, String dataSourceName, String tenantId) throws EngineException;

    /** 在数据源中执行sql */
    boolean excuteSql(String sqlStr, String dataSourceName) throws EngineException;
}
