/*
 * Serves master–slave business services on an Oracle data source: single-row lookup, add, edit,
 * delete, save-or-update, and plain, paged and template ("Proce") lists. Each public method loads
 * the service's detail rows, where the first is the master, along with auto-configs, input-column
 * metadata and table relationships, mostly through cache-first helpers. It then validates the
 * caller's params map and rewrites it in place. Type-1 slaves share the flat params; type-2 slaves
 * use row lists or results under the relationship alias. The data source is switched only around
 * the SQL or transactional call and cleared in finally.
 */
package com.garnedor.engine.oracle.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.garnedor.engine.common.service.LrCacheService;
import com.garnedor.engine.common.util.SpringUtils;
import com.garnedor.engine.metadata.constant.LRConstants;
import com.garnedor.engine.metadata.dao.TLrBaseMapper;
import com.garnedor.engine.metadata.dao.TLrDataServiceSqlMapper;
import com.garnedor.engine.metadata.dao.TLrDataserviceAutoconfigMapper;
import com.garnedor.engine.metadata.dao.TLrDataserviceConfigrationTableMapper;
import com.garnedor.engine.metadata.dao.TLrDatasourceTableMapper;
import com.garnedor.engine.metadata.dao.TLrMetadataDetailMapper;
import com.garnedor.engine.metadata.dao.TLrMetadataManageTableMapper;
import com.garnedor.engine.metadata.dao.TLrServiceDetailMapper;
import com.garnedor.engine.metadata.dao.TLrTableRelationshipMapper;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.InputColumnVO;
import com.garnedor.engine.metadata.model.InvokeResponse;
import com.garnedor.engine.metadata.model.TLrDataServiceSql;
import com.garnedor.engine.metadata.model.TLrDataserviceAutoConfig;
import com.garnedor.engine.metadata.model.TLrDataserviceConfigurationTable;
import com.garnedor.engine.metadata.model.TLrDatasourceTable;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrServiceDetailTable;
import com.garnedor.engine.metadata.model.TLrTableRelationship;
import com.garnedor.engine.metadata.service.DynamicDataSourceService;
import com.garnedor.engine.metadata.util.CommonUtils;
import com.garnedor.engine.metadata.util.DateUtils;
import com.garnedor.engine.metadata.util.IdAcquisitionUtil;
import com.garnedor.engine.metadata.util.IdGenerateUtils;
import com.garnedor.engine.metadata.util.StringUtils;
import com.garnedor.engine.oracle.service.IOracleLrMasterSlaveInvokeService;
import com.garnedor.engine.oracle.service.OracleTransactionalExecuteService;
import com.garnedor.engine.oracle.service.OracleValidateParamService;
import com.garnedor.engine.oracle.util.OracleQueryConditionUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@DS("master")
public class OracleLrMasterSlaveInvokeServiceImpl implements IOracleLrMasterSlaveInvokeService {
    /**
     * The two dictionary codes that make handleEachParamsList and handleEachParamsPage split a
     * value on commas into numbered parameters; a config with any other dictCode, or none, has its
     * value put back unchanged.
     */
    private static final long IN_DIC_CODE = 124L;
    private static final long NOT_IN_DIC_CODE = 125L;
    /**
     * Params key holding the comma-joined aliases that were expanded in this request, e.g.
     * "status,type"; perfectSql and perfectSqlList read it to know which foreach_ placeholders to
     * substitute.
     */
    private static final String FOREACH_COLUMN = "foreach_column";
    /**
     * Prefix of the params key holding one alias's placeholder list, e.g. foreach_status ->
     * "#{status1},#{status2}", which replaces the #{foreach_status} placeholder in the SQL text.
     */
    private static final String FOREACH_PREFIX = "foreach_";
    @Autowired
    private OracleValidateParamService validateParamService;
    @Autowired
    private TLrDataserviceAutoconfigMapper lrDataServiceAutoconfigMapper;
    @Autowired
    private TLrDataserviceConfigrationTableMapper lrDataServiceMapper;
    @Autowired
    private TLrDatasourceTableMapper lrDataSourceMapper;
    @Autowired
    private DynamicDataSourceService dynamicDataSourceService;
    /**
     * Runs the multi-statement writes for add, edit, delete and save-or-update after the data
     * source switch; this class only prepares params, metadata maps and SQL text for it.
     */
    @Autowired
    private OracleTransactionalExecuteService transactionalExecuteService;
    @Autowired
    private TLrMetadataDetailMapper lrMetadataDetailMapper;
    @Autowired
    private TLrMetadataManageTableMapper lrMetadataManageMapper;
    @Autowired
    private TLrTableRelationshipMapper relationshipMapper;
    /**
     * Executes SQL text that travels inside params under the selectOneSql, selectListSql or
     * selectListPage keys, so the same params map carries both the statement and its values.
     */
    @Autowired
    private TLrBaseMapper lrBaseMapper;
    /**
     * Read directly by the list methods, without the cache, because they need whereChildren as
     * well as the SQL text.
     */
    @Autowired
    private TLrDataServiceSqlMapper serviceSqlMapper;
    /**
     * Shared cache with two regions used here: "lr-core" for data sources, service details and SQL
     * by data service, and "lr-core-runtime" for per-service configs, metadata, relationships and
     * column types.
     */
    @Autowired
    private LrCacheService cacheService;

    /**
     * Returns the master row found by params and, under each type-2 relationship alias, the slave
     * rows whose SQL runs with the master row merged into params. When the master query finds
     * nothing, the empty map is returned without running any slave query.
     */
    @Override
    public InvokeResponse queryMasterSlaveInfoById(Map<String, Object> params, String serviceId) throws EngineException {
        Map<String, Object> resultMap = Maps.newHashMap();
        // Cache-first; when neither cache nor database has rows for the service,
        // BUSINESS_SERVICE_MAPPING_INFORMATION_NOT_OBTAINED is thrown.
        List<TLrServiceDetailTable> details = getServiceDetailByServiceId(serviceId);
        Set<String> dataServiceIds = details.stream().map(TLrServiceDetailTable::getDataserviceId).collect(Collectors.toSet());
        List<TLrDataserviceAutoConfig> autoConfigs = getDataServiceAutoConfigs(serviceId, dataServiceIds);
        // The first detail is the master; a service without detail rows is refused before here.
        TLrServiceDetailTable detail = details.get(0);
        String masterTabeldataServiceId = detail.getDataserviceId();
        // Filled by validateInfoParams with tableId -> dataserviceId for every config, slaves
        // included; used below to find which data services are type-2 slaves.
        Map<String, String> tableIdDsIdMap = Maps.newHashMapWithExpectedSize(details.size());
        // Only the master's input ("00") configs are checked for key presence; a key present with
        // a null value passes, a missing key throws INPUT_PARAMS_EXCEPTION naming the param.
        validateInfoParams(params, detail, autoConfigs,
                tableIdDsIdMap);
        // The master data service supplies both the model id for the relationship lookup and the
        // datasourceId used for the switch below.
        TLrDataserviceConfigurationTable dataService = lrDataServiceMapper.selectTLrDataserviceConfigrationTableById(masterTabeldataServiceId);
        String modelId = dataService.getModelId();
        List<TLrTableRelationship> relationships = relationshipMapper.selectTLrTableRelationshipListByModelId(modelId);
        // Type 2 relationships are the ones whose slaves are returned as lists under an alias; two
        // of them with the same slave table id make the toMap below throw IllegalStateException.
        List<TLrTableRelationship> relationshipsmult = relationships.stream().filter(r -> r.getRelationType() == 2).collect(Collectors.toList());
        Map<String, String> dataserviceIdSlaveTableNameAlias = Maps.newHashMap();
        if (!CollectionUtils.isEmpty(relationshipsmult)) {
            Map<String, TLrTableRelationship> slaveTableIdShipMap = relationshipsmult.stream()
                    .collect(Collectors.toMap(TLrTableRelationship::getSlaveTableId, Function.identity()));
            // Translates slave table ids into data service ids, e.g. tableIdDsIdMap {T2:DS2} plus
            // a type-2 relationship on T2 aliased "items" gives {DS2:"items"}.
            tableIdDsIdMap.forEach((key, value) -> {
                if (slaveTableIdShipMap.containsKey(key)) {
                    dataserviceIdSlaveTableNameAlias.put(value, slaveTableIdShipMap.get(key).getTableNamesAlias());
                }
            });
        }

        // Every data service's SQL is resolved before the switch, so any metadata lookup on a
        // cache miss runs against the default data source.
        Map<String, String> dsIdsqlMap = new HashMap<>();
        for (TLrServiceDetailTable detailRow : details) {
            String dataserviceId = detailRow.getDataserviceId();//获取dataserviceId
            String sql = getSqlByDetailId(dataserviceId);//获取sql
            // 组装
            dsIdsqlMap.put(dataserviceId, sql);
        }

        // 切换数据库并执行操作
        Map<String, TLrDatasourceTable> dataSourceMap = getDataSources();
        // A datasourceId absent from the active (status 1) data sources yields null here.
        TLrDatasourceTable dataSource = dataSourceMap.get(dataService.getDatasourceId());
        try {
            dynamicDataSourceService.switchDataSource(dataSource);
            for (TLrServiceDetailTable detailRow : details) {
                String dataServiceIdTemp = detailRow.getDataserviceId();//获取dataserviceId
                String sql = dsIdsqlMap.get(dataServiceIdTemp);//获取sql
                // The master is details[0], so the loop handles it first and its row is already
                // merged into params before any slave SQL runs.
                if (masterTabeldataServiceId.equals(dataServiceIdTemp)) {
                    params.put("selectOneSql", sql);
                    // 执行查询并添加到结果集合
                    resultMap = lrBaseMapper.masterSelectOne(params);
                    // An empty master result ends the call early; the finally block still clears
                    // the switched data source.
                    if(CollectionUtils.isEmpty(resultMap)){
                        return new  InvokeResponse(true, resultMap);
                    }
                    // Merging the master row lets slave SQL reference master columns by their
                    // result keys; a result key with the same name as a request param overwrites
                    // that param.
                    params.putAll(resultMap);
                } else {
                    // All slaves reuse this one params map, so selectListSql is overwritten for
                    // each slave in turn.
                    params.put("selectListSql", sql);
                    // 执行查询并添加到结果集合
                    List<Map<String, Object>> resultMulti = lrBaseMapper.masterSelectList(params);
                    resultMap.put(dataserviceIdSlaveTableNameAlias.get(dataServiceIdTemp), resultMulti);
                }
            }
        } catch (Exception e) {
            // Any failure while switching or querying, including an EngineException, is rewrapped
            // as SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED with the original as cause.
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        } finally {
            // Runs on every exit, including the early return for an empty master, so the switched
            // data source never outlives this call.
            dynamicDataSourceService.clearDataSourceType();
        }
        // 返回合并的InvokeResponse对象
        return new InvokeResponse(true, resultMap);
    }

