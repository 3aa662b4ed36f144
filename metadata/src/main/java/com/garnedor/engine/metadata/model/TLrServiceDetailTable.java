/*
 * A serializable record that links one business service to one data service. It also holds two
 * ordering values, a status code and the tenant, user and creation time of the row. Every field is
 * a nullable wrapper, so an unset value reads back as null rather than zero.
 */
package com.garnedor.engine.metadata.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 业务服务明细信息
 */
public class TLrServiceDetailTable implements Serializable {

    /**
     * A fixed serialization version; changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String detailId;

    private String serviceId;

    private String dataserviceId;

    /**
     * A Byte wrapper, so the value is limited to -128..127 and may be null.
     */
    private Byte treeSort;

    /**
     * An Integer position that can hold values beyond the Byte range of treeSort.
     */
    private Integer sortNumber;

    private Integer status;

    private String tenantId;

    private String userId;

    /**
     * Date is mutable and is stored by reference, so a later change to the passed object shows
     * through the getter.
     */
    private Date createTime;

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getDataserviceId() {
        return dataserviceId;
    }

    public void setDataserviceId(String dataserviceId) {
        this.dataserviceId = dataserviceId;
    }

    public Byte getTreeSort() {
        return treeSort;
    }

    public void setTreeSort(Byte treeSort) {
        this.treeSort = treeSort;
    }

    public Integer getSortNumber() {
        return sortNumber;
    }

    public void setSortNumber(Integer sortNumber) {
        this.sortNumber = sortNumber;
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
