/*
 * Request for importing table definitions: the table names to import and the id of the data source
 * holding them, the same pair of values that
 * TLrMetadataManageTableMapper.selectByTableNamesAndDsId takes.
 */
package com.garnedor.engine.metadata.model;

import java.util.List;

/**
 * 数据库表导入参数
 */
public class DbMetadataImportParam {

    private List<String> tableNames;

    private String datasourceId;

    public List<String> getTableNames() {
        return tableNames;
    }

    public void setTableNames(List<String> tableNames) {
        this.tableNames = tableNames;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }
}
