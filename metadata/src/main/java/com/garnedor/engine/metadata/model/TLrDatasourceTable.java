/*
 * Holds the connection details of one datasource (type, driver, URL, IP, port, instance name, user
 * name and password), together with display names, remark, status, tenant and audit fields. It is
 * a Serializable bean with only getters and setters: the URL is stored alongside the IP, port and
 * instance name, and nothing here builds one from the others or checks that they agree.
 */
package com.garnedor.engine.metadata.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 数据源信息
 */
public class TLrDatasourceTable implements Serializable {

    /**
     * Fixed serial version; changing it stops Java deserialization from reading instances written
     * under the old value.
     */
    private static final long serialVersionUID = 1L;

    private String datasourceId;

    private String datasourceName;

    /**
     * The accessors keep the field's spelling, so the bean property is datasorceChname, and
     * renaming either side changes that property name.
     */
    private String datasorceChname;

    private String datasourceType;

    private String datasourceDrive;

    private String datasourceUrl;

    private String datasourceIp;

    /**
     * datasourcePort is a String, so non-numeric or out-of-range values are stored without any
     * check.
     */
    private String datasourcePort;

    private String datasourceInstantname;

    private String datasourceUsername;

    /**
     * Like every field here, datasourcePassword is not transient, so Java serialization writes it
     * with the rest of the object; getDatasourcePassword returns the stored text as set.
     */
    private String datasourcePassword;

    private String remark;

    /**
     * status is a boxed Integer and reads as null until set.
     */
    private Integer status;

    private String tenantId;

    private String userId;

    /**
     * createTime and updateTime keep the caller's Date objects, and neither is filled in
     * automatically, so callers must set both.
     */
    private Date createTime;

    /**
     * updateByUserid is independent of userId; setting one never changes the other.
     */
    private String updateByUserid;

    private Date updateTime;

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getDatasourceName() {
        return datasourceName;
    }

    public void setDatasourceName(String datasourceName) {
        this.datasourceName = datasourceName;
    }

    public String getDatasorceChname() {
        return datasorceChname;
    }

    public void setDatasorceChname(String datasorceChname) {
        this.datasorceChname = datasorceChname;
    }

    public String getDatasourceType() {
        return datasourceType;
    }

    public void setDatasourceType(String datasourceType) {
        this.datasourceType = datasourceType;
    }

    public String getDatasourceDrive() {
        return datasourceDrive;
    }

    public void setDatasourceDrive(String datasourceDrive) {
        this.datasourceDrive = datasourceDrive;
    }

    public String getDatasourceUrl() {
        return datasourceUrl;
    }

    public void setDatasourceUrl(String datasourceUrl) {
        this.datasourceUrl = datasourceUrl;
    }

    public String getDatasourceIp() {
        return datasourceIp;
    }

    public void setDatasourceIp(String datasourceIp) {
        this.datasourceIp = datasourceIp;
    }

    public String getDatasourcePort() {
        return datasourcePort;
    }

    public void setDatasourcePort(String datasourcePort) {
        this.datasourcePort = datasourcePort;
    }

    public String getDatasourceInstantname() {
        return datasourceInstantname;
    }

    public void setDatasourceInstantname(String datasourceInstantname) {
        this.datasourceInstantname = datasourceInstantname;
    }

    public String getDatasourceUsername() {
        return datasourceUsername;
    }

    public void setDatasourceUsername(String datasourceUsername) {
        this.datasourceUsername = datasourceUsername;
    }

    public String getDatasourcePassword() {
        return datasourcePassword;
    }

    public void setDatasourcePassword(String datasourcePassword) {
        this.datasourcePassword = datasourcePassword;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
