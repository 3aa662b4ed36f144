/*
 * Lists the kinds of data-service operation; the constant names are themselves the stored values,
 * so renaming a constant changes the text it matches.
 */
package com.garnedor.engine.metadata.enums;

/**
 * 数据服务操作类型（常量名即 TLrDataserviceConfigurationTable.mapperType 的取值）
 */
public enum MapperTypeEnum {

    SELECT,
    PROCESELECT,
    INSERT,
    UPDATE,
    DELETE,
    SAVEORUPDATE,
    SAVEORUPDATEBATCH,
    EDITSAVEORUPDATEBATCH
}
