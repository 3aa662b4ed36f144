/*
 * Stores one version of a compiled class in table t_lr_class_version. Each row links back to a
 * class through classId and holds its own class path, type and in-use flag.
 * ClassVersionMapper.getListByIds loads rows in batches within one tenant.
 */
package com.garnedor.engine.compile.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 编译类版本
 */
@TableName("t_lr_class_version")
public class ClassVersion implements Serializable {

    /**
     * A fixed serialization version. Changing it breaks deserialization of instances written
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A caller-assigned key (IdType.INPUT). It must be set before insert, and getListByIds matches
     * against it.
     */
    @TableId(type = IdType.INPUT)
    private String versionId;

    /**
     * Holds the same kind of value as ClassInfo.classId.
     */
    private String classId;

    /**
     * A boxed Integer, so an unset version reads as null. Unboxing it into an int would then throw
     * NullPointerException.
     */
    private Integer classVersion;

    /**
     * Kept per version, separately from ClassInfo.classPath.
     */
    private String classPath;

    private String classType;

    private Date createTime;

    private String creatorId;

    private String tenantId;

    private String inUse;

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public Integer getClassVersion() {
        return classVersion;
    }

    public void setClassVersion(Integer classVersion) {
        this.classVersion = classVersion;
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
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
