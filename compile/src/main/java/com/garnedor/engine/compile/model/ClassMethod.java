/*
 * Stores one method in table t_lr_class_method, tied to a version by versionId and to a tenant. It
 * is Serializable, so instances can pass through Java serialization.
 */
package com.garnedor.engine.compile.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * 编译类方法
 */
@TableName("t_lr_class_method")
public class ClassMethod implements Serializable {

    /**
     * A fixed serialization version. Changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A caller-assigned key (IdType.INPUT). ClassMethodMapper.getListByIds selects rows by a list
     * of these.
     */
    @TableId(type = IdType.INPUT)
    private String methodId;

    private String versionId;

    private String methodName;

    private String tenantId;

    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
