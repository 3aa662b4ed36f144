/*
 * A stored version of a resource in table t_lr_resource_version: its coordinates plus content,
 * description and creation time. ResourceVersionManageServiceImpl.save assigns id, patch and
 * createTime itself, so callers provide the rest.
 */
package com.garnedor.engine.rvm.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

/**
 * 版本资源
 */
@TableName("t_lr_resource_version")
public class VersionResource {

    /**
     * Assigned by save (IdType.INPUT) as a random UUID with its dashes removed, giving 32 hex
     * characters.
     */
    @TableId(type = IdType.INPUT)
    private String id;

    private String type;

    private String name;

    private String label;

    /**
     * Together with type, name, label and minor, this scopes the patch sequence that
     * selectMaxPatch searches.
     */
    private Integer major;

    private Integer minor;

    /**
     * Overwritten by save. Whatever the caller sets is replaced by the highest stored patch plus
     * one.
     */
    private Integer patch;

    private String content;

    private String description;

    private Date createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getMajor() {
        return major;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public Integer getMinor() {
        return minor;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

    public Integer getPatch() {
        return patch;
    }

    public void setPatch(Integer patch) {
        this.patch = patch;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
