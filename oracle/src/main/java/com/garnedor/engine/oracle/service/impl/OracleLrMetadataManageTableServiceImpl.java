/*
 * Manages tenant-scoped logical metadata for tables held in Oracle-style target databases, and
 * turns that metadata into published single-table data services. Lookups stamp the current tenant
 * onto the query object. Imports and synchronisation read the target catalog only after
 * switchDataSource, and they always call clearDataSourceType in a finally block, so the platform
 * mappers that run next use the master source again. Publishing first validates every identifier
 * that will be written into SQL, then builds SQL text and auto-config rows from the column
 * configuration, then writes the data-service, SQL, service, service-detail and interface rows in
 * that order, and finally notifies the interface cache. The structure methods export a catalog
 * from one data source, diff it against another to build a CREATE TABLE and ALTER TABLE ADD
 * script, and run that script.
 */
package com.garnedor.engine.oracle.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.dynamic.datasource.annotation.DS;
import com.google.common.base.CaseFormat;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garnedor.engine.common.util.LrTenantUtil;
import com.garnedor.engine.metadata.constant.LRConstants;
import com.garnedor.engine.metadata.dao.TLrDataServiceSqlMapper;
import com.garnedor.engine.metadata.dao.TLrDataserviceConfigrationTableMapper;
import com.garnedor.engine.metadata.dao.TLrDatasourceTableMapper;
import com.garnedor.engine.metadata.dao.TLrImplementsMapper;
import com.garnedor.engine.metadata.dao.TLrMetadataDetailMapper;
import com.garnedor.engine.metadata.dao.TLrMetadataManageTableMapper;
import com.garnedor.engine.metadata.dao.TLrPlatformTableMapper;
import com.garnedor.engine.metadata.dao.TLrServiceDetailMapper;
import com.garnedor.engine.metadata.dao.TLrServiceTableMapper;
import com.garnedor.engine.metadata.enums.ConnectEnum;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.enums.SqlConnectEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.AddTableResult;
import com.garnedor.engine.metadata.model.ConstraintionVO;
import com.garnedor.engine.metadata.model.DbMetadataImportParam;
import com.garnedor.engine.metadata.model.GenerateSqlResult;
import com.garnedor.engine.metadata.model.InputColumnVO;
import com.garnedor.engine.metadata.model.MasterSlaveColumnDefinedVO;
import com.garnedor.engine.metadata.model.MasterSlaveQueryColumnVO;
import com.garnedor.engine.metadata.model.ModifyTableResult;
import com.garnedor.engine.metadata.model.OutputColumnVO;
import com.garnedor.engine.metadata.model.TLrDataServiceSql;
import com.garnedor.engine.metadata.model.TLrDataserviceAutoConfig;
import com.garnedor.engine.metadata.model.TLrDataserviceConfigurationTable;
import com.garnedor.engine.metadata.model.TLrDatasourceTable;
import com.garnedor.engine.metadata.model.TLrImplements;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrMetadataParam;
import com.garnedor.engine.metadata.model.TLrServiceDetailTable;
import com.garnedor.engine.metadata.model.TLrServiceTable;
import com.garnedor.engine.metadata.model.TableStructure;
import com.garnedor.engine.metadata.model.TableStructureDesc;
import com.garnedor.engine.metadata.service.DynamicDataSourceService;
import com.garnedor.engine.metadata.strategy.TLrPlatformTableFactory;
import com.garnedor.engine.metadata.util.DateUtils;
import com.garnedor.engine.metadata.util.IdAcquisitionUtil;
import com.garnedor.engine.metadata.util.IdGenerateUtils;
import com.garnedor.engine.metadata.util.StringUtils;
import com.garnedor.engine.oracle.dao.OracleTargetDataBaseMapper;
import com.garnedor.engine.oracle.service.IOracleLrCacheSyncService;
import com.garnedor.engine.oracle.service.IOracleLrMetadataManageTableService;
import com.garnedor.speedcode.datasource.FormDesignDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * oracle 数据库逻辑元数据表管理 服务实现类
 *
 */
@Service
@DS("master")
public class OracleLrMetadataManageTableServiceImpl implements IOracleLrMetadataManageTableService {

    private static final Logger log = LoggerFactory.getLogger(OracleLrMasterSlaveModelServiceImpl.class);

    /**
     * Writes the data-service configuration row that every published single-table service starts
     * from.
     */
    @Autowired
    private TLrDataserviceConfigrationTableMapper tLrDataserviceConfigrationTableMapper;

    /**
     * Stores the generated SQL text of a data service, together with its input condition tree.
     */
    @Autowired
    private TLrDataServiceSqlMapper tLrDataServiceSqlMapper;
    /**
     * Writes the service row that groups the data service; the interface row later points at the
     * service's id.
     */
    @Autowired
    private TLrServiceTableMapper tLrServiceTableMapper;
    /**
     * Writes the detail row that links a service to its data service.
     */
    @Autowired
    private TLrServiceDetailMapper serviceDetailMapper;
    /**
     * Writes the interface row that exposes the published service under its generated URL.
     */
    @Autowired
    private TLrImplementsMapper implementsMapper;
    @Autowired
    private TLrMetadataManageTableMapper tLrMetadataManageTableMapper;
    /**
     * Reads table and column definitions from the catalog of whichever target database is
     * currently switched in. Every call in this class is placed between switchDataSource and
     * clearDataSourceType.
     */
    @Autowired
    private OracleTargetDataBaseMapper targetDataBaseOracleMapper;

    @Autowired
    private TLrMetadataDetailMapper tLrMetadataDetailMapper;
    /**
     * Performs the actual insert and update of metadata tables. This class delegates to it for
     * plain saves and for each per-table change set built by prepareBeforeUpdate.
     */
    @Autowired
    private OracleLrMetadataTableServiceImpl oracleLrMetadataTableServiceImpl;
    @Autowired
    private TLrDatasourceTableMapper tLrDatasourceTableMapper;
    /**
     * Holds the current data-source selection. switchDataSource points later target mapper calls
     * at a tenant database, and clearDataSourceType returns them to the master source. It also
     * reports the data-source type used to pick the auto-config mapper, and the real type and user
     * name of a named source.
     */
    @Autowired
    private DynamicDataSourceService dynamicDataSourceService;
    /**
     * Receives an ADD notification with the new service id once the interface row has been
     * written.
     */
    @Autowired
    private IOracleLrCacheSyncService oracleLrCacheSyncService;
    /**
     * Persists imported table and column definitions after they have been read from the target
     * database.
     */
    @Autowired
    private OracleLrImportTable2DbService importTable2DbService;


    /**
     * Turns non-empty name, Chinese-name and comment filters into contains-patterns by wrapping
     * them in %, so "order" becomes "%order%". Empty filters are left as they are and add no
     * pattern. The argument itself is modified, so a caller that reuses it sees the wrapped
     * values.
     */
    @Override
    public List<TLrMetadataManageTable> selectTLrMetadataManageTableList(TLrMetadataManageTable tLrMetadataManageTable) {

        if (StringUtils.isNotEmpty(tLrMetadataManageTable.getTableName())) {
            tLrMetadataManageTable.setTableName("%" + tLrMetadataManageTable.getTableName() + "%");
        }
        if (StringUtils.isNotEmpty(tLrMetadataManageTable.getTableChname())) {
            tLrMetadataManageTable.setTableChname("%" + tLrMetadataManageTable.getTableChname() + "%");
        }
        if (StringUtils.isNotEmpty(tLrMetadataManageTable.getTableComment())) {
            tLrMetadataManageTable.setTableComment("%" + tLrMetadataManageTable.getTableComment() + "%");
        }
        // The tenant is always overwritten from the current context. Any tenant the caller set is
        // ignored, and results stay within the logged-in tenant.
        tLrMetadataManageTable.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        return tLrMetadataManageTableMapper.selectTLrMetadataManageTableList(tLrMetadataManageTable);
    }

    /**
     * 根据表名精确查询表信息.
     *
     * @param tLrMetadataManageTable 查询条件数据模型
     * @return 回参数据模型
     */
    @Override
    public TLrMetadataManageTable selectTLrMetadataManageTableByTableName(TLrMetadataManageTable tLrMetadataManageTable) {
        // The exact-name lookup is likewise forced onto the current tenant before the mapper runs.
        tLrMetadataManageTable.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        TLrMetadataManageTable tLrMetadataManageTableFound = tLrMetadataManageTableMapper.selectTLrMetadataManageTableByTableName(tLrMetadataManageTable);

        // Column details are loaded only when a table was found. When nothing matches, null is
        // returned as is, without details.
        if (StringUtils.isNotNull(tLrMetadataManageTableFound)) {
            tLrMetadataManageTableFound.setTableDetailList(tLrMetadataDetailMapper.selectColumnInfo(tLrMetadataManageTableFound.getTableId()));
        }
        return tLrMetadataManageTableFound;
    }

    /**
     * 根据字段名精确查询字段信息.
     *
     * @param tLrMetadataDetail 查询条件数据模型
     * @return 回参数据模型
     */
    @Override
    public TLrMetadataDetail selectColumnInfoByColumnName(TLrMetadataDetail tLrMetadataDetail) {
        // Forces the current tenant before the exact column-name lookup, so the lookup only
        // matches columns of the logged-in tenant.
        tLrMetadataDetail.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        return tLrMetadataDetailMapper.selectColumnInfoByColumnName(tLrMetadataDetail);
    }


    /**
     * 保存逻辑元数据表.
     *
     * @param paramData 新增数据模型
     * @return 是否成功
     */
    @Override
    public boolean insertTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException {
        return oracleLrMetadataTableServiceImpl.insertTLrMetadataManageTable(paramData);
    }

    /**
     * 导入表及字段数据到lowcode库.
     *
     * @param importParam 命名参数
     * @return 是否成功
     */
    @Override
    public boolean import2LrDb(DbMetadataImportParam importParam) throws EngineException {

        List<String> tableNames = importParam.getTableNames();
        String datasourceId = importParam.getDatasourceId();

        // User and tenant are read from the request context before the data source is switched.
        // The user id is passed on to saveTableInfo as the creator of the imported rows.
        String userId = IdAcquisitionUtil.getCurrentUserId();
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();

        // Checks run in this order: the data source must exist, it must belong to the current
        // tenant (compared ignoring case), and none of the requested tables may already be
        // registered for it. Only after all three pass is the target database touched.
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(datasourceId);

        if (Objects.isNull(datasourceTable)) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        // 校验数据权限 数据库归属租户和当前登陆人租户
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            throw new EngineException(EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode(), EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() + datasourceTable.getDatasourceName() + "的表");
        }
        // Any overlap rejects the whole request. If tables A and B are requested and A is already
        // registered, nothing is imported and the message lists [A].
        List<TLrMetadataManageTable> exists = tLrMetadataManageTableMapper.selectByTableNamesAndDsId(tableNames, datasourceId);
        if (!CollectionUtils.isEmpty(exists)) {
            List<String> names = exists.stream().map(TLrMetadataManageTable::getTableName).collect(Collectors.toList());
            throw new EngineException(EngineExceptionEnum.DUPLICATE_TABLE_NAME.getCode(), "当前表名" + names + "已经存在");
        }

