/*
 * Pairs a list of table records with a list of column records. Both lists are held by reference
 * and are null until set, and this class does not link a column to its table.
 */
package com.garnedor.engine.metadata.model;

import java.util.List;

/**
 * 表结构（表与字段）
 */
public class TableStructure {

    private List<TLrMetadataManageTable> tables;

    private List<TLrMetadataDetail> columns;

    public List<TLrMetadataManageTable> getTables() {
        return tables;
    }

    public void setTables(List<TLrMetadataManageTable> tables) {
        this.tables = tables;
    }

    public List<TLrMetadataDetail> getColumns() {
        return columns;
    }

    public void setColumns(List<TLrMetadataDetail> columns) {
        this.columns = columns;
    }
}
