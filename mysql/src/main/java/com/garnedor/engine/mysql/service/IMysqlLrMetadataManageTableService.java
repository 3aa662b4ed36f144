package com.garnedor.engine.mysql.service;

import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.DbMetadataImportParam;
import com.garnedor.engine.metadata.model.TLrDataserviceConfigurationTable;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrMetadataParam;

import java.util.List;

/**
 * MySQL 表信息管理：纳管表、视图，导入与同步数据源中的表，单表一键发布
 */
public interface IMysqlLrMetadataManageTableService {

    /**
     * 查询表信息列表（表名、中文名、注释模糊匹配）
     * @param tLrMetadataManageTable 查询条件
     * @return 表信息列表
     */
    List<TLrMetadataManageTable> selectTLrMetadataManageTableList(TLrMetadataManageTable tLrMetadataManageTable);

    /**
     * 通过表名查询表信息及其列
     * @param tLrMetadataManageTable 表名
     * @return 表信息
     */
    TLrMetadataManageTable selectTLrMetadataManageTableByTableName(TLrMetadataManageTable tLrMetadataManageTable);

    /**
     * 通过列名查询列信息
     * @param tLrMetadataDetail 列名
     * @return 列信息
     */
    TLrMetadataDetail selectColumnInfoByColumnName(TLrMetadataDetail tLrMetadataDetail);

    /**
     * 在数据源中建表并纳管
     * @param paramData 表及列信息
     * @return 是否成功
     * @throws EngineException 自定义异常
     */
    boolean insertTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException;

    /**
     * 导入数据源中的表
     * @param importParam 数据源id、表名
     * @return 是否成功
     * @throws EngineException 自定义异常
     */
    boolean import2LrDb(DbMetadataImportParam importParam) throws EngineException;

    /**
     * 数据源表结构同步到平台
     * @param importParam 数据源id、表名
     * @return 是否成功
     * @throws EngineException 自定义异常
     */
    boolean synchronizedUpdate(DbMetadataImportParam importParam) throws EngineException;

    /**
     * 修改数据源中的表及其纳管信息
     * @param paramData 表、列及删除的列
     * @return 是否成功
     * @throws EngineException 自定义异常
     */
    boolean updateTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException;

    /**
     * 单表配置发布为接口
     * @param tLrDataserviceConfigurationTable 单表配置信息
     * @return 业务服务id
     * @throws EngineException 自定义异常
     */
    String saveSingleTableService(TLrDataserviceConfigurationTable tLrDataserviceConfigurationTable) throws EngineException;

    /**
     * 导入租户默认数据源中的流程表
     * @return 是否成功
     * @throws EngineException 自定义异常
     */
    boolean import2LrDbForProceTable() throws EngineException;

    /**
     * 纳管视图
     * @param paramData 视图及列信息
     * @return 是否成功
     * @throws EngineException 自定义异常
     */
    boolean insertView(TLrMetadataParam paramData) throws EngineException;
}
