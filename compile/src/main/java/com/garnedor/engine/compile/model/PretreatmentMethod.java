/*
 * Stores one pretreatment method in table t_lr_pretreatment_method with plain getters and setters.
 * Besides method, version and tenant IDs, it records an engine name, an engine service ID and an
 * invoke ID. These are the same kinds of values that ClassConfigService.compilePretreatmentClass
 * takes and that ClassResponse carries. Creator and creation time sit in the row as well.
 */
package com.garnedor.engine.compile.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

/**
 * 预处理方法
 */
@TableName("t_lr_pretreatment_method")
public class PretreatmentMethod {

    /**
     * A caller-assigned key (IdType.INPUT). MyBatis-Plus will not fill it, so inserting without it
     * fails or stores null depending on the column.
     */
    @TableId(type = IdType.INPUT)
    private String methodId;

    private String versionId;

    private String methodName;

    private String methodType;

    /**
     * Same kind of identifier as ClassResponse.invokeId.
     */
    private String invokeId;

    /**
     * Together with engineServiceId, ties the method to an engine service. These correspond to the
     * engineName and serviceId arguments of compilePretreatmentClass.
     */
    private String engineName;

    private String engineServiceId;

    private String tenantId;

    private String creatorId;

    private Date createTime;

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

    public String getMethodType() {
        return methodType;
    }

    public void setMethodType(String methodType) {
        this.methodType = methodType;
    }

    public String getInvokeId() {
        return invokeId;
    }

    public void setInvokeId(String invokeId) {
        this.invokeId = invokeId;
    }

    public String getEngineName() {
        return engineName;
    }

    public void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    public String getEngineServiceId() {
        return engineServiceId;
    }

    public void setEngineServiceId(String engineServiceId) {
        this.engineServiceId = engineServiceId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
