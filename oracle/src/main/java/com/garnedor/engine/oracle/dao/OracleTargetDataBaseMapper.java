package com.garnedor.engine.oracle.dao;

import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TableStructureView;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.context.annotation.Primary;

/**
 * 按本类型注入时取本 mapper，而非继承它的达梦 mapper
 */
@Primary
public interface OracleTargetDataBaseMapper {
    /**
     * 新建表
     * @param tableName 表名
     * @param columnInfos 列信息
     * @param needSetPk 是否需要设置主键
     * @param setPkColumnNames 主键列
     */
    void createTable(@Param("tableName") String tableName, @Param("columnInfos") List<Map<String, String>> columnInfos, @Param("needSetPk") boolean needSetPk, @Param("setPkColumnNames") List<String> setPkColumnNames);


    /**
     * 修改表名
     * @param oldName 原来名称
     * @param newName 修改后名称
     */
    void changeTableName(@Param("oldName") String oldName, @Param("newName") String newName);


    /**
     * 更新表注解
     * @param tableName 表名
     * @param tableComment 表注解
     * @return 执行成功标识
     */
    boolean updateTableComment(@Param("tableName") String tableName, @Param("tableComment") String tableComment);


    /**
     * 更新列信息
     * @param tableName 表名
     * @param editCols 修改的列
     */
    void editTableCols(@Param("tableName") String tableName, @Param("editCols") List<TLrMetadataDetail> editCols);


    /**
     * 新增列
     * @param tableName 表名
     * @param addCols 新增列
     */
    void addTableCols(@Param("tableName") String tableName, @Param("addCols") List<TLrMetadataDetail> addCols);


    /**
     * 删除列
     * @param tableName 表名
     * @param delCols 要删除的列
     */
    void delTableCols(@Param("tableName") String tableName, @Param("delCols") List<String> delCols);


    /**
     * 判断是否有主键
     * @param tableName 表名
     * @return 返回 0 说明表中无主键,1 说明有主键
     */
    int isHavePk(@Param("tableName") String tableName);


    /**
     * 设置主键
     * @param tableName 表名
     * @param columnName 设置主键的列
     */
    void setPk(@Param("tableName") String tableName, @Param("columnName") List<String> columnName);


    /**
     * The table names are bound as "list", not as tableNames, so the mapped statements see them
     * under that key. The same holds for the column query below.
     */
    List<TLrMetadataManageTable> selectTablesByTableNames(@Param("list") List<String> tableNames);
    List<TLrMetadataDetail> selectColumnsByTableNames(@Param("list") List<String> tableNames);


    /**
     * 修改列名
     * @param tableName 表名
     * @param oldColumnName 原列名
     * @param columnName 新列名
     */
    void renameColumnName(@Param("tableName") String tableName, @Param("oldColumnName") String oldColumnName, @Param("columnName") String columnName);


    /**
     * 删除列主键
     * @param tableName 表名
     */
    void dropPrimaryKey(@Param("tableName") String tableName);



    /**
     * 更新列的注解
     * @param tableName 表名
     * @param columnName 列名
     * @param columnComment 列注解
     */
    void executeColumnComment(@Param("tableName") String tableName, @Param("columnName") String columnName, @Param("columnComment") String columnComment);


    /**
     * 执行库表结构同步的sql
     * @param sql 同步的sql
     */
    void synchronizedTableStructure(@Param("sql") String sql);


    /**
     * 查询表信息
     */
    List<TLrMetadataManageTable> selectTablesByTableNamesOscar(@Param("list") List<String> tableNames, @Param("datasourceInstantname") String datasourceInstantname);
    List<TLrMetadataDetail> selectColumnsByTableNamesOscar(@Param("list") List<String> tableNames, @Param("datasourceInstantname") String datasourceInstantname);


    /**
     * 查询表信息
     * @param tableNames 表名
     * @return 表信息
     */
    List<TLrMetadataManageTable> selectAllTablesByTableNames(@Param("list") List<String> tableNames);


    /**
     * 查表的所有列
     * @param tableNames 表名
     * @return 表的所有列
     */
    List<TLrMetadataDetail> selectAllColumnsByTableNames(@Param("list") List<String> tableNames);


    /**
     * 查询表信息
     * @param tableNames 表名
     * @param datasourceInstantname 数据源名称
     * @return 表信息
     */
    List<TLrMetadataManageTable> selectAllTablesByTableNamesOscar(@Param("list") List<String> tableNames, @Param("datasourceInstantname") String datasourceInstantname);


    /**
     * 查表的所有列
     * @param tableNames 表名
     * @param datasourceInstantname 数据源名称
     * @return 表的所有列
     */
    List<TLrMetadataDetail> selectAllColumnsByTableNamesOscar(@Param("list") List<String> tableNames, @Param("datasourceInstantname") String datasourceInstantname);


    /**
     * 视图创建 验证
     */
    List<Map> viewSqlVerify(@Param("viewSql") String viewSql);

    /**
     * 视图 创建
     */
    boolean viewCreate(@Param("viewSql") String viewSql, @Param("viewTable") String viewTable);

    /**
     * 视图 查询
     */
    List viewQuery(@Param("dbName") String dbName,@Param("viewTable") String viewTable);

    /**
     * 视图 删除
     */
    boolean viewDelete(@Param("viewTable") String viewTable);

    /**
     * 获取表结构
     */
    List<TableStructureView> getColumnInfo(@Param("userName") String userName, @Param("tables") List<String> tables);
}
