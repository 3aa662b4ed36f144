/*
 * Holds one output column entry as a mutable bean: seven private fields, each read and written
 * only through its own getter and setter, with no validation, defaults or derived values. Every
 * field starts as null, including the boxed Long outDictCode, so callers must check for null
 * before unboxing a value or calling a method on a string.
 */
package com.garnedor.engine.metadata.model;

/**
 * 数据服务出参字段
 */
public class OutputColumnVO {

    private String tableName;

    private String columnName;

    private String columnAliasDefined;

    private String outTableId;

    private String outColumnId;

    /**
     * Kept as a boxed Long rather than a long, so an unset value stays null instead of reading as
     * 0.
     */
    private Long outDictCode;

    private String functionFlag;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnAliasDefined() {
        return columnAliasDefined;
    }

    public void setColumnAliasDefined(String columnAliasDefined) {
        this.columnAliasDefined = columnAliasDefined;
    }

    public String getOutTableId() {
        return outTableId;
    }

    public void setOutTableId(String outTableId) {
        this.outTableId = outTableId;
    }

    public String getOutColumnId() {
        return outColumnId;
    }

    public void setOutColumnId(String outColumnId) {
        this.outColumnId = outColumnId;
    }

    public Long getOutDictCode() {
        return outDictCode;
    }

    public void setOutDictCode(Long outDictCode) {
        this.outDictCode = outDictCode;
    }

    public String getFunctionFlag() {
        return functionFlag;
    }

    public void setFunctionFlag(String functionFlag) {
        this.functionFlag = functionFlag;
    }
}
