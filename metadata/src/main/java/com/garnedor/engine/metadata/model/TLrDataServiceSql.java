/*
 * Carries one record of SQL text tied to a dataServiceId, along with whereChildren text, status,
 * tenant, user and creation time, as a plain mutable bean with no logic.
 */
package com.garnedor.engine.metadata.model;

import java.util.Date;

/**
 * 数据服务SQL信息
 */
public class TLrDataServiceSql {

    private String id;

    private String dataServiceId;

    /**
     * Stored exactly as given; nothing here parses or checks the SQL text.
     */
    private String dataServiceSql;

    private String whereChildren;

    /**
     * status is a boxed Integer and is null until set, so unboxing an unset value throws
     * NullPointerException.
     */
    private Integer status;

    private String tenantId;

    private String userId;

    /**
     * createTime holds the given Date object itself, so mutating that Date elsewhere changes this
     * record's value.
     */
    private Date createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataServiceId() {
        return dataServiceId;
    }

    public void setDataServiceId(String dataServiceId) {
        this.dataServiceId = dataServiceId;
    }

    public String getDataServiceSql() {
        return dataServiceSql;
    }

    public void setDataServiceSql(String dataServiceSql) {
        this.dataServiceSql = dataServiceSql;
    }

    public String getWhereChildren() {
        return whereChildren;
    }

    public void setWhereChildren(String whereChildren) {
        this.whereChildren = whereChildren;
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
