package com.garnedor.engine.metadata.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 通用执行：在当前（切换后的目标）数据源上执行参数中携带的SQL文本
 */
public interface TLrBaseMapper {
    /**
     * 查询单条（SQL在selectOneSql中，占位符为#{lr.x}）
     * @param params 参数
     * @return 单条结果
     */
    Map<String, Object> selectOne(@Param("lr") Map<String, Object> params);


    /**
     * 查询列表（SQL在selectListSql中，占位符为#{lr.x}）
     * @param params 参数
     * @return 结果列表
     */
    List<Map<String, Object>> selectList(@Param("lr") Map<String, Object> params);


    /**
     * 分页查询（SQL在selectListPage中，占位符为#{lr.x}）
     * @param page 分页信息
     * @param params 参数
     * @return 当前页结果
     */
    List<Map<String, Object>> selectListPage(@Param("page") Page<?> page, @Param("lr") Map<String, Object> params);


    /**
     * 主从查询单条（SQL在selectOneSql中）
     * @param params 参数
     * @return 单条结果
     */
    Map<String, Object> masterSelectOne(Map<String, Object> params);


    /**
     * 主从查询列表（SQL在selectListSql中）
     * @param params 参数
     * @return 结果列表
     */
    List<Map<String, Object>> masterSelectList(Map<String, Object> params);


    /**
     * 新增（SQL在insertSql中）
     * @param params 参数
     * @return 影响行数
     */
    int insert(Map<String, Object> params);


    /**
     * 修改（SQL在updateSql中）
     * @param params 参数
     * @return 影响行数
     */
    int update(Map<String, Object> params);


    /**
     * 主从修改（SQL在updateSql中）
     * @param params 参数
     * @return 影响行数
     */
    int masterUpdate(Map<String, Object> params);


    /**
     * 删除（SQL在deleteSql中）
     * @param params 参数
     * @return 影响行数
     */
    int delete(Map<String, Object> params);


    /**
     * 主从删除（SQL在deleteSql中）
     * @param params 参数
     * @return 影响行数
     */
    int masterDelete(Map<String, Object> params);


    /**
     * 按主键计数（SQL在selectByPk中）
     * @param params 参数
     * @return 记录数
     */
    int selectByPk(Map<String, Object> params);


    /**
     * 新增或修改（SQL在saveOrUpdate中）
     * @param params 参数
     * @return 影响行数
     */
    int saveOrUpdate(Map<String, Object> params);
}
