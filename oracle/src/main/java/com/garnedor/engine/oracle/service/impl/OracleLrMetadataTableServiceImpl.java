/*
 * Creates and alters physical Oracle tables and keeps the matching metadata records in step with
 * them. insertTLrMetadataManageTable and updateTLrMetadataManageTable first check that the
 * datasource exists and belongs to the current tenant. They then switch to that datasource, run
 * DDL through the Oracle target mapper and clear the switch in a finally block. Only after that do
 * they write the table row and its column rows to the metadata store, through insertTableInfo or
 * updateTableInfo. insertView skips the DDL and records a view's metadata only. The request object
 * is changed in place throughout, so ids, defaults and flags set in an early step are what the
 * later persistence step writes.
 */
package com.garnedor.engine.oracle.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.garnedor.engine.metadata.dao.TLrDatasourceTableMapper;
import com.garnedor.engine.metadata.dao.TLrMetadataDetailMapper;
import com.garnedor.engine.metadata.dao.TLrMetadataManageTableMapper;
import com.garnedor.engine.metadata.dao.TLrPlatformTableMapper;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.TLrDatasourceTable;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrMetadataParam;
import com.garnedor.engine.metadata.service.DynamicDataSourceService;
import com.garnedor.engine.metadata.strategy.TLrPlatformTableFactory;
import com.garnedor.engine.metadata.util.DateUtils;
import com.garnedor.engine.metadata.util.IdAcquisitionUtil;
import com.garnedor.engine.metadata.util.IdGenerateUtils;
import com.garnedor.engine.metadata.util.StringUtils;
import com.garnedor.engine.oracle.dao.OracleTargetDataBaseMapper;
import com.garnedor.hussar.core.util.ToolUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 操作Oracle的具体事务实现层.
 *
 */
@Service
@DS("master")
public class OracleLrMetadataTableServiceImpl {

    private static final Logger logger = LoggerFactory.getLogger(OracleLrMetadataTableServiceImpl.class);

    /**
     * Runs DDL and catalog queries against the target database; every call to it in this class
     * sits between switchDataSource and clearDataSourceType.
     */
    @Autowired
    private OracleTargetDataBaseMapper targetDataBaseOracleMapper;

    /**
     * Reads and writes table-level metadata rows by table id or name; every call to it here
     * happens outside the datasource switch.
     */
    @Autowired
    private TLrMetadataManageTableMapper generalMetadataManageTableMapper;

    /**
     * Column-level metadata: reads a table's stored columns and deletes them, either by table id
     * or by the list of deleted columns.
     */
    @Autowired
    private TLrMetadataDetailMapper generalMetadataDetailMapper;

    /**
     * Resolves a datasourceId to the datasource record that drives both the tenant check and the
     * switch.
     */
    @Autowired
    private TLrDatasourceTableMapper tLrDatasourceTableMapper;

    /**
     * Switches routing for the target-database calls and reports the datasource type that picks a
     * column-metadata mapper.
     */
    @Autowired
    private DynamicDataSourceService dynamicDataSourceService;

    /**
     * Column-metadata mappers keyed by datasource type, filled once when the service is built;
     * insertTableInfo and updateTableInfo pick one with the type returned by getDatasourceType.
     */
    private Map<String, TLrPlatformTableMapper> metadataDetailMapper = TLrPlatformTableFactory.getMappers("metadataDetail");

