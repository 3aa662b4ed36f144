/*
 * Describes one link between two tables within a model. A master table and column are paired with
 * a slave table and column, plus a numeric relation type, an alias string, a status code and audit
 * fields. Both sides are stored only as identifiers, so resolving the actual tables and columns is
 * left to callers.
 */
package com.garnedor.engine.metadata.model;

import java.util.Date;

/**
 * 表关联关系信息
 */
public class TLrTableRelationship {

    private String id;

    /**
     * Several relationships can share one modelId, which groups them under the same model.
     */
    private String modelId;

    /**
     * masterTableId and masterColumnId together name one column on the master side, and
     * slaveTableId and slaveColumnId do the same for the slave side.
     */
    private String masterTableId;

    private String masterColumnId;

    private String slaveTableId;

    private String slaveColumnId;

    /**
     * A Long wrapper; it is null when unset, so unboxing it without a check throws
     * NullPointerException.
     */
    private Long relationType;

    private String tableNamesAlias;

    private Integer status;

    private String tenantId;

    private String userId;

    /**
     * Date is mutable and is kept by reference between the setter and the getter.
     */
    private Date createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getMasterTableId() {
        return masterTableId;
    }

    public void setMasterTableId(String masterTableId) {
        this.masterTableId = masterTableId;
    }

    public String getMasterColumnId() {
        return masterColumnId;
    }

    public void setMasterColumnId(String masterColumnId) {
        this.masterColumnId = masterColumnId;
    }

    public String getSlaveTableId() {
        return slaveTableId;
    }

    public void setSlaveTableId(String slaveTableId) {
        this.slaveTableId = slaveTableId;
    }

    public String getSlaveColumnId() {
        return slaveColumnId;
    }

    public void setSlaveColumnId(String slaveColumnId) {
        this.slaveColumnId = slaveColumnId;
    }

    public Long getRelationType() {
        return relationType;
    }

    public void setRelationType(Long relationType) {
        this.relationType = relationType;
    }

    public String getTableNamesAlias() {
        return tableNamesAlias;
    }

    public void setTableNamesAlias(String tableNamesAlias) {
        this.tableNamesAlias = tableNamesAlias;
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
