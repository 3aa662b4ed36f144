package com.garnedor.engine.mysql.dao;

import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * MySQL 目标库：读取 information_schema 及建表、改表
 */
public interface MysqlTargetDataBaseMapper {

    /**
     * 查询表信息
     * @param tableNames 表名
     * @param datasourceInstantname 库名，为空时取当前库
     * @return 表信息
     */
    List<TLrMetadataManageTable> selectTablesByTableNames(@Param("list") List<String> tableNames, @Param("datasourceInstantname") String datasourceInstantname);

    /**
     * 查询列信息
     * @param tableNames 表名
     * @param datasourceInstantname 库名，为空时取当前库
     * @return 列信息
     */
    List<TLrMetadataDetail> selectColumnsByTableNames(@Param("list") List<String> tableNames, @Param("datasourceInstantname") String datasourceInstantname);

    /**
     * 新建表
     * @param tableName 表名
     * @param tableComment 表注释
     * @param columnInfos 列信息（columnType 已含长度）
     * @param needSetPk 是否设置主键
     * @param setPkColumnNames 主键列
     */
    void createTable(@Param("tableName") String tableName, @Param("tableComment") String tableComment, @Param("columnInfos") List<Map<String, String>> columnInfos, @Param("needSetPk") boolean needSetPk, @Param("setPkColumnNames") List<String> setPkColumnNames);

    /**
     * 修改表名
     * @param oldName 原表名
     * @param newName 新表名
     */
    void changeTableName(@Param("oldName") String oldName, @Param("newName") String newName);

    /**
     * 新增列
     * @param tableName 表名
     * @param addCols 新增的列
     */
    void addTableCols(@Param("tableName") String tableName, @Param("addCols") List<Map<String, String>> addCols);

    /**
     * 修改列（含改名）
     * @param tableName 表名
     * @param editCols 修改的列
     */
    void editTableCols(@Param("tableName") String tableName, @Param("editCols") List<Map<String, String>> editCols);

    /**
     * 删除列
     * @param tableName 表名
     * @param delCols 删除的列名
     */
    void delTableCols(@Param("tableName") String tableName, @Param("delCols") List<String> delCols);

    /**
     * 是否有主键
     * @param tableName 表名
     * @return 大于0有主键
     */
    Integer isHavePk(@Param("tableName") String tableName);

    /**
     * 删除原主键并设置新主键
     * @param tableName 表名
     * @param isHavePk 是否已有主键
     * @param needSetPk 是否设置主键
     * @param setPkColumnNames 主键列
     */
    void setPk(@Param("tableName") String tableName, @Param("isHavePk") boolean isHavePk, @Param("needSetPk") boolean needSetPk, @Param("setPkColumnNames") List<String> setPkColumnNames);
}
