/*
 * Gives each publishable operation the method name stored as its execution method; single-table
 * entries come first, then master-slave entries, whose constant names all begin with MASTER.
 */
package com.garnedor.engine.metadata.enums;

/**
 * 业务服务执行方法名（缓存 LR:CORE:URL:METHOD:MAPPINGS 的值，调用时按方法名分发）
 */
public enum MappingMethodEnum {

    /**
     * Every method name here is a distinct string, so looking a constant up by its method name
     * finds at most one match.
     */
    INFO_BY_ID("queryInfoById"),
    LIST("queryDataList"),
    PAGE_LIST("queryDataPageList"),
    PROCESELECT_LIST("queryProceList"),
    PAGE_PROCESELECT_LIST("queryPageProceList"),
    ADD("add"),
    EDIT("edit"),
    REMOVE("remove"),
    SAVEORUPDATE("saveOrUpdate"),
    SAVEORUPDATEBATCH("saveOrUpdateBatch"),
    EDITSAVEORUPDATEBATCH("editSaveOrUpdateBatch"),
    MASTER_SLAVE_INFO("queryMasterSlaveInfoById"),
    /**
     * Paged and unpaged variants are separate constants that differ only in method name, for
     * example masterSlavePageList versus masterSlaveList.
     */
    MASTER_PAGE_SLAVE_LIST("masterSlavePageList"),
    MASTER_SLAVE_LIST("masterSlaveList"),
    MASTER_PAGE_PROCESELECT_LIST("masterSlavePageProceList"),
    MASTER_PROCESELECT_LIST("masterSlaveProceList"),
    MASTER_SLAVE_ADD("masterSlaveAdd"),
    MASTER_SLAVE_DELETE("masterSlaveDeleteByKey"),
    MASTER_SLAVE_EDIT("masterSlaveEdit"),
    MASTER_SAVEORUPDATE("saveOrUpdateMasterSlave");

    private final String methodName;

    MappingMethodEnum(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
