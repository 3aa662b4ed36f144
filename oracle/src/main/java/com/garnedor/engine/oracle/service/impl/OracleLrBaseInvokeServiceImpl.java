/*
 * Runs configured data services against Oracle data sources. Each service operation resolves a
 * service ID to its first service detail, then to a data-service configuration, that service's
 * column auto-configurations with their metadata, and a stored SQL template, and executes SQL
 * through the base mapper with #{...} placeholders bound from the caller's parameter map.
 * Templates, data sources and service details are read from a shared cache first and fall back to
 * mappers. Date-like values are converted before the target data source is switched in, and each
 * invoke path resets it in a finally block. Insert, single-row delete and select statements start
 * from the template, while updates and key-based batch deletes are assembled from column metadata,
 * and list queries can be paged.
 */
package com.garnedor.engine.oracle.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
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
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.enums.MapperTypeEnum;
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
import com.garnedor.engine.metadata.service.DynamicDataSourceService;
import com.garnedor.engine.metadata.util.DateUtils;
import com.garnedor.engine.metadata.util.IdAcquisitionUtil;
import com.garnedor.engine.metadata.util.IdGenerateUtils;
import com.garnedor.engine.metadata.util.StringUtils;
import com.garnedor.engine.oracle.service.IOracleLrBaseInvokeService;
import com.garnedor.engine.oracle.service.OracleTransactionalExecuteService;
import com.garnedor.engine.oracle.service.OracleValidateParamService;
import com.garnedor.engine.oracle.util.OracleQueryConditionUtil;
import com.garnedor.engine.oracle.util.OracleQuerySingleConditionUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@DS("master")
public class OracleLrBaseInvokeServiceImpl implements IOracleLrBaseInvokeService {

    // key
    private static final String FOREACH_COLUMN = "foreach_column";
    /**
     * When params has a foreach_column entry, each comma-separated name in it selects the
     * parameter foreach_ plus that name, whose comma-separated value is expanded into one bind
     * placeholder per item; see bindForeachValues.
     */
    private static final String FOREACH_PREFIX = "foreach_";


    @Autowired
    private TLrDataserviceConfigrationTableMapper tLrDataserviceConfigrationTableMapper;

    @Autowired
    private OracleTransactionalExecuteService transactionalExecuteService;

    /**
     * validate checks the whole request before single-row, info, list and procedure calls, while
     * validateSaveOrUpdate checks each save, update or delete row with the operation name INSERT,
     * UPDATE or DELETE.
     */
    @Autowired
    private OracleValidateParamService validateParamService;

    @Autowired
    private TLrDatasourceTableMapper tLrDatasourceTableMapper;

    @Autowired
    private DynamicDataSourceService dynamicDataSourceService;

    @Autowired
    private TLrDataServiceSqlMapper tLrDataServiceSqlMapper;

    /**
     * Receives the params map with the SQL to run stored in it under a key chosen by the caller,
     * such as insertSql, updateSql, deleteSql, saveOrUpdate, selectByPk, selectListSql,
     * selectListPage or selectOneSql.
     */
    @Autowired
    private TLrBaseMapper lrBaseMapper;

    @Autowired
    private TLrMetadataDetailMapper tLrMetadataDetailMapper;

    @Autowired
    private TLrMetadataManageTableMapper tLrMetadataManageTableMapper;

    /**
     * Every cache read and write in this class uses the lr-core region, with keys for items such
     * as SQL templates, data sources and service details.
     */
    @Autowired
    private LrCacheService cacheService;

    @Autowired
    private TLrDataserviceAutoconfigMapper tLrDataserviceAutoconfigMapper;


    /**
     * Deletes one row with the stored template after foreach lists are expanded; the result is
     * what the base mapper's delete returns.
     */
    @Override
    public InvokeResponse remove(Map<String, Object> params, String serviceId) throws EngineException {
        return invokeMethod(params, serviceId, MapperTypeEnum.DELETE);
    }

    /**
     * Returns one row as a map, from the stored template with its WHERE part rebuilt from the
     * request values.
     */
    @Override
    public InvokeResponse queryInfoById(Map<String, Object> params, String serviceId) throws EngineException {
        return invokeInfoMethod(params, serviceId);
    }


    /**
     * Runs the select template unpaged; the response still carries count and data.
     */
    @Override
    public InvokeResponse queryDataList(Map<String, Object> params, String serviceId) throws EngineException {
        return invokeListMethod(params, serviceId, false);
    }

    /**
     * Same as the list query but paged by current and size, which default to page 1 and 50 rows.
     */
    @Override
    public InvokeResponse queryDataPageList(Map<String, Object> params, String serviceId) throws EngineException {
        return invokeListMethod(params, serviceId, true);
    }

    /**
     * Procedure-style query: the template's ${WHERE} marker is filled from the request, and the
     * current user ID is added to the parameters.
     */
    @Override
    public InvokeResponse queryProceList(Map<String, Object> params, String serviceId) throws EngineException {
        return invokeProceMethod(params, serviceId, false);
    }

    /**
     * Paged form of the procedure-style query; only this form reports current and count.
     */
    @Override
    public InvokeResponse queryPageProceList(Map<String, Object> params, String serviceId) throws EngineException {
        return invokeProceMethod(params, serviceId, true);
    }


    /**
     * Inserts one row, generating the key when it is missing or blank, and returns the key value.
     */
    @Override
    public InvokeResponse add(Map<String, Object> params, String serviceId) throws EngineException {
        return invokeMethod(params, serviceId, MapperTypeEnum.INSERT);
    }

    /**
     * Updates one row, setting every present non-null non-key column and matching on the present
     * non-null key columns.
     */
    @Override
    public InvokeResponse edit(Map<String, Object> params, String serviceId) throws EngineException {
        return invokeMethod(params, serviceId, MapperTypeEnum.UPDATE);
    }

    /**
     * Inserts or updates one row depending on whether its key already exists, and returns the key
     * value.
     */
    @Override
    public InvokeResponse saveOrUpdate(Map<String, Object> params, String serviceId) throws EngineException {
        return invokeSaveOrUpdateMethod(params, serviceId, MapperTypeEnum.SAVEORUPDATE);
    }

    /**
     * Runs the single-row save-or-update for each map in params.importList; only success is
     * returned.
     */
    @Override
    public InvokeResponse saveOrUpdateBatch(Map<String, Object> params, String serviceId) throws EngineException {
        return invokeSaveOrUpdateMethod(params, serviceId, MapperTypeEnum.SAVEORUPDATEBATCH);
    }

    /**
     * Deletes the rows in params.del, then saves or updates the rows in params.insertAndUpdate,
     * all on one switched data source.
     */
    @Override
    public InvokeResponse editSaveOrUpdateBatch(Map<String, Object> params, String serviceId) throws EngineException {
        return invokeEditSaveOrUpdateBatchMethod(params, serviceId, MapperTypeEnum.EDITSAVEORUPDATEBATCH);
    }

