/*
 * Stores one compiled class in table t_lr_class_info, mapped column by column through plain
 * getters and setters. The key is supplied by the caller. Each row carries a tenant ID, so lookups
 * such as ClassInfoMapper.getClassIdByPath can filter per tenant.
 */
package com.garnedor.engine.compile.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

/**
 * 编译类信息
 */
@TableName("t_lr_class_info")
public class ClassInfo {

    /**
     * IdType.INPUT means MyBatis-Plus never generates this key, so it must be set before insert.
     * ClassInfoServiceImpl.updateClassDescription also finds the row by it alone.
     */
    @TableId(type = IdType.INPUT)
    private String classId;

    private String className;

    /**
     * The full class name. ClassInfoMapper.getClassIdByPath looks a class up by this value
     * together with tenantId.
     */
    private String classPath;

    /**
     * The only column that ClassInfoServiceImpl.updateClassDescription changes.
     */
    private String classDescription;

    private Date createTime;

    private String creatorId;

    /**
     * Scopes the row to one tenant; the mapper's lookup by path takes a tenant ID as well.
     */
    private String tenantId;

    private String inUse;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    public String getClassDescription() {
        return classDescription;
    }

    public void setClassDescription(String classDescription) {
        this.classDescription = classDescription;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getInUse() {
        return inUse;
    }

    public void setInUse(String inUse) {
        this.inUse = inUse;
    }
}
