/*
 * Keeps four "lr-core" cache entries in line with the metadata tables for one business service,
 * when it is added, edited or deleted. syncInterfaceCache is the entry point and the only public
 * method. It updates the URL-to-implementation map, then the service's detail tree, then the SQL
 * text of its data services, then the mapper method name chosen for the service. The detail rows
 * loaded in the second step feed both later steps, so the order is fixed. Each step reads its map
 * from the cache, changes it and puts it back. Any operateType other than "DELETE" counts as an
 * add or update.
 */
package com.garnedor.engine.oracle.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.garnedor.engine.common.service.LrCacheService;
import com.garnedor.engine.metadata.dao.TLrDataServiceSqlMapper;
import com.garnedor.engine.metadata.dao.TLrDataserviceConfigrationTableMapper;
import com.garnedor.engine.metadata.dao.TLrImplementsMapper;
import com.garnedor.engine.metadata.dao.TLrServiceDetailMapper;
import com.garnedor.engine.metadata.dao.TLrServiceOutputInputMapper;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.enums.MapperTypeEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.TLrDataServiceSql;
import com.garnedor.engine.metadata.model.TLrDataserviceConfigurationTable;
import com.garnedor.engine.metadata.model.TLrImplements;
import com.garnedor.engine.metadata.model.TLrServiceDetailTable;
import com.garnedor.engine.metadata.model.TLrServiceOutputInputTable;
import com.garnedor.engine.metadata.util.CommonUtils;
import com.garnedor.engine.oracle.service.IOracleLrCacheSyncService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * oracle 数据同步ehcache缓存service
 *
 */
@Service
@DS("master")
public class OracleLrCacheSyncServiceImpl implements IOracleLrCacheSyncService {

    private static final Logger logger = LoggerFactory.getLogger(OracleLrCacheSyncServiceImpl.class);

    //接口常量
    private static final String INTERFACE = "INTERFACE";

    //删除操作
    private static final String DELETE = "DELETE";

    @Autowired
    private TLrImplementsMapper lrImplementsMapper;
    @Autowired
    private TLrServiceDetailMapper lrServiceDetailMapper;
    @Autowired
    private TLrDataServiceSqlMapper lrDataServiceSqlMapper;
    @Autowired
    private TLrDataserviceConfigrationTableMapper lrDataServiceMapper;
    @Autowired
    private TLrServiceOutputInputMapper lrServiceOutputInputMapper;
    /**
     * Shared cache. Every method here reads a whole map from it, changes it and writes the whole
     * map back under the same key.
     */
    @Autowired
    private LrCacheService cacheService;

    /**
     * For a DELETE, the service's detail rows must still be in the database, because
     * syncBusinessDetailCache throws when it finds none. By that point the interfaces entry has
     * already been removed.
     */
    @Override
    public void syncInterfaceCache(String operateType, String serviceId) throws EngineException {
        //根据serviceId查询接口地址配置信息
        TLrImplements lrImplements = lrImplementsMapper.selectTLrImplementsByserviceId(serviceId);

        // Checked before any cache is touched, so an unknown serviceId leaves all four entries as
        // they were.
        if (lrImplements == null) {
            logger.info("根据serviceId查询接口地址配置信息为空，serviceId:{}", serviceId);
            // The message puts the serviceId in front of the enum's text.
            int code = EngineExceptionEnum.INTERFACE_CONFIGURATION_INFORMATION_NOT_OBTAINED.getCode();
            String message = "根据serviceId：" + serviceId + EngineExceptionEnum.INTERFACE_CONFIGURATION_INFORMATION_NOT_OBTAINED.getMessage();
            throw new EngineException(code, message);
        }

        //1. 新增或编辑lr-core cacheName=LR:CORE:INTERFACES 对应的缓存数据
        Map<String, TLrImplements> urlMap = Maps.newHashMapWithExpectedSize(1);

        // The cached value is cast without a check, so it must have been stored as a map of URL to
        // TLrImplements.
        Object serviceInterface = cacheService.get("lr-core", "LR:CORE:INTERFACES");
        if (serviceInterface != null) {
            urlMap = (Map<String, TLrImplements>) cacheService.get("lr-core", "LR:CORE:INTERFACES");
        }

        // Covers both an absent entry and an empty cached map; either way the work goes on in a
        // new map.
        if (CollectionUtils.isEmpty(urlMap)) {
            urlMap = Maps.newHashMapWithExpectedSize(1);
        }
        // This map is keyed by URL, not by serviceId. A delete removes the key built from the
        // record just read, so it must match the URL stored when the entry was added.
        String url = lrImplements.getUrl();
        if (DELETE.equals(operateType)) {
            urlMap.remove(url);
        } else {
            urlMap.put(url, lrImplements);
        }

        // The map is written back because it may be a new map, not the one held by the cache.
        cacheService.put("lr-core", "LR:CORE:INTERFACES", urlMap);


        //2. 同步lr-core cacheName=LR:CORE:BUSINESS:SERVICE:DETAILS 对应的缓存数据
        List<TLrServiceDetailTable> serviceDetails = syncBusinessDetailCache(serviceId, operateType);

        // Ids keep the order of the detail rows, and duplicates are kept when several details
        // share a data service.
        List<String> dataServiceIds = serviceDetails.stream().map(TLrServiceDetailTable::getDataserviceId).collect(Collectors.toList());

        //3. 同步lr-core cacheName=LR:CORE:DATA:SERVICE:SQL 对应的缓存数据
        syncSqlCache(dataServiceIds, operateType);

        //4. 更新url与对应的mapper方法名配置
        syncUrlMethodCache(dataServiceIds, lrImplements.getUrl(), operateType, serviceId, serviceDetails);
    }

