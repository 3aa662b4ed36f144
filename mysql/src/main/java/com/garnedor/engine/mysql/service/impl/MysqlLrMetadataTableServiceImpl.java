/*
 * Creates and alters physical MySQL tables on a tenant's registered data source and keeps the
 * platform's metadata in step: one table record plus one detail row per column.
 * insertTLrMetadataManageTable and updateTLrMetadataManageTable first check that the data source
 * exists and belongs to the current tenant. They then build per-column definition maps and switch
 * the dynamic data source so the target mapper runs DDL there. The switch is cleared in a finally
 * block, and control passes to insertTableInfo or updateTableInfo to write the metadata.
 * insertView runs no DDL and only records metadata flagged as a view before calling
 * insertTableInfo.
 */
package com.garnedor.engine.mysql.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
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
import com.garnedor.engine.mysql.dao.MysqlTargetDataBaseMapper;
import com.garnedor.hussar.core.util.ToolUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@DS("master")
public class MysqlLrMetadataTableServiceImpl {
    private static final Logger logger = LoggerFactory.getLogger(MysqlLrMetadataTableServiceImpl.class);


    @Autowired
    private MysqlTargetDataBaseMapper targetDataBaseMysqlMapper;

    @Autowired
    private TLrMetadataManageTableMapper generalMetadataManageTableMapper;

    @Autowired
    private TLrMetadataDetailMapper generalMetadataDetailMapper;

    @Autowired
    private TLrDatasourceTableMapper tLrDatasourceTableMapper;

    @Autowired
    private DynamicDataSourceService dynamicDataSourceService;

    /**
     * Detail mappers from the factory, keyed by the string that
     * dynamicDataSourceService.getDatasourceType() returns; if no key matches, get yields null and
     * the batchInsert call throws inside its try block, which surfaces as an EngineException.
     */
    private Map<String, TLrPlatformTableMapper> metadataDetailMapper = TLrPlatformTableFactory.getMappers("metadataDetail");

