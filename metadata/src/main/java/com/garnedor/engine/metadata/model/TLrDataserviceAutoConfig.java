/*
 * Describes one column entry of a data service's automatic parameter setup: the table and column
 * it points at, its putType, aliases, dic values, inputWhere text, connectFlag, sort position and
 * record bookkeeping fields. It is a Serializable bean with no behaviour beyond getters and
 * setters, and TLrDataserviceConfigurationTable holds a list of these in autoConfigList.
 */
package com.garnedor.engine.metadata.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 数据服务参数自动配置信息
 */
public class TLrDataserviceAutoConfig implements Serializable {

    /**
     * Fixed serial version; changing it makes Java deserialization reject bytes written under the
     * old value.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String dataserviceId;

    private String columnId;

    private String tableId;

    private String putType;

    /**
     * columnAlias and columnAliasDefined are independent fields; setting one never fills in the
     * other.
     */
    private String columnAlias;

    private String columnAliasDefined;

    /**
     * dicId and dictCode are both boxed Longs that default to null; they are separate fields and
     * nothing here keeps them in step.
     */
    private Long dicId;

    private Long dictCode;

    private String inputWhere;

    private String connectFlag;

    /**
     * sort is only stored; nothing in this class orders a list of these objects, so any ordering
     * by sort must be done by the caller.
     */
    private Integer sort;

    private Integer status;

    private String tenantId;

    private String userId;

    /**
     * The setter keeps the caller's Date instance, so the value changes if that Date is later
     * modified.
     */
    private Date createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataserviceId() {
        return dataserviceId;
    }

    public void setDataserviceId(String dataserviceId) {
        this.dataserviceId = dataserviceId;
    }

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

    public String getPutType() {
        return putType;
    }

    public void setPutType(String putType) {
        this.putType = putType;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public String getColumnAliasDefined() {
        return columnAliasDefined;
    }

    public void setColumnAliasDefined(String columnAliasDefined) {
        this.columnAliasDefined = columnAliasDefined;
    }

    public Long getDicId() {
        return dicId;
    }

    public void setDicId(Long dicId) {
        this.dicId = dicId;
    }

    public Long getDictCode() {
        return dictCode;
    }

    public void setDictCode(Long dictCode) {
        this.dictCode = dictCode;
    }

    public String getInputWhere() {
        return inputWhere;
    }

    public void setInputWhere(String inputWhere) {
        this.inputWhere = inputWhere;
    }

    public String getConnectFlag() {
        return connectFlag;
    }

    public void setConnectFlag(String connectFlag) {
        this.connectFlag = connectFlag;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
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
}
