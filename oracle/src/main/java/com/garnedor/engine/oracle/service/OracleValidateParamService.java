/*
 * Checks and reshapes the input map of a data-service call before it runs, picking rules by
 * statement kind: update, insert, select or delete. validate loads the input-parameter configs for
 * the given data services, grouped by data-service id and cached per service id, and hands the
 * list for the first id in the set to the matching checker. Failed checks throw EngineException.
 * The update, select and delete checks also pass each non-blank configured value through
 * handleEachParams, which may add foreach_ keys to the same map. validateSaveOrUpdate runs similar
 * checks on configs and column metadata the caller already holds.
 */
package com.garnedor.engine.oracle.service;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garnedor.engine.common.service.LrCacheService;
import com.garnedor.engine.metadata.dao.TLrDataserviceAutoconfigMapper;
import com.garnedor.engine.metadata.dao.TLrMetadataDetailMapper;
import com.garnedor.engine.metadata.dao.TLrMetadataManageTableMapper;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.enums.MapperTypeEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.TLrDataserviceAutoConfig;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * oracle数据服务参数校验类
 *
 **/
@Service
@DS("master")
public class OracleValidateParamService {

    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(OracleValidateParamService.class);
    /**
     * 输入参数
     */
    private static final String INPUT_TYPE = "00";
    /**
     * in查询
     */
    private static final long IN_DIC_CODE = 124L;
    /**
     * not in查询
     */
    private static final long NOT_IN_DIC_CODE = 125L;
    /**
     * foreach_column
     */
    private static final String FOREACH_COLUMN = "foreach_column";
    /**
     * foreach_
     */
    private static final String FOREACH_PREFIX = "foreach_";
    /**
     * 服务自动配置参数
     */
    @Autowired
    private TLrDataserviceAutoconfigMapper tLrDataserviceAutoconfigMapper;

    /**
     * 元数据表管理
     */
    @Autowired
    private TLrMetadataManageTableMapper tLrMetadataManageTableMapper;

    /**
     * 数据字段详情
     */
    @Autowired
    private TLrMetadataDetailMapper tLrMetadataDetailMapper;

    /**
     * 缓存类
     */
    @Autowired
    private LrCacheService cacheService;

    /**
     * 服务参数校验
     */
    public void validate(String mapperType, Map<String, Object> params, String serviceId, Set<String> dataServiceIds) throws EngineException {
        // With no data service ids there is nothing to look up, so the call passes without any
        // check and params is left as it is.
        if (CollectionUtils.isEmpty(dataServiceIds)) {
            // 没有配置
            return;
        }

        // The map is keyed by data-service id; on a cache hit it is the entry stored for serviceId
        // alone.
        Map<String, List<TLrDataserviceAutoConfig>> autoConfigMap = getDsAutoConf(dataServiceIds, serviceId);
        // Only the configs of the first id the set's iterator yields are used, so with several ids
        // the choice follows the set's iteration order. A missing entry gives null, which the
        // update and insert checks reject and the select and delete checks accept.
        List<TLrDataserviceAutoConfig> autoConfList = autoConfigMap.get(dataServiceIds.iterator().next());

        // Maps each statement-kind name to its constant. A mapperType that matches no name,
        // including one in other letter case, gets null and falls through every branch, so no
        // check runs.
        Map<String, MapperTypeEnum> mapperTypeMap = Maps.newHashMapWithExpectedSize(4);
        mapperTypeMap.put(MapperTypeEnum.SELECT.name(), MapperTypeEnum.SELECT);
        mapperTypeMap.put(MapperTypeEnum.INSERT.name(), MapperTypeEnum.INSERT);
        mapperTypeMap.put(MapperTypeEnum.DELETE.name(), MapperTypeEnum.DELETE);
        mapperTypeMap.put(MapperTypeEnum.UPDATE.name(), MapperTypeEnum.UPDATE);

        // 判断SQL类型
        if (MapperTypeEnum.UPDATE == mapperTypeMap.get(mapperType)) {
            // 修改参数校验
            validateUpdate(params, autoConfList);
        } else if (MapperTypeEnum.INSERT == mapperTypeMap.get(mapperType)) {
            // Insert is the only branch that also needs serviceId, which keys the cached column
            // metadata.
            this.validateInsert(serviceId, params, autoConfList);
        } else if (MapperTypeEnum.SELECT == mapperTypeMap.get(mapperType)) {
            // 详情查询
            validateQueryByKey(params, autoConfList);
        } else if (MapperTypeEnum.DELETE == mapperTypeMap.get(mapperType)) {
            // 根据主键删除
            validateDeleteByKey(params, autoConfList);
        }
    }