    /**
     * 新增数据表
     * @param paramData 参数
     * @return 结果
     * @throws EngineException 异常
     */
    public boolean insertTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException {


        // Defaults are filled on baseInfo, the data source and tenant are checked, and DDL column
        // maps are built. The physical table is then created, and creation fails if the target
        // already has a table of that name. Finally any metadata record with the same name is
        // replaced. baseInfo and the column objects are changed in place, so the generated tableId
        // reaches insertTableInfo through the same paramData.
        TLrMetadataManageTable baseInfo = paramData.getBaseInfo();
        List<TLrMetadataDetail> columns = paramData.getColumnInfo();

        // One map per column with keys columnName, isRequired, isIncre, columnComment,
        // defaultValue and columnType, consumed by createTable; isIncre is "0" for every column,
        // so a new table gets no auto-increment column.
        List<Map<String, String>> columnInfos = new ArrayList<>();
        // Names of columns whose isPk is 1, in input order; when this stays empty, createTable
        // receives needSetPk false.
        List<String> setPkColumnNames = new ArrayList<>();
        // 基本信息
        baseInfo.setCountColumn((long)columns.size());
        // A new table record starts at version 0 and status 1.
        baseInfo.setCreateTime(DateUtils.getNowDate());
        baseInfo.setVersion(0L);
        baseInfo.setStatus(1);
        baseInfo.setCharacterSet("UTF8");
        // id生成
        baseInfo.setTableId(IdGenerateUtils.getId().toString());

        // A blank Chinese name, comment or remark falls back to the table name; insertTableInfo
        // later overwrites remark with the comment.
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
        // The data source row is looked up by id; a missing row raises DATA_SOURCE_NOT_EXIST
        // before anything is created or written.
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(dataSourceId);
        if (Objects.isNull(datasourceTable)) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }

        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        // The tenant check ignores case; a data source of another tenant is rejected with
        // OPERATION_DATA_SOURCE_FAILED plus the data source name, and the current tenant id must
        // be non-null for equalsIgnoreCase to run.
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            int code = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() +datasourceTable.getDatasourceName() + "的表";
            throw new EngineException(code, message);
        }

        for (TLrMetadataDetail column : columns) {
            // isPk and isRequired are unboxed or converted with toString, so both must be non-null
            // on every column.
            if (column.getIsPk() == 1) {
                setPkColumnNames.add(column.getColumnName());
            }
            Map<String, String> columnInfo = new HashMap<>();
            columnInfo.put("columnName", column.getColumnName());
            columnInfo.put("isRequired", column.getIsRequired().toString());
            columnInfo.put("isIncre", "0");
            // The map takes the comment as the request gave it, because the fallback to the column
            // name below changes only the metadata object.
            columnInfo.put("columnComment", column.getColumnComment());
            columnInfo.put("defaultValue", column.getDefaultValue());
            if (StringUtils.isEmpty(column.getColumnChname())) {
                column.setColumnChname(column.getColumnName());
            }
            if (StringUtils.isEmpty(column.getColumnComment())) {
                column.setColumnComment(column.getColumnName());
            }
            String columnType = column.getColumnType();
            // Column type text: numeric, decimal and double get precision and scale, so decimal
            // with length 10 and point length 2 gives "decimal(10,2)". Date and datetime stay
            // bare. Any other type gets only a length, so varchar with length 50 gives
            // "varchar(50)", and float with length 8 gives "float(8)".
            if ("numeric".equalsIgnoreCase(columnType) || "decimal".equalsIgnoreCase(columnType) || "double".equalsIgnoreCase(columnType)) {
                String type = columnType + "(" + column.getColumnLength() + "," + column.getPointLength() + ")";
                columnInfo.put("columnType", type);
            } else if ("date".equalsIgnoreCase(columnType) || "datetime".equalsIgnoreCase(columnType)) {
                columnInfo.put("columnType", columnType);
            } else {
                String type = column.getColumnType() + "(" + column.getColumnLength() + ")";
                columnInfo.put("columnType", type);
            }
            columnInfos.add(columnInfo);
        }

        // True when at least one primary key column was collected.
        boolean needSetPk =StringUtils.isNotEmpty(setPkColumnNames);
        // 数据库表创建
        try {
            // Target mapper calls now go to the tenant's database; the finally block clears the
            // switch so later metadata writes return to master, also after a failure.
            dynamicDataSourceService.switchDataSource(datasourceTable);
            // Existence check: columns are queried for the single table name, and any row returned
            // means the table exists; the thrown Exception is wrapped by the catch as
            // CREATE_DATABASE_TABLE_FAILED.
            List<TLrMetadataDetail> tLrMetadataDetails = targetDataBaseMysqlMapper.selectColumnsByTableNames(new ArrayList<String>() {{
                add(baseInfo.getTableName());
            }}, null);
            if (ToolUtil.isNotEmpty(tLrMetadataDetails)) {
                throw new Exception(baseInfo.getTableName() + "表已存在");
            }
            targetDataBaseMysqlMapper.createTable(baseInfo.getTableName(), baseInfo.getTableComment(), columnInfos,
                    needSetPk, setPkColumnNames);
        } catch (Exception e) {
            // Every failure in the block, including the existence check and the DDL itself, is
            // reported as CREATE_DATABASE_TABLE_FAILED with the cause kept.
            throw new EngineException(EngineExceptionEnum.CREATE_DATABASE_TABLE_FAILED, e);
        }finally {
            dynamicDataSourceService.clearDataSourceType();
        }
        // 是否删除已经存在的同名表
        TLrMetadataManageTable tableExit = generalMetadataManageTableMapper.selectTLrMetadataManageTableByTableName(baseInfo);
        // Reached only after the DDL succeeded; a metadata record found by the name lookup is
        // deleted with its detail rows, so recreating a name replaces the old record instead of
        // adding a second one.
        if (!StringUtils.isNull(tableExit)) {
            // 删除表信息
            generalMetadataManageTableMapper.deleteTLrMetadataManageTableById(tableExit.getTableId());
            // 删除字段信息
            generalMetadataDetailMapper.delColumn(tableExit.getTableId());
        }
        // The same paramData, now carrying the generated tableId, defaults and column count, goes
        // on to the metadata writes.
        return insertTableInfo(paramData);
    }


    /**
     * 元数据表信息新增
     * @param paramData 参数
     * @return 结果
     * @throws EngineException 异常
     */
    public boolean insertTableInfo(TLrMetadataParam paramData) throws EngineException {
        TLrMetadataManageTable baseInfo = paramData.getBaseInfo();
        // The type string is read once here and selects the detail mapper from
        // metadataDetailMapper for the batch insert below.
        String datasourceType = dynamicDataSourceService.getDatasourceType();
        // 新增元数据表信息
        try {

            // Tenant and user come from the current context. Remark is overwritten with the
            // comment, and the fallbacks then restore the table name if it is blank: comment ""
            // gives remark "", and both become the table name.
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
            // A failure here raises INSERT_TABLE_INFORMATION_FAILED, and no detail rows are
            // written.
            generalMetadataManageTableMapper.insertTLrMetadataManageTable(baseInfo);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.INSERT_TABLE_INFORMATION_FAILED, e);
        }

        // 列信息新增
        List<TLrMetadataDetail> columns = paramData.getColumnInfo();
        // Each column gets a fresh id, status 1, a create time and the current tenant and user,
        // and is linked by tableId; the callers must set baseInfo's tableId before this point.
        for (TLrMetadataDetail column : columns) {
            // id生成
            column.setColumnId(IdGenerateUtils.getId().toString());
            column.setTableId(baseInfo.getTableId());
            column.setStatus(1);
            // 创建时间
            column.setCreateTime(DateUtils.getNowDate());
            column.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
            column.setUserId(IdAcquisitionUtil.getCurrentUserId());
        }
        try {
            // All columns go in one batch; any failure, including a missing mapper for the type,
            // becomes INSERT_COLUMN_INFORMATION_FAILED.
            metadataDetailMapper.get(datasourceType).batchInsert(columns);
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.INSERT_COLUMN_INFORMATION_FAILED, e);
        }
        // Returns only true; every failure path throws instead.
        return true;
    }

    /**
     * 修改metadata信息
     *
     * @param paramData 参数
     * @return 结果
     * @throws EngineException 异常
     */
    public boolean updateTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException {
        // The request is checked like an insert, and old metadata is loaded. The new columns are
        // sorted into rename or type edits, additions and primary key names. On the target, DDL
        // runs in this order: rename table, add, edit non-key columns, drop, reset primary key,
        // edit key columns. updateTableInfo then writes metadata only if all the DDL succeeded.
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
            String message = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() +datasourceTable.getDatasourceName() + "的表";
            throw new EngineException(code, message);
        }

        // Stored columns are read from metadata by tableId before the switch, so they reflect the
        // table as last recorded.
        List<TLrMetadataDetail> oldColumnInfo = generalMetadataDetailMapper.selectColumnInfo(baseInfo.getTableId());
        // 基本信息
        baseInfo.setCountColumn((long)newColumnInfo.size());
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

        // 表名
        String oldTableName = generalMetadataManageTableMapper.getTableNameById(baseInfo.getTableId());
        // The stored name is compared with the requested name at the rename step, ignoring case,
        // so a change of letter case alone causes no rename.
        String newTableName = baseInfo.getTableName();
        // 表版本
        Long tableVersion = generalMetadataManageTableMapper.getVersion(baseInfo.getTableId());
        // The version is copied unchanged from the stored record.
        baseInfo.setVersion(tableVersion);
        // 主键信息
        // columnInfos 修改时添加到sql
        List<Map<String, String>> editColumnsIsPk = new ArrayList<>();

        // Buckets for the DDL: edited key columns, edited non-key columns, added columns and the
        // final primary key names; delColNames is filled just before the drop.
        List<Map<String, String>> editColumnsNotPk = new ArrayList<>();
        List<Map<String, String>> addColumns = new ArrayList<>();
        List<String> setPkColumnNames = new ArrayList<>();
        List<String> delColNames = new ArrayList<>();

        // The deleted-columns list is streamed below, so the request must supply a list, empty if
        // nothing is dropped.
        List<TLrMetadataDetail> delColList = paramData.getDeletedCols();

        // map判断
        Map<String, TLrMetadataDetail> columnMapOld = oldColumnInfo.stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnName, Function.identity()));
        // Collectors.toMap throws IllegalStateException when a list holds the same column name
        // twice, which stops the update before any DDL.
        Map<String, TLrMetadataDetail> columnMapNew = newColumnInfo.stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnName, Function.identity()));
        Map<String, TLrMetadataDetail> columnMapDel = delColList.stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnName, Function.identity()));

        // 获取主键信息
        for (Map.Entry<String, TLrMetadataDetail> entry : columnMapOld.entrySet()) {
            // An old key column whose name is in neither the new nor the deleted list stays a key.
            // If a new column has the same columnId, it was renamed, and the name is removed
            // again. Example: old key "id" with columnId 7 renamed to "uid": "id" is added, the id
            // match removes it, and the edit branch adds "id" back if the column is still a key.
            if (columnMapNew.get(entry.getKey()) == null
                    && columnMapDel.get(entry.getKey()) == null) {
                if (entry.getValue().getIsPk() == 1) {
                    setPkColumnNames.add(entry.getKey());
                    for (Map.Entry<String, TLrMetadataDetail> entryNew : columnMapNew.entrySet()) {
                        if (entry.getValue().getColumnId().equals(entryNew.getValue().getColumnId())) {
                            setPkColumnNames.remove(entry.getKey());
                            break;
                        }
                    }
                }
            }
        }

        for (TLrMetadataDetail newColumn : newColumnInfo) {
            // Only a blank Chinese name triggers the fallback, which sets both the comment and the
            // Chinese name to the column name; a blank comment beside a filled Chinese name stays
            // blank.
            if (StringUtils.isEmpty(newColumn.getColumnChname())) {
                newColumn.setColumnComment(newColumn.getColumnName());
                newColumn.setColumnChname(newColumn.getColumnName());
            }
            Map<String, String> column = new HashMap<>();
            // isRequired and isIncre must be non-null for toString; unlike an insert, isIncre
            // comes from the request.
            column.put("isRequired", newColumn.getIsRequired().toString());
            column.put("isIncre", newColumn.getIsIncre().toString());
            column.put("columnComment", newColumn.getColumnComment());
            column.put("defaultValue", newColumn.getDefaultValue());
            String columnType = newColumn.getColumnType();

            // Same type rules as an insert, except that float also gets precision and scale: float
            // with length 8 and point length 2 gives "float(8,2)".
            if ("numeric".equalsIgnoreCase(columnType) || "decimal".equalsIgnoreCase(columnType)
                    || "double".equalsIgnoreCase(columnType)|| "float".equalsIgnoreCase(columnType)) {
                String type = columnType + "(" + newColumn.getColumnLength() + "," + newColumn.getPointLength() + ")";
                column.put("columnType", type);
            } else if ("date".equalsIgnoreCase(columnType) || "datetime".equalsIgnoreCase(columnType)) {
                column.put("columnType", columnType);
            } else {
                String type = newColumn.getColumnType() + "(" + newColumn.getColumnLength() + ")";
                column.put("columnType", type);
            }
            // An edit keeps its requested name as newColumnName. oldColumnName comes from the
            // stored column with the same columnId, and the original create time is carried over.
            // A key is recorded under its old name because setPk runs before the key columns are
            // edited, while the column still has that name.
            if (newColumn.getOperation() != null && "edit".equals(newColumn.getOperation())) {
                column.put("newColumnName", newColumn.getColumnName());
                for (TLrMetadataDetail oldColumn : oldColumnInfo) {
                    if (newColumn.getColumnId().equals(oldColumn.getColumnId())) {
                        column.put("oldColumnName", oldColumn.getColumnName());
                        newColumn.setCreateTime(oldColumn.getCreateTime());
                        if (newColumn.getIsPk() == 1) {
                            setPkColumnNames.add(oldColumn.getColumnName());
                        }
                        break;
                    }
                }
                // Non-key edits are applied before the primary key is reset; key edits are applied
                // after it.
                if ("1".equals(newColumn.getIsPk().toString())) {
                    editColumnsIsPk.add(column);
                } else {
                    editColumnsNotPk.add(column);
                }
            } else if (newColumn.getOperation() != null && "add".equals(newColumn.getOperation())) {

                // An added column puts its name under all three name keys for the add statement.
                column.put("columnName", newColumn.getColumnName());
                column.put("newColumnName", newColumn.getColumnName());
                column.put("oldColumnName", newColumn.getColumnName());
                addColumns.add(column);
                if (newColumn.getIsPk() == 1) {
                    setPkColumnNames.add(newColumn.getColumnName());
                }
            } else {
                //不用修改的列,获取到主键
                if (newColumn.getIsPk() == 1) {
                    // Columns with no operation, or any operation other than edit or add, only add
                    // their name when they are keys.
                    setPkColumnNames.add(newColumn.getColumnName());
                }
            }
        }
        try {
            // Every statement below uses newTableName, so the rename must run first; a missing
            // stored name makes equalsIgnoreCase throw, which the outer catch reports.
            dynamicDataSourceService.switchDataSource(datasourceTable);
            if (!oldTableName.equalsIgnoreCase(newTableName)) {
                try {
                    targetDataBaseMysqlMapper.changeTableName(oldTableName, newTableName);
                } catch (Exception e) {
                    throw new EngineException(EngineExceptionEnum.EDIT_TABLE_INFORMATION_FAILED, e);
                }
            }

            if (StringUtils.isNotEmpty(addColumns)) {
                try {
                    targetDataBaseMysqlMapper.addTableCols(newTableName, addColumns);
                } catch (Exception e) {
                    throw new EngineException(EngineExceptionEnum.INSERT_COLUMN_FAILED, e);
                }
            }

            if (StringUtils.isNotEmpty(editColumnsNotPk)) {
                // Each non-key column is edited in its own statement, so a failure message names
                // the exact type rejected, such as "varchar(50)".
                for (Map<String, String> editColumn : editColumnsNotPk) {
                    try {
                        targetDataBaseMysqlMapper.editTableCols(newTableName, new ArrayList<Map<String, String>>() {{
                            add(editColumn);
                        }});
                    } catch (Exception e) {
                        throw new EngineException(EngineExceptionEnum.EDIT_COLUMN_FAILED.getMessage() + "不支持类型" + editColumn.get("columnType"), e);
                    }
                }
            }

            // Columns are dropped by name after the adds and edits.
            if (StringUtils.isNotEmpty(delColList)) {
                for (TLrMetadataDetail delColumn : delColList) {
                    delColNames.add(delColumn.getColumnName());
                }
                try {
                    targetDataBaseMysqlMapper.delTableCols(newTableName, delColNames);
                } catch (Exception e) {
                    throw new EngineException(EngineExceptionEnum.DELETE_COLUMN_FAILED, e);
                }
            }

            // A count above zero means the table currently has a primary key. setPk runs if a key
            // exists or new key names were collected; a table with a key and no collected names
            // gets setPk with needSetPk false.
            Integer havePk = targetDataBaseMysqlMapper.isHavePk(newTableName);
            boolean isHavePk = havePk > 0;
            boolean needSetPk = !setPkColumnNames.isEmpty();

            if (isHavePk || needSetPk) {
                try {
                    targetDataBaseMysqlMapper.setPk(newTableName, isHavePk, needSetPk, setPkColumnNames);
                } catch (Exception e) {
                    throw new EngineException(EngineExceptionEnum.INSERT_DELETE_PRIMARY_KEY_FAILED, e);
                }
            }

            if (StringUtils.isNotEmpty(editColumnsIsPk)) {
                try {
                    // Key columns are edited in one batch, after the primary key has been reset.
                    targetDataBaseMysqlMapper.editTableCols(newTableName, editColumnsIsPk);
                } catch (Exception e) {
                    throw new EngineException(EngineExceptionEnum.EDIT_COLUMN_FAILED, e);
                }
            }
        } catch (Exception e) {
            // Every failure in the block, including the specific EngineExceptions above, is
            // rethrown as a new EngineException carrying only the message text.
            throw new EngineException(e.getMessage());
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
        // Metadata is updated only after every DDL step succeeded.
        return updateTableInfo(paramData);
    }

    /**
     * 元数据表信息修改
     * @param paramData 参数
     * @return 结果
     * @throws EngineException 异常
     */
    public boolean updateTableInfo(TLrMetadataParam paramData) throws EngineException {
        // The table record is updated, and deleted columns are cleared through delColInfo. Columns
        // marked edit or add are completed and written in two batches through the detail mapper
        // for the current type. Columns with other operations get no detail write.
        String datasourceType = dynamicDataSourceService.getDatasourceType();
        // 更新元数据表单信息
        try {
            // Failures here and below throw their enum code without the cause.
            generalMetadataManageTableMapper.updateTLrMetadataManageTable(paramData.getBaseInfo());
        } catch (Exception e) {
            throw new EngineException(EngineExceptionEnum.EDIT_TABLE_INFORMATION_FAILED);
        }

        // 删除的列信息更新
        List<TLrMetadataDetail> delColsInfo = paramData.getDeletedCols();
        if (StringUtils.isNotEmpty(paramData.getDeletedCols())) {
            try {
                generalMetadataDetailMapper.delColInfo(delColsInfo);
            } catch (Exception e) {
                throw new EngineException(EngineExceptionEnum.EDIT_COLUMN_INFORMATION_FAILED);
            }
        }

        // 列信息更新
        List<TLrMetadataDetail> columnInfo = paramData.getColumnInfo();
        List<TLrMetadataDetail> editColumnInfo = new ArrayList<>();
        List<TLrMetadataDetail> addColumnInfo = new ArrayList<>();
        // One timestamp is shared by every edited and added row in this call.
        Date date = DateUtils.getNowDate();
        for (TLrMetadataDetail tLrMetadataDetail : columnInfo) {
            // An edited row keeps its columnId and the create time copied in
            // updateTLrMetadataManageTable; blank comment, Chinese name and remark fall back to
            // the column name.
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
                // An added row gets a fresh id and its own create time.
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
                // Edited rows are written before added rows in separate batches; a failure in
                // either becomes EDIT_COLUMN_INFORMATION_FAILED.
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
     * 新增视图
     * @param paramData 参数
     * @return 结果
     * @throws EngineException 异常
     */
    public boolean insertView(TLrMetadataParam paramData) throws EngineException {


        // Only metadata is written for a view: no data source switch and no DDL, though the data
        // source must still exist and belong to the tenant.
        TLrMetadataManageTable baseInfo = paramData.getBaseInfo();

        List<TLrMetadataDetail> columns = paramData.getColumnInfo();
        // 基本信息
        baseInfo.setCountColumn((long)columns.size());
        baseInfo.setCreateTime(DateUtils.getNowDate());
        baseInfo.setVersion(0L);
        baseInfo.setStatus(1);
        // viewFlag 1 is the only field set here that an insert of a table does not set.
        baseInfo.setViewFlag((byte) 1);
        baseInfo.setCharacterSet("UTF8");
        // id生成
        baseInfo.setTableId(IdGenerateUtils.getId().toString());



        // View columns are forced to non-key, non-auto-increment and not required, whatever the
        // request sent.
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
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(dataSourceId);
        if (Objects.isNull(datasourceTable)) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }

        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            int code = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() +datasourceTable.getDatasourceName() + "的表";
            throw new EngineException(code, message);
        }

        // 是否删除已经存在的同名表
        TLrMetadataManageTable tableExit = generalMetadataManageTableMapper.selectTLrMetadataManageTableByTableName(baseInfo);
        // As for tables, a metadata record with the same name is deleted with its detail rows
        // before the view is recorded.
        if (!StringUtils.isNull(tableExit)){
            // 删除表信息
            generalMetadataManageTableMapper.deleteTLrMetadataManageTableById(tableExit.getTableId());
            // 删除字段信息
            generalMetadataDetailMapper.delColumn(tableExit.getTableId());
        }
        // insertTableInfo sets tenant, user and remark and stores the record and columns under the
        // tableId generated above.
        return insertTableInfo(paramData);
    }
}
