/*
 * Holds the metadata of one table column (identity, name, alias, display name, comment, type,
 * length, decimal places, default value, key, required and increment flags, plus bookkeeping
 * fields) and defines equality by column definition alone. equals compares eight definition
 * fields, treating an empty defaultValue or columnComment as null through emptyToNull, and
 * hashCode hashes only columnName and columnType. Two details with different tableId, columnId,
 * remark or status are therefore equal when their definitions match, which matters when they are
 * used in hash sets or as map keys.
 */
package com.garnedor.engine.metadata.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * 表字段元数据信息
 */
public class TLrMetadataDetail implements Serializable {

    /**
     * Fixed serial version; changing it breaks reading instances serialized under the old value.
     */
    private static final long serialVersionUID = 1L;

    private String columnId;

    private String tableId;

    private String tableName;

    private String columnName;

    private String columnNameAlias;

    private String columnChname;

    private String columnComment;

    private String columnType;

    private Integer columnLength;

    private Integer pointLength;

    private String defaultValue;

    /**
     * isPk, isRequired and isIncre are boxed Bytes; equals compares isPk and isRequired by value,
     * so a null flag only equals another null flag, while isIncre takes no part in equality.
     */
    private Byte isPk;

    private Byte isRequired;

    private Byte isIncre;

    private String inputWhere;

    private String remark;

    private String operation;

    /**
     * A primitive boolean, so it starts as false rather than null, and it is left out of equals
     * and hashCode.
     */
    private boolean needChangeIsRequired;

    private Integer status;

    private String tenantId;

    private String userId;

    private Date createTime;

    private String updateByUserid;

    private Date updateTime;

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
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

    public String getColumnNameAlias() {
        return columnNameAlias;
    }

    public void setColumnNameAlias(String columnNameAlias) {
        this.columnNameAlias = columnNameAlias;
    }

    public String getColumnChname() {
        return columnChname;
    }

    public void setColumnChname(String columnChname) {
        this.columnChname = columnChname;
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

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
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

    public Byte getIsIncre() {
        return isIncre;
    }

    public void setIsIncre(Byte isIncre) {
        this.isIncre = isIncre;
    }

    public String getInputWhere() {
        return inputWhere;
    }

    public void setInputWhere(String inputWhere) {
        this.inputWhere = inputWhere;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public boolean isNeedChangeIsRequired() {
        return needChangeIsRequired;
    }

    public void setNeedChangeIsRequired(boolean needChangeIsRequired) {
        this.needChangeIsRequired = needChangeIsRequired;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getUpdateByUserid() {
        return updateByUserid;
    }

    public void setUpdateByUserid(String updateByUserid) {
        this.updateByUserid = updateByUserid;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 字段定义相同即相等（同步表结构时判断字段是否被改变）：比较字段名、类型、长度、小数位、默认值、
     * 注释、是否主键、是否必填；空串与 null 视为相同（Oracle 中空串即 NULL）
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null argument gives false, and using getClass rather than instanceof means an instance
        // of a subclass is never equal to a plain TLrMetadataDetail, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TLrMetadataDetail that = (TLrMetadataDetail) o;
        // Example: two details with columnName "id", columnType "varchar" and columnLength 32, one
        // with defaultValue "" and the other with null, are equal; changing columnLength to 64 on
        // one side makes them unequal. Names and types are compared case-sensitively, so "ID" and
        // "id" differ.
        return Objects.equals(columnName, that.columnName)
                && Objects.equals(columnType, that.columnType)
                && Objects.equals(columnLength, that.columnLength)
                && Objects.equals(pointLength, that.pointLength)
                && Objects.equals(emptyToNull(defaultValue), emptyToNull(that.defaultValue))
                && Objects.equals(emptyToNull(columnComment), emptyToNull(that.columnComment))
                && Objects.equals(isPk, that.isPk)
                && Objects.equals(isRequired, that.isRequired);
    }

    @Override
    public int hashCode() {
        // Uses only columnName and columnType, both of which equals also compares, so equal
        // objects always get the same hash; changing either field while the object sits in a
        // HashSet or as a HashMap key leaves it under the old hash.
        return Objects.hash(columnName, columnType);
    }

    /**
     * Only null and the zero-length string become null; a value made of spaces is returned
     * unchanged and so still differs from an empty one.
     */
    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