    /**
     * 修改参数校验
     *
     * @param params       入参
     * @param autoConfList 入参配置
     * @throws EngineException 参数校验异常
     */
    private void validateUpdate(Map<String, Object> params, List<TLrDataserviceAutoConfig> autoConfList) throws EngineException {
        // An update with no configs is rejected outright, while select and delete just return.
        if (CollectionUtils.isEmpty(autoConfList)) {
            throw new EngineException(EngineExceptionEnum.PARAMS_CONFIGURATION_INFORMATION_EMPTY);
        }
        // Counts configured aliases that arrive with a non-null value; blank strings still count
        // here.
        int count = 0;
        for (TLrDataserviceAutoConfig config : autoConfList) {
            if (params.containsKey(config.getColumnAliasDefined()) && null != params.get(config.getColumnAliasDefined())) {
                count = count + 1;
            }
        }
        // At least two such values are required. For example, configs id and name with params {id:
        // 5} give count 1 and are rejected, while {id: 5, name: "a"} give 2 and pass.
        if (count <= 1) {
            logger.info("没有需要修改的内容");
            int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
            String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "没有需要修改的内容";
            throw new EngineException(code, message);
        }
        // 查询参数配置
        for (TLrDataserviceAutoConfig autoConf : autoConfList) {
            String columnNameAlias = autoConf.getColumnAliasDefined();
            // A config whose inputWhere is "00" makes its alias key mandatory. The key with a null
            // value passes this test and is then skipped below.
            if (INPUT_TYPE.equals(autoConf.getInputWhere()) && !params.containsKey(columnNameAlias)) {
                logger.info("{}的值不能为空, {}", columnNameAlias, params);
                int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
                String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + columnNameAlias + "的值不能为空";
                throw new EngineException(code, message);
            }
            // Null or whitespace-only values stay in params as they are and are not rewritten.
            if (params.get(columnNameAlias) == null || "".equals(String.valueOf(params.get(columnNameAlias)).trim())) {
                continue;
            }
            // A non-blank value goes through handleEachParams, which may add foreach_ keys to
            // params.
            handleEachParams(columnNameAlias, params.get(columnNameAlias), params, autoConf.getDictCode());
        }
    }

    /**
     * 根据Id删除校验
     *
     * @param params       入参
     * @param autoConfList 入参配置
     * @throws EngineException 参数校验异常
     */
    private void validateDeleteByKey(Map<String, Object> params, List<TLrDataserviceAutoConfig> autoConfList) throws EngineException {
        // A delete with no configs is accepted without checks.
        if (CollectionUtils.isEmpty(autoConfList)) {
            logger.info("该删除方法未配置入参");
            return;
        }

        // 查询主键Id
        String tableId = autoConfList.get(0).getTableId();
        // Only the first config's table is looked up. Configs are then matched by column id
        // against the primary-key column this query returns.
        String columnId = tLrMetadataDetailMapper.selectColumnByTableIdAndPk(tableId).getColumnId();

        for (TLrDataserviceAutoConfig autoConfig : autoConfList) {
            // Only the config bound to the primary-key column is checked; any other configured
            // input is ignored on delete.
            if (!autoConfig.getColumnId().equals(columnId)) {
                continue;
            }

            String columnAliasDefined = autoConfig.getColumnAliasDefined();
            // The key alias must be present as a key. A null or blank value still passes here and
            // is skipped just after.
            if (!params.containsKey(columnAliasDefined)) {
                int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
                String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + columnAliasDefined + "的值不能为空";
                throw new EngineException(code, message);
            }
            if (params.get(columnAliasDefined) == null || "".equals(String.valueOf(params.get(columnAliasDefined)).trim())) {
                continue;
            }
            handleEachParams(columnAliasDefined, params.get(columnAliasDefined), params, autoConfig.getDictCode());
        }
    }

