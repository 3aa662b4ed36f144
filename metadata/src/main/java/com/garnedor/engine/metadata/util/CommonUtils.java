/*
 * Maps an operation type string plus pagination and result-type flags to a data service method
 * name. There is one variant for single-table services and one for master-slave services. A third
 * method strips matching quotes from one value of a multi-value input. Operation types match
 * MapperTypeEnum constant names without regard to case, and an unmatched or null type yields null.
 */
package com.garnedor.engine.metadata.util;

import com.garnedor.engine.metadata.enums.MapperTypeEnum;
import com.garnedor.engine.metadata.enums.MappingMethodEnum;

/**
 * 公共工具：数据服务执行方法名映射、入参值处理
 */
public class CommonUtils {

    /**
     * Compared with equals, so a null resultType never counts as single and falls through to the
     * list cases.
     */
    private static final Byte RESULT_TYPE_SINGLE = 0;

    /**
     * Only exactly 1 turns paging on; null, 0 and any other value choose the unpaged method.
     */
    private static final Byte PAGINATION_YES = 1;

    /**
     * 单表数据服务的执行方法名
     *
     * @param mapperType 操作类型（MapperTypeEnum 常量名）
     * @param pagination 是否分页，1 分页，空或 0 不分页
     * @param resultType 结果类型，0 单条，空或 1 多条
     * @return 方法名（MappingMethodEnum.getMethodName），不支持的操作类型返回 null
     */
    public static String getMethodName(String mapperType, Byte pagination, Byte resultType) {
        MappingMethodEnum method = null;
        if (MapperTypeEnum.SELECT.name().equalsIgnoreCase(mapperType)) {
            // The single-result check runs first, so resultType 0 picks INFO_BY_ID even when
            // pagination is 1, e.g. (select, 1, 0) gives INFO_BY_ID.
            if (RESULT_TYPE_SINGLE.equals(resultType)) {
                method = MappingMethodEnum.INFO_BY_ID;
            } else if (PAGINATION_YES.equals(pagination)) {
                method = MappingMethodEnum.PAGE_LIST;
            } else {
                method = MappingMethodEnum.LIST;
            }
        } else if (MapperTypeEnum.PROCESELECT.name().equalsIgnoreCase(mapperType)) {
            // The result type is not consulted here; only pagination chooses between the two
            // methods.
            method = PAGINATION_YES.equals(pagination) ? MappingMethodEnum.PAGE_PROCESELECT_LIST
                    : MappingMethodEnum.PROCESELECT_LIST;
        } else if (MapperTypeEnum.INSERT.name().equalsIgnoreCase(mapperType)) {
            method = MappingMethodEnum.ADD;
        } else if (MapperTypeEnum.UPDATE.name().equalsIgnoreCase(mapperType)) {
            method = MappingMethodEnum.EDIT;
        } else if (MapperTypeEnum.DELETE.name().equalsIgnoreCase(mapperType)) {
            method = MappingMethodEnum.REMOVE;
        } else if (MapperTypeEnum.SAVEORUPDATE.name().equalsIgnoreCase(mapperType)) {
            method = MappingMethodEnum.SAVEORUPDATE;
        } else if (MapperTypeEnum.SAVEORUPDATEBATCH.name().equalsIgnoreCase(mapperType)) {
            method = MappingMethodEnum.SAVEORUPDATEBATCH;
        } else if (MapperTypeEnum.EDITSAVEORUPDATEBATCH.name().equalsIgnoreCase(mapperType)) {
            method = MappingMethodEnum.EDITSAVEORUPDATEBATCH;
        }
        // Null for any type not listed above, including a null mapperType, since equalsIgnoreCase
        // returns false for a null argument.
        return method == null ? null : method.getMethodName();
    }

    /**
     * 主从表数据服务的执行方法名
     *
     * @param mapperType 操作类型（MapperTypeEnum 常量名）
     * @param pagination 是否分页，1 分页，空或 0 不分页
     * @param resultType 结果类型，0 单条，空或 1 多条
     * @return 方法名（MappingMethodEnum.getMethodName），不支持的操作类型返回 null
     */
    public static String getMasterSlaveMethodName(String mapperType, Byte pagination, Byte resultType) {
        MappingMethodEnum method = null;
        if (MapperTypeEnum.SELECT.name().equalsIgnoreCase(mapperType)) {
            if (RESULT_TYPE_SINGLE.equals(resultType)) {
                method = MappingMethodEnum.MASTER_SLAVE_INFO;
            } else if (PAGINATION_YES.equals(pagination)) {
                method = MappingMethodEnum.MASTER_PAGE_SLAVE_LIST;
            } else {
                method = MappingMethodEnum.MASTER_SLAVE_LIST;
            }
        } else if (MapperTypeEnum.PROCESELECT.name().equalsIgnoreCase(mapperType)) {
            method = PAGINATION_YES.equals(pagination) ? MappingMethodEnum.MASTER_PAGE_PROCESELECT_LIST
                    : MappingMethodEnum.MASTER_PROCESELECT_LIST;
        } else if (MapperTypeEnum.INSERT.name().equalsIgnoreCase(mapperType)) {
            method = MappingMethodEnum.MASTER_SLAVE_ADD;
        } else if (MapperTypeEnum.UPDATE.name().equalsIgnoreCase(mapperType)) {
            method = MappingMethodEnum.MASTER_SLAVE_EDIT;
        } else if (MapperTypeEnum.DELETE.name().equalsIgnoreCase(mapperType)) {
            method = MappingMethodEnum.MASTER_SLAVE_DELETE;
        } else if (MapperTypeEnum.SAVEORUPDATE.name().equalsIgnoreCase(mapperType)) {
            method = MappingMethodEnum.MASTER_SAVEORUPDATE;
        }
        // Unlike getMethodName, this method has no branch for SAVEORUPDATEBATCH or
        // EDITSAVEORUPDATEBATCH, so those types return null here.
        return method == null ? null : method.getMethodName();
    }

    /**
     * 处理多值入参（IN / NOT IN）拆分出的单个值：去掉成对的首尾单引号或双引号
     *
     * @param value 单个值（已去除首尾空白）
     * @return 绑定到 SQL 的值
     */
    public static Object executeDataStr(String value) {
        // The value needs at least two characters and the same quote at both ends, so a lone quote
        // or mixed quotes are kept. For example, 'abc' becomes abc while "x' stays as it is. A
        // null value throws NullPointerException.
        if (value.length() >= 2
                && (value.startsWith("'") && value.endsWith("'") || value.startsWith("\"") && value.endsWith("\""))) {
            // Only one layer is removed, so ''a'' becomes 'a'.
            return value.substring(1, value.length() - 1);
        }
        return value;
    }
}
