/*
 * Pairs each error case with a numeric code and a Chinese user-facing message, which
 * EngineException copies through getCode and getMessage when built from a constant. Codes are
 * grouped by thousand: 1xxx data sources, 2xxx tables and columns, 3xxx master-slave models, 4xxx
 * creating data and business services, 5xxx invoking published services.
 */
package com.garnedor.engine.metadata.enums;

/**
 * 引擎异常码与提示信息
 */
public enum EngineExceptionEnum {

    /**
     * Every code in this enum is distinct, so a code alone identifies its case; a new constant
     * keeps that true by taking the next unused number in its own group.
     */
    DATA_SOURCE_NOT_EXIST(1001, "数据源不存在"),
    DATA_SOURCE_TYPE_NOT_EXIST(1002, "数据源类型不存在"),
    DUPLICATE_DATE_SOURCE_NAME(1003, "数据源名称重复"),
    EDIT_DATE_SOURCE_FAILED(1004, "编辑数据源失败"),
    OPERATION_DATA_SOURCE_FAILED(1005, "无权操作数据源"),
    CREATE_DEFALUT_TENANT_DRIVERNAME_FAILED(1006, "获取租户默认数据源失败"),
    SWITCH_DATA_SOURCE_OR_DATABASE_OPERATION_FAILED(1007, "切换数据源或数据库操作失败"),

    /**
     * Numbering restarts at 1 in each group instead of continuing from the previous group, so 2001
     * follows 1007.
     */
    TABLE_NOT_EXIST(2001, "表不存在"),
    DUPLICATE_TABLE_NAME(2002, "表名重复"),
    OPERATION_TABLE_FAILED(2003, "无权操作表"),
    TABLE_INFORMATION_NOT_OBTAINED(2004, "未获取到表信息"),
    COLUMN_INFORMATION_NOT_OBTAINED(2005, "未获取到字段信息"),
    COLUMN_INFORMATION_EMPTY(2006, "字段信息为空"),
    CREATE_DATABASE_TABLE_FAILED(2007, "创建数据库表失败"),
    INSERT_TABLE_INFORMATION_FAILED(2008, "新增表信息失败"),
    INSERT_COLUMN_INFORMATION_FAILED(2009, "新增字段信息失败"),
    EDIT_TABLE_INFORMATION_FAILED(2010, "编辑表信息失败"),
    EDIT_COLUMN_INFORMATION_FAILED(2011, "编辑字段信息失败"),
    INSERT_COLUMN_FAILED(2012, "新增字段失败"),
    EDIT_COLUMN_FAILED(2013, "编辑字段失败"),
    DELETE_COLUMN_FAILED(2014, "删除字段失败"),
    PRIMARY_KEY_NOT_CONFIGURED(2015, "未配置主键"),
    INSERT_DELETE_PRIMARY_KEY_FAILED(2016, "设置主键失败"),

    MASTER_SLAVE_NOT_EXIST(3001, "主从表模型不存在"),
    MASTER_SLAVE_NOT_SAME_DATASOURCE(3002, "主从表不在同一数据源"),
    OPERATION_MASTER_SLAVE_MODEL_FAILED(3003, "无权操作主从表模型"),
    DUPLICATE_MODEL_NAME(3004, "模型名称重复"),

    INSERT_DATA_SERVICE_FAILED(4001, "新增数据服务失败"),
    INSERT_AUTO_CONFIGURATION_FAILED(4002, "新增参数自动配置失败"),
    INSERT_DATA_SERVICE_SQL_FAILED(4003, "新增数据服务SQL失败"),
    CREATE_BUSINESS_CONFIGURATION_FAILED(4004, "创建业务服务失败"),
    CREATE_BUSINESS_SERVICE_DETAIL_FAILED(4005, "创建业务服务明细失败"),
    CREATE_INTERFACE_FAILED(4006, "创建接口失败"),

    INTERFACE_CONFIGURATION_INFORMATION_NOT_OBTAINED(5001, "未获取到接口配置信息"),
    BUSINESS_SERVICE_MAPPING_INFORMATION_NOT_OBTAINED(5002, "未获取到业务服务映射信息"),
    DATA_SERVICE_CONFIGURATION_INFORMATION_NOT_OBTAINED(5003, "未获取到数据服务配置信息"),
    BUSINESS_SERVICEID_INFORMATION_NOT_OBTAINED(5004, "业务服务标识无法获取发布定义信息"),
    BUSINESS_SERVICEIDCACHE_INFORMATION_NOT_OBTAINED(5005, "业务服务标识对应的执行方法不存在"),
    OPERATION_METHOD_FAILED(5006, "无权调用该业务服务"),
    OPERATION_SERVICEMETHOD_FAILED(5007, "业务服务执行方法不支持"),
    MISSING_SQL_CONFIGURATION_INFORMATION(5008, "缺少SQL配置信息"),
    PARAMS_CONFIGURATION_INFORMATION_EMPTY(5009, "参数配置信息为空"),
    INPUT_PARAMS_EXCEPTION(5010, "入参异常"),
    OUTPUT_COLUMN_EMPTY(5011, "输出字段为空");

    /**
     * Stored as a primitive int here, while EngineException holds it as an Integer that stays null
     * when that exception is built from a message alone.
     */
    private final int code;

    private final String message;

    EngineExceptionEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
