/*
 * Holds a data source name and a map from string keys to lists of message strings about modified
 * tables; GenerateSqlResult carries one as its edit part.
 */
package com.garnedor.engine.metadata.model;

import java.util.List;
import java.util.Map;

/**
 * 修改表结果
 */
public class ModifyTableResult {

    private String dataSourceName;

    /**
     * Null until set, and the setter keeps the caller's map reference.
     */
    private Map<String, List<String>> tableMessage;

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public Map<String, List<String>> getTableMessage() {
        return tableMessage;
    }

    public void setTableMessage(Map<String, List<String>> tableMessage) {
        this.tableMessage = tableMessage;
    }
}
