package com.garnedor.engine.oracle.service;

import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.InvokeResponse;

import java.util.Map;

/**
 * Master-slave (主从) counterpart of the single-table invoke service. Every method takes the request
 * parameter map and an id string and returns an InvokeResponse. Reads come as a single record, a
 * list, a page list, and list or page list through a stored procedure. Writes come as add, edit,
 * deleteByKey and saveOrUpdateMasterSlave.
 */
public interface IOracleLrMasterSlaveInvokeService {

    /**
     * 根据接口id查询单个数据
     * @param parameter 请求参数
     * @param interfaceId 接口id
     * @return 查询的单个主从表数据
     * @throws EngineException 自定义异常
     */
    InvokeResponse queryMasterSlaveInfoById(Map<String, Object> parameter, String interfaceId) throws EngineException;

    /**
     * 根据parameter和id新增主从表数据
     * @param parameter 请求参数
     * @param id id
     * @return 新增主从表数据执行情况
     * @throws EngineException 自定义异常
     */
    InvokeResponse add(Map<String, Object> parameter, String id) throws EngineException;

    /**
     * 根据parameter和id删除主从表数据
     * @param parameter 请求参数
     * @param id id
     * @return 删除主从表数据执行情况
     * @throws EngineException 自定义异常
     */
    InvokeResponse deleteByKey(Map<String, Object> parameter, String id) throws EngineException;

    /**
     * 根据parameter和id修改主从表数据
     * @param parameter 请求参数
     * @param id id
     * @return 修改主从表数据执行情况
     * @throws EngineException 自定义异常
     */
    InvokeResponse edit(Map<String, Object> parameter, String id) throws EngineException;

    /**
     * 查询主从表数据page列表
     * @param parameter 请求参数
     * @param id id
     * @return 主从表数据page列表
     * @throws EngineException 自定义异常
     */
    InvokeResponse masterSlavePageList(Map<String, Object> parameter, String id) throws EngineException;

    /**
     * 查询主从表数据的列表
     * @param parameter 请求参数
     * @param id id
     * @return 主从表数据列表
     * @throws EngineException 自定义异常
     */
    InvokeResponse masterSlaveList(Map<String, Object> parameter, String id) throws EngineException;

    /**
     * 根据参数查询分页主从表存储过程数据
     * @param parameter 请求参数
     * @param id id
     * @return 分页主从表存储过程数据
     * @throws EngineException 自定义异常
     */
    InvokeResponse masterSlavePageProceList(Map<String, Object> parameter, String id) throws EngineException;

    /**
     * 查询主从表存储过程数据
     * @param parameter 请求参数
     * @param id id
     * @return 主从表存储过程数据
     * @throws EngineException 自定义异常
     */
    InvokeResponse masterSlaveProceList(Map<String, Object> parameter, String id) throws EngineException;

    /**
     * 新增或者修改主从表数据
     * @param parameter 请求参数
     * @param id id
     * @return 新增或者修改执行情况
     * @throws EngineException 自定义异常
     */
    InvokeResponse saveOrUpdateMasterSlave(Map<String, Object> parameter, String id) throws EngineException;
}
