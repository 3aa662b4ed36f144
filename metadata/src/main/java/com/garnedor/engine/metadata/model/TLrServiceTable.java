/*
 * A plain mutable record of a business service. It holds identifiers and names, a numeric version,
 * a type string, two integer status codes, a remark, an extra string and tenant, user and
 * creation-time audit fields. Every setter stores its argument as given, null included, and
 * nothing here validates or links the fields.
 */
package com.garnedor.engine.metadata.model;

import java.util.Date;

/**
 * 业务服务信息
 */
public class TLrServiceTable {

    private String serviceId;

    private String serviceName;

    private String serviceChname;

    /**
     * A Long wrapper, so an unset version is null and must be checked before unboxing or comparing
     * as a number.
     */
    private Long serviceVersion;

    private String serviceType;

    /**
     * Kept separately from status below; the two integer codes are stored and returned
     * independently of each other.
     */
    private Integer serviceStatuts;

    private String remark;

    /**
     * Carried as an opaque string; nothing in this class reads or interprets it.
     */
    private String rsv1;

    private Integer status;

    private String tenantId;

    private String userId;

    /**
     * Mutable Date held by reference; the getter returns the very object the setter received.
     */
    private Date createTime;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceChname() {
        return serviceChname;
    }

    public void setServiceChname(String serviceChname) {
        this.serviceChname = serviceChname;
    }

    public Long getServiceVersion() {
        return serviceVersion;
    }

    public void setServiceVersion(Long serviceVersion) {
        this.serviceVersion = serviceVersion;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public Integer getServiceStatuts() {
        return serviceStatuts;
    }

    public void setServiceStatuts(Integer serviceStatuts) {
        this.serviceStatuts = serviceStatuts;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRsv1() {
        return rsv1;
    }

    public void setRsv1(String rsv1) {
        this.rsv1 = rsv1;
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
