/*
 * Writes master and slave (主从) table records by building SQL strings and handing them to
 * TLrBaseMapper inside a parameter map, and renames the keys of query results using cached
 * auto-config aliases. Each write method puts its statement into the shared params map under a
 * fixed key ("insertSql", "updateSql", "deleteSql" or "selectByPk") and calls the mapper at once,
 * because the next step overwrites the same key. The #{name} placeholders in these statements name
 * other keys of the same map, so params carries both the SQL and its values. Masters are always
 * written before their slaves, and the slave steps reuse the master's values or the per-row maps
 * listed under a slave alias. The result-handling methods read auto-config lists from
 * LrCacheService and return new maps that hold only the fields that have an alias.
 */
package com.garnedor.engine.mysql.service;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garnedor.engine.common.service.LrCacheService;
import com.garnedor.engine.metadata.dao.TLrBaseMapper;
import com.garnedor.engine.metadata.model.TLrDataserviceAutoConfig;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrServiceDetailTable;
import com.garnedor.engine.metadata.util.IdGenerateUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * A Spring singleton with no per-call fields, so callers can share it; all per-call state lives in
 * the maps the callers pass in, and those maps are changed in place.
 */
@Service
public class MysqlTransactionalExecuteService {

    /**
     * foreach标识.
     */
    private static final String FOREACH_COLUMN = "foreach_column";

    /**
     * foreach标识前缀.
     */
    private static final String FOREACH_PREFIX = "foreach_";


    /**
     * Runs every statement built here; each call takes a map that holds the SQL under a fixed key
     * together with the values its placeholders name.
     */
    @Autowired
    private TLrBaseMapper lrBaseMapper;

    /**
     * Supplies the cached auto-config lists that handleResultMap and handleResultList use to
     * rename result keys.
     */
    @Autowired
    private LrCacheService cacheService;



