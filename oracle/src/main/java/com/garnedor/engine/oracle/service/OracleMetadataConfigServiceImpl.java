/*
 * Implements MetadataConfigService for the Oracle engine by passing each call to one of four
 * injected services: datasource connection records, master-slave models, table and column
 * metadata, and views with column structure. The class keeps no state beyond those references, so
 * any rules about order or validation belong to the delegates. getColumnInfo is the only method
 * that changes its input before delegating. Results, and any EngineException, come back from the
 * delegates without being wrapped.
 */
package com.garnedor.engine.oracle.service;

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
import com.garnedor.engine.metadata.service.MetadataConfigService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The bean is registered under this explicit name, so code can pick this implementation by name
 * when several MetadataConfigService beans exist.
 */
@Component("engine.oracle.OracleMetadataConfigServiceImpl")
public class OracleMetadataConfigServiceImpl implements MetadataConfigService {

    /**
     * Backs the four datasource methods: listing, lookup by name, insert and update.
     */
    @Autowired
    private IOracleLrDatasourceTableService datasourceTableService;

    /**
     * Backs listing, name lookup, insert and update of master-slave models, and the saving and
     * querying of master-slave service configurations.
     */
    @Autowired
    private IOracleLrMasterSlaveModelService masterSlaveModelService;

    /**
     * Backs most table and column metadata calls, including import, structure sync, export, SQL
     * generation and SQL execution.
     */
    @Autowired
    private IOracleLrMetadataManageTableService metadataManageTableService;

    /**
     * Backs the view methods and getColumnInfo.
     */
    @Autowired
    private IOracleLrDataModelService dataModelService;

    @Override
    public List<TLrDatasourceTable> selectTLrDatasourceTableList(TLrDatasourceTable tLrDatasourceTable) {
        // The list built by the delegate is returned as it is; this layer does no filtering or
        // copying.
        return datasourceTableService.selectTLrDatasourceTableList(tLrDatasourceTable);
    }

    @Override
    public TLrDatasourceTable selectTLrDatasourceTableByDatasourceName(TLrDatasourceTable tLrDatasourceTable) {
        return datasourceTableService.selectTLrDatasourceTableByDatasourceName(tLrDatasourceTable);
    }

    @Override
    public boolean insertTLrDatasourceTable(TLrDatasourceTable tLrDatasourceTable) throws EngineException {
        // The boolean and any EngineException come straight from the delegate, so the delegate
        // decides what counts as success.
        return datasourceTableService.insertTLrDatasourceTable(tLrDatasourceTable);
    }

    @Override
    public boolean updateTLrDatasourceTable(TLrDatasourceTable tLrDatasourceTable) throws EngineException {
        return datasourceTableService.updateTLrDatasourceTable(tLrDatasourceTable);
    }

    @Override
    public List<TLrMetadataManageTable> selectTLrMetadataManageTableList(TLrMetadataManageTable tLrMetadataManageTable) {
        return metadataManageTableService.selectTLrMetadataManageTableList(tLrMetadataManageTable);
    }

    @Override
    public TLrMetadataManageTable selectTLrMetadataManageTableByTableName(TLrMetadataManageTable tLrMetadataManageTable) {
        return metadataManageTableService.selectTLrMetadataManageTableByTableName(tLrMetadataManageTable);
    }

    @Override
    public TLrMetadataDetail selectColumnInfoByColumnName(TLrMetadataDetail tLrMetadataDetail) throws EngineException {
        return metadataManageTableService.selectColumnInfoByColumnName(tLrMetadataDetail);
    }

    @Override
    public boolean insertTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException {
        return metadataManageTableService.insertTLrMetadataManageTable(paramData);
    }

    @Override
    public boolean import2LrDb(DbMetadataImportParam dbMetadataImportParam) throws EngineException {
        // import2LrDb and synchronizedUpdate take the same parameter type but go to different
        // delegate methods: one imports tables, the other syncs source structure changes into
        // records that already exist.
        return metadataManageTableService.import2LrDb(dbMetadataImportParam);
    }

    @Override
    public boolean synchronizedUpdate(DbMetadataImportParam dbMetadataImportParam) throws EngineException {
        return metadataManageTableService.synchronizedUpdate(dbMetadataImportParam);
    }

