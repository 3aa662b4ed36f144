package com.garnedor.engine.oracle.service;

import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.InvokeResponse;

import java.util.Map;

/**
 * Single-table invoke operations. Every method takes the request parameter map and an id string,
 * returns an InvokeResponse and declares EngineException. Reads come as a single record, a plain
 * list, a page list, and list or page list through a stored procedure. Writes come as remove, add
 * and edit, plus three upsert forms: saveOrUpdate for one record, saveOrUpdateBatch for a batch,
 * and editSaveOrUpdateBatch for batch edits of list data.
 */
public interface IOracleLrBaseInvokeService {

    /**
     * 根据parameter和id删除数据
     * @param parameter 请求参数
     * @param id id
     * @return 执行情况信息
     * @throws EngineException 自定义异常
     */
    InvokeResponse remove(Map<String, Object> parameter , String id) throws EngineException;

    /**
     * 根据id查询单个数据
     * @param parameter 请求参数
     * @param id id
     * @return 查询的单个数据
     * @throws EngineException 自定义异常
     */
    InvokeResponse queryInfoById(Map<String, Object> parameter , String id) throws EngineException;

    /**
     * 查询列表
     * @param parameter 请求参数
     * @param id id
     * @return 查询的列表数据
     * @throws EngineException 自定义异常
     */
    InvokeResponse queryDataList(Map<String, Object> parameter , String id) throws EngineException;

    /**
     * 查询page列表
     * @param parameter 请求参数
     * @param id id
     * @return 查询的page列表数据
     * @throws EngineException 自定义异常
     */
    InvokeResponse queryDataPageList(Map<String, Object> parameter , String id) throws EngineException;

    /**
     * 查询存储过程
     * @param parameter 请求参数
     * @param id id
     * @return 查询存储过程数据
     * @throws EngineException 自定义异常
     */
    InvokeResponse queryProceList(Map<String, Object> parameter , String id) throws EngineException;

    /**
     * 根据参数执行分页查询存储过程
     * @param parameter 请求参数
     * @param id id
     * @return 分页查询存储过程数据
     * @throws EngineException 自定义异常
     */
    InvokeResponse queryPageProceList(Map<String, Object> parameter, String id) throws EngineException;

    /**
     * 根据parameter和id新增数据
     * @param parameter 请求参数
     * @param id id
     * @return 新增执行情况信息
     * @throws EngineException 自定义异常
     */
    InvokeResponse add(Map<String, Object> parameter , String id) throws EngineException;

    /**
     * 根据parameter和id修改数据
     * @param parameter 请求参数
     * @param id id
     * @return 修改执行情况信息
     * @throws EngineException 自定义异常
     */
    InvokeResponse edit(Map<String, Object> parameter , String id) throws EngineException;

    /**
     * 根据parameter和id新增或者修改数据
     * @param parameter 请求参数
     * @param id id
     * @return 新增或者修改执行情况信息
     * @throws EngineException 自定义异常
     */
    InvokeResponse saveOrUpdate(Map<String, Object> parameter , String id) throws EngineException;

    /**
     * 根据parameter和id批量新增或批量修改数据
     * @param parameter 请求参数
     * @param id id
     * @return 批量新增或批量修改执行情况信息
     * @throws EngineException 自定义异常
     */
    InvokeResponse saveOrUpdateBatch(Map<String, Object> parameter , String id) throws EngineException;

    /**
     * 根据parameter和id批量修改列表数据
     * @param parameter 请求参数
     * @param id id
     * @return 批量修改执行情况信息
     * @throws EngineException 自定义异常
     */
    InvokeResponse editSaveOrUpdateBatch(Map<String, Object> parameter, String id) throws EngineException;

}
