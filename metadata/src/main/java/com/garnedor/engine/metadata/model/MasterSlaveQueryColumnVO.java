/*
 * Defines a master-slave query service: the model, operation kind, result type, paging flag and
 * user, then the input conditions, the output columns split into master, slave single and slave
 * multi lists, and the grouping or ordering constraints.
 */
package com.garnedor.engine.metadata.model;

import java.util.List;

/**
 * 主从表查询服务字段定义
 */
public class MasterSlaveQueryColumnVO {

    private String modelId;

    private String mapperType;

    /**
     * A boxed Byte that reads as null when unset; this class does not interpret its values.
     */
    private Byte resultType;

    /**
     * A boxed Boolean with three states (true, false and null when unset), so unboxing it in a
     * plain condition throws NullPointerException if it was never set.
     */
    private Boolean pagination;

    private String userId;

    /**
     * Top-level condition nodes; each may be a group with its own children, so the full condition
     * set is a tree rooted in this list.
     */
    private List<InputColumnVO> inputColumnVoList;

    private List<OutputColumnVO> masteroutputColumnVoList;

    /**
     * Holds plain OutputColumnVO entries, while the slave multi list uses
     * SlaveMultiOutputColumnVO, a separate type.
     */
    private List<OutputColumnVO> slavesingleoutputColumnVoList;

    private List<SlaveMultiOutputColumnVO> slavemultioutputColumnVoList;

    /**
     * Each constraint names its own table and column, so one list can hold constraints on both
     * master and slave tables.
     */
    private List<ConstraintionVO> constraintionVoList;

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getMapperType() {
        return mapperType;
    }

    public void setMapperType(String mapperType) {
        this.mapperType = mapperType;
    }

    public Byte getResultType() {
        return resultType;
    }

    public void setResultType(Byte resultType) {
        this.resultType = resultType;
    }

    public Boolean getPagination() {
        return pagination;
    }

    public void setPagination(Boolean pagination) {
        this.pagination = pagination;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<InputColumnVO> getInputColumnVoList() {
        return inputColumnVoList;
    }

    public void setInputColumnVoList(List<InputColumnVO> inputColumnVoList) {
        this.inputColumnVoList = inputColumnVoList;
    }

    public List<OutputColumnVO> getMasteroutputColumnVoList() {
        return masteroutputColumnVoList;
    }

    public void setMasteroutputColumnVoList(List<OutputColumnVO> masteroutputColumnVoList) {
        this.masteroutputColumnVoList = masteroutputColumnVoList;
    }

    public List<OutputColumnVO> getSlavesingleoutputColumnVoList() {
        return slavesingleoutputColumnVoList;
    }

    public void setSlavesingleoutputColumnVoList(List<OutputColumnVO> slavesingleoutputColumnVoList) {
        this.slavesingleoutputColumnVoList = slavesingleoutputColumnVoList;
    }

    public List<SlaveMultiOutputColumnVO> getSlavemultioutputColumnVoList() {
        return slavemultioutputColumnVoList;
    }

    public void setSlavemultioutputColumnVoList(List<SlaveMultiOutputColumnVO> slavemultioutputColumnVoList) {
        this.slavemultioutputColumnVoList = slavemultioutputColumnVoList;
    }

    public List<ConstraintionVO> getConstraintionVoList() {
        return constraintionVoList;
    }

    public void setConstraintionVoList(List<ConstraintionVO> constraintionVoList) {
        this.constraintionVoList = constraintionVoList;
    }
}