    @Override
    public boolean updateTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException {
        return metadataManageTableService.updateTLrMetadataManageTable(paramData);
    }

    @Override
    public String saveSingleTableService(TLrDataserviceConfigurationTable tLrDataserviceConfigurationTable) throws EngineException {
        return metadataManageTableService.saveSingleTableService(tLrDataserviceConfigurationTable);
    }


    @Override
    public List<TLrMasterslaveModel> selectTLrMasterSlaveModelList(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException {
        return masterSlaveModelService.selectTLrMasterSlaveModelList(tLrMasterslaveModel);
    }

    @Override
    public List<TLrMasterslaveModel> selectTLrMasterSlaveModelByModelName(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException {
        return masterSlaveModelService.selectTLrMasterSlaveModelByModelName(tLrMasterslaveModel);
    }

    @Override
    public boolean insertTLrMasterSlaveModel(TLrMasterslaveModel tLrMasterslaveModel)throws EngineException {
        return masterSlaveModelService.insertTLrMasterSlaveModel(tLrMasterslaveModel);
    }

    @Override
    public boolean updateTLrMasterSlaveModel(TLrMasterslaveModel tLrMasterslaveModel)throws EngineException {
        return masterSlaveModelService.updateTLrMasterSlaveModel(tLrMasterslaveModel);
    }

    @Override
    public String saveMasterSlaveService(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO)throws EngineException {
        return masterSlaveModelService.saveMasterSlaveService(masterSlaveColumnDefinedVO);
    }

    @Override
    public String selectMasterSlaveService(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO)throws EngineException {
        return masterSlaveModelService.selectMasterSlaveService(masterSlaveQueryColumnVO);
    }

    @Override
    public boolean import2LrDbForProceTable() throws EngineException {
        // Takes no arguments, so the delegate decides where the procedures are read from.
        return metadataManageTableService.import2LrDbForProceTable();
    }

    @Override
    public boolean insertView(TLrMetadataParam paramData) throws EngineException {
        return metadataManageTableService.insertView(paramData);
    }

    @Override
    public TableStructure exportTableStructure(String dataSourceName, String tenantId, List<String> tableNames) throws EngineException {
        // Returns the TableStructure type that generateSql accepts as input.
        return metadataManageTableService.exportTableStructure(dataSourceName, tenantId, tableNames);
    }

    @Override
    public GenerateSqlResult generateSql(TableStructure tableStructure, String dataSourceName, String tenantId) throws EngineException {
        return metadataManageTableService.generateSql(tableStructure, dataSourceName, tenantId);
    }

    @Override
    public boolean excuteSql(String sqlStr, String dataSourceName) throws EngineException {
        return metadataManageTableService.excuteSql(sqlStr, dataSourceName);
    }

    /**
     * View and column-structure methods go to dataModelService.
     */
    @Override
    public List<Map> viewSqlVerify(String viewSql) {
        return dataModelService.viewSqlVerify(viewSql);
    }

    @Override
    public boolean viewCreate(String viewSql) {
        return dataModelService.viewCreate(viewSql);
    }

    @Override
    public List<Map> viewQuery(String bdName) {
        // bdName is passed through unchanged; unlike the names given to getColumnInfo, it is not
        // upper-cased.
        return dataModelService.viewQuery(bdName);
    }

    @Override
    public boolean viewDelete() {
        // No view name is passed, so the delegate decides which view is removed.
        return dataModelService.viewDelete();
    }

    /**
     * The caller's tables list is changed in place, so it must support set; an immutable list such
     * as List.of throws UnsupportedOperationException, and a null userName or a null entry throws
     * NullPointerException. set does not change the size of the list, so setting elements while
     * iterating with forEach does not trigger a ConcurrentModificationException on an ArrayList.
     * Example: userName "app" with tables ["emp","dept"] is sent on as "APP" with ["EMP","DEPT"],
     * and the caller's list reads ["EMP","DEPT"] afterwards.
     */
    @Override
    public List<TableStructureView> getColumnInfo(String userName, List<String> tables) {
        // table and user names are looked up in upper case
        tables.forEach(t -> tables.set(tables.indexOf(t), t.toUpperCase()));
        // The list passed here is the caller's own list object, now upper-cased, not a copy.
        return  dataModelService.getColumnInfo(userName.toUpperCase(),tables);

    }
}
