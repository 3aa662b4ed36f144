/*
 * Declares the metadata configuration operations: data source records, table and column metadata,
 * import and synchronisation, publishing single-table and master-slave services, exporting table
 * structures, generating and running SQL, and handling views. Most methods declare
 * EngineException. The data source and table list and lookup selects, the view methods and
 * getColumnInfo do not, so implementations cannot throw that checked exception from them.
 */
package com.garnedor.engine.metadata.service;

import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.DbMetadataImportParam;
import com.garnedor.engine.metadata.model.GenerateSqlResult;
import com.garnedor.engine.metadata.model.MasterSlaveColumnDefinedVO;
import com.garnedor.engine.metadata.model.MasterSlaveQueryColumnVO;
import com.garnedor.engine.metadata.model.TLrDataserviceConfigurationTable;
import com.garnedor.engine.metadata.model.TLrDatasourceTable;
import com.garnedor.engine.metadata.model.TLrMasterslaveModel;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrMetadataParam;
import com.garnedor.engine.metadata.model.TableStructure;
import com.garnedor.engine.metadata.model.TableStructureView;

import java.util.List;
import java.util.Map;

/**
 * 元数据配置服务
 */
public interface MetadataConfigService {

    List<TLrDatasourceTable> selectTLrDatasourceTableList(TLrDatasourceTable tLrDatasourceTable);

    TLrDatasourceTable selectTLrDatasourceTableByDatasourceName(TLrDatasourceTable tLrDatasourceTable);

    /**
     * Insert and update report their outcome as a boolean and may also throw EngineException, so
     * callers must handle both.
     */
    boolean insertTLrDatasourceTable(TLrDatasourceTable tLrDatasourceTable) throws EngineException;

    boolean updateTLrDatasourceTable(TLrDatasourceTable tLrDatasourceTable) throws EngineException;

    List<TLrMetadataManageTable> selectTLrMetadataManageTableList(TLrMetadataManageTable tLrMetadataManageTable);

    TLrMetadataManageTable selectTLrMetadataManageTableByTableName(TLrMetadataManageTable tLrMetadataManageTable);

    TLrMetadataDetail selectColumnInfoByColumnName(TLrMetadataDetail tLrMetadataDetail) throws EngineException;

    /**
     * Takes the table record, its columns and the columns to remove together in one
     * TLrMetadataParam.
     */
    boolean insertTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException;

    boolean import2LrDb(DbMetadataImportParam dbMetadataImportParam) throws EngineException;

    boolean synchronizedUpdate(DbMetadataImportParam dbMetadataImportParam) throws EngineException;

    boolean updateTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException;

    /**
     * Returns a String rather than a success flag.
     */
    String saveSingleTableService(TLrDataserviceConfigurationTable tLrDataserviceConfigurationTable) throws EngineException;

    List<TLrMasterslaveModel> selectTLrMasterSlaveModelList(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException;

    List<TLrMasterslaveModel> selectTLrMasterSlaveModelByModelName(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException;

    boolean insertTLrMasterSlaveModel(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException;

    boolean updateTLrMasterSlaveModel(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException;

    String saveMasterSlaveService(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO) throws EngineException;

    String selectMasterSlaveService(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO) throws EngineException;

    boolean import2LrDbForProceTable() throws EngineException;

    boolean insertView(TLrMetadataParam paramData) throws EngineException;

    /**
     * Returns a TableStructure, the same type generateSql accepts. An export from one source can
     * therefore be passed to generateSql with another data source name or tenant.
     */
    TableStructure exportTableStructure(String dataSourceName, String tenantId, List<String> tableNames) throws EngineException;

    GenerateSqlResult generateSql(TableStructure tableStructure, String dataSourceName, String tenantId) throws EngineException;

    /**
     * Takes raw SQL text and a data source name and reports the outcome as a boolean.
     */
    boolean excuteSql(String sqlStr, String dataSourceName) throws EngineException;

    /**
     * Returns raw Map rows, so their keys and values reach callers unchecked as Object.
     */
    List<Map> viewSqlVerify(String viewSql);

    boolean viewCreate(String viewSql);

    List<Map> viewQuery(String bdName);

    boolean viewDelete();

    /**
     * Takes a user name and a list of table names and returns flat TableStructureView rows, each
     * holding table and column fields together.
     */
    List<TableStructureView> getColumnInfo(String userName, List<String> tables);
}
