/*
 * Resolves a published data service by id and runs the operation bound to it. invokeMethod first
 * loads the service definition through the mapper and rejects it when it is missing or belongs to
 * another tenant. It then reads a shared cached map from service id to method name, asking the
 * cache sync service to sync this id once when the map lacks it. The method name is matched
 * against MappingMethodEnum names, and params and serviceId are passed on unchanged to either the
 * base service for single-table operations or the master-slave service for master/detail
 * operations.
 */
package com.garnedor.engine.oracle.service;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.garnedor.engine.common.service.LrCacheService;
import com.garnedor.engine.metadata.dao.TLrServiceTableMapper;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.enums.MappingMethodEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.InvokeResponse;
import com.garnedor.engine.metadata.model.TLrServiceTable;
import com.garnedor.engine.metadata.service.MetadataInvokeService;
import com.garnedor.engine.metadata.util.IdAcquisitionUtil;
import com.garnedor.engine.metadata.util.StringUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("engine.oracle.OracleMetadataInvokeServiceImpl")
@DS("master")
public class OracleMetadataInvokeServiceImpl implements MetadataInvokeService {

    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(OracleMetadataInvokeServiceImpl.class);

    /**
     * 基础服务的实现类
     */
    @Autowired
    private IOracleLrBaseInvokeService lrBaseService;

    /**
     * 主从表的实现类
     */
    @Autowired
    private IOracleLrMasterSlaveInvokeService masterSlaveService;

    /**
     * 元数据的实现类
     */
    @Autowired
    private TLrServiceTableMapper serviceTableMapper;


    /**
     * 元数据缓存的实现类
     */
    @Autowired
    private IOracleLrCacheSyncService cacheSyncService;

    /**
     * 缓存服务接口
     */
    @Autowired
    private LrCacheService cacheService;