    /**
     * 新增或修改（单条或批量）
     *
     * @param params
     * @param serviceId
     * @param mapperType
     * @return
     * @throws EngineException
     */
    private InvokeResponse invokeSaveOrUpdateMethod(Map<String, Object> params, String serviceId, MapperTypeEnum mapperType) throws EngineException {
        // 根据服务ID查询服务详情->数据服务ID->查询数据服务配置表
        List<TLrServiceDetailTable> details = getServiceDetailsByServiceId(serviceId);
        // Only the first service detail is used.
        TLrServiceDetailTable detail = details.get(0);
        // The data-service ID links the detail to its configuration row, which supplies the data
        // source ID; the same ID keys the auto-config, column metadata and SQL lookups below.
        String dataServiceId = detail.getDataserviceId();
        TLrDataserviceConfigurationTable dataService = tLrDataserviceConfigrationTableMapper
                .selectTLrDataserviceConfigrationTableById(dataServiceId);

        // An empty map is refused in both modes; in batch mode the rows themselves must come in
        // under importList.
        if (params.isEmpty()) {
            throw new EngineException(EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode(),
                    EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "参数不能为空");
        }
        List<Map> paramList = Lists.newArrayList();
        if (MapperTypeEnum.SAVEORUPDATEBATCH.name().equalsIgnoreCase(mapperType.name())) {
            // The importList value is serialized to JSON and parsed back as a list of maps, so
            // each row is a new map that can be modified without touching the caller's objects; an
            // empty result is refused just below.
            paramList = JSONObject.parseArray(JSONObject.toJSONString(params.get("importList")), Map.class);
            if (CollectionUtils.isEmpty(paramList)) {
                throw new EngineException(EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode(),
                        EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "参数不能为空");
            }
        }

        // 初始化数据服务配置信息
        Map<String, List<TLrDataserviceAutoConfig>> dataServiceConfigMap =
                initAutoConfig(Sets.newHashSet(dataServiceId));

        // 获取所有数据源
        Map<String, TLrDatasourceTable> dataSourceMap = getDataSources();
        // 数据源
        TLrDatasourceTable dataSource = dataSourceMap.get(dataService.getDatasourceId());

        // 数据服务配置
        List<TLrDataserviceAutoConfig> autoConfigList = dataServiceConfigMap.get(dataServiceId);

        // 元数据表
        TLrMetadataManageTable tLrMetadataManageTable = tLrMetadataManageTableMapper
                .selectTLrMetadataManageTableById(autoConfigList.get(0).getTableId());

        // 元数据详情配置
        Map<String, TLrMetadataDetail> columnMap = Maps.newLinkedHashMap();
        // For each configured column, columnMap gets its metadata keyed by column ID in
        // configuration order, and that column's value is normalized in every row (batch) or in
        // params (single), all before the SQL is fetched or the data source switched.
        for (TLrDataserviceAutoConfig autoConfig : autoConfigList) {
            TLrMetadataDetail tLrMetadataDetail = tLrMetadataDetailMapper
                    .selectMetadataDetailBycolumnId(autoConfig.getColumnId());
            columnMap.put(autoConfig.getColumnId(), tLrMetadataDetail);

            // 参赛类型为日期类型时，值要转换为日期类型
            if (MapperTypeEnum.SAVEORUPDATEBATCH.name().equalsIgnoreCase(mapperType.name())) {
                for (Map<String, Object> param : paramList) {
                    handleDate(autoConfig, tLrMetadataDetail, param);
                }
            } else {
                handleDate(autoConfig, tLrMetadataDetail, params);
            }
        }
        // 获取sql
        String sql = getSql(dataServiceId);
        // Every step from the switch on runs inside this try, so the finally block resets the data
        // source even when the switch itself or a row fails.
        try {
            // 切换数据源
            dynamicDataSourceService.switchDataSource(dataSource);
            // In batch mode every row is sent through the single-row SAVEORUPDATE path, so each
            // row picks insert or update by its own key; rows run one by one and a failing row
            // stops the loop.
            if (MapperTypeEnum.SAVEORUPDATEBATCH.name().equalsIgnoreCase(mapperType.name())) {
                // 执行sql
                for (Map<String, Object> param : paramList) {
                    executeSql(param, MapperTypeEnum.SAVEORUPDATE.name(), autoConfigList,
                            tLrMetadataManageTable, columnMap, sql);
                }
                return new InvokeResponse(true);
            } else {
                // 执行sql
                Object result = executeSql(params, mapperType.name(), autoConfigList,
                        tLrMetadataManageTable, columnMap, sql);
                // For a single row the result is the key value returned by executeSaveOrUpdateSql,
                // possibly a newly generated ID.
                return new InvokeResponse(true, result);
            }
        } catch (EngineException e) {
            // An EngineException, such as one raised by row validation, passes through unchanged;
            // any other exception is wrapped as a data source switch or database operation
            // failure.
            throw e;
        }catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        } finally {
            // Resets the switched data source on every exit, normal or exceptional.
            dynamicDataSourceService.clearDataSourceType();
        }
    }

    /**
     * Normalizes one column's value in one row map, in place, under the column's defined alias,
     * using the column type from its metadata. Callers run it once per configured column, so a row
     * is fully normalized only after their loop over all columns ends.
     */
    private void handleDate(TLrDataserviceAutoConfig autoConfig, TLrMetadataDetail tLrMetadataDetail,
                            Map<String, Object> params) throws EngineException {
        String columnAliasDefined = autoConfig.getColumnAliasDefined();

        // Any column type containing DATE or TIME, e.g. DATE or TIMESTAMP, is converted when its
        // alias is in params with a non-null value; a null value stays null.
        if ((tLrMetadataDetail.getColumnType().toUpperCase().contains("DATE") || tLrMetadataDetail
                .getColumnType().toUpperCase().contains("TIME")) && params.get(columnAliasDefined) != null) {
            // A type such as VARCHAR2 contains neither word and skips this step; for a match the
            // value's string form is parsed by DateUtils and the Date replaces it under the same
            // alias.
            String dateStr = params.get(columnAliasDefined).toString();
            Date date = DateUtils.convertStringToDate(dateStr);
            params.put(columnAliasDefined, date);
        }

        /*
         * For the column types in LRConstants.detail_type, a blank string value is converted into an empty string
         */
        if (LRConstants.detail_type.contains(tLrMetadataDetail.getColumnType().toUpperCase())
                && params.containsKey(columnAliasDefined) && params.get(columnAliasDefined) instanceof String
                && "".equals(String.valueOf(params.get(columnAliasDefined)).trim())) {
            // Only String values are touched; a key that is absent or holds another type is left
            // as it is.
            params.put(columnAliasDefined, "");
        }
    }

    /**
     * 批量修改和新增、删除
     *
     * @param params
     * @param serviceId
     * @param mapperType
     * @return
     * @throws EngineException
     */
    private InvokeResponse invokeEditSaveOrUpdateBatchMethod(Map<String, Object> params, String serviceId, MapperTypeEnum mapperType) throws EngineException {
        // 根据服务ID查询服务详情->数据服务ID->查询数据服务配置表
        List<TLrServiceDetailTable> details = getServiceDetailsByServiceId(serviceId);
        TLrServiceDetailTable detail = details.get(0);
        // The lookups mirror invokeSaveOrUpdateMethod, but no validate call runs here; each row is
        // validated later in executeSql or executeSaveOrUpdateSql.
        String dataServiceId = detail.getDataserviceId();
        TLrDataserviceConfigurationTable dataService = tLrDataserviceConfigrationTableMapper
                .selectTLrDataserviceConfigrationTableById(dataServiceId);

        // An empty map is refused; a map with neither del nor insertAndUpdate passes, provided a
        // template exists, and returns success without touching rows.
        if (params.isEmpty()) {
            throw new EngineException(EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode(),
                    EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "参数不能为空");
        }

        // 初始化数据服务配置信息
        Map<String, List<TLrDataserviceAutoConfig>> dataServiceConfigMap =
                initAutoConfig(Sets.newHashSet(dataServiceId));

        // 获取所有数据源
        Map<String, TLrDatasourceTable> dataSourceMap = getDataSources();
        // 数据源
        TLrDatasourceTable dataSource = dataSourceMap.get(dataService.getDatasourceId());

        // 数据服务配置
        List<TLrDataserviceAutoConfig> autoConfigList = dataServiceConfigMap.get(dataServiceId);

        // 元数据表
        TLrMetadataManageTable tLrMetadataManageTable = tLrMetadataManageTableMapper
                .selectTLrMetadataManageTableById(autoConfigList.get(0).getTableId());

        // 元数据详情配置
        Map<String, TLrMetadataDetail> columnMap = Maps.newLinkedHashMap();

        // Rows to delete come from del, converted with JSON.toJSON and reparsed as a list of maps;
        // when del is absent the list stays empty and the delete phase is skipped.
        List<Map> paramDeleteList = Lists.newArrayList();
        if (Objects.nonNull(params.get("del"))) {
            paramDeleteList = JSONObject.parseArray(JSONObject.toJSON(params.get("del")).toString(), Map.class);
        }

        // Rows to save or update come from insertAndUpdate in the same way; both lists are
        // optional.
        List<Map> paramSaveOrUpdateBatchList = Lists.newArrayList();
        if (Objects.nonNull(params.get("insertAndUpdate"))) {
            paramSaveOrUpdateBatchList = JSONObject.parseArray(JSONObject.toJSON(params.get("insertAndUpdate")).toString(), Map.class);
        }

        // Date and blank-string handling is applied per column to the delete rows and the save
        // rows alike, before anything is executed.
        for (TLrDataserviceAutoConfig autoConfig : autoConfigList) {
            TLrMetadataDetail tLrMetadataDetail = tLrMetadataDetailMapper
                    .selectMetadataDetailBycolumnId(autoConfig.getColumnId());
            columnMap.put(autoConfig.getColumnId(), tLrMetadataDetail);

            if (!CollectionUtils.isEmpty(paramDeleteList)) {
                for (Map<String, Object> param : paramDeleteList) {
                    handleDate(autoConfig, tLrMetadataDetail, param);
                }
            }

            if (!CollectionUtils.isEmpty(paramSaveOrUpdateBatchList)) {
                for (Map<String, Object> param : paramSaveOrUpdateBatchList) {
                    handleDate(autoConfig, tLrMetadataDetail, param);
                }
            }
        }
        // The template is only used for rows that end up inserted, since updates and deletes build
        // their own SQL; getSql still throws when no template is configured, even for a request
        // that only deletes.
        String sql = getSql(dataServiceId);
        try {
            // 切换数据源
            dynamicDataSourceService.switchDataSource(dataSource);

            // Deletes run before saves, so a row present in both lists is deleted and then
            // inserted again by the save phase. Each delete row is validated as DELETE and removed
            // by key with SQL built from the metadata.
            if (!CollectionUtils.isEmpty(paramDeleteList)) {
                // 先执行删除
                for (Map<String, Object> param : paramDeleteList) {
                    executeSql(param, MapperTypeEnum.EDITSAVEORUPDATEBATCH.name(), autoConfigList,
                            tLrMetadataManageTable, columnMap, sql);
                }
            }

            if (!CollectionUtils.isEmpty(paramSaveOrUpdateBatchList)) {
                // 新增/修改
                for (Map<String, Object> param : paramSaveOrUpdateBatchList) {
                    // Each save row goes through the single-row save-or-update path, which counts
                    // existing rows by key to choose update or insert.
                    executeSql(param, MapperTypeEnum.SAVEORUPDATE.name(), autoConfigList,
                            tLrMetadataManageTable, columnMap, sql);
                }
            }

            // Only success is reported; keys and affected counts from the rows are not returned.
            return new InvokeResponse(true);
        }  catch (EngineException e) {
            // Validation failures and other EngineExceptions pass through unchanged; anything else
            // is wrapped.
            throw e;
        }catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
    }


    /**
     * 单条数据新增或修改或删除
     *
     * @param params
     * @param serviceId
     * @param mapperType
     * @return
     * @throws EngineException
     */
    private InvokeResponse invokeMethod(Map<String, Object> params, String serviceId, MapperTypeEnum mapperType) throws EngineException {
        // 根据服务ID查询服务详情->数据服务ID->查询数据服务配置表
        List<TLrServiceDetailTable> details = getServiceDetailsByServiceId(serviceId);
        TLrServiceDetailTable detail = details.get(0);
        // The configuration row supplies both the mapper type passed to validate and the data
        // source ID used below.
        String dataServiceId = detail.getDataserviceId();
        TLrDataserviceConfigurationTable dataService = tLrDataserviceConfigrationTableMapper
                .selectTLrDataserviceConfigrationTableById(dataServiceId);

        // 校验数据服务参数信息
        validateParamService.validate(dataService.getMapperType(),
                params, serviceId, Sets.newHashSet(dataServiceId));
        // 初始化数据服务配置信息
        Map<String, List<TLrDataserviceAutoConfig>> dataServiceConfigMap =
                initAutoConfig(Sets.newHashSet(dataServiceId));

        // 获取所有数据源
        Map<String, TLrDatasourceTable> dataSourceMap = getDataSources();
        // 数据源
        TLrDatasourceTable dataSource = dataSourceMap.get(dataService.getDatasourceId());

        // 数据服务配置
        List<TLrDataserviceAutoConfig> autoConfigList = dataServiceConfigMap.get(dataServiceId);

        // 元数据表
        TLrMetadataManageTable tLrMetadataManageTable = tLrMetadataManageTableMapper
                .selectTLrMetadataManageTableById(autoConfigList.get(0).getTableId());

        // 元数据详情配置
        Map<String, TLrMetadataDetail> columnMap = Maps.newLinkedHashMap();
        // Each configured column's metadata is loaded with one query per column and kept by column
        // ID; the date and blank handling rewrites params in place before the SQL runs.
        for (TLrDataserviceAutoConfig autoConfig : autoConfigList) {
            TLrMetadataDetail tLrMetadataDetail = tLrMetadataDetailMapper
                    .selectMetadataDetailBycolumnId(autoConfig.getColumnId());
            columnMap.put(autoConfig.getColumnId(), tLrMetadataDetail);

            // 参赛类型为日期类型时，值要转换为日期类型
            handleDate(autoConfig, tLrMetadataDetail, params);
        }

        // 获取sql
        String sql = getSql(dataServiceId);
        try {
            // 切换数据源
            dynamicDataSourceService.switchDataSource(dataSource);

            // 执行sql
            Object result = executeSql(params, mapperType.name(), autoConfigList,
                    tLrMetadataManageTable, columnMap, sql);

            // result is the key value for INSERT and the base mapper's return value for DELETE and
            // UPDATE.
            return new InvokeResponse(true, result);
        } catch (Exception e) {
            // Unlike the save-or-update paths, this catch also rewraps an EngineException, so
            // callers see every failure here as a data source or database operation failure.
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
    }

    /**
     * Dispatches one row by mapperType, compared case-insensitively against the enum names: DELETE
     * expands foreach lists in the template and runs it, INSERT fills keys and defaults and runs
     * the template, SAVEORUPDATE picks insert or update by key, EDITSAVEORUPDATEBATCH validates
     * and deletes by key, and any other name, UPDATE included, builds an UPDATE from the row. The
     * chosen SQL is stored into params, so the caller's map is changed.
     */
    public Object executeSql(Map<String, Object> params, String mapperType,
                             List<TLrDataserviceAutoConfig> autoConfigList,
                             TLrMetadataManageTable tLrMetadataManageTable,
                             Map<String, TLrMetadataDetail> columnMap,
                             String sqlStr) throws EngineException {
        // 删除
        if (MapperTypeEnum.DELETE.name().equalsIgnoreCase(mapperType)) {
            // perfectNoPageSql adds no lr. prefix, so the template's placeholders stay as #{name}
            // for the delete.
            sqlStr = perfectNoPageSql(sqlStr, params);
            params.put("deleteSql", sqlStr);
            return lrBaseMapper.delete(params);
        }
        // 新增
        if (MapperTypeEnum.INSERT.name().equalsIgnoreCase(mapperType)) {
            return executeInsertSql(params, autoConfigList, columnMap, sqlStr);
        }
        // 新增或更新
        if (MapperTypeEnum.SAVEORUPDATE.name().equalsIgnoreCase(mapperType)) {
            return executeSaveOrUpdateSql(params, autoConfigList, tLrMetadataManageTable, columnMap, sqlStr);
        }
        // editSaveOrUpdateBatch
        if (MapperTypeEnum.EDITSAVEORUPDATEBATCH.name().equalsIgnoreCase(mapperType)) {
            // The stored template sqlStr is not used in this mode; the DELETE is built from the
            // table and key metadata.
            validateParamService.validateSaveOrUpdate(params, autoConfigList, tLrMetadataManageTable, columnMap, "DELETE");
            String sql = getDeleteSql(params, autoConfigList, tLrMetadataManageTable, columnMap);
            params.put("deleteSql", sql);
            return lrBaseMapper.delete(params);
        }
        // 修改
        String sql = this.getUpdateSql(params, autoConfigList, tLrMetadataManageTable, columnMap);
        params.put("updateSql", sql);
        return lrBaseMapper.update(params);
    }

    /**
     * Fills the row with handleSql first, so the key read in the loop below is the generated ID
     * when none was supplied. With several key columns the last one in configuration order is
     * returned.
     */
    private Object executeInsertSql(Map<String, Object> params, List<TLrDataserviceAutoConfig> autoConfigList,
                                    Map<String, TLrMetadataDetail> columnMap, String sql) {
        this.handleSql(params, autoConfigList, columnMap);
        Object pkValue = null;
        for (TLrDataserviceAutoConfig autoConfig : autoConfigList) {
            TLrMetadataDetail tLrMetadataDetail = columnMap.get(autoConfig.getColumnId());
            if (null != tLrMetadataDetail.getIsPk() && tLrMetadataDetail.getIsPk() == 1) {
                String columnAliasDefined = autoConfig.getColumnAliasDefined();
                pkValue = params.get(columnAliasDefined);
            }
        }
        // The template is run unchanged, without the foreach expansion or lr. prefix applied on
        // other paths.
        params.put("insertSql", sql);
        lrBaseMapper.insert(params);
        return pkValue;
    }

    /**
     * Builds DELETE FROM "TABLE" WHERE "KEY" = #{alias} using the last key column whose alias is
     * present in the row. Example: table ORDERS with key column ID under alias id gives DELETE
     * FROM "ORDERS" WHERE "ID" = #{id}.
     */
    private String getDeleteSql(Map<String, Object> params, List<TLrDataserviceAutoConfig> autoConfigList,
                                TLrMetadataManageTable tLrMetadataManageTable, Map<String, TLrMetadataDetail> columnMap) {
        StringBuilder sql = new StringBuilder();
        String columnPkName = "";
        String columnAliasDefined = "";
        for (TLrDataserviceAutoConfig autoConfig : autoConfigList) {
            TLrMetadataDetail tLrMetadataDetail = columnMap.get(autoConfig.getColumnId());
            String columnName = tLrMetadataDetail.getColumnName();
            if (params.containsKey(autoConfig.getColumnAliasDefined())
                    && null != tLrMetadataDetail.getIsPk() && tLrMetadataDetail.getIsPk() == 1) {
                columnPkName = columnName;
                columnAliasDefined = autoConfig.getColumnAliasDefined();
            }
        }
        // Double quotes make Oracle match the table and column names exactly as stored in the
        // metadata, case included.
        sql.append("DELETE FROM ").append("\"").append(tLrMetadataManageTable.getTableName()).append("\"").append(" WHERE ").append("\"")
                .append(columnPkName).append("\"").append(" = ").append("#{").append(columnAliasDefined).append("}");
        return sql.toString();
    }

    /**
     * Prepares a row for insert in place. Key columns get IdGenerateUtils.getId() when the alias
     * is absent, null or blank; other columns get the metadata default, or an empty string when
     * none is set, only when the alias is absent. Example: missing id, absent status with default
     * A, and note present as null give a new id, status A and note still null.
     */
    private void handleSql(Map<String, Object> params, List<TLrDataserviceAutoConfig> autoConfigList,
                           Map<String, TLrMetadataDetail> columnMap) {
        for (TLrDataserviceAutoConfig autoConfig : autoConfigList) {
            TLrMetadataDetail tLrMetadataDetail = columnMap.get(autoConfig.getColumnId());
            String columnAliasDefined = autoConfig.getColumnAliasDefined();

            /**
             * sql完整性处理，若为主键，且入参中没有传入主键，则生成ID赋值
             */
            if (null != tLrMetadataDetail.getIsPk() && tLrMetadataDetail.getIsPk() == 1) {
                // A supplied non-blank key is kept as is.
                if (!params.containsKey(columnAliasDefined)) {
                    Object pkValue = IdGenerateUtils.getId();
                    // 需要将主键id放入map参数中，用于保存或更新之后的返回
                    params.put(columnAliasDefined, pkValue);
                } else if (null == params.get(columnAliasDefined) || "".equals(params.get(columnAliasDefined).toString().trim())) {
                    Object pkValue = IdGenerateUtils.getId();
                    // 需要将主键id放入map参数中，用于保存或更新之后的返回
                    params.put(columnAliasDefined, pkValue);
                }
            } else {
                // A column that is present, even with a null value, is not replaced by the
                // default.
                if (!params.containsKey(columnAliasDefined)) {
                    if (StringUtils.isNotEmpty(tLrMetadataDetail.getDefaultValue())) {
                        params.put(columnAliasDefined, tLrMetadataDetail.getDefaultValue());
                    } else {
                        params.put(columnAliasDefined, "");
                    }
                }
            }
        }
    }


    // 不分页sql，对应的合并数据实体字段sql处理
    private String perfectNoPageSql(String sql, Map<String, Object> params) {
        // Returns null for a null template; otherwise it only expands foreach lists, without the
        // lr. prefix that perfectSql adds for selects.
        if (sql == null) {
            return null;
        }
        // 若有字段名采用“,”的foreach_column批量处理
        if (params.containsKey(FOREACH_COLUMN)) {
            // The names are split on commas and trimmed: "code, type" gives the keys foreach_code
            // and foreach_type.
            String columnStr = (String) params.get(FOREACH_COLUMN);
            Iterable<String> columns = Splitter.on(",").trimResults().split(columnStr);
            for (String column : columns) {
                String key = FOREACH_PREFIX + column;
                sql = bindForeachValues(sql, "#{" + key + "}", "", key, params);
            }
        }
        return sql;
    }

    /**
     * Replaces every occurrence of placeholder with one placeholder per comma-separated item of
     * params[key], and stores each item in params as key_i so it is bound as a value, not pasted
     * into the SQL. Example: key foreach_id holding 'a', 'b' with prefix lr. turns
     * #{lr.foreach_id} into #{lr.foreach_id_0}, #{lr.foreach_id_1} and stores a and b.
     */
    private static String bindForeachValues(String sql, String placeholder, String paramPrefix,
                                            String key, Map<String, Object> params) {
        // Leaves SQL and params unchanged when the placeholder does not occur.
        if (!sql.contains(placeholder)) {
            return sql;
        }
        List<String> items = Splitter.on(",").trimResults().splitToList((String) params.get(key));
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            // An item wrapped in single quotes loses them and doubled quotes inside collapse, so
            // 'it''s' becomes it's; an unquoted item is kept after trimming.
            if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
                item = item.substring(1, item.length() - 1).replace("''", "'");
            }
            String itemKey = key + "_" + i;
            params.put(itemKey, item);
            if (i > 0) {
                placeholders.append(", ");
            }
            placeholders.append("#{").append(paramPrefix).append(itemKey).append("}");
        }
        // String.replace swaps every occurrence, so the same list can appear several times in one
        // template.
        return sql.replace(placeholder, placeholders.toString());
    }

    /**
     * For each key column: a non-blank key value triggers a COUNT(*) lookup by that key. A
     * positive count validates the row as UPDATE and swaps sql for a built UPDATE; otherwise the
     * row is validated as INSERT, filled by handleSql and the passed template is kept. A missing
     * or blank key takes the insert way directly. Without any key column neither step runs and the
     * template executes unchanged.
     */
    private Object executeSaveOrUpdateSql(Map<String, Object> params,
                                          List<TLrDataserviceAutoConfig> autoConfigList,
                                          TLrMetadataManageTable tLrMetadataManageTable,
                                          Map<String, TLrMetadataDetail> columnMap, String sql) throws EngineException {
        String tableName = tLrMetadataManageTable.getTableName();
        // 需要将主键id放入map参数中，用于保存或更新之后的返回
        Object pkValue = null;
        for (TLrDataserviceAutoConfig autoConfig : autoConfigList) {
            TLrMetadataDetail tLrMetadataDetail = columnMap.get(autoConfig.getColumnId());
            // 判断是主键
            if (null != tLrMetadataDetail.getIsPk() && tLrMetadataDetail.getIsPk() == 1) {
                String columnAliasDefined = autoConfig.getColumnAliasDefined();
                if (params.containsKey(columnAliasDefined)
                        && null != params.get(columnAliasDefined)
                        && !"".equals(params.get(columnAliasDefined).toString().trim())) {
                    // 查询主键是否已存在
                    String selectByPk = "select COUNT(*) from  \"" + tableName + "\" where \"" + tLrMetadataDetail.getColumnName() + "\" = #{" + columnAliasDefined + "}";
                    params.put("selectByPk", selectByPk);
                    if (lrBaseMapper.selectByPk(params) > 0) {
                        // 修改，并校验参数
                        validateParamService.validateSaveOrUpdate(params, autoConfigList, tLrMetadataManageTable, columnMap, "UPDATE");
                        sql = this.getUpdateSql(params, autoConfigList, tLrMetadataManageTable, columnMap);
                    } else {
                        validateParamService.validateSaveOrUpdate(params, autoConfigList, tLrMetadataManageTable, columnMap, "INSERT");
                        // 新增
                        this.handleSql(params, autoConfigList, columnMap);
                    }
                } else {
                    // 新增
                    validateParamService.validateSaveOrUpdate(params, autoConfigList, tLrMetadataManageTable, columnMap, "INSERT");
                    this.handleSql(params, autoConfigList, columnMap);
                }
                // Read after handleSql, so a generated key is the one returned.
                pkValue = params.get(columnAliasDefined);
            }
        }
        // saveOrUpdate carries the template for an insert or the built UPDATE for an existing key.
        params.put("saveOrUpdate", sql);
        lrBaseMapper.saveOrUpdate(params);
        return pkValue;
    }

    /**
     * Puts every present non-null non-key column into SET and every present non-null key column
     * into WHERE, joined by AND; columns absent or null in the row are left out of both, so a null
     * cannot be written through this path.
     */
    private String getUpdateSql(Map<String, Object> params, List<TLrDataserviceAutoConfig> autoConfigList,
                                TLrMetadataManageTable tLrMetadataManageTable, Map<String, TLrMetadataDetail> columnMap) {
        String updateSql = "UPDATE \"" + tLrMetadataManageTable.getTableName() + "\"";

        StringBuilder updateBuilder = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        updateBuilder.append(" SET");
        whereBuilder.append(" WHERE");

        for (TLrDataserviceAutoConfig autoConfig : autoConfigList) {
            TLrMetadataDetail tLrMetadataDetail = columnMap.get(autoConfig.getColumnId());
            String columnName = tLrMetadataDetail.getColumnName();
            if (params.containsKey(autoConfig.getColumnAliasDefined())
                    && null != params.get(autoConfig.getColumnAliasDefined())) {
                // 主键字段
                if (null != tLrMetadataDetail.getIsPk() && tLrMetadataDetail.getIsPk() == 1) {
                    whereBuilder.append(" ").append("\"").append(columnName).append("\" ").append("=")
                            .append(" #{").append(autoConfig.getColumnAliasDefined()).append("} AND");
                } else {
                    updateBuilder.append(" ").append("\"").append(columnName).append("\"").append(" = #{").append(autoConfig.getColumnAliasDefined())
                            .append("},");
                }
            }
        }
        // Every SET clause ends with a comma and every key condition with " AND", so cutting the
        // last one removes the trailing separator. This relies on at least one column in each
        // builder. Example: id (key) and name give UPDATE "T" SET "NAME" = #{name} WHERE "ID" = #{id}.
        updateSql += updateBuilder.toString().substring(0, updateBuilder.length() - 1);
        // 去除where后面多余的字符
        String whereStr = whereBuilder.toString().substring(0, whereBuilder.length() - 4);
        return updateSql + whereStr;
    }

    /**
     * Returns the stored template for a data service from the cached map keyed by data service ID,
     * or else loads it through the lrDataServiceSqlMapper bean, throwing when no row exists. The
     * loaded template is added to the map read from the cache, or to a new map when there was
     * none. No WHERE rewriting happens here, unlike the select paths.
     */
    private String getSql(String dataServiceId) throws EngineException {
        // 查询缓存
        Map<String, String> detailSqlMap = (Map<String, String>) cacheService.get("lr-core", "LR:CORE:DATA:SERVICE:SQL");
        if (!CollectionUtils.isEmpty(detailSqlMap) && detailSqlMap.containsKey(dataServiceId)) {
            return detailSqlMap.get(dataServiceId);
        } else {
            // 不存在时，查询数据库
            TLrDataServiceSqlMapper lrDataServiceSqlMapper =
                    (TLrDataServiceSqlMapper) SpringUtils.getBean("lrDataServiceSqlMapper");
            TLrDataServiceSql dataServiceSql =
                    lrDataServiceSqlMapper.selectByDataServiceId(dataServiceId);
            if (dataServiceSql == null) {
                throw new EngineException(EngineExceptionEnum.MISSING_SQL_CONFIGURATION_INFORMATION);
            }

            if (CollectionUtils.isEmpty(detailSqlMap)) {
                detailSqlMap = Maps.newHashMapWithExpectedSize(1);
            }
            detailSqlMap.put(dataServiceId, dataServiceSql.getDataServiceSql());
            return dataServiceSql.getDataServiceSql();
        }
    }

    /**
     * Runs a select template, optionally paged, and returns current (paged only), count and data.
     * count is the size of a second, unpaged run of the same SQL, so it reports all matching rows
     * rather than the page length, and every call queries the database twice.
     */
    private InvokeResponse invokeListMethod(Map<String, Object> params, String serviceId, boolean pagination) throws EngineException {
        // 根据服务ID查询服务详情->数据服务ID->查询数据服务配置表
        List<TLrServiceDetailTable> details = getServiceDetailsByServiceId(serviceId);
        TLrServiceDetailTable detail = details.get(0);
        String dataServiceId = detail.getDataserviceId();
        TLrDataserviceConfigurationTable dataService = tLrDataserviceConfigrationTableMapper
                .selectTLrDataserviceConfigrationTableById(dataServiceId);

        // 校验数据服务参数信息
        validateParamService.validate(dataService.getMapperType(),
                params, serviceId, Sets.newHashSet(dataServiceId));
        // 初始化数据服务配置信息
        Map<String, List<TLrDataserviceAutoConfig>> dataServiceConfigMap =
                initAutoConfig(Sets.newHashSet(dataServiceId));
        // 获取所有数据源
        Map<String, TLrDatasourceTable> dataSourceMap = getDataSources();
        // 数据源
        TLrDatasourceTable dataSource = dataSourceMap.get(dataService.getDatasourceId());
        // 数据服务配置
        List<TLrDataserviceAutoConfig> autoConfigList = dataServiceConfigMap.get(dataServiceId);
        // Dates are converted in params before getSqlByDataServiceId, which receives the same
        // params to build the WHERE part.
        if (!CollectionUtils.isEmpty(autoConfigList)) {
            for (TLrDataserviceAutoConfig autoConfig : autoConfigList) {
                TLrMetadataDetail tLrMetadataDetail = tLrMetadataDetailMapper
                        .selectMetadataDetailBycolumnId(autoConfig.getColumnId());
                // 参赛类型为日期类型时，值要转换为日期类型
                handleDate(autoConfig, tLrMetadataDetail, params);
            }
        }

        String sql = getSqlByDataServiceId(dataServiceId, params);

        // The paged query, handleResultList and the unpaged count query all run on the switched
        // data source inside this try.
        try {
            // 切换数据源
            dynamicDataSourceService.switchDataSource(dataSource);
            // 执行sql
            List<Map<String, Object>> resultList = executeSelectListSql(sql, params, pagination);

            // 处理响应结果
            resultList = transactionalExecuteService
                    .handleResultList(dataServiceId, resultList);

            // 查询总记录数
            List<Map<String, Object>> resultListSize = executeSelectListSql(sql, params, false);

            Map<String, Object> resultMap = Maps.newLinkedHashMap();
            // 是否分页
            if (Boolean.TRUE.equals(pagination)) {
                // current is echoed only when it is an Integer; a value such as the string 2
                // reports 1, matching getPageInfo, which also falls back to page 1 for it.
                if (params.containsKey("current")
                        && params.get("current") != null
                        && params.get("current") instanceof Integer) {
                    // The Integer is widened to long, so a supplied page is reported as a Long,
                    // while the default below is an Integer.
                    long current = (int) params.get("current");
                    resultMap.put("current", current);
                } else {
                    // 默认值
                    resultMap.put("current", 1);
                }
            }
            // count is set in both modes, unlike the procedure path, which reports it only when
            // paged.
            resultMap.put("count", resultListSize.size());
            resultMap.put("data", resultList);
            return new InvokeResponse(true, resultMap);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
    }


    private InvokeResponse invokeProceMethod(Map<String, Object> params, String serviceId, boolean pagination) throws EngineException {
        // userIdLR is added first, so the current user's ID is in params for validation, the WHERE
        // builder and the mapper.
        params.put("userIdLR", IdAcquisitionUtil.getCurrentUserId());
        // 根据服务ID查询服务详情->数据服务ID->查询数据服务配置表
        List<TLrServiceDetailTable> details = getServiceDetailsByServiceId(serviceId);
        TLrServiceDetailTable detail = details.get(0);
        String dataServiceId = detail.getDataserviceId();
        // The configuration row is used here only for its data source ID; validation below uses
        // the fixed type SELECT rather than its mapper type.
        TLrDataserviceConfigurationTable dataService = tLrDataserviceConfigrationTableMapper
                .selectTLrDataserviceConfigrationTableById(dataServiceId);

        // 校验数据服务参数信息
        validateParamService.validate("SELECT",
                params, serviceId, Sets.newHashSet(dataServiceId));
        // 初始化数据服务配置信息
        Map<String, List<TLrDataserviceAutoConfig>> dataServiceConfigMap =
                initAutoConfig(Sets.newHashSet(dataServiceId));

        // 获取所有数据源
        Map<String, TLrDatasourceTable> dataSourceMap = getDataSources();
        // 数据源
        TLrDatasourceTable dataSource = dataSourceMap.get(dataService.getDatasourceId());

        // 数据服务配置
        List<TLrDataserviceAutoConfig> autoConfigList = dataServiceConfigMap.get(dataServiceId);
        if (!CollectionUtils.isEmpty(autoConfigList)) {
            for (TLrDataserviceAutoConfig autoConfig : autoConfigList) {
                TLrMetadataDetail tLrMetadataDetail = tLrMetadataDetailMapper
                        .selectMetadataDetailBycolumnId(autoConfig.getColumnId());
                // 参赛类型为日期类型时，值要转换为日期类型
                handleDate(autoConfig, tLrMetadataDetail, params);
            }
        }

        // The procedure SQL has its ${WHERE} marker filled instead of the WHERE clause being cut
        // and rebuilt.
        String sql = getProceSqlByDataServiceId(dataServiceId, params);
        try {
            // 切换数据源
            dynamicDataSourceService.switchDataSource(dataSource);
            // 执行sql
            List<Map<String, Object>> resultList = executeSelectListSql(sql, params, pagination);
            // The unpaged run for the count happens before handleResultList and is reported only
            // in paged mode.
            List<Map<String, Object>> resultListSize = executeSelectListSql(sql, params, false);
            // 处理响应结果
            resultList = transactionalExecuteService
                    .handleResultList(dataServiceId, resultList);
            Map<String, Object> resultMap = Maps.newLinkedHashMap();
            // 是否分页
            if (Boolean.TRUE.equals(pagination)) {
                if (params.containsKey("current")
                        && params.get("current") != null
                        && params.get("current") instanceof Integer) {
                    long current = (int) params.get("current");
                    resultMap.put("current", current);
                } else {
                    // 默认值
                    resultMap.put("current", 1);
                }
                resultMap.put("count", resultListSize.size());
            }
            resultMap.put("data", resultList);
            return new InvokeResponse(true, resultMap);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
    }


    /**
     * Loads the template like getSql, then fills its ${WHERE} marker from the request: with WHERE
     * alone when no condition was built, or with the built condition text followed by AND.
     * Example: with an empty condition, T ${WHERE} 1=1 becomes T WHERE 1=1; with condition text C
     * it becomes T C AND 1=1.
     */
    private String getProceSqlByDataServiceId(String dataServiceId, Map<String, Object> params) throws EngineException {
        // 查询缓存
        String sql;
        Map<String, String> detailSqlMap = (Map<String, String>) cacheService.get("lr-core", "LR:CORE:DATA:SERVICE:SQL");
        if (!CollectionUtils.isEmpty(detailSqlMap) && detailSqlMap.containsKey(dataServiceId)) {
            sql = detailSqlMap.get(dataServiceId);
        } else {
            // 不存在时，查询数据库
            TLrDataServiceSqlMapper lrDataServiceSqlMapper =
                    (TLrDataServiceSqlMapper) SpringUtils.getBean("lrDataServiceSqlMapper");
            TLrDataServiceSql dataServiceSql =
                    lrDataServiceSqlMapper.selectByDataServiceId(dataServiceId);
            if (dataServiceSql == null) {
                throw new EngineException(EngineExceptionEnum.MISSING_SQL_CONFIGURATION_INFORMATION);
            }

            if (CollectionUtils.isEmpty(detailSqlMap)) {
                detailSqlMap = Maps.newHashMapWithExpectedSize(1);
            }
            detailSqlMap.put(dataServiceId, dataServiceSql.getDataServiceSql());

            sql = dataServiceSql.getDataServiceSql();
        }

        // The condition definitions come from the whereChildren JSON of the row fetched through
        // the injected mapper, which is queried whether or not the template came from the cache.
        TLrDataServiceSql dataServiceSql = tLrDataServiceSqlMapper.selectByDataServiceId(dataServiceId);
        List<InputColumnVO> inputColumnVOList = JSONArray.parseArray(dataServiceSql.getWhereChildren(), InputColumnVO.class);
        String whereStr = OracleQueryConditionUtil.dynamicWhereSql(inputColumnVOList, params);
        String sqlFinal;
        // Whitespace-only condition text counts as empty.
        if ("".equals(whereStr.trim())) {
            sqlFinal = sql.replace("${WHERE}", "WHERE");
        } else {
            sqlFinal = sql.replace("${WHERE}", whereStr + " AND ");
        }
        return sqlFinal;
    }


    /**
     * Applies perfectSql, then runs the SQL through selectList, or through selectListPage with a
     * Page built from current and size. The SQL is stored in params under a different key per
     * mode, and params is passed to the mapper in both.
     */
    public List<Map<String, Object>> executeSelectListSql(String sql, Map<String, Object> params, boolean pagination) {
        sql = perfectSql(sql, params);
        List<Map<String, Object>> resultList;
        // 查询分页
        if (!Boolean.TRUE.equals(pagination)) {
            params.put("selectListSql", sql);
            resultList = lrBaseMapper.selectList(params);
        } else {
            Page page = getPageInfo(params);
            params.put("selectListPage", sql);
            resultList = lrBaseMapper.selectListPage(page, params);
        }
        return resultList;
    }

    /**
     * Takes page number and size from current and size only when they are Integers, otherwise page
     * 1 and 50 rows. Example: current 3 and size given as the string 20 give page 3 with 50 rows.
     */
    private Page getPageInfo(Map<String, Object> params) {
        Page page = new Page();
        // 分页大小处理
        if (params.containsKey("current")
                && params.get("current") != null
                && params.get("current") instanceof Integer) {
            int pageNum = (int) params.get("current");
            page.setCurrent(pageNum);
        } else {
            // 默认值
            page.setCurrent(1L);
        }
        if (params.containsKey("size")
                && params.get("size") != null && params.get("size") instanceof Integer) {
            int pageSize = (int) params.get("size");
            page.setSize(pageSize);
        } else {
            // 默认值
            page.setSize(50L);
        }
        return page;
    }

    /**
     * Single-row lookup: the template's WHERE part is rebuilt with OracleQuerySingleConditionUtil,
     * the result of selectOne goes through handleResultMap, and the map is returned as the
     * response data.
     */
    private InvokeResponse invokeInfoMethod(Map<String, Object> params, String serviceId) throws EngineException {
        // 根据服务ID查询服务详情->数据服务ID->查询数据服务配置表
        List<TLrServiceDetailTable> details = getServiceDetailsByServiceId(serviceId);
        TLrServiceDetailTable detail = details.get(0);
        String dataServiceId = detail.getDataserviceId();
        TLrDataserviceConfigurationTable dataService = tLrDataserviceConfigrationTableMapper
                .selectTLrDataserviceConfigrationTableById(dataServiceId);

        // 校验数据服务参数信息
        validateParamService.validate(dataService.getMapperType(),
                params, serviceId, Sets.newHashSet(dataServiceId));
        // 初始化数据服务配置信息
        Map<String, List<TLrDataserviceAutoConfig>> dataServiceConfigMap =
                initAutoConfig(Sets.newHashSet(dataServiceId));
        // 获取所有数据源
        Map<String, TLrDatasourceTable> dataSourceMap = getDataSources();
        // 数据源
        TLrDatasourceTable dataSource = dataSourceMap.get(dataService.getDatasourceId());

        // 数据服务配置
        List<TLrDataserviceAutoConfig> autoConfigList = dataServiceConfigMap.get(dataServiceId);
        for (TLrDataserviceAutoConfig autoConfig : autoConfigList) {
            TLrMetadataDetail tLrMetadataDetail = tLrMetadataDetailMapper
                    .selectMetadataDetailBycolumnId(autoConfig.getColumnId());
            // 参赛类型为日期类型时，值要转换为日期类型
            handleDate(autoConfig, tLrMetadataDetail, params);
        }

        String sql = getSqlByDataServiceId(dataServiceId, params);
        try {
            // 切换数据源
            dynamicDataSourceService.switchDataSource(dataSource);
            // 执行sql
            Map<String, Object> resultMap = executeSelectOneSql(sql, params);
            // 处理响应结果
            resultMap = transactionalExecuteService
                    .handleResultMap(dataServiceId, resultMap);

            return new InvokeResponse(true, resultMap);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED, e);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
    }

    /**
     * Applies perfectSql and runs the result through the mapper's selectOne, stored under
     * selectOneSql.
     */
    public Map<String, Object> executeSelectOneSql(String sql, Map<String, Object> params) {
        sql = perfectSql(sql, params);
        params.put("selectOneSql", sql);
        return lrBaseMapper.selectOne(params);
    }

    /**
     * Rewrites each #{name} whose name is a params key into #{lr.name}, then expands foreach lists
     * using the lr. prefix. Placeholders with no matching key keep their form. Example: params id,
     * foreach_column code and foreach_code 'x','y' turn #{id} into #{lr.id} and #{foreach_code}
     * into #{lr.foreach_code_0}, #{lr.foreach_code_1}.
     */
    private static String perfectSql(String sql, Map<String, Object> params) {
        if (sql == null) {
            return null;
        }
        // sql完整性处理
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // 参数占位符加前缀‘lr.’
            if (sql.contains("#{" + entry.getKey() + "}")) {
                sql = sql.replace("#{" + entry.getKey() + "}", "#{lr." + entry.getKey() + "}");
            }
        }
        // 若有字段名采用“,”的foreach_column批量处理
        if (params.containsKey(FOREACH_COLUMN)) {
            // This step must follow the prefix loop: it searches for #{lr.foreach_name}, which
            // only exists once that loop has rewritten #{foreach_name}.
            String columnStr = (String) params.get(FOREACH_COLUMN);
            Iterable<String> columns = Splitter.on(",").trimResults().split(columnStr);
            for (String column : columns) {
                String key = FOREACH_PREFIX + column;
                sql = bindForeachValues(sql, "#{lr." + key + "}", "lr.", key, params);
            }
        }
        return sql;
    }

    /**
     * 根据数据服务id获取sql
     *
     * @param dataServiceId 数据服务id
     * @return
     */
    private String getSqlByDataServiceId(String dataServiceId, Map<String, Object> params) throws EngineException {
        // 查询缓存
        String sql;
        // The template comes from the cached map keyed by data service ID, or from the
        // lrDataServiceSqlMapper bean when missing, failing when no row exists.
        Map<String, String> detailSqlMap = (Map<String, String>) cacheService.get("lr-core", "LR:CORE:DATA:SERVICE:SQL");
        if (!CollectionUtils.isEmpty(detailSqlMap) && detailSqlMap.containsKey(dataServiceId)) {
            sql = detailSqlMap.get(dataServiceId);
        } else {
            // 不存在时，查询数据库
            TLrDataServiceSqlMapper lrDataServiceSqlMapper =
                    (TLrDataServiceSqlMapper) SpringUtils.getBean("lrDataServiceSqlMapper");
            TLrDataServiceSql dataServiceSql =
                    lrDataServiceSqlMapper.selectByDataServiceId(dataServiceId);
            if (dataServiceSql == null) {
                throw new EngineException(EngineExceptionEnum.MISSING_SQL_CONFIGURATION_INFORMATION);
            }

            if (CollectionUtils.isEmpty(detailSqlMap)) {
                detailSqlMap = Maps.newHashMapWithExpectedSize(1);
            }
            detailSqlMap.put(dataServiceId, dataServiceSql.getDataServiceSql());

            sql = dataServiceSql.getDataServiceSql();
        }

        // The condition definitions are read again through the injected mapper on every call, from
        // the whereChildren JSON.
        TLrDataServiceSql dataServiceSql = tLrDataServiceSqlMapper.selectByDataServiceId(dataServiceId);
        List<InputColumnVO> inputColumnVOList = JSONArray.parseArray(dataServiceSql.getWhereChildren(), InputColumnVO.class);
        // Only templates containing WHERE with a space on each side are rewritten; any other
        // template is returned as loaded.
        if (sql.contains(" WHERE ")) {
            String whereStr = OracleQuerySingleConditionUtil.dynamicWhereSql(inputColumnVOList, params);
            // Everything from the last " WHERE " on is dropped and replaced by the built
            // conditions; then the GROUP BY clause, or else the ORDER BY clause, is re-appended
            // from its first occurrence, found case-insensitively, to the end. Example: SELECT A
            // FROM T WHERE X = 1 ORDER BY A with conditions C gives SELECT A FROM T C ORDER BY A.
            String selectSql = sql.substring(0, sql.lastIndexOf(" WHERE "));
            // 是否包含group by  ,order by，如包含最后排序语句放到后面
            String constraintSql;
            // GROUP BY is checked first because its suffix already holds any ORDER BY that follows
            // it.
            if (sql.toLowerCase().contains("group by")) {
                constraintSql = sql.substring(sql.toLowerCase().indexOf("group by"));
            } else {
                if (sql.toLowerCase().contains("order by")) {
                    constraintSql = sql.substring(sql.toLowerCase().indexOf("order by"));
                } else {
                    constraintSql = "";
                }
            }
            return selectSql + " " + whereStr + " " + constraintSql;
        } else {
            return sql;
        }
    }

    /**
     * 查询所有数据源
     *
     * @return
     */
    private Map<String, TLrDatasourceTable> getDataSources() {
        // A cached value is returned as is; otherwise every data source row is loaded and keyed by
        // datasource ID, and an empty table gives an empty map, so the callers' lookup returns
        // null.
        Object obj;
        // 查询缓存
        if ((obj = cacheService.get("lr-core", "LR:CORE:DATASOURCE")) != null) {
            return (Map<String, TLrDatasourceTable>) obj;
        }
        // 不存在时，查询数据库
        List<TLrDatasourceTable> dataSources = tLrDatasourceTableMapper.selectAll();
        if (CollectionUtils.isEmpty(dataSources)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        // Collectors.toMap throws IllegalStateException if two rows share a datasource ID.
        return dataSources.stream().collect(Collectors.toMap(TLrDatasourceTable::getDatasourceId, Function.identity()));
    }

    /**
     * 根据服务ID查询数据服务配置
     *
     * @param serviceId     服务ID
     * @param dataServiceIds 数据服务id列表
     * @return
     */
    private Map<String, TLrDataserviceConfigurationTable> getDataServices(String serviceId, List<String> dataServiceIds) {
        String key = "LR:CORE:DATA:SERVICE:" + serviceId;
        Map<String, TLrDataserviceConfigurationTable> dataServiceMap = Maps.newHashMap();
        Object obj;
        // 查询缓存
        if ((obj = cacheService.get("lr-core", key)) != null) {
            dataServiceMap = (Map<String, TLrDataserviceConfigurationTable>) obj;
        }

        if (!CollectionUtils.isEmpty(dataServiceMap)) {
            return dataServiceMap;
        }

        // 不存在时，查询数据库，并放入缓存
        List<TLrDataserviceConfigurationTable> dataServices =
                tLrDataserviceConfigrationTableMapper.selectByIds(Lists.newArrayList(dataServiceIds));
        dataServiceMap = dataServices.stream().collect(Collectors.toMap(TLrDataserviceConfigurationTable::getDataserviceId, Function.identity()));
        // 放入缓存
        cacheService.put("lr-core", key, dataServiceMap);
        return dataServiceMap;
    }

    /**
     * 根据服务id，查询服务详情
     *
     * @param serviceId 服务id
     * @return 服务详情
     */
    private List<TLrServiceDetailTable> getServiceDetailsByServiceId(String serviceId) throws EngineException {
        // The cached map holds, per service ID, detail lists grouped under byte keys; the lists
        // are concatenated in that inner map's iteration order.
        Map<String, Map<Byte, List<TLrServiceDetailTable>>> serviceDetailMap =
                (Map<String, Map<Byte, List<TLrServiceDetailTable>>>) cacheService.get("lr-core", "LR:CORE:BUSINESS:SERVICE:DETAILS");

        if (!CollectionUtils.isEmpty(serviceDetailMap) && serviceDetailMap.containsKey(serviceId)) {
            Map<Byte, List<TLrServiceDetailTable>> treeSortDetailMap = serviceDetailMap.get(serviceId);
            // A cached service with an empty inner map gives an empty list without a database
            // query.
            if (CollectionUtils.isEmpty(treeSortDetailMap)) {
                return Lists.newArrayListWithCapacity(0);
            }

            List<TLrServiceDetailTable> details = Lists.newArrayList();
            for (Map.Entry<Byte, List<TLrServiceDetailTable>> entry : treeSortDetailMap.entrySet()) {
                details.addAll(entry.getValue());
            }
            return details;
        } else {
            // On a cache miss the details are loaded through the lrServiceDetailMapper bean; no
            // rows raise a business service mapping error.
            TLrServiceDetailMapper lrServiceDetailMapper = (TLrServiceDetailMapper) SpringUtils.getBean("lrServiceDetailMapper");

            List<TLrServiceDetailTable> details = lrServiceDetailMapper.selectByServiceIds(Lists.newArrayList(serviceId));
            if (CollectionUtils.isEmpty(details)) {
                throw new EngineException(EngineExceptionEnum.BUSINESS_SERVICE_MAPPING_INFORMATION_NOT_OBTAINED);
            }

            // The map read from the cache, or a new one when it was empty, gets this service's
            // entry and is written back whole under the same key.
            if (CollectionUtils.isEmpty(serviceDetailMap)) {
                serviceDetailMap = Maps.newHashMapWithExpectedSize(1);
            }

            Map<Byte, List<TLrServiceDetailTable>> subServiceDetailMap = Maps.newHashMapWithExpectedSize(1);

            // A database result is stored under key 1 and the whole map is written back to the
            // cache; a service without detail rows is refused above and not cached.
            subServiceDetailMap.put((byte) 1, details);
            serviceDetailMap.put(serviceId, subServiceDetailMap);

            cacheService.put("lr-core", "LR:CORE:BUSINESS:SERVICE:DETAILS", serviceDetailMap);

            return details;
        }
    }


    /**
     * Groups auto-config rows by data service ID, keeping the mapper's row order within each
     * group, and throws when no rows come back for any of the IDs. Callers pass one ID and read
     * its list, whose first entry's table ID selects the metadata table.
     */
    public Map<String, List<TLrDataserviceAutoConfig>> initAutoConfig(Set<String> dataServiceIds) throws EngineException {
        List<TLrDataserviceAutoConfig> dsConfigList =
                tLrDataserviceAutoconfigMapper.selectByDataServiceIds(dataServiceIds);

        Map<String, List<TLrDataserviceAutoConfig>> dsConfigsMap = Maps.newHashMapWithExpectedSize(dataServiceIds.size());
        if (CollectionUtils.isEmpty(dsConfigList)) {
            throw new EngineException(EngineExceptionEnum.DATA_SERVICE_CONFIGURATION_INFORMATION_NOT_OBTAINED);
        }

        for (TLrDataserviceAutoConfig autoConf : dsConfigList) {
            String dsId = autoConf.getDataserviceId();
            List<TLrDataserviceAutoConfig> configs;
            // The first row for an ID creates its list; later rows append to it.
            if (dsConfigsMap.containsKey(dsId)) {
                configs = dsConfigsMap.get(dsId);
            } else {
                configs = Lists.newArrayList();

                dsConfigsMap.put(dsId, configs);
            }

            configs.add(autoConf);
        }

        return dsConfigsMap;
    }
}
