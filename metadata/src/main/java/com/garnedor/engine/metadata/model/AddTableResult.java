/*
 * Holds a data source name together with the names of the tables added to it; GenerateSqlResult
 * carries one as its add-table part.
 */
package com.garnedor.engine.metadata.model;

import java.util.List;

/**
 * 新增表结果
 */
public class AddTableResult {

    private String dataSourceName;

    /**
     * The setter stores the list reference as given, and the getter returns that same reference.
     */
    private List<String> tableNames;

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public List<String> getTableNames() {
        return tableNames;
    }

    public void setTableNames(List<String> tableNames) {
        this.tableNames = tableNames;
    }
}
