package com.garnedor.engine.metadata.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 引擎常量
 */
public class LRConstants {

    /**
     * 数据服务状态：已发布
     */
    public static final Integer data_statuts_release = 1;

    /**
     * 业务服务状态：已发布
     */
    public static final Integer service_statuts_release = 1;

    /**
     * 查询条件字典的字典ID
     */
    public static final Long sys_dataservice_whereflag_id = 12L;

    /**
     * 查询条件字典中“=”的字典值（124、125 为 IN、NOT IN）
     */
    public static final Long sys_dataservice_whereflag_value = 115L;

    /**
     * 字符类字段类型：空白字符串入参统一为 ""
     */
    public static final List<String> detail_type = Collections.unmodifiableList(
            Arrays.asList("CHAR", "NCHAR", "VARCHAR", "VARCHAR2", "NVARCHAR2", "CLOB", "NCLOB"));

    /**
     * 流程引擎（待办查询用到）的表名
     */
    public static final List<String> PROCESS_TABLENAMES = Collections.unmodifiableList(
            Arrays.asList("ACT_RU_IDENTITYLINK", "ACT_RU_TASK", "ACT_HI_PROCINST", "ACT_HI_TASKINST"));
}