    /**
     * 新增元数据管理表.
     *
     * @param paramData 新增元数据信息
     * @return 是否新增成功
     * @throws EngineException 新增失败信息
     */
    public boolean insertTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException {
        // Creates the physical table, then replaces any metadata for a table of the same name and
        // records the new one. baseInfo and the column list are modified in place and handed on to
        // insertTableInfo, so the defaults set here are what gets stored.
        TLrMetadataManageTable baseInfo = paramData.getBaseInfo();
        List<TLrMetadataDetail> columns = paramData.getColumnInfo();
        List<Map<String, String>> columnInfos = new ArrayList<>();
        List<String> setPkColumnNames = new ArrayList<>();
        // Column count, creation time, version 0, status 1 and the UTF8 character set are fixed
        // here for every new table, whatever the caller sent.
        baseInfo.setCountColumn((long) columns.size());
        baseInfo.setCreateTime(DateUtils.getNowDate());
        baseInfo.setVersion(0L);
        baseInfo.setStatus(1);
        baseInfo.setCharacterSet("UTF8");
        //获取新增TLrMetadataManageTable对应的id号
        baseInfo.setTableId(IdGenerateUtils.getId().toString());
        // An empty Chinese name, comment or remark falls back to the table name; for a table
        // ORDERS sent with no comment, both the physical table comment and the stored comment
        // become ORDERS.
        if (StringUtils.isEmpty(baseInfo.getTableChname())) {
            baseInfo.setTableChname(baseInfo.getTableName());
        }
        if (StringUtils.isEmpty(baseInfo.getTableComment())) {
            baseInfo.setTableComment(baseInfo.getTableName());
        }
        if (StringUtils.isEmpty(baseInfo.getRemark())) {
            baseInfo.setRemark(baseInfo.getTableName());
        }
        String dataSourceId = baseInfo.getDatasourceId();
        // The datasource must exist and its tenant must match the current tenant, compared without
        // case; otherwise nothing is created and the error message ends with the datasource name.
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(dataSourceId);
        if (Objects.isNull(datasourceTable)) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            int code = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() + datasourceTable.getDatasourceName() + "的表";
            throw new EngineException(code, message);
        }
        // 获取主键名称
        for (TLrMetadataDetail column : columns) {
            // Key columns are collected in request order and later passed to createTable as the
            // key definition.
            if (column.getIsPk().intValue() == 1) {
                setPkColumnNames.add(column.getColumnName());
            }

            // Each column becomes a string map for createTable; isIncre is always "0", and length
            // and scale are added only when set, so a column without a length has no columnLength
            // key at all.
            Map<String, String> columnInfo = new HashMap<>();
            columnInfo.put("columnName", column.getColumnName());
            columnInfo.put("isRequired", column.getIsRequired().toString());
            columnInfo.put("isIncre", "0");
            // The comment is captured before the default below is applied, so only comments the
            // caller supplied reach the physical column, while the metadata row still receives the
            // column name as its comment.
            columnInfo.put("columnComment", column.getColumnComment());
            // 设置默认值及字段类型
            columnInfo.put("defaultValue", column.getDefaultValue());
            columnInfo.put("columnType", column.getColumnType());
            if (StringUtils.isEmpty(column.getColumnChname())) {
                column.setColumnChname(column.getColumnName());
            }
            if (StringUtils.isEmpty(column.getColumnComment())) {
                column.setColumnComment(column.getColumnName());
            }
            if (null != column.getColumnLength()) {
                columnInfo.put("columnLength", column.getColumnLength().toString());
            }
            if (null != column.getPointLength()) {
                columnInfo.put("pointLength", column.getPointLength().toString());
            }
            columnInfos.add(columnInfo);
        }
        // Tells createTable whether setPkColumnNames holds any key columns.
        boolean needSetPk = StringUtils.isNotEmpty(setPkColumnNames);
        try {
            // From here to the finally block every mapper call targets the chosen datasource; any
            // exception, including the already-exists check, is rethrown as
            // CREATE_DATABASE_TABLE_FAILED with the original as cause.
            dynamicDataSourceService.switchDataSource(datasourceTable);

            // Looks the name up in the target catalog with a one-element list; any column returned
            // means a table of that name already exists, and creation stops before any DDL.
            List<TLrMetadataDetail> tLrMetadataDetails = targetDataBaseOracleMapper.selectColumnsByTableNames(new ArrayList<String>() {{
                add(baseInfo.getTableName());
            }});

            if (ToolUtil.isNotEmpty(tLrMetadataDetails)) {
                throw new Exception(baseInfo.getTableName() + "表已存在");
            }

            // The table comment is set after creation because the table must exist first; column
            // comments follow, one statement per column, only for non-empty values from the maps.
            targetDataBaseOracleMapper.createTable(baseInfo.getTableName(), columnInfos, needSetPk, setPkColumnNames);

            targetDataBaseOracleMapper.updateTableComment(baseInfo.getTableName(), baseInfo.getTableComment());
            for (Map<String, String> columnInfo : columnInfos) {
                String columnComment = columnInfo.get("columnComment");
                if (StringUtils.isNotEmpty(columnComment)) {
                    targetDataBaseOracleMapper.executeColumnComment(baseInfo.getTableName(), columnInfo.get("columnName"), columnComment);
                }

            }

        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.CREATE_DATABASE_TABLE_FAILED, e);
        } finally {
            // Runs on success and failure alike, undoing the switch before the metadata store is
            // touched below.
            dynamicDataSourceService.clearDataSourceType();
        }
        // 表名称已存在则先删除相关信息。
        TLrMetadataManageTable tableExit = generalMetadataManageTableMapper.selectTLrMetadataManageTableByTableName(baseInfo);
        // A metadata row with the same table name is removed together with its column rows, which
        // hang off the old tableId, so only the record written by insertTableInfo carries this
        // name afterwards.
        if (!StringUtils.isNull(tableExit)) {
            generalMetadataManageTableMapper.deleteTLrMetadataManageTableById(tableExit.getTableId());
            generalMetadataDetailMapper.delColumn(tableExit.getTableId());
        }

        // Reached only after the DDL has succeeded and the switch has been cleared.
        return insertTableInfo(paramData);
    }

    /**
     * 新增实体表 持久化到数据库.
     *
     * @param paramData 元数据信息
     * @return 是否新增成功
     * @throws EngineException 新增元数据管理表信息和列信息失败
     */
    public boolean insertTableInfo(TLrMetadataParam paramData) throws EngineException {
        // Writes the table row, then one column row per entry. The datasource type is read before
        // any write and picks the batch-insert mapper at the end.
        TLrMetadataManageTable baseInfo = paramData.getBaseInfo();
        String datasourceType = dynamicDataSourceService.getDatasourceType();

        try {
            // Tenant and user come from the current context, not the request. Remark is first
            // overwritten with the table comment, so an empty comment yields remark "", then
            // comment and remark both become the table name.
            baseInfo.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
            baseInfo.setUserId(IdAcquisitionUtil.getCurrentUserId());
            baseInfo.setRemark(baseInfo.getTableComment());
            if (StringUtils.isEmpty(baseInfo.getTableChname())) {
                baseInfo.setTableChname(baseInfo.getTableName());
            }
            if (StringUtils.isEmpty(baseInfo.getTableComment())) {
                baseInfo.setTableComment(baseInfo.getTableName());
            }
            if (StringUtils.isEmpty(baseInfo.getRemark())) {
                baseInfo.setRemark(baseInfo.getTableName());
            }
            // A failure here throws before any column row is written.
            generalMetadataManageTableMapper.insertTLrMetadataManageTable(baseInfo);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.INSERT_TABLE_INFORMATION_FAILED, e);
        }

        // 获取列 对应的数据并插入TLrMetadataDetail
        List<TLrMetadataDetail> columns = paramData.getColumnInfo();
        // Every column gets a fresh columnId, even one the caller already set, and is linked to
        // baseInfo's tableId, which the calling method must already have assigned.
        for (TLrMetadataDetail column : columns) {
            column.setColumnId(IdGenerateUtils.getId().toString());
            column.setTableId(baseInfo.getTableId());
            column.setStatus(1);
            column.setCreateTime(DateUtils.getNowDate());
            column.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
            column.setUserId(IdAcquisitionUtil.getCurrentUserId());
        }
        try {
            // If no mapper is registered for the type, get returns null and the resulting
            // exception is reported as INSERT_COLUMN_INFORMATION_FAILED, after the table row has
            // already been written.
            metadataDetailMapper.get(datasourceType).batchInsert(columns);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.INSERT_COLUMN_INFORMATION_FAILED, e);
        }
        return true;
    }

    /**
     * 更新元数据管理表信息.
     *
     * @param paramData 更新元数据信息
     * @return 是否更新成功
     * @throws EngineException 更新失败信息
     */
    public boolean updateTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException {
        // Applies a column diff to the physical table and then rewrites the metadata. Each request
        // column carries an operation, "add" or "edit". Deleted columns arrive separately in
        // deletedCols, which must not be null because it is streamed below.
        TLrMetadataManageTable baseInfo = paramData.getBaseInfo();
        List<TLrMetadataDetail> newColumnInfo = paramData.getColumnInfo();
        String dataSourceId = baseInfo.getDatasourceId();
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(dataSourceId);
        if (Objects.isNull(datasourceTable)) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            int code = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() + datasourceTable.getDatasourceName() + "的表";
            throw new EngineException(code, message);
        }
        // Stored columns as they were before this update; they supply old names, old keys and old
        // nullability for comparison.
        List<TLrMetadataDetail> oldColumnInfo = generalMetadataDetailMapper.selectColumnInfo(baseInfo.getTableId());
        //根据页面的值 设置相关信息.
        baseInfo.setCountColumn((long) newColumnInfo.size());
        // Update time, updater and tenant come from the server side, not the request.
        baseInfo.setUpdateTime(DateUtils.getNowDate());
        baseInfo.setUpdateByUserid(IdAcquisitionUtil.getCurrentUserId());
        baseInfo.setTenantId(tenantId);
        if (StringUtils.isEmpty(baseInfo.getTableChname())) {
            baseInfo.setTableChname(baseInfo.getTableName());
        }
        if (StringUtils.isEmpty(baseInfo.getTableComment())) {
            baseInfo.setTableComment(baseInfo.getTableName());
        }

        if (StringUtils.isEmpty(baseInfo.getRemark())) {
            baseInfo.setRemark(baseInfo.getTableName());
        }
        //获取表名是否被修改
        String oldTableName = generalMetadataManageTableMapper.getTableNameById(baseInfo.getTableId());
        // oldTableName is read from the stored row by tableId, so a rename is detected by
        // comparing it with this requested name.
        String newTableName = baseInfo.getTableName();
        // 获取版本信息
        Long tableVersion = generalMetadataManageTableMapper.getVersion(baseInfo.getTableId());
        // The stored version replaces whatever version the caller sent, and this is the value
        // updateTableInfo later saves.
        baseInfo.setVersion(tableVersion);
        // 修改列名参数
        List<Map<String, String>> editColumnNames = new ArrayList<>();
        // 修改备注参数
        List<Map<String, String>> editComments = Lists.newArrayListWithCapacity(3);
        // 修改列参数
        List<TLrMetadataDetail> editColumns = new ArrayList<>();
        // 新增列参数
        List<TLrMetadataDetail> addColumns = new ArrayList<>();
        // 设置主键
        Set<String> setPkColumnNames = Sets.newHashSet();
        // 删除列的集合
        List<String> delColNames = new ArrayList<>();
        // 删除列的信息
        List<TLrMetadataDetail> delColList = paramData.getDeletedCols();

        // Collectors.toMap throws IllegalStateException when a column name repeats within any of
        // these three lists, before any DDL runs.
        Map<String, TLrMetadataDetail> columnMapOld = oldColumnInfo.stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnName, Function.identity()));

        Map<String, TLrMetadataDetail> columnMapNew = newColumnInfo.stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnName, Function.identity()));

        Map<String, TLrMetadataDetail> columnMapDel = delColList.stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnName, Function.identity()));

        // Old key columns that the request neither lists nor deletes stay keys. Example: stored
        // key CODE (id 9), missing from both lists, stays in setPkColumnNames. Stored key ID (id
        // 7), renamed to USER_ID in the request, is missing by name but matched by id below, so it
        // is removed and the new entry's own isPk decides.
        for (Map.Entry<String, TLrMetadataDetail> entry : columnMapOld.entrySet()) {
            //edit或者del的pk直接跳过
            if (columnMapNew.get(entry.getKey()) == null && columnMapDel.get(entry.getKey()) == null
                    && entry.getValue().getIsPk().byteValue() == 1) {
                setPkColumnNames.add(entry.getKey());
                // 针对del和add的特殊情况，判断下columnId是否相同，如果相同需要删除下
                for (Map.Entry<String, TLrMetadataDetail> entryNew : columnMapNew.entrySet()) {
                    if (entry.getValue().getColumnId().equals(entryNew.getValue().getColumnId())) {
                        setPkColumnNames.remove(entry.getKey());
                        break;
                    }
                }
            }
        }
        //columnId与旧字段信息的键值对
        Map<String, TLrMetadataDetail> oldColumnMap = oldColumnInfo.stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnId, Function.identity()));
        //更新字段数组
        for (TLrMetadataDetail newColumn : newColumnInfo) {
            // 保证字段默认值不为NULL
            newColumn.setDefaultValue(newColumn.getDefaultValue() == null ? "" : newColumn.getDefaultValue());
            newColumn.setUpdateTime(DateUtils.getNowDate());
            newColumn.setStatus(1);
            //如果是新增加的字段
            if (null != newColumn.getOperation() && "add".equalsIgnoreCase(newColumn.getOperation())) {
                // Added columns get their id here, and the edit check below skips them because
                // their operation is not "edit"; updateTableInfo assigns another id when it stores
                // them.
                newColumn.setColumnId(IdGenerateUtils.getId().toString());
                newColumn.setCreateTime(DateUtils.getNowDate());
                addColumns.add(newColumn);
            }
            //获取主键名称
            if (newColumn.getIsPk().byteValue() == 1) {
                // Every column in the new list that is flagged as a key joins the set, whatever
                // its operation.
                setPkColumnNames.add(newColumn.getColumnName());
            }
            String columnId = newColumn.getColumnId();
            // Only edited columns with an id are compared. That id must exist among the stored
            // columns, because detail is used below without a null check.
            if (null == columnId || !"edit".equalsIgnoreCase(newColumn.getOperation())) {
                continue;
            }

            TLrMetadataDetail detail = oldColumnMap.get(columnId);
            String columnComment = newColumn.getColumnComment();
            String columnName = newColumn.getColumnName();
            //字段名修改时，获取需要修改的字段（key是旧字段名，value是当前字段名）
            if (!columnName.equals(detail.getColumnName())) {
                // A rename entry maps the stored name to the requested one, e.g. oldColumnName
                // NAME and columnName FULL_NAME.
                Map<String, String> editColumnMap = Maps.newHashMapWithExpectedSize(3);
                editColumnMap.put("oldColumnName", detail.getColumnName());
                editColumnMap.put("columnName", columnName);
                editColumnNames.add(editColumnMap);
            }

            // 字段备注作修改，保存修改信息
            if (!StringUtils.isEmpty(columnComment) && !columnComment.equals(detail.getColumnComment())) {
                // Comments are keyed by the new name because renames run before comments in the
                // DDL phase; an empty comment queues no change to the physical column.
                Map<String, String> commentsMap = Maps.newHashMapWithExpectedSize(3);
                commentsMap.put("columnName", columnName);
                commentsMap.put("comment", columnComment);
                editComments.add(commentsMap);
            }
            //如果是否生非空约束被修改，增加变更字段约束标志位
            if (!newColumn.getIsRequired().equals(oldColumnMap.get(newColumn.getColumnId()).getIsRequired())) {
                // Set only when isRequired differs from the stored value; the flag travels with
                // the column into editTableCols.
                newColumn.setNeedChangeIsRequired(true);
            }
            //修改字段
            editColumns.add(newColumn);
        }

        // 表格结构进行修改
        try {
            // DDL order matters: the table is renamed first, so every later statement can use
            // newTableName.
            dynamicDataSourceService.switchDataSource(datasourceTable);

            //修改表名
            if (!oldTableName.equals(newTableName)) {
                try {
                    targetDataBaseOracleMapper.changeTableName(oldTableName, newTableName);
                } catch (Exception e) {
                    throw new EngineException(EngineExceptionEnum.EDIT_TABLE_INFORMATION_FAILED, e);
                }
            }
            //修改物理表的注释信息
            if (StringUtils.isNotEmpty(baseInfo.getTableComment())) {
                // The comment was defaulted to the table name above, so this runs with either the
                // caller's comment or the table name.
                try {
                    targetDataBaseOracleMapper.updateTableComment(newTableName, baseInfo.getTableComment());
                } catch (Exception e) {
                    throw new EngineException(EngineExceptionEnum.EDIT_TABLE_INFORMATION_FAILED, e);
                }

            }
            //新增相关的字段
            if (StringUtils.isNotEmpty(addColumns)) {
                try {
                    targetDataBaseOracleMapper.addTableCols(newTableName, addColumns);
                    //新增字段添加备注
                    for (TLrMetadataDetail columnInfo : addColumns) {
                        String columnComment = columnInfo.getColumnComment();
                        if (StringUtils.isNotEmpty(columnComment)) {
                            // baseInfo.getTableName() holds the same value as newTableName here.
                            targetDataBaseOracleMapper.executeColumnComment(baseInfo.getTableName(), columnInfo.getColumnName(), columnComment);
                        }
                    }
                } catch (Exception e) {
                    throw new EngineException(EngineExceptionEnum.INSERT_COLUMN_FAILED, e);
                }
            }
            // 修改字段名，修改主键设置，修改备注
            if (StringUtils.isNotEmpty(editColumns)) {
                // Renames, the key rebuild and comments share one error code, while modifyColumns
                // runs outside this try and names the failing column itself. Keys are rebuilt only
                // inside this branch, so a request with no edited columns leaves the physical key
                // as it was.
                try {
                    //修改字段名
                    renameColumnNames(newTableName, editColumnNames);
                    //旧主键字段
                    Set<String> oldPrimaryKeys = oldColumnInfo.stream().filter(d -> d.getIsPk().byteValue() == 1).map(TLrMetadataDetail::getColumnName).collect(Collectors.toSet());
                    //设置主键
                    rebuildPrimaryKeys(newTableName, oldPrimaryKeys, setPkColumnNames);
                    //修改字段备注
                    updateColumnComments(newTableName, editComments);
                } catch (Exception e) {
                    throw new EngineException(EngineExceptionEnum.EDIT_COLUMN_FAILED, e);
                }
                //修改字段内容
                modifyColumns(newTableName, editColumns);
            }
            // 封装表对应的删除列的名称.并删除表对应的列
            if (StringUtils.isNotEmpty(delColList)) {
                // Names of deleted columns come from the stored columns, matched by id, so the
                // name the request sends for them is not used.
                for (TLrMetadataDetail delColumn : delColList) {
                    delColNames.add(oldColumnMap.get(delColumn.getColumnId()).getColumnName());
                }
                try {
                    targetDataBaseOracleMapper.delTableCols(newTableName, delColNames);
                } catch (Exception e) {
                    throw new EngineException(EngineExceptionEnum.DELETE_COLUMN_FAILED, e);
                }
            }
        } catch (Exception e) {
            // Every failure in the DDL phase, including the EngineExceptions with their own codes
            // thrown inside, is rethrown here carrying only its message.
            throw new EngineException(e.getMessage());
        } finally {
            // Runs before updateTableInfo writes any metadata, whether the DDL succeeded or not.
            dynamicDataSourceService.clearDataSourceType();
        }

        // 将表对应的信息 进行更新
        return updateTableInfo(paramData);
    }

    /**
     * 更新实体表 持久化到数据库.
     *
     * @param paramData 更新元数据信息
     * @return 是否更新成功
     * @throws EngineException 更新元数据管理表信息和列信息失败
     */
    public boolean updateTableInfo(TLrMetadataParam paramData) throws EngineException {
        // Writes metadata after the DDL: the table row first, then removal of deleted column rows,
        // then edited and added column rows.
        String datasourceType = dynamicDataSourceService.getDatasourceType();
        try {
            // Failures in this method are rethrown without the original exception as cause.
            generalMetadataManageTableMapper.updateTLrMetadataManageTable(paramData.getBaseInfo());
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.EDIT_TABLE_INFORMATION_FAILED);
        }
        //批量删除移除的列
        List<TLrMetadataDetail> delColsInfo = paramData.getDeletedCols();
        if (StringUtils.isNotEmpty(paramData.getDeletedCols())) {
            try {
                generalMetadataDetailMapper.delColInfo(delColsInfo);
            } catch (Exception e) {
                throw new EngineException(EngineExceptionEnum.EDIT_COLUMN_INFORMATION_FAILED);
            }
        }
        //新增更新相关的Detail信息
        List<TLrMetadataDetail> columnInfo = paramData.getColumnInfo();
        List<TLrMetadataDetail> editColumnInfo = new ArrayList<>();
        List<TLrMetadataDetail> addColumnInfo = new ArrayList<>();
        Date date = DateUtils.getNowDate();
        for (TLrMetadataDetail tLrMetadataDetail : columnInfo) {
            // Operations are matched exactly here, "edit" or "add"; a column with any other value,
            // or null, is neither updated nor inserted.
            if (tLrMetadataDetail.getOperation() != null && "edit".equals(tLrMetadataDetail.getOperation())) {
                if (null == tLrMetadataDetail.getColumnComment() || "".equals(tLrMetadataDetail.getColumnComment())) {
                    tLrMetadataDetail.setColumnComment(tLrMetadataDetail.getColumnName());
                }
                if (null == tLrMetadataDetail.getColumnChname() || "".equals(tLrMetadataDetail.getColumnChname())) {
                    tLrMetadataDetail.setColumnChname(tLrMetadataDetail.getColumnName());
                }
                if (null == tLrMetadataDetail.getRemark() || "".equals(tLrMetadataDetail.getRemark())) {
                    tLrMetadataDetail.setRemark(tLrMetadataDetail.getColumnName());
                }
                tLrMetadataDetail.setUpdateTime(date);
                tLrMetadataDetail.setStatus(1);
                tLrMetadataDetail.setUpdateByUserid(IdAcquisitionUtil.getCurrentUserId());
                tLrMetadataDetail.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
                editColumnInfo.add(tLrMetadataDetail);
            } else if (tLrMetadataDetail.getOperation() != null && "add".equals(tLrMetadataDetail.getOperation())) {
                // A new id replaces the one assigned during the DDL phase.
                tLrMetadataDetail.setColumnId(IdGenerateUtils.getId().toString());
                if (null == tLrMetadataDetail.getColumnComment() || "".equals(tLrMetadataDetail.getColumnComment())) {
                    tLrMetadataDetail.setColumnComment(tLrMetadataDetail.getColumnName());
                }
                if (null == tLrMetadataDetail.getColumnChname() || "".equals(tLrMetadataDetail.getColumnChname())) {
                    tLrMetadataDetail.setColumnChname(tLrMetadataDetail.getColumnName());
                }
                if (null == tLrMetadataDetail.getRemark() || "".equals(tLrMetadataDetail.getRemark())) {
                    tLrMetadataDetail.setRemark(tLrMetadataDetail.getColumnName());
                }
                tLrMetadataDetail.setStatus(1);
                tLrMetadataDetail.setCreateTime(date);
                tLrMetadataDetail.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
                tLrMetadataDetail.setUserId(IdAcquisitionUtil.getCurrentUserId());
                addColumnInfo.add(tLrMetadataDetail);
            }
        }
        if (StringUtils.isNotEmpty(editColumnInfo)) {
            try {
                // Edited rows go through the same batchInsert call as added rows, using the mapper
                // for the datasource type read at the start.
                metadataDetailMapper.get(datasourceType).batchInsert(editColumnInfo);
            } catch (Exception e) {
                throw new EngineException(EngineExceptionEnum.EDIT_COLUMN_INFORMATION_FAILED);
            }
        }
        if (StringUtils.isNotEmpty(addColumnInfo)) {
            try {
                metadataDetailMapper.get(datasourceType).batchInsert(addColumnInfo);
            } catch (Exception e) {
                throw new EngineException(EngineExceptionEnum.EDIT_COLUMN_INFORMATION_FAILED);
            }
        }
        return true;
    }

    /**
     * 修改表对应的列名称
     *
     * @return 是否修改成功
     */
    private boolean renameColumnNames(String tableName, List<Map<String, String>> columnNames) throws Exception {
        // A null or empty list means no renames, and empty maps inside the list are skipped.
        if (CollectionUtils.isEmpty(columnNames)) {
            return true;
        }

        for (Map<String, String> columnNameMap : columnNames) {
            if (CollectionUtils.isEmpty(columnNameMap)) {
                continue;
            }
            // Renames run in list order, which follows the order of the edited columns in the
            // request.
            targetDataBaseOracleMapper.renameColumnName(tableName, columnNameMap.get("oldColumnName"), columnNameMap.get("columnName"));
        }
        return true;
    }

    /**
     * 重建主键.
     *
     * @return 是否重建成功
     */
    private boolean rebuildPrimaryKeys(String tableName, Set<String> oldPks, Set<String> newPks) {
        // Nothing to do when neither the stored key nor the requested key has any columns.
        if (CollectionUtils.isEmpty(newPks) && CollectionUtils.isEmpty(oldPks)) {
            return true;
        }

        // Any existing physical key is dropped before the new one is set, even when the key
        // columns are unchanged; isHavePk returns a count.
        if (targetDataBaseOracleMapper.isHavePk(tableName) > 0) {
            targetDataBaseOracleMapper.dropPrimaryKey(tableName);
        }

        // With an empty newPks the method ends without setting a key, either here or by skipping
        // the call below.
        if (CollectionUtils.isEmpty(newPks) && Sets.difference(oldPks, newPks).isEmpty()) {
            return true;
        }

        if (!CollectionUtils.isEmpty(newPks)) {
            // Key column order follows the HashSet's iteration, not the request's column order;
            // {ID, CODE} may be sent as CODE, ID.
            targetDataBaseOracleMapper.setPk(tableName, Lists.newArrayList(newPks));
        }
        return true;
    }

    /**
     * 修改表对应列的备注内容
     *
     * @return 是否修改成功
     */
    private boolean updateColumnComments(String tableName, List<Map<String, String>> comments) {
        // A null or empty list means no comment changes, and empty maps are skipped.
        if (CollectionUtils.isEmpty(comments)) {
            return true;
        }

        for (Map<String, String> commentMap : comments) {
            if (CollectionUtils.isEmpty(commentMap)) {
                continue;
            }
            // Each entry sets the comment on the column under its current, already renamed name.
            targetDataBaseOracleMapper.executeColumnComment(tableName, commentMap.get("columnName"), commentMap.get("comment"));
        }
        return true;
    }

    /**
     * 修改列内容
     *
     * @return 是否修改成功
     */
    private boolean modifyColumns(String tableName, List<TLrMetadataDetail> columns) throws EngineException {
        if (CollectionUtils.isEmpty(columns)) {
            return true;
        }
        // 调用oracle修改列信息数据的接口
        for (TLrMetadataDetail column : columns) {
            try {
                // Each column is altered in its own call, so an error points at one column, and
                // the columns before it stay altered.
                targetDataBaseOracleMapper.editTableCols(tableName, new ArrayList<TLrMetadataDetail>() {{
                    add(column);
                }});
            } catch (Exception e) {
                // The message appends the column name and type, e.g. the EDIT_COLUMN_FAILED text,
                // then AMOUNT, 不支持类型 and NUMBER.
                throw new EngineException(EngineExceptionEnum.EDIT_COLUMN_FAILED.getMessage() + column.getColumnName() + "不支持类型" + column.getColumnType(), e);
            }
        }
        return true;
    }

    /**
     * 新增视图元数据.
     *
     * @param paramData 视图相关信息
     * @return 是否新增成功
     * @throws EngineException 新增失败信息
     */
    public boolean insertView(TLrMetadataParam paramData) throws EngineException {
        // Records a view in the metadata store without running any DDL. The view flag is set, and
        // every column is forced to non-key, non-incrementing and not required before
        // insertTableInfo stores them.
        TLrMetadataManageTable baseInfo = paramData.getBaseInfo();
        List<TLrMetadataDetail> columns = paramData.getColumnInfo();
        baseInfo.setCountColumn((long) columns.size());
        baseInfo.setCreateTime(DateUtils.getNowDate());
        baseInfo.setVersion(0L);
        // 状态为1 已创建
        baseInfo.setStatus(1);
        //视图标志位
        baseInfo.setViewFlag((byte) 1);
        baseInfo.setCharacterSet("UTF8");
        //获取新增TLrMetadataManageTable对应的id号
        baseInfo.setTableId(IdGenerateUtils.getId().toString());
        //定义部分列属性.
        for (TLrMetadataDetail column : columns) {
            column.setIsPk((byte) 0);
            column.setIsIncre((byte) 0);
            column.setIsRequired((byte) 0);
            if (StringUtils.isEmpty(column.getColumnChname())) {
                column.setColumnChname(column.getColumnName());
            }
            if (StringUtils.isEmpty(column.getColumnComment())) {
                column.setColumnComment(column.getColumnName());
            }
        }
        String dataSourceId = baseInfo.getDatasourceId();
        // Same datasource and tenant checks as table creation, run here after the defaults have
        // been applied.
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(dataSourceId);
        if (Objects.isNull(datasourceTable)) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            int code = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() + datasourceTable.getDatasourceName() + "的表";
            throw new EngineException(code, message);
        }
        // 表名称已存在则先删除相关信息。
        TLrMetadataManageTable tableExit = generalMetadataManageTableMapper.selectTLrMetadataManageTableByTableName(baseInfo);
        // An existing record with the same name is deleted together with its columns before the
        // new view record is written.
        if (!StringUtils.isNull(tableExit)) {
            generalMetadataManageTableMapper.deleteTLrMetadataManageTableById(tableExit.getTableId());
            generalMetadataDetailMapper.delColumn(tableExit.getTableId());
        }
        return insertTableInfo(paramData);
    }
}