        List<TLrMetadataManageTable> tables;
        List<TLrMetadataDetail> columns;
        try {
            // The two catalog queries reach the tenant database only between switchDataSource and
            // the finally block. Any failure there, including in the switch itself, is rethrown as
            // TABLE_INFORMATION_NOT_OBTAINED with the cause attached.
            dynamicDataSourceService.switchDataSource(datasourceTable);

            tables = targetDataBaseOracleMapper.selectTablesByTableNames(tableNames);
            columns = targetDataBaseOracleMapper.selectColumnsByTableNames(tableNames);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED, e);
        } finally {
            // Clearing in finally, on success and failure alike, is what makes saveTableInfo below
            // write to the platform database rather than the tenant one.
            dynamicDataSourceService.clearDataSourceType();
        }
        // An empty table result means none of the names exist in the target schema. An empty
        // column result also aborts, so no table is saved without columns.
        if (CollectionUtils.isEmpty(tables)) {
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED);
        }
        if (CollectionUtils.isEmpty(columns)) {
            throw new EngineException(EngineExceptionEnum.COLUMN_INFORMATION_NOT_OBTAINED);
        }

        // The user id captured before the switch is recorded as creator. True is returned only
        // when every step above has passed.
        importTable2DbService.saveTableInfo(tables, columns, datasourceId, userId);
        return true;
    }

    /**
     * Refreshes already-registered tables from the live target schema. Every requested name must
     * be registered for this data source and must still exist in the target database, otherwise
     * the call fails before anything is changed. The current definitions are then diffed against
     * the stored ones, and each table is updated separately.
     */
    @Override
    public boolean synchronizedUpdate(DbMetadataImportParam importParam) throws EngineException {
        List<String> tableNames = importParam.getTableNames();
        String datasourceId = importParam.getDatasourceId();
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();

        // Runs the same existence and tenant checks as import2LrDb, but here the tables are
        // required to be registered rather than forbidden.
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(datasourceId);

        if (Objects.isNull(datasourceTable)) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        // 校验数据权限 数据库归属租户和当前登陆人租户
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            throw new EngineException(EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode(), EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() + datasourceTable.getDatasourceName() + "的表");
        }
        List<TLrMetadataManageTable> exists = tLrMetadataManageTableMapper.selectByTableNamesAndDsId(tableNames, datasourceId);

        List<String> names = exists.stream().map(TLrMetadataManageTable::getTableName).collect(Collectors.toList());

        // names ends up holding the registered names that were requested. Example: a request for
        // [A,B,C] with A and C registered gives names [A,C]. Its size, 2, differs from 3, so the
        // caller's own tableNames list is reduced to [B] by removeAll and reported as missing.
        names.retainAll(tableNames);
        if (CollectionUtils.isEmpty(exists) || names.size() != tableNames.size()) {

            tableNames.removeAll(names);
            throw new EngineException(EngineExceptionEnum.TABLE_NOT_EXIST.getCode(), "当前表名" + tableNames + "平台中不存在");
        }

        List<TLrMetadataManageTable> tables;
        List<TLrMetadataDetail> columns;
        try {
            // The same switch, read and clear sequence as the import. The queries here see the
            // target's current definitions, which become the new side of the diff.
            dynamicDataSourceService.switchDataSource(datasourceTable);
            tables = targetDataBaseOracleMapper.selectTablesByTableNames(tableNames);
            columns = targetDataBaseOracleMapper.selectColumnsByTableNames(tableNames);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
        // The target must return exactly as many tables as were requested. A table dropped from
        // the target database since it was registered therefore stops the sync.
        if (CollectionUtils.isEmpty(tables) || tables.size() != tableNames.size()) {
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED);
        }
        if (CollectionUtils.isEmpty(columns)) {
            throw new EngineException(EngineExceptionEnum.COLUMN_INFORMATION_NOT_OBTAINED);
        }


        // Stored rows are fetched again, and each one gets its stored column list through
        // selectByTableId. This gives prepareBeforeUpdate the old side of the comparison.
        List<TLrMetadataManageTable> tablesOld = tLrMetadataManageTableMapper.selectByTableNamesAndDsId(tableNames, datasourceId);

        tablesOld.forEach(table -> table.setTableDetailList(tLrMetadataDetailMapper.selectByTableId(table.getTableId())));

        List<TLrMetadataParam> metadataParams = this.prepareBeforeUpdate(tables, columns, datasourceId, tablesOld);

        // Each table's change set is applied in its own updateTableInfo call, in the order
        // prepareBeforeUpdate returned them.
        for (TLrMetadataParam item : metadataParams) {
            oracleLrMetadataTableServiceImpl.updateTableInfo(item);
        }

        return true;
    }

    /**
     * 更新逻辑元数据表.
     *
     * @param paramData 新增数据模型
     * @return 是否成功
     */
    @Override
    public boolean updateTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException {
        return oracleLrMetadataTableServiceImpl.updateTLrMetadataManageTable(paramData);
    }

    /**
     * 保存单表数据接口
     *
     * @param tLrDataserviceConfigurationTable 单表保存数据接口
     * @return 接口id
     */
    @Override
    public String saveSingleTableService(TLrDataserviceConfigurationTable tLrDataserviceConfigurationTable)
            throws EngineException {
        // Publishes one single-table data service. After the data-source and tenant checks, the
        // code finds the base table, validates the SQL pieces, bumps the base table's release
        // version, creates the service rows, and saves the base table with the new version.
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper
                .selectTLrDatasourceTableByDatasourceId(tLrDataserviceConfigurationTable.getDatasourceId());
        // The tenant is read before the null check, so the tenant comparison below only runs
        // against a data source that exists.
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        if (Objects.isNull(datasourceTable)) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        // 校验数据权限 数据库归属租户和当前登陆人租户
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            throw new EngineException(EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode(),
                    EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() + datasourceTable.getDatasourceName());
        }

        TLrMetadataManageTable baseInfo;
        // The base table comes from the first input column's table id when inputs exist, otherwise
        // from the first output column's. With no inputs, the output list must hold at least one
        // entry for get(0) to succeed.
        if (StringUtils.isNotEmpty(tLrDataserviceConfigurationTable.getInputColumnVOList())) {
            baseInfo = tLrMetadataManageTableMapper
                    .selectTLrMetadataManageTableById(tLrDataserviceConfigurationTable.getInputColumnVOList().get(0).getInTableId());
        } else {
            baseInfo = tLrMetadataManageTableMapper
                    .selectTLrMetadataManageTableById(tLrDataserviceConfigurationTable.getOutputColumnVOList().get(0).getOutTableId());
        }
        // An id that matches no metadata row stops publishing before any row is written.
        if (Objects.isNull(baseInfo)) {
            throw new EngineException(EngineExceptionEnum.TABLE_NOT_EXIST);
        }
        //拼入SQL的标识符、关键字只接受已知取值
        checkSqlParts(tLrDataserviceConfigurationTable.getInputColumnVOList(), tLrDataserviceConfigurationTable.getOutputColumnVOList(),
                tLrDataserviceConfigurationTable.getConList());

        // 修改的时候需要获取当前表的版本号, 并且修改也需要更新版本号
        increaseReleaseVersion(baseInfo);
        // getCreateUrl writes every service row and notifies the cache. If it throws, the version
        // bump above stays only in memory, because the base-table update below is never reached.
        TLrImplements tLrImplements = getCreateUrl(tLrDataserviceConfigurationTable);

        // Records who changed the base table and when. This is saved together with the bumped
        // release version.
        baseInfo.setUpdateByUserid(IdAcquisitionUtil.getCurrentUserId());
        baseInfo.setUpdateTime(DateUtils.getNowDate());
        tLrMetadataManageTableMapper.updateTLrMetadataManageTable(baseInfo);
        // The returned id is the service table's id, which insertImplement copied into the
        // interface row.
        return tLrImplements.getServiceId();
    }

    /**
     * 创建视图保存.
     *
     * @param paramData 新增数据模型
     * @return 是否成功
     */
    @Override
    public boolean insertView(TLrMetadataParam paramData) throws EngineException {
        return oracleLrMetadataTableServiceImpl.insertView(paramData);
    }




    /**
     * The release version starts at 1 when unset and otherwise grows by one, so 3 becomes 4. Only
     * the object changes; the caller has to save it.
     */
    void increaseReleaseVersion(TLrMetadataManageTable metadata) {

        if (null == metadata.getReleaseVersion()) {
            metadata.setReleaseVersion(1);
        } else {
            metadata.setReleaseVersion(metadata.getReleaseVersion() + 1);
        }
    }

    /**
     * 入库configuration表
     *
     * @param tLrDataserviceConfigurationTable
     * @return 数据服务id
     */
    private String insertDataServiceTable(TLrDataserviceConfigurationTable tLrDataserviceConfigurationTable)
            throws EngineException {
        // Creates the data-service configuration row and returns its new id. Both names are the id
        // followed by the current epoch milliseconds, so id 42 at millisecond 1000 gives "421000".
        // The id is also written back onto the configuration object, and getDataServiceConfigSql
        // later copies it into every auto-config row, so this method must run before
        // insertDataServiceDetail.
        String dataServiceId = IdGenerateUtils.getId().toString();
        tLrDataserviceConfigurationTable.setDataserviceId(dataServiceId);
        tLrDataserviceConfigurationTable.setDataserviceChname(dataServiceId + System.currentTimeMillis());
        tLrDataserviceConfigurationTable.setDataserviceName(dataServiceId + System.currentTimeMillis());
        tLrDataserviceConfigurationTable.setCreateTime(DateUtils.getNowDate());
        // New data services are written directly with the release status and status 1.
        tLrDataserviceConfigurationTable.setDataserviceStatus(LRConstants.data_statuts_release);
        tLrDataserviceConfigurationTable.setUserId(IdAcquisitionUtil.getCurrentUserId());
        tLrDataserviceConfigurationTable.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        // The remark comes from the mapper type. A type with no case in getRemarkDetail leaves the
        // remark null.
        tLrDataserviceConfigurationTable.setRemark(getRemarkDetail(tLrDataserviceConfigurationTable.getMapperType()));
        tLrDataserviceConfigurationTable.setStatus(1);
        // A failed insert surfaces as INSERT_DATA_SERVICE_FAILED with the cause attached.
        try {
            tLrDataserviceConfigrationTableMapper.insertTLrDataServiceConfigurationTable(tLrDataserviceConfigurationTable);
            return dataServiceId;
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.INSERT_DATA_SERVICE_FAILED, e);
        }
    }

    /**
     * 获取数据服务SQL
     *
     * @param configurationTable
     */
    private void getDataServiceConfigSql(TLrDataserviceConfigurationTable configurationTable) {

        // Builds the SQL text and the auto-config rows for the configured mapper type, and stores
        // both on the configuration object, where insertDataServiceDetail reads them. Values are
        // never written into the text: each parameter becomes a #{alias} placeholder named by the
        // column's user-defined alias. Table names, column names, operators, connectors and
        // functions are written into the text directly, which is why saveSingleTableService checks
        // them first.
        List<OutputColumnVO> outputColumnVOList = configurationTable.getOutputColumnVOList();
        // For non-SELECT types the empty placeholder table has no view flag. That sends them into
        // the table-based branch below.
        TLrMetadataManageTable metadataManageTable = new TLrMetadataManageTable();
        if ("SELECT".equals(configurationTable.getMapperType())) {

            String tableId = outputColumnVOList.get(0).getOutTableId();
            metadataManageTable = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(tableId);
        }

        // A SELECT over a table whose view flag is 1 queries the view's stored SQL as an inline
        // subquery instead of a named table.
        if (null != metadataManageTable.getViewFlag() && metadataManageTable.getViewFlag() == 1) {
            if ("SELECT".equals(configurationTable.getMapperType())) {
                // 自动配置实体；配置实体；输入字段实体；输出字段实体
                List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();
                List<InputColumnVO> in = configurationTable.getInputColumnVOList();
                List<OutputColumnVO> out = configurationTable.getOutputColumnVOList();
                StringBuilder outBuilder = new StringBuilder();
                outBuilder.append("SELECT ");

                // Every output column yields an auto-config row with put type "01" and one
                // select-list entry. A non-null function flag wraps the quoted column: function
                // SUM, column AMT and alias total give SUM("AMT")  "total" followed by a comma.
                for (OutputColumnVO o : out) {
                    // 获取输出配置信息
                    TLrDataserviceAutoConfig autoOut = new TLrDataserviceAutoConfig();
                    autoOut.setId(IdGenerateUtils.getId().toString());
                    autoOut.setDataserviceId(configurationTable.getDataserviceId());
                    autoOut.setColumnId(o.getOutColumnId());
                    autoOut.setTableId(o.getOutTableId());
                    autoOut.setPutType("01");
                    autoOut.setDictCode(o.getOutDictCode());
                    autoOut.setColumnAlias(o.getColumnAliasDefined());
                    autoOut.setColumnAliasDefined(o.getColumnAliasDefined());
                    autoOut.setStatus(1);
                    autoOut.setUserId(IdAcquisitionUtil.getCurrentUserId());
                    autoOut.setCreateTime(DateUtils.getNowDate());
                    autoOut.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
                    autoList.add(autoOut);
                    if (StringUtils.isNotNull(o.getFunctionFlag())) {
                        outBuilder.append(o.getFunctionFlag()).append("(").append("\"").append(o.getColumnName())
                                .append("\"").append(")").append("  \"").append(o.getColumnAliasDefined()).append("\"  ")
                                .append(" ,");

                    } else {
                        outBuilder.append("\"").append(o.getColumnName()).append("\"").append("  \"")
                                .append(o.getColumnAliasDefined()).append("\"  ").append(" ,");
                    }
                }
                // The GROUP BY and ORDER BY builders start with their keywords. The flags record
                // whether any entry was added, so a bare keyword is never emitted.
                StringBuilder groupByBuilder = new StringBuilder();
                groupByBuilder.append(" ").append(" GROUP BY ");
                boolean groupBy = false;
                StringBuilder sortBuilder = new StringBuilder();
                sortBuilder.append(" ORDER BY  ");
                boolean sortFlag = false;

                List<ConstraintionVO> constraintionVoList = configurationTable.getConList();
                if (StringUtils.isNotEmpty(constraintionVoList)) {
                    // Constraint type 1 feeds GROUP BY and type 2 feeds ORDER BY; constraints of
                    // any other type are ignored.
                    List<ConstraintionVO> groupByCon = constraintionVoList.stream()
                            .filter(c -> c.getConstraintType().equals(1)).collect(Collectors.toList());
                    List<ConstraintionVO> sortCon = constraintionVoList.stream()
                            .filter(c -> c.getConstraintType().equals(2)).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(groupByCon)) {
                        for (ConstraintionVO c : groupByCon) {
                            groupBy = true;
                            // Each group column is quoted and followed by a comma, which the trim
                            // below removes from the last one.
                            groupByBuilder.append("\"").append(c.getColumnName()).append("\" ").append(",");
                        }
                    }
                    if (!CollectionUtils.isEmpty(sortCon)) {
                        for (ConstraintionVO c : sortCon) {
                            sortFlag = true;
                            String columnNameSort = "\"" + c.getColumnName() + "\"";
                            // Operator 21 appends ASC and 22 appends DESC. Any other operator adds
                            // nothing but still sets the sort flag.
                            if (c.getConstraintOper().equals(21)) {
                                sortBuilder.append(columnNameSort).append(" ASC,");
                            } else if (c.getConstraintOper().equals(22)) {
                                sortBuilder.append(columnNameSort).append(" DESC,");
                            }
                        }

                    }
                }

                // Each builder ends with a separator comma, so dropping the last character closes
                // the list. For example, the select list ending in "total" followed by a comma
                // loses that comma before FROM is appended.
                String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
                String groupStr = groupByBuilder.toString().substring(0, groupByBuilder.length() - 1);
                String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
                StringBuilder selectBuilder = new StringBuilder();
                // The view SQL is placed in parentheses so that it acts as the source table for
                // the select list.
                selectBuilder.append(outStr).append(" FROM ").append(" (")
                        .append(metadataManageTable.getViewSql()).append(") ");

                // getSqlPart renders the conditions from the input columns, and getWhereSql
                // removes the trailing connector. getSqlPart also appends the input auto-config
                // rows to autoList.
                if (StringUtils.isNotEmpty(in)) {
                    StringBuilder whereBuilder = new StringBuilder();
                    whereBuilder.append(" WHERE ");
                    getSqlPart(in, configurationTable, whereBuilder, autoList);
                    String whereStr = getWhereSql(whereBuilder);
                    selectBuilder.append(whereStr);
                } else {
                    selectBuilder.append(" WHERE ");
                }

                // Grouping is added after the conditions and ordering comes last, matching SQL
                // clause order.
                if (groupBy) {
                    selectBuilder.append(groupStr);

                }
                if (sortFlag) {
                    selectBuilder.append(sortStr);
                }

                // The finished SQL and the collected rows replace whatever the configuration
                // object held before.
                String selectSql = selectBuilder.toString();
                log.info("selectSql====={}", selectSql);
                configurationTable.setSql(selectSql);
                configurationTable.setAutoConfigList(autoList);
            }

        } else {

            // Table-based generation. All input or output columns are treated as belonging to the
            // table named by the first one.
            List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();

            // Insert, save-or-update and both batch-import types all produce the same single-row
            // INSERT. The last three are compared ignoring case; plain INSERT must match exactly.
            if ("INSERT".equals(configurationTable.getMapperType()) || "SAVEORUPDATE".equalsIgnoreCase(configurationTable.getMapperType())
                    || "SAVEORUPDATEBATCH".equalsIgnoreCase(configurationTable.getMapperType()) || "EDITSAVEORUPDATEBATCH".equalsIgnoreCase(configurationTable.getMapperType())) {
                List<InputColumnVO> in = configurationTable.getInputColumnVOList();
                StringBuffer insertBuffer = new StringBuffer();
                // The column list and the placeholder list are built in parallel, and each is
                // trimmed of its final comma. Example with columns A and B aliased a and b: INSERT
                // INTO "T" ( "A", "B") VALUES ( #{a}, #{b}).
                insertBuffer.append("INSERT").append(" INTO ").append(" \"").append(in.get(0).getTableName()).append("\" ")
                        .append(" (");
                StringBuilder valueBuffer = new StringBuilder();
                valueBuffer.append(" VALUES  (");

                for (InputColumnVO i : in) {

                    // 获取输入配置信息
                    TLrDataserviceAutoConfig auto = new TLrDataserviceAutoConfig();
                    getInAutoConfig(auto, i, configurationTable);
                    // Each input column gets its auto-config row and its two list entries in the
                    // same iteration, so column order and placeholder order always match.
                    insertBuffer.append("  \"" + i.getColumnName() + "\",");
                    valueBuffer.append(" #{").append(i.getColumnAliasDefined()).append("},");
                    autoList.add(auto);
                }

                String insertStr = insertBuffer.toString().substring(0, insertBuffer.toString().length() - 1);
                String valueStr = valueBuffer.toString().substring(0, valueBuffer.toString().length() - 1);
                // The buffer is cleared and refilled with the trimmed column list, the closing
                // parenthesis and the trimmed value list.
                insertBuffer.delete(0, insertBuffer.length());
                insertBuffer.append(insertStr).append(")").append(valueStr).append(")");
                String insertSql = insertBuffer.toString();
                log.info("insertSql==={}", insertSql);
                configurationTable.setSql(insertSql);
                configurationTable.setAutoConfigList(autoList);
            } else if ("UPDATE".equals(configurationTable.getMapperType())) {
                // UPDATE splits the input columns by their where flag. A flag of "00" makes a
                // column a condition; anything else, including null, makes it a SET target.
                // Example with SET column NAME (alias name) and condition ID (alias id, operator
                // =): UPDATE "T" SET "NAME"= #{name} WHERE "ID" = #{id}.
                List<InputColumnVO> in = configurationTable.getInputColumnVOList();
                StringBuffer updateBuffer = new StringBuffer();
                updateBuffer.append("UPDATE").append(" \"").append(in.get(0).getTableName()).append("\" ").append(" SET ");
                StringBuilder whereBuilder = new StringBuilder();
                List<InputColumnVO> inWhere = new ArrayList<>();
                List<InputColumnVO> inSet = new ArrayList<>();
                for (InputColumnVO i : in) {
                    if (null != i.getInputWhere() && i.getInputWhere().equals("00")) {
                        inWhere.add(i);
                    } else {
                        inSet.add(i);
                    }

                }
                // Only SET columns get their auto-config rows here; condition columns get theirs
                // inside getSqlPart.
                for (InputColumnVO i : inSet) {
                    TLrDataserviceAutoConfig auto = new TLrDataserviceAutoConfig();
                    getInAutoConfig(auto, i, configurationTable);
                    auto.setInputWhere(i.getInputWhere());
                    autoList.add(auto);
                    updateBuffer.append("\"").append(i.getColumnName()).append("\"= #{").append(i.getColumnAliasDefined()).append("},");

                }

                // Dropping the last character removes the comma after the final SET assignment.
                String updateSql = updateBuffer.toString().substring(0, updateBuffer.length() - 1);

                // With no condition column, the statement carries no WHERE clause.
                if (StringUtils.isNotEmpty(inWhere)) {
                    whereBuilder.append(" WHERE ");
                    getSqlPart(inWhere, configurationTable, whereBuilder, autoList);
                    String whereStr = getWhereSql(whereBuilder);
                    updateSql += whereStr;
                }
                log.info("updateSql==={}", updateSql);
                configurationTable.setSql(updateSql);
                configurationTable.setAutoConfigList(autoList);

            } else if ("DELETE".equals(configurationTable.getMapperType())) {
                // DELETE takes every input column as a condition.
                List<InputColumnVO> in = configurationTable.getInputColumnVOList();
                StringBuilder deleteBuilder = new StringBuilder();
                deleteBuilder.append("DELETE FROM ").append(" \"").append(in.get(0).getTableName()).append("\"  ");

                // Dropping the final character removes one of the two trailing spaces after the
                // quoted table name.
                String deleteSql = deleteBuilder.toString().substring(0, deleteBuilder.length() - 1);
                if (StringUtils.isNotEmpty(in)) {
                    StringBuilder whereBuilder = new StringBuilder();
                    whereBuilder.append(" WHERE ");

                    getSqlPart(in, configurationTable, whereBuilder, autoList);
                    String whereStr = getWhereSql(whereBuilder);

                    deleteSql += whereStr;
                }
                log.info("deleteSql==={}", deleteSql);
                configurationTable.setSql(deleteSql);
                configurationTable.setAutoConfigList(autoList);
            } else if ("SELECT".equals(configurationTable.getMapperType())) {
                List<InputColumnVO> in = configurationTable.getInputColumnVOList();
                List<OutputColumnVO> out = configurationTable.getOutputColumnVOList();
                StringBuilder outBuilder = new StringBuilder();
                outBuilder.append("SELECT ");

                for (OutputColumnVO o : out) {
                    // 获取输出配置信息
                    TLrDataserviceAutoConfig autoOut = new TLrDataserviceAutoConfig();
                    autoOut.setId(IdGenerateUtils.getId().toString());
                    autoOut.setDataserviceId(configurationTable.getDataserviceId());
                    autoOut.setColumnId(o.getOutColumnId());
                    autoOut.setTableId(o.getOutTableId());
                    autoOut.setPutType("01");
                    autoOut.setDictCode(o.getOutDictCode());
                    autoOut.setColumnAlias(o.getColumnAliasDefined());
                    autoOut.setColumnAliasDefined(o.getColumnAliasDefined());
                    autoOut.setStatus(1);
                    autoOut.setUserId(IdAcquisitionUtil.getCurrentUserId());
                    autoOut.setCreateTime(DateUtils.getNowDate());
                    autoOut.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
                    autoList.add(autoOut);

                    if (StringUtils.isNotNull(o.getFunctionFlag())) {
                        outBuilder.append(o.getFunctionFlag()).append("(").append("\"").append(o.getColumnName())
                                .append("\"").append(")").append("  \"").append(o.getColumnAliasDefined()).append("\"  ")
                                .append(" ,");


                    } else {
                        outBuilder.append("\"").append(o.getColumnName()).append("\"").append("  \"")
                                .append(o.getColumnAliasDefined()).append("\"  ").append(" ,");
                    }
                }
                StringBuilder groupByBuilder = new StringBuilder();
                groupByBuilder.append(" ").append(" GROUP BY ");
                boolean groupBy = false;
                StringBuilder sortBuilder = new StringBuilder();
                sortBuilder.append(" ORDER BY  ");
                boolean sortFlag = false;

                List<ConstraintionVO> constraintionVoList = configurationTable.getConList();
                if (StringUtils.isNotEmpty(constraintionVoList)) {
                    List<ConstraintionVO> groupByCon = constraintionVoList.stream()
                            .filter(c -> c.getConstraintType().equals(1)).collect(Collectors.toList());
                    List<ConstraintionVO> sortCon = constraintionVoList.stream()
                            .filter(c -> c.getConstraintType().equals(2)).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(groupByCon)) {
                        for (ConstraintionVO c : groupByCon) {
                            groupBy = true;
                            groupByBuilder.append("\"").append(c.getColumnName()).append("\" ").append(",");
                        }
                    }
                    if (!CollectionUtils.isEmpty(sortCon)) {
                        for (ConstraintionVO c : sortCon) {
                            sortFlag = true;
                            String columnNameSort = "\"" + c.getColumnName() + "\"";
                            if (c.getConstraintOper().equals(21)) {
                                sortBuilder.append(columnNameSort).append(" ASC,");
                            } else if (c.getConstraintOper().equals(22)) {
                                sortBuilder.append(columnNameSort).append(" DESC,");
                            }
                        }

                    }
                }

                String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
                String groupStr = groupByBuilder.toString().substring(0, groupByBuilder.length() - 1);
                String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
                StringBuilder selectBuilder = new StringBuilder();
                selectBuilder.append(outStr).append(" FROM ").append(" \"").append(out.get(0).getTableName())
                        .append("\"  ");

                if (StringUtils.isNotEmpty(in)) {
                    StringBuilder whereBuilder = new StringBuilder();
                    whereBuilder.append(" WHERE ");
                    getSqlPart(in, configurationTable, whereBuilder, autoList);
                    String whereStr = getWhereSql(whereBuilder);
                    selectBuilder.append(whereStr);
                }

                if (groupBy) {
                    selectBuilder.append(groupStr);

                }
                if (sortFlag) {
                    selectBuilder.append(sortStr);
                }

                String selectSql = selectBuilder.toString();
                log.info("selectSql====={}", selectSql);
                configurationTable.setSql(selectSql);
                configurationTable.setAutoConfigList(autoList);

            } else if ("PROCESELECT".equals(configurationTable.getMapperType())) {
                List<InputColumnVO> in = configurationTable.getInputColumnVOList();
                List<OutputColumnVO> out = configurationTable.getOutputColumnVOList();
                StringBuilder outBuilder = new StringBuilder();
                StringBuilder outBuilderFirst = new StringBuilder();
                StringBuilder outBuilderSecond = new StringBuilder();
                outBuilder.append("SELECT ");
                Map<String, OutputColumnVO> outFirst = new HashMap<>();
                Map<String, OutputColumnVO> outSecond = new HashMap<>();

                for (OutputColumnVO o : out) {
                    // 获取输出配置信息
                    TLrDataserviceAutoConfig autoOut = new TLrDataserviceAutoConfig();
                    autoOut.setId(IdGenerateUtils.getId().toString());
                    autoOut.setDataserviceId(configurationTable.getDataserviceId());
                    autoOut.setColumnId(o.getOutColumnId());
                    autoOut.setTableId(o.getOutTableId());
                    autoOut.setPutType("01");
                    autoOut.setDictCode(o.getOutDictCode());
                    autoOut.setColumnAlias(o.getColumnAliasDefined());
                    autoOut.setColumnAliasDefined(o.getColumnAliasDefined());
                    autoOut.setStatus(1);
                    autoOut.setUserId(IdAcquisitionUtil.getCurrentUserId());
                    autoOut.setCreateTime(DateUtils.getNowDate());
                    autoOut.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
                    autoList.add(autoOut);

                    // Table aliases are the lower-camel form of the table name: ORDER_INFO becomes
                    // orderInfo and ACT_HI_TASKINST becomes actHiTaskinst. This matches the
                    // aliases hard-coded in the joins below.
                    String tableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, o.getTableName());
                    // Columns of the two runtime task tables go to outFirst, and those of
                    // ACT_HI_TASKINST go to outSecond, both keyed by alias, so a later column with
                    // the same alias replaces an earlier one. All other columns go straight into
                    // the shared select list, qualified by their table alias.
                    if (StringUtils.isNotEmpty(o.getFunctionFlag())) {
                        if (o.getTableName().equals("ACT_RU_TASK") || o.getTableName().equals("ACT_RU_IDENTITYLINK")) {
                            outFirst.put(o.getColumnAliasDefined(), o);

                        } else if (o.getTableName().equals("ACT_HI_TASKINST")) {
                            outSecond.put(o.getColumnAliasDefined(), o);

                        } else {
                            outBuilder.append(o.getFunctionFlag()).append("(").append("\"").append(tableNameAlias)
                                    .append("\".").append("\"").append(o.getColumnName()).append("\"").append(")")
                                    .append("  \"").append(o.getColumnAliasDefined()).append("\"  ").append(" ,");

                        }


                    } else {
                        if (o.getTableName().equals("ACT_RU_TASK") || o.getTableName().equals("ACT_RU_IDENTITYLINK")) {
                            outFirst.put(o.getColumnAliasDefined(), o);

                        } else if (o.getTableName().equals("ACT_HI_TASKINST")) {
                            outSecond.put(o.getColumnAliasDefined(), o);
                        } else {
                            outBuilder.append("\"").append(tableNameAlias).append("\".").append("\"")
                                    .append(o.getColumnName()).append("\"").append("  \"").append(o.getColumnAliasDefined())
                                    .append("\"  ").append(" ,");
                        }
                    }
                }
                // Pairs each first-branch column with the second-branch column of the same alias,
                // so both halves of the union get matching columns in matching order. Every alias
                // in outFirst therefore needs a partner in outSecond. The first column's function
                // flag decides whether both entries are wrapped.
                for (Map.Entry<String, OutputColumnVO> entry : outFirst.entrySet()) {
                    OutputColumnVO outputFirst = entry.getValue();
                    OutputColumnVO outputSecond = outSecond.get(entry.getKey());
                    String tableNameAliasFirst = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, outputFirst.getTableName());
                    String tableNameAliasSecond = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, outputSecond.getTableName());
                    if (StringUtils.isNotEmpty(outputFirst.getFunctionFlag())) {
                        outBuilderFirst.append(outputFirst.getFunctionFlag()).append("(").append("\"")
                                .append(tableNameAliasFirst).append("\".").append("\"").append(outputFirst.getColumnName())
                                .append("\"").append(")").append("  \"").append(outputFirst.getColumnAliasDefined())
                                .append("\"  ").append(" ,");

                        outBuilderSecond.append(outputSecond.getFunctionFlag()).append("(").append("\"")
                                .append(tableNameAliasSecond).append("\".").append("\"")
                                .append(outputSecond.getColumnName()).append("\"").append(")").append("  \"")
                                .append(outputSecond.getColumnAliasDefined()).append("\"  ").append(" ,");


                    } else {
                        outBuilderFirst.append("\"").append(tableNameAliasFirst).append("\".").append("\"")
                                .append(outputFirst.getColumnName()).append("\"").append("  \"")
                                .append(outputFirst.getColumnAliasDefined()).append("\"  ").append(" ,");
                        outBuilderSecond.append("\"").append(tableNameAliasSecond).append("\".").append("\"")
                                .append(outputSecond.getColumnName()).append("\"").append("  \"")
                                .append(outputSecond.getColumnAliasDefined()).append("\"  ").append(" ,");
                    }
                }
                // Unlike the plain SELECT, these builders start empty and get their keywords only
                // when constraints of that kind exist. That is why the trims below check the
                // length first.
                StringBuilder groupByBuilder = new StringBuilder();
                boolean groupBy = false;
                StringBuilder sortBuilder = new StringBuilder();
                boolean sortFlag = false;

                List<ConstraintionVO> constraintionVoList = configurationTable.getConList();
                if (StringUtils.isNotEmpty(constraintionVoList)) {
                    List<ConstraintionVO> groupByCon = constraintionVoList.stream()
                            .filter(c -> c.getConstraintType().equals(1)).collect(Collectors.toList());
                    List<ConstraintionVO> sortCon = constraintionVoList.stream()
                            .filter(c -> c.getConstraintType().equals(2)).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(groupByCon)) {
                        groupByBuilder.append(" ").append(" GROUP BY ");
                        for (ConstraintionVO c : groupByCon) {
                            groupBy = true;
                            // Group columns are qualified with their table's alias because the
                            // joined tables share column names.
                            String tableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                            groupByBuilder.append("\"").append(tableNameAlias).append("\".").append("\"")
                                    .append(c.getColumnName()).append("\" ").append(",");

                        }
                    }
                    if (!CollectionUtils.isEmpty(sortCon)) {
                        sortBuilder.append(" ORDER BY  ");
                        for (ConstraintionVO c : sortCon) {
                            sortFlag = true;
                            // Sorting uses the output alias rather than a column, because ORDER BY
                            // applies to the combined union result.
                            String columnNameSort = "\"" + c.getColumnAliasDefined() + "\"";
                            if (c.getConstraintOper().equals(21)) {
                                sortBuilder.append(columnNameSort).append(" ASC,");
                            } else if (c.getConstraintOper().equals(22)) {
                                sortBuilder.append(columnNameSort).append(" DESC,");
                            }
                        }

                    }
                }

                // The open-task branch adds taskEndTime as null and procStatus 0. The
                // finished-task branch adds the history END_TIME_, with procStatus 1 when it is
                // null and 2 otherwise. These fixed columns close each select list, so the comma
                // left by the last configured column is needed.
                String outStrFirst = outBuilder.toString() + outBuilderFirst.toString()
                        + "null AS \"taskEndTime\" , 0 \"procStatus\" ";
                String outStrSecond = outBuilder.toString() + outBuilderSecond
                        .append("\"actHiTaskinst\".\"END_TIME_\" AS \"taskEndTime\" , CASE WHEN \"actHiTaskinst\".\"END_TIME_\" IS NULL THEN 1 ELSE 2 END AS \"procStatus\" ")
                        .toString();
                // A non-empty builder loses its final comma. An empty one stays empty, so no GROUP
                // BY or ORDER BY text appears.
                String groupStr = groupByBuilder.length() > 0 ? groupByBuilder.toString().substring(0, groupByBuilder.length() - 1) : groupByBuilder.toString();
                String sortStr = sortBuilder.length() > 0 ? sortBuilder.toString().substring(0, sortBuilder.length() - 1) : sortBuilder.toString();
                StringBuilder selectBuilder = new StringBuilder();

                // Maps each output table name to its table id; for a repeated name, the last id
                // wins.
                Map<String, String> outTable = out.stream().collect(Collectors.toMap(OutputColumnVO::getTableName, OutputColumnVO::getOutTableId, (key1, key2) -> key2));
                TLrMetadataManageTable table = new TLrMetadataManageTable();
                // 取流程表之外的业务表
                for (Map.Entry<String, String> entry : outTable.entrySet()) {
                    if (!"ACT_RU_TASK".equals(entry.getKey()) && !"ACT_RU_IDENTITYLINK".equals(entry.getKey())
                            && !"ACT_HI_PROCINST".equals(entry.getKey()) && !"ACT_HI_TASKINST".equals(entry.getKey())) {
                        table = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(entry.getValue());
                        table.setTableDetailList(tLrMetadataDetailMapper.selectColumnInfo(table.getTableId()));
                    }
                }
                List<TLrMetadataDetail> columns = table.getTableDetailList();
                TLrMetadataDetail tablePk = new TLrMetadataDetail();
                // The join key is the first column whose isPk equals 1.
                for (TLrMetadataDetail column : columns) {
                    if (column.getIsPk() == 1) {
                        tablePk = column;
                        break;
                    }
                }


                // The business table's alias is derived the same way as the output column aliases
                // above, so qualified column references match the FROM clause.
                String tableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, table.getTableName());

                StringBuilder connectBuilderFirst = new StringBuilder();

                connectBuilderFirst.append(" FROM ").append("\"").append(table.getTableName()).append("\"").append(" \"")
                        .append(tableNameAlias).append("\" ");

                // Both branches start the same way: the business table, then ACT_HI_PROCINST whose
                // BUSINESS_KEY_ equals the business table's primary key.
                connectBuilderFirst.append("LEFT JOIN \"ACT_HI_PROCINST\"").append(" \"actHiProcinst\"").append(" ON ");
                connectBuilderFirst.append("\"").append(tableNameAlias).append("\"").append(".\"").append(tablePk.getColumnName())
                        .append("\" = \"actHiProcinst\".\"BUSINESS_KEY_\"");
                connectBuilderFirst
                        .append("LEFT JOIN \"ACT_RU_TASK\" \"actRuTask\"  ON \"actRuTask\".\"PROC_INST_ID_\" = \"actHiProcinst\".\"ID_\" ")
                        .append("LEFT JOIN  \"ACT_RU_IDENTITYLINK\" \"actRuIdentitylink\" ON \"actRuIdentitylink\".\"TASK_ID_\" = \"actRuTask\".\"ID_\" ");
                StringBuilder connectBuilderSecond = new StringBuilder();

                connectBuilderSecond.append(" FROM ").append("\"").append(table.getTableName()).append("\"").append(" \"")
                        .append(tableNameAlias).append("\" ");

                connectBuilderSecond.append("LEFT JOIN \"ACT_HI_PROCINST\"").append(" \"actHiProcinst\"").append(" ON ");
                connectBuilderSecond.append("\"").append(tableNameAlias).append("\"").append(".\"").append(tablePk.getColumnName())
                        .append("\" = \"actHiProcinst\".\"BUSINESS_KEY_\"");
                // The second branch joins the history task table on the process-instance id
                // instead of the two runtime tables.
                connectBuilderSecond
                        .append("LEFT JOIN \"ACT_HI_TASKINST\" \"actHiTaskinst\" ON \"actHiTaskinst\".\"PROC_INST_ID_\" = \"actHiProcinst\".\"ID_\"");
                StringBuilder whereBuilderFirst = new StringBuilder();
                StringBuilder whereBuilderSecond = new StringBuilder();
                StringBuilder whereBuilder = new StringBuilder();
                // The literal ${WHERE} token goes ahead of each branch's fixed condition.
                // Configured input conditions are therefore not rendered into this SQL; the inputs
                // are only recorded as auto-config rows below.
                whereBuilder.append(" ${WHERE} ");
                // Open tasks are those where the user, bound as #{userIdLR}, is a candidate
                // through the identity link or is the assignee. Finished tasks need a non-null
                // END_TIME_ and the user as assignee.
                whereBuilderFirst.append(whereBuilder).append(
                        "((\"actRuIdentitylink\".\"TYPE_\" = 'candidate' AND \"actRuIdentitylink\".\"USER_ID_\" = #{userIdLR} ) OR \"actRuTask\".\"ASSIGNEE_\" = #{userIdLR})");
                whereBuilderSecond.append(whereBuilder)
                        .append("\"actHiTaskinst\".\"END_TIME_\" IS NOT NULL AND \"actHiTaskinst\".\"ASSIGNEE_\" = #{userIdLR}");

                // Each input column still gets an input auto-config row, although no condition
                // text is built from it here.
                if (StringUtils.isNotEmpty(in)) {
                    for (InputColumnVO i : in) {
                        // 获取输入配置信息
                        TLrDataserviceAutoConfig auto = new TLrDataserviceAutoConfig();
                        getInAutoConfig(auto, i, configurationTable);
                        autoList.add(auto);
                    }
                }
                StringBuilder sqlFinal = new StringBuilder();
                if (groupBy) {
                    selectBuilder.append(groupStr);

                }

                // Each branch is parenthesised and given the same GROUP BY text, which is empty
                // when there is no group constraint.
                sqlFinal.append("(").append(outStrFirst).append(connectBuilderFirst).append(whereBuilderFirst)
                        .append(groupStr).append(")").append(" UNION ALL ");
                sqlFinal.append("(").append(outStrSecond).append(connectBuilderSecond).append(whereBuilderSecond)
                        .append(groupStr).append(")");

                // The ORDER BY follows the closing parenthesis of the second branch, so it sorts
                // the union as a whole.
                if (sortFlag) {
                    sqlFinal.append(sortStr);
                }

                String selectSql = sqlFinal.toString();
                log.info("processSelectSql====={}", selectSql);
                configurationTable.setSql(selectSql);
                configurationTable.setAutoConfigList(autoList);

            }
        }

    }

    /**
     * Fills an input auto-config row with put type "00" and a fresh id. It copies the column and
     * table ids, dictionary code, where flag, connect flag, sort and alias from the input column.
     * The data-service id must already be set on the configuration.
     */
    private void getInAutoConfig(TLrDataserviceAutoConfig auto, InputColumnVO i, TLrDataserviceConfigurationTable configurationTable) {
        auto.setId(IdGenerateUtils.getId().toString());
        auto.setDataserviceId(configurationTable.getDataserviceId());
        auto.setColumnId(i.getInColumnId());
        auto.setTableId(i.getInTableId());
        auto.setPutType("00");
        auto.setDictCode(i.getInDictCode());
        auto.setInputWhere(i.getInputWhere());
        auto.setConnectFlag(i.getInConnectFlag());
        auto.setSort(i.getInsort());
        auto.setColumnAlias(i.getColumnAliasDefined());
        auto.setColumnAliasDefined(i.getColumnAliasDefined());
        auto.setStatus(1);
        auto.setUserId(IdAcquisitionUtil.getCurrentUserId());
        auto.setCreateTime(DateUtils.getNowDate());
        auto.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
    }

    /**
     * 获取Sql部件
     *
     * @param in
     * @param configurationTable
     * @param whereBuilder
     * @param autoList
     */
    private void getSqlPart(List<InputColumnVO> in, TLrDataserviceConfigurationTable configurationTable, StringBuilder whereBuilder,
                            List<TLrDataserviceAutoConfig> autoList) {

        // Walks the input tree depth first. A row whose type equals ConnectEnum._ROW's type
        // becomes one condition followed by its own connect flag, and gets an auto-config row. Any
        // other node becomes a parenthesised group of its children, with no connector after the
        // group. getWhereSql deals with the connector left after the last condition of the clause
        // or of a group.
        for (InputColumnVO i : in) {
            if (ConnectEnum._ROW.getType().equals(i.getType())) {
                // Operators are matched by substring, ignoring case. An operator containing LIKE
                // and LEFT gives '%' || #{a}; one containing RIGHT gives #{a} || '%'; any other
                // LIKE gives '%' || #{a} || '%'.
                if (i.getWhereFlag().toUpperCase().contains("LIKE")) {
                    if (i.getWhereFlag().toUpperCase().contains("LEFT")) {
                        whereBuilder.append("  ").append("\"").append(i.getColumnName()).append("\" ")
                                .append(" LIKE '%' || #{").append(i.getColumnAliasDefined()).append("}  ").append(" ")
                                .append(i.getInConnectFlag());

                    } else if (i.getWhereFlag().toUpperCase().contains("RIGHT")) {
                        whereBuilder.append("  ").append("\"").append(i.getColumnName()).append("\" ")
                                .append(" LIKE #{").append(i.getColumnAliasDefined()).append("} || '%'   ").append(" ")
                                .append(i.getInConnectFlag());
                    } else {
                        whereBuilder.append("  ").append("\"").append(i.getColumnName()).append("\" ")
                                .append(" LIKE  '%' || #{").append(i.getColumnAliasDefined()).append("} || '%'  ")
                                .append(" ").append(i.getInConnectFlag());
                    }
                } else if (i.getWhereFlag().toUpperCase().contains("IN")) {
                    whereBuilder.append("  ").append("\"").append(i.getColumnName()).append("\" ").append(" ")
                            .append(i.getWhereFlag()).append(" (#{foreach_").append(i.getColumnAliasDefined()).append("}) ")
                            .append(" ").append(i.getInConnectFlag());
                } else {
                    // Remaining operators are written verbatim, so = on column A with alias a and
                    // connector AND gives "A" = #{a} AND.
                    whereBuilder.append("  ").append("\"").append(i.getColumnName()).append("\" ").append(" ")
                            .append(i.getWhereFlag()).append(" #{").append(i.getColumnAliasDefined()).append("}").append(" ")
                            .append(i.getInConnectFlag());
                }


                TLrDataserviceAutoConfig auto = new TLrDataserviceAutoConfig();
                getInAutoConfig(auto, i, configurationTable);
                autoList.add(auto);
            } else {
                // A group opens a parenthesis, recurses into its children with the same builder
                // and row list, then closes it.
                whereBuilder.append(" (");

                getSqlPart(i.getChildren(), configurationTable, whereBuilder, autoList);

                whereBuilder.append(" )");
            }
        }
    }

    /**
     * 拼入SQL而无法绑定的配置项只接受已知取值：表名、列名须为所涉表元数据中的名称，比较符、连接符、函数须为固定取值
     */
    public void checkSqlParts(List<InputColumnVO> inputs, List<OutputColumnVO> outputs, List<ConstraintionVO> cons) throws EngineException {
        // Rejects the request unless every identifier that will be written into SQL text is known.
        // Table and column names must appear in the metadata of the tables that the input and
        // output columns reference. Operators, connectors and functions must be in fixed lists.
        // Null values always pass. The input list is copied, so appending nested children while
        // iterating by index flattens the tree without touching the caller's list.
        List<InputColumnVO> in = new ArrayList<>(StringUtils.isNotEmpty(inputs) ? inputs : new ArrayList<>());
        List<OutputColumnVO> out = StringUtils.isNotEmpty(outputs) ? outputs : new ArrayList<>();
        List<ConstraintionVO> con = StringUtils.isNotEmpty(cons) ? cons : new ArrayList<>();
        Set<String> tableIds = new HashSet<>();
        // The loop bound is read again on each pass, so children appended at the end are visited
        // too, and their own children are appended in turn.
        for (int k = 0; k < in.size(); k++) {
            if (StringUtils.isNotEmpty(in.get(k).getChildren())) {
                in.addAll(in.get(k).getChildren());
            }
            tableIds.add(in.get(k).getInTableId());
        }
        // Output columns add their table ids; constraints add none, so their names must belong to
        // tables reached through inputs or outputs.
        out.forEach(o -> tableIds.add(o.getOutTableId()));
        Set<String> tableNames = new HashSet<>();
        Set<String> columnNames = new HashSet<>();
        // Unknown table ids are skipped, so their names never enter the allowed sets. Column names
        // from all referenced tables are pooled, so a column name passes if any of those tables
        // has it.
        for (String tableId : tableIds) {
            TLrMetadataManageTable table = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(tableId);
            if (StringUtils.isNotNull(table)) {
                tableNames.add(table.getTableName());
                tLrMetadataDetailMapper.selectColumnInfo(tableId).forEach(c -> columnNames.add(c.getColumnName()));
            }
        }
        // The allowed operators are the empty string, IN, NOT IN and every key of SqlConnectEnum.
        List<String> operators = new ArrayList<>(Arrays.asList("", "IN", "NOT IN"));
        Arrays.stream(SqlConnectEnum.values()).forEach(e -> operators.add(e.getKey()));
        // Operators, connectors and functions are compared after trimming and upper-casing, so "
        // in " or "sum" pass. Table and column names must match exactly, so "amount" fails against
        // AMOUNT.
        List<String> connectors = Arrays.asList("", "AND", "OR");
        List<String> functions = Arrays.asList("", "COUNT", "SUM", "AVG", "MAX", "MIN");
        // Every item is checked before deciding. Any single failure raises INPUT_PARAMS_EXCEPTION,
        // without saying which item failed.
        boolean known = true;
        for (InputColumnVO i : in) {
            known &= isKnown(operators, i.getWhereFlag()) && isKnown(connectors, i.getInConnectFlag())
                    && isName(tableNames, i.getTableName()) && isName(columnNames, i.getColumnName());
        }
        for (OutputColumnVO o : out) {
            known &= isKnown(functions, o.getFunctionFlag())
                    && isName(tableNames, o.getTableName()) && isName(columnNames, o.getColumnName());
        }
        for (ConstraintionVO c : con) {
            known &= isName(tableNames, c.getTableName()) && isName(columnNames, c.getColumnName());
        }
        if (!known) {
            throw new EngineException(EngineExceptionEnum.INPUT_PARAMS_EXCEPTION);
        }
    }

    /**
     * True for null, or when the trimmed, upper-cased word is in the list.
     */
    private static boolean isKnown(List<String> words, String word) {
        return word == null || words.contains(word.trim().toUpperCase());
    }

    /**
     * True for null, or when the name is in the set exactly as given.
     */
    private static boolean isName(Set<String> names, String name) {
        return name == null || names.contains(name);
    }

    /**
     * 主从查询配置拼入SQL的部分：条件、主从出参与约束
     */
    public void checkSqlParts(MasterSlaveQueryColumnVO query) throws EngineException {
        // Gathers the master outputs, the single-slave outputs and the outputs of each multi-slave
        // entry, skipping null lists. It then validates them together with the query's inputs and
        // constraints.
        List<OutputColumnVO> outputs = new ArrayList<>();
        Optional.ofNullable(query.getMasteroutputColumnVoList()).ifPresent(outputs::addAll);
        Optional.ofNullable(query.getSlavesingleoutputColumnVoList()).ifPresent(outputs::addAll);
        Optional.ofNullable(query.getSlavemultioutputColumnVoList())
                .ifPresent(l -> l.forEach(s -> Optional.ofNullable(s.getSlaveoutputColumnVoList()).ifPresent(outputs::addAll)));
        checkSqlParts(query.getInputColumnVoList(), outputs, query.getConstraintionVoList());
    }

    /**
     * 主从增删改配置拼入SQL的表名、列名
     */
    public void checkSqlParts(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO) throws EngineException {
        // Adds one entry per master and slave table with no column, which checks only the table
        // name, and one entry per in-column of that table.
        List<OutputColumnVO> names = new ArrayList<>();
        names.add(nameOf(masterSlaveColumnDefinedVO.getTableId(), masterSlaveColumnDefinedVO.getTableName(), null));
        Optional.ofNullable(masterSlaveColumnDefinedVO.getMasterInColumn()).ifPresent(l -> l.forEach(c -> names.add(nameOf(masterSlaveColumnDefinedVO.getTableId(), masterSlaveColumnDefinedVO.getTableName(), c.getColumnName()))));
        Optional.ofNullable(masterSlaveColumnDefinedVO.getSlave()).ifPresent(l -> l.forEach(s -> {
            names.add(nameOf(s.getTableId(), s.getTableName(), null));
            Optional.ofNullable(s.getInColumn()).ifPresent(cs -> cs.forEach(c -> names.add(nameOf(s.getTableId(), s.getTableName(), c.getColumnName()))));
        }));
        // Inputs and constraints are null here, so only the collected table and column names are
        // checked.
        checkSqlParts(null, names, null);
    }

    /**
     * 表名、列名作出参项，交拼入SQL前的校验
     */
    private static OutputColumnVO nameOf(String tableId, String tableName, String columnName) {
        // Only the three fields that checkSqlParts reads are set.
        OutputColumnVO name = new OutputColumnVO();
        name.setOutTableId(tableId);
        name.setTableName(tableName);
        name.setColumnName(columnName);
        return name;
    }

    /**
     * 入库表构建接口地址。
     *
     * @param tLrDataserviceConfigurationTable
     * @return
     */
    private TLrImplements getCreateUrl(TLrDataserviceConfigurationTable tLrDataserviceConfigurationTable)
            throws EngineException {
        // The order matters. The configuration row is written first because it assigns the
        // data-service id that the auto-config rows, the SQL row, the service detail and the
        // interface name all use. The interface is written after the service so that it can carry
        // the service id, and the cache is notified last.
        String mapperType = tLrDataserviceConfigurationTable.getMapperType();
        String dataServiceId = insertDataServiceTable(tLrDataserviceConfigurationTable);

        // The current data-source type selects which auto-config mapper writes the rows.
        insertDataServiceDetail(tLrDataserviceConfigurationTable, dynamicDataSourceService.getDatasourceType());

        TLrServiceTable serviceTable = insertServiceTable(dataServiceId, mapperType);
        TLrImplements lrImplements = insertImplement(dataServiceId, serviceTable.getServiceId(), mapperType);

        // 发布接口
        oracleLrCacheSyncService.syncInterfaceCache("ADD", lrImplements.getServiceId());
        return lrImplements;
    }

    /**
     * 组装sql及配置数据入库
     *
     * @param configurationTable
     */
    private void insertDataServiceDetail(TLrDataserviceConfigurationTable configurationTable, String dsType) throws EngineException {
        // The SQL and auto-config rows are generated before either insert, because both inserts
        // read them from the configuration object. Each failure is reported with its own exception
        // type.
        getDataServiceConfigSql(configurationTable);

        try {
            batchInsertAutoconfig(dsType, configurationTable.getAutoConfigList());
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.INSERT_AUTO_CONFIGURATION_FAILED, e);
        }

        try {
            insertTLrDataServiceSql(configurationTable);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.INSERT_DATA_SERVICE_SQL_FAILED, e);
        }

    }

    private void batchInsertAutoconfig(String dsType, List<TLrDataserviceAutoConfig> autoConfigList) {

        // Looks up the auto-config mapper registered for the given data-source type and inserts
        // all rows in one batch.
        Map<String, TLrPlatformTableMapper> dataServiceAutoConfigMappers = TLrPlatformTableFactory.getMappers("dataServiceAutoConfig");
        // 入库输入配置，输出配置和条件配置
        dataServiceAutoConfigMappers.get(dsType).batchInsertDataserviceAutoconfig(autoConfigList);

    }

    /**
     * 插入数据服务sql
     *
     * @param configurationTable 数据服务配置
     */
    private void insertTLrDataServiceSql(TLrDataserviceConfigurationTable configurationTable) {
        // Stores the generated SQL under a fresh id, linked to the data service.
        TLrDataServiceSql serviceSql = new TLrDataServiceSql();
        serviceSql.setId(IdGenerateUtils.getId().toString());

        serviceSql.setDataServiceId(configurationTable.getDataserviceId());
        // For every type except exactly "INSERT", the input column tree is also kept as JSON,
        // including nested children.
        if (!configurationTable.getMapperType().equals("INSERT")) {

            String whereChildren = JSONObject.toJSONString(configurationTable.getInputColumnVOList());
            serviceSql.setWhereChildren(whereChildren);
        }

        serviceSql.setDataServiceSql(configurationTable.getSql());
        serviceSql.setStatus(1);
        serviceSql.setUserId(IdAcquisitionUtil.getCurrentUserId());
        serviceSql.setCreateTime(DateUtils.getNowDate());
        serviceSql.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        tLrDataServiceSqlMapper.insertTLrDataServiceSqlMapper(serviceSql);
    }

    /**
     * 入库业务配置表
     *
     * @param dataServiceId
     * @return 业务配置实体
     */
    private TLrServiceTable insertServiceTable(String dataServiceId, String mapperType) throws EngineException {
        String userId = IdAcquisitionUtil.getCurrentUserId();
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();

        // The service name is the mapper type, the data-service id and the epoch milliseconds
        // joined, so SELECT, 42 and 1000 give SELECT421000.
        String nameFlag = mapperType + dataServiceId + System.currentTimeMillis();
        String serviceId = IdGenerateUtils.getId().toString();
        TLrServiceTable serviceTable = new TLrServiceTable();
        serviceTable.setServiceId(serviceId);
        serviceTable.setServiceName(nameFlag);
        // New services start at version 1 with type "01" and the release status.
        serviceTable.setServiceVersion(1L);
        serviceTable.setServiceChname(nameFlag);
        serviceTable.setServiceType("01");
        serviceTable.setServiceStatuts(LRConstants.service_statuts_release);
        serviceTable.setUserId(userId);
        serviceTable.setCreateTime(DateUtils.getNowDate());
        serviceTable.setStatus(1);
        serviceTable.setTenantId(tenantId);

        try {
            tLrServiceTableMapper.insertTLrServiceTable(serviceTable);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.CREATE_BUSINESS_CONFIGURATION_FAILED, e);
        }

        // One detail row with sort number 1 links the new service to its data service.
        TLrServiceDetailTable serviceDetailTable = new TLrServiceDetailTable();
        serviceDetailTable.setDetailId(IdGenerateUtils.getId().toString());
        serviceDetailTable.setServiceId(serviceId);
        serviceDetailTable.setDataserviceId(dataServiceId);
        serviceDetailTable.setSortNumber(1);
        serviceDetailTable.setUserId(userId);
        serviceDetailTable.setCreateTime(DateUtils.getNowDate());
        serviceDetailTable.setStatus(1);
        serviceDetailTable.setTenantId(tenantId);

        try {
            serviceDetailMapper.insertTlrServiceDeatilTable(serviceDetailTable);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.CREATE_BUSINESS_SERVICE_DETAIL_FAILED, e);
        }
        return serviceTable;
    }

    /**
     * 入库接口地址表
     *
     * @param dataServiceId
     * @param serviceId
     * @return 表格统一暴露的接口实体
     */
    private TLrImplements insertImplement(String dataServiceId, String serviceId, String mapperType)
            throws EngineException {

        // The remark label is looked up first, then added to the interface remark.
        String remark = getRemarkDetail(mapperType);

        String nameFlag = mapperType + dataServiceId + System.currentTimeMillis();
        TLrImplements lrImplements = new TLrImplements();
        lrImplements.setId(IdGenerateUtils.getId().toString());
        lrImplements.setImpFlag(nameFlag);
        lrImplements.setImpName(nameFlag);
        lrImplements.setServiceId(serviceId);
        // The URL is /T_LR/ plus the generated name, for example /T_LR/DELETE421000.
        lrImplements.setUrl("/T_LR/" + nameFlag);
        // DELETE interfaces accept GET; every other type accepts POST.
        if (mapperType.equals("DELETE")) {
            lrImplements.setRequestType("GET");
        } else {
            lrImplements.setRequestType("POST");
        }
        lrImplements.setImpVersion(1L);
        lrImplements.setImpStatus(1);
        lrImplements.setUserId(IdAcquisitionUtil.getCurrentUserId());
        lrImplements.setCreateTime(DateUtils.getNowDate());
        lrImplements.setStatus(1);
        lrImplements.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        lrImplements.setVersion(1L);
        lrImplements.setReleaseSource(1);
        lrImplements.setRemark("表管理一键发布接口:" + remark);
        try {
            implementsMapper.insertTLrImplements(lrImplements);
            return lrImplements;
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.CREATE_INTERFACE_FAILED, e);
        }
    }

    /**
     * Returns a display label for the remark. Types without a case give null, and a null type
     * throws NullPointerException, as any switch on a null String does.
     */
    private String getRemarkDetail(String mapperType) {
        String remark = null;
        switch (mapperType) {
            case "INSERT":
                remark = "单条插入";
                break;
            case "SELECT":
                remark = "查询";
                break;
            case "DELETE":
                remark = "删除";
                break;
            case "UPDATE":
                remark = "更新";
                break;
            case "SAVEORUPDATE":
                remark = "新增或更新";
                break;
            case "SAVEORUPDATEBATCH":
                remark = "表格导入";
                break;
            case "EDITSAVEORUPDATEBATCH":
                remark = "可编辑表格导入";
                break;
            case "PROCESELECT":
                remark = "流程查询";
                break;
            default:
                break;
        }
        return remark;
    }

    /**
     * 删除WHERE后多余的AND,OR,以及连续OR的下一个被包容的情况
     *
     * @param whereBuilder
     * @return
     */
    private String getWhereSql(StringBuilder whereBuilder) {
        // Removes the connector left after the final condition: whichever of " AND" and " OR"
        // appears later is deleted, and if neither appears nothing changes. Example: ( "A" = #{a}
        // OR "B" = #{b} AND ) "C" = #{c} AND loses its final AND, then the loop below turns it
        // into ( ... #{b} ) AND "C" = #{c}.
        int lastAnd = whereBuilder.lastIndexOf(" AND");
        int lastOr = whereBuilder.lastIndexOf(" OR");
        if (lastAnd < lastOr) {
            whereBuilder.replace(lastOr, lastOr + 3, "");
        } else if (lastAnd > lastOr) {
            whereBuilder.replace(lastAnd, lastAnd + 4, "");
        }

        String whereStr = whereBuilder.toString();
        // Any connector just before a group's closing parenthesis is moved outside it, where it
        // links the group to the next condition. Repeating the replacement handles nested groups,
        // where moving one connector out can leave it before the next closing parenthesis.
        while (whereStr.contains("AND )") || whereStr.contains("OR )")) {
            if (whereStr.contains("AND )")) {
                whereStr = whereStr.replace("AND )", ") AND");
            }
            if (whereStr.contains("OR )")) {
                whereStr = whereStr.replace("OR )", ") OR");
            }
        }

        return whereStr;
    }


    /**
     * 更新方法前的前置处理
     *
     * @param tables   jdbc中表集合
     * @param columns  jdbc中字段集合
     * @param tablesOld lr中表集合（含字段）
     * @return 参数实体集合
     */
    private List<TLrMetadataParam> prepareBeforeUpdate(List<TLrMetadataManageTable> tables,
                                                       List<TLrMetadataDetail> columns,
                                                       String datasourceId,
                                                       List<TLrMetadataManageTable> tablesOld) {
        // Builds one change set per stored table by diffing stored columns against columns read
        // from a target database. Target tables, stored tables and columns are indexed by name, a
        // repeated name keeping the last entry. Columns only in the stored table are marked
        // delete; columns on both sides that still differ after normalisation are marked edit;
        // columns only in the target are marked add and get a new id.
        List<TLrMetadataParam> metadataParams = new ArrayList<>();
        Map<String, List<TLrMetadataDetail>> tabColMap = Maps.newHashMapWithExpectedSize(tables.size());
        // Groups target columns by table name, so columns of T1, T2, T1 give T1 with two columns
        // and T2 with one.
        for (TLrMetadataDetail col : columns) {
            String tableName = col.getTableName();
            List<TLrMetadataDetail> tabCols;
            if (tabColMap.containsKey(tableName)) {
                tabCols = tabColMap.get(tableName);
            } else {
                tabCols = Lists.newArrayListWithCapacity(20);
                tabColMap.put(tableName, tabCols);
            }
            tabCols.add(col);
        }

        Map<String, TLrMetadataManageTable> tablesMap = tables.stream().collect(Collectors.toMap(TLrMetadataManageTable::getTableName, Function.identity(), (key1, key2) -> key2));
        // Iteration runs over the stored tables, so a target table with no stored counterpart
        // produces no change set.
        Map<String, TLrMetadataManageTable> tablesOldMap = tablesOld.stream().collect(Collectors.toMap(TLrMetadataManageTable::getTableName, Function.identity(), (key1, key2) -> key2));

        Iterator<Map.Entry<String, TLrMetadataManageTable>> entries = tablesOldMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, TLrMetadataManageTable> entry = entries.next();

            // Each stored table name must appear among the target tables, since the looked-up
            // object is used directly. The target object becomes the new base record but inherits
            // the stored id, creator, creation time and version.
            TLrMetadataManageTable table = tablesMap.get(entry.getKey());
            table.setTableId(entry.getValue().getTableId());
            table.setUserId(entry.getValue().getUserId());
            table.setCreateTime(entry.getValue().getCreateTime());

            List<TLrMetadataDetail> tabCols = tabColMap.get(table.getTableName());
            table.setTableDetailList(tabCols);
            // The column count comes from the target columns grouped for this table.
            table.setCountColumn((long) tabCols.size());
            table.setDatasourceId(datasourceId);
            table.setUpdateByUserid(IdAcquisitionUtil.getCurrentUserId());
            table.setUpdateTime(DateUtils.getNowDate());
            table.setTenantId(IdAcquisitionUtil.getCurrentTenantId());

            // An empty character set defaults to utf8. Otherwise the part before the first
            // underscore is kept, so utf8mb4_general_ci gives utf8mb4, while AL32UTF8 is
            // unchanged.
            String characterSet = table.getCharacterSet();
            if (StringUtils.isEmpty(characterSet)) {
                table.setCharacterSet("utf8");
            } else {
                table.setCharacterSet(characterSet.contains("_") ? characterSet.split("_")[0] : characterSet);
            }

            table.setStatus(1);
            table.setVersion(entry.getValue().getVersion());
            table.setRemark(table.getTableComment());
            table.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
            // Without a Chinese name, the table name is reused as Chinese name, comment and
            // remark.
            if (StringUtils.isEmpty(table.getTableChname())) {
                table.setTableChname(table.getTableName());
                table.setTableComment(table.getTableName());
                table.setRemark(table.getTableName());
            }

            TLrMetadataParam paramData = new TLrMetadataParam();

            List<TLrMetadataDetail> columnInfo = new ArrayList<>();
            List<TLrMetadataDetail> delColumns = new ArrayList<>();

            // 按字段名分别整理旧表与新表的字段
            Map<String, TLrMetadataDetail> columnsOldMap = entry.getValue().getTableDetailList().stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnName, Function.identity(), (key1, key2) -> key2));
            // The target side is the list attached to this table just above, that is, its grouped
            // target columns.
            Map<String, TLrMetadataDetail> columnsMap = tablesMap.get(entry.getKey()).getTableDetailList().stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnName, Function.identity(), (key1, key2) -> key2));

            // 判断新表中字段是否被改变
            Iterator<Map.Entry<String, TLrMetadataDetail>> columnOldEntries = columnsOldMap.entrySet().iterator();
            while (columnOldEntries.hasNext()) {
                Map.Entry<String, TLrMetadataDetail> columnOldEntry = columnOldEntries.next();
                TLrMetadataDetail columnOld = columnOldEntry.getValue();

                TLrMetadataDetail column = columnsMap.get(columnOldEntry.getKey());

                // A stored column missing from the target keeps its own ids, so the update can
                // find the row to remove.
                if (Objects.isNull(column)) {
                    columnOld.setOperation("delete");
                    delColumns.add(columnOld);
                    continue;
                }

                // Identity and audit fields are copied from the stored column. Type, default value
                // and scale are normalised (upper case, empty to "", null to 0) before the equals
                // comparison, so these values agree with the stored row when compared.
                column.setCreateTime(columnOld.getCreateTime());
                column.setUserId(columnOld.getUserId());
                column.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
                column.setColumnId(columnOld.getColumnId());
                column.setTableId(columnOld.getTableId());
                column.setTableName(columnOld.getTableName());
                column.setStatus(1);
                column.setColumnType(column.getColumnType().toUpperCase());
                column.setDefaultValue(StringUtils.isEmpty(column.getDefaultValue()) ? "" : column.getDefaultValue());
                column.setPointLength(column.getPointLength() == null ? 0 : column.getPointLength());
                if (StringUtils.isEmpty(column.getColumnChname())) {
                    column.setColumnComment(column.getColumnName());
                    column.setColumnChname(column.getColumnName());
                }
                // Only columns that TLrMetadataDetail.equals reports as different get the edit
                // marker and new update audit fields.
                if (!column.equals(columnOld)) {
                    column.setOperation("edit");
                    column.setUpdateTime(DateUtils.getNowDate());
                    column.setUpdateByUserid(IdAcquisitionUtil.getCurrentUserId());
                    columnInfo.add(column);
                }
            }
            //判断是否有新增字段
            Iterator<Map.Entry<String, TLrMetadataDetail>> columnEntries = columnsMap.entrySet().iterator();
            while (columnEntries.hasNext()) {
                // 新表字段
                Map.Entry<String, TLrMetadataDetail> columnEntry = columnEntries.next();
                TLrMetadataDetail column = columnEntry.getValue();

                TLrMetadataDetail columnOld = columnsOldMap.get(columnEntry.getKey());

                // A column found only in the target is attached to the stored table's id and name,
                // and gets a new column id, the current creator and a creation time.
                if (Objects.isNull(columnOld)) {
                    column.setCreateTime(DateUtils.getNowDate());
                    column.setUserId(IdAcquisitionUtil.getCurrentUserId());
                    column.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
                    column.setColumnId(IdGenerateUtils.getId().toString());
                    column.setTableId(entry.getValue().getTableId());
                    column.setTableName(entry.getKey());
                    column.setStatus(1);
                    column.setColumnType(column.getColumnType().toUpperCase());
                    column.setDefaultValue(StringUtils.isEmpty(column.getDefaultValue()) ? "" : column.getDefaultValue());
                    column.setPointLength(column.getPointLength() == null ? 0 : column.getPointLength());
                    if (StringUtils.isEmpty(column.getColumnChname())) {
                        column.setColumnComment(column.getColumnName());
                        column.setColumnChname(column.getColumnName());
                    }
                    column.setOperation("add");
                    columnInfo.add(column);
                }

            }

            // Deleted columns are kept apart from added and edited ones. The latter two share
            // columnInfo and are told apart by their operation value.
            paramData.setBaseInfo(table);
            paramData.setDeletedCols(delColumns);
            paramData.setColumnInfo(columnInfo);
            metadataParams.add(paramData);
        }


        return metadataParams;
    }

    /**
     * 专用于一键发布流程表导入接口
     */
    @Override
    public boolean import2LrDbForProceTable() throws EngineException {

        // Imports the process tables listed in LRConstants.PROCESS_TABLENAMES from the tenant's
        // default data source.
        List<String> tableNames = LRConstants.PROCESS_TABLENAMES;
        FormDesignDataSource formDesignDataSource = LrTenantUtil.getDefaultDataSource();
        // The call proceeds only with a default data source whose database name is not equal to
        // the empty string. Otherwise CREATE_DEFALUT_TENANT_DRIVERNAME_FAILED is thrown at the
        // end.
        if (null != formDesignDataSource && !"".equals(formDesignDataSource.getDbName())) {
            String userId = IdAcquisitionUtil.getCurrentUserId();
            String tenantId = IdAcquisitionUtil.getCurrentTenantId();

            // 前置校验
            // 获取对应数据源信息
            TLrDatasourceTable datasourceQuery = new TLrDatasourceTable();
            datasourceQuery.setDatasourceName(formDesignDataSource.getDbName());
            datasourceQuery.setTenantId(tenantId);
            // The platform data-source record is found by the default database name and the
            // current tenant.
            TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceName(datasourceQuery);

            // 获取平台中存在要导入的表名
            List<TLrMetadataManageTable> exists = tLrMetadataManageTableMapper.selectByTableNamesAndDsId(tableNames, datasourceTable.getDatasourceId());
            // If any process table is already registered, nothing is imported and true is
            // returned.
            if (!CollectionUtils.isEmpty(exists)) {
                log.info("流程表已经导入到平台库，无需在操作");
                return true;
            } else {
                List<TLrMetadataManageTable> tables;
                List<TLrMetadataDetail> columns;
                // Same switch, read and clear sequence as import2LrDb.
                try {
                    dynamicDataSourceService.switchDataSource(datasourceTable);

                    tables = targetDataBaseOracleMapper.selectTablesByTableNames(tableNames);
                    columns = targetDataBaseOracleMapper.selectColumnsByTableNames(tableNames);
                } catch (Exception e) {
                    throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED, e);
                } finally {
                    dynamicDataSourceService.clearDataSourceType();
                }
                if (CollectionUtils.isEmpty(tables)) {
                    throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED);
                }
                if (CollectionUtils.isEmpty(columns)) {
                    throw new EngineException(EngineExceptionEnum.COLUMN_INFORMATION_NOT_OBTAINED);
                }

                // The tables are registered under the data source found by name, with the current
                // user as creator.
                importTable2DbService.saveTableInfo(tables, columns, datasourceTable.getDatasourceId(), userId);
                return true;
            }
        }
        throw new EngineException(EngineExceptionEnum.CREATE_DEFALUT_TENANT_DRIVERNAME_FAILED);
    }


    /**
     * Reads raw table and column definitions for the given names from the named data source of the
     * given tenant, for later use by generateSql. The type and user name are resolved before
     * switching. For the oscar type the catalog queries are restricted by that user name;
     * otherwise the standard queries are used. The selection is cleared in finally.
     */
    @Override
    public TableStructure exportTableStructure(String dataSourceName,
                                               String tenantId,
                                               List<String> tableNames) throws EngineException {

        TLrDatasourceTable tLrDatasourceTable = new TLrDatasourceTable();
        tLrDatasourceTable.setDatasourceName(dataSourceName);
        tLrDatasourceTable.setTenantId(tenantId);
        TableStructure tableStructure = new TableStructure();
        // 获取数据源的实际数据库类型及用户名
        String datasourceType = dynamicDataSourceService.getRealDatasourceType(dataSourceName);
        String userName = dynamicDataSourceService.getUserName(dataSourceName);
        List<TLrMetadataManageTable> tables;
        List<TLrMetadataDetail> columns;
        try {
            dynamicDataSourceService.switchDataSource(tLrDatasourceTable);
            if(datasourceType.equals("oscar")){
                tables = targetDataBaseOracleMapper.selectTablesByTableNamesOscar(tableNames,userName);
                columns = targetDataBaseOracleMapper.selectColumnsByTableNamesOscar(tableNames,userName);
            }else{
                tables = targetDataBaseOracleMapper.selectTablesByTableNames(tableNames);
                columns = targetDataBaseOracleMapper.selectColumnsByTableNames(tableNames);
            }
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
        // The exported lists are returned as read, with no tenant or id fields filled in.
        tableStructure.setTables(tables);
        tableStructure.setColumns(columns);
        return tableStructure;
    }



    /**
     * Compares an exported structure with the named data source and produces a script. Tables
     * absent there get CREATE TABLE plus COMMENT ON statements. Tables present on both sides are
     * diffed with prepareBeforeUpdate, and only added columns yield ALTER TABLE ... ADD
     * statements, so edits and removals are not scripted. The result holds the create script
     * followed by the alter script, the added table names and, per changed table, messages naming
     * the added columns.
     */
    @Override
    public GenerateSqlResult generateSql(TableStructure tableStructure, String dataSourceName, String tenantId) throws EngineException {
        List<TLrMetadataDetail> newColumns = tableStructure.getColumns();
        List<TLrMetadataManageTable> newTables = tableStructure.getTables();
        AddTableResult addTableResult = new AddTableResult();
        StringBuffer strBuff = new StringBuffer();
        List<TLrMetadataManageTable> oldTaleList = new ArrayList<TLrMetadataManageTable>();
        List<TLrMetadataManageTable> preToCompareTables = new ArrayList<TLrMetadataManageTable>();
        List<TLrMetadataDetail> preCompareDetailList = new ArrayList<TLrMetadataDetail>();
        List<String> tableNames = new ArrayList<String>();
        List<String> addTableNames = new ArrayList<String>();
        TLrDatasourceTable datasourceTable = new TLrDatasourceTable();
        datasourceTable.setDatasourceName(dataSourceName);
        List<String> tableNameList = new ArrayList<String>();
        // Only the names of exported tables are used to query the target catalog.
        if (newTables != null) {
            for (TLrMetadataManageTable tLrMetadataManageTable : newTables) {
                tableNameList.add(tLrMetadataManageTable.getTableName());
            }
        }
        List<TLrMetadataManageTable> tables;
        List<TLrMetadataDetail> oldColumns;
        String datasourceType = "";
        String userName = "";
        try {
            dynamicDataSourceService.switchDataSource(datasourceTable);
            datasourceType = dynamicDataSourceService.getRealDatasourceType(dataSourceName);
            userName = dynamicDataSourceService.getUserName(dataSourceName);
            //根据所有表格得到原来的表格名及字段
            if (tableNameList.size() != 0) {
                if (datasourceType.equals("oscar")) {
                    tables = targetDataBaseOracleMapper.selectAllTablesByTableNamesOscar(tableNameList, userName);
                    oldColumns = targetDataBaseOracleMapper.selectAllColumnsByTableNamesOscar(tableNameList, userName);
                } else {
                    tables = targetDataBaseOracleMapper.selectAllTablesByTableNames(tableNameList);
                    oldColumns = targetDataBaseOracleMapper.selectAllColumnsByTableNames(tableNameList);
                }
            } else {
                tables = new ArrayList<TLrMetadataManageTable>();
                oldColumns = new ArrayList<TLrMetadataDetail>();
            }
            List<TLrMetadataManageTable> addTables = new ArrayList<TLrMetadataManageTable>();
            if (newTables != null) {
                // Matching is by exact table name. Matches are kept in two parallel lists, the
                // exported side in preToCompareTables and the existing side in oldTaleList;
                // unmatched exported tables are the ones to create.
                for (TLrMetadataManageTable tLrMetadataManageTable : newTables) {
                    boolean exits = false;
                    for (TLrMetadataManageTable tLrMetadataManageTableSub : tables) {
                        if (tLrMetadataManageTableSub.getTableName().equals(tLrMetadataManageTable.getTableName())) {
                            preToCompareTables.add(tLrMetadataManageTable);
                            oldTaleList.add(tLrMetadataManageTableSub);
                            exits = true;
                        }
                    }
                    if (!exits) {
                        addTables.add(tLrMetadataManageTable);
                        addTableNames.add(tLrMetadataManageTable.getTableName());
                    }
                }
            }

            //表格存在的情况下，找出新表和旧表进行对比，找出字段不一致的地方
            //不存在的情况下，新增所有的字段
            //提取出需要对比的表格字段
            for (int j = 0; j < preToCompareTables.size(); j++) {
                // Collects the exported columns of matched tables as the new side of the diff.
                for (int i = 0; i < newColumns.size(); i++) {
                    if (newColumns.get(i).getTableName().equals(preToCompareTables.get(j).getTableName())) {
                        preCompareDetailList.add(newColumns.get(i));
                    }
                }
            }
            //提取查询到的旧表格的字段
            for (int j = 0; j < oldTaleList.size(); j++) {
                List<TLrMetadataDetail> tableDetailList = new ArrayList<TLrMetadataDetail>();
                // Attaches each existing table's own catalog columns as the old side.
                for (int i = 0; i < oldColumns.size(); i++) {
                    if (oldColumns.get(i).getTableName().equals(oldTaleList.get(j).getTableName())) {
                        tableDetailList.add(oldColumns.get(i));
                    }
                    oldTaleList.get(j).setTableDetailList(tableDetailList);
                }
            }
            //提取需要新增的表格的字段
            for (int j = 0; j < addTables.size(); j++) {
                List<TLrMetadataDetail> tableDetailList = new ArrayList<TLrMetadataDetail>();
                // Attaches each new table's exported columns for its CREATE TABLE.
                for (int i = 0; i < newColumns.size(); i++) {
                    if (newColumns.get(i).getTableName().equals(addTables.get(j).getTableName())) {
                        tableDetailList.add(newColumns.get(i));
                    }
                    addTables.get(j).setTableDetailList(tableDetailList);
                }
            }
            //判断数据库的类型，不同数据库类型，生成的sql语句结构会存在差异
            if (datasourceType.equals("oscar")) {
                //开始处理构造添加表的语句
                for (TLrMetadataManageTable tLrMetadataManageTable : addTables) {
                    tableNames.add(tLrMetadataManageTable.getTableName() + "(" + tLrMetadataManageTable.getTableComment() + ")");
                    // Each column entry ends with a comma, which deleteCharAt removes before the
                    // closing ");".
                    strBuff.append("create table " + tLrMetadataManageTable.getTableName() + "(");
                    List<TLrMetadataDetail> tLrMetadataDetails = tLrMetadataManageTable.getTableDetailList();
                    StringBuffer strBuffComment = new StringBuffer();
                    if (tLrMetadataManageTable.getTableComment() != null && tLrMetadataManageTable.getTableComment().length() != 0) {
                        // Table and column comments are collected separately and appended after
                        // the CREATE TABLE, each as its own statement ending in a semicolon.
                        strBuffComment.append("COMMENT ON table " + tLrMetadataManageTable.getTableName() + " IS '" + tLrMetadataManageTable.getTableComment() + "';");
                    }

                    for (TLrMetadataDetail tLrMetadataDetail : tLrMetadataDetails) {
                        if (tLrMetadataDetail.getColumnName() != null && tLrMetadataDetail.getColumnName().length() != 0) {
                            strBuffComment.append("COMMENT ON column  " + tLrMetadataManageTable.getTableName() + "." + tLrMetadataDetail.getColumnName() + " IS '" + tLrMetadataDetail.getColumnComment() + "';");
                        }
                        // NUMBER and DECIMAL take (length,scale) when both are set, (length) when
                        // only the length is set, and no size when neither is; length 10 and scale
                        // 2 give NUMBER(10,2). The listed character and binary types take
                        // (length); all others take no size.
                        if (tLrMetadataDetail.getColumnType().equals("NUMBER") || tLrMetadataDetail.getColumnType().equals("DECIMAL")) {
                            if (tLrMetadataDetail.getColumnLength() != null && tLrMetadataDetail.getPointLength() != null) {
                                strBuff.append(tLrMetadataDetail.getColumnName() + " " + tLrMetadataDetail.getColumnType() + "(" + tLrMetadataDetail.getColumnLength() + "," + tLrMetadataDetail.getPointLength() + ")");
                            } else if (tLrMetadataDetail.getColumnLength() != null && tLrMetadataDetail.getPointLength() == null) {
                                strBuff.append(tLrMetadataDetail.getColumnName() + " " + tLrMetadataDetail.getColumnType() + "(" + tLrMetadataDetail.getColumnLength() + ")");
                            } else if (tLrMetadataDetail.getColumnLength() == null && tLrMetadataDetail.getPointLength() == null) {
                                strBuff.append(tLrMetadataDetail.getColumnName() + " " + tLrMetadataDetail.getColumnType());
                            }
                        } else if (tLrMetadataDetail.getColumnType().equals("CHAR") || tLrMetadataDetail.getColumnType().equals("VARCHAR2") || tLrMetadataDetail.getColumnType().equals("VARCHAR") || tLrMetadataDetail.getColumnType().equals("BINARY") || tLrMetadataDetail.getColumnType().equals("BIT") || tLrMetadataDetail.getColumnType().equals("VARBINARY")) {
                            strBuff.append(tLrMetadataDetail.getColumnName() + " " + tLrMetadataDetail.getColumnType() + "(" + tLrMetadataDetail.getColumnLength() + ") ");

                        } else {
                            strBuff.append(tLrMetadataDetail.getColumnName() + " " + tLrMetadataDetail.getColumnType());
                        }
                        // primary key is added when isPk is 1. An isRequired of 1 adds NOT NULL
                        // and the separator comma; any other non-null value adds only the comma.
                        if (tLrMetadataDetail.getIsPk() != null) {
                            if (tLrMetadataDetail.getIsPk().toString().equals("1")) {
                                strBuff.append(" primary key ");
                            }
                        }
                        if (tLrMetadataDetail.getIsRequired() != null) {
                            if (tLrMetadataDetail.getIsRequired().toString().equals("1")) {
                                strBuff.append(" NOT NULL,");
                            } else {
                                strBuff.append(" ,");
                            }
                        }
                    }
                    strBuff.deleteCharAt(strBuff.length() - 1);
                    strBuff.append(");");
                    strBuff.append(strBuffComment);
                }

            } else {
                //开始处理构造添加表的语句
                for (TLrMetadataManageTable tLrMetadataManageTable : addTables) {
                    // Same construction as the oscar branch, except that NUMERIC joins the sized
                    // numeric types and the (length) list is INT, NVARCHAR2, VARCHAR2, VARCHAR,
                    // RAW, UROWID, CHAR, NCHAR, FLOAT and INTERVAL DAY TO SECOND.
                    tableNames.add(tLrMetadataManageTable.getTableName() + "(" + tLrMetadataManageTable.getTableComment() + ")");
                    strBuff.append("create table " + tLrMetadataManageTable.getTableName() + "(");
                    List<TLrMetadataDetail> tLrMetadataDetails = tLrMetadataManageTable.getTableDetailList();
                    StringBuffer strBuffComment = new StringBuffer();
                    if (tLrMetadataManageTable.getTableComment() != null && tLrMetadataManageTable.getTableComment().length() != 0) {
                        strBuffComment.append("COMMENT ON table " + tLrMetadataManageTable.getTableName() + " IS '" + tLrMetadataManageTable.getTableComment() + "';");
                    }

                    for (TLrMetadataDetail tLrMetadataDetail : tLrMetadataDetails) {
                        if (tLrMetadataDetail.getColumnName() != null && tLrMetadataDetail.getColumnName().length() != 0) {
                            strBuffComment.append("COMMENT ON column  " + tLrMetadataManageTable.getTableName() + "." + tLrMetadataDetail.getColumnName() + " IS '" + tLrMetadataDetail.getColumnComment() + "';");
                        }
                        if (tLrMetadataDetail.getColumnType().equals("NUMBER") || tLrMetadataDetail.getColumnType().equals("DECIMAL") || tLrMetadataDetail.getColumnType().equals("NUMERIC")) {
                            if (tLrMetadataDetail.getColumnLength() != null && tLrMetadataDetail.getPointLength() != null) {
                                strBuff.append(tLrMetadataDetail.getColumnName() + " " + tLrMetadataDetail.getColumnType() + "(" + tLrMetadataDetail.getColumnLength() + "," + tLrMetadataDetail.getPointLength() + ")");
                            } else if (tLrMetadataDetail.getColumnLength() != null && tLrMetadataDetail.getPointLength() == null) {
                                strBuff.append(tLrMetadataDetail.getColumnName() + " " + tLrMetadataDetail.getColumnType() + "(" + tLrMetadataDetail.getColumnLength() + ")");
                            } else if (tLrMetadataDetail.getColumnLength() == null && tLrMetadataDetail.getPointLength() == null) {
                                strBuff.append(tLrMetadataDetail.getColumnName() + " " + tLrMetadataDetail.getColumnType());
                            }
                        } else if (tLrMetadataDetail.getColumnType().equals("INT") || tLrMetadataDetail.getColumnType().equals("NVARCHAR2") || tLrMetadataDetail.getColumnType().equals("VARCHAR2") || tLrMetadataDetail.getColumnType().equals("VARCHAR") || tLrMetadataDetail.getColumnType().equals("RAW") || tLrMetadataDetail.getColumnType().equals("UROWID") || tLrMetadataDetail.getColumnType().equals("CHAR") || tLrMetadataDetail.getColumnType().equals("NCHAR") || tLrMetadataDetail.getColumnType().equals("FLOAT") || tLrMetadataDetail.getColumnType().equals("INTERVAL DAY TO SECOND")) {
                            // Example: columns ID VARCHAR2 of length 32, primary key and required,
                            // and NAME VARCHAR2 of length 50, optional, give create table T(ID
                            // VARCHAR2(32) primary key NOT NULL,NAME VARCHAR2(50) ); once the last
                            // comma is removed.
                            strBuff.append(tLrMetadataDetail.getColumnName() + " " + tLrMetadataDetail.getColumnType() + "(" + tLrMetadataDetail.getColumnLength() + ")");
                        } else {
                            strBuff.append(tLrMetadataDetail.getColumnName() + " " + tLrMetadataDetail.getColumnType());
                        }
                        if (tLrMetadataDetail.getIsPk() != null) {
                            if (tLrMetadataDetail.getIsPk().toString().equals("1")) {
                                strBuff.append(" primary key ");
                            }
                        }
                        if (tLrMetadataDetail.getIsRequired() != null) {
                            if (tLrMetadataDetail.getIsRequired().toString().equals("1")) {
                                strBuff.append(" NOT NULL,");
                            } else {
                                strBuff.append(" ,");
                            }
                        }
                    }
                    strBuff.deleteCharAt(strBuff.length() - 1);
                    strBuff.append(");");
                    strBuff.append(strBuffComment);
                }
            }
            // The added-table result records the names of tables that will be created.
            addTableResult.setDataSourceName(datasourceTable.getDatasourceName());
            addTableResult.setTableNames(addTableNames);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED, e);
        } finally {
            // The data-source selection is cleared before the diff, which needs no target access.
            dynamicDataSourceService.clearDataSourceType();
        }
        //对相同表进行对比
        String datasourceId = datasourceTable.getDatasourceId();
        // Both sides now carry their columns, so the diff marks added columns. The returned change
        // sets are what the ALTER statements are built from.
        List<TLrMetadataParam> metadataParams = prepareBeforeUpdate(preToCompareTables, preCompareDetailList, datasourceId, oldTaleList);
        StringBuffer returnSqlStr = new StringBuffer();
        List<TableStructureDesc> tableStructureDescs = new ArrayList<TableStructureDesc>();
        ModifyTableResult modifyTableResult = new ModifyTableResult();
        modifyTableResult.setDataSourceName(datasourceTable.getDatasourceName());
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        if (datasourceType.equals("oscar")) {
            for (int k = 0; k < metadataParams.size(); k++) {
                List<String> modifyColunmMessage = new ArrayList<>();
                String tableName = metadataParams.get(k).getBaseInfo().getTableName();
                modifyTableResult.setDataSourceName(metadataParams.get(k).getBaseInfo().getDatasourceId());
                List<TLrMetadataDetail> addAndEditList = metadataParams.get(k).getColumnInfo();
                StringBuffer sqlStr = new StringBuffer();
                for (int m = 0; m < addAndEditList.size(); m++) {
                    // Only columns marked add produce a statement. For example, column REMARK
                    // VARCHAR2 of length 200, required, on table T gives ALTER TABLE T ADD(REMARK
                    // VARCHAR2(200) NOT NULL); a default value, when written, goes before NOT NULL
                    // exactly as stored.
                    if (addAndEditList.get(m).getOperation().equals("add")) {
                        modifyColunmMessage.add(addAndEditList.get(m).getColumnName() + "(" + addAndEditList.get(m).getColumnComment() + ")");
                        if (addAndEditList.get(m).getColumnType().equals("NUMBER") || addAndEditList.get(m).getColumnType().equals("DECIMAL")) {
                            if (addAndEditList.get(m).getColumnLength() != null && addAndEditList.get(m).getPointLength() != null) {
                                sqlStr.append("ALTER TABLE " + addAndEditList.get(m).getTableName() + " ADD(" + addAndEditList.get(m).getColumnName() + " " + addAndEditList.get(m).getColumnType() + "(" + addAndEditList.get(m).getColumnLength() + "," + addAndEditList.get(m).getPointLength() + ")");
                            } else if (addAndEditList.get(m).getColumnLength() != null && addAndEditList.get(m).getPointLength() == null) {
                                sqlStr.append("ALTER TABLE " + addAndEditList.get(m).getTableName() + " ADD(" + addAndEditList.get(m).getColumnName() + " " + addAndEditList.get(m).getColumnType() + "(" + addAndEditList.get(m).getColumnLength() + ")");
                            } else if (addAndEditList.get(m).getColumnLength() == null && addAndEditList.get(m).getPointLength() == null) {
                                sqlStr.append("ALTER TABLE " + addAndEditList.get(m).getTableName() + " ADD(" + addAndEditList.get(m).getColumnName() + " " + addAndEditList.get(m).getColumnType());
                            }
                        } else if (addAndEditList.get(m).getColumnType().equals("BINARY") || addAndEditList.get(m).getColumnType().equals("VARCHAR2") || addAndEditList.get(m).getColumnType().equals("VARCHAR") || addAndEditList.get(m).getColumnType().equals("BIT") || addAndEditList.get(m).getColumnType().equals("VARBINARY") || addAndEditList.get(m).getColumnType().equals("CHAR")) {
                            sqlStr.append("ALTER TABLE " + addAndEditList.get(m).getTableName() + " ADD(" + addAndEditList.get(m).getColumnName() + " " + addAndEditList.get(m).getColumnType() + "(" + addAndEditList.get(m).getColumnLength() + ")");
                        } else {
                            sqlStr.append("ALTER TABLE " + addAndEditList.get(m).getTableName() + " ADD(" + addAndEditList.get(m).getColumnName() + " " + addAndEditList.get(m).getColumnType());
                        }
                        if (addAndEditList.get(m).getDefaultValue() != null && addAndEditList.get(m).getDefaultValue() != "") {
                            sqlStr.append(" DEFAULT " + addAndEditList.get(m).getDefaultValue());
                        }
                        if (addAndEditList.get(m).getIsRequired() != null) {
                            if (addAndEditList.get(m).getIsRequired().toString().equals("1")) {
                                sqlStr.append(" NOT NULL");
                            }
                        }
                        sqlStr.append(");");
                    }
                }
                // A table enters the message map only when at least one column was added. Each
                // message is the column name followed by its comment in parentheses.
                if (modifyColunmMessage.size() != 0) {
                    map.put(tableName, modifyColunmMessage);
                }
                returnSqlStr.append(sqlStr);

            }
        } else {
            // Same statements as the oscar branch, but with the wider type lists; each added
            // column also gets a TableStructureDesc description.
            for (int k = 0; k < metadataParams.size(); k++) {
                List<String> modifyColunmMessage = new ArrayList<>();
                String tableName = metadataParams.get(k).getBaseInfo().getTableName();
                modifyTableResult.setDataSourceName(metadataParams.get(k).getBaseInfo().getDatasourceId());
                List<TLrMetadataDetail> addAndEditList = metadataParams.get(k).getColumnInfo();
                StringBuffer sqlStr = new StringBuffer();
                modifyTableResult.setDataSourceName(metadataParams.get(k).getBaseInfo().getDatasourceId());
                for (int m = 0; m < addAndEditList.size(); m++) {
                    TableStructureDesc tableStructureDesc = new TableStructureDesc();
                    if (addAndEditList.get(m).getOperation().equals("add")) {
                        modifyColunmMessage.add(addAndEditList.get(m).getColumnName() + "(" + addAndEditList.get(m).getColumnComment() + ")");
                        if (addAndEditList.get(m).getColumnType().equals("NUMBER") || addAndEditList.get(m).getColumnType().equals("DECIMAL") || addAndEditList.get(m).getColumnType().equals("NUMERIC")) {
                            if (addAndEditList.get(m).getColumnLength() != null && addAndEditList.get(m).getPointLength() != null) {
                                sqlStr.append("ALTER TABLE " + addAndEditList.get(m).getTableName() + " ADD(" + addAndEditList.get(m).getColumnName() + " " + addAndEditList.get(m).getColumnType() + "(" + addAndEditList.get(m).getColumnLength() + "," + addAndEditList.get(m).getPointLength() + ")");
                            } else if (addAndEditList.get(m).getColumnLength() != null && addAndEditList.get(m).getPointLength() == null) {
                                sqlStr.append("ALTER TABLE " + addAndEditList.get(m).getTableName() + " ADD(" + addAndEditList.get(m).getColumnName() + " " + addAndEditList.get(m).getColumnType() + "(" + addAndEditList.get(m).getColumnLength() + ")");
                            } else if (addAndEditList.get(m).getColumnLength() == null && addAndEditList.get(m).getPointLength() == null) {
                                sqlStr.append("ALTER TABLE " + addAndEditList.get(m).getTableName() + " ADD(" + addAndEditList.get(m).getColumnName() + " " + addAndEditList.get(m).getColumnType());
                            }
                        } else if (addAndEditList.get(m).getColumnType().equals("INT") || addAndEditList.get(m).getColumnType().equals("NVARCHAR2") || addAndEditList.get(m).getColumnType().equals("VARCHAR2") || addAndEditList.get(m).getColumnType().equals("VARCHAR") || addAndEditList.get(m).getColumnType().equals("RAW") || addAndEditList.get(m).getColumnType().equals("UROWID") || addAndEditList.get(m).getColumnType().equals("CHAR") || addAndEditList.get(m).getColumnType().equals("NCHAR") || addAndEditList.get(m).getColumnType().equals("FLOAT") || addAndEditList.get(m).getColumnType().equals("INTERVAL DAY TO SECOND")) {
                            sqlStr.append("ALTER TABLE " + addAndEditList.get(m).getTableName() + " ADD(" + addAndEditList.get(m).getColumnName() + " " + addAndEditList.get(m).getColumnType() + "(" + addAndEditList.get(m).getColumnLength() + ")");
                        } else {
                            sqlStr.append("ALTER TABLE " + addAndEditList.get(m).getTableName() + " ADD(" + addAndEditList.get(m).getColumnName() + " " + addAndEditList.get(m).getColumnType());
                        }
                        if (addAndEditList.get(m).getDefaultValue() != null && addAndEditList.get(m).getDefaultValue() != "") {
                            sqlStr.append(" DEFAULT " + addAndEditList.get(m).getDefaultValue());
                        }
                        if (addAndEditList.get(m).getIsRequired() != null) {
                            if (addAndEditList.get(m).getIsRequired().toString().equals("1")) {
                                sqlStr.append(" NOT NULL");
                            }
                        }
                        sqlStr.append(");");
                        tableStructureDesc.setTableName(addAndEditList.get(m).getTableName());
                        tableStructureDesc.setColunmDesc("增加了" + addAndEditList.get(m).getTableName() + "表的" + addAndEditList.get(m).getColumnName() + "字段(" + addAndEditList.get(m).getColumnComment() + ")");
                        tableStructureDescs.add(tableStructureDesc);
                    }
                }
                if (modifyColunmMessage.size() != 0) {
                    map.put(tableName, modifyColunmMessage);
                }
                returnSqlStr.append(sqlStr);
            }
        }
        // Sections with nothing to report are set to null.
        GenerateSqlResult generateSqlResult = new GenerateSqlResult();
        ModifyTableResult editTableResult = new ModifyTableResult();
        editTableResult.setDataSourceName(dataSourceName);
        if (addTableNames.size() == 0) {
            generateSqlResult.setAddTableResult(null);
        } else {
            addTableResult.setDataSourceName(dataSourceName);
            generateSqlResult.setAddTableResult(addTableResult);
        }
        if (map.size() == 0) {
            generateSqlResult.setEditTableResults(null);
        } else {
            editTableResult.setTableMessage(map);
            generateSqlResult.setEditTableResults(editTableResult);
        }
        // The ALTER script is appended to the CREATE script, so new tables are created before
        // columns are added to existing ones.
        generateSqlResult.setResultSql(strBuff.append(returnSqlStr).toString());
        return generateSqlResult;
    }


    /**
     * Runs a script produced by generateSql on the named data source, resolving its real type
     * before switching.
     */
    @Override
    public boolean excuteSql(String sqlStr, String dataSourceName) throws EngineException {

        TLrDatasourceTable tLrDatasourceTable = new TLrDatasourceTable();
        tLrDatasourceTable.setDatasourceName(dataSourceName);
        boolean result = true;
        String datasourceType = dynamicDataSourceService.getRealDatasourceType(dataSourceName);
        try {
            dynamicDataSourceService.switchDataSource(tLrDatasourceTable);
            // For the oscar type the whole script is passed in one call.
            if (datasourceType.equals("oscar")) {
                targetDataBaseOracleMapper.synchronizedTableStructure(sqlStr);
            } else {
                // Otherwise the script is split on ';' and each piece is run in turn. "A;B;"
                // yields A and B, because split drops trailing empty strings.
                String[] sqlArray = sqlStr.split(";");
                for (int i = 0; i < sqlArray.length; i++) {
                    targetDataBaseOracleMapper.synchronizedTableStructure(sqlArray[i]);
                }
            }

        } catch (Exception e) {
            result = false;
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED, e);
        } finally {
            // The selection is cleared before the result is returned, whether the statements
            // succeeded or not.
            dynamicDataSourceService.clearDataSourceType();
            // 执行失败时不抛出异常，以返回值 false 表示
            return result;
        }

    }
}