    /**
     * 根据Id查询参数
     *
     * @param params       入参
     * @param autoConfList 入参配置
     */
    private void validateQueryByKey(Map<String, Object> params, List<TLrDataserviceAutoConfig> autoConfList) {
        // A null map is swapped for an empty local one so the lookups below need no null check.
        // The caller's reference does not change, and with no keys present nothing is rewritten.
        if (null == params) {
            params = Maps.newHashMapWithExpectedSize(1);
        }
        // Select requires no input. The configs only decide which present, non-blank values get
        // the in/not-in rewrite.
        if (CollectionUtils.isEmpty(autoConfList)) {
            return;
        }

        // 查询参数配置
        for (TLrDataserviceAutoConfig autoConf : autoConfList) {
            String columnNameAlias = autoConf.getColumnAliasDefined();
            if (!params.containsKey(columnNameAlias) || params.get(columnNameAlias) == null || "".equals(String.valueOf(params.get(columnNameAlias)).trim())) {
                continue;
            }
            handleEachParams(columnNameAlias, params.get(columnNameAlias), params, autoConf.getDictCode());
        }
    }

    /**
     * 集合处理
     *
     * @param columnAlias 字段属性名
     * @param obj         参数对象
     * @param params      参数集合
     * @param dictCode    字典值
     */
    private static void handleEachParams(String columnAlias, Object obj, Map<String, Object> params, Long dictCode) {
        // Only the in and not-in dictionary codes turn a value into a list. Any other
        // code, or none, writes the value back unchanged.
        long[] multiCodes = new long[]{IN_DIC_CODE, NOT_IN_DIC_CODE};
        if (dictCode == null || !ArrayUtils.contains(multiCodes, dictCode)) {
            params.put(columnAlias, obj);
            return;
        }
        // A plain value is taken through toString. The alias key keeps its original value, and the
        // joined text goes to a separate key.
        String val = obj.toString();
        // Arrays are joined with commas and null elements are dropped; the cast needs a String[].
        // For example, alias ids with dictCode 124 and {"1", null, "2"} gives foreach_ids = "1,2".
        if (obj.getClass().isArray()) {
            String[] objs = (String[]) obj;
            // foreach_column gathers aliases across calls. The first in/not-in alias gives "ids"
            // because skipNulls drops the absent starting value, and a second gives "ids,codes".
            val = Joiner.on(",").skipNulls().join(objs);
        }

        // 处理column，需要重新生成
        params.put(FOREACH_COLUMN, Joiner.on(",").skipNulls().join(params.get(FOREACH_COLUMN), columnAlias));

        // The joined values go under foreach_<alias>, which the invoke service binds item by item.
        params.put(FOREACH_PREFIX + columnAlias, val);
    }

    /**
     * 获取数据服务自动配置列表
     *
     * @param dataServiceIds 数据服务id
     * @param serviceId      serviceId
     * @return map
     */
    private Map<String, List<TLrDataserviceAutoConfig>> getDsAutoConf(Set<String> dataServiceIds, String serviceId) {
        // 参数配置
        String key = "LR:CORE:BUSINESS:INPUT:AUTOCONFIG:" + serviceId;
        // Starts empty so that a cache miss falls through to the database load.
        Map<String, List<TLrDataserviceAutoConfig>> confMap = Maps.newHashMap();
        Object obj;
        // Region lr-core-runtime is shared with the column and table lookups below; the cached
        // object is cast to the map type without a check.
        if ((obj = cacheService.get("lr-core-runtime", key)) != null) {
            confMap = (Map<String, List<TLrDataserviceAutoConfig>>) obj;
        }
        // An empty cached map counts as a miss and triggers a reload.
        if (!CollectionUtils.isEmpty(confMap)) {
            return confMap;
        }
        confMap = Maps.newHashMapWithExpectedSize(dataServiceIds.size());
        // Queried with put type INPUT_TYPE, the same "00" code that validateUpdate compares with
        // inputWhere.
        List<TLrDataserviceAutoConfig> autoConfList = tLrDataserviceAutoconfigMapper.selectByDataServiceIdsAndPutType(dataServiceIds, INPUT_TYPE);
        // Groups rows by data-service id, keeping query order within each list; an id with no rows
        // gets no entry.
        for (TLrDataserviceAutoConfig autoConf : autoConfList) {
            String dsId = autoConf.getDataserviceId();
            List<TLrDataserviceAutoConfig> confList;
            if (confMap.containsKey(dsId)) {
                confList = confMap.get(dsId);
            } else {
                confList = Lists.newArrayList();
                confMap.put(dsId, confList);
            }
            confList.add(autoConf);
        }
        // The key holds only serviceId, so the map built here from this id set is returned for
        // that service on later calls, whatever ids they pass.
        cacheService.put("lr-core-runtime", key, confMap);
        return confMap;
    }

