/*
 * Describes a master-slave table model: a model id and name, the master table's id and name, and a
 * list of TLrTableRelationship entries, plus status, tenant and audit fields. It is a plain
 * mutable bean that does not implement Serializable, and nothing here checks that the
 * relationships refer to masterTableid.
 */
package com.garnedor.engine.metadata.model;

import java.util.Date;
import java.util.List;

/**
 * 主从表模型信息
 */
public class TLrMasterslaveModel {

    private String modelId;

    private String modelName;

    /**
     * masterTableid and masterTablename are set separately and never checked against each other.
     */
    private String masterTableid;

    private String masterTablename;

    /**
     * relationlist is null until set, so callers that iterate it must handle null as well as an
     * empty list.
     */
    private List<TLrTableRelationship> relationlist;

    private Integer status;

    private String tenantId;

    private String userId;

    /**
     * createTime and updateTime hold caller-owned Date instances and are never set automatically.
     */
    private Date createTime;

    private String updateByUserid;

    private Date updateTime;

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getMasterTableid() {
        return masterTableid;
    }

    public void setMasterTableid(String masterTableid) {
        this.masterTableid = masterTableid;
    }

    public String getMasterTablename() {
        return masterTablename;
    }

    public void setMasterTablename(String masterTablename) {
        this.masterTablename = masterTablename;
    }

    public List<TLrTableRelationship> getRelationlist() {
        return relationlist;
    }

    /**
     * Keeps the given list object rather than a copy, so the caller and this model share one list.
     */
    public void setRelationlist(List<TLrTableRelationship> relationlist) {
        this.relationlist = relationlist;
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
}
