/*
 * Describes one query-condition node of a data service as a tree: type tells a single condition
 * from a group, whose members sit in children. A condition names its column by table, column and
 * alias, and by the ids of the input column and its table. whereFlag carries the comparison
 * operator, given by the keys of SqlConnectEnum.
 */
package com.garnedor.engine.metadata.model;

import java.util.List;

/**
 * 数据服务入参字段
 */
public class InputColumnVO {

    /**
     * Compared with the ConnectEnum texts "row" and "child"; any other value matches neither.
     */
    private String type;

    private String tableName;

    private String columnName;

    private String columnAliasDefined;

    private String inColumnId;

    private String inTableId;

    private String inColumnType;

    /**
     * A boxed Long, so an absent inDictCode reads as null, not 0.
     */
    private Long inDictCode;

    private String inputWhere;

    private String inConnectFlag;

    /**
     * Operator text such as "=", ">=" or "LEFT LIKE", matched against SqlConnectEnum keys ignoring
     * case, so "left like" also matches _LEFT_LIKE.
     */
    private String whereFlag;

    private Integer insort;

    /**
     * Each child is itself an InputColumnVO, so groups can nest to any depth; this class sets no
     * limit on that depth.
     */
    private List<InputColumnVO> children;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public String getInColumnId() {
        return inColumnId;
    }

    public void setInColumnId(String inColumnId) {
        this.inColumnId = inColumnId;
    }

    public String getInTableId() {
        return inTableId;
    }

    public void setInTableId(String inTableId) {
        this.inTableId = inTableId;
    }

    public String getInColumnType() {
        return inColumnType;
    }

    public void setInColumnType(String inColumnType) {
        this.inColumnType = inColumnType;
    }

    public Long getInDictCode() {
        return inDictCode;
    }

    public void setInDictCode(Long inDictCode) {
        this.inDictCode = inDictCode;
    }

    public String getInputWhere() {
        return inputWhere;
    }

    public void setInputWhere(String inputWhere) {
        this.inputWhere = inputWhere;
    }

    public String getInConnectFlag() {
        return inConnectFlag;
    }

    public void setInConnectFlag(String inConnectFlag) {
        this.inConnectFlag = inConnectFlag;
    }

    public String getWhereFlag() {
        return whereFlag;
    }

    public void setWhereFlag(String whereFlag) {
        this.whereFlag = whereFlag;
    }

    public Integer getInsort() {
        return insort;
    }

    public void setInsort(Integer insort) {
        this.insort = insort;
    }

    public List<InputColumnVO> getChildren() {
        return children;
    }

    public void setChildren(List<InputColumnVO> children) {
        this.children = children;
    }
}