    /**
     * 新增参数校验
     *
     * @param serviceId    服务id
     * @param params       入参
     * @param autoConfList 参数配置
     * @throws EngineException 参数校验异常
     */
    private void validateInsert(String serviceId, Map<String, Object> params, List<TLrDataserviceAutoConfig> autoConfList) throws EngineException {
        // An insert rejects a null or empty params map before it looks at configs.
        if (CollectionUtils.isEmpty(params)) {
            logger.info("参数列表不能为空, {}", params);
            int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
            String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "参数不能为空";
            throw new EngineException(code, message);
        }
        if (CollectionUtils.isEmpty(autoConfList)) {
            throw new EngineException(EngineExceptionEnum.PARAMS_CONFIGURATION_INFORMATION_EMPTY);
        }
        // Counts configured aliases present as keys, with any value including null. One is enough
        // here, where update needs two non-null values.
        int count = 0;
        for (TLrDataserviceAutoConfig config : autoConfList) {
            if (params.containsKey(config.getColumnAliasDefined())) {
                count = count + 1;
            }
        }
        if (count < 1) {
            logger.info("没有插入的数据");
            int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
            String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "没有插入的数据";
            throw new EngineException(code, message);
        }
        // Indexes configs by column id. Collectors.toMap throws IllegalStateException if two
        // configs share a column id.
        Map<String, TLrDataserviceAutoConfig> autoConfMap = autoConfList.stream().collect(Collectors.toMap(TLrDataserviceAutoConfig::getColumnId, Function.identity()));
        // Fetches column details for the configured ids, cached under serviceId.
        List<TLrMetadataDetail> metadataDetails = getColumns(serviceId, Lists.newArrayList(autoConfMap.keySet()));
        if (CollectionUtils.isEmpty(metadataDetails)) {
            logger.info("字段配置信息为空");
            throw new EngineException(EngineExceptionEnum.COLUMN_INFORMATION_EMPTY);
        }
        // The first detail's table is taken as the table being inserted into.
        TLrMetadataDetail column = metadataDetails.get(0);
        TLrMetadataManageTable metadataManage = getTableById(column.getTableId());
        // Every column of that table is scanned, not only the configured ones, so a key column
        // with no config is found.
        List<TLrMetadataDetail> columns = tLrMetadataDetailMapper.selectByTableId(metadataManage.getTableId());
        for (TLrMetadataDetail metadataDetail : columns) {
            String columnId = metadataDetail.getColumnId();
            TLrDataserviceAutoConfig autoConf = autoConfMap.get(columnId);
            Byte isPk = metadataDetail.getIsPk();
            Byte isIncre = metadataDetail.getIsIncre();
            // A primary key that is not auto-increment, meaning isIncre is not 1, must have a
            // config that StringUtils.isNull does not flag; auto-increment keys may be left out.
            if (isPk != null && isPk == 1 && isIncre != 1 && StringUtils.isNull(autoConf)) {
                logger.info("主键没有配置");
                throw new EngineException(EngineExceptionEnum.PRIMARY_KEY_NOT_CONFIGURED);
            }

        }
        // Only the fetched column details are checked here, and each one's config is found through
        // its column id.
        for (TLrMetadataDetail metadataDetail : metadataDetails) {
            String columnId = metadataDetail.getColumnId();
            TLrDataserviceAutoConfig autoConf = autoConfMap.get(columnId);
            String fieldName = autoConf.getColumnAliasDefined();
            Byte isRequired = metadataDetail.getIsRequired();
            Byte isPk = metadataDetail.getIsPk();
            // A non-key column flagged required with an empty default needs its alias key in
            // params. For example, isRequired 1 with no default and no "name" key throws, while
            // "name" mapped to null passes.
            if ((isPk == null || isPk != 1) && isRequired != null && isRequired == 1 && StringUtils.isEmpty(metadataDetail.getDefaultValue()) &&
                    !params.containsKey(fieldName)) {
                int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
                String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + fieldName + "的值不能为空";
                throw new EngineException(code, message);
            }
        }
    }