    /**
     * 该缓存为serviceId与被调用服务所配置的mapper方法名的映射关系
     * 思路：
     *   1. 根据dataServiceIds查询对应的表配置信息数据T_LR_DATASERVICE_CONFIGRATION_TABLE
     *   2. 如果最终输出节点中的select操作不大于一个，取最后一个被输出的节点的mapper方法名称
     *   3. 如果最终输出节点中的select操作大于一个，取遍历到的最后一个输出节点的mapper方法名称
     *
     * @param dataServiceIds
     * @param url
     * @param operateType
     * @param serviceDetails
     */
    private void syncUrlMethodCache(List<String> dataServiceIds, String url, String operateType, String serviceId, List<TLrServiceDetailTable> serviceDetails) throws EngineException {

        //方法名
        Map<String, String> urlMethodNameMap = null;

        // Despite its name, this map is keyed by serviceId, and each value is a mapper method
        // name.
        Object urlMethod = cacheService.get("lr-core", "LR:CORE:URL:METHOD:MAPPINGS");
        if (urlMethod != null) {
            urlMethodNameMap = (Map<String, String>) cacheService.get("lr-core", "LR:CORE:URL:METHOD:MAPPINGS");
        }

        if (CollectionUtils.isEmpty(urlMethodNameMap)) {
            urlMethodNameMap = Maps.newHashMapWithExpectedSize(3);
        }

        // A delete only drops the serviceId entry and returns before any database query.
        if (DELETE.equals(operateType)) {
            urlMethodNameMap.remove(serviceId);
            cacheService.put("lr-core", "LR:CORE:URL:METHOD:MAPPINGS", urlMethodNameMap);
            return;
        }

        //查询serviceId对应各节点所产出的数据服务id
        List<TLrServiceOutputInputTable> outputInputs = lrServiceOutputInputMapper.selectByServiceId(serviceId);
        // A null result becomes an empty list, so the stream below still runs; every data service
        // then counts as a final output.
        if (CollectionUtils.isEmpty(outputInputs)) {
            outputInputs = Lists.newArrayListWithCapacity(0);
        }

        // outputs holds the ids that some node in this service lists as an output data service.
        // finalOutputs is this service's ids minus those. Example: ids [A,B,C] with outputs {A,B}
        // give finalOutputs {C}.
        Set<String> outputs = outputInputs.stream().map(TLrServiceOutputInputTable::getOutDataserviceId).collect(Collectors.toSet());
        Set<String> finalOutputs = Sets.difference(Sets.newHashSet(dataServiceIds), outputs);

        // Throws when none of the ids resolve to a configuration row, so no stale method name gets
        // cached.
        List<TLrDataserviceConfigurationTable> dataServices = this.lrDataServiceMapper.selectByIds(dataServiceIds);
        if (CollectionUtils.isEmpty(dataServices)) {
            logger.info("根据数据服务主键获取数据服务配置信息为空, dataServiceIds:{}", dataServiceIds);
            throw new EngineException(EngineExceptionEnum.DATA_SERVICE_CONFIGURATION_INFORMATION_NOT_OBTAINED);
        }

        //数据服务主键id与数据服务配置记录的映射
        Map<String, TLrDataserviceConfigurationTable> dataServiceMap = dataServices.stream()
                .collect(Collectors.toMap(TLrDataserviceConfigurationTable::getDataserviceId, Function.identity()));

        //初始化数据服务配置表对象信息
        TLrDataserviceConfigurationTable dataService = new TLrDataserviceConfigurationTable();

        // Counts select-type mappers among the final outputs, comparing with the enum name
        // case-insensitively. After the loop, dataService holds the element the set visited last,
        // which follows hash order, not detail order. That element is the one used when cnt is
        // above one.
        int cnt = 0;
        //最后一个被输出的数据服务
        for (String outputDsId : finalOutputs) {
            dataService = dataServiceMap.get(outputDsId);
            if (MapperTypeEnum.SELECT.name().equalsIgnoreCase(dataService.getMapperType())) {
                cnt++;
            }
        }

        //如果select操作大于1个，使用遍历到的最后一个输出节点的方法名
        if (cnt > 1) {
            //一体多源url使用主从方法名
            urlMethodNameMap.put(serviceId, url.contains("T_LR/masterSlave/")
                    ? CommonUtils.getMasterSlaveMethodName(dataService.getMapperType(), dataService.getPagination(), dataService.getResultType())
                    : CommonUtils.getMethodName(dataService.getMapperType(), dataService.getPagination(), dataService.getResultType()));
        }
        //如果select操作不大于1个，那么获取最后一个被输出的数据服务的方法名，加入cacheMap中
        else {
            //获取最后一个被输出的节点计算主键id
            //获取dataServices中的最后一个节点dataserviceId
            dataService = dataServiceMap.get(findDataServiceId(serviceDetails, outputs));
            // A URL containing "T_LR/masterSlave/" takes the master-slave method name, and any
            // other URL takes the plain one. Here dataService comes from findDataServiceId, which
            // is used when zero or one final output is a select.
            String methodName = url.contains("T_LR/masterSlave/")
                    ? CommonUtils.getMasterSlaveMethodName(dataService.getMapperType(), dataService.getPagination(), dataService.getResultType())
                    : CommonUtils.getMethodName(dataService.getMapperType(), dataService.getPagination(), dataService.getResultType());
            // Replaces any earlier method name for this serviceId.
            urlMethodNameMap.put(serviceId, methodName);
        }

        //更新缓存数据
        cacheService.put("lr-core", "LR:CORE:URL:METHOD:MAPPINGS", urlMethodNameMap);

    }

