/*
 * A flat record that describes one column together with its table's name and comment. Describing a
 * whole table therefore takes one instance per column, each repeating the table fields. It holds
 * the column's name, comment, type, two lengths and two byte flags.
 */
package com.garnedor.engine.metadata.model;

/**
 * 表字段结构
 */
public class TableStructureView {

    private String tableName;

    private String tableComment;

    private String columnName;

    private String columnComment;

    private String columnType;

    /**
     * Both lengths are Integer wrappers that read back as null when never set, so callers must
     * check them before unboxing.
     */
    private Integer columnLength;

    private Integer pointLength;

    /**
     * isPk and isRequired are Byte flags rather than booleans. Any value in -128..127, or null,
     * can be stored, and this class does not restrict it.
     */
    private Byte isPk;

    private Byte isRequired;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableComment() {
        return tableComment;
    }

    public void setTableComment(String tableComment) {
        this.tableComment = tableComment;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnComment() {
        return columnComment;
    }

    public void setColumnComment(String columnComment) {
        this.columnComment = columnComment;
    }

    public String getColumnType() {
        return columnType;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public Integer getColumnLength() {
        return columnLength;
    }

    public void setColumnLength(Integer columnLength) {
        this.columnLength = columnLength;
    }

    public Integer getPointLength() {
        return pointLength;
    }

    public void setPointLength(Integer pointLength) {
        this.pointLength = pointLength;
    }

    public Byte getIsPk() {
        return isPk;
    }

    public void setIsPk(Byte isPk) {
        this.isPk = isPk;
    }

    public Byte getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(Byte isRequired) {
        this.isRequired = isRequired;
    }
}