    /**
     * 获取字段信息
     *
     * @param serviceId 服务id
     * @param columnIds 字段id
     * @return list
     */
    private List<TLrMetadataDetail> getColumns(String serviceId, List<String> columnIds) {
        // 获取字段参数对象类型
        String key = "LR:CORE:BUSINESS:INPUT:COLUMNS:" + serviceId;
        Object obj;
        // The key holds only serviceId, so a hit returns the cached list whatever columnIds are
        // passed.
        if ((obj = cacheService.get("lr-core-runtime", key)) != null) {
            return (List<TLrMetadataDetail>) obj;
        }
        List<TLrMetadataDetail> metadataDetails = tLrMetadataDetailMapper.selectByIds(columnIds);
        // An empty result is returned as a new empty list and is not cached, so the query runs
        // again on the next call.
        if (CollectionUtils.isEmpty(metadataDetails)) {
            return Lists.newArrayListWithCapacity(0);
        }
        cacheService.put("lr-core-runtime", key, metadataDetails);
        return metadataDetails;
    }

    /**
     * 根据主键获取元数据信息
     *
     * @param tableId 表名id
     * @return 表信息
     */
    private TLrMetadataManageTable getTableById(String tableId) {
        // Cached per table id, apart from the service-level keys above.
        String key = "LR:METADATA:TABLE:SINGLE:" + tableId;
        Object obj;
        if ((obj = cacheService.get("lr-core-runtime", key)) != null) {
            return (TLrMetadataManageTable) obj;
        }
        // A null read from the cache counts as a miss, so a lookup that found nothing is repeated
        // on each call.
        TLrMetadataManageTable metadataManage = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(tableId);
        // The mapper's result is stored even when it is null.
        cacheService.put("lr-core-runtime", key, metadataManage);
        return metadataManage;
    }

