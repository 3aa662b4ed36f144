/*
 * Writes master/slave table data by putting a ready SQL string into a parameter map under a fixed
 * key ("insertSql", "deleteSql", "updateSql" or "selectByPk") and handing that map to the matching
 * mapper method. Every write path handles the master row first, then single-row slaves, which bind
 * from the same params map, then multi-row slaves, whose rows are maps in a list stored in params
 * under an alias. Update paths delete the slave rows linked to the master before re-inserting
 * them. The shared params map is changed as calls proceed, so each new statement overwrites the
 * previous SQL key. Query results are renamed through auto-config entries read from a cache.
 */
package com.garnedor.engine.oracle.service;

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
 * Oracle操作与主从表
 *
 */
@Service
public class OracleTransactionalExecuteService {



    /**
     * Runs whatever SQL text the caller has placed in the parameter map, binding the #{...}
     * placeholders from that same map.
     */
    @Autowired
    private TLrBaseMapper lrBaseMapper;

    /**
     * Holds the per-data-service auto-config lists that the result-renaming methods read.
     */
    @Autowired
    private LrCacheService cacheService;


    /**
     * 删除 主从
     */
    public void executeDeleteMasterSlave(List<TLrServiceDetailTable> details, Map<String, Object> params, Map<String, String> dsIdsqlMap) {
        // Each detail's data service id picks its delete statement from dsIdsqlMap; the same
        // params map is passed on every pass, so "deleteSql" is overwritten each time.
        for (TLrServiceDetailTable detail : details) {
            String dataServiceId = detail.getDataserviceId();
            String sql = dsIdsqlMap.get(dataServiceId);
            // When the foreach_column key is present, the statement is cut at its first "=" and
            // rebuilt as an IN list. Example: "DELETE FROM \"T\" WHERE \"ID\" = #{id}" with params
            // foreach_1=5 and foreach_2=7 becomes "DELETE FROM \"T\" WHERE \"ID\" IN (5,7)", with
            // values in the map's iteration order.
            if (params.containsKey(FOREACH_COLUMN)) {
                sql = sql.substring(0, sql.indexOf("=")) + "IN (";
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // The foreach_column key itself also contains the prefix, so it is excluded
                    // here and only the value entries are appended, as raw text.
                    if (entry.getKey().contains(FOREACH_PREFIX) && !entry.getKey().contains(FOREACH_COLUMN)) {
                        sql += entry.getValue() + ",";
                    }
                }
                // Removes the comma after the last appended value before the list is closed.
                sql = sql.substring(0, sql.length() - 1) + ")";
            }
            params.put("deleteSql", sql);
            // The mapper takes its statement from the "deleteSql" entry.
            lrBaseMapper.delete(params);
        }
    }

    /**
     * 添加 主从
     */
    public void executeAddMasterSlave(String masterTableDataServiceId, Map<String, Object> params, Set<String> dataServiceIdsSingle, Map<String, String> dataServiceIdSlaveTableNameAlias, Map<String, String> dsIdsqlMap) {
        //添加主表数据
        String masterSql = dsIdsqlMap.get(masterTableDataServiceId);
        // The master row goes in first, with the whole params map as its bind values.
        params.put("insertSql", masterSql);
        lrBaseMapper.insert(params);

        // Single-row slaves reuse the master's params map, so their insert SQL can bind any master
        // value; "insertSql" is replaced before each insert.
        if (dataServiceIdsSingle.size() > 0) {
            for (String slavedsid : dataServiceIdsSingle) {
                String slaveSingleSql = dsIdsqlMap.get(slavedsid);
                params.put("insertSql", slaveSingleSql);
                lrBaseMapper.insert(params);
            }
        }
        if (dataServiceIdSlaveTableNameAlias.size() > 0) {
            for (String dataServiceIdslavemult : dataServiceIdSlaveTableNameAlias.keySet()) {
                String slaveTableNameAlias = dataServiceIdSlaveTableNameAlias.get(dataServiceIdslavemult);
                // Multi-row slave data is a list of maps stored in params under the slave's alias;
                // if nothing is stored under the alias, that slave is skipped.
                List<Map<String, Object>> dataList = (List<Map<String, Object>>) params.get(slaveTableNameAlias);
                String slaveSql = dsIdsqlMap.get(dataServiceIdslavemult);
                if (dataList != null) {
                    for (Map<String, Object> dataParamMap : dataList) {
                        // Each row map receives the SQL key and is passed on its own, so it binds
                        // only its own values, not the master's.
                        dataParamMap.put("insertSql", slaveSql);
                        lrBaseMapper.insert(dataParamMap);
                    }
                }
            }
        }
    }


    /**
     * Builds one multi-row INSERT with literal values, with the columns in paramColumnNameMap
     * iteration order and, for each row, its values in that same order. Example: the map {a→COL_A,
     * b→COL_B} and rows [{a:"x", b:2}] give ` INSERT INTO "T"("COL_A","COL_B") VALUES('x',2)`.
     */
    private static String getBatchInsertSql(Map<String, String> paramColumnNameMap, String dsType, List<Map<String, Object>> dataList, String tableName, List<Map<String, Object>> columnList) {
        StringBuilder batchInsertSql = new StringBuilder(255);

        batchInsertSql.append(" INSERT INTO \"").append(tableName).append("\"(");

        /**
         * 新增列
         */
        for (Map.Entry<String, String> entry : paramColumnNameMap.entrySet()) {
            String columnName = entry.getValue();
            batchInsertSql.append("\"").append(columnName).append("\",");
        }
        // Drops the comma after the last column name.
        batchInsertSql.deleteCharAt(batchInsertSql.lastIndexOf(","));
        batchInsertSql.append(") VALUES");

        /**
         * 新增数据
         */
        for (Map<String, Object> dataMap : dataList) {
            batchInsertSql.append("(");

            for (Map.Entry<String, String> entry : paramColumnNameMap.entrySet()) {
                String paramName = entry.getKey();
                // Looks each value up by parameter name, the key of the column map, so the values
                // line up with the column header.
                batchInsertSql.append(insertBindParam(dataMap.getOrDefault(paramName, "null"), columnList, paramName));
                batchInsertSql.append(",");
            }

            // Drops the comma after the row's last value before the row's group is closed.
            batchInsertSql.deleteCharAt(batchInsertSql.lastIndexOf(","));
            batchInsertSql.append(")").append(",");
        }
        // Drops the comma after the last row group.
        batchInsertSql.deleteCharAt(batchInsertSql.lastIndexOf(","));

        return batchInsertSql.toString();
    }

    /**
     * Wraps String values in single quotes; any other value is rendered by String.valueOf, so a
     * number stays bare and a null becomes the bare word null.
     */
    private static String insertBindParam(Object param, List<Map<String, Object>> columnList, String paramName) {
        String paramInSql;
        if (param instanceof String) {
            paramInSql = "'" + param + "'";
        } else {
            paramInSql = String.valueOf(param);
        }
        return paramInSql;
    }


    /**
     * 修改主从
     */
    public void executeUpdateMasterSlave(String masterTabeldataServiceId, String tableName, Map<String, Object> params,
                                         Set<String> dataServiceIdsSingle, Map<String, String> dataserviceIdSlaveTableNameAlias,
                                         Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap,
                                         Map<String, String> columnIdColumnTypeMap,
                                         Map<String, TLrMetadataDetail> setsColumnMap,
                                         Map<String, TLrMetadataDetail> conditionsColumnMap,
                                         Map<String, TLrMetadataDetail> dsIdMetadetailSingle,
                                         Map<String, TLrMetadataDetail> dsIdMetadetailMutl,Map<String, String> dsIdsqlMap) {
        // 更新主表数据
        List<Map<String, Object>> masterColumnAliasType = getcolumnAliasType(dsAutoConfMap.get(masterTabeldataServiceId),columnIdColumnTypeMap);
        // The SET and WHERE clauses come from setsColumnMap and conditionsColumnMap; the condition
        // values must already be in params under their keys.
        String masterSql = buildUpdateSql(tableName, setsColumnMap, conditionsColumnMap,masterColumnAliasType);
        params.put("updateSql", masterSql);
        // The mapper takes its statement from the "updateSql" entry.
        lrBaseMapper.masterUpdate(params);

        //批量删除从表字表添加要添加的字表数据
        if (dataServiceIdsSingle.size() > 0) {
            // For each single-row slave, the rows linked to the master are deleted and then one
            // row is inserted from params, so the slave ends up holding only the newly submitted
            // data.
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
                //根据业务id获取参数名
                String slaveTableNameAlias = dataserviceIdSlaveTableNameAlias.get(dataServiceIdslavemult);
                List<Map<String, Object>> dataList = (List<Map<String, Object>>) params.get(slaveTableNameAlias);

                // The delete runs even when no row list is stored under the alias, so in that case
                // the slave's linked rows are removed and none are added.
                String slavesqlmutldetele = getslavesqldetele(dsIdMetadetailMutl.get(dataServiceIdslavemult));
                params.put("deleteSql", slavesqlmutldetele);
                lrBaseMapper.masterDelete(params);

                //批量添加要保存的字表数据
                String slaveMutlSql = dsIdsqlMap.get(dataServiceIdslavemult);
                if (dataList != null) {
                    for (Map<String, Object> dataParam : dataList) {
                        dataParam.put("insertSql", slaveMutlSql);
                        // Rows are inserted from their own maps; a row binds the link value only
                        // if it already carries it.
                        lrBaseMapper.insert(dataParam);
                    }
                }
            }
        }
    }

    private List<Map<String, Object>> getcolumnAliasType(List<TLrDataserviceAutoConfig> autoConfList,
                                                         Map<String,String> columnIdColumnTypeMap){
        return null;
    }
    /**
     * Builds a delete by the slave's link column. Example: a detail with table ORDER_ITEM, column
     * ORDER_ID and alias orderId gives DELETE FROM "ORDER_ITEM" WHERE "ORDER_ID" =#{orderId}, so
     * params must hold orderId when the statement runs.
     */
    private String getslavesqldetele(TLrMetadataDetail slaveLinkDetail) {
        return "DELETE FROM \"" + slaveLinkDetail.getTableName() + "\" WHERE \"" + slaveLinkDetail.getColumnName() + "\" =#{" + slaveLinkDetail.getColumnNameAlias() + "}";
    }

    /**
     * Keys of both maps become #{...} placeholder names, and the detail values supply the column
     * names. SET pairs are joined by commas and WHERE conditions by AND.
     */
    public String buildUpdateSql(String tableName,
                                 Map<String, TLrMetadataDetail> setsColumnMap, Map<String, TLrMetadataDetail> conditionsColumnMap,
                                 List<Map<String, Object>> masterColumnAliasType) {
        StringBuilder updateSql = new StringBuilder(100);
        updateSql.append("UPDATE \"").append(tableName).append("\" SET ");

        for (Map.Entry<String, TLrMetadataDetail> entry : setsColumnMap.entrySet()) {
            String k = entry.getKey();
            TLrMetadataDetail v = entry.getValue();
            updateSql.append("\"").append(v.getColumnName()).append("\"=");
            updateSql.append("#{").append(k).append("}");
            updateSql.append(",");
        }
        updateSql.deleteCharAt(updateSql.lastIndexOf(","));

        updateSql.append(" WHERE ");

        for (Map.Entry<String, TLrMetadataDetail> entry : conditionsColumnMap.entrySet()) {
            String k = entry.getKey();
            TLrMetadataDetail v = entry.getValue();
            updateSql.append("\"").append(v.getColumnName()).append("\"");
            updateSql.append("=#{").append(k).append("}").append(" AND ");
        }

        String sql = updateSql.toString();
        // Cuts the last four characters of the trailing " AND ". Example: sets {name→NAME} and
        // conditions {id→ID} give UPDATE "T" SET "NAME"=#{name} WHERE "ID"=#{id} followed by one
        // space.
        return sql.substring(0, sql.length() - 4);
    }


    /**
     * Marks that a delete should be expanded into an IN list.
     */
    private static final String FOREACH_COLUMN = "foreach_column";

    /**
     * Marks parameter entries whose values go into that IN list.
     */
    private static final String FOREACH_PREFIX = "foreach_";


    /**
     * Returns the input unchanged when it is empty or when the cache, in region lr-core-runtime,
     * has no configs for this data service.
     */
    public Map<String, Object> handleResultMap(String dataServiceId, Map<String, Object> resultMap) {
        if (CollectionUtils.isEmpty(resultMap)) return resultMap;
        List<TLrDataserviceAutoConfig> autoConfigs = Lists.newArrayList();
        String key = "LR:CORE:BUSINESS:INPUT:AUTOCONFIG:" + dataServiceId;
        Object obj;
        if ((obj = cacheService.get("lr-core-runtime", key)) != null) autoConfigs = (List<TLrDataserviceAutoConfig>) obj;
        if (CollectionUtils.isEmpty(autoConfigs)) return resultMap;

        // Uses only configs whose put type is "01" and maps each column alias to its defined
        // alias; Collectors.toMap throws if two configs share an alias or a defined alias is null.
        Map<String, String> nameMap = autoConfigs.stream().filter(v -> "01".equals(v.getPutType())).collect(Collectors.toMap(TLrDataserviceAutoConfig::getColumnAlias, TLrDataserviceAutoConfig::getColumnAliasDefined));
        return handleResultMap(nameMap, resultMap);
    }

    /**
     * Builds a new HashMap, so the original key order is lost and any key without a mapping is
     * dropped. Example: the mapping {user_name→userName} turns {user_name:"a", ID:1} into
     * {userName:"a"}.
     */
    private static Map<String, Object> handleResultMap(Map<String, String> nameMap, Map<String, Object> resultMap) {
        Map<String, Object> resMap = Maps.newHashMap();
        for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
            String key;
            if (!nameMap.containsKey(key = entry.getKey())) continue;
            resMap.put(nameMap.get(key), entry.getValue());
        }
        return resMap;
    }

    /**
     * Loads the configs once for the whole list, then renames every row into a new list of the
     * same size; an empty list or missing configs returns the input as is.
     */
    public List<Map<String, Object>> handleResultList(String dataServiceId, List<Map<String, Object>> resultList) {
        if (CollectionUtils.isEmpty(resultList)) return resultList;
        List<TLrDataserviceAutoConfig> autoConfigs = Lists.newArrayList();
        String key = "LR:CORE:BUSINESS:INPUT:AUTOCONFIG:" + dataServiceId;
        Object obj;
        if ((obj = cacheService.get("lr-core-runtime", key)) != null) autoConfigs = (List<TLrDataserviceAutoConfig>) obj;
        if (CollectionUtils.isEmpty(autoConfigs)) return resultList;

        Map<String, String> nameMap = autoConfigs.stream().filter(v -> "01".equals(v.getPutType())).collect(Collectors.toMap(TLrDataserviceAutoConfig::getColumnAlias, TLrDataserviceAutoConfig::getColumnAliasDefined));
        List<Map<String, Object>> resList = Lists.newArrayListWithCapacity(resultList.size());
        for (Map<String, Object> resultMap : resultList) resList.add(handleResultMap(nameMap, resultMap));

        return resList;
    }

    /**
     * 添加或修改主从
     */
    public Object executeSaveOrUpdateMasterSlave(String masterTabeldataServiceId, String tableName, Map<String, Object> params,
                                                 Set<String> dataServiceIdsSingle, Map<String, String> dataserviceIdSlaveTableNameAlias,
                                                 Map<String, List<TLrDataserviceAutoConfig>> dsAutoConfMap,
                                                 Map<String, String> columnIdColumnTypeMap,
                                                 Map<String, TLrMetadataDetail> setsColumnMap,
                                                 Map<String, TLrMetadataDetail> conditionsColumnMap,
                                                 Map<String, TLrMetadataDetail> dsIdMetadetailSingle,
                                                 Map<String, TLrMetadataDetail> dsIdMetadetailMutl, Map<String, String> dsIdsqlMap) {
        // Each entry of conditionsColumnMap is handled as a primary key; the id of the last entry
        // processed is returned.
        Object masterId=null;
        for (Map.Entry<String, TLrMetadataDetail> entry : conditionsColumnMap.entrySet()) {
            // If params has no value for the key, a new id is generated, the master and slaves are
            // inserted, and the loop moves on.
            if(!params.containsKey(entry.getKey()))
            {
                //生成主键
                String id = String.valueOf(IdGenerateUtils.getId());
                masterId=id;
                saveMasterSlave(entry, params, id, dsIdsqlMap, masterTabeldataServiceId, dataServiceIdsSingle, dataserviceIdSlaveTableNameAlias);
                continue;
            }
            //根据条件查询数据库
            int result = 0;
            // The database is only checked for a non-null, non-blank key value; otherwise result
            // stays 0 and the insert branch is taken.
            if (params.get(entry.getKey())!=null&&!"".equals(String.valueOf(params.get(entry.getKey())).trim())) {
                // Counts the rows in the key's table whose key column equals the submitted value.
                String selectByPk = "SELECT COUNT(*) FROM \"" + entry.getValue().getTableName() + "\" WHERE \"" + entry.getValue().getColumnName() + "\" = #{" + entry.getKey() + "}";
                params.put("selectByPk", selectByPk);
                result = lrBaseMapper.selectByPk(params);
            }
            //有数据修改数据
            if (result > 0) {
                //前台传递的主键ID
                Object id = params.get(entry.getKey());
                // An existing row means update: the id the caller sent is kept and returned.
                masterId = id;
                // 更新主表数据
                List<Map<String, Object>> masterColumnAliasType = getcolumnAliasType(dsAutoConfMap.get(masterTabeldataServiceId),columnIdColumnTypeMap);
                String masterSql = buildUpdateSql(tableName, setsColumnMap, conditionsColumnMap,masterColumnAliasType);
                params.put("updateSql", masterSql);
                // Same master update as executeUpdateMasterSlave, built from the same set and
                // condition maps.
                lrBaseMapper.masterUpdate(params);
                //批量删除从表字表添加要添加的字表数据
                if (dataServiceIdsSingle.size() > 0) {
                    // Single-row slaves are deleted by link column and then re-inserted from
                    // params, as in the plain update.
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
                        //根据业务id获取参数名
                        String slaveTableNameAlias = dataserviceIdSlaveTableNameAlias.get(dataServiceIdslavemult);
                        List<Map<String, Object>> dataList = (List<Map<String, Object>>) params.get(slaveTableNameAlias);
                        // Unlike executeUpdateMasterSlave, the multi-row delete runs only when
                        // link details for multi-row slaves were supplied.
                        if(dsIdMetadetailMutl.size()>0){
                            String slavesqlmutldetele = getslavesqldetele(dsIdMetadetailMutl.get(dataServiceIdslavemult));
                            params.put("deleteSql", slavesqlmutldetele);
                            lrBaseMapper.masterDelete(params);
                        }
                        //批量添加要保存的字表数据，并补上主表id
                        String slaveMutlSql = dsIdsqlMap.get(dataServiceIdslavemult);
                        if (dataList != null) {
                            for (Map<String, Object> dataParam : dataList) {
                                // Each row gets the master id under the condition key, so the
                                // slave insert can bind the link value.
                                dataParam.put(entry.getKey(), id);
                                dataParam.put("insertSql", slaveMutlSql);
                                lrBaseMapper.insert(dataParam);
                            }
                        }
                    }
                }
            } else {
                //前台传递的主键ID
                Object id = params.get(entry.getKey());
                // A key present but null or blank gets a generated id; otherwise the caller's id
                // is used for the insert, since no row with it exists.
                if(id==null||"".equals(String.valueOf(id).trim())){
                    //生成主键
                    id = String.valueOf(IdGenerateUtils.getId());
                }
                masterId=id;
                saveMasterSlave(entry, params, id, dsIdsqlMap, masterTabeldataServiceId, dataServiceIdsSingle, dataserviceIdSlaveTableNameAlias);
            }
        }

        return masterId;
    }

    /**
     * Writes the id into params under the condition key before any insert, so both the master SQL
     * and the single-row slave SQL bind it; multi-row slave rows receive the same id in their own
     * maps.
     */
    private void saveMasterSlave(Map.Entry<String, TLrMetadataDetail> entry, Map<String, Object> params, Object id, Map<String, String> dsIdsqlMap, String masterTabeldataServiceId, Set<String> dataServiceIdsSingle, Map<String, String> dataserviceIdSlaveTableNameAlias) {
        // 添加主表
        params.put(entry.getKey(), id);
        String masterSql = dsIdsqlMap.get(masterTabeldataServiceId);
        params.put("insertSql", masterSql);
        lrBaseMapper.insert(params);
        if (dataServiceIdsSingle.size() > 0) {
            for (String slaversId : dataServiceIdsSingle) {
                String slavesql = dsIdsqlMap.get(slaversId);
                params.put("insertSql", slavesql);
                lrBaseMapper.insert(params);
            }
        }
        if (dataserviceIdSlaveTableNameAlias.size() > 0) {
            for (String dataServiceIdslavemult : dataserviceIdSlaveTableNameAlias.keySet()) {
                //根据业务id获取参数名
                String slaveTableNameAlias = dataserviceIdSlaveTableNameAlias.get(dataServiceIdslavemult);
                List<Map<String, Object>> dataList = (List<Map<String, Object>>) params.get(slaveTableNameAlias);
                //批量添加要保存的字表数据，并补上主表id
                String slaveMutlSql = dsIdsqlMap.get(dataServiceIdslavemult);
                if (dataList != null) {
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
