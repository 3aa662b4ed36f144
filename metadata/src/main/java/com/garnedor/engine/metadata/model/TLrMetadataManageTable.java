/*
 * Holds one table's metadata record: id, name, display name, comment, remark, datasource id,
 * character set, countColumn, view flag and view SQL, version and releaseVersion, status, tenant
 * and audit fields, and the list of its TLrMetadataDetail columns. It is a Serializable bean with
 * only accessors, so no rule links its fields; for example, countColumn is not computed from
 * tableDetailList and can disagree with that list's size.
 */
package com.garnedor.engine.metadata.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 表元数据管理信息
 */
public class TLrMetadataManageTable implements Serializable {

    /**
     * Fixed serial version; changing it prevents reading instances serialized under the old value.
     */
    private static final long serialVersionUID = 1L;

    private String tableId;

    private String tableName;

    private String tableChname;

    private String tableComment;

    private String remark;

    private String datasourceId;

    private String characterSet;

    private Long countColumn;

    /**
     * viewFlag is a boxed Byte and viewSql a free String; nothing here requires viewSql to be set
     * when viewFlag is, or to be empty when it is not.
     */
    private Byte viewFlag;

    private String viewSql;

    /**
     * version is a Long and releaseVersion an Integer; they are separate, and nothing here
     * increments or compares them.
     */
    private Long version;

    private Integer releaseVersion;

    private Integer status;

    private String tenantId;

    private String userId;

    /**
     * createTime and updateTime keep caller-owned Date objects and are not set automatically.
     */
    private Date createTime;

    private String updateByUserid;

    private Date updateTime;

    /**
     * The column list starts as null, and the setter keeps the given list object, so the caller
     * and this table share it; TLrMetadataDetail.equals compares columns by definition only, which
     * matters when matching entries of two such lists.
     */
    private List<TLrMetadataDetail> tableDetailList;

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

    public String getTableChname() {
        return tableChname;
    }

    public void setTableChname(String tableChname) {
        this.tableChname = tableChname;
    }

    public String getTableComment() {
        return tableComment;
    }

    public void setTableComment(String tableComment) {
        this.tableComment = tableComment;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    public Long getCountColumn() {
        return countColumn;
    }

    public void setCountColumn(Long countColumn) {
        this.countColumn = countColumn;
    }

    public Byte getViewFlag() {
        return viewFlag;
    }

    public void setViewFlag(Byte viewFlag) {
        this.viewFlag = viewFlag;
    }

    public String getViewSql() {
        return viewSql;
    }

    public void setViewSql(String viewSql) {
        this.viewSql = viewSql;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Integer getReleaseVersion() {
        return releaseVersion;
    }

    public void setReleaseVersion(Integer releaseVersion) {
        this.releaseVersion = releaseVersion;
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

    public List<TLrMetadataDetail> getTableDetailList() {
        return tableDetailList;
    }

    public void setTableDetailList(List<TLrMetadataDetail> tableDetailList) {
        this.tableDetailList = tableDetailList;
    }
}
