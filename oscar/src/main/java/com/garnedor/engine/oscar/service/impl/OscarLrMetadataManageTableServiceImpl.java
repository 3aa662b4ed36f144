/*
 * Manages platform table metadata for target databases read through the Oscar-specific queries of
 * OracleTargetDataBaseMapper: tenant-scoped lookups, importing and resynchronising table and
 * column definitions, one-click publishing of a single-table data interface, and exporting,
 * diffing and running structure SQL. Each read of table or column definitions from a target
 * database switches the dynamic data source, queries, and clears the switch in a finally block
 * before any platform table is written. Publishing runs from saveSingleTableService into
 * getCreateUrl, where getDataServiceConfigSql builds the statement and auto-config rows that the
 * following inserts persist. Creation, plain updates and per-table resync writes are delegated to
 * the Oracle services.
 */
package com.garnedor.engine.oscar.service.impl;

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
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.ConstraintionVO;
import com.garnedor.engine.metadata.model.DbMetadataImportParam;
import com.garnedor.engine.metadata.model.GenerateSqlResult;
import com.garnedor.engine.metadata.model.InputColumnVO;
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
import com.garnedor.engine.oracle.service.impl.OracleLrImportTable2DbService;
import com.garnedor.engine.oracle.service.impl.OracleLrMetadataManageTableServiceImpl;
import com.garnedor.engine.oracle.service.impl.OracleLrMetadataTableServiceImpl;
import com.garnedor.engine.oscar.service.IOscarLrMetadataManageTableService;
import com.garnedor.speedcode.datasource.FormDesignDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 数据表对象表 服务实现类
 * </p>
 *
 */
@Service
@DS("master")
public class OscarLrMetadataManageTableServiceImpl implements IOscarLrMetadataManageTableService {
    private static final Logger log = LoggerFactory.getLogger(OscarLrMetadataManageTableServiceImpl.class);
    /**
     * Names of the four workflow tables that import2LrDbForProceTable registers. Arrays.asList
     * gives a fixed-size list, so code handed this list that tries to add or remove elements
     * throws UnsupportedOperationException. The PROCESELECT branch tests the same four names as
     * string literals, so a change here does not reach it.
     */
    private static final List<String> PROCESS_TABLENAMES = Arrays.asList("ACT_RU_IDENTITYLINK","ACT_RU_TASK","ACT_HI_PROCINST","ACT_HI_TASKINST");
    @Autowired
    private TLrDataserviceConfigrationTableMapper tLrDataserviceConfigrationTableMapper;
    @Autowired
    private TLrDataServiceSqlMapper tLrDataServiceSqlMapper;
    @Autowired
    private TLrServiceTableMapper tLrServiceTableMapper;
    @Autowired
    private TLrServiceDetailMapper serviceDetailMapper;
    @Autowired
    private TLrImplementsMapper implementsMapper;
    @Autowired
    private TLrMetadataManageTableMapper tLrMetadataManageTableMapper;
    /**
     * Despite its Oracle type it serves every target-database read in this class, including the
     * Oscar variants that take the data source username; which database a call reaches depends on
     * the data source switched in just before it.
     */
    @Autowired
    private OracleTargetDataBaseMapper targetDataBaseOscarMapper;
    @Autowired
    private TLrMetadataDetailMapper tLrMetadataDetailMapper;
    /**
     * Receives the delegated create, update and view calls and, during synchronizedUpdate, one
     * updateTableInfo call for each table diffed by prepareBeforeUpdate.
     */
    @Autowired
    private OracleLrMetadataTableServiceImpl lrMetadataTableServiceForOscar;
    @Autowired
    private TLrDatasourceTableMapper tLrDatasourceTableMapper;
    /**
     * Sets and clears the current data source around target reads; its getDatasourceType result
     * also picks which auto-config mapper batchInsertAutoconfig uses.
     */
    @Autowired
    private DynamicDataSourceService dynamicDataSourceService;
    /**
     * Notified with ADD and the new implementation's service id once getCreateUrl has written all
     * interface rows.
     */
    @Autowired
    private IOracleLrCacheSyncService oracleLrCacheSyncService;
    /**
     * Persists the tables and columns read from a target database for import2LrDb and
     * import2LrDbForProceTable.
     */
    @Autowired
    private OracleLrImportTable2DbService importTable2DbService;

    /**
     * Used here only for checkSqlParts, which screens the column lists and constraints of a
     * publish request before anything is written.
     */
    @Autowired
    private OracleLrMetadataManageTableServiceImpl oracleLrMetadataManageTableService;

    /**
     * Turns each non-empty text filter into a contains match by wrapping it in percent signs, e.g.
     * table name ORDER becomes %ORDER%, and pins the tenant to the caller's. The argument is
     * changed in place; passing the same object again wraps the filter twice (%%ORDER%%), which
     * still matches the same rows because % also matches nothing.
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
        // Overwriting the tenant means any tenant id set by the caller is ignored; results are
        // always limited to the current tenant.
        tLrMetadataManageTable.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        return tLrMetadataManageTableMapper.selectTLrMetadataManageTableList(tLrMetadataManageTable);
    }

    /**
     * Looks up one table by name within the current tenant and attaches its column list only when
     * a row is found; a missing table returns null without a column lookup.
     */
    @Override
    public TLrMetadataManageTable selectTLrMetadataManageTableByTableName(TLrMetadataManageTable tLrMetadataManageTable) {
        tLrMetadataManageTable.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        TLrMetadataManageTable tLrMetadataManageTableFound = tLrMetadataManageTableMapper.selectTLrMetadataManageTableByTableName(tLrMetadataManageTable);
        if (StringUtils.isNotNull(tLrMetadataManageTableFound)) {
            tLrMetadataManageTableFound.setTableDetailList(tLrMetadataDetailMapper.selectColumnInfo(tLrMetadataManageTableFound.getTableId()));
        }
        return tLrMetadataManageTableFound;
    }

    /**
     * The column lookup is limited to the current tenant in the same way, overwriting any tenant
     * on the argument.
     */
    @Override
    public TLrMetadataDetail selectColumnInfoByColumnName(TLrMetadataDetail tLrMetadataDetail) {
        tLrMetadataDetail.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        return tLrMetadataDetailMapper.selectColumnInfoByColumnName(tLrMetadataDetail);
    }

    /**
     * @description: 创建表
     * @param paramData 创建数据内容
     * @return
     */
    @Override
    public boolean insertTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException {
        // Creation is handed to the shared Oracle metadata service unchanged; this class adds no
        // checks of its own before it.
        return lrMetadataTableServiceForOscar.insertTLrMetadataManageTable(paramData);
    }

    /**
     * @description: 批量导入，动态连接目标库进行获取表名、列名、数据类型、默认值、评论，插入到平台结构表和列表里，已存在则抛出异常
     * @param importParam 库表信息
     * @return
     */
    @Override
    public boolean import2LrDb(DbMetadataImportParam importParam) throws EngineException {
        // Import runs in order: the data source must exist and belong to the current tenant, none
        // of the names may already be registered for it, then the definitions are read from the
        // target and saved. Each check throws before the next step, so nothing is saved unless all
        // of them pass.
        List<String> tableNames = importParam.getTableNames();
        String datasourceId = importParam.getDatasourceId();
        String userId = IdAcquisitionUtil.getCurrentUserId();
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();

        //检查选中的数据源是否有权限创建
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(datasourceId);
        // Tenant ids are compared ignoring case; a data source owned by another tenant is refused
        // with its name in the message.
        if (Objects.isNull(datasourceTable)) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            throw new EngineException(EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode(), EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() + datasourceTable.getDatasourceName() + "的表");
        }

        //检查选中的表名在平台是否存在
        List<TLrMetadataManageTable> exists = tLrMetadataManageTableMapper.selectByTableNamesAndDsId(tableNames, datasourceId);
        // Any name already registered for this data source aborts the whole batch; e.g. requesting
        // [A, B] when A exists fails with A listed, and B is not imported either.
        if (!CollectionUtils.isEmpty(exists)) {
            List<String> names = exists.stream().map(TLrMetadataManageTable::getTableName).collect(Collectors.toList());
            throw new EngineException(EngineExceptionEnum.DUPLICATE_TABLE_NAME.getCode(), "当前表名" + names + "已经存在");
        }

        List<TLrMetadataManageTable> tables;
        List<TLrMetadataDetail> columns;
        try {
            // The switch has to be undone even when a query throws, so clearDataSourceType sits in
            // finally; the switch is therefore no longer in effect when saveTableInfo runs below.
            dynamicDataSourceService.switchDataSource(datasourceTable);
            tables = targetDataBaseOscarMapper.selectTablesByTableNamesOscar(tableNames, datasourceTable.getDatasourceUsername());
            columns = targetDataBaseOscarMapper.selectColumnsByTableNamesOscar(tableNames, datasourceTable.getDatasourceUsername());
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }

