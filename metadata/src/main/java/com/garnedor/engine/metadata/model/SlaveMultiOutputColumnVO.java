/*
 * Groups slaveTableId and slavetableName with a list of OutputColumnVO entries, all plain fields
 * behind getters and setters.
 */
package com.garnedor.engine.metadata.model;

import java.util.List;

/**
 * 一对多从表出参字段
 */
public class SlaveMultiOutputColumnVO {

    private String slaveTableId;

    private String slavetableName;

    private List<OutputColumnVO> slaveoutputColumnVoList;

    public String getSlaveTableId() {
        return slaveTableId;
    }

    public void setSlaveTableId(String slaveTableId) {
        this.slaveTableId = slaveTableId;
    }

    public String getSlavetableName() {
        return slavetableName;
    }

    public void setSlavetableName(String slavetableName) {
        this.slavetableName = slavetableName;
    }

    public List<OutputColumnVO> getSlaveoutputColumnVoList() {
        return slaveoutputColumnVoList;
    }

    /**
     * Stores the caller's list reference as is, so later changes made through either reference are
     * seen by both; the field is null until set.
     */
    public void setSlaveoutputColumnVoList(List<OutputColumnVO> slaveoutputColumnVoList) {
        this.slaveoutputColumnVoList = slaveoutputColumnVoList;
    }
}
