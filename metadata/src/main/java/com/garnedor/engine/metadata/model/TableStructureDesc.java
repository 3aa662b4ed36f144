/*
 * Pairs a table name with one free-text column description. Both fields are plain nullable strings
 * with a getter and setter each.
 */
package com.garnedor.engine.metadata.model;

/**
 * 表结构变更说明
 */
public class TableStructureDesc {

    private String tableName;

    private String colunmDesc;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColunmDesc() {
        return colunmDesc;
    }

    public void setColunmDesc(String colunmDesc) {
        this.colunmDesc = colunmDesc;
    }
}