        // Only emptiness is checked: if three names are requested and the target returns one
        // table, the import continues with that one table, unlike synchronizedUpdate, which
        // demands one table per name.
        if (CollectionUtils.isEmpty(tables)) {
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED);
        }
        if (CollectionUtils.isEmpty(columns)) {
            throw new EngineException(EngineExceptionEnum.COLUMN_INFORMATION_NOT_OBTAINED);
        }

        //数据准备 链接目标库获取表信息和列信息，插入到平台表
        importTable2DbService.saveTableInfo(tables, columns, datasourceId, userId);

        // Returns true on every completed path; failures are reported only by exception.
        return true;
    }

    /**
     * 同步更新平台表信息
     *
     * @param importParam
     * @return
     * @throws EngineException
     */
    @Override
    public boolean synchronizedUpdate(DbMetadataImportParam importParam) throws EngineException {
        // Resynchronises registered tables with their current definitions on the target. The data
        // source checks match import2LrDb, but here every requested name must already be
        // registered, and the stored table and columns are then diffed against what the target
        // returns.
        List<String> tableNames = importParam.getTableNames();
        String datasourceId = importParam.getDatasourceId();
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();

        //检查选中的数据源是否有权限创建
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(datasourceId);
        if (Objects.isNull(datasourceTable)) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            throw new EngineException(EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode(), EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() + datasourceTable.getDatasourceName() + "的表");
        }

        //检查选中的表名在平台是否存在
        List<TLrMetadataManageTable> exists = tLrMetadataManageTableMapper.selectByTableNamesAndDsId(tableNames, datasourceId);
        // retainAll keeps only registered names that were requested, so the count can be compared
        // with the request. Example: request [A, B, C] with A and C registered gives names [A, C];
        // 2 differs from 3, and removeAll cuts the request list down to [B] for the message. That
        // removeAll changes the list taken from importParam itself.
        List<String> names = exists.stream().map(TLrMetadataManageTable::getTableName).collect(Collectors.toList());
        names.retainAll(tableNames);
        if (CollectionUtils.isEmpty(exists) || names.size() != tableNames.size()) {
            tableNames.removeAll(names);
            throw new EngineException(EngineExceptionEnum.TABLE_NOT_EXIST.getCode(), "当前表名" + tableNames  + "平台中不存在");
        }

        List<TLrMetadataManageTable> tables;
        List<TLrMetadataDetail> columns;
        try {
            dynamicDataSourceService.switchDataSource(datasourceTable);
            tables = targetDataBaseOscarMapper.selectTablesByTableNamesOscar(tableNames, datasourceTable.getDatasourceUsername());
            columns = targetDataBaseOscarMapper.selectColumnsByTableNamesOscar(tableNames, datasourceTable.getDatasourceUsername());
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }

        // Stricter than import: the target must return exactly one table per requested name, so a
        // table dropped on the target since registration fails the whole sync.
        if (CollectionUtils.isEmpty(tables) || tables.size() != tableNames.size()) {
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED);
        }
        if (CollectionUtils.isEmpty(columns)) {
            throw new EngineException(EngineExceptionEnum.COLUMN_INFORMATION_NOT_OBTAINED);
        }

        // 业务对象准备
        List<TLrMetadataManageTable> tablesOld = tLrMetadataManageTableMapper.selectByTableNamesAndDsId(tableNames, datasourceId);
        // The old side comes from the platform with stored columns attached, giving
        // prepareBeforeUpdate both halves of each comparison; the freshly read target tables are
        // the new side.
        tablesOld.forEach(table -> table.setTableDetailList(tLrMetadataDetailMapper.selectByTableId(table.getTableId())));
        List<TLrMetadataParam> metadataParams = prepareBeforeUpdate(tables, columns, datasourceId, tablesOld);
        // 注意不是事务控制，只是简单逻辑
        for (TLrMetadataParam item : metadataParams) {
            // Each table is written by its own call; an exception stops the loop, tables already
            // handled stay updated and later ones are untouched.
            lrMetadataTableServiceForOscar.updateTableInfo(item);
        }

        return true;
    }

    /**
     * @description: 更新表
     * @param paramData
     * @return
     */
    @Override
    public boolean updateTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException {
        // Updates go straight to the Oracle metadata service with the parameter unchanged.
        return lrMetadataTableServiceForOscar.updateTLrMetadataManageTable(paramData);
    }

    /**
     * 单表一键发布接口
     * @return 业务服务id
     */
    @Override
    public String saveSingleTableService(TLrDataserviceConfigurationTable tLrDataserviceConfigurationTable) throws EngineException {

        //1.检查选中的数据源是否有权限创建接口
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(tLrDataserviceConfigurationTable.getDatasourceId());
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        if (Objects.isNull(datasourceTable)) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            throw new EngineException(EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode(), EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() + datasourceTable.getDatasourceName());
        }

        //2.检查选中的表是否可以创建接口，查询表是否存在
        TLrMetadataManageTable baseInfo;
        // The base table is the table of the first input column, or of the first output column
        // when there are no inputs; one of the two lists must therefore hold at least one entry.
        if (StringUtils.isNotEmpty(tLrDataserviceConfigurationTable.getInputColumnVOList())) {
            baseInfo = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(tLrDataserviceConfigurationTable.getInputColumnVOList().get(0).getInTableId());
        } else {
            baseInfo = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(tLrDataserviceConfigurationTable.getOutputColumnVOList().get(0).getOutTableId());
        }
        // A missing base table stops publishing before checkSqlParts runs or any row is inserted.
        if (Objects.isNull(baseInfo)) {
            throw new EngineException(EngineExceptionEnum.TABLE_NOT_EXIST);
        }
        //拼入SQL的标识符、关键字只接受已知取值
        oracleLrMetadataManageTableService.checkSqlParts(tLrDataserviceConfigurationTable.getInputColumnVOList(), tLrDataserviceConfigurationTable.getOutputColumnVOList(),
                tLrDataserviceConfigurationTable.getConList());

        // Raises the release version on the in-memory row only; it reaches the database through
        // updateTLrMetadataManageTable below, which runs only after getCreateUrl has returned, so
        // a publish that throws leaves the stored version as it was.
        increaseReleaseVersion(baseInfo);

        //3.拼接配置项
        TLrImplements tLrImplements = getCreateUrl(tLrDataserviceConfigurationTable);
        //修改表信息
        baseInfo.setUpdateByUserid(IdAcquisitionUtil.getCurrentUserId());
        // The table row records who published and when, together with the raised release version.
        baseInfo.setUpdateTime(DateUtils.getNowDate());
        tLrMetadataManageTableMapper.updateTLrMetadataManageTable(baseInfo);

        // The returned id is the business service id generated in insertServiceTable and carried
        // by the implementation row.
        return tLrImplements.getServiceId();
    }
    /**
     * View creation is delegated in the same way as table creation.
     */
    @Override
    public boolean insertView(TLrMetadataParam paramData) throws EngineException {
        return lrMetadataTableServiceForOscar.insertView(paramData);
    }

    /**
     * A null release version counts as never published and becomes 1; otherwise it rises by one,
     * e.g. 3 becomes 4.
     */
    void increaseReleaseVersion(TLrMetadataManageTable metadata) {
        if (null == metadata.getReleaseVersion()) {
            metadata.setReleaseVersion(1);
        } else {
            metadata.setReleaseVersion(metadata.getReleaseVersion() + 1);
        }
    }

    //插入dataserviceConfigurationTable
    private String insertDataServiceTable(TLrDataserviceConfigurationTable tLrDataserviceConfigurationTable) throws EngineException {
        // Creates the data service row and stores its new id on the configuration object, which
        // getDataServiceConfigSql and insertTLrDataServiceSql read afterwards; that is why
        // getCreateUrl calls this first. Both names are the id followed by the current
        // milliseconds, e.g. id 42 at 1000 ms gives 421000, and each reads the clock separately,
        // so they can differ. The remark is null for mapper types getRemarkDetail does not know.
        String dataServiceId = IdGenerateUtils.getId().toString();
        tLrDataserviceConfigurationTable.setDataserviceId(dataServiceId);
        tLrDataserviceConfigurationTable.setDataserviceChname(dataServiceId + System.currentTimeMillis());
        tLrDataserviceConfigurationTable.setDataserviceName(dataServiceId + System.currentTimeMillis());
        tLrDataserviceConfigurationTable.setCreateTime(DateUtils.getNowDate());
        tLrDataserviceConfigurationTable.setDataserviceStatus(LRConstants.data_statuts_release);
        tLrDataserviceConfigurationTable.setUserId(IdAcquisitionUtil.getCurrentUserId());
        tLrDataserviceConfigurationTable.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        tLrDataserviceConfigurationTable.setStatus(1);
        tLrDataserviceConfigurationTable.setRemark(getRemarkDetail(tLrDataserviceConfigurationTable.getMapperType()));
        try {
            tLrDataserviceConfigrationTableMapper.insertTLrDataServiceConfigurationTable(tLrDataserviceConfigurationTable);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.INSERT_DATA_SERVICE_FAILED, e);
        }
        return dataServiceId;
    }
    /**
     * Builds the statement text and the auto-config rows for the mapper type and stores both on
     * configurationTable through setSql and setAutoConfigList. Auto rows copy the data service id,
     * so insertDataServiceTable must have set it beforehand. Output columns yield rows with put
     * type 01, input columns rows with 00. A mapper type matched by no branch leaves both values
     * unset.
     */
    private void getDataServiceConfigSql(TLrDataserviceConfigurationTable configurationTable) {
        List<OutputColumnVO> outputColumnVOList = configurationTable.getOutputColumnVOList();
        TLrMetadataManageTable metadataManageTable = new TLrMetadataManageTable();
        // Only SELECT loads the table of the first output column; every other type keeps this
        // empty object, whose view flag is null, and so takes the non-view branch below. For
        // SELECT the lookup must find the table, since its view flag is read next.
        if ("SELECT".equals(configurationTable.getMapperType())) {
            String tableId = outputColumnVOList.get(0).getOutTableId();
            metadataManageTable = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(tableId);
        }
        //视图
        if (null!=metadataManageTable.getViewFlag()&&metadataManageTable.getViewFlag() == 1) {
            //查询
            if ("SELECT".equals(configurationTable.getMapperType())) {
                // View branch, reached only for SELECT: it builds the same column list, grouping
                // and sorting as the table SELECT branch but reads from the view's stored SQL.
                List<TLrDataserviceAutoConfig> autoList=new ArrayList<>();
                List<InputColumnVO> in = configurationTable.getInputColumnVOList();
                List<OutputColumnVO> out = configurationTable.getOutputColumnVOList();
                StringBuilder outBuilder = new StringBuilder();
                // Each output column is written as the quoted column and quoted alias, or wrapped
                // in its function flag, each followed by a comma. Example: NAME aliased name and
                // COUNT on ID aliased cnt give SELECT "NAME" "name" , COUNT("ID") "cnt" , whose
                // final comma is cut further down.
                outBuilder.append("SELECT ");
                for (OutputColumnVO o:out) {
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
                                .append("\"").append(")").append("  ").append("\"").append(o.getColumnAliasDefined()).append("\"  ").append(" ,");
                    } else {
                        outBuilder.append( "\"").append(o.getColumnName()).append("\"").append("  ").append("\"").append(o.getColumnAliasDefined()).append("\"  ").append(" ,");
                    }
                }
                // Both builders start with their keyword; the flags decide whether they are
                // appended at all, so the keyword text costs nothing when no constraint of that
                // kind exists.
                StringBuilder groupByBuilder = new StringBuilder();
                groupByBuilder.append(" ").append(" GROUP BY ");
                boolean groupBy =false;
                StringBuilder sortBuilder = new StringBuilder();
                sortBuilder.append(" ORDER BY  ");
                boolean sortFlag=false;
                List<ConstraintionVO> constraintionVoList = configurationTable.getConList();
                if(StringUtils.isNotEmpty(constraintionVoList)){
                    // Constraint type 1 entries become GROUP BY columns and type 2 entries ORDER
                    // BY columns; entries of any other type are ignored.
                    List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(1)).collect(Collectors.toList());
                    List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(2)).collect(Collectors.toList());
                    if(!CollectionUtils.isEmpty(groupByCon)){
                        for (ConstraintionVO c:groupByCon) {
                            groupBy =true;
                            groupByBuilder.append("\"").append(c.getColumnName()).append("\" ").append(",");
                        }
                    }
                    if(!CollectionUtils.isEmpty(sortCon)){
                        for (ConstraintionVO c:sortCon) {
                            sortFlag =true;
                            String columnNameSort ="\"" +c.getColumnName() +"\"";
                            // Operator 21 sorts ascending and 22 descending; any other operator
                            // adds no column for that entry.
                            if(c.getConstraintOper().equals(21)){
                                sortBuilder.append(columnNameSort).append(" ASC,");
                            }else if(c.getConstraintOper().equals(22)){
                                sortBuilder.append(columnNameSort).append(" DESC,");
                            }
                        }
                    }
                }
                // Cutting the last character removes the trailing comma from the column, group and
                // sort lists. A builder that received no entries only loses its final space, and
                // its flag stays false, so that shortened keyword is never appended.
                String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
                String groupStr = groupByBuilder.toString().substring(0, groupByBuilder.length() - 1);
                String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
                StringBuilder selectBuilder = new StringBuilder();
                // The view's SQL is inlined as a bracketed subquery after FROM, and the select
                // list applies to its columns.
                selectBuilder.append(outStr).append(" FROM ").append(" (").append(metadataManageTable.getViewSql()).append(") ");
                //有入参时拼接where条件
                if( StringUtils.isNotEmpty(in)) {
                    // With inputs, getSqlPart writes the conditions and adds their auto rows, then
                    // getWhereSql strips the final connector and moves connectors out of closing
                    // brackets.
                    StringBuilder whereBuilder = new StringBuilder();
                    whereBuilder.append(" WHERE ");
                    getSqlPart(in, configurationTable, whereBuilder, autoList);
                    String whereStr = getWhereSql(whereBuilder);
                    selectBuilder.append(whereStr);
                }else{
                    selectBuilder.append(" WHERE ");
                }
                if(groupBy){
                    selectBuilder.append(groupStr);
                }
                if(sortFlag){
                    selectBuilder.append(sortStr);
                }
                String selectSql = selectBuilder.toString();
                log.info("selectSql====={}",selectSql);
                configurationTable.setSql(selectSql);
                configurationTable.setAutoConfigList(autoList);
            }

        } else {
            List<TLrDataserviceAutoConfig> autoList=new ArrayList<>();
            // All four insert-like types share one plain INSERT. The table comes from the first
            // input column, and each input adds a quoted column and a placeholder named by its
            // alias. Example: NAME aliased name and AGE aliased age on table T give INSERT INTO
            // "T" ( "NAME", "AGE") VALUES ( #{name}, #{age}).
            if (("INSERT").equals(configurationTable.getMapperType()) || ("SAVEORUPDATE").equalsIgnoreCase(configurationTable.getMapperType()) || ("SAVEORUPDATEBATCH").equalsIgnoreCase(configurationTable.getMapperType()) || ("EDITSAVEORUPDATEBATCH").equalsIgnoreCase(configurationTable.getMapperType())) {
                List<InputColumnVO> in = configurationTable.getInputColumnVOList();
                StringBuffer insertBuffer = new StringBuffer();
                insertBuffer.append("INSERT").append(" INTO ").append(" \"").append(in.get(0).getTableName()).append("\" ").append(" (");
                StringBuilder valueBuffer = new StringBuilder();
                valueBuffer.append(" VALUES  (");
                for (InputColumnVO i : in) {
                    TLrDataserviceAutoConfig auto = new TLrDataserviceAutoConfig();
                     getInAutoConfig(auto, i, configurationTable);
                    insertBuffer.append("  \"" + i.getColumnName() + "\"" + ",");
                    valueBuffer.append(" #{").append(i.getColumnAliasDefined()).append("}" + ",");
                    autoList.add(auto);
                }
                // Both lists end in a comma that is cut before the closing brackets are added; the
                // buffer is then cleared and refilled with the assembled statement.
                String insertStr = insertBuffer.toString().substring(0, insertBuffer.toString().length() - 1);
                String valueStr = valueBuffer.toString().substring(0, valueBuffer.toString().length() - 1);
                insertBuffer.delete(0, insertBuffer.length());
                insertBuffer.append(insertStr).append(")").append(valueStr).append(")");
                String insertSql = insertBuffer.toString();
                log.info("insertSql==={}", insertSql);
                configurationTable.setSql(insertSql);
                configurationTable.setAutoConfigList(autoList);
            } else if ("UPDATE".equals(configurationTable.getMapperType())) {
                // Inputs whose inputWhere is 00 become WHERE conditions and all others SET
                // assignments; the SET auto rows are added before the condition rows. Example:
                // NAME aliased name plus ID aliased id and marked 00 with flag = on table T give
                // UPDATE "T" SET "NAME"= #{name} WHERE "ID" = #{id}. With no input marked 00 the
                // statement has no WHERE clause.
                List<InputColumnVO> in = configurationTable.getInputColumnVOList();
                StringBuffer updateBuffer = new StringBuffer();
                updateBuffer.append("UPDATE").append( " \"").append(in.get(0).getTableName()).append("\" ").append(" SET ");
                StringBuilder whereBuilder = new StringBuilder();
                List<InputColumnVO> inWhere = new ArrayList<>();
                List<InputColumnVO> inSet = new ArrayList<>();
                for (InputColumnVO i:in) {
                    if(null!=i.getInputWhere()&&i.getInputWhere().equals("00")){
                        inWhere.add(i);
                    }else{
                        inSet.add(i);
                    }
                }
                for (InputColumnVO i:inSet) {
                    TLrDataserviceAutoConfig auto = new TLrDataserviceAutoConfig();
                    getInAutoConfig(auto, i, configurationTable);
                    auto.setInputWhere(i.getInputWhere());
                    autoList.add(auto);
                    updateBuffer.append("\"").append(i.getColumnName()).append("\"=").append(" #{").append(i.getColumnAliasDefined()).append("}" + ",");
                }
                // The trailing comma of the last assignment is cut before any WHERE text is
                // appended.
                String updateSql = updateBuffer.toString().substring(0, updateBuffer.length()-1);
                if( StringUtils.isNotEmpty(inWhere)) {
                    whereBuilder.append(" WHERE ");
                    getSqlPart(inWhere, configurationTable, whereBuilder, autoList);
                    String whereStr = getWhereSql(whereBuilder);
                    updateSql+=whereStr;
                }
                log.info("updateSql==={}", updateSql);
                configurationTable.setSql(updateSql);
                configurationTable.setAutoConfigList(autoList);
            } else if ("DELETE".equals(configurationTable.getMapperType())) {
                // The table name comes from the first input, so the list must be non-empty; every
                // input then becomes a condition in the WHERE clause. The builder ends in two
                // spaces and the cut removes one of them.
                List<InputColumnVO> in = configurationTable.getInputColumnVOList();
                StringBuilder deleteBuilder = new StringBuilder();
                deleteBuilder.append("DELETE FROM ").append( " \"").append(in.get(0).getTableName()).append("\"  ");
                String deleteSql = deleteBuilder.toString().substring(0, deleteBuilder.length()-1);
                if( StringUtils.isNotEmpty(in)) {
                    StringBuilder whereBuilder = new StringBuilder();
                    whereBuilder.append(" WHERE ");
                    getSqlPart(in, configurationTable, whereBuilder, autoList);
                    String whereStr = getWhereSql(whereBuilder);
                    deleteSql+=whereStr;
                }
                log.info("deleteSql==={}", deleteSql);
                configurationTable.setSql(deleteSql);
                configurationTable.setAutoConfigList(autoList);
            } else if ("SELECT".equals(configurationTable.getMapperType())) {
                // Same column, group and sort handling as the view branch, but reading from the
                // quoted table of the first output column; without inputs no WHERE clause is
                // added.
                List<InputColumnVO> in = configurationTable.getInputColumnVOList();
                List<OutputColumnVO> out = configurationTable.getOutputColumnVOList();
                StringBuilder outBuilder = new StringBuilder();
                outBuilder.append("SELECT ");
                for (OutputColumnVO o:out) {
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
                                .append("\"").append(")").append("  ").append("\"").append(o.getColumnAliasDefined()).append("\"  ").append(" ,");
                    } else {
                        outBuilder.append( "\"").append(o.getColumnName()).append("\"").append("  ").append("\"").append(o.getColumnAliasDefined()).append("\"  ").append(" ,");
                    }
                }
                StringBuilder groupByBuilder = new StringBuilder();
                groupByBuilder.append(" ").append(" GROUP BY ");
                boolean groupBy =false;
                StringBuilder sortBuilder = new StringBuilder();
                sortBuilder.append(" ORDER BY  ");
                boolean sortFlag=false;
                List<ConstraintionVO> constraintionVoList = configurationTable.getConList();
                if(StringUtils.isNotEmpty(constraintionVoList)){
                    List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(1)).collect(Collectors.toList());
                    List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(2)).collect(Collectors.toList());
                        if(!CollectionUtils.isEmpty(groupByCon)){
                        for (ConstraintionVO c:groupByCon) {
                            groupBy =true;
                            groupByBuilder.append("\"").append(c.getColumnName()).append("\" ").append(",");
                        }
                    }
                    if(!CollectionUtils.isEmpty(sortCon)){
                        for (ConstraintionVO c:sortCon) {
                            sortFlag =true;
                            String columnNameSort ="\"" +c.getColumnName() +"\"";
                                if(c.getConstraintOper().equals(21)){
                                    sortBuilder.append(columnNameSort).append(" ASC,");
                                }else if(c.getConstraintOper().equals(22)){
                                    sortBuilder.append(columnNameSort).append(" DESC,");
                                }
                        }
                    }
                }
                String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
                String groupStr = groupByBuilder.toString().substring(0, groupByBuilder.length() - 1);
                String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
                StringBuilder selectBuilder = new StringBuilder();
                selectBuilder.append(outStr).append(" FROM ").append( " \"").append(out.get(0).getTableName()).append("\"  ");
                //有入参时拼接where条件
                if( StringUtils.isNotEmpty(in)) {
                    StringBuilder whereBuilder = new StringBuilder();
                    whereBuilder.append(" WHERE ");
                    getSqlPart(in, configurationTable, whereBuilder, autoList);
                    String whereStr = getWhereSql(whereBuilder);
                    selectBuilder.append(whereStr);
                }
                if(groupBy){
                    selectBuilder.append(groupStr);
                }
                if(sortFlag){
                    selectBuilder.append(sortStr);
                }
                String selectSql = selectBuilder.toString();
                log.info("selectSql====={}",selectSql);
                configurationTable.setSql(selectSql);
                configurationTable.setAutoConfigList(autoList);
            }else if("PROCESELECT".equals(configurationTable.getMapperType())){
                // Workflow query: one SELECT over the business table joined to the running task
                // tables, UNION ALL one joined to the task history, returning rows where the user
                // holds or may claim a running task and rows whose history task the user ended.
                // Columns are qualified by a camel-case alias of the table name, e.g. MY_ORDER
                // becomes myOrder and ACT_HI_TASKINST becomes actHiTaskinst, matching the aliases
                // written into the joins.
                List<InputColumnVO> in = configurationTable.getInputColumnVOList();
                List<OutputColumnVO> out = configurationTable.getOutputColumnVOList();
                StringBuilder outBuilder = new StringBuilder();
                StringBuilder outBuilderFirst = new StringBuilder();
                StringBuilder outBuilderSecond = new StringBuilder();
                outBuilder.append("SELECT ");
                Map<String,OutputColumnVO> outFirst = new HashMap<>();
                Map<String,OutputColumnVO> outSecond =new HashMap<>();
                for (OutputColumnVO o:out) {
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
                    String tableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,o.getTableName());
                    if (StringUtils.isNotEmpty(o.getFunctionFlag())) {
                        // Columns of the running task and identity link tables go only into the
                        // first half and history task columns only into the second, each keyed by
                        // alias; columns of any other table go into the select list both halves
                        // share.
                        if(o.getTableName().equals("ACT_RU_TASK")||o.getTableName().equals("ACT_RU_IDENTITYLINK")){
                            outFirst.put(o.getColumnAliasDefined(),o);
                        }else if(o.getTableName().equals("ACT_HI_TASKINST")){
                            outSecond.put(o.getColumnAliasDefined(),o);
                        }else {
                            outBuilder.append(o.getFunctionFlag()).append("(").append("\"").append(tableNameAlias).append("\".")
                                    .append("\"").append(o.getColumnName()).append("\"").append(")").append(" "+" ").append("\"").append(o.getColumnAliasDefined()).append("\"  ").append(" ,");
                        }
                    } else {
                        if(o.getTableName().equals("ACT_RU_TASK")||o.getTableName().equals("ACT_RU_IDENTITYLINK")){
                            outFirst.put(o.getColumnAliasDefined(),o);
                        }else if(o.getTableName().equals("ACT_HI_TASKINST")){
                            outSecond.put(o.getColumnAliasDefined(),o);
                        }else{
                            outBuilder.append( "\"").append(tableNameAlias).append("\".").append("\"").append(o.getColumnName()).append("\"").append("  ").append("\"").append(o.getColumnAliasDefined()).append("\"  ").append(" ,");
                        }
                    }
                }
                // Each alias taken from the running tables must also exist among the history
                // columns, since its partner is read from outSecond without a check. Both halves
                // are filled in the same loop, so their columns stay in the same order for UNION
                // ALL, and the function flag of the running column decides whether both are
                // wrapped.
                for (Map.Entry<String, OutputColumnVO> entry : outFirst.entrySet()) {
                    OutputColumnVO outputFirst =entry.getValue();
                    OutputColumnVO outputSecond =outSecond.get(entry.getKey());
                    String tableNameAliasFirst = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,outputFirst.getTableName());
                    String tableNameAliasSecond = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,outputSecond.getTableName());
                    if (StringUtils.isNotEmpty(outputFirst.getFunctionFlag())) {
                        outBuilderFirst.append(outputFirst.getFunctionFlag()).append("(").append("\"").append(tableNameAliasFirst).append("\".")
                                .append("\"").append(outputFirst.getColumnName()).append("\"").append(")").append(" "+" ").append("\"").append(outputFirst.getColumnAliasDefined()).append("\"  ").append(" ,");
                        outBuilderSecond.append(outputSecond.getFunctionFlag()).append("(").append("\"").append(tableNameAliasSecond).append("\".")
                                .append("\"").append(outputSecond.getColumnName()).append("\"").append(")").append(" "+" ").append("\"").append(outputSecond.getColumnAliasDefined()).append("\"  ").append(" ,");
                    } else {
                        outBuilderFirst.append( "\"").append(tableNameAliasFirst).append("\".").append("\"").append(outputFirst.getColumnName()).append("\"").append("  ").append("\"").append(outputFirst.getColumnAliasDefined()).append("\"  ").append(" ,");
                        outBuilderSecond.append( "\"").append(tableNameAliasSecond).append("\".").append("\"").append(outputSecond.getColumnName()).append("\"").append("  ").append("\"").append(outputSecond.getColumnAliasDefined()).append("\"  ").append(" ,");
                    }
                }
                // Unlike the other SELECT branches these builders receive their keyword only when
                // matching constraints exist, so they can be appended to both halves without a
                // flag check; the length checks further down keep an empty builder from being cut.
                StringBuilder groupByBuilder = new StringBuilder();
                boolean groupBy =false;
                StringBuilder sortBuilder = new StringBuilder();
                boolean sortFlag=false;
                List<ConstraintionVO> constraintionVoList = configurationTable.getConList();
                if(StringUtils.isNotEmpty(constraintionVoList)){
                    List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(1)).collect(Collectors.toList());
                    List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(2)).collect(Collectors.toList());
                    if(!CollectionUtils.isEmpty(groupByCon)){
                        groupByBuilder.append(" ").append(" GROUP BY ");
                        for (ConstraintionVO c:groupByCon) {
                            groupBy =true;
                            // Group columns are qualified with the camel-case alias of their own
                            // table, matching the aliases used in FROM and the joins.
                            String tableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,c.getTableName());
                            groupByBuilder.append("\"").append(tableNameAlias).append("\".").append("\"").append(c.getColumnName()).append("\" ").append(",");
                        }
                    }
                    if(!CollectionUtils.isEmpty(sortCon)){
                        sortBuilder.append(" ORDER BY  ");
                        for (ConstraintionVO c:sortCon) {
                            sortFlag =true;
                            // Sorting uses the output alias rather than the column name, because
                            // the ORDER BY is added once after the UNION ALL and applies to the
                            // combined result.
                            String columnNameSort ="\"" +c.getColumnAliasDefined() +"\"";
                            if(c.getConstraintOper().equals(21)){
                                sortBuilder.append(columnNameSort).append(" ASC,");
                            }else if(c.getConstraintOper().equals(22)){
                                sortBuilder.append(columnNameSort).append(" DESC,");
                            }
                        }
                    }
                }
                // The shared select list ends in a comma, so each half appends its own columns and
                // then two fixed columns with no trailing comma to cut. The first half reports a
                // null end time and status 0; the second takes END_TIME_ from task history and
                // reports 1 while it is null and 2 otherwise.
                String outStrFirst = outBuilder.toString()+ outBuilderFirst.toString()+"null AS \"taskEndTime\" , 0 \"procStatus\" ";
                String outStrSecond = outBuilder.toString()+ outBuilderSecond.append("\"actHiTaskinst\".\"END_TIME_\" AS \"taskEndTime\" , CASE WHEN \"actHiTaskinst\".\"END_TIME_\" IS NULL THEN 1 ELSE 2 END AS \"procStatus\" ").toString() ;
                String groupStr = groupByBuilder.length()>0?groupByBuilder.toString().substring(0, groupByBuilder.length() - 1):groupByBuilder.toString() ;
                String sortStr = sortBuilder.length()>0?sortBuilder.toString().substring(0, sortBuilder.length() - 1):sortBuilder.toString();
                StringBuilder selectBuilder = new StringBuilder();
                // Maps each output table name to its table id, a later duplicate winning; the loop
                // below picks from it the table outside the four workflow tables as the business
                // table.
                Map<String,String> outTable = out.stream().collect(Collectors.toMap(OutputColumnVO::getTableName,OutputColumnVO::getOutTableId, (key1, key2) -> key2));
                TLrMetadataManageTable table =new TLrMetadataManageTable();
                // At least one output column must come from a non-workflow table, otherwise table
                // stays empty and its column list is null in the loop below. With several such
                // tables, whichever the HashMap visits last is used.
                for (Map.Entry<String, String> entry : outTable.entrySet()) {
                    if(!"ACT_RU_TASK".equals(entry.getKey())&&!"ACT_RU_IDENTITYLINK".equals(entry.getKey())&&!"ACT_HI_PROCINST".equals(entry.getKey())&&!"ACT_HI_TASKINST".equals(entry.getKey())){
                        table = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(entry.getValue());
                        table.setTableDetailList(tLrMetadataDetailMapper.selectColumnInfo(table.getTableId()));
                    }
                }
                List<TLrMetadataDetail> columns =table.getTableDetailList();
                TLrMetadataDetail tablePk = new TLrMetadataDetail();
                // The first column flagged isPk 1 is taken as the key joined to BUSINESS_KEY_; if
                // none is flagged, tablePk stays empty and its column name is null.
                for (TLrMetadataDetail column:columns) {
                    if(column.getIsPk()==1){
                        tablePk =column;
                        break;
                    }
                }
                // This alias names the business table in FROM and in both join conditions, and it
                // matches the aliases given to shared columns above.
                String tableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, table.getTableName());
                //from 业务表，按主键左连接流程表
                StringBuilder connectBuilderFirst = new StringBuilder();
                // First half: business table, left join ACT_HI_PROCINST on primary key equals
                // BUSINESS_KEY_, then ACT_RU_TASK on process instance id, then ACT_RU_IDENTITYLINK
                // on task id.
                connectBuilderFirst.append(" FROM ").append("\"")
                        .append(table.getTableName()).append("\"")
                        .append(" ").append("\"")
                        .append(tableNameAlias).append("\"")
                        .append(" ");
                connectBuilderFirst.append("LEFT JOIN ").append("\"ACT_HI_PROCINST\"")
                        .append(" ").append("\"actHiProcinst\"")
                        .append(" ").append("ON ");
                connectBuilderFirst.append("\"")
                        .append(tableNameAlias).append("\"")
                        .append(".")
                        .append("\"")
                        .append(tablePk.getColumnName()).append("\"")
                        .append(" = ")
                        .append("\"")
                        .append("actHiProcinst")
                        .append("\".")
                        .append("\"BUSINESS_KEY_\"");
                connectBuilderFirst.append("LEFT JOIN ").append("\"ACT_RU_TASK\"").append(" ").append("\"actRuTask\"").append(" ").append(" ").append("ON ").append("\"actRuTask\"").append(".\"PROC_INST_ID_\" = \"actHiProcinst\".\"ID_\" ").append("LEFT JOIN ").append(" \"ACT_RU_IDENTITYLINK\"").append(" ").append("\"actRuIdentitylink\"").append(" ").append("ON \"actRuIdentitylink\"").append(".\"TASK_ID_\" = \"actRuTask\".\"ID_\" ");
                // Second half: the same start through ACT_HI_PROCINST, then ACT_HI_TASKINST on
                // process instance id.
                StringBuilder connectBuilderSecond = new StringBuilder();
                connectBuilderSecond.append(" FROM ").append("\"")
                        .append(table.getTableName()).append("\"")
                        .append(" ").append("\"")
                        .append(tableNameAlias).append("\"")
                        .append(" ");
                connectBuilderSecond.append("LEFT JOIN ").append("\"ACT_HI_PROCINST\"")
                        .append(" ").append("\"actHiProcinst\"")
                        .append(" ").append("ON ");
                connectBuilderSecond.append("\"")
                        .append(tableNameAlias).append("\"")
                        .append(".")
                        .append("\"")
                        .append(tablePk.getColumnName()).append("\"")
                        .append(" = ")
                        .append("\"")
                        .append("actHiProcinst")
                        .append("\".")
                        .append("\"BUSINESS_KEY_\"");
                connectBuilderSecond.append("LEFT JOIN ").append("\"ACT_HI_TASKINST\"").append(" ").append("\"actHiTaskinst\"").append(" ").append("ON ").append("\"actHiTaskinst\"").append(".\"PROC_INST_ID_\" = \"actHiProcinst\".\"ID_\"");
                StringBuilder whereBuilderFirst = new StringBuilder();
                StringBuilder whereBuilderSecond = new StringBuilder();
                StringBuilder whereBuilder = new StringBuilder();
                // ${WHERE} is a MyBatis text-substitution marker rather than a bound parameter,
                // placed at the start of both WHERE parts; the fixed user conditions follow it.
                whereBuilder.append(" ${WHERE} ");
                // The first half keeps running tasks where the user bound to #{userIdLR} is a
                // candidate through the identity link or the assignee; the second keeps history
                // tasks that have ended and were assigned to that user.
                whereBuilderFirst.append(whereBuilder).append("((\"actRuIdentitylink\".\"TYPE_\" = 'candidate' AND \"actRuIdentitylink\".\"USER_ID_\" = #{userIdLR} ) OR \"actRuTask\".\"ASSIGNEE_\" = #{userIdLR})");
                whereBuilderSecond.append(whereBuilder).append("\"actHiTaskinst\".\"END_TIME_\" IS NOT NULL AND \"actHiTaskinst\".\"ASSIGNEE_\" = #{userIdLR}");
                //入参只生成配置项
                if( StringUtils.isNotEmpty(in)) {
                    // Inputs here only produce auto-config rows; they add no condition to the SQL
                    // text.
                    for (InputColumnVO i:in) {
                        TLrDataserviceAutoConfig auto = new TLrDataserviceAutoConfig();
                        getInAutoConfig(auto, i, configurationTable);
                        autoList.add(auto);
                    }
                }
                StringBuilder sqlFinal = new StringBuilder();
                if(groupBy){
                    selectBuilder.append(groupStr);
                }
                // Both halves are bracketed and receive the same group string, empty when there
                // are no group constraints; the sort goes once after the second half and so orders
                // the whole union.
                sqlFinal.append("(").append(outStrFirst).append(connectBuilderFirst).append(whereBuilderFirst).append(groupStr).append(")").append(" UNION ALL ");
                sqlFinal.append("(").append(outStrSecond).append(connectBuilderSecond).append(whereBuilderSecond).append(groupStr).append(")");
                if(sortFlag){
                    sqlFinal.append(sortStr);
                }
                String selectSql = sqlFinal.toString();
                log.info("processSelectSql====={}",selectSql);
                configurationTable.setSql(selectSql);
                configurationTable.setAutoConfigList(autoList);
            }
        }
    }

    /**
     * Fills an input auto-config row with put type 00 and the input's where flag, connector and
     * sort, plus a new id, the data service id and the current user, tenant and time.
     */
    private void getInAutoConfig(TLrDataserviceAutoConfig auto,InputColumnVO i,TLrDataserviceConfigurationTable configurationTable){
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
    //递归拼接where子列 拼接字段和配置 完整的where sql
    private void getSqlPart(List<InputColumnVO> in,TLrDataserviceConfigurationTable configurationTable,StringBuilder whereBuilder, List<TLrDataserviceAutoConfig> autoList){
        // Walks the input tree in order, appending to whereBuilder and adding one auto row per
        // condition. A row-type entry becomes one condition followed by its connector; any other
        // entry opens a bracket, recurses into its children and closes it, adding no auto row
        // itself. The connector joining a group to what follows is therefore its last child's,
        // left inside the bracket for getWhereSql to move out.
        for (InputColumnVO i:in) {
            if((ConnectEnum._ROW.getType().equals(i.getType()))){
                // LIKE flags bind the value through CONCAT: LEFT puts % before the value, RIGHT
                // after it, and any other LIKE flag on both sides, so in that last case ab matches
                // xaby.
                if(i.getWhereFlag().toUpperCase().contains("LIKE")){
                    if(i.getWhereFlag().toUpperCase().contains("LEFT")){
                        whereBuilder.append("  ").append("\"").append(i.getColumnName()).append("\" ").append(" LIKE CONCAT ('%',#{").append(i.getColumnAliasDefined()).append("})   ")
                                .append(" ").append(i.getInConnectFlag());
                    }else if(i.getWhereFlag().toUpperCase().contains("RIGHT")){
                        whereBuilder.append("  ").append("\"").append(i.getColumnName()).append("\" ").append(" LIKE CONCAT (#{").append(i.getColumnAliasDefined()).append("},'%')   ")
                                .append(" ").append(i.getInConnectFlag());
                    }else{
                        whereBuilder.append("  ").append("\"").append(i.getColumnName()).append("\" ").append(" LIKE CONCAT ('%',#{").append(i.getColumnAliasDefined()).append("},'%')   ")
                                .append(" ").append(i.getInConnectFlag());
                    }
                }else if(i.getWhereFlag().toUpperCase().contains("IN")){
                    // A flag containing IN is written verbatim, e.g. NOT IN, before a bracketed
                    // placeholder made of foreach_ and the alias, e.g. (#{foreach_ids}).
                    whereBuilder.append("  ").append("\"").append(i.getColumnName()).append("\" ").append(" ").append(i.getWhereFlag()).append(" (#{foreach_").append(i.getColumnAliasDefined()).append("}) ")
                            .append(" ").append(i.getInConnectFlag());
                }else{
                    // Any other flag, such as = or >=, is written verbatim between the quoted
                    // column and the #{alias} placeholder.
                    whereBuilder.append("  ").append("\"").append(i.getColumnName()).append("\" ").append(" ").append(i.getWhereFlag())
                            .append(" #{").append(i.getColumnAliasDefined()).append("}")
                            .append(" ").append(i.getInConnectFlag());
                }
                TLrDataserviceAutoConfig auto = new TLrDataserviceAutoConfig();
                getInAutoConfig(auto, i, configurationTable);
                autoList.add(auto);
            }else{
                whereBuilder.append(" (");
                getSqlPart(i.getChildren(),configurationTable,whereBuilder,autoList);
                whereBuilder.append(" )");
            }
        }
    }
    /**
     * Writes the interface in dependency order: the data service row, whose id the later rows
     * refer to; its auto-config rows and SQL; the business service with its detail row; the
     * implementation row; then the cache sync. Each failing step throws EngineException and the
     * later steps do not run.
     */
    private TLrImplements getCreateUrl(TLrDataserviceConfigurationTable tLrDataserviceConfigurationTable) throws EngineException {
        String mapperType = tLrDataserviceConfigurationTable.getMapperType();
        //1数据接口表，数据接口明细表try
        String dataServiceId = insertDataServiceTable(tLrDataserviceConfigurationTable);
        // The current data source type picks the mapper used for the auto-config batch.
        insertDataServiceDetail(tLrDataserviceConfigurationTable, dynamicDataSourceService.getDatasourceType());
        TLrServiceTable serviceTable = insertServiceTable(dataServiceId, mapperType);
        // The implementation is linked to the business service, and its service id is what the
        // cache sync and the caller receive.
        TLrImplements lrImplements = insertImplement(dataServiceId, serviceTable.getServiceId(), mapperType);
        //缓存
        oracleLrCacheSyncService.syncInterfaceCache("ADD", lrImplements.getServiceId());

        return lrImplements;
    }

    //插入数据接口明细表
    private void insertDataServiceDetail(TLrDataserviceConfigurationTable configurationTable, String dsType) throws EngineException {
        //根据填充参数拼接出来的 sql
        getDataServiceConfigSql(configurationTable);

        //2数据接口表 明细表try
        try {
            // getDataServiceConfigSql runs first because both inserts read what it stores: the
            // auto rows for the batch and the SQL text for the service SQL row. Each insert's
            // failure is rethrown with its own error code.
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

    //按数据源类型批量插入配置项
    private void batchInsertAutoconfig(String dsType, List<TLrDataserviceAutoConfig> autoList) {
        // The factory's mappers are keyed by data source type; the type passed in must have an
        // entry, otherwise get returns null and the batch call fails.
        Map<String, TLrPlatformTableMapper> dataServiceAutoConfigMappers = TLrPlatformTableFactory.getMappers("dataServiceAutoConfig");
        dataServiceAutoConfigMappers.get(dsType).batchInsertDataserviceAutoconfig(autoList);
    }

    //插入数据接口sql表
    private void insertTLrDataServiceSql(TLrDataserviceConfigurationTable configurationTable) {
        // For every type except INSERT the input column tree, nested children included, is stored
        // as JSON next to the statement; plain INSERT stores none.
        TLrDataServiceSql serviceSql = new TLrDataServiceSql();
        serviceSql.setId(IdGenerateUtils.getId().toString());
        serviceSql.setDataServiceId(configurationTable.getDataserviceId());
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
    //插入业务服务表
    private TLrServiceTable insertServiceTable(String dataServiceId, String mapperType) throws EngineException {
        // Creates the business service and a single detail row with sort number 1 that links it to
        // the data service. Its name joins the mapper type, data service id and current
        // milliseconds, e.g. SELECT, 42 and 1000 give SELECT421000; its version starts at 1.
        String userId = IdAcquisitionUtil.getCurrentUserId();
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        String nameFlag = mapperType + dataServiceId + System.currentTimeMillis();
        String serviceId = IdGenerateUtils.getId().toString();
        TLrServiceTable serviceTable = new TLrServiceTable();
        serviceTable.setServiceId(serviceId);
        serviceTable.setServiceName(nameFlag);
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
    //插入接口实现表
    private TLrImplements insertImplement(String dataServiceId, String serviceId, String mapperType) throws EngineException {
        // The implementation's name and URL reuse the service naming scheme with a fresh clock
        // read, e.g. /T_LR/SELECT421001. DELETE interfaces are exposed as GET and all other types
        // as POST.
        String remark = getRemarkDetail(mapperType);
        String nameFlag = mapperType + dataServiceId + System.currentTimeMillis();
        TLrImplements lrImplements = new TLrImplements();
        lrImplements.setId(IdGenerateUtils.getId().toString());
        lrImplements.setImpFlag(nameFlag);
        lrImplements.setImpName(nameFlag);
        lrImplements.setServiceId(serviceId);
        lrImplements.setUrl("/T_LR/"+nameFlag
        );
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
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.CREATE_INTERFACE_FAILED, e);
        }
        return lrImplements;
    }

    /**
     * Maps a mapper type to the Chinese label used in remarks; an unknown type yields null. A null
     * mapper type throws NullPointerException, as a switch on a null String does.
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

    //去掉末尾多余的连接符，并把括号前的连接符移到括号后
    private  String getWhereSql(StringBuilder whereBuilder){
        // Takes the last AND or OR in the text to be the connector of the final condition and
        // deletes it, then moves every connector left before a closing bracket to after it.
        // Example: A(AND), group [B(OR), C(AND)], D(AND) give ... #{c} AND ) "D" = #{d} AND; the
        // trailing AND goes and AND ) becomes ) AND, yielding (B OR C) AND D.
        int lastAnd = whereBuilder.lastIndexOf(" AND");
        int lastOr = whereBuilder.lastIndexOf(" OR");
        // Whichever of the two is found later is removed, 3 characters for " OR" or 4 for " AND";
        // when neither occurs both indexes are -1 and nothing changes.
        if (lastAnd < lastOr) {
            whereBuilder.replace(lastOr, lastOr + 3, "");
        } else if (lastAnd > lastOr) {
            whereBuilder.replace(lastAnd, lastAnd + 4, "");
        }
        String whereStr = whereBuilder.toString();
        // The loop repeats because one move can expose another connector before a further closing
        // bracket, as with nested groups ending together: AND ) ) becomes ) AND ) and then ) )
        // AND.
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


    //准备
    private List<TLrMetadataParam> prepareBeforeUpdate(List<TLrMetadataManageTable> tables, List<TLrMetadataDetail> columns, String datasourceId, List<TLrMetadataManageTable> tablesOld) {
        // Diffs freshly read definitions against stored ones and builds one update parameter per
        // stored table. Each stored table needs a same-named entry in tables and at least one
        // column in columns, since both are dereferenced without checks; tables present only on
        // the new side are ignored. The new table object becomes the base info, carrying the
        // stored id, creator, creation time and version.
        List<TLrMetadataParam> metadataParams = new ArrayList<>();

        Map<String, List<TLrMetadataDetail>> tabColMap = Maps.newHashMapWithExpectedSize(tables.size());
        // Groups the new columns by table name, e.g. T.ID, T.NAME and U.ID give T -> [ID, NAME]
        // and U -> [ID], keeping source order within each list.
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

        // Both sides are keyed by table name; a duplicate name keeps the last entry.
        Map<String, TLrMetadataManageTable> tablesMap = tables.stream().collect(Collectors.toMap(TLrMetadataManageTable::getTableName, Function.identity(), (key1, key2) -> key2));
        Map<String, TLrMetadataManageTable> tablesOldMap = tablesOld.stream().collect(Collectors.toMap(TLrMetadataManageTable::getTableName, Function.identity(), (key1, key2) -> key2));
        Iterator<Map.Entry<String, TLrMetadataManageTable>> entries = tablesOldMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, TLrMetadataManageTable> entry = entries.next();

            TLrMetadataManageTable table = tablesMap.get(entry.getKey());
            table.setTableId(entry.getValue().getTableId());
            table.setUserId(entry.getValue().getUserId());
            table.setCreateTime(entry.getValue().getCreateTime());
            List<TLrMetadataDetail> tabCols= tabColMap.get(table.getTableName());
            table.setTableDetailList(tabCols);
            // The column count is the number of new columns read for this table.
            table.setCountColumn((long) tabCols.size());
            table.setDatasourceId(datasourceId);
            table.setUpdateByUserid(IdAcquisitionUtil.getCurrentUserId());
            table.setUpdateTime(DateUtils.getNowDate());
            table.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
            // Character sets keep the part before the first underscore, e.g. utf8mb4_general_ci
            // becomes utf8mb4, GBK stays GBK, and an empty value defaults to utf8.
            String characterSet =table.getCharacterSet();
            if (StringUtils.isEmpty(characterSet)){
                table.setCharacterSet("utf8");
            }else {
                table.setCharacterSet(characterSet.contains("_")?characterSet.split("_")[0]:characterSet);
            }
            table.setStatus(1);
            table.setVersion(entry.getValue().getVersion());
            table.setRemark(table.getTableComment());
            table.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
            // Without a Chinese name the table name stands in for name, comment and remark,
            // replacing the remark taken from the comment just above.
            if (StringUtils.isEmpty(table.getTableChname())) {
                table.setTableChname(table.getTableName());
                table.setTableComment(table.getTableName());
                table.setRemark(table.getTableName());
            }
            TLrMetadataParam paramData = new TLrMetadataParam();
            List<TLrMetadataDetail> columnInfo =new ArrayList<>();
            List<TLrMetadataDetail> delColumns =new ArrayList<>();
            // Columns are matched by name; the new map is built from the list attached a few lines
            // above, so changes to these entries also land in the base info's column list.
            Map<String, TLrMetadataDetail> columnsOldMap = entry.getValue().getTableDetailList().stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnName, Function.identity(), (key1, key2) -> key2));
            Map<String, TLrMetadataDetail> columnsMap = tablesMap.get(entry.getKey()).getTableDetailList().stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnName, Function.identity(), (key1, key2) -> key2));
            Iterator<Map.Entry<String, TLrMetadataDetail>> columnOldEntries =columnsOldMap.entrySet().iterator();
            // First pass, over stored columns: a name missing on the new side is marked delete; a
            // present one takes over the stored id, table, creator and creation time and is
            // normalised (upper-case type, empty default as "", null scale as 0, column name for a
            // missing Chinese name) before it is compared with the stored column.
            while (columnOldEntries.hasNext()){
                Map.Entry<String, TLrMetadataDetail> columnOldEntry = columnOldEntries.next();
                TLrMetadataDetail columnOld = columnOldEntry.getValue();
                TLrMetadataDetail column = columnsMap.get(columnOldEntry.getKey());
                if (Objects.isNull(column)){
                    columnOld.setOperation("delete");
                    delColumns.add(columnOld);
                }else {
                    column.setCreateTime(columnOld.getCreateTime());
                    column.setUserId(columnOld.getUserId());
                    column.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
                    column.setColumnId(columnOld.getColumnId());
                    column.setTableId(columnOld.getTableId());
                    column.setTableName(columnOld.getTableName());
                    column.setStatus(1);
                    column.setColumnType(column.getColumnType().toUpperCase());
                    column.setDefaultValue(StringUtils.isEmpty(column.getDefaultValue())?"":column.getDefaultValue());
                    if (column.getPointLength() == null){
                        column.setPointLength(0);
                    }else {
                        column.setPointLength(column.getPointLength());
                    }
                    if (StringUtils.isEmpty(column.getColumnChname())) {
                        column.setColumnComment(column.getColumnName());
                        column.setColumnChname(column.getColumnName());
                    }
                    // Only a column that the model's equals finds different is marked edit and
                    // stamped; an equal column produces no entry.
                    if (!column.equals(columnOld)){
                        column.setOperation("edit");
                        column.setUpdateTime(DateUtils.getNowDate());
                        column.setUpdateByUserid(IdAcquisitionUtil.getCurrentUserId());
                        columnInfo.add(column);
                    }
                }
            }
            // Second pass, over new columns: names with no stored column get a new id, the stored
            // table's id and name, the same normalisation and operation add. Example: stored ID,
            // NAME, AGE against new ID, NAME with a longer length, EMAIL give deleted AGE and
            // column info NAME edit then EMAIL add, with ID left out if equal.
            Iterator<Map.Entry<String, TLrMetadataDetail>> columnEntries = columnsMap.entrySet().iterator();
            while (columnEntries.hasNext()){
                Map.Entry<String, TLrMetadataDetail> columnEntry = columnEntries.next();
                TLrMetadataDetail column = columnEntry.getValue();
                TLrMetadataDetail columnOld = columnsOldMap.get(columnEntry.getKey());
                if (Objects.isNull(columnOld)){
                    column.setCreateTime(DateUtils.getNowDate());
                    column.setUserId(IdAcquisitionUtil.getCurrentUserId());
                    column.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
                    column.setColumnId(IdGenerateUtils.getId().toString());
                    column.setTableId(entry.getValue().getTableId());
                    column.setTableName(entry.getKey());
                    column.setStatus(1);
                    column.setColumnType(column.getColumnType().toUpperCase());
                    column.setDefaultValue(StringUtils.isEmpty(column.getDefaultValue())?"":column.getDefaultValue());
                    if (column.getPointLength() == null){
                        column.setPointLength(0);
                    }else {
                        column.setPointLength(column.getPointLength());
                    }
                    if (StringUtils.isEmpty(column.getColumnChname())) {
                        column.setColumnComment(column.getColumnName());
                        column.setColumnChname(column.getColumnName());
                    }
                    column.setOperation("add");
                    columnInfo.add(column);
                }
            }
            // Edits and additions travel together in column info, deletions separately in deleted
            // columns.
            paramData.setBaseInfo(table);
            paramData.setDeletedCols(delColumns);
            paramData.setColumnInfo(columnInfo);
            metadataParams.add(paramData);
        }
        return metadataParams;
    }

    @Override
    public boolean import2LrDbForProceTable() throws EngineException {
        // Registers the workflow tables of the tenant's default data source, whose platform entry
        // is found by the default source's database name within the current tenant. If any of the
        // four tables is already registered the method returns true without importing, so a partly
        // registered set stays as it is.
        List<String> tableNames = PROCESS_TABLENAMES;
        // A missing default source, or one with an empty database name, stops the import before
        // any lookup.
        FormDesignDataSource formDesignDataSource =LrTenantUtil.getDefaultDataSource();
        if(null == formDesignDataSource || "".equals(formDesignDataSource.getDbName())) {
            throw new EngineException(EngineExceptionEnum.CREATE_DEFALUT_TENANT_DRIVERNAME_FAILED);
        }

        String userId = IdAcquisitionUtil.getCurrentUserId();
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();

        TLrDatasourceTable datasourceQuery = new TLrDatasourceTable();
        datasourceQuery.setDatasourceName(formDesignDataSource.getDbName());
        datasourceQuery.setTenantId(tenantId);
        // The lookup result is used without a null check, so a platform data source with that name
        // must exist for the current tenant.
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceName(datasourceQuery);
        //检查选中的表名在平台是否存在
        List<TLrMetadataManageTable> exists = tLrMetadataManageTableMapper.selectByTableNamesAndDsId(tableNames, datasourceTable.getDatasourceId());
        if (!CollectionUtils.isEmpty(exists)) {
            //查询到流程表就不需要在导入到平台表
            log.info("流程表已经导入到平台库，无需在操作");
            return true;
        }

        List<TLrMetadataManageTable> tables;
        List<TLrMetadataDetail> columns;
        try {
            // Same switch, query and clear sequence as import2LrDb, so the switch is cleared
            // before saveTableInfo runs.
            dynamicDataSourceService.switchDataSource(datasourceTable);
            tables = targetDataBaseOscarMapper.selectTablesByTableNamesOscar(tableNames, datasourceTable.getDatasourceUsername());
            columns = targetDataBaseOscarMapper.selectColumnsByTableNamesOscar(tableNames, datasourceTable.getDatasourceUsername());
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }

        // Only emptiness is checked, so if the target lacks some of the four tables the rest are
        // registered, and the early return above then skips later runs.
        if (CollectionUtils.isEmpty(tables)) {
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED);
        }
        if (CollectionUtils.isEmpty(columns)) {
            throw new EngineException(EngineExceptionEnum.COLUMN_INFORMATION_NOT_OBTAINED);
        }

        //数据准备 链接目标库获取表信息和列信息，插入到平台表
        importTable2DbService.saveTableInfo(tables, columns, datasourceTable.getDatasourceId(), userId);

        return true;
    }

    /**
     * 导出多张数据库表结构
     *
     * @param dataSourceName 数据源名
     * @param tenantId       租户id
     * @param tableNames     表名数组
     * @return 表结构集合
     */
    @Override
    public TableStructure exportTableStructure(String dataSourceName, String tenantId, List<String> tableNames) throws EngineException {
        // Reads table and column definitions for the given names from a data source found by name
        // and tenant, using the username-qualified queries for type oscar and the plain ones
        // otherwise. Tables and columns come back as two separate lists, related only by table
        // name.
        TLrDatasourceTable tLrDatasourceTable = new TLrDatasourceTable();
        tLrDatasourceTable.setDatasourceName(dataSourceName);
        tLrDatasourceTable.setTenantId(tenantId);
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceName(tLrDatasourceTable);
        List<TLrMetadataManageTable> tables;
        List<TLrMetadataDetail> columns;
        TableStructure tableStructure = new TableStructure();
        try {
            dynamicDataSourceService.switchDataSource(tLrDatasourceTable);
            // The default-source check sits inside the try, so its EngineException is caught below
            // and rethrown as TABLE_INFORMATION_NOT_OBTAINED with the original passed along.
            FormDesignDataSource formDesignDataSource = LrTenantUtil.getDefaultDataSource();
            //检查当前租户的默认数据源
            if(null == formDesignDataSource || "".equals(formDesignDataSource.getDbName())) {
                throw new EngineException(EngineExceptionEnum.CREATE_DEFALUT_TENANT_DRIVERNAME_FAILED);
            }
            // The type string is compared exactly, so only the lower-case value oscar selects the
            // username-qualified queries.
            if (datasourceTable.getDatasourceType().equals("oscar")){
                tables = targetDataBaseOscarMapper.selectTablesByTableNamesOscar(tableNames, datasourceTable.getDatasourceUsername());
                columns = targetDataBaseOscarMapper.selectColumnsByTableNamesOscar(tableNames, datasourceTable.getDatasourceUsername());
            }else {
                tables = targetDataBaseOscarMapper.selectTablesByTableNames(tableNames);
                columns = targetDataBaseOscarMapper.selectColumnsByTableNames(tableNames);
            }
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
        tableStructure.setTables(tables);
        tableStructure.setColumns(columns);
        return tableStructure;
    }

    /**
     * 生成将数据表结构同步到另一环境的sql
     *
     * @param tableStructure 表结构
     * @param dataSourceName 数据源名
     * @param tenantId
     * @return 生成的sql
     */
    @Override
    public GenerateSqlResult generateSql(TableStructure tableStructure, String dataSourceName, String tenantId) throws EngineException {
        // Produces ALTER TABLE statements that add to the named data source's tables the columns
        // present in the supplied structure but missing there. Current definitions are read from
        // the data source, paired with their columns and diffed by prepareBeforeUpdate with the
        // supplied structure as the new side; only add operations produce SQL, so edited and
        // removed columns generate nothing.
        TLrDatasourceTable datasourceQuery = new TLrDatasourceTable();
        List<TLrMetadataManageTable> tLrMetadataManageTables = tableStructure.getTables();//获取集合
        List<String> tableOldNames=new ArrayList<>();
        for (TLrMetadataManageTable tLrMetadataManageTable:tLrMetadataManageTables) {
            tableOldNames.add(tLrMetadataManageTable.getTableName());
        }
        datasourceQuery.setDatasourceName(dataSourceName);
        datasourceQuery.setTenantId(tenantId);
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceName(datasourceQuery);
        //生成更改sql  获取原库的信息
        List<TLrMetadataManageTable> tables;
        List<TLrMetadataDetail> columns;
        TLrDatasourceTable tLrDatasourceTable = new TLrDatasourceTable();
        tLrDatasourceTable.setDatasourceName(dataSourceName);
        tLrDatasourceTable.setTenantId(tenantId);
        String datasourceId = datasourceTable.getDatasourceId();
        List<TLrMetadataManageTable> newTables = tableStructure.getTables();
        List<TLrMetadataDetail> newColumns = tableStructure.getColumns();
        try {
            // The inner catch wraps read failures; the outer finally clears the switch whether
            // reading succeeded or not.
            dynamicDataSourceService.switchDataSource(tLrDatasourceTable);
            try {
                if (datasourceTable.getDatasourceType().equals("oscar")){
                    tables = targetDataBaseOscarMapper.selectTablesByTableNamesOscar(tableOldNames, datasourceTable.getDatasourceUsername());
                    columns = targetDataBaseOscarMapper.selectColumnsByTableNamesOscar(tableOldNames, datasourceTable.getDatasourceUsername());

                }else {
                    tables = targetDataBaseOscarMapper.selectTablesByTableNames(tableOldNames);
                    columns = targetDataBaseOscarMapper.selectColumnsByTableNames(tableOldNames);
                }
            } catch (Exception e) {
                throw new EngineException(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED, e);
            }
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
        //循环赋值
        for (int j = 0; j < tables.size(); j++) {
            // Attaches to each current table the columns with the same table name; the list is set
            // on every inner pass, so a table only gets a list when at least one column exists.
            List<TLrMetadataDetail> tableDetailList=new ArrayList<>();
            for (int i = 0; i < columns.size(); i++) {
                 if (columns.get(i).getTableName().equals(tables.get(j).getTableName())) {
                     tableDetailList.add(columns.get(i));
                 }
                tables.get(j).setTableDetailList(tableDetailList);
            }
        }
        // Argument order matters: the supplied structure is the new side and the current
        // definitions the old side, so the diff lists what the supplied structure adds.
        List<TLrMetadataParam> metadataParams = prepareBeforeUpdate(newTables, newColumns, datasourceId, tables);
            //开始循环metadataParams拿到更新表的sql
        StringBuffer returnSqlStr =new StringBuffer();
        // Descriptions are collected only in the non-oscar branch.
        List<TableStructureDesc> tableStructureDescs = new ArrayList<>();
        if (datasourceTable.getDatasourceType().equals("oscar")){
            for (int k = 0; k < metadataParams.size(); k++) {
                List<TLrMetadataDetail> addAndEditList = metadataParams.get(k).getColumnInfo();
                StringBuffer sqlStr = new StringBuffer();
                    for (int i = 0; i < addAndEditList.size(); i++) {
                        if (addAndEditList.get(i).getOperation().equals("add")) {
                            //拼出sql
                            if (addAndEditList.get(i).getColumnType().equals("NUMBER") || addAndEditList.get(i).getColumnType().equals("DECIMAL")) {
                                // NUMBER and DECIMAL get length and scale, e.g. PRICE NUMBER
                                // length 10 scale 2, default 0, required gives ALTER TABLE T
                                // ADD(PRICE NUMBER(10,2) DEFAULT 0 NOT NULL);. The listed string
                                // and binary types get the length only and all others no size.
                                sqlStr.append("ALTER TABLE " + addAndEditList.get(i).getTableName() + " ADD(" + addAndEditList.get(i).getColumnName() + " " + addAndEditList.get(i).getColumnType() + "(" + addAndEditList.get(i).getColumnLength() + "," + addAndEditList.get(i).getPointLength()+")");
                            } else if (addAndEditList.get(i).getColumnType().equals("BINARY") || addAndEditList.get(i).getColumnType().equals("VARCHAR2") || addAndEditList.get(i).getColumnType().equals("VARCHAR") || addAndEditList.get(i).getColumnType().equals("BIT")||addAndEditList.get(i).getColumnType().equals("VARBINARY")||addAndEditList.get(i).getColumnType().equals("CHAR")) {
                                sqlStr.append("ALTER TABLE " + addAndEditList.get(i).getTableName() + " ADD(" + addAndEditList.get(i).getColumnName() + " " + addAndEditList.get(i).getColumnType() + "(" + addAndEditList.get(i).getColumnLength() + ")");
                            }else {
                                sqlStr.append("ALTER TABLE " + addAndEditList.get(i).getTableName() + " ADD(" + addAndEditList.get(i).getColumnName() + " " + addAndEditList.get(i).getColumnType() );
                            }
                            // prepareBeforeUpdate stores empty defaults as the literal "", and
                            // Java interns string literals, so those are the same object here and
                            // get no DEFAULT clause; any other value is written unquoted after
                            // DEFAULT.
                            if (addAndEditList.get(i).getDefaultValue() != null && addAndEditList.get(i).getDefaultValue() !="" ) {
                                sqlStr.append( " DEFAULT " + addAndEditList.get(i).getDefaultValue() );
                            }
                            // Required is tested through its text form, so only a value printing
                            // as 1 adds NOT NULL.
                            if (addAndEditList.get(i).getIsRequired() != null &&addAndEditList.get(i).getIsRequired().toString() .equals( "1")) {
                                sqlStr.append( " NOT NULL" );
                            }
                            sqlStr.append(");");
                        }
                    }
                // Statements are joined with only their semicolons between them, across all
                // tables.
                returnSqlStr.append(sqlStr);
            }
        }else {
            for (int k = 0; k < metadataParams.size(); k++) {
                List<TLrMetadataDetail> addAndEditList = metadataParams.get(k).getColumnInfo();
                StringBuffer sqlStr = new StringBuffer();
                for (int i = 0; i < addAndEditList.size(); i++) {
                    TableStructureDesc tableStructureDesc = new TableStructureDesc();
                    if (addAndEditList.get(i).getOperation().equals("add")) {
                        //拼出sql
                        if (addAndEditList.get(i).getColumnType().equals("NUMBER") || addAndEditList.get(i).getColumnType().equals("DECIMAL")||addAndEditList.get(i).getColumnType().equals("NUMERIC")) {
                            // Same rules as the oscar branch with this branch's type lists:
                            // NUMERIC also takes length and scale, while FLOAT, RAW and the other
                            // listed types take the length alone.
                            sqlStr.append("ALTER TABLE " + addAndEditList.get(i).getTableName() + " ADD(" + addAndEditList.get(i).getColumnName() + " " + addAndEditList.get(i).getColumnType() + "(" + addAndEditList.get(i).getColumnLength() + "," + addAndEditList.get(i).getPointLength()+")");
                        } else if (addAndEditList.get(i).getColumnType().equals("NVARCHAR2") || addAndEditList.get(i).getColumnType().equals("VARCHAR2") || addAndEditList.get(i).getColumnType().equals("VARCHAR") ||addAndEditList.get(i).getColumnType().equals("RAW")||addAndEditList.get(i).getColumnType().equals("UROWID")||addAndEditList.get(i).getColumnType().equals("CHAR")||addAndEditList.get(i).getColumnType().equals("NCHAR")||addAndEditList.get(i).getColumnType().equals("FLOAT")||addAndEditList.get(i).getColumnType().equals("INTERVAL DAY TO SECOND")) {
                            sqlStr.append("ALTER TABLE " + addAndEditList.get(i).getTableName() + " ADD(" + addAndEditList.get(i).getColumnName() + " " + addAndEditList.get(i).getColumnType() + "(" + addAndEditList.get(i).getColumnLength() + ")");
                        }else {
                            sqlStr.append("ALTER TABLE " + addAndEditList.get(i).getTableName() + " ADD(" + addAndEditList.get(i).getColumnName() + " " + addAndEditList.get(i).getColumnType() );
                        }
                        if (addAndEditList.get(i).getDefaultValue() != null && addAndEditList.get(i).getDefaultValue() !="" ) {
                            sqlStr.append( " DEFAULT " + addAndEditList.get(i).getDefaultValue() );
                        }
                        if (addAndEditList.get(i).getIsRequired() != null &&addAndEditList.get(i).getIsRequired().toString() .equals( "1")) {
                            sqlStr.append( " NOT NULL" );
                        }
                        sqlStr.append(");");
                        // Each added column also gets a description naming the table and column,
                        // with the column comment in brackets.
                        tableStructureDesc.setTableName(addAndEditList.get(i).getTableName());
                        tableStructureDesc.setColunmDesc("增加了"+addAndEditList.get(i).getTableName()+"表的"+addAndEditList.get(i).getColumnName()+"字段"+"("+addAndEditList.get(i).getColumnComment()+")");
                        tableStructureDescs.add(tableStructureDesc);
                    }
                }
                returnSqlStr.append(sqlStr);
            }
        }
        // Groups the descriptions by table name, one list per table in collection order.
        Map<String, List<TableStructureDesc>> resultDescMap = new HashMap<>();
        for (TableStructureDesc tableStructureDesc:tableStructureDescs) {
             List<TableStructureDesc> tempList = resultDescMap.get(tableStructureDesc.getTableName());
            if(tempList == null) {
                tempList = new ArrayList<TableStructureDesc>();
                tempList.add(tableStructureDesc);
                resultDescMap.put(tableStructureDesc.getTableName(), tempList);
            }else {
                tempList.add(tableStructureDesc);
            }
        }
        // The result carries only the concatenated SQL string.
        GenerateSqlResult generateSqlResult = new GenerateSqlResult();
        generateSqlResult.setResultSql(returnSqlStr.toString());
        return generateSqlResult;
    }

    /**
     * Runs the given SQL text against the data source identified by name only. An Exception sets
     * the result to false; another Throwable ends the call with the result as it stands, and
     * finally clears the switch on every path, that early return included.
     */
    @Override
    public boolean excuteSql(String sqlStr, String dataSourceName) throws EngineException {
        boolean result = true;
        TLrDatasourceTable tLrDatasourceTable = new TLrDatasourceTable();
        tLrDatasourceTable.setDatasourceName(dataSourceName);
        try {
            dynamicDataSourceService.switchDataSource(tLrDatasourceTable);
            targetDataBaseOscarMapper.synchronizedTableStructure(sqlStr);
        }catch (Exception ex){
            result = false;
        }catch (Throwable e){
            return result;
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
        return result;
    }
}
