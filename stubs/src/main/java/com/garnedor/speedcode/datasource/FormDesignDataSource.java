package com.garnedor.speedcode.datasource;

/**
 * Stand-in for the platform's form-design datasource: only the members this project calls.
 */
public class FormDesignDataSource {

    private String dbName;

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }
}
