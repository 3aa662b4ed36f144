/*
 * Describes one slave table in a write service: its id, its name and the column definitions it
 * takes as input; MasterSlaveColumnDefinedVO holds a list of these in its slave field.
 */
package com.garnedor.engine.metadata.model;

import java.util.List;

/**
 * 从表入参字段定义
 */
public class ColumnNameDefinedVO {

    private String tableId;

    private String tableName;

    /**
     * Null until set, and kept as the caller's list.
     */
    private List<TLrMetadataDetail> inColumn;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<TLrMetadataDetail> getInColumn() {
        return inColumn;
    }

    public void setInColumn(List<TLrMetadataDetail> inColumn) {
        this.inColumn = inColumn;
    }
}