    /**
     * 1. 同步lr-core cacheName=LR:CORE:BUSINESS:SERVICE:DETAILS 对应的缓存数据
     *
     * @param id
     * @param operateType
     */
    private List<TLrServiceDetailTable> syncBusinessDetailCache(String id, String operateType) throws EngineException {
        // Cached shape: serviceId, then treeSort, then the detail rows at that level.
        Map<String, Map<Byte, List<TLrServiceDetailTable>>> serviceDetailMap = Maps.newHashMapWithExpectedSize(1);

        // Same read, cast and fallback pattern as the interfaces map.
        Object serviceDetail = cacheService.get("lr-core", "LR:CORE:BUSINESS:SERVICE:DETAILS");
        if (serviceDetail != null) {
            serviceDetailMap = (Map<String, Map<Byte, List<TLrServiceDetailTable>>>) cacheService.get("lr-core", "LR:CORE:BUSINESS:SERVICE:DETAILS");
        }

        if (CollectionUtils.isEmpty(serviceDetailMap)) {
            serviceDetailMap = Maps.newHashMapWithExpectedSize(1);
        }

        //根据id获取相关业务服务对应的明细信息
        List<TLrServiceDetailTable> details = this.lrServiceDetailMapper.selectByServiceIds(Lists.newArrayList(id));

        // Throws even for a DELETE, so callers must delete the cache before the detail rows are
        // removed from the database.
        if (CollectionUtils.isEmpty(details)) {
            logger.info("根据serviceId获取业务服务映射信息为空，id:{}", id);
            throw new EngineException(EngineExceptionEnum.BUSINESS_SERVICE_MAPPING_INFORMATION_NOT_OBTAINED);
        }
        // The loaded details are still returned on delete so the SQL and method-name steps can
        // drop their entries for the same data services.
        if (DELETE.equals(operateType)) {
            serviceDetailMap.remove(id);
            cacheService.put("lr-core", "LR:CORE:BUSINESS:SERVICE:DETAILS", serviceDetailMap);
            return details;
        }

        //按树节点排序分组，生成Map<Byte, List<TLrServiceDetailTable>>
        Map<Byte, List<TLrServiceDetailTable>> detailMap = Maps.newHashMap();
        // Groups the rows by treeSort and keeps row order within each group. Example: rows a(1),
        // b(1), c(2) give {1:[a,b], 2:[c]}.
        for (TLrServiceDetailTable detailTable : details) {
            Byte treeSort = detailTable.getTreeSort();

            List<TLrServiceDetailTable> sortDetails;
            if (detailMap.containsKey(treeSort)) {
                sortDetails = detailMap.get(treeSort);
            } else {
                sortDetails = Lists.newArrayList();
                detailMap.put(treeSort, sortDetails);
            }

            sortDetails.add(detailTable);
        }

        //刷新至缓存
        serviceDetailMap.put(id, detailMap);
        // The service's whole tree is replaced, so levels that no longer exist in the database
        // disappear from the cache.
        cacheService.put("lr-core", "LR:CORE:BUSINESS:SERVICE:DETAILS", serviceDetailMap);

        return details;
    }

