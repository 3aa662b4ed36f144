/*
 * Aggregates the setup of one data service: its identity, version and status, the mapper type,
 * datasource id, operation type, result and pagination settings, the linked model and table ids,
 * optional SQL text, and four lists holding input columns, output columns, constraints and
 * auto-config entries. Like the other model types here, it is a Serializable bean whose accessors
 * only read and write fields, so it keeps no rules between settings; for example, pageSize is
 * stored whether or not pagination is set. All list fields start as null rather than empty, and
 * the setters keep the given list objects, so callers share them.
 */
package com.garnedor.engine.metadata.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 数据服务配置信息
 */
public class TLrDataserviceConfigurationTable implements Serializable {

    /**
     * Serial version fixed at 1; changing it makes previously serialized instances unreadable by
     * Java deserialization.
     */
    private static final long serialVersionUID = 1L;

    private String dataserviceId;

    private String dataserviceName;

    private String dataserviceChname;

    /**
     * dataserviceVersion is a boxed Long that stays null until set; nothing here increments it.
     */
    private Long dataserviceVersion;

    private Integer dataserviceStatus;

    private String mapperType;

    private String datasourceId;

    private String operType;

    /**
     * resultType and pagination are boxed Bytes, so their range is -128 to 127 and an unset value
     * is null, not 0.
     */
    private Byte resultType;

    private Byte pagination;

    /**
     * pageSize is not checked; zero, negative or null values are stored as given.
     */
    private Integer pageSize;

    /**
     * The accessor names keep the field's spelling, so the bean property is masterDataserviceFalg,
     * and renaming the field or its accessors changes that property name.
     */
    private Integer masterDataserviceFalg;

    private String modelId;

    private String tableId;

    private String remark;

    private Integer status;

    private String tenantId;

    private String userId;

    /**
     * createTime keeps the caller's Date instance by reference.
     */
    private Date createTime;

    private String updateByUserid;

    /**
     * sql is an independent text field; nothing here builds it from the column lists or keeps it
     * in step with them.
     */
    private String sql;

    private List<InputColumnVO> inputColumnVOList;

    private List<OutputColumnVO> outputColumnVOList;

    private List<ConstraintionVO> conList;

    /**
     * autoConfigList holds TLrDataserviceAutoConfig entries; nothing here checks that each entry's
     * dataserviceId matches this object's dataserviceId.
     */
    private List<TLrDataserviceAutoConfig> autoConfigList;

    public String getDataserviceId() {
        return dataserviceId;
    }

    public void setDataserviceId(String dataserviceId) {
        this.dataserviceId = dataserviceId;
    }

    public String getDataserviceName() {
        return dataserviceName;
    }

    public void setDataserviceName(String dataserviceName) {
        this.dataserviceName = dataserviceName;
    }

    public String getDataserviceChname() {
        return dataserviceChname;
    }

    public void setDataserviceChname(String dataserviceChname) {
        this.dataserviceChname = dataserviceChname;
    }

    public Long getDataserviceVersion() {
        return dataserviceVersion;
    }

    public void setDataserviceVersion(Long dataserviceVersion) {
        this.dataserviceVersion = dataserviceVersion;
    }

    public Integer getDataserviceStatus() {
        return dataserviceStatus;
    }

    public void setDataserviceStatus(Integer dataserviceStatus) {
        this.dataserviceStatus = dataserviceStatus;
    }

    public String getMapperType() {
        return mapperType;
    }

    public void setMapperType(String mapperType) {
        this.mapperType = mapperType;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public Byte getResultType() {
        return resultType;
    }

    public void setResultType(Byte resultType) {
        this.resultType = resultType;
    }

    public Byte getPagination() {
        return pagination;
    }

    public void setPagination(Byte pagination) {
        this.pagination = pagination;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getMasterDataserviceFalg() {
        return masterDataserviceFalg;
    }

    public void setMasterDataserviceFalg(Integer masterDataserviceFalg) {
        this.masterDataserviceFalg = masterDataserviceFalg;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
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

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public List<InputColumnVO> getInputColumnVOList() {
        return inputColumnVOList;
    }

    /**
     * Stores the list reference unchanged, so adding to the caller's list after this call also
     * changes what getInputColumnVOList returns.
     */
    public void setInputColumnVOList(List<InputColumnVO> inputColumnVOList) {
        this.inputColumnVOList = inputColumnVOList;
    }

    public List<OutputColumnVO> getOutputColumnVOList() {
        return outputColumnVOList;
    }

    public void setOutputColumnVOList(List<OutputColumnVO> outputColumnVOList) {
        this.outputColumnVOList = outputColumnVOList;
    }

    public List<ConstraintionVO> getConList() {
        return conList;
    }

    public void setConList(List<ConstraintionVO> conList) {
        this.conList = conList;
    }

    public List<TLrDataserviceAutoConfig> getAutoConfigList() {
        return autoConfigList;
    }

    public void setAutoConfigList(List<TLrDataserviceAutoConfig> autoConfigList) {
        this.autoConfigList = autoConfigList;
    }
}
