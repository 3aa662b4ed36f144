/*
 * Bundles one table's metadata into a single request: the table record, its column records and, in
 * a separate list, the column records to remove. All three are held by reference and are null
 * until set.
 */
package com.garnedor.engine.metadata.model;

import java.util.List;

/**
 * 表元数据参数（表信息、字段信息、删除字段）
 */
public class TLrMetadataParam {

    private TLrMetadataManageTable baseInfo;

    private List<TLrMetadataDetail> columnInfo;

    /**
     * Separate from columnInfo so removed columns never mix with the columns being kept or
     * changed.
     */
    private List<TLrMetadataDetail> deletedCols;

    public TLrMetadataManageTable getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(TLrMetadataManageTable baseInfo) {
        this.baseInfo = baseInfo;
    }

    public List<TLrMetadataDetail> getColumnInfo() {
        return columnInfo;
    }

    public void setColumnInfo(List<TLrMetadataDetail> columnInfo) {
        this.columnInfo = columnInfo;
    }

    public List<TLrMetadataDetail> getDeletedCols() {
        return deletedCols;
    }

    public void setDeletedCols(List<TLrMetadataDetail> deletedCols) {
        this.deletedCols = deletedCols;
    }
}