    /**
     * 2. 同步lr-core cacheName=LR:CORE:DATA:SERVICE:SQL 对应的缓存数据
     * 根据数据服务ids获取sql信息
     *
     * @param dataServiceIds
     * @param operateType
     */
    private void syncSqlCache(List<String> dataServiceIds, String operateType) {
        // Cached shape: dataServiceId to SQL text. It is shared by all services, so one id's SQL
        // is stored once.
        Map<String, String> sqlMap = Maps.newHashMapWithExpectedSize(1);

        Object dataServiceSql = cacheService.get("lr-core", "LR:CORE:DATA:SERVICE:SQL");
        if (dataServiceSql != null) {
            sqlMap = (Map<String, String>) cacheService.get("lr-core", "LR:CORE:DATA:SERVICE:SQL");
        }

        if (CollectionUtils.isEmpty(sqlMap)) {
            sqlMap = Maps.newHashMapWithExpectedSize(1);
        }

        // Removes every listed id, even if another service still uses the same data service.
        if (DELETE.equals(operateType)) {
            for (String dataServiceId : dataServiceIds) {
                sqlMap.remove(dataServiceId);
            }
            cacheService.put("lr-core", "LR:CORE:DATA:SERVICE:SQL", sqlMap);
            return;
        }

        List<TLrDataServiceSql> sqlList = this.lrDataServiceSqlMapper.selectByDataServiceIds(dataServiceIds);
        // With no SQL rows the cache is not written, so entries already cached for these ids stay
        // as they were.
        if (CollectionUtils.isEmpty(sqlList)) {
            logger.info("根据主键ID获取数据服务SQL为空");
            return;
        }

        // If two rows share a dataServiceId, the later row's SQL wins.
        for (TLrDataServiceSql sql : sqlList) {
            sqlMap.put(sql.getDataServiceId(), sql.getDataServiceSql());
        }

        cacheService.put("lr-core", "LR:CORE:DATA:SERVICE:SQL", sqlMap);
    }

    /**
     * 找到dataServices中最后一个不是产出节点的数据服务，返回其dataserviceId
     *
     * @return
     */
    private static String findDataServiceId(List<TLrServiceDetailTable> serviceDetails, Set<String> outputs) {

        //如果数据服务只有一个，topId和lastId都一样，没有上一节点或下一节点
        if (serviceDetails.size() == 1) {
            // One detail row means there is only one candidate.
            return serviceDetails.get(0).getDataserviceId();
        }

        //没有产出节点或全部为产出节点的，取第一个
        if (CollectionUtils.isEmpty(outputs) || outputs.size() == serviceDetails.size()) {
            // Falls back to the first detail when nothing is an output, or when the count of
            // output ids equals the count of detail rows.
            return serviceDetails.get(0).getDataserviceId();
        }

        // The capacity is only a hint, since outputs may hold ids that are not among the details.
        List<TLrServiceDetailTable> details = Lists.newArrayListWithCapacity(serviceDetails.size() - outputs.size());
        // Keeps detail order and drops every data service that appears as an output.
        for (TLrServiceDetailTable detail : serviceDetails) {
            String dataServiceId = detail.getDataserviceId();
            if (!outputs.contains(dataServiceId)) {
                details.add(detail);
            }
        }

        // Example: details [A,B,C] with outputs {B} leave [A,C], so the result is C.
        return details.get(details.size() - 1).getDataserviceId();
    }



}
