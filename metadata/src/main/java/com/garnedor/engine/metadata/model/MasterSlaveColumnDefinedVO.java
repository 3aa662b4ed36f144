/*
 * Defines the columns of a master-slave write service: the master table's id and name, its model,
 * the operation kind, the master's input columns, and one ColumnNameDefinedVO for each slave
 * table.
 */
package com.garnedor.engine.metadata.model;

import java.util.List;

/**
 * 主从表写服务字段定义
 */
public class MasterSlaveColumnDefinedVO {

    private String tableId;

    private String tableName;

    private String modelId;

    /**
     * A plain String, so this class accepts any text here and does not check it against an enum.
     */
    private String mapperType;

    private List<TLrMetadataDetail> masterInColumn;

    /**
     * Each entry pairs a slave table with its own input columns; the master's columns stay in
     * masterInColumn, apart from these.
     */
    private List<ColumnNameDefinedVO> slave;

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

    public List<TLrMetadataDetail> getMasterInColumn() {
        return masterInColumn;
    }

    public void setMasterInColumn(List<TLrMetadataDetail> masterInColumn) {
        this.masterInColumn = masterInColumn;
    }

    public List<ColumnNameDefinedVO> getSlave() {
        return slave;
    }

    public void setSlave(List<ColumnNameDefinedVO> slave) {
        this.slave = slave;
    }
}
