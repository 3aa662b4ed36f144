/*
 * Identifies one resource version by type, name, label and a major.minor.patch number.
 * ResourceVersionManageServiceImpl.save builds one from the saved row, and get uses one as its
 * lookup key.
 */
package com.garnedor.engine.rvm.model;

/**
 * 资源版本坐标
 */
public class Coordinates {

    private String type;

    private String name;

    private String label;

    private Integer major;

    private Integer minor;

    /**
     * In results from save, this is the newly assigned patch. For example, for 2.1 with highest
     * stored patch 3, it holds 4.
     */
    private Integer patch;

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
}