    /**
     * Runs checks like validate's on configs, column details and a statement type that the caller
     * supplies. The type is matched to the enum names ignoring case, and a type that matches none
     * runs no check. columnMap is keyed by column id. Unlike validate, it never rewrites params
     * through handleEachParams.
     */
    public void validateSaveOrUpdate(Map<String, Object> params, List<TLrDataserviceAutoConfig> autoConfigList, TLrMetadataManageTable tLrMetadataManageTable, Map<String, TLrMetadataDetail> columnMap, String type) throws EngineException {
        if (type.equalsIgnoreCase(MapperTypeEnum.UPDATE.name())) {
            int count = 0;
            for (TLrDataserviceAutoConfig config : autoConfigList) {
                if (params.containsKey(config.getColumnAliasDefined()) && null != params.get(config.getColumnAliasDefined())) {
                    count = count + 1;
                }
            }
            // Same rule as validateUpdate: at least two configured aliases must carry non-null
            // values. The inputWhere check is not applied on this path.
            if (count <= 1) {
                logger.info("没有需要修改的内容");
                int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
                String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "没有需要修改的内容";
                throw new EngineException(code, message);
            }
            if (CollectionUtils.isEmpty(autoConfigList)) {
                throw new EngineException(EngineExceptionEnum.PARAMS_CONFIGURATION_INFORMATION_EMPTY);
            }
        } else if (type.equalsIgnoreCase(MapperTypeEnum.INSERT.name())) {
            // On the insert path, params must be non-empty and must hold at least one configured
            // alias key.
            if (CollectionUtils.isEmpty(params)) {
                logger.info("参数列表不能为空, {}", params);
                int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
                String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "参数不能为空";
                throw new EngineException(code, message);
            }
            int count = 0;
            for (TLrDataserviceAutoConfig config : autoConfigList) {
                if (params.containsKey(config.getColumnAliasDefined())) {
                    count = count + 1;
                }
            }
            if (count < 1) {
                logger.info("没有插入的数据");
                int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
                String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "没有插入的数据";
                throw new EngineException(code, message);
            }
            // Column details come from columnMap's values, not a cached lookup, and the whole
            // table is not scanned.
            List<TLrMetadataDetail> metadataDetails = Lists.newArrayList();
            for (Map.Entry<String, TLrMetadataDetail> entry : columnMap.entrySet()) {
                metadataDetails.add(entry.getValue());
            }
            if (CollectionUtils.isEmpty(metadataDetails)) {
                logger.info("字段配置信息为空");
                throw new EngineException(EngineExceptionEnum.COLUMN_INFORMATION_EMPTY);
            }
            Map<String, TLrDataserviceAutoConfig> autoConfMap = autoConfigList.stream().collect(Collectors.toMap(TLrDataserviceAutoConfig::getColumnId, Function.identity()));
            for (TLrMetadataDetail metadataDetail : metadataDetails) {
                String columnId = metadataDetail.getColumnId();
                TLrDataserviceAutoConfig autoConf = autoConfMap.get(columnId);
                Byte isPk = metadataDetail.getIsPk();
                // Here any primary key in columnMap that StringUtils.isNull flags as unconfigured
                // is rejected, whether or not it is auto-increment.
                if (isPk != null && isPk == 1 && StringUtils.isNull(autoConf)) {
                    logger.info("主键没有配置");
                    throw new EngineException(EngineExceptionEnum.PRIMARY_KEY_NOT_CONFIGURED);
                }
            }
            for (TLrMetadataDetail metadataDetail : metadataDetails) {
                String columnId = metadataDetail.getColumnId();
                TLrDataserviceAutoConfig autoConf = autoConfMap.get(columnId);
                String fieldName = autoConf.getColumnAliasDefined();
                Byte isRequired = metadataDetail.getIsRequired();
                Byte isPk = metadataDetail.getIsPk();
                // The same required-without-default rule as validateInsert: the alias key must be
                // present, though its value may be null.
                if ((isPk == null || isPk != 1) && isRequired != null && isRequired == 1 && StringUtils.isEmpty(metadataDetail.getDefaultValue()) &&
                        !params.containsKey(fieldName)) {
                    int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
                    String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + fieldName + "的值不能为空";
                    throw new EngineException(code, message);
                }
            }
        } else if (type.equalsIgnoreCase(MapperTypeEnum.DELETE.name())) {
            // A delete with no configs passes, as in validateDeleteByKey.
            if (CollectionUtils.isEmpty(autoConfigList)) {
                logger.info("该删除方法未配置入参");
                return;
            }
            for (Map.Entry<String, TLrMetadataDetail> entry : columnMap.entrySet()) {
                // Every key column in columnMap is checked, so each part of a composite key needs
                // its alias present; map keys serve as column ids.
                if (!(entry.getValue().getIsPk() != null && entry.getValue().getIsPk() == 1)) {
                    continue;
                }
                String columnId = entry.getKey();
                for (TLrDataserviceAutoConfig autoConfig : autoConfigList) {
                    if (!autoConfig.getColumnId().equals(columnId)) {
                        continue;
                    }
                    String columnAliasDefined = autoConfig.getColumnAliasDefined();
                    // Only presence is checked on this path. A null or blank value passes, and no
                    // rewrite follows.
                    if (!params.containsKey(columnAliasDefined)) {
                        int code = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode();
                        String message = EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + columnAliasDefined + "的值不能为空";
                        throw new EngineException(code, message);
                    }
                }
            }

        }
    }
}
