/*
 * Persists imported table metadata together with its column metadata. Columns are grouped by table
 * name, and each table is filled with defaults, a generated id and the caller's datasource and
 * user, then inserted. Its columns then receive that table id and are inserted in batches of ten.
 * Table rows use the master-datasource mapper, while column rows use a mapper picked from a static
 * map by the current datasource type. Each table's columns are filled only after the table id is
 * set, since they copy it.
 */
package com.garnedor.engine.oracle.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garnedor.engine.metadata.dao.TLrMetadataManageTableMapper;
import com.garnedor.engine.metadata.dao.TLrPlatformTableMapper;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.service.DynamicDataSourceService;
import com.garnedor.engine.metadata.strategy.TLrPlatformTableFactory;
import com.garnedor.engine.metadata.util.DateUtils;
import com.garnedor.engine.metadata.util.IdAcquisitionUtil;
import com.garnedor.engine.metadata.util.IdGenerateUtils;
import com.garnedor.engine.metadata.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The dynamic-datasource annotation makes these methods run against the datasource named master.
 */
@Service
@DS("master")
public class OracleLrImportTable2DbService {

    @Autowired
    private TLrMetadataManageTableMapper tLrMetadataManageTableMapper;

    @Autowired
    private DynamicDataSourceService dynamicDataSourceService;

    /**
     * Column mappers keyed by datasource type string, resolved once when the class loads and
     * looked up per batch with the value from getDatasourceType.
     */
    private static final Map<String, TLrPlatformTableMapper> METADATA_DETAIL_MAPPERS =
            TLrPlatformTableFactory.getMappers("metadataDetail");