    /**
     * 实时调用方法
     *
     * @param params    请求参数
     * @param serviceId 业务服务标识
     * @return 返回参数
     */
    @Override
    public InvokeResponse invokeMethod(Map<String, Object> params, String serviceId) throws EngineException {
        // The definition lookup comes first, so an unknown id fails before any cache access, and
        // the row's tenant id is needed for the check below.
        TLrServiceTable serviceTable = serviceTableMapper.selectTLrServiceTableById(serviceId);

        // 第一步：判断对应发布的数据服务是否存在
        if (serviceTable == null) {
            // 业务服务标识无法获取发布定义信息，请检查服务id是否正确
            throw new EngineException(EngineExceptionEnum.BUSINESS_SERVICEID_INFORMATION_NOT_OBTAINED.getCode(), EngineExceptionEnum.BUSINESS_SERVICEID_INFORMATION_NOT_OBTAINED.getMessage() + ":" + serviceId);
        }

        // 请求数据服务不是当前租户的服务，请保持一致
        if (!IdAcquisitionUtil.getCurrentTenantId().equals(serviceTable.getTenantId())) {
            // A definition whose tenant id differs from the current tenant, including a null
            // tenant id on the row, is rejected, with the service id appended to the message.
            throw new EngineException(EngineExceptionEnum.OPERATION_METHOD_FAILED.getCode(), EngineExceptionEnum.OPERATION_METHOD_FAILED.getMessage() + ":" + serviceId);
        }


        // 第二步：判断对应key的值为空，表明缓存数据是空的
        Map<String, String> serviceIdMethodMap = (Map<String, String>) cacheService.get("lr-core", "LR:CORE:URL:METHOD:MAPPINGS");
        // One cache key holds the map for every service id. A sync is requested only when that map
        // is null, empty or has no entry for this id, so a cache hit skips the sync entirely.
        if (CollectionUtils.isEmpty(serviceIdMethodMap) || !serviceIdMethodMap.containsKey(serviceId)) {
            // 同步接口元数据缓存
            cacheSyncService.syncInterfaceCache("ADD", serviceId);
            // The map is fetched again rather than reused because the sync call may have changed
            // the cached value. If it still has no entry for this id, methodName below is null and
            // the next check throws.
            serviceIdMethodMap = (Map<String, String>) cacheService.get("lr-core", "LR:CORE:URL:METHOD:MAPPINGS");
        }

        // 第三步：获取业务服务ID对应的执行方法
        String methodName = serviceIdMethodMap.get(serviceId);
        // Logged on every call before validation, so a missing mapping shows up here as a null
        // method name.
        logger.info("业务服务标识:{},对应的执行方法{}", serviceId, methodName);
        // A method name the helper treats as empty means no mapping was found even after the sync
        // attempt.
        if (StringUtils.isEmpty(methodName)) {
            // 业务服务ID对应的执行方法缓存不存在
            throw new EngineException(EngineExceptionEnum.BUSINESS_SERVICEIDCACHE_INFORMATION_NOT_OBTAINED.getCode(), EngineExceptionEnum.BUSINESS_SERVICEIDCACHE_INFORMATION_NOT_OBTAINED.getMessage() + ":" + serviceId);
        }

        // 第四步：根据方法名称和参数进行相关的实际调用
        // 根据ID查询
        if (MappingMethodEnum.INFO_BY_ID.getMethodName().equals(methodName)) {
            // Checks run top to bottom and the first equal name wins, with exact, case-sensitive
            // comparison. For example, a cached name equal to INFO_BY_ID's method name returns
            // here without reaching any later check.
            return lrBaseService.queryInfoById(params, serviceId);
        }
        // 查询列表
        if (MappingMethodEnum.LIST.getMethodName().equals(methodName)) {
            return lrBaseService.queryDataList(params, serviceId);
        }
        // 分页查询
        if (MappingMethodEnum.PAGE_LIST.getMethodName().equals(methodName)) {
            return lrBaseService.queryDataPageList(params, serviceId);
        }

        // 存储过程
        if (MappingMethodEnum.PROCESELECT_LIST.getMethodName().equals(methodName)) {
            // Procedure-backed queries have their own method names, separate from the plain list
            // and page names, so they are routed to the procedure variants instead.
            return lrBaseService.queryProceList(params, serviceId);
        }

        // 存储过程分页查询
        if (MappingMethodEnum.PAGE_PROCESELECT_LIST.getMethodName().equals(methodName)) {
            return lrBaseService.queryPageProceList(params, serviceId);
        }

        // 新增
        if (MappingMethodEnum.ADD.getMethodName().equals(methodName)) {
            // Write operations receive the same raw params map, and each delegate's InvokeResponse
            // is returned as is.
            return lrBaseService.add(params, serviceId);
        }
        // 编辑
        if (MappingMethodEnum.EDIT.getMethodName().equals(methodName)) {
            return lrBaseService.edit(params, serviceId);
        }
        // 删除
        if (MappingMethodEnum.REMOVE.getMethodName().equals(methodName)) {
            return lrBaseService.remove(params, serviceId);
        }

        // 保存或更新
        if (MappingMethodEnum.SAVEORUPDATE.getMethodName().equals(methodName)) {
            return lrBaseService.saveOrUpdate(params, serviceId);
        }

        // 保存或更新(批量)
        if (MappingMethodEnum.SAVEORUPDATEBATCH.getMethodName().equals(methodName)) {
            return lrBaseService.saveOrUpdateBatch(params, serviceId);
        }
        // 保存或更新(批量)根据前端编辑字段
        if (MappingMethodEnum.EDITSAVEORUPDATEBATCH.getMethodName().equals(methodName)) {
            return lrBaseService.editSaveOrUpdateBatch(params, serviceId);
        }
        // 根据主表标识查询
        if (MappingMethodEnum.MASTER_SLAVE_INFO.getMethodName().equals(methodName)) {
            // From here, matched names go to the master-slave service, which takes the same params
            // and serviceId as the base service.
            return masterSlaveService.queryMasterSlaveInfoById(params, serviceId);
        }
        // 主从表分页查询
        if (MappingMethodEnum.MASTER_PAGE_SLAVE_LIST.getMethodName().equals(methodName)) {
            return masterSlaveService.masterSlavePageList(params, serviceId);
        }
        // 主从表列表查询
        if (MappingMethodEnum.MASTER_SLAVE_LIST.getMethodName().equals(methodName)) {
            return masterSlaveService.masterSlaveList(params, serviceId);
        }
        // 主从表分页存储过程查询
        if (MappingMethodEnum.MASTER_PAGE_PROCESELECT_LIST.getMethodName().equals(methodName)) {
            return masterSlaveService.masterSlavePageProceList(params, serviceId);
        }
        // 主从表存储过程查询
        if (MappingMethodEnum.MASTER_PROCESELECT_LIST.getMethodName().equals(methodName)) {
            return masterSlaveService.masterSlaveProceList(params, serviceId);
        }
        // 主从表新增
        if (MappingMethodEnum.MASTER_SLAVE_ADD.getMethodName().equals(methodName)) {
            // If a master-slave name equaled an earlier base name, the earlier base branch would
            // take the call, since order decides.
            return masterSlaveService.add(params, serviceId);
        }
        // 主从表删除
        if (MappingMethodEnum.MASTER_SLAVE_DELETE.getMethodName().equals(methodName)) {
            return masterSlaveService.deleteByKey(params, serviceId);
        }
        // 主从表编辑
        if (MappingMethodEnum.MASTER_SLAVE_EDIT.getMethodName().equals(methodName)) {
            return masterSlaveService.edit(params, serviceId);
        }
        // 主从表保存或更新
        if (MappingMethodEnum.MASTER_SAVEORUPDATE.getMethodName().equals(methodName)) {
            return masterSlaveService.saveOrUpdateMasterSlave(params, serviceId);
        }
        // Reached only when the cached name matches none of the listed enum names, such as a name
        // stored for an operation this dispatcher does not handle.
        throw new EngineException(EngineExceptionEnum.OPERATION_SERVICEMETHOD_FAILED.getCode(), EngineExceptionEnum.OPERATION_SERVICEMETHOD_FAILED.getMessage() + ":" + serviceId);
    }
}