    /***
     * 删除主从表
     * @param details
     * @param params
     */
    public void executeDeleteMasterSlave(List<TLrServiceDetailTable> details, Map<String, Object> params,
        Map<String, String> dsIdsqlMap) {
        //主从表处理
        for (TLrServiceDetailTable detail : details) {
            // Each detail takes its base SQL from dsIdsqlMap by its data service id, so every
            // detail starts from a fresh statement and no IN list built for an earlier one carries
            // over.
            String dataServiceId = detail.getDataserviceId();
            String sql = dsIdsqlMap.get(dataServiceId);
            Map<String, Object> itemParams = Maps.newLinkedHashMap();
            // Batch mode: when foreach_column is present, the base statement is cut at its first
            // "=" and turned into an IN list, so the SQL must contain "=" or substring(0, -1)
            // throws.
            if (params.containsKey(FOREACH_COLUMN)) {
                sql = sql.substring(0, sql.indexOf("=")) + "IN (";
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String paramKey = entry.getKey();
                    // Only parameter keys carrying the foreach_ prefix become list entries; the
                    // foreach_column key itself is the list of which such keys hold several
                    // comma-separated values.
                    if (paramKey.contains(FOREACH_PREFIX) && !paramKey.contains(FOREACH_COLUMN)) {
                        String columnStr = (String) params.get(FOREACH_COLUMN);
                        List<String> columns = Splitter.on(",").trimResults().splitToList(columnStr);
                        // Example: foreach_column="id" and foreach_id="3, 7" split into ["3","7"],
                        // which are bound as foreach_id_0 and foreach_id_1 and give "IN
                        // (#{foreach_id_0},#{foreach_id_1},".
                        if (columns.contains(paramKey.substring(FOREACH_PREFIX.length()))) {
                            // 逗号分隔的多个值逐个绑定
                            List<String> items = Splitter.on(",").trimResults().splitToList((String) entry.getValue());
                            for (int i = 0; i < items.size(); i++) {
                                String itemKey = paramKey + "_" + i;
                                itemParams.put(itemKey, items.get(i));
                                sql = sql + "#{" + itemKey + "},";
                            }
                        } else {
                            // A foreach_ key that is not listed in foreach_column is bound whole
                            // as a single IN entry under its own name.
                            sql = sql + "#{" + paramKey + "},";
                        }
                    }
                }
                // Drops the last character, which is the trailing comma after the final
                // placeholder, and closes the IN list.
                sql = sql.substring(0, sql.length() - 1) + ")";
            }
            // The indexed keys are merged into params only for this delete and removed again
            // afterwards, so the next detail does not pick up values split for this one.
            params.putAll(itemParams);
            params.put("deleteSql", sql);
            lrBaseMapper.delete(params);
            // Only the indexed item keys are removed; deleteSql stays in params and the next
            // detail overwrites it.
            params.keySet().removeAll(itemParams.keySet());
        }
    }

    /**
     * 新增主从表
     * @param masterTableDataServiceId 主表id
     * @param params 前台数据
     * @param dataServiceIdsSingle 子id集合
     * @param dataServiceIdSlaveTableNameAlias 多个子表别名
     * @param dsIdsqlMap sql语句
     */
    public void executeAddMasterSlave(String masterTableDataServiceId, Map<String, Object> params,
        Set<String> dataServiceIdsSingle, Map<String, String> dataServiceIdSlaveTableNameAlias,
        Map<String, String> dsIdsqlMap) {
        //新增主表
        String masterSql = dsIdsqlMap.get(masterTableDataServiceId);
        // The master insert runs first, so it reads params before any slave statement replaces
        // insertSql.
        params.put("insertSql", masterSql);
        lrBaseMapper.insert(params);
        //新增从表
        if (dataServiceIdsSingle.size() > 0) {
            // Single slaves are inserted from the same params map as the master, so their
            // placeholders bind to the master's top-level values.
            for (String slavedsid : dataServiceIdsSingle) {
                String slaveSingleSql = dsIdsqlMap.get(slavedsid);
                params.put("insertSql", slaveSingleSql);
                lrBaseMapper.insert(params);
            }
        }
        if (dataServiceIdSlaveTableNameAlias.size() > 0) {
            // Multi-row slaves: params must hold, under the slave's alias, a list of row maps; a
            // value that is not a list fails the cast with a ClassCastException.
            for (String dataServiceIdslavemult : dataServiceIdSlaveTableNameAlias.keySet()) {
                String slaveTableNameAlias = dataServiceIdSlaveTableNameAlias.get(dataServiceIdslavemult);
                List<Map<String, Object>> dataList = (List) params.get(slaveTableNameAlias);
                String slaveSql = dsIdsqlMap.get(dataServiceIdslavemult);
                // A missing or null row list skips that slave; each row is inserted with its own
                // map, so it sees only its own keys, not the master's.
                if (dataList != null) {
                    for (Map<String, Object> dataParamMap : dataList) {
                        dataParamMap.put("insertSql", slaveSql);
                        lrBaseMapper.insert(dataParamMap);
                    }
                }
            }
        }
    }

    /**
     * 批量保存sql语句
     * @param paramColumnNameMap
     * @param dsType
     * @param dataList
     * @param tableName
     * @return
     */
    private static String getBatchInsertSql(Map<String, String> paramColumnNameMap, String dsType,
        List<Map<String, Object>> dataList, String tableName, List<Map<String, Object>> columnList) {
        // Builds one multi-row INSERT: the columns are the values of paramColumnNameMap, and each
        // row's values follow the same key order.
        StringBuilder batchInsertSql = new StringBuilder(255);
        batchInsertSql.append(" INSERT INTO `").append(tableName).append("`(");
        for (Map.Entry<String, String> entry : paramColumnNameMap.entrySet()) {
            String columnName = entry.getValue();
            batchInsertSql.append("`").append(columnName).append("`,");
        }
        // Removes the comma after the last column name; an empty paramColumnNameMap leaves no
        // comma, so deleteCharAt(-1) throws.
        batchInsertSql.deleteCharAt(batchInsertSql.lastIndexOf(","));
        batchInsertSql.append(") VALUES");
        for (Map<String, Object> dataMap : dataList) {
            batchInsertSql.append("(");
            for (Map.Entry<String, String> entry : paramColumnNameMap.entrySet()) {
                String paramName = entry.getKey();
                // 根据值类型拼接插入语句
                batchInsertSql.append(insertBindParam(dataMap.getOrDefault(paramName, "null"), columnList, paramName));
                batchInsertSql.append(",");
            }
            batchInsertSql.deleteCharAt(batchInsertSql.lastIndexOf(","));
            batchInsertSql.append(")").append(",");
        }
        // Removes the comma left after the last row's closing parenthesis.
        batchInsertSql.deleteCharAt(batchInsertSql.lastIndexOf(","));
        return batchInsertSql.toString();
    }

    /**
     * 批量插入数据值拼接
     * @param param
     * @param columnList
     * @param paramName
     * @return
     */
    private static String insertBindParam(Object param, List<Map<String, Object>> columnList, String paramName) {
        // Renders one value directly into the SQL text rather than as a placeholder.
        String paramInSql;

        // 获取参数值类型
        if (param instanceof String) {
            // String values are wrapped in single quotes exactly as given; other values go through
            // String.valueOf, so 5 becomes 5 and null becomes null.
            paramInSql = "'" + param + "'";
        } else {
            paramInSql = String.valueOf(param);
        }
        return paramInSql;
    }

    /**
     * 编辑主从表
     * @param masterTabeldataServiceId 主表id
     * @param tableName 主表表名
     * @param params 前台数据
     * @param dataServiceIdsSingle 子id集合
     * @param dataserviceIdSlaveTableNameAlias 多个子表别名
     * @param dsAutoConfMap 自动配置
     * @param columnIdColumnTypeMap
     * @param setsColumnMap 要修改的字段集合
     * @param conditionsColumnMap 修改条件集合
     * @param dsIdMetadetailSingle 单个从表数据
     * @param dsIdMetadetailMutl 多个从表数据
     * @param dsIdsqlMap sql语句
     */
    public void executeUpdateMasterSlave(
        String masterTabeldataServiceId,
        String tableName,
        Map<String, Object> params,
        Set<String> dataServiceIdsSingle,
        Map<String, String> dataserviceIdSlaveTableNameAlias,
        Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap,
        Map<String, String> columnIdColumnTypeMap,
        Map<String, TLrMetadataDetail> setsColumnMap,
        Map<String, TLrMetadataDetail> conditionsColumnMap,
        Map<String, TLrMetadataDetail> dsIdMetadetailSingle,
        Map<String, TLrMetadataDetail> dsIdMetadetailMutl,
        Map<String, String> dsIdsqlMap) {

        //修改主表
        List<Map<String, Object>> masterColumnAliasType = getcolumnAliasType(dsAutoConfMap.get(masterTabeldataServiceId), columnIdColumnTypeMap);
        // Updates the master row first, using the set and condition maps whose keys are the
        // placeholder names read from params.
        String masterSql = buildUpdateSql(tableName, setsColumnMap, conditionsColumnMap, masterColumnAliasType);
        params.put("updateSql", masterSql);
        lrBaseMapper.masterUpdate(params);

        //修改从表
        if (dataServiceIdsSingle.size() > 0) {
            // Each single slave is replaced: rows tied to the master key are deleted, then one new
            // row is inserted from params; dsIdMetadetailSingle must hold a detail for every id,
            // or getslavesqldetele fails on null.
            for (String slaversId : dataServiceIdsSingle) {
                // 清空原有记录
                String slavesqldetele = getslavesqldetele(dsIdMetadetailSingle.get(slaversId));
                params.put("deleteSql", slavesqldetele);
                lrBaseMapper.masterDelete(params);
                String slavesql = dsIdsqlMap.get(slaversId);
                params.put("insertSql", slavesql);
                lrBaseMapper.insert(params);
            }
        }
        if (dataserviceIdSlaveTableNameAlias.size() > 0) {
            for (String dataServiceIdslavemult : dataserviceIdSlaveTableNameAlias.keySet()) {
                String slaveTableNameAlias = dataserviceIdSlaveTableNameAlias.get(dataServiceIdslavemult);
                List<Map<String, Object>> dataList = (List) params.get(slaveTableNameAlias);
                // All existing rows for this multi-row slave are deleted before the new row list
                // is inserted, so the list fully replaces the old child rows.
                String slavesqlmutldetele = getslavesqldetele(dsIdMetadetailMutl.get(dataServiceIdslavemult));
                params.put("deleteSql", slavesqlmutldetele);
                lrBaseMapper.masterDelete(params);
                String slaveMutlSql = dsIdsqlMap.get(dataServiceIdslavemult);
                // When the alias carries no list, the delete has still run, which leaves the slave
                // with no rows.
                if (dataList != null) {
                    for (Map<String, Object> dataParam : dataList) {
                        dataParam.put("insertSql", slaveMutlSql);
                        lrBaseMapper.insert(dataParam);
                    }
                }
            }
        }
    }

    /**
     * 获取字段别名和字段类型(待定)
     * @param autoConfList
     * @param columnIdColumnTypeMap
     * @return
     */
    private List<Map<String, Object>> getcolumnAliasType(List<TLrDataserviceAutoConfig> autoConfList, Map<String, String> columnIdColumnTypeMap) {
        return null;
    }

    /***
     * 获取删除sql语句
     * @param slaveLinkDetail
     * @return
     */
    private String getslavesqldetele(TLrMetadataDetail slaveLinkDetail) {
        // Example: table order_item, column order_id, alias orderId gives DELETE FROM `order_item`
        // WHERE `order_id` =#{orderId}, so params must carry the alias key.
        return "DELETE FROM `" + slaveLinkDetail.getTableName() + "` WHERE `" + slaveLinkDetail.getColumnName() + "` =#{" + slaveLinkDetail.getColumnNameAlias() + "}";
    }

    /**
     * 构建更新SQL
     * @param tableName 表名
     * @param setsColumnMap 要更改字段
     * @param conditionsColumnMap 更改条件
     * @param masterColumnAliasType 别名类型
     * @return
     */
    public String buildUpdateSql(String tableName,
        Map<String, TLrMetadataDetail> setsColumnMap,
        Map<String, TLrMetadataDetail> conditionsColumnMap, List<Map<String, Object>> masterColumnAliasType) {
        // Each map key is both the placeholder name and the params key, while the detail gives the
        // real column.
        StringBuilder updateSql = new StringBuilder(100);
        updateSql.append("UPDATE `").append(tableName).append("` SET ");
        for (Map.Entry<String, TLrMetadataDetail> entry : setsColumnMap.entrySet()) {
            String k = entry.getKey();
            TLrMetadataDetail v = entry.getValue();
            updateSql.append("`").append(v.getColumnName()).append("`=");
            updateSql.append("#{").append(k).append("}");
            updateSql.append(",");
        }
        // Removes the comma after the last SET pair; an empty setsColumnMap leaves no comma, so
        // deleteCharAt(-1) throws.
        updateSql.deleteCharAt(updateSql.lastIndexOf(","));
        updateSql.append(" WHERE ");
        for (Map.Entry<String, TLrMetadataDetail> entry : conditionsColumnMap.entrySet()) {
            String k = entry.getKey();
            TLrMetadataDetail v = entry.getValue();
            updateSql.append("`").append(v.getColumnName()).append("`");
            // Conditions are joined with AND. Example: sets {name->user_name} and conditions
            // {id->user_id} give UPDATE `t` SET `user_name`=#{name} WHERE `user_id`=#{id} with one
            // trailing space.
            updateSql.append("=#{").append(k).append("}").append(" AND ");
        }
        String sql = updateSql.toString();
        // 去掉末尾的 "AND "
        return sql.substring(0, sql.length() - 4);
    }

    /**
     * 编辑返回前调用，返回前回填字段别名
     * @param dataServiceId
     * @param resultMap
     * @return
     */
    public Map<String, Object> handleResultMap(String dataServiceId, Map<String, Object> resultMap) {
        // An empty or null result is returned as it is, without a cache lookup.
        if (CollectionUtils.isEmpty(resultMap)) {
            return resultMap;
        }
        List<TLrDataserviceAutoConfig> autoConfigs = Lists.newArrayList();
        String key = "LR:CORE:BUSINESS:INPUT:AUTOCONFIG:" + dataServiceId;
        Object obj;
        // Looks up the data service's auto-config list in the lr-core-runtime cache region; a
        // cache miss leaves the empty list, and the result is then returned unchanged.
        if ((obj = cacheService.get("lr-core-runtime", key)) != null) {
            autoConfigs = (List<TLrDataserviceAutoConfig>) obj;
        }
        if (CollectionUtils.isEmpty(autoConfigs)) {
            return resultMap;
        }
        // 以接口字段为key，自动字段别名为value的map
        Map<String, String> nameMap = autoConfigs.stream()
            .filter(v -> "01".equals(v.getPutType()))
            .collect(Collectors.toMap(TLrDataserviceAutoConfig::getColumnAlias, TLrDataserviceAutoConfig::getColumnAliasDefined));
        return handleResultMap(nameMap, resultMap);
    }

    /**
     * 编辑返回前调用，返回前回填字段别名
     * @param nameMap
     * @param resultMap
     * @return
     */
    private static Map<String, Object> handleResultMap(Map<String, String> nameMap, Map<String, Object> resultMap) {
        // Builds a new map, so the caller's result stays unchanged and insertion order is not
        // kept.
        Map<String, Object> resMap = Maps.newHashMap();
        // 只回填顶层字段别名
        for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
            String key = entry.getKey();
            // 以接口别名为key，字段实际名称为value的map，
            if (!nameMap.containsKey(key)) {
                // Keys without an alias are dropped, not copied through. Example: nameMap
                // {userName->name} with result {userName:"a", age:3} gives {name:"a"}.
                continue;
            }
            // If two result keys map to the same alias, the one iterated last wins.
            resMap.put(nameMap.get(key), entry.getValue());
        }
        return resMap;
    }

    /**
     * 列表返回前调用，返回前回填字段别名
     * @param dataServiceId
     * @param resultList
     * @return
     */
    public List<Map<String, Object>> handleResultList(String dataServiceId, List<Map<String, Object>> resultList) {
        // Same cache lookup as for a single map, but the alias map is built once and applied to
        // every row.
        if (CollectionUtils.isEmpty(resultList)) {
            return resultList;
        }
        List<TLrDataserviceAutoConfig> autoConfigs = Lists.newArrayList();
        String key = "LR:CORE:BUSINESS:INPUT:AUTOCONFIG:" + dataServiceId;
        Object obj;
        if ((obj = cacheService.get("lr-core-runtime", key)) != null) {
            autoConfigs = (List<TLrDataserviceAutoConfig>) obj;
        }
        if (CollectionUtils.isEmpty(autoConfigs)) {
            return resultList;
        }
        // 以接口字段为key，自动字段别名为value的map
        Map<String, String> nameMap = autoConfigs.stream()
            .filter(v -> "01".equals(v.getPutType()))
            .collect(Collectors.toMap(TLrDataserviceAutoConfig::getColumnAlias,
                TLrDataserviceAutoConfig::getColumnAliasDefined));
        // The output list has one renamed map per input row, in the same order; the input rows are
        // left as they are.
        List<Map<String, Object>> resList = Lists.newArrayListWithCapacity(resultList.size());
        for (Map<String, Object> resultMap : resultList) {
            resList.add(handleResultMap(nameMap, resultMap));
        }
        return resList;
    }

    /**
     * 新增、编辑主从表
     *
     * @param masterTabeldataServiceId    主表id
     * @param tableName    主表表名
     * @param params    前台数据
     * @param dataServiceIdsSingle     子id集合
     * @param dataserviceIdSlaveTableNameAlias     多个子表别名
     * @param dsAutoConfMap    自动配置
     * @param columnIdColumnTypeMap
     * @param setsColumnMap    要修改的字段集合
     * @param conditionsColumnMap    修改条件集合
     * @param dsIdMetadetailSingle    单个从表数据
     * @param dsIdMetadetailMutl    多个从表数据
     * @param dsIdsqlMap    sql语句
     * @return
     */
    public Object executeSaveOrUpdateMasterSlave(
        String masterTabeldataServiceId,
        String tableName,
        Map<String, Object> params,
        Set<String> dataServiceIdsSingle,
        Map<String, String> dataserviceIdSlaveTableNameAlias,
        Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap,
        Map<String, String> columnIdColumnTypeMap,
        Map<String, TLrMetadataDetail> setsColumnMap,
        Map<String, TLrMetadataDetail> conditionsColumnMap,
        Map<String, TLrMetadataDetail> dsIdMetadetailSingle,
        Map<String, TLrMetadataDetail> dsIdMetadetailMutl,
        Map<String, String> dsIdsqlMap) {

        Object masterId = null;
        // Each condition entry is treated as a key column; with several entries each one may
        // insert or update on its own, and the id of the last one is returned.
        for (Map.Entry<String, TLrMetadataDetail> entry : conditionsColumnMap.entrySet()) {
            if (!params.containsKey(entry.getKey())) {
                // No key in params means a new record: a generated id is turned into a String and
                // used for the master and its slaves.
                String id = String.valueOf(IdGenerateUtils.getId());
                masterId = id;
                saveMasterSlave(entry, params, id, dsIdsqlMap, masterTabeldataServiceId, dataServiceIdsSingle, dataserviceIdSlaveTableNameAlias);
            } else {
               int  result= 0;
                // Only a non-null, non-blank key is checked with COUNT(*); a null or blank key
                // leaves result at 0 and takes the insert branch.
                if (params.get(entry.getKey()) != null && !"".equals(String.valueOf(params.get(entry.getKey())).trim()) ){
                    String selectByPk = "SELECT COUNT(*) FROM `" + entry.getValue().getTableName() + "` WHERE `" + entry.getValue().getColumnName() + "` = #{" + entry.getKey() + "}";
                    params.put("selectByPk",selectByPk);
                    result = lrBaseMapper.selectByPk(params);
                }
                // A positive count means the row exists, so the master is updated and its slaves
                // are replaced by deleting them and inserting them again.
                if(result > 0){
                    //编辑主表和从表
                    Object id = params.get(entry.getKey());
                    masterId = id;
                    List<Map<String, Object>> masterColumnAliasType =getcolumnAliasType(dsAutoConfMap.get(masterTabeldataServiceId), columnIdColumnTypeMap);
                    String masterSql = buildUpdateSql(tableName, setsColumnMap, conditionsColumnMap, masterColumnAliasType);
                    params.put("updateSql", masterSql);
                    lrBaseMapper.masterUpdate(params);
                    if (dataServiceIdsSingle.size() > 0) {
                        for (String slaversId : dataServiceIdsSingle) {
                            String slavesqldetele = getslavesqldetele(dsIdMetadetailSingle.get(slaversId));
                            params.put("deleteSql", slavesqldetele);
                            lrBaseMapper.masterDelete(params);
                            String slavesql = dsIdsqlMap.get(slaversId);
                            params.put("insertSql", slavesql);
                            lrBaseMapper.insert(params);
                        }
                    }
                    if (dataserviceIdSlaveTableNameAlias.size() > 0) {
                        for (String dataServiceIdslavemult : dataserviceIdSlaveTableNameAlias.keySet()) {
                            String slaveTableNameAlias = dataserviceIdSlaveTableNameAlias.get(dataServiceIdslavemult);
                            List<Map<String, Object>> dataList = (List) params.get(slaveTableNameAlias);
                            // The multi-slave delete runs only when dsIdMetadetailMutl has
                            // entries, so with no details the new rows are added next to the old
                            // ones.
                            if (dsIdMetadetailMutl.size() > 0) {
                                String slavesqlmutldetele = getslavesqldetele(dsIdMetadetailMutl.get(dataServiceIdslavemult));
                                params.put("deleteSql", slavesqlmutldetele);
                                lrBaseMapper.masterDelete(params);
                            }
                            String slaveMutlSql = dsIdsqlMap.get(dataServiceIdslavemult);
                            if (dataList != null) {
                                for (Map<String, Object> dataParam : dataList) {
                                    // Each child row gets the master id under the master key's
                                    // name, so its insert can bind it even though the row map does
                                    // not hold the master's values.
                                    dataParam.put(entry.getKey(), id);
                                    dataParam.put("insertSql", slaveMutlSql);
                                    lrBaseMapper.insert(dataParam);
                                }
                            }
                        }
                    }
                }else {
                    //新增主子表
                    Object id = params.get(entry.getKey());
                    // A key that was given but has no matching row keeps its value as the new id;
                    // only a null or blank value is replaced with a generated one.
                    if(id == null || "".equals(String.valueOf(id).trim())){
                        id = String.valueOf(IdGenerateUtils.getId());
                    }
                    masterId = id;
                    saveMasterSlave(entry, params, id, dsIdsqlMap, masterTabeldataServiceId, dataServiceIdsSingle, dataserviceIdSlaveTableNameAlias);
                }
            }
        }
        return masterId;
    }

    /***
     * 执行保存sql表
     * @param entry
     * @param params
     * @param id
     * @param dsIdsqlMap
     * @param masterTabeldataServiceId
     * @param dataServiceIdsSingle
     * @param dataserviceIdSlaveTableNameAlias
     */
    private void saveMasterSlave(Map.Entry<String, TLrMetadataDetail> entry, Map<String, Object> params, Object id, Map<String, String> dsIdsqlMap, String masterTabeldataServiceId,
        Set<String> dataServiceIdsSingle, Map<String, String> dataserviceIdSlaveTableNameAlias) {

        //新增主表
        params.put(entry.getKey(), id);
        // The id is stored into params first, so the master insert and every single-slave insert,
        // all of which read params, can bind it.
        String masterSql = dsIdsqlMap.get(masterTabeldataServiceId);
        params.put("insertSql", masterSql);
        lrBaseMapper.insert(params);
        //新增从表
        if (dataServiceIdsSingle.size() > 0) {
            for (String slaversId : dataServiceIdsSingle) {
                String slavesql = dsIdsqlMap.get(slaversId);
                params.put("insertSql", slavesql);
                lrBaseMapper.insert(params);
            }
        }
        if (dataserviceIdSlaveTableNameAlias.size() > 0) {
            for (String dataServiceIdslavemult : dataserviceIdSlaveTableNameAlias.keySet()) {
                String slaveTableNameAlias = dataserviceIdSlaveTableNameAlias.get(dataServiceIdslavemult);
                List<Map<String, Object>> dataList = (List) params.get(slaveTableNameAlias);
                String slaveMutlSql = dsIdsqlMap.get(dataServiceIdslavemult);
                if (dataList != null) {
                    // Multi-row slave rows are separate maps, so each one gets the master id
                    // copied in under the key name before its insert.
                    for (Map<String, Object> dataParam : dataList) {
                        dataParam.put(entry.getKey(), id);
                        dataParam.put("insertSql", slaveMutlSql);
                        lrBaseMapper.insert(dataParam);
                    }
                }
            }
        }
    }

}