    /**
     * 保存表信息和字段信息
     *
     * @param tables       表信息集合
     * @param columns      字段信息集合
     * @param datasourceId 数据源id
     * @param userId       用户id
     */
    public void saveTableInfo(List<TLrMetadataManageTable> tables, List<TLrMetadataDetail> columns,
            String datasourceId,
            String userId) throws EngineException {
        // 将所有的 TLrMetadataDetail 字段信息按表名分类
        Map<String, List<TLrMetadataDetail>> tabColMap = Maps.newHashMapWithExpectedSize(tables.size());
        // Builds a table name to column list map; columns keep their input order within each list,
        // and columns whose table name matches no entry in tables are never saved.
        for (TLrMetadataDetail col : columns) {
            String tableName = col.getTableName();
            List<TLrMetadataDetail> tabCols;
            if (tabColMap.containsKey(tableName)) {
                tabCols = tabColMap.get(tableName);
            } else {
                tabCols = Lists.newArrayListWithCapacity(columns.size());
                tabColMap.put(tableName, tabCols);
            }
            tabCols.add(col);
        }

        // 获取数据源类型
        String datasourceType = dynamicDataSourceService.getDatasourceType();
        // 遍历所有表信息，填充其对应的字段信息
        for (TLrMetadataManageTable tab : tables) {
            String tableName = tab.getTableName();
            // Columns are matched to a table purely by equal table name strings.
            List<TLrMetadataDetail> tabCols = tabColMap.get(tableName);
            // 设置表信息
            tab.setTableId(IdGenerateUtils.getId().toString());
            // The stored column count is the number of grouped columns for this table name.
            tab.setCountColumn((long) tabCols.size());
            tab.setDatasourceId(datasourceId);
            tab.setUserId(userId);
            tab.setCreateTime(DateUtils.getNowDate());
            String characterSet = tab.getCharacterSet();
            if (StringUtils.isEmpty(characterSet)) {
                tab.setCharacterSet("utf8");
            } else {
                // Keeps only the part before the first underscore, so a value such as
                // utf8mb4_general_ci becomes utf8mb4; a value with no underscore is kept as is.
                tab.setCharacterSet(characterSet.contains("_") ? characterSet.split("_")[0] : characterSet);
            }
            tab.setStatus(1);
            tab.setVersion(1L);
            // Remark is copied from the comment before the comment gets its default, so an empty
            // comment leaves remark empty and the check below then sets it to the table name.
            tab.setRemark(tab.getTableComment());
            tab.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
            if (StringUtils.isEmpty(tab.getTableChname())) {
                tab.setTableChname(tab.getTableName());
            }
            if (StringUtils.isEmpty(tab.getTableComment())) {
                tab.setTableComment(tab.getTableName());
            }
            if (StringUtils.isEmpty(tab.getRemark())) {
                tab.setRemark(tab.getTableName());
            }
            try {
                // 保存表信息
                tLrMetadataManageTableMapper.insertTLrMetadataManageTable(tab);
            } catch (Exception e) {
                // Any failure of the table insert, whatever its cause, is reported with the
                // table-failure code; tables handled earlier in the loop were already inserted.
                throw new EngineException(EngineExceptionEnum.EDIT_TABLE_INFORMATION_FAILED);
            }

            // 遍历当前表的字段信息，填充其表id
            for (TLrMetadataDetail col : tabCols) {
                col.setColumnId(IdGenerateUtils.getId().toString());
                // Uses the id generated for the table above, so columns must be filled after that
                // id is set.
                col.setTableId(tab.getTableId());
                col.setCreateTime(DateUtils.getNowDate());
                col.setStatus(1);
                col.setColumnType(col.getColumnType().toUpperCase());
                col.setDefaultValue(StringUtils.isEmpty(col.getDefaultValue()) ? "" : col.getDefaultValue());
                // A missing point length becomes 0.
                col.setPointLength(col.getPointLength() == null ? 0 : col.getPointLength().intValue());
                if (StringUtils.isEmpty(col.getColumnChname())) {
                    col.setColumnChname(col.getColumnName());
                }
                if (StringUtils.isEmpty(col.getColumnComment())) {
                    col.setColumnComment(col.getColumnName());
                }
                col.setUserId(userId);
                col.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
            }

            try {
                List<List<TLrMetadataDetail>> tLrMetadataDetailList = new ArrayList<>();
                // Splits the columns into sublist views of ten; for example 20 columns give [0,10)
                // and [10,20) with nothing left over, and zero columns give no batch at all.
                if (tabCols.size() % 10 == 0) {
                    // 批量插入字段信息
                    int index = tabCols.size() / 10;
                    for (int i = 1; i <= index; i++) {
                        // The i == 1 case yields the same range as the general formula, [0,10).
                        if (i == 1) {
                            tLrMetadataDetailList.add(tabCols.subList(0, i * 10));
                        } else {
                            tLrMetadataDetailList.add(tabCols.subList((i - 1) * 10, i * 10));
                        }
                    }
                    for (List<TLrMetadataDetail> tLrMetadataDetails : tLrMetadataDetailList) {
                        // One batchInsert call per chunk of at most ten columns, through the
                        // mapper for the current datasource type.
                        METADATA_DETAIL_MAPPERS.get(datasourceType).batchInsert(tLrMetadataDetails);
                    }
                } else {
                    int index = tabCols.size() / 10;
                    int indexDecimal = tabCols.size() % 10;
                    for (int i = 1; i <= index; i++) {
                        if (i == 1) {
                            tLrMetadataDetailList.add(tabCols.subList(0, i * 10));
                        } else {
                            tLrMetadataDetailList.add(tabCols.subList((i - 1) * 10, i * 10));
                        }
                    }
                    // Adds the remainder batch: 23 columns give index 2 and indexDecimal 3, so
                    // after [0,10) and [10,20) this adds [20,23).
                    tLrMetadataDetailList.add(tabCols.subList(index * 10, index * 10 + indexDecimal));
                    for (List<TLrMetadataDetail> tLrMetadataDetails : tLrMetadataDetailList) {
                        METADATA_DETAIL_MAPPERS.get(datasourceType).batchInsert(tLrMetadataDetails);
                    }
                }

            } catch (Exception e) {
                // A failure in any batch is reported with the column-failure code; batches of this
                // table sent before it were already inserted.
                throw new EngineException(EngineExceptionEnum.EDIT_COLUMN_INFORMATION_FAILED);
            }
        }
    }
}
