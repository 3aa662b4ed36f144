/*
 * Holds one grouping or ordering constraint on a data-service query: a constraint type, an
 * operation code, a function flag, and the table, column and alias it applies to;
 * MasterSlaveQueryColumnVO carries a list of these.
 */
package com.garnedor.engine.metadata.model;

/**
 * 数据服务约束条件（分组、排序）
 */
public class ConstraintionVO {

    /**
     * The three codes are boxed Integers, so an unset code reads as null rather than 0, and
     * unboxing it without a check throws NullPointerException.
     */
    private Integer constraintType;

    private Integer constraintOper;

    private Integer functionFlag;

    private String tableName;

    private String columnName;

    /**
     * Kept apart from columnName so that both the raw column name and its alias stay available.
     */
    private String columnAliasDefined;

    public Integer getConstraintType() {
        return constraintType;
    }

    public void setConstraintType(Integer constraintType) {
        this.constraintType = constraintType;
    }

    public Integer getConstraintOper() {
        return constraintOper;
    }

    public void setConstraintOper(Integer constraintOper) {
        this.constraintOper = constraintOper;
    }

    public Integer getFunctionFlag() {
        return functionFlag;
    }

    public void setFunctionFlag(Integer functionFlag) {
        this.functionFlag = functionFlag;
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
}
