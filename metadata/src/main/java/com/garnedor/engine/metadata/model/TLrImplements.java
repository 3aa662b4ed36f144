/*
 * Records one published interface: its impFlag and impName, the serviceId it belongs to, its url
 * and requestType, impVersion and version, impStatus, releaseSource, remark, rsv1, and the status,
 * tenant, user and creation fields. It is a Serializable bean with plain accessors and no checks,
 * so the url and requestType strings are stored exactly as given.
 */
package com.garnedor.engine.metadata.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 接口信息
 */
public class TLrImplements implements Serializable {

    /**
     * Fixed serial version; changing it makes older serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String impFlag;

    private String impName;

    private String serviceId;

    private String url;

    private String requestType;

    /**
     * impVersion and version are two separate boxed Longs; nothing here ties one to the other or
     * increments either, and both are null until set.
     */
    private Long impVersion;

    /**
     * impStatus and status are also separate fields; setting one leaves the other unchanged.
     */
    private Integer impStatus;

    private Long version;

    private Integer releaseSource;

    private String remark;

    /**
     * rsv1 is a free String with no use inside this class.
     */
    private String rsv1;

    private Integer status;

    private String tenantId;

    private String userId;

    /**
     * The stored Date is the caller's own instance, so changes made to it show through
     * getCreateTime.
     */
    private Date createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImpFlag() {
        return impFlag;
    }

    public void setImpFlag(String impFlag) {
        this.impFlag = impFlag;
    }

    public String getImpName() {
        return impName;
    }

    public void setImpName(String impName) {
        this.impName = impName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public Long getImpVersion() {
        return impVersion;
    }

    public void setImpVersion(Long impVersion) {
        this.impVersion = impVersion;
    }

    public Integer getImpStatus() {
        return impStatus;
    }

    public void setImpStatus(Integer impStatus) {
        this.impStatus = impStatus;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Integer getReleaseSource() {
        return releaseSource;
    }

    public void setReleaseSource(Integer releaseSource) {
        this.releaseSource = releaseSource;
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