    /**
     * Validates and completes params for the master, then for type-1 slaves sharing params, then
     * for type-2 slave row lists, and hands all of it to executeAddMasterSlave. The order matters:
     * master validation generates missing master keys and records columnId -> param name, which
     * slave validation then copies into linked columns.
     */
    @Override
    public InvokeResponse add(Map<String, Object> params, String serviceId) throws EngineException {
        List<TLrServiceDetailTable> details = getServiceDetailByServiceId(serviceId);
        Set<String> dataServiceIds = details.stream().map(TLrServiceDetailTable::getDataserviceId).collect(Collectors.toSet());
        List<TLrDataserviceAutoConfig> autoConfigs = getDataServiceAutoConfigs(serviceId, dataServiceIds);
        TLrServiceDetailTable detail = details.get(0);
        String masterTabeldataServiceId = detail.getDataserviceId();
        Map<String, String> tableIdDsIdMap = Maps.newHashMapWithExpectedSize(details.size());
        Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap = Maps.newHashMapWithExpectedSize(details.size());
        // Also fills tableIdDsIdMap and dsAutoConfMap from every config, even on a cache hit;
        // detailMap itself holds input columns only.
        Map<String, TLrMetadataDetail> detailMap = getMetadataDetails(serviceId, autoConfigs, tableIdDsIdMap, dsAutoConfMap);
        Map<String, String> dsIdTableIdMap = getdsIdTableIdMap(tableIdDsIdMap);
        // Filled by validateaddMasterParams with master columnId -> user-defined param name; slave
        // link columns find master values through it.
        Map<String, String> columnIdNameMap = Maps.newHashMapWithExpectedSize(2);
        // Missing or blank master inputs become "", a blank primary key gets a generated id, and
        // date-typed strings become Date objects, all written into params.
        validateaddMasterParams(params, dsAutoConfMap.get(masterTabeldataServiceId), detailMap, columnIdNameMap);
        TLrDataserviceConfigurationTable dataService = lrDataServiceMapper.selectTLrDataserviceConfigrationTableById(masterTabeldataServiceId);
        String modelId = dataService.getModelId();
        List<TLrTableRelationship> relationships = relationshipMapper.selectTLrTableRelationshipListByModelId(modelId);
        // slaveTableId -> (slaveColumnId -> masterColumnId), cached per service; tells slave
        // validation which slave columns take a master value.
        Map<String, Map<String, String>> relMap = getTableRelMap(serviceId, dataService.getModelId(), relationships);
        // Type-1 slaves are validated against the same flat params as the master rather than
        // against a nested list.
        List<TLrTableRelationship> relationshipsSingle = relationships.stream().filter(r -> r.getRelationType() == 1).collect(Collectors.toList());
        Set<String> dataserviceIdsSingle = Sets.newHashSet();
        if (!CollectionUtils.isEmpty(relationshipsSingle)) {
            Set<String> slavetableIdSingle = relationshipsSingle.stream().map(TLrTableRelationship::getSlaveTableId).collect(Collectors.toSet());
            tableIdDsIdMap.forEach((key, value) -> {
                if (slavetableIdSingle.contains(key)) {
                    dataserviceIdsSingle.add(value);
                }
            });
            // Example: relMap {S1:M1}, columnIdNameMap {M1:"orderId"} and slave alias "orderRef"
            // end with params.orderRef equal to params.orderId, so the slave row carries the
            // master key.
            for (String dsid : dataserviceIdsSingle) {
                String tableId = dsIdTableIdMap.get(dsid);
                validateSingleSlaveParams(dsAutoConfMap.get(dsid), detailMap, params, columnIdNameMap, relMap.get(tableId));
            }
        }
        // Type-2 slaves carry their rows as a list of maps under the relationship's
        // tableNamesAlias in params.
        List<TLrTableRelationship> relationshipsmult = relationships.stream().filter(r -> r.getRelationType() == 2).collect(Collectors.toList());
        Map<String, String> columnParamNameMap = Maps.newHashMap();
        Map<String, String> dataserviceIdSlaveTableNameAlias = Maps.newHashMap();
        Set<String> dataserviceIdsSlave = Sets.newHashSet();
        if (!CollectionUtils.isEmpty(relationshipsmult)) {
            Map<String, TLrTableRelationship> slaveTableIdShipMap = relationshipsmult.stream()
                    .collect(Collectors.toMap(TLrTableRelationship::getSlaveTableId, Function.identity()));
            tableIdDsIdMap.forEach((key, value) -> {
                if (slaveTableIdShipMap.containsKey(key)) {
                    dataserviceIdSlaveTableNameAlias.put(value, slaveTableIdShipMap.get(key).getTableNamesAlias());
                }
            });
            for (String dataServiceId : dataserviceIdSlaveTableNameAlias.keySet()) {
                dataserviceIdsSlave.add(dataServiceId);
                String tableId = dsIdTableIdMap.get(dataServiceId);
                String slaveTableNameAlias = dataserviceIdSlaveTableNameAlias.get(dataServiceId);
                // The value under the alias, when given, must be a list of maps. Each row is
                // completed in place and the same list is put back under the alias.
                List<Map<String, Object>> dataList = (List<Map<String, Object>>) params.get(slaveTableNameAlias);
                // Each row gets "" for an absent input, a generated id for a blank primary key,
                // converted dates, and the master value for any column linked to a master column.
                validateaddSlaveMutlParams(dataList, dsAutoConfMap.get(dataServiceId), detailMap, columnParamNameMap, params, columnIdNameMap, relMap.get(tableId));
                params.put(slaveTableNameAlias, dataList);
            }
        }
        // SQL is resolved for every data service, master included, before the data source is
        // switched.
        Map<String, String> dsIdsqlMap = new HashMap<>();
        for (TLrServiceDetailTable detailRow : details) {
            String dataserviceId = detailRow.getDataserviceId();//获取dataserviceId
            String sql = getSqlByDetailId(dataserviceId);//获取sql
            dsIdsqlMap.put(dataserviceId, sql);
        }
        Map<String, TLrDatasourceTable> dataSourceMap = getDataSources();
        TLrDatasourceTable dataSource = dataSourceMap.get(dataService.getDatasourceId());
        try {
            dynamicDataSourceService.switchDataSource(dataSource);
            // Receives the completed params, the type-1 slave ids, the type-2 alias map and the
            // SQL per data service; the whole write happens inside this one call.
            transactionalExecuteService.executeAddMasterSlave(masterTabeldataServiceId, params, dataserviceIdsSingle, dataserviceIdSlaveTableNameAlias, dsIdsqlMap);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
        // The response body is the string "true", not a Boolean.
        return new InvokeResponse(true, "true");
    }

    /**
     * Maps every configured column (input and output) of the given data services to its column
     * type, e.g. {C1:"VARCHAR2", C2:"DATE"}; on duplicate column ids the first type wins. The
     * result is cached per service id, so a later call for the same service gets the cached map
     * whatever ids it passes. An empty id set returns an empty map without touching the cache.
     */
    private Map<String, String> getcolumnIdColumnTypeMapBydataserviceIds(String serviceId, Set<String> dataserviceIds, Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap) {
        Map<String, String> columnIdColumnTypeMap = Maps.newHashMap();
        if (dataserviceIds.size() > 0) {
            String key = "LR:CORE:BUSINESS:COLUNMSTYPE:COLUMNS:" + serviceId;
            Object obj;
            if ((obj = cacheService.get("lr-core-runtime", key)) != null) {
                return (Map<String, String>) obj;
            }
            List<TLrDataserviceAutoConfig> autoConfigListAllSlave = Lists.newArrayList();
            for (String dataServiceId : dataserviceIds) {
                List<TLrDataserviceAutoConfig> autoConfigList = dsAutoConfMap.get(dataServiceId);
                autoConfigListAllSlave.addAll(autoConfigList);
            }
            List<String> columnIds = autoConfigListAllSlave.stream().map(TLrDataserviceAutoConfig::getColumnId).collect(Collectors.toList());
            // Output columns are included here, unlike detailMap, which covers input columns only.
            List<TLrMetadataDetail> detailList = lrMetadataDetailMapper.selectByIds(columnIds);
            columnIdColumnTypeMap = detailList.stream().filter(t -> t.getColumnId() != null).collect(Collectors.toMap(TLrMetadataDetail::getColumnId, TLrMetadataDetail::getColumnType, (k1, k2) -> k1));
            cacheService.put("lr-core-runtime", key, columnIdColumnTypeMap);
        }

        return columnIdColumnTypeMap;
    }


    /**
     * Completes each row of a type-2 slave list for insert. columnParamNameMap gains columnAlias
     * -> column name for each input config even when the row list is null or empty, which skips
     * the row loop.
     */
    private void validateaddSlaveMutlParams(List<Map<String, Object>> paramList, List<TLrDataserviceAutoConfig> autoConfList, Map<String, TLrMetadataDetail> detailMap, Map<String, String> columnParamNameMap, Map<String, Object> masterParams, Map<String, String> masterParamNameMap, Map<String, String> slaveColsMap) throws EngineException {
        // 校验自动配置参数
        for (TLrDataserviceAutoConfig autoConf : autoConfList) {
            if (!"00".equals(autoConf.getPutType())) {
                // 如果不是输入项，可以直接忽略
                return;
            }
            String columnId = autoConf.getColumnId();
            TLrMetadataDetail detail = detailMap.get(columnId);
            String userDefinedParam = autoConf.getColumnAliasDefined();
            columnParamNameMap.put(autoConf.getColumnAlias(), detail.getColumnName());
            if (CollectionUtils.isEmpty(paramList)) {continue;}
            for(Map<String, Object> params:paramList){
                //当没有传递slave表中的,若主表传递了也不会进入,则为""
                if (!params.containsKey(userDefinedParam)) {
                    params.put(userDefinedParam, "");
                }
                preHandleDate(detail, userDefinedParam, params);
                // 如果是主键，则生成COLUMN_ID中的值替换入参列表中的值
                if (null != detail.getIsPk() && detail.getIsPk() == 1) {
                    //当没有传递slave主键,如果主表传递了主键
                    Object customIdslave = IdGenerateUtils.getId();
                    // A non-blank caller value is kept; otherwise the pregenerated id replaces the
                    // "" set above. Either way the key ends up holding a String.
                    if(null != params.get(userDefinedParam) && !"".equals(String.valueOf(params.get(userDefinedParam)).trim())){
                        customIdslave=params.get(userDefinedParam);
                    }
                    params.put(userDefinedParam, customIdslave.toString());
                }
                //当有多个相同key对应字段时,只传递一个,其他key对应字段会被免除
                if (slaveColsMap.containsKey(columnId)) {
                    String masterColId = slaveColsMap.get(columnId);
                    String masterParamName = masterParamNameMap.get(masterColId);
                    // The master value is written under getColumnAlias(), not the user-defined
                    // name, e.g. masterParams.orderId copied into row[columnAlias].
                    params.put(autoConf.getColumnAlias(), masterParams.get(masterParamName));
                }
            }
        }
    }

    /**
     * Looks up a data service's SQL text in the shared "lr-core" map first, then falls back to the
     * mapper; a data service with no SQL row throws MISSING_SQL_CONFIGURATION_INFORMATION.
     */
    private String getSqlByDetailId(String dataServiceId) throws EngineException {
        Map<String, String> detailSqlMap = (Map<String, String>) cacheService.get("lr-core", "LR:CORE:DATA:SERVICE:SQL");//通过dataid获取sqlId
        if (!CollectionUtils.isEmpty(detailSqlMap) && detailSqlMap.containsKey(dataServiceId)) {
            return detailSqlMap.get(dataServiceId);
        }

        // Fetched from the Spring context by the bean name "lrDataServiceSqlMapper" instead of the
        // injected serviceSqlMapper field.
        TLrDataServiceSqlMapper lrDataServiceSqlMapper = (TLrDataServiceSqlMapper) SpringUtils.getBean("lrDataServiceSqlMapper");
        TLrDataServiceSql dataServiceSql = lrDataServiceSqlMapper.selectByDataServiceId(dataServiceId);
        if (dataServiceSql == null) {
            throw new EngineException(EngineExceptionEnum.MISSING_SQL_CONFIGURATION_INFORMATION);
        }
        if (CollectionUtils.isEmpty(detailSqlMap)) {
            detailSqlMap = Maps.newHashMapWithExpectedSize(1);
        }
        detailSqlMap.put(dataServiceId, dataServiceSql.getDataServiceSql());
        return dataServiceSql.getDataServiceSql();
    }


    /**
     * Fills a type-1 slave's inputs in the shared params: absent keys become "", date strings
     * become Date objects, a blank primary key gets a generated String id, and a column linked to
     * a master column takes the master param's value. For a primary key that is also linked, the
     * master value wins because the link assignment comes after the id step.
     */
    private void validateSingleSlaveParams(List<TLrDataserviceAutoConfig> autoConfList, Map<String, TLrMetadataDetail> detailMap, Map<String, Object> params, Map<String, String> masterParamNameMap, Map<String, String> slaveColsMap) throws EngineException {
        // 校验自动配置参数
        for (TLrDataserviceAutoConfig autoConf : autoConfList) {
            if (!"00".equals(autoConf.getPutType())) {
                // 如果不是输入项，可以直接忽略
                return;
            }
            String columnId = autoConf.getColumnId();
            TLrMetadataDetail detail = detailMap.get(columnId);
            String userDefinedParam = autoConf.getColumnAliasDefined();
            //当没有传递slave表中的,若主表传递了也不会进入,则为""
            if (!params.containsKey(userDefinedParam)) {
                params.put(userDefinedParam, "");
            }
            preHandleDate(detail, userDefinedParam, params);
            // 遍历如果不需要新增就不用参数
            for (String param : params.keySet()) {
                // 如果是主键，则生成COLUMN_ID中的值替换入参列表中的值
                if (null != detail.getIsPk() && detail.getIsPk() == 1) {
                    //当没有传递slave主键,如果主表传递了主键
                    // 判断SLAVE是否传递了主键 ,没传递 或者 传递值为''  用子表代替
                    Object customIdslave = IdGenerateUtils.getId();
                    if(null != params.get(userDefinedParam) && !"".equals(String.valueOf(params.get(userDefinedParam)).trim())){
                        customIdslave=params.get(userDefinedParam);
                    }
                    params.put(userDefinedParam, customIdslave.toString());
                }
                // 如果params中的column_id和从表（就是下面传递过来的主键）id相等，就用主键code替换此params的对应的值
                //当有多个相同key对应字段时,只传递一个,其他key对应字段会被免除
                if (slaveColsMap.containsKey(columnId)) {
                    String masterColId = slaveColsMap.get(columnId);
                    String masterParamName = masterParamNameMap.get(masterColId);
                    // Copies the master's value by the master param name found through
                    // columnIdNameMap; if that master param is absent, null is stored.
                    params.put(userDefinedParam, params.get(masterParamName));
                }
            }
        }
    }

    /**
     * Edit variant of the type-1 slave completion: null and blank values also become "", and the
     * primary key keeps the caller's object type. It also records under dsId a detail with the
     * slave table name, the linked slave column name and the master param name for
     * executeUpdateMasterSlave.
     */
    private void validateEditSingleSlaveParams(List<TLrDataserviceAutoConfig> autoConfList, Map<String, TLrMetadataDetail> detailMap, Map<String, Object> params, Map<String, String> masterParamNameMap, Map<String, String> slaveColsMap, String dsId, Map<String, TLrMetadataDetail> dsIdMetadetail, String tableNamesingle) throws EngineException {

        TLrMetadataDetail slaveLinkDetail = new TLrMetadataDetail();
        slaveLinkDetail.setTableName(tableNamesingle);
        // 校验自动配置参数
        for (TLrDataserviceAutoConfig autoConf : autoConfList) {
            // The early return also skips registering slaveLinkDetail for this dsId at the end.
            if (!"00".equals(autoConf.getPutType())) {
                // 如果不是输入项，可以直接忽略
                return;
            }
            String columnId = autoConf.getColumnId();
            TLrMetadataDetail detail = detailMap.get(columnId);
            String userDefinedParam = autoConf.getColumnAliasDefined();
            //当没有传递slave表中的,若主表传递了也不会进入,则为""
            if (!params.containsKey(userDefinedParam) || null == params.get(userDefinedParam) || "".equals(params.get(userDefinedParam).toString().trim())) {
                params.put(userDefinedParam, "");
            }
            preHandleDate(detail, userDefinedParam, params);
            // 遍历如果不需要新增就不用参数
            for (String param : params.keySet()) {
                // 如果是主键，则生成COLUMN_ID中的值替换入参列表中的值
                if (null != detail.getIsPk() && detail.getIsPk() == 1) {
                    //当没有传递slave主键,如果主表传递了主键
                    // 判断SLAVE是否传递了主键 ,没传递 或者 传递值为''  用子表代替
                    Object customIdslave = IdGenerateUtils.getId();
                    if(null != params.get(userDefinedParam) && !"".equals(String.valueOf(params.get(userDefinedParam)).trim())){
                        customIdslave=params.get(userDefinedParam);
                    }
                    params.put(userDefinedParam, customIdslave);
                }
                // 如果params中的column_id和从表（就是下面传递过来的主键）id相等，就用主键code替换此params的对应的值
                //当有多个相同key对应字段时,只传递一个,其他key对应字段会被免除
                if (slaveColsMap.containsKey(columnId)) {
                    String masterColId = slaveColsMap.get(columnId);
                    String masterParamName = masterParamNameMap.get(masterColId);
                    params.put(userDefinedParam, params.get(masterParamName));
                    // With several slave columns linked to the master, the last one processed is
                    // what gets recorded.
                    slaveLinkDetail.setColumnName(detail.getColumnName());//从表字段名
                    slaveLinkDetail.setColumnNameAlias(masterParamName);//主表参数名
                }
            }
        }
        // Stored even when no column links to the master; then the detail carries only the table
        // name.
        dsIdMetadetail.put(dsId, slaveLinkDetail);

    }


    /**
     * Inverts tableId -> dsId; if two tables map to the same data service, the one iterated last
     * wins.
     */
    private Map<String, String> getdsIdTableIdMap(Map<String, String> tableIdDsIdMap) {
        Map<String, String> dsIdTableIdMap = Maps.newHashMapWithExpectedSize(tableIdDsIdMap.size());
        tableIdDsIdMap.forEach((key, value) -> dsIdTableIdMap.put(value, key));
        return dsIdTableIdMap;
    }


    /**
     * Groups relationships of both types by slave table into slaveTableId -> (slaveColumnId ->
     * masterColumnId), e.g. rows (T2,S1,M1) and (T2,S2,M2) give {T2:{S1:M1, S2:M2}}. The result is
     * cached per service; an empty relationship list returns an uncached empty map.
     */
    private Map<String, Map<String, String>> getTableRelMap(String serviceId, String modelId, List<TLrTableRelationship> tableRelationships) {
        String key = "LR:TABLE:RELATIONSHIP:" + serviceId;
        Object obj;
        if ((obj = cacheService.get("lr-core-runtime", key)) != null) {
            return (Map<String, Map<String, String>>) obj;
        }
        if (CollectionUtils.isEmpty(tableRelationships)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Map<String, Map<String, String>> tableRelMap = Maps.newHashMapWithExpectedSize(5);
        for (TLrTableRelationship relationship : tableRelationships) {
            String slaveTableId = relationship.getSlaveTableId();
            Map<String, String> slaveColsMap;
            // 判断从表id是否已经放入从表的map中
            if (tableRelMap.containsKey(slaveTableId)) {
                slaveColsMap = tableRelMap.get(slaveTableId);
            } else {
                // 如果没包含，创建一个，并放入从表关联map中
                slaveColsMap = Maps.newHashMapWithExpectedSize(2);
                tableRelMap.put(slaveTableId, slaveColsMap);
            }
            // A second relationship with the same slave column replaces the earlier master column
            // for it.
            slaveColsMap.put(relationship.getSlaveColumnId(), relationship.getMasterColumnId());
            //eg: {"lkgx":"lrbf1"},{"lkgx2"："lrbf2"}...
        }
        // Cached under the service id only, so later calls for the same service reuse it without
        // reading the relationships they pass.
        cacheService.put("lr-core-runtime", key, tableRelMap);
        return tableRelMap;
    }

    /**
     * Requires every master input param, splits comma-separated values into numbered foreach
     * parameters, and passes all details with their SQL to executeDeleteMasterSlave after the
     * switch.
     */
    @Override
    public InvokeResponse deleteByKey(Map<String, Object> params, String serviceId) throws EngineException {
        List<TLrServiceDetailTable> details = getServiceDetailByServiceId(serviceId);
        Set<String> dataServiceIds = details.stream().map(TLrServiceDetailTable::getDataserviceId).collect(Collectors.toSet());
        List<TLrDataserviceAutoConfig> autoConfigs =getDataServiceAutoConfigs(serviceId, dataServiceIds);//LR_DATASERVICE_AUTOCONFIG_TABLE
        //需要一个主服务id,知道是单表还是多表
        TLrServiceDetailTable serviceDetail = details.get(0);
        String masterDsId = serviceDetail.getDataserviceId();
        // Mutates params: foreach_column is reset, and a value like "1,2" under id adds id1, id2
        // and foreach_id.
        validateDeleteParams(params, masterDsId, autoConfigs);
        TLrDataserviceConfigurationTable dataService = lrDataServiceMapper.selectTLrDataserviceConfigrationTableById(masterDsId);

        Map<String, TLrDatasourceTable> dataSourceMap = getDataSources();
        String datasourceId = dataService.getDatasourceId();
        //先获取所有sql放到map中
        Map<String, String> dsIdsqlMap = new HashMap<>();
        for (TLrServiceDetailTable detailRow : details) {
            String dataserviceId = detailRow.getDataserviceId();//获取dataserviceId
            String sql = getSqlByDetailId(dataserviceId);//获取sql
            // 组装
            dsIdsqlMap.put(dataserviceId, sql);
        }
        try {
            dynamicDataSourceService.switchDataSource(dataSourceMap.get(datasourceId));
            // The delete SQL is not rewritten here; params carries foreach_column and the foreach_
            // lists for the transactional service.
            transactionalExecuteService.executeDeleteMasterSlave(details, params, dsIdsqlMap);
            return new InvokeResponse(true, "true");
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
    }

    /**
     * Validates the master's condition and set columns, completes type-1 and type-2 slave params,
     * records link metadata per slave, loads column types, and passes everything to
     * executeUpdateMasterSlave.
     */
    @Override
    public InvokeResponse edit(Map<String, Object> params, String serviceId) throws EngineException {
        List<TLrServiceDetailTable> details = getServiceDetailByServiceId(serviceId);
        Set<String> dataServiceIds = details.stream().map(TLrServiceDetailTable::getDataserviceId).collect(Collectors.toSet());
        List<TLrDataserviceAutoConfig> autoConfigs = getDataServiceAutoConfigs(serviceId, dataServiceIds);//LR_DATASERVICE_AUTOCONFIG_TABLE
        TLrServiceDetailTable detail = details.get(0);
        String masterTabeldataServiceId = detail.getDataserviceId();//主表的servicedetailId
        Map<String, String> tableIdDsIdMap = Maps.newHashMapWithExpectedSize(details.size());
        Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap = Maps.newHashMapWithExpectedSize(details.size());
        // keySet() is a live view, so it will contain every data service id that
        // getMetadataDetails adds to dsAutoConfMap on the next line; it feeds the column-type
        // lookup further down.
        Set<String> dataserviceIdAll = dsAutoConfMap.keySet();
        Map<String, TLrMetadataDetail> detailMap = getMetadataDetails(serviceId, autoConfigs, tableIdDsIdMap, dsAutoConfMap);
        // dsId -> table name, built from the table ids collected just above; tableName below is
        // the master's.
        Map<String, String> dsTableNameMap = getDetailMetadataMap(serviceId, tableIdDsIdMap);//table_name(表名)<------>detailId
        Map<String, String> dsIdTableIdMap = getdsIdTableIdMap(tableIdDsIdMap);
        String tableName = dsTableNameMap.get(masterTabeldataServiceId);
        Map<String, TLrMetadataDetail> setsColumnMap = Maps.newHashMap();
        Map<String, TLrMetadataDetail> conditionsColumnMap = Maps.newHashMap();

        Map<String, String> columnIdNameMap = Maps.newHashMapWithExpectedSize(2);

        // Splits master configs into conditionsColumnMap (inputWhere "00", key must be present)
        // and setsColumnMap (non-condition aliases the caller actually sent), and fills
        // columnIdNameMap for all master configs.
        validateEditMasterParams(params,  dsAutoConfMap.get(masterTabeldataServiceId), detailMap, conditionsColumnMap, setsColumnMap, columnIdNameMap);

        TLrDataserviceConfigurationTable dataService = lrDataServiceMapper.selectTLrDataserviceConfigrationTableById(masterTabeldataServiceId);
        String modelId = dataService.getModelId();

        List<TLrTableRelationship> relationships = relationshipMapper.selectTLrTableRelationshipListByModelId(modelId);
        Map<String, Map<String, String>> relMap = getTableRelMap(serviceId, dataService.getModelId(), relationships);
        List<TLrTableRelationship> relationshipsSingle = relationships.stream().filter(r -> r.getRelationType() == 1).collect(Collectors.toList());
        // Filled per type-1 slave with its table name, linked slave column name and master param
        // name.
        Map<String, TLrMetadataDetail> dsIdMetadetailSingle = Maps.newHashMap();//dsId----元数据信息
        Set<String> dataserviceIdsSingle = Sets.newHashSet();//存储正常向下流转的从表dataserviceId
        if (!CollectionUtils.isEmpty(relationshipsSingle)) {
            Set<String> slavetableIdSingle = relationshipsSingle.stream().map(TLrTableRelationship::getSlaveTableId).collect(Collectors.toSet());
            tableIdDsIdMap.forEach((key, value) -> {
                if (slavetableIdSingle.contains(key)) {
                    //key表id
                    dataserviceIdsSingle.add(value);
                }
            });
            for (String dsid : dataserviceIdsSingle) {
                String tableId = dsIdTableIdMap.get(dsid);
                // Table name of this type-1 slave, stored in its link detail.
                String tableNamesingle = dsTableNameMap.get(dsid);//从表tablename
                //这里先不存master的元数据信息
                validateEditSingleSlaveParams(dsAutoConfMap.get(dsid), detailMap, params, columnIdNameMap, relMap.get(tableId), dsid, dsIdMetadetailSingle, tableNamesingle);
            }
        }
        List<TLrTableRelationship> relationshipsmult = relationships.stream().filter(r -> r.getRelationType() == 2).collect(Collectors.toList());
        Map<String, String> columnParamNameMap = Maps.newHashMap();
        Map<String, String> dataserviceIdSlaveTableNameAlias = Maps.newHashMap();//dsid(从表)----tableNamesAlias(从表名称别名)
        Set<String> dataserviceIdsSlave = Sets.newHashSet();//存储正常向下流转的从表dataserviceId
        // Same link metadata as for type-1 slaves, but filled by validateEditSlaveMutlParams for
        // each type-2 slave.
        Map<String, TLrMetadataDetail> dsIdMetadetailMutl = Maps.newHashMap();//dsId----元数据信息
        if (!CollectionUtils.isEmpty(relationshipsmult)) {
            Map<String, TLrTableRelationship> slaveTableIdShipMap = relationshipsmult.stream()
                    .collect(Collectors.toMap(TLrTableRelationship::getSlaveTableId, Function.identity()));
            tableIdDsIdMap.forEach((key, value) -> {
                if (slaveTableIdShipMap.containsKey(key)) {
                    dataserviceIdSlaveTableNameAlias.put(value, slaveTableIdShipMap.get(key).getTableNamesAlias());
                }
            });
            for (String dsIdmult : dataserviceIdSlaveTableNameAlias.keySet()) {
                dataserviceIdsSlave.add(dsIdmult);
                String tableId = dsIdTableIdMap.get(dsIdmult);
                String tableNamemult = dsTableNameMap.get(dsIdmult);//从表tablename
                String slaveTableNameAlias = dataserviceIdSlaveTableNameAlias.get(dsIdmult);
                List<Map<String, Object>> dataList = (List<Map<String, Object>>) params.get(slaveTableNameAlias);
                // Rows are normalized in place and the same list is put back under the alias for
                // the update.
                validateEditSlaveMutlParams(dataList, dsAutoConfMap.get(dsIdmult), detailMap, columnParamNameMap, params, columnIdNameMap, relMap.get(tableId), dsIdmult, tableNamemult, dsIdMetadetailMutl);
                params.put(slaveTableNameAlias, dataList);
            }
        }
        //根据dataserviceId查询columnType
        Map<String, String> columnIdColumnTypeMap = getcolumnIdColumnTypeMapBydataserviceIds(serviceId, dataserviceIdAll, dsAutoConfMap);

        //先获取所有sql放到map中
        Map<String, String> dsIdsqlMap = new HashMap<>();
        for (TLrServiceDetailTable detailRow : details) {
            String dataserviceId = detailRow.getDataserviceId();//获取dataserviceId
            String sql = getSqlByDetailId(dataserviceId);//获取sql
            // 组装
            dsIdsqlMap.put(dataserviceId, sql);
        }
        // 切换数据库并执行操作
        Map<String, TLrDatasourceTable> dataSourceMap = getDataSources();
        TLrDatasourceTable dataSource = dataSourceMap.get(dataService.getDatasourceId());//获取数据源信息
        try {
            dynamicDataSourceService.switchDataSource(dataSource);
            // Everything gathered above goes in one call: master table and conditions, set
            // columns, slave kinds, column types, link details and SQL.
            transactionalExecuteService.executeUpdateMasterSlave(masterTabeldataServiceId, tableName, params, dataserviceIdsSingle, dataserviceIdSlaveTableNameAlias, dsAutoConfMap, columnIdColumnTypeMap, setsColumnMap, conditionsColumnMap, dsIdMetadetailSingle, dsIdMetadetailMutl, dsIdsqlMap);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }

        return new InvokeResponse(true, "true");

    }

    /**
     * Builds the master query from the configured SQL with its own WHERE clause replaced by the
     * dynamic where, runs it paged and once more unpaged for the count, then for each master row
     * runs every type-2 slave SQL with the master's linked output value and attaches the rows
     * under the slave alias.
     */
    @Override
    public InvokeResponse masterSlavePageList(Map<String, Object> params, String serviceId) throws EngineException {
        Map<String, Object> resultData = Maps.newHashMap();
        List<Map<String, Object>> masterResultList = Lists.newArrayList();
        List<Map<String, Object>> masterResultListSize = Lists.newArrayList();
        // 获取此服务下的所有从表&主表数据服务
        List<TLrServiceDetailTable> details = getServiceDetailByServiceId(serviceId);
        Set<String> dataServiceIds = details.stream().map(TLrServiceDetailTable::getDataserviceId).collect(Collectors.toSet());
        //根据从表数据服务id获取从表配置信息
        List<TLrDataserviceAutoConfig> autoConfigs = getDataServiceAutoConfigs(serviceId, dataServiceIds);
        Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap = Maps.newHashMapWithExpectedSize(details.size());
        Map<String, String> tableIdDsIdMap = Maps.newHashMapWithExpectedSize(details.size());
        Map<String, TLrMetadataDetail> detailMap = getMetadataDetails(serviceId, autoConfigs, tableIdDsIdMap, dsAutoConfMap);//获取input列字段元数据
        // 解析参数编码
        for (TLrDataserviceAutoConfig auto : autoConfigs) {
            // Date inputs in the flat params are converted before the where builder and the
            // foreach expansion read them.
            if("00".equals(auto.getPutType())){
                TLrMetadataDetail detailTemp = detailMap.get(auto.getColumnId());
                String userDefinedParam = auto.getColumnAliasDefined();
                preHandleDate(detailTemp,userDefinedParam,params);
            }
        }
        Map<String, String> dsIdTableIdMap = getdsIdTableIdMap(tableIdDsIdMap);
        // 获取关联关系
        TLrServiceDetailTable detail = details.get(0);
        String masterTabeldataServiceId = detail.getDataserviceId();
        // Filled with the master's output columnId -> alias; the aliases are the keys used to read
        // link values out of master result rows, and no outputs at all throws OUTPUT_COLUMN_EMPTY.
        Map<String, String> masterColumnIdNameAliasMap = Maps.newHashMapWithExpectedSize(2);
        //传入主表insame的dataAutoConfig,主表字段id--字段别名
        masterOutColumnIdName(dsAutoConfMap.get(masterTabeldataServiceId), masterColumnIdNameAliasMap);
        // 获取主表数据服务信息
        TLrDataserviceConfigurationTable dataService = lrDataServiceMapper.selectTLrDataserviceConfigrationTableById(masterTabeldataServiceId);
        // Read straight from the mapper because whereChildren is needed alongside the SQL text.
        TLrDataServiceSql masterSql = serviceSqlMapper.selectByDataServiceId(masterTabeldataServiceId);//获取sql模型表sql
        String configSql = masterSql.getDataServiceSql();
        String whereSql = "";
        String constraintSql = "";
        // Cuts off the tail from the first "group by", or else from the first "order by", matched
        // case-insensitively, so the dynamic where can be placed before it. E.g. "SELECT a FROM t
        // WHERE x=1 ORDER BY a" gives constraintSql "ORDER BY a".
        if (configSql.toLowerCase().contains("group by"))
        {
            constraintSql = configSql.substring(configSql.toLowerCase().indexOf("group by"));
            configSql = configSql.substring(0,configSql.toLowerCase().indexOf("group by"));
        }
        else if (configSql.toLowerCase().contains("order by"))
        {
            constraintSql = configSql.substring(configSql.toLowerCase().indexOf("order by"));
            configSql = configSql.substring(0,configSql.toLowerCase().indexOf("order by"));
        }
        // Drops the configured WHERE clause from its last occurrence; the match is case-sensitive
        // and needs the surrounding spaces. Continuing the example, "SELECT a FROM t WHERE x=1 "
        // becomes "SELECT a FROM t".
        if (configSql.contains(" WHERE ")){
            configSql = configSql.substring(0,configSql.lastIndexOf(" WHERE "));
        }

        if(!StringUtils.isEmpty(masterSql.getWhereChildren())){
            // whereChildren holds a JSON array of InputColumnVO entries, from which
            // OracleQueryConditionUtil builds the condition text using params.
            List<InputColumnVO> inputColumnVOList = JSONArray.parseArray(masterSql.getWhereChildren(), InputColumnVO.class);//获取动态参数
            whereSql = OracleQueryConditionUtil.dynamicWhereSql(inputColumnVOList, params);
        }

        // E.g. "SELECT a FROM t" + " " + whereSql + " " + "ORDER BY a". executeQueryPage then
        // expands comma-list inputs into numbered params that perfectSql substitutes later.
        String querySql = configSql + " " + whereSql +" "+ constraintSql;

        //判断能否正确参数入参
        executeQueryPage(params, autoConfigs, Sets.newHashSet(masterTabeldataServiceId));
        // 从表信息列表
        String modelId=dataService.getModelId();
        // Relationships come from the master data service's model and are grouped into relMap for
        // the link lookups below.
        List<TLrTableRelationship> relationships=relationshipMapper.selectTLrTableRelationshipListByModelId(modelId);
        Map<String,Map<String, String>> relMap=getTableRelMap(serviceId,dataService.getModelId(),relationships);
        // 按照一对多挑选出关系
        List<TLrTableRelationship> relationshipsmult = relationships.stream().filter(r -> r.getRelationType() == 2).collect(Collectors.toList());
        Map<String, String> dataserviceIdSlaveTableNameAlias = Maps.newHashMap();
        if (!CollectionUtils.isEmpty(relationshipsmult)) {
            //key:从表id   vlaues:对应的dataserviceId存储的是TLrTableRelationship对象,要用的是TLrTableRelationship对象内的别名属性
            Map<String, TLrTableRelationship> slaveTableIdShipMap = relationshipsmult.stream().collect(
                    Collectors.toMap(TLrTableRelationship::getSlaveTableId, Function.identity()));
            //遍历获取该数据服务下的所有表
            tableIdDsIdMap.forEach((key, value) -> {//id(表)  dataserviceId
                if (slaveTableIdShipMap.containsKey(key)) {
                    //dataserviceId(从表)  tableNameAlias(从表)
                    dataserviceIdSlaveTableNameAlias.put(value, slaveTableIdShipMap.get(key).getTableNamesAlias());
                }
            });
        }
        // 获得从表sql
        Map<String, String> slaveDsIdsqlMap = Maps.newHashMap();
        //从表dsid-----主表对应字段别名
        Map<String, String> dsIdMasterColumnAliasName = Maps.newHashMap();
        //关联了从表入masterColumnIdNameAliasMap--masterColumnId
        for(TLrServiceDetailTable detailRow : details) {
            String dataserviceId = detailRow.getDataserviceId();//获取dataserviceId
            String sql = getSqlByDetailId(dataserviceId);
            // Only type-2 slaves get an entry in slaveDsIdsqlMap and a link alias in
            // dsIdMasterColumnAliasName.
            if (dataserviceIdSlaveTableNameAlias.containsKey(dataserviceId)) {
                //如果是从表dsId
                slaveDsIdsqlMap.put(dataserviceId, sql);
                //获取从表下的tableid
                String tableId = dsIdTableIdMap.get(dataserviceId);
                //获取串联主表的字段别名 dsIdMasterColumnAliasName
                dsIdMasterColumnAliasName(dsAutoConfMap.get(dataserviceId), relMap.get(tableId), dsIdMasterColumnAliasName, masterColumnIdNameAliasMap);
            }
        }

        //分页list
        Page page = new Page();
        // current and size must be Integer when present, since the cast is to int; the defaults
        // are page 1 and 50 rows.
        long pages = params.get("current") != null ? (int) params.get("current") : 1;// 当前页
        long size = params.get("size") != null ? (int) params.get("size") : 50;// 每页条数
        page.setCurrent(pages);
        page.setSize(size);
        Map<String, TLrDatasourceTable> dataSourceMap=getDataSources();
        TLrDatasourceTable dataSource=dataSourceMap.get(dataService.getDatasourceId());//获取数据源信息
        try{
            dynamicDataSourceService.switchDataSource(dataSource);

            // Must follow executeQueryPage: perfectSql qualifies every #{key} present in params as
            // #{lr.key}, then replaces the foreach lists, e.g. IN (#{foreach_status}) ends as IN
            // (#{lr.status1},#{lr.status2}).
            querySql=perfectSql(querySql,params);
            params.put("selectListPage",querySql);
            // The mapper receives the Page together with params carrying the rewritten SQL under
            // selectListPage.
            masterResultList = lrBaseMapper.selectListPage(page,params);


            // The same SQL run unpaged; only the size of its result is used, as the count.
            params.put("selectListSql",querySql);
            masterResultListSize = lrBaseMapper.selectList(params);

            // One query per slave per master row: 20 master rows with 2 slaves give 40 slave
            // queries.
            if (slaveDsIdsqlMap.size() > 0 && masterResultList.size() > 0) {
                // 循环master 最外层list过程省略，从表结果为空时，最外层仍然有一条但从表数据项为空
                // 不考虑N对多 多表情况
                for (Map<String, Object> masterResult : masterResultList) {

                    // Shared by all slaves of this master row, so a key put for one slave is still
                    // present for the next.
                    Map<String, Object> slaveWhereParams = Maps.newHashMap();//一次性传给子表的参数，后续用子数据查询参数
                    // 存放多个子表的查询数据list
                    List<Map<String, Object>> childList = Lists.newArrayList();
                    // 准备子表sql和数据param
                    for (String dsIdTemp : slaveDsIdsqlMap.keySet()) {//先取从表dssId
                        String masterColumnAliasName = dsIdMasterColumnAliasName.get(dsIdTemp);//从表主表字段别名
                        // The link value is read from the master row by the master's output alias;
                        // the slave SQL sees only this alias and selectListSql in its params.
                        Object masterColumnValue = masterResult.get(masterColumnAliasName);//主表字段值
                        slaveWhereParams.put(masterColumnAliasName, masterColumnValue);//主表别名和值放入params，其他信息无影响
                        //params中还原sql
                        slaveWhereParams.put("selectListSql", slaveDsIdsqlMap.get(dsIdTemp));//dssql
                        // 执行，返回list
                        childList = lrBaseMapper.masterSelectList(slaveWhereParams);//执行dssql 获取参数值 get('factoryNameAlias')工厂名称别名
                        //将子表的结果接到masterResultList中（循环master结果中的list的每一个元素，对每个元素加上子表的list）
                        masterResult.put(dataserviceIdSlaveTableNameAlias.get(dsIdTemp), childList);//dssId对应表别名--对应值最终都传回前端
                    }
                }
            }
            resultData.put("data",masterResultList);//主表结果，最上面结构为主表结构，数组内部为子表数据，结构是状态结构
            resultData.put("current",pages);
            // The count is the total of the unpaged query, while current echoes the requested
            // page.
            resultData.put("count",masterResultListSize.size());
        }catch (Exception e){
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        }finally {
            dynamicDataSourceService.clearDataSourceType();
        }
        return new InvokeResponse(true, resultData);
    }

    /**
     * Collects the output ("01") configs of the master as columnId -> user-defined alias; when
     * none exist, OUTPUT_COLUMN_EMPTY is thrown because slave links could not be read from master
     * rows.
     */
    private void masterOutColumnIdName(List<TLrDataserviceAutoConfig> autoConfList, Map<String, String> columnIdNameMap) throws EngineException {

        // 校验自动配置参数
        for (TLrDataserviceAutoConfig autoConf : autoConfList) {
            if (!"01".equals(autoConf.getPutType())) {
                continue;
            }
            String columnId = autoConf.getColumnId();
            String userDefinedParam = autoConf.getColumnAliasDefined();
            columnIdNameMap.put(columnId, userDefinedParam);
        }
        if (columnIdNameMap.size() <= 0) {
            throw new EngineException(EngineExceptionEnum.OUTPUT_COLUMN_EMPTY);
        }
    }

    /**
     * For each input config of one slave whose column links to a master column, maps the slave's
     * dsId to that master column's output alias, e.g. relation {S1:M1} and outputs {M1:"orderId"}
     * give {DS2:"orderId"}. With several links the last one wins, and a link to a master column
     * that is not an output stores null.
     */
    private void dsIdMasterColumnAliasName(List<TLrDataserviceAutoConfig> autoConfList, Map<String, String> slaveColsMap, Map<String, String> dsIdMasterColumnAliasName, Map<String, String> masterParamNameMap) {
        //builds-----eg: {{"lkgx":"lrbf1"},{"lkgx2"："lrbf2"}}
        //eg: 1801:[{"colIdMaster":"lrbf1","colIdSlave":"lkgx"}],1802:[{"colIdMaster":"lrbf2","colIdSlave":"lkgx2"}]
        // 校验自动配置参数
        for (TLrDataserviceAutoConfig autoConf : autoConfList) {
            if (!"00".equals(autoConf.getPutType())) {
                continue;
            }
            String columnId = autoConf.getColumnId();//从表字段id
            String dataServiceId = autoConf.getDataserviceId();//从表dsId

            if (slaveColsMap.containsKey(columnId)) {
                // 从表字段和主表字段能对应上的放入dsixds相随之转
                // columnId从表字段id
                String masterColId = slaveColsMap.get(columnId);//主表字段是
                String masterParamName = masterParamNameMap.get(masterColId);//主表字段masterColId对应主表字段别名
                dsIdMasterColumnAliasName.put(dataServiceId, masterParamName);//从表dssId---主表字段别名
            }
        }
    }


    /**
     * Unpaged counterpart of masterSlavePageList with the same SQL assembly; it uses executeQuery
     * and perfectSqlList, so placeholders keep the plain #{key} form, and the master runs through
     * masterSelectList.
     */
    @Override
    public InvokeResponse masterSlaveList(Map<String, Object> params, String serviceId) throws EngineException {
        Map<String, Object> dataResult = Maps.newHashMap();
        List<Map<String, Object>> masterResultList = Lists.newArrayList();//设置全体结果为list
        // 获取此服务下的所有从表&主表数据服务
        List<TLrServiceDetailTable> details = getServiceDetailByServiceId(serviceId);
        Set<String> dataServiceIds = details.stream().map(TLrServiceDetailTable::getDataserviceId).collect(Collectors.toSet());
        //根据从表数据服务id获取从表配置信息
        List<TLrDataserviceAutoConfig> autoConfigs = getDataServiceAutoConfigs(serviceId, dataServiceIds);
        Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap = Maps.newHashMapWithExpectedSize(details.size());
        Map<String, String> tableIdDsIdMap = Maps.newHashMapWithExpectedSize(details.size());
        Map<String, TLrMetadataDetail> detailMap = getMetadataDetails(serviceId, autoConfigs, tableIdDsIdMap, dsAutoConfMap);//获取input列字段元数据
        // 解析参数编码
        for (TLrDataserviceAutoConfig auto : autoConfigs) {
            if("00".equals(auto.getPutType())){
                TLrMetadataDetail detailTemp = detailMap.get(auto.getColumnId());
                String userDefinedParam = auto.getColumnAliasDefined();
                preHandleDate(detailTemp,userDefinedParam,params);
            }
        }

        // 这里的dsTableNameMap tableIdDsIdMap 和下面的从表不一样，这里的在master-slave中三个接口可同用一个map
        // dsAutoConfMap 在获取从表下的元数据信息时还需要使用到
        Map<String, String> dsIdTableIdMap = getdsIdTableIdMap(tableIdDsIdMap);

        // 获取关联关系
        TLrServiceDetailTable detail = details.get(0);
        String masterTabeldataServiceId = detail.getDataserviceId();//获取主表主数据服务id
        Map<String, String> masterColumnIdNameAliasMap = Maps.newHashMapWithExpectedSize(2);
        //传入主表insame的dataAutoConfig,主表字段id--字段别名
        masterOutColumnIdName(dsAutoConfMap.get(masterTabeldataServiceId), masterColumnIdNameAliasMap);

        // 获取主表数据服务信息
        TLrDataserviceConfigurationTable dataService = lrDataServiceMapper.selectTLrDataserviceConfigrationTableById(masterTabeldataServiceId);

        TLrDataServiceSql masterSql = serviceSqlMapper.selectByDataServiceId(masterTabeldataServiceId);//获取sql模型表sql
        String configSql = masterSql.getDataServiceSql();
        String whereSql = "";
        String constraintSql = "";
        if (configSql.toLowerCase().contains("group by"))
        {
            constraintSql = configSql.substring(configSql.toLowerCase().indexOf("group by"));
            configSql = configSql.substring(0,configSql.toLowerCase().indexOf("group by"));
        }
        else if (configSql.toLowerCase().contains("order by"))
        {
            constraintSql = configSql.substring(configSql.toLowerCase().indexOf("order by"));
            configSql = configSql.substring(0,configSql.toLowerCase().indexOf("order by"));
        }
        if (configSql.contains(" WHERE ")){
            configSql = configSql.substring(0,configSql.lastIndexOf(" WHERE "));
        }
        if(!StringUtils.isEmpty(masterSql.getWhereChildren())){
            List<InputColumnVO> inputColumnVOList = JSONArray.parseArray(masterSql.getWhereChildren(), InputColumnVO.class);//获取动态参数
            whereSql = OracleQueryConditionUtil.dynamicWhereSql(inputColumnVOList, params);
        }

        String querySql = configSql + " " + whereSql +" "+ constraintSql;

        // Unlike executeQueryPage, output configs are considered too, and the generated foreach
        // lists have no lr. prefix.
        executeQuery(params, autoConfigs);

        // 从表信息列表
        String modelId=dataService.getModelId();
        List<TLrTableRelationship> relationships=relationshipMapper.selectTLrTableRelationshipListByModelId(modelId);
        Map<String,Map<String, String>> relMap=getTableRelMap(serviceId,dataService.getModelId(),relationships);
        // 按照一对多挑选出关系
        List<TLrTableRelationship> relationshipsmult = relationships.stream().filter(r -> r.getRelationType() == 2).collect(Collectors.toList());
        Map<String, String> dataserviceIdSlaveTableNameAlias = Maps.newHashMap();
        if (!CollectionUtils.isEmpty(relationshipsmult)) {
            //key:从表id   vlaues:对应的dataserviceId存储的是TLrTableRelationship对象,要用的是TLrTableRelationship对象内的别名属性
            Map<String, TLrTableRelationship> slaveTableIdShipMap = relationshipsmult.stream().collect(
                    Collectors.toMap(TLrTableRelationship::getSlaveTableId, Function.identity()));
            //遍历获取该数据服务下的所有表
            tableIdDsIdMap.forEach((key, value) -> {//id(表)  dataserviceId
                if (slaveTableIdShipMap.containsKey(key)) {
                    //dataserviceId(从表)  tableNameAlias(从表)
                    dataserviceIdSlaveTableNameAlias.put(value, slaveTableIdShipMap.get(key).getTableNamesAlias());
                }
            });
        }
        // 获得从表sql
        Map<String, String> slaveDsIdsqlMap = Maps.newHashMap();
        //从表dsid-----主表对应字段别名
        Map<String, String> dsIdMasterColumnAliasName = Maps.newHashMap();
        //关联了从表入masterColumnIdNameAliasMap--masterColumnId
        for(TLrServiceDetailTable detailRow : details) {
            String dataserviceId = detailRow.getDataserviceId();//获取dataserviceId
            String sql = getSqlByDetailId(dataserviceId);
            if (dataserviceIdSlaveTableNameAlias.containsKey(dataserviceId)) {
                //如果是从表dsId
                slaveDsIdsqlMap.put(dataserviceId, sql);
                //获取从表下的tableid
                String tableId = dsIdTableIdMap.get(dataserviceId);
                //获取串联主表的字段别名 dsIdMasterColumnAliasName
                dsIdMasterColumnAliasName(dsAutoConfMap.get(dataserviceId), relMap.get(tableId), dsIdMasterColumnAliasName, masterColumnIdNameAliasMap);
            }
        }
        Map<String, TLrDatasourceTable> dataSourceMap=getDataSources();
        TLrDatasourceTable dataSource=dataSourceMap.get(dataService.getDatasourceId());//获取数据源信息
        try {
            dynamicDataSourceService.switchDataSource(dataSource);
            // Only the foreach_ placeholders are replaced; every other #{key} is left as written.
            querySql = perfectSqlList(querySql, params);//设置sql
            params.put("selectListSql", querySql);//dssql
            //执行父表查询返回结果masterResultList
            masterResultList = lrBaseMapper.masterSelectList(params);
            //如果有从表
            if (slaveDsIdsqlMap.size() > 0 && masterResultList.size() > 0) {
                // 循环master 最外层list过程省略，从表结果为空时，最外层仍然有一条但从表数据项为空
                // 不考虑N对多 多表情况
                for (Map<String, Object> masterResult : masterResultList) {

                    Map<String, Object> slaveWhereParams = Maps.newHashMap();//一次性传给子表的参数，后续用子数据查询参数
                    // 存放多个子表的查询数据list
                    List<Map<String, Object>> childList = Lists.newArrayList();
                    // 准备子表sql和数据param
                    for (String dsIdTemp : slaveDsIdsqlMap.keySet()) {//先取从表dssId
                        String masterColumnAliasName = dsIdMasterColumnAliasName.get(dsIdTemp);//从表主表字段别名
                        Object masterColumnValue = masterResult.get(masterColumnAliasName);//主表字段值
                        slaveWhereParams.put(masterColumnAliasName, masterColumnValue);//主表别名和值放入params，其他信息无影响
                        //params中还原sql
                        slaveWhereParams.put("selectListSql", slaveDsIdsqlMap.get(dsIdTemp));//dssql
                        // 执行，返回list
                        childList = lrBaseMapper.masterSelectList(slaveWhereParams);//执行dssql 获取参数值 get('factoryNameAlias')工厂名称别名
                        //将子表的结果接到masterResultList中（循环master结果中的list的每一个元素，对每个元素加上子表的list）
                        masterResult.put(dataserviceIdSlaveTableNameAlias.get(dsIdTemp), childList);//dssId对应表别名--对应值最终都传回前端
                    }
                }
            }
            //将其统一放入一个data中
            dataResult.put("data", masterResultList);//主表结果，最上面结构为主表结构，数组内部为子表数据，结构是状态结构
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
        return new InvokeResponse(true, dataResult);
    }



    /**
     * Paged listing for SQL templates containing ${WHERE}: the token is replaced instead of the
     * statement being cut, and userIdLR puts the current user id into params for the SQL. The
     * count returned is the size of this page only.
     */
    @Override
    public InvokeResponse masterSlavePageProceList(Map<String, Object> params, String serviceId) throws EngineException {
        // Set first, so the id is in params before the where builder and the SQL rewriting read
        // params.
        params.put("userIdLR", IdAcquisitionUtil.getCurrentUserId());

        Map<String, Object> resultData = Maps.newHashMap();
        List<Map<String, Object>> masterResultList = Lists.newArrayList();

        // 获取此服务下的所有从表&主表数据服务
        List<TLrServiceDetailTable> details = getServiceDetailByServiceId(serviceId);
        Set<String> dataServiceIds = details.stream().map(TLrServiceDetailTable::getDataserviceId).collect(Collectors.toSet());
        //根据从表数据服务id获取从表配置信息
        List<TLrDataserviceAutoConfig> autoConfigs = getDataServiceAutoConfigs(serviceId, dataServiceIds);


        Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap = Maps.newHashMapWithExpectedSize(details.size());
        Map<String, String> tableIdDsIdMap = Maps.newHashMapWithExpectedSize(details.size());
        Map<String, TLrMetadataDetail> detailMap = getMetadataDetails(serviceId, autoConfigs, tableIdDsIdMap, dsAutoConfMap);//获取input列字段元数据
        // 解析参数编码

        for (TLrDataserviceAutoConfig auto : autoConfigs) {
            if("00".equals(auto.getPutType())){
                TLrMetadataDetail detailTemp = detailMap.get(auto.getColumnId());
                String userDefinedParam = auto.getColumnAliasDefined();
                preHandleDate(detailTemp,userDefinedParam,params);
            }
        }

        Map<String, String> dsIdTableIdMap = getdsIdTableIdMap(tableIdDsIdMap);

        // 获取关联关系
        TLrServiceDetailTable detail = details.get(0);
        String masterTabeldataServiceId = detail.getDataserviceId();
        Map<String, String> masterColumnIdNameAliasMap = Maps.newHashMapWithExpectedSize(2);
        //传入主表insame的dataAutoConfig,主表字段id--字段别名
        masterOutColumnIdName(dsAutoConfMap.get(masterTabeldataServiceId), masterColumnIdNameAliasMap);


        // 获取主表数据服务信息
        TLrDataserviceConfigurationTable dataService = lrDataServiceMapper.selectTLrDataserviceConfigrationTableById(masterTabeldataServiceId);

        TLrDataServiceSql masterSql = serviceSqlMapper.selectByDataServiceId(masterTabeldataServiceId);//获取sql模型表sql
        String configSql = masterSql.getDataServiceSql();
        String whereSql = "";
        if(!StringUtils.isEmpty(masterSql.getWhereChildren())){
            List<InputColumnVO> inputColumnVOList = JSONArray.parseArray(masterSql.getWhereChildren(), InputColumnVO.class);//获取动态参数
            whereSql = OracleQueryConditionUtil.dynamicWhereSql(inputColumnVOList, params);
        }

        // With no dynamic conditions, "${WHERE}" becomes plain "WHERE", so the template text after
        // the token must itself be a condition; otherwise it becomes whereSql + " AND ". E.g. "...
        // ${WHERE} flag=1" gives "... WHERE flag=1", or "... <whereSql> AND  flag=1"; every
        // occurrence of the token is replaced.
        String querySql;
        //判断条件是否为空,如果是空不需要拼接AND关键字
        if("".equalsIgnoreCase(whereSql.trim())){
            querySql=configSql.replace("${WHERE}", "WHERE");
        }else{
            querySql=configSql.replace("${WHERE}", whereSql+" AND ");
        }

        //判断能否正确参数入参
        executeQueryPage(params, autoConfigs, Sets.newHashSet(masterTabeldataServiceId));
        // 从表信息列表
        String modelId=dataService.getModelId();
        List<TLrTableRelationship> relationships=relationshipMapper.selectTLrTableRelationshipListByModelId(modelId);
        Map<String,Map<String, String>> relMap=getTableRelMap(serviceId,dataService.getModelId(),relationships);

        // 按照一对多挑选出关系
        List<TLrTableRelationship> relationshipsmult = relationships.stream().filter(r -> r.getRelationType() == 2).collect(Collectors.toList());


        Map<String, String> dataserviceIdSlaveTableNameAlias = Maps.newHashMap();
        if (!CollectionUtils.isEmpty(relationshipsmult)) {
            Map<String, TLrTableRelationship> slaveTableIdShipMap = relationshipsmult.stream().collect(
                    Collectors.toMap(TLrTableRelationship::getSlaveTableId, Function.identity()));

            tableIdDsIdMap.forEach((key, value) -> {
                if (slaveTableIdShipMap.containsKey(key)) {
                    dataserviceIdSlaveTableNameAlias.put(value, slaveTableIdShipMap.get(key).getTableNamesAlias());
                }
            });
        }



        // 获得从表sql

        Map<String, String> slaveDsIdsqlMap = Maps.newHashMap();
        //从表dsid-----主表对应字段别名
        Map<String, String> dsIdMasterColumnAliasName = Maps.newHashMap();

        for(TLrServiceDetailTable detailRow : details) {
            String dataserviceId = detailRow.getDataserviceId();
            String sql = getSqlByDetailId(dataserviceId);
            if (dataserviceIdSlaveTableNameAlias.containsKey(dataserviceId)) {
                slaveDsIdsqlMap.put(dataserviceId, sql);
                String tableId = dsIdTableIdMap.get(dataserviceId);
                dsIdMasterColumnAliasName(dsAutoConfMap.get(dataserviceId), relMap.get(tableId), dsIdMasterColumnAliasName, masterColumnIdNameAliasMap);

            }
        }
        //分页list
        Page page = new Page();
        long pages = params.get("current") != null ? (int) params.get("current") : 1;// 当前页
        long size = params.get("size") != null ? (int) params.get("size") : 50;// 每页条数
        page.setCurrent(pages);//设置当前页
        page.setSize(size);//设置每页条数
        //切换数据库并执行操作
        Map<String, TLrDatasourceTable> dataSourceMap=getDataSources();
        TLrDatasourceTable dataSource=dataSourceMap.get(dataService.getDatasourceId());//获取数据源信息
        try{
            dynamicDataSourceService.switchDataSource(dataSource);
            querySql=perfectSql(querySql,params);
            params.put("selectListPage",querySql);
            //执行父表查询返回结果masterResultList
            masterResultList = lrBaseMapper.selectListPage(page,params);

            if (slaveDsIdsqlMap.size() > 0 && masterResultList.size() > 0) {
                // 循环master 最外层list过程省略，从表结果为空时，最外层仍然有一条但从表数据项为空
                // 不考虑N对多 多表情况
                for (Map<String, Object> masterResult : masterResultList) {

                    Map<String, Object> slaveWhereParams = Maps.newHashMap();//一次性传给子表的参数，后续用子数据查询参数
                    // 存放多个子表的查询数据list
                    List<Map<String, Object>> childList = Lists.newArrayList();
                    // 准备子表sql和数据param
                    for (String dsIdTemp : slaveDsIdsqlMap.keySet()) {//先取从表dssId
                        String masterColumnAliasName = dsIdMasterColumnAliasName.get(dsIdTemp);//从表主表字段别名
                        Object masterColumnValue = masterResult.get(masterColumnAliasName);//主表字段值
                        slaveWhereParams.put(masterColumnAliasName, masterColumnValue);//主表别名和值放入params，其他信息无影响
                        //params中还原sql
                        slaveWhereParams.put("selectListSql", slaveDsIdsqlMap.get(dsIdTemp));//dssql
                        // 执行，返回list
                        childList = lrBaseMapper.masterSelectList(slaveWhereParams);//执行dssql 获取参数值 get('factoryNameAlias')工厂名称别名
                        //将子表的结果接到masterResultList中（循环master结果中的list的每一个元素，对每个元素加上子表的list）
                        masterResult.put(dataserviceIdSlaveTableNameAlias.get(dsIdTemp), childList);//dssId对应表别名--对应值最终都传回前端
                    }

                }
            }
            resultData.put("data",masterResultList);//主表结果，内部有列表套从表子表
            resultData.put("current",pages);
            // Unlike masterSlavePageList, count is the number of rows on this page, not the total
            // of an unpaged query.
            resultData.put("count",masterResultList.size());
        }catch (Exception e){
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        }finally {
            dynamicDataSourceService.clearDataSourceType();
        }


        return new InvokeResponse(true, resultData);
    }



    /**
     * Unpaged template listing: the same ${WHERE} replacement as masterSlavePageProceList, with
     * the foreach handling of masterSlaveList and userIdLR added to params.
     */
    @Override
    public InvokeResponse masterSlaveProceList(Map<String, Object> params, String serviceId) throws EngineException {
        //将参数放入代判断登录
        params.put("userIdLR", IdAcquisitionUtil.getCurrentUserId());

        Map<String, Object> dataResult = Maps.newHashMap();
        List<Map<String, Object>> masterResultList = Lists.newArrayList();//设置全体结果为list

        // 获取此服务下的所有从表&主表数据服务
        List<TLrServiceDetailTable> details = getServiceDetailByServiceId(serviceId);
        Set<String> dataServiceIds = details.stream().map(TLrServiceDetailTable::getDataserviceId).collect(Collectors.toSet());
        //根据从表数据服务id获取从表配置信息
        List<TLrDataserviceAutoConfig> autoConfigs = getDataServiceAutoConfigs(serviceId, dataServiceIds);


        Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap = Maps.newHashMapWithExpectedSize(details.size());

        Map<String, String> tableIdDsIdMap = Maps.newHashMapWithExpectedSize(details.size());
        Map<String, TLrMetadataDetail> detailMap = getMetadataDetails(serviceId, autoConfigs, tableIdDsIdMap, dsAutoConfMap);//获取input列字段元数据
        // 解析参数编码

        for (TLrDataserviceAutoConfig auto : autoConfigs) {
            if("00".equals(auto.getPutType())){
                TLrMetadataDetail detailTemp = detailMap.get(auto.getColumnId());
                String userDefinedParam = auto.getColumnAliasDefined();
                preHandleDate(detailTemp,userDefinedParam,params);
            }
        }

        // 这里的dsTableNameMap tableIdDsIdMap 和下面的从表不一样，这里的在master-slave中三个接口可同用一个map
        // dsAutoConfMap 在获取从表下的元数据信息时还需要使用到
        Map<String, String> dsIdTableIdMap = getdsIdTableIdMap(tableIdDsIdMap);

        // 获取关联关系
        TLrServiceDetailTable detail = details.get(0);
        String masterTabeldataServiceId = detail.getDataserviceId();//获取主表主数据服务id
        Map<String, String> masterColumnIdNameAliasMap = Maps.newHashMapWithExpectedSize(2);
        //传入主表insame的dataAutoConfig,主表字段id--字段别名
        masterOutColumnIdName(dsAutoConfMap.get(masterTabeldataServiceId), masterColumnIdNameAliasMap);

        // 获取主表数据服务信息
        TLrDataserviceConfigurationTable dataService = lrDataServiceMapper.selectTLrDataserviceConfigrationTableById(masterTabeldataServiceId);


        TLrDataServiceSql masterSql = serviceSqlMapper.selectByDataServiceId(masterTabeldataServiceId);//获取sql模型表sql
        String configSql = masterSql.getDataServiceSql();
        //存储过程动态了,只能拼接,获取固定SQL前段
        String whereSql = "";
        if(!StringUtils.isEmpty(masterSql.getWhereChildren())){
            List<InputColumnVO> inputColumnVOList = JSONArray.parseArray(masterSql.getWhereChildren(), InputColumnVO.class);//获取动态参数
            whereSql = OracleQueryConditionUtil.dynamicWhereSql(inputColumnVOList, params);
        }

        // Built by replacing the ${WHERE} token, as in the paged template variant.
        String querySql;
        //判断条件是否为空,如果是空不需要拼接AND关键字
        if("".equalsIgnoreCase(whereSql.trim())){
            querySql=configSql.replace("${WHERE}", "WHERE");
        }else{
            querySql=configSql.replace("${WHERE}", whereSql+" AND ");
        }

        //判断能否正确参数入参
        executeQuery(params, autoConfigs);
        // 从表信息列表
        String modelId=dataService.getModelId();
        List<TLrTableRelationship> relationships=relationshipMapper.selectTLrTableRelationshipListByModelId(modelId);
        Map<String,Map<String, String>> relMap=getTableRelMap(serviceId,dataService.getModelId(),relationships);

        // 按照一对多挑选出关系
        List<TLrTableRelationship> relationshipsmult = relationships.stream().filter(r -> r.getRelationType() == 2).collect(Collectors.toList());


        Map<String, String> dataserviceIdSlaveTableNameAlias = Maps.newHashMap();
        if (!CollectionUtils.isEmpty(relationshipsmult)) {
            //key:从表id   vlaues:对应的dataserviceId存储的是TLrTableRelationship对象,要用的是TLrTableRelationship对象内的别名属性
            Map<String, TLrTableRelationship> slaveTableIdShipMap = relationshipsmult.stream().collect(
                    Collectors.toMap(TLrTableRelationship::getSlaveTableId, Function.identity()));
            //遍历获取该数据服务下的所有表
            tableIdDsIdMap.forEach((key, value) -> {//id(表)  dataserviceId
                if (slaveTableIdShipMap.containsKey(key)) {
                    //dataserviceId(从表)  tableNameAlias(从表)
                    dataserviceIdSlaveTableNameAlias.put(value, slaveTableIdShipMap.get(key).getTableNamesAlias());
                }
            });
        }

        // 获得从表sql

        Map<String, String> slaveDsIdsqlMap = Maps.newHashMap();
        //从表dsid-----主表对应字段别名
        Map<String, String> dsIdMasterColumnAliasName = Maps.newHashMap();
        for(TLrServiceDetailTable detailRow : details) {
            String dataserviceId = detailRow.getDataserviceId();//获取dataserviceId
            String sql = getSqlByDetailId(dataserviceId);//通过dataserviceId获取sqlId表,sql字段
            if (dataserviceIdSlaveTableNameAlias.containsKey(dataserviceId)) {
                //如果是从表dsId
                slaveDsIdsqlMap.put(dataserviceId, sql);
                //获取从表下的tableid
                String tableId = dsIdTableIdMap.get(dataserviceId);
                //获取串联主表的字段别名 dsIdMasterColumnAliasName
                //dsIdMasterColumnAliasName(dataserviceId的auto表，relation对象{21lkgx=lrbf2},含义,从表---字段---主表字段id-----主表字段别名(eg{1801:{lkgx:lrbf1}})dsId--masterAlias，function)
                dsIdMasterColumnAliasName(dsAutoConfMap.get(dataserviceId), relMap.get(tableId), dsIdMasterColumnAliasName, masterColumnIdNameAliasMap);

            }
        }

        //切换数据库并执行操作
        Map<String, TLrDatasourceTable> dataSourceMap=getDataSources();
        TLrDatasourceTable dataSource=dataSourceMap.get(dataService.getDatasourceId());//获取数据源信息
        try {
            dynamicDataSourceService.switchDataSource(dataSource);

            // Only foreach_ placeholders are substituted, so userIdLR and the other params keep
            // their plain #{key} placeholders.
            querySql=perfectSqlList(querySql,params);//设置sql
            params.put("selectListSql",querySql);//dssql
            //执行父表查询返回结果masterResultList
            masterResultList = lrBaseMapper.masterSelectList(params);

            if (slaveDsIdsqlMap.size() > 0 && masterResultList.size() > 0) {
                // 循环master 最外层list过程省略，从表结果为空时，最外层仍然有一条但从表数据项为空
                // 不考虑N对多 多表情况
                for (Map<String, Object> masterResult : masterResultList) {

                    Map<String, Object> slaveWhereParams = Maps.newHashMap();//一次性传给子表的参数，后续用子数据查询参数
                    // 存放多个子表的查询数据list
                    List<Map<String, Object>> childList = Lists.newArrayList();
                    // 准备子表sql和数据param
                    for (String dsIdTemp : slaveDsIdsqlMap.keySet()) {//先取从表dssId
                        String masterColumnAliasName = dsIdMasterColumnAliasName.get(dsIdTemp);//从表主表字段别名
                        Object masterColumnValue = masterResult.get(masterColumnAliasName);//主表字段值
                        slaveWhereParams.put(masterColumnAliasName, masterColumnValue);//主表别名和值放入params，其他信息无影响
                        //params中还原sql
                        slaveWhereParams.put("selectListSql", slaveDsIdsqlMap.get(dsIdTemp));//dssql
                        // 执行，返回list
                        childList = lrBaseMapper.masterSelectList(slaveWhereParams);//执行dssql 获取参数值 get('factoryNameAlias')工厂名称别名
                        //将子表的结果接到masterResultList中（循环master结果中的list的每一个元素，对每个元素加上子表的list）
                        masterResult.put(dataserviceIdSlaveTableNameAlias.get(dsIdTemp), childList);//dssId对应表别名--对应值最终都传回前端
                    }

                }
            }
            //将其统一放入一个data中
            dataResult.put("data", masterResultList);//主表结果，最上面结构为主表结构，数组内部为子表数据，结构是状态结构
        }catch (Exception e){
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        }finally {
            dynamicDataSourceService.clearDataSourceType();
        }

        return new InvokeResponse(true, dataResult);
    }



    /**
     * Like edit, but the master goes through validateSaveOrUpdateMasterParams, which loads
     * condition metadata from the mappers and puts every non-condition column into params; the
     * response body is whatever executeSaveOrUpdateMasterSlave returns.
     */
    @Override
    public InvokeResponse saveOrUpdateMasterSlave(Map<String, Object> params, String serviceId) throws EngineException {
        List<TLrServiceDetailTable> details = getServiceDetailByServiceId(serviceId);
        Set<String> dataServiceIds = details.stream().map(TLrServiceDetailTable::getDataserviceId).collect(Collectors.toSet());
        List<TLrDataserviceAutoConfig> autoConfigs = getDataServiceAutoConfigs(serviceId, dataServiceIds);//LR_DATASERVICE_AUTOCONFIG_TABLE
        TLrServiceDetailTable detail = details.get(0);
        String masterTabeldataServiceId = detail.getDataserviceId();
        Map<String, String> tableIdDsIdMap = Maps.newHashMapWithExpectedSize(details.size());
        Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap = Maps.newHashMapWithExpectedSize(details.size());
        // Live view of dsAutoConfMap's keys, filled by getMetadataDetails on the next line.
        Set<String> dataserviceIdAll = dsAutoConfMap.keySet();
        Map<String, TLrMetadataDetail> detailMap = getMetadataDetails(serviceId, autoConfigs, tableIdDsIdMap, dsAutoConfMap);
        Map<String, String> dsTableNameMap = getDetailMetadataMap(serviceId, tableIdDsIdMap);//table_name(表名)<------>detailId
        Map<String, String> dsIdTableIdMap = getdsIdTableIdMap(tableIdDsIdMap);
        String tableName = dsTableNameMap.get(masterTabeldataServiceId);
        Map<String, TLrMetadataDetail> setsColumnMap = Maps.newHashMap();
        Map<String, TLrMetadataDetail> conditionsColumnMap = Maps.newHashMap();
        Map<String, String> columnIdNameMap = Maps.newHashMapWithExpectedSize(2);

        // Has no minimum-key or non-condition-presence checks; absent set columns are sent as "".
        validateSaveOrUpdateMasterParams(params, dsAutoConfMap.get(masterTabeldataServiceId), detailMap, conditionsColumnMap, setsColumnMap, columnIdNameMap);
        TLrDataserviceConfigurationTable dataService = lrDataServiceMapper.selectTLrDataserviceConfigrationTableById(masterTabeldataServiceId);
        String modelId = dataService.getModelId();
        List<TLrTableRelationship> relationships = relationshipMapper.selectTLrTableRelationshipListByModelId(modelId);
        Map<String, Map<String, String>> relMap = getTableRelMap(serviceId, dataService.getModelId(), relationships);
        List<TLrTableRelationship> relationshipsSingle = relationships.stream().filter(r -> r.getRelationType() == 1).collect(Collectors.toList());
        Map<String, TLrMetadataDetail> dsIdMetadetailSingle = Maps.newHashMap();//dsId----元数据信息
        Set<String> dataserviceIdsSingle = Sets.newHashSet();//存储正常向下流转的从表dataserviceId
        if (!CollectionUtils.isEmpty(relationshipsSingle)) {
            Set<String> slavetableIdSingle = relationshipsSingle.stream().map(TLrTableRelationship::getSlaveTableId).collect(Collectors.toSet());
            tableIdDsIdMap.forEach((key, value) -> {
                if (slavetableIdSingle.contains(key)) {
                    //key表id
                    dataserviceIdsSingle.add(value);
                }
            });
            for (String dsid : dataserviceIdsSingle) {
                String tableId = dsIdTableIdMap.get(dsid);
                String tableNamesingle = dsTableNameMap.get(dsid);
                //这里先不存master的元数据信息
                validateEditSingleSlaveParams(dsAutoConfMap.get(dsid), detailMap, params, columnIdNameMap, relMap.get(tableId), dsid, dsIdMetadetailSingle, tableNamesingle);
            }
        }
        List<TLrTableRelationship> relationshipsmult = relationships.stream().filter(r -> r.getRelationType() == 2).collect(Collectors.toList());
        Map<String, String> columnParamNameMap = Maps.newHashMap();
        Map<String, String> dataserviceIdSlaveTableNameAlias = Maps.newHashMap();//dsid(从表)----tableNamesAlias(从表名称别名)
        Set<String> dataserviceIdsSlave = Sets.newHashSet();//存储正常向下流转的从表dataserviceId
        Map<String, TLrMetadataDetail> dsIdMetadetailMutl = Maps.newHashMap();//dsId----元数据信息
        if (!CollectionUtils.isEmpty(relationshipsmult)) {
            Map<String, TLrTableRelationship> slaveTableIdShipMap = relationshipsmult.stream()
                    .collect(Collectors.toMap(TLrTableRelationship::getSlaveTableId, Function.identity()));
            tableIdDsIdMap.forEach((key, value) -> {
                if (slaveTableIdShipMap.containsKey(key)) {
                    dataserviceIdSlaveTableNameAlias.put(value, slaveTableIdShipMap.get(key).getTableNamesAlias());
                }
            });
            for (String dsIdmult : dataserviceIdSlaveTableNameAlias.keySet()) {
                dataserviceIdsSlave.add(dsIdmult);
                String tableId = dsIdTableIdMap.get(dsIdmult);
                String tableNamemult = dsTableNameMap.get(dsIdmult);//从表tablename
                String slaveTableNameAlias = dataserviceIdSlaveTableNameAlias.get(dsIdmult);
                List<Map<String, Object>> dataList = (List<Map<String, Object>>) params.get(slaveTableNameAlias);
                validateEditSlaveMutlParams(dataList, dsAutoConfMap.get(dsIdmult), detailMap, columnParamNameMap, params, columnIdNameMap, relMap.get(tableId), dsIdmult, tableNamemult, dsIdMetadetailMutl);
                params.put(slaveTableNameAlias, dataList);
            }
        }
        //根据dataserviceId查询columnType
        Map<String, String> columnIdColumnTypeMap = getcolumnIdColumnTypeMapBydataserviceIds(serviceId, dataserviceIdAll, dsAutoConfMap);

        //先获取所有sql放到map中
        Map<String, String> dsIdsqlMap = new HashMap<>();
        for(TLrServiceDetailTable detailRow : details) {
            String dataserviceId = detailRow.getDataserviceId();//获取dataserviceId
            String sql = getSqlByDetailId(dataserviceId);//获取sql
            // 组装
            dsIdsqlMap.put(dataserviceId, sql);
        }
        // 切换数据库并执行操作

        Map<String, TLrDatasourceTable> dataSourceMap = getDataSources();
        TLrDatasourceTable dataSource = dataSourceMap.get(dataService.getDatasourceId());//获取数据源信息
        // Assigned only when the call succeeds; a failure throws, so a null body can only come
        // from the transactional service itself.
        Object masterID=null;
        try {
            dynamicDataSourceService.switchDataSource(dataSource);
            masterID = transactionalExecuteService.executeSaveOrUpdateMasterSlave(masterTabeldataServiceId, tableName, params, dataserviceIdsSingle, dataserviceIdSlaveTableNameAlias, dsAutoConfMap, columnIdColumnTypeMap, setsColumnMap, conditionsColumnMap, dsIdMetadetailSingle, dsIdMetadetailMutl,dsIdsqlMap);
        }catch (Exception e){
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        }finally {
            dynamicDataSourceService.clearDataSourceType();
        }
        return new InvokeResponse(true, masterID);
    }

    //一对多  edit
    private void validateEditSlaveMutlParams(List<Map<String, Object>> paramList, List<TLrDataserviceAutoConfig> autoConfList, Map<String, TLrMetadataDetail> detailMap, Map<String, String> columnParamNameMap, Map<String, Object> masterParams, Map<String, String> masterParamNameMap, Map<String, String> slaveColsMap, String dsId, String tableName, Map<String, TLrMetadataDetail> dsIdMetadetailMutl) throws EngineException {
        // Type-2 slave completion for edit: slaveLinkDetail starts with the slave table name and
        // picks up the linked slave column and master param name. It is registered under dsId for
        // each input config, even when the row list is empty, so the update always receives at
        // least the table name.
        TLrMetadataDetail slaveLinkDetail = new TLrMetadataDetail();
        slaveLinkDetail.setTableName(tableName);
        // 校验自动配置参数
        for (TLrDataserviceAutoConfig autoConf : autoConfList) {
            if (!"00".equals(autoConf.getPutType())) {
                // 如果不是输入项，可以直接忽略
                return;
            }
            String columnId = autoConf.getColumnId();
            TLrMetadataDetail detail = detailMap.get(columnId);
            String userDefinedParam = autoConf.getColumnAliasDefined();
            columnParamNameMap.put(autoConf.getColumnAlias(), detail.getColumnName());
            // 直接放入columnName,别名肯定有，且从表字段和别名不一样
            String masterColId = slaveColsMap.get(columnId);
            String masterParamName = masterParamNameMap.get(masterColId);
            // A missing or blank master param name leaves the link fields as they are, so an
            // unlinked column does not erase an earlier link.
            if (masterParamName != null && !"".equals(masterParamName.trim()) ) {
                slaveLinkDetail.setColumnName(detail.getColumnName());//从表字段名
                slaveLinkDetail.setColumnNameAlias(masterParamName);//主表参数名
            }
            // The same object is put on each pass, so later link assignments show through the map
            // entry.
            dsIdMetadetailMutl.put(dsId, slaveLinkDetail);
            if (CollectionUtils.isEmpty(paramList)) {continue;}
            for(Map<String, Object> params:paramList){
                //如果params中不包含,或者包含的值为null或""空字符串,赋值""
                //当没有传递slave表中的,若主表传递了也不会进入,则为""
                if (!params.containsKey(userDefinedParam) || null == params.get(userDefinedParam)|| "".equals(params.get(userDefinedParam).toString().trim())) {
                    params.put(userDefinedParam, "");
                }
                preHandleDate(detail, userDefinedParam, params);
                // 如果是主键，则生成COLUMN_ID中的值替换入参列表中的值
                if (null != detail.getIsPk() && detail.getIsPk() == 1) {
                    //当没有传递slave主键,如果主表传递了主键
                    Object customIdslave = IdGenerateUtils.getId();
                    if(null != params.get(userDefinedParam) && !"".equals(String.valueOf(params.get(userDefinedParam)).trim())){
                        customIdslave=params.get(userDefinedParam);
                    }
                    params.put(userDefinedParam, customIdslave);
                }
                // 如果params中的column_id和从表（就是下面传递过来的主键）id相等，就用主键code替换此params的对应的值
                //当有多个相同key对应字段时,只传递一个,其他key对应字段会被免除
                if (slaveColsMap.containsKey(columnId)) {
                    // Here masterParamName came from slaveColsMap above; the master value is
                    // stored under getColumnAlias(), not the user-defined name.
                    params.put(autoConf.getColumnAlias(), masterParams.get(masterParamName));
                }
            }

        }

    }

    /**
     * Types containing DATE or TIME after upper-casing (so TIMESTAMP too) turn a non-empty string
     * into a Date via DateUtils; a null value is left as it is. For types in
     * LRConstants.detail_type, a whitespace-only String collapses to "", e.g. "   " becomes "".
     * detail must be non-null, and detailMap holds input columns only.
     */
    private static void preHandleDate(TLrMetadataDetail detail, String userDefinedParam, Map<String, Object> params) throws EngineException {

        if ((detail.getColumnType().toUpperCase().contains("DATE") || detail.getColumnType().toUpperCase().contains("TIME")) && params.get(userDefinedParam) != null) {
            String paramValue=params.get(userDefinedParam).toString();
            if(StringUtils.isNotEmpty(paramValue)){
                Date date = DateUtils.convertStringToDate(paramValue);
                params.put(userDefinedParam, date);
            }
        }
        //如果是字符类型,空白字符串统一为""
        if(LRConstants.detail_type.contains(detail.getColumnType().toUpperCase())){
            // 如果params中包含,判断变量是否为字符串且""空字符串,赋值""
            if (params.containsKey(userDefinedParam) && params.get(userDefinedParam)instanceof String && "".equals(String.valueOf(params.get(userDefinedParam)).trim())) {
                params.put(userDefinedParam, "");
            }
        }
    }

    /**
     * Edit needs at least two keys and at least one non-condition param present. E.g. conditions
     * {id} and others {name, age}: {id:1, name:"x"} gives setsColumnMap {name}, while {id:1,
     * foo:2} passes the size check but fails the intersection check.
     */
    private void validateEditMasterParams(Map<String, Object> params,  List<TLrDataserviceAutoConfig> autoConfigs, Map<String, TLrMetadataDetail> detailMap, Map<String, TLrMetadataDetail> conditionsMap, Map<String, TLrMetadataDetail> setsColumnMap, Map<String, String> columnIdNameMap) throws EngineException {
        if (CollectionUtils.isEmpty(params)) {
            int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
            String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "参数不能为空";
            throw new EngineException(code, message);
        }
        // 更新的时候参数不能只有一个
        if (params.size() == 1) {
            // A single key can only be a condition or a value, never both, so it is refused.
            int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
            String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "参数不能只有一个";
            throw new EngineException(code, message);
        }
        // 1. params的数量是否合法
        // 获取条件参数需要的值和非条件参数需要的值
        // 1.1 获取到values中非"conditions"的入参，如果为空，则为不合法
        Set<String> otherParams = Sets.newHashSet();
        Map<String, String> paramColumnMap = Maps.newHashMap();
        for (TLrDataserviceAutoConfig autoConf : autoConfigs) {
            // columnAlias userDefinedName是用户可以使用的参数别名
            String userDefinedName = autoConf.getColumnAliasDefined();

            // inputWhere "00" marks a condition column; its key must exist in params, even with a
            // null value.
            if ("00".equals(autoConf.getInputWhere())) {
                // 如果是条件属性
                // 1.2 如果非针对条件参数，条件参数的值需要存在。(检查input中条件参数是否在params中)
                if (!params.containsKey(userDefinedName)) {
                    int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
                    String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() +userDefinedName+ "不能为空";
                    throw new EngineException(code, message);
                }
                conditionsMap.put(userDefinedName, detailMap.get(autoConf.getColumnId()));
            } else {
                // 如果不是条件类
                // 1.1 放入Set对象,之后会跟params的keySet做对比,如果Set对象里没有值,则证明如果没为空,表示有额外参数
                TLrMetadataDetail detail = detailMap.get(autoConf.getColumnId());
                preHandleDate(detail, userDefinedName, params);
                otherParams.add(userDefinedName);
                //columnid-----columnalias为了params查询  columnid与字段名相匹配
                paramColumnMap.put(userDefinedName, autoConf.getColumnId());
            }
            // Records every master config, condition or not, so slaves can find master param names
            // by column id.
            columnIdNameMap.put(autoConf.getColumnId(), userDefinedName);
        }
        // 2 获取到非条件参数名list,与入参的key的set对比获取交集,如果交集为空,参数非法
        // 将otherParams与params的keySet()进行交集取值
        Set<String> paramKeys = params.keySet();
        Set<String> intersects;
        // Sets.intersection returns a view over otherParams and the live params keys; it is read
        // at once by forEach, before params changes again.
        if (!CollectionUtils.isEmpty(otherParams) && !(intersects = Sets.intersection(otherParams,paramKeys)).isEmpty()) {
            // 已交集的val
            // 根据交集的值,获取detailMap,放入 setsColumnMap
            intersects.forEach(p -> {
                String columnId = paramColumnMap.get(p);
                setsColumnMap.put(p, detailMap.get(columnId));
            });
        } else {
            int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
            String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "至少需要一个非条件参数";
            throw new EngineException(code, message);
        }
    }

    //新增
    private static void validateaddMasterParams(Map<String, Object> params, List<TLrDataserviceAutoConfig> autoConfList,
                                                Map<String, TLrMetadataDetail> detailMap, Map<String,
            String> columnIdNameMap) throws EngineException {
        // 如果参数为空，直接抛异常
        if (CollectionUtils.isEmpty(params)) {
            // Empty params are refused before any config is read; after these checks each master
            // input is completed in place and its columnId -> param name is recorded for slave
            // linking.
            int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
            String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "参数不能为空";
            throw new EngineException(code, message);
        }
        // 如果自动配置信息不存在，无法取得必要的入参详细信息，直接抛出异常
        if (CollectionUtils.isEmpty(autoConfList)) {
            // Without configs there is no way to know the master inputs, so the call fails with
            // PARAMS_CONFIGURATION_INFORMATION_EMPTY.
            throw new EngineException(EngineExceptionEnum.PARAMS_CONFIGURATION_INFORMATION_EMPTY);
        }
        // 校验自动配置参数
        for (TLrDataserviceAutoConfig autoConf : autoConfList) {
            if (!"00".equals(autoConf.getPutType())) {
                // 如果不是输入项，可以直接忽略
                continue;
            }
            String columnId = autoConf.getColumnId();
            TLrMetadataDetail detail = detailMap.get(columnId);
            String userDefinedParam = autoConf.getColumnAliasDefined();
            //如果params中不包含,或者包含的值为null或""空字符串,赋值""
            if (!params.containsKey(userDefinedParam) || null == params.get(userDefinedParam) || "".equals(params.get(userDefinedParam).toString().trim())) {
                params.put(userDefinedParam, "");
            }
            // 如果是主键，则生成COLUMN_ID中的值替换入参列表中的值
            if(null != detail.getIsPk() && detail.getIsPk() == 1){
                // The id is generated up front and discarded when the caller sent a non-blank
                // value. Blank values were just set to "", so e.g. "  " for a primary key is
                // replaced by a generated id.
                Object customId = IdGenerateUtils.getId();
                if(null != params.get(userDefinedParam)&& !"".equals(String.valueOf(params.get(userDefinedParam)).trim())){
                    customId=params.get(userDefinedParam);
                }
                params.put(userDefinedParam, customId);
            }
            //下面方法内,params中userDefinedParam对应的key值是否有值
            preHandleDate(detail, userDefinedParam, params);
            // add修改不能直接改add中paramsKey方法名字段,
            columnIdNameMap.put(columnId, userDefinedParam);
        }
    }


    /**
     * dsId -> table name for the service's tables, built from the table-id keys of tableIdDsIdMap
     * and cached per service; when no table rows are found, an uncached empty map is returned.
     */
    private Map<String, String> getDetailMetadataMap(String serviceId, Map<String, String> tableIdDsIdMap) {
        String key = "LR:METADATA:TABLE:" + serviceId;
        Object obj;
        if ((obj = cacheService.get("lr-core-runtime", key)) != null) {
            return (Map<String, String>) obj;
        }
        Map<String, String> dsTableNameMap = Maps.newHashMapWithExpectedSize(tableIdDsIdMap.size());
        // The metadata lookup is by table id; the results are re-keyed by data service id through
        // tableIdDsIdMap.
        List<String> ids = Lists.newArrayList(tableIdDsIdMap.keySet());
        List<TLrMetadataManageTable> tables = lrMetadataManageMapper.selectByIds(ids);
        if(CollectionUtils.isEmpty(tables)){
            return  Maps.newHashMapWithExpectedSize(0);
        }
        tables.forEach(c -> {
            String tableId = c.getTableId();
            dsTableNameMap.put(tableIdDsIdMap.get(tableId), c.getTableName());
        });
        cacheService.put("lr-core-runtime", key, dsTableNameMap);
        return dsTableNameMap;
    }


    /**
     * Always fills tableIdDsIdMap and dsAutoConfMap from the configs before the cache lookup, so
     * callers get them on a cache hit too. The returned map, cached per service, holds columnId ->
     * metadata for input ("00") columns only.
     */
    private Map<String, TLrMetadataDetail> getMetadataDetails(String serviceId,
                                                              List<TLrDataserviceAutoConfig> autoConfigs,
                                                              Map<String, String> tableIdDsIdMap,
                                                              Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap) {
        List<String> columnIds = Lists.newArrayListWithCapacity(5);
        for (TLrDataserviceAutoConfig autoConf : autoConfigs) {
            String dsId = autoConf.getDataserviceId();
            // metadata 和 auto_config 对应
            if("00".equals(autoConf.getPutType())){
                columnIds.add(autoConf.getColumnId());
            }
            // A table shared by two data services keeps the data service seen last.
            tableIdDsIdMap.put(autoConf.getTableId(), dsId);
            List<TLrDataserviceAutoConfig> subAutoConfigs ;
            if (dsAutoConfMap.containsKey(dsId)) {
                subAutoConfigs = dsAutoConfMap.get(dsId);
            } else {
                subAutoConfigs = Lists.newArrayList();
                dsAutoConfMap.put(dsId, subAutoConfigs);
            }
            subAutoConfigs.add(autoConf);
        }
        // The cache is checked only after the side maps are built; a hit skips the metadata query
        // entirely.
        String key = "LR:CORE:BUSINESS:INPUT:COLUMNS:" + serviceId;
        Object obj;
        if ((obj = cacheService.get("lr-core-runtime", key)) != null) {
            return (Map<String, TLrMetadataDetail>) obj;
        }

        if (CollectionUtils.isEmpty(columnIds)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        List<TLrMetadataDetail> columns = lrMetadataDetailMapper.selectByIds(columnIds);
        if (CollectionUtils.isEmpty(columns)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        // Duplicate column ids in the metadata result make toMap throw IllegalStateException.
        Map<String, TLrMetadataDetail> detailMap = columns.stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnId, Function.identity()));
        cacheService.put("lr-core-runtime", key, detailMap);
        return detailMap;
    }

    /**
     * Active (status 1) data sources by id, cached in "lr-core"; when none are found an uncached
     * empty map is returned, and callers then get null for their datasourceId.
     */
    private Map<String, TLrDatasourceTable> getDataSources() {
        Object obj;
        if ((obj = cacheService.get("lr-core", "LR:CORE:DATASOURCE")) != null) {
            return (Map<String, TLrDatasourceTable>) obj;
        }
        TLrDatasourceTable datasourceQuery = new TLrDatasourceTable();
        datasourceQuery.setStatus(1);
        List<TLrDatasourceTable> dataSources = lrDataSourceMapper.selectTLrDatasourceTableList(datasourceQuery);
        if (CollectionUtils.isEmpty(dataSources)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Map<String, TLrDatasourceTable> dataSourceIdMap = dataSources.stream().collect(Collectors.toMap(TLrDatasourceTable::getDatasourceId, Function.identity()));
        cacheService.put("lr-core", "LR:CORE:DATASOURCE", dataSourceIdMap);
        return dataSourceIdMap;
    }


    /**
     * Removing foreach_column first means it lists only the aliases split in this call. Each
     * master input must be present in params, and its value goes through handleEachParamsDelete.
     */
    private static void validateDeleteParams(Map<String, Object> params, String dataServiceId, List<TLrDataserviceAutoConfig> autoConfigs) throws EngineException {
        params.remove(FOREACH_COLUMN);
        for (TLrDataserviceAutoConfig autoConf : autoConfigs) {
            String dsId = autoConf.getDataserviceId();
            // columnAlias userDefinedName是用户可以使用的参数别名，来筛选主表数据
            String sqlParamName = autoConf.getColumnAliasDefined();
            // delete接口入参都是条件，直接判断就行
            if (dsId.equals(dataServiceId) && "00".equals(autoConf.getPutType())) {
                if (!params.containsKey(sqlParamName)) {
                    int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
                    String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + sqlParamName+ "不能为空";
                    throw new EngineException(code, message);
                }
                // Values are split on commas for every master input, not only for configs with an
                // IN dictionary code.
                handleEachParamsDelete(sqlParamName, params.get(sqlParamName), params);
            }
        }
    }

    /**
     * The cache key is the service id only; dataServiceIds is read only on a miss, and an empty
     * result is not cached.
     */
    private List<TLrDataserviceAutoConfig> getDataServiceAutoConfigs(String serviceId, Set<String> dataServiceIds) {
        String key = "LR:DATA:SERVICE:AUTOCONFIG:" + serviceId;
        Object obj;
        if ((obj = cacheService.get("lr-core-runtime", key)) != null) {
            return (List<TLrDataserviceAutoConfig>) obj;
        }
        List<TLrDataserviceAutoConfig> autoConfigs = lrDataServiceAutoconfigMapper.selectByDataServiceIds(dataServiceIds);//LR_DATASERVICE_AUTOCONFIG_TABLE
        if (CollectionUtils.isEmpty(autoConfigs)) {
            return Lists.newArrayListWithCapacity(0);
        }
        cacheService.put("lr-core-runtime", key, autoConfigs);
        return autoConfigs;
    }

    /**
     * Reads the shared "lr-core" map serviceId -> (Byte -> details) and concatenates the inner
     * lists in that map's iteration order; callers treat the first element as the master. On a
     * miss the rows come from the mapper, an empty result throws
     * BUSINESS_SERVICE_MAPPING_INFORMATION_NOT_OBTAINED, and the rows are stored before the whole
     * map is put back.
     */
    private List<TLrServiceDetailTable> getServiceDetailByServiceId(String serviceId) throws EngineException {
        Map<String, Map<Byte, List<TLrServiceDetailTable>>> serviceDetailMap = (Map<String, Map<Byte, List<TLrServiceDetailTable>>>) cacheService.get("lr-core", "LR:CORE:BUSINESS:SERVICE:DETAILS");
        if (!CollectionUtils.isEmpty(serviceDetailMap) && serviceDetailMap.containsKey(serviceId)) {
            Map<Byte, List<TLrServiceDetailTable>> treeSortDetailMap = serviceDetailMap.get(serviceId);
            if (CollectionUtils.isEmpty(treeSortDetailMap)) {
                return Lists.newArrayListWithCapacity(0);
            }
            List<TLrServiceDetailTable> details = Lists.newArrayList();
            for (Map.Entry<Byte, List<TLrServiceDetailTable>> entry : treeSortDetailMap.entrySet()) {
                details.addAll(entry.getValue());
            }
            return details;
        }
        TLrServiceDetailMapper lrServiceDetailMapper = (TLrServiceDetailMapper) SpringUtils.getBean("lrServiceDetailMapper");
        List<TLrServiceDetailTable> details = lrServiceDetailMapper.selectByServiceIds(Lists.newArrayList(serviceId));
        if (CollectionUtils.isEmpty(details)) {
            throw new EngineException(EngineExceptionEnum.BUSINESS_SERVICE_MAPPING_INFORMATION_NOT_OBTAINED);
        }
        if (CollectionUtils.isEmpty(serviceDetailMap)) {
            serviceDetailMap = Maps.newHashMapWithExpectedSize(1);
        }
        Map<Byte, List<TLrServiceDetailTable>> subServiceDetailMap = Maps.newHashMapWithExpectedSize(1);
        // The loaded list goes under the single key (byte) 1, so a later cache hit flattens it
        // back into the same order.
        subServiceDetailMap.put((byte) 1, details);
        serviceDetailMap.put(serviceId, subServiceDetailMap);
        cacheService.put("lr-core", "LR:CORE:BUSINESS:SERVICE:DETAILS", serviceDetailMap);
        return details;
    }


    /**
     * Checks only the master's input configs for key presence and fills tableIdDsIdMap from all
     * configs, slaves included.
     */
    private void validateInfoParams(Map<String, Object> params, TLrServiceDetailTable detail, List<TLrDataserviceAutoConfig> autoConfigs, Map<String, String> tableIdDsIdMap) throws EngineException {
        // info接口与delete方式校验相同
        String dataServiceId = detail.getDataserviceId();
        for (TLrDataserviceAutoConfig autoConf : autoConfigs) {
            String dsId = autoConf.getDataserviceId();
            // columnAlias userDefinedName是用户可以使用的参数别名，来筛选主表数据
            String paramName = autoConf.getColumnAliasDefined();
            // delete接口入参都是条件，直接判断就行
            if (dsId.equals(dataServiceId) && "00".equals(autoConf.getPutType()) && !params.containsKey(paramName)) {
                int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
                String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + paramName+ "不能为空";
                throw new EngineException(code, message);
            }
            // Filled for every config, so the caller can map slave table ids to data service ids.
            tableIdDsIdMap.put(autoConf.getTableId(), dsId);
        }

    }

    /**
     * Builds the same two maps as the first loop of getMetadataDetails, without loading any
     * metadata.
     */
    private void getTableIdDsIdMap(List<TLrDataserviceAutoConfig> autoConfigs,
                                   Map<String, String> tableIdDsIdMap,
                                   Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap) {
        for (TLrDataserviceAutoConfig autoConf : autoConfigs) {
            String dsId = autoConf.getDataserviceId();
            tableIdDsIdMap.put(autoConf.getTableId(), dsId);
            List<TLrDataserviceAutoConfig> subAutoConfigs ;
            if (dsAutoConfMap.containsKey(dsId)) {
                subAutoConfigs = dsAutoConfMap.get(dsId);
            } else {
                subAutoConfigs = Lists.newArrayList();
                dsAutoConfMap.put(dsId, subAutoConfigs);
            }
            subAutoConfigs.add(autoConf);
        }
    }

    /**
     * @Description:  存储过程不反向赋值
     * @Param: [params, autoConfList]
     * @Return: void
     */
    private void executeQuery(Map<String, Object> params,
                              List<TLrDataserviceAutoConfig> autoConfList) {
        // A null params is replaced by a local map only, so a caller passing null sees no
        // expansion.
        if(null == params ){
            params = Maps.newHashMapWithExpectedSize(1);
        }
        // Clears any foreach_column already in params, so the list is rebuilt from this call's
        // aliases alone.
        params.remove(FOREACH_COLUMN);
        for (TLrDataserviceAutoConfig autoConf : autoConfList) {
            String columnNameAlias = autoConf.getColumnAliasDefined();
            if(params.containsKey(columnNameAlias))
            {
                handleEachParamsList(columnNameAlias,params.get(columnNameAlias),params,autoConf.getDictCode());
            }

        }
    }
    /**
     * For IN_DIC_CODE or NOT_IN_DIC_CODE, splits the value on commas, trims each piece, stores it
     * as alias1, alias2 and so on, appends the alias to foreach_column, and stores foreach_alias
     * as "#{alias1},#{alias2}". E.g. status="A, B" gives status1, status2 and foreach_status
     * "#{status1},#{status2}". Other codes put the value back unchanged.
     */
    private static void handleEachParamsList(String columnAlias, Object obj, Map<String, Object> params, Long dictCode) {
        long[] multiCodes = {IN_DIC_CODE, NOT_IN_DIC_CODE};
        if(dictCode != null && ArrayUtils.contains(multiCodes,dictCode))
        {   String val = obj.toString();
            // A String[] is comma-joined first, skipping nulls; an array of any other type fails
            // the cast. An empty piece, as in "A,,B", still gets its own numbered key.
            if(obj.getClass().isArray())
            {
                String[] objs = (String[]) obj;
                val = Joiner.on(",").skipNulls().join(objs);
            }
            // skipNulls drops the missing previous value, so the first alias gives "status" and a
            // second one gives "status,type".
            params.put(FOREACH_COLUMN, Joiner.on(",").skipNulls().join(params.get(FOREACH_COLUMN),columnAlias));
            int i=1;
            Iterable<String> values = Splitter.on(",").trimResults().split(val);
            String foreachStr = null;
            for (String value : values) {
                String key = columnAlias + i;
                // Each piece passes through CommonUtils.executeDataStr before storage; numbering
                // starts at 1.
                params.put(key, CommonUtils.executeDataStr(value));
                foreachStr = Joiner.on(",").skipNulls().join(foreachStr,"#{"+key+"}");
                i++;
            }
            // Splitter always yields at least one piece, so even "" produces alias1 and
            // foreach_alias "#{alias1}".
            params.put(FOREACH_PREFIX + columnAlias, foreachStr);
        } else {
            params.put(columnAlias, obj);
        }
    }

    /**
     * Qualifies every #{key} whose key is in params as #{lr.key}, then replaces each
     * #{lr.foreach_alias} with its numbered list; params must already hold foreach_column and the
     * foreach_ entries from executeQueryPage.
     */
    private static String perfectSql(String sql,Map<String, Object> params)
    {
        if(sql == null)
        {
            return sql;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if(sql.contains("#{" + entry.getKey() + "}"))
            {
                // Placeholders are matched with their braces, so replacing #{a} leaves #{a1}
                // untouched.
                sql = sql.replace("#{" + entry.getKey() + "}","#{lr." + entry.getKey() + "}");
            }
        }
        if(params.containsKey(FOREACH_COLUMN))
        {
            String columnStr = (String) params.get(FOREACH_COLUMN);
            Iterable<String> columns = Splitter.on(",").trimResults().split(columnStr);
            for (String column : columns) {
                String key = FOREACH_PREFIX + column;
                // The foreach_ key is itself a params key, so the loop above has already turned
                // #{foreach_x} into #{lr.foreach_x}; that is the form replaced here.
                sql = sql.replace("#{lr."+key+"}",(String)params.get(key));
            }
        }
        return sql;
    }

    /**
     * @Description:  存储过程分页不反向赋值
     * @Param: [params, autoConfList, dataServiceIds]
     * @Return: void
     */
    private void executeQueryPage(Map<String, Object> params, List<TLrDataserviceAutoConfig> autoConfList, Set<String> dataServiceIds) {
        // Like executeQuery, but only input configs are expanded, and the generated placeholders
        // carry the lr. prefix that perfectSql expects.
        if(null == params ){
            params = Maps.newHashMapWithExpectedSize(1);
        }
        params.remove(FOREACH_COLUMN);
        for (TLrDataserviceAutoConfig autoConf : autoConfList) {
            if (! "00".equals(autoConf.getPutType())){
                continue;
            }
            String columnNameAlias = autoConf.getColumnAliasDefined();
            if(params.containsKey(columnNameAlias))
            {
                handleEachParamsPage(columnNameAlias,params.get(columnNameAlias),params,autoConf.getDictCode());
            }

        }
    }
    /**
     * Same expansion as handleEachParamsList, but foreach_alias becomes
     * "#{lr.alias1},#{lr.alias2}" to match perfectSql's prefixing.
     */
    private static void handleEachParamsPage(String columnAlias, Object obj, Map<String, Object> params, Long dictCode) {
        long[] multiCodes = {IN_DIC_CODE, NOT_IN_DIC_CODE};
        if(dictCode != null && ArrayUtils.contains(multiCodes,dictCode))
        {   String val = obj.toString();
            if(obj.getClass().isArray())
            {
                String[] objs = (String[]) obj;
                val = Joiner.on(",").skipNulls().join(objs);
            }
            params.put(FOREACH_COLUMN, Joiner.on(",").skipNulls().join(params.get(FOREACH_COLUMN),columnAlias));
            int i=1;
            Iterable<String> values = Splitter.on(",").trimResults().split(val);
            String foreachStr = null;
            for (String value : values) {
                String key = columnAlias + i;
                params.put(key, CommonUtils.executeDataStr(value));
                // The lr. prefix is added here because perfectSql substitutes these lists after
                // its own prefixing pass, which would no longer see them.
                foreachStr = Joiner.on(",").skipNulls().join(foreachStr,"#{lr."+key+"}");
                i++;
            }
            params.put(FOREACH_PREFIX + columnAlias, foreachStr);
        } else {
            params.put(columnAlias, obj);
        }
    }
    /**
     * Replaces each #{foreach_alias} with its numbered list and leaves every other placeholder
     * unprefixed, for the unpaged list queries.
     */
    private static String perfectSqlList(String sql,Map<String, Object> params)
    {
        if(sql == null)
        {
            return sql;
        }
        if(params.containsKey(FOREACH_COLUMN))
        {
            String columnStr = (String) params.get(FOREACH_COLUMN);
            Iterable<String> columns = Splitter.on(",").trimResults().split(columnStr);
            for (String column : columns) {
                String key = FOREACH_PREFIX + column;
                // The foreach_ entry was written in this request, because foreach_column is
                // cleared before expansion starts.
                sql = sql.replace("#{"+key+"}",(String)params.get(key));
            }
        }
        return sql;
    }



    /**
     * @Description:  删除参数含逗号时拆分为foreach参数
     * @Param: [columnAlias, obj, params]
     * @Return: void
     */
    private static void handleEachParamsDelete(String columnAlias, Object obj, Map<String, Object> params) {
        // Splitting is triggered by a comma in the value's string form, not by a dictionary code:
        // id="1,2" yields id1, id2 and foreach_id "#{id1},#{id2}", while id="1" is stored
        // unchanged.
        if (!obj.toString().contains(",")) {
            params.put(columnAlias, obj);
        } else {
            // String.split drops trailing empty pieces, so "1,2," produces only id1 and id2,
            // whereas a leading comma keeps an empty first piece.
            String[] objs = obj.toString().split(",");
            String val = Joiner.on(",").skipNulls().join(objs);
            params.put(FOREACH_COLUMN, Joiner.on(",").skipNulls()
                    .join(params.get(FOREACH_COLUMN), columnAlias));
            int i = 1;
            Iterable<String> values = Splitter.on(",").trimResults().split(val);
            String foreachStr = null;
            for (String value : values) {
                String key = columnAlias + i;
                params.put(key, CommonUtils.executeDataStr(value));
                foreachStr = Joiner.on(",").skipNulls().join(foreachStr, "#{" + key + "}");
                i++;
            }
            params.put(FOREACH_PREFIX + columnAlias, foreachStr);
        }
    }


    /**
     * Condition configs get fresh metadata with the table name from the mappers; every
     * non-condition alias is forced into params, with absent, null or blank values set to "", so
     * setsColumnMap ends up with all of them. Unlike edit, there is no two-key minimum and no
     * required non-condition param.
     */
    private void validateSaveOrUpdateMasterParams(Map<String, Object> params, List<TLrDataserviceAutoConfig> autoConfigs, Map<String, TLrMetadataDetail> detailMap, Map<String, TLrMetadataDetail> conditionsMap, Map<String, TLrMetadataDetail> setsColumnMap, Map<String, String> columnIdNameMap) throws EngineException {
        if (CollectionUtils.isEmpty(params)) {
            int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
            String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "参数不能为空";
            throw new EngineException(code, message);
        }
        //匹配关键字,区分条件字段和set类字段
        Set<String> otherParams = Sets.newHashSet();
        Map<String, String> paramColumnMap = Maps.newHashMap();
        for (TLrDataserviceAutoConfig autoConf : autoConfigs) {
            String userDefinedName = autoConf.getColumnAliasDefined();
            if ("00".equals(autoConf.getInputWhere())) {
                // Fetched per call rather than taken from detailMap, and given its table name
                // through getTableNameById.
                TLrMetadataDetail tLrMetadataDetail = lrMetadataDetailMapper.selectMetadataDetailBycolumnId(autoConf.getColumnId());
                tLrMetadataDetail.setTableName(lrMetadataManageMapper.getTableNameById(tLrMetadataDetail.getTableId()));
                conditionsMap.put(userDefinedName, tLrMetadataDetail);
            } else {
                // 如果不是 条件项 ,将参数名称放入otherParams准备其他参数set
                TLrMetadataDetail detail = detailMap.get(autoConf.getColumnId());
                // Date conversion runs before the blank check, so a converted Date is kept and
                // only absent, null or blank values become "".
                preHandleDate(detail,userDefinedName,params);
                //params不传这个字段,或传了null或空字符串,都赋值""
                if (!params.containsKey(userDefinedName) || null == params.get(userDefinedName)|| "".equals(params.get(userDefinedName).toString().trim())) {
                    params.put(userDefinedName, "");
                }
                otherParams.add(userDefinedName);
                //columnid-----columnalias为了params查询
                paramColumnMap.put(userDefinedName, autoConf.getColumnId());
            }
            //主键放入columnIdNameMap   key:columnid   value:columnAliasDefined
            columnIdNameMap.put(autoConf.getColumnId(), userDefinedName);
        }
        // 2 获取到非条件参数名list,与入参的key的set对比获取交集
        // 将otherParams与params的keySet()进行交集取值
        Set<String> paramKeys = params.keySet();

        // Every non-condition alias is now a params key, so the intersection equals otherParams.
        Set<String> intersects = Sets.intersection(otherParams, paramKeys);
        // 已交集的val
        // 根据交集的值,获取detailMap,放入 setsColumnMap
        intersects.forEach(p -> {
            String columnId = paramColumnMap.get(p);
            setsColumnMap.put(p, detailMap.get(columnId));
        });
    }
}
