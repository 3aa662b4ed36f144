/*
 * Manages Oracle data source records for the current tenant. Before records are saved, it fills in
 * the driver class and a thin JDBC URL built from host, port and instance name. Inserts and
 * updates check that the name is not taken and stamp the status, times and user ids. After each
 * write it rebuilds the cached map of active data sources from the table.
 */
package com.garnedor.engine.oracle.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.google.common.collect.Maps;
import com.garnedor.engine.common.service.LrCacheService;
import com.garnedor.engine.metadata.dao.TLrDatasourceTableMapper;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.TLrDatasourceTable;
import com.garnedor.engine.metadata.service.DynamicDataSourceService;
import com.garnedor.engine.metadata.util.DateUtils;
import com.garnedor.engine.metadata.util.IdAcquisitionUtil;
import com.garnedor.engine.metadata.util.IdGenerateUtils;
import com.garnedor.engine.metadata.util.StringUtils;
import com.garnedor.engine.oracle.service.IOracleLrDatasourceTableService;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * oracle数据源Service业务层处理
 *
 */
@Service
@DS("master")
public class OracleLrDatasourceTableServiceImpl implements IOracleLrDatasourceTableService {

    @Autowired
    private TLrDatasourceTableMapper tLrDatasourceTableMapper;

    @Autowired
    private DynamicDataSourceService dynamicDataSourceService;

    /**
     * Holds the "LR:CORE:DATASOURCE" entry that updateDataSourceEhcache rebuilds after each write.
     */
    @Autowired
    private LrCacheService cacheService;


    /**
     * 功能描述：生成url
     *
     * @param tLrDatasourceTable 接口数据源信息
     * @return: void
     */
    @Override
    public void putDataSource(TLrDatasourceTable tLrDatasourceTable) {
        // Always overwrites any driver and URL the caller sent. Example: host "db1", port 1521 and
        // instance "inst" give jdbc:oracle:thin:@db1:1521:inst.
        tLrDatasourceTable.setDatasourceDrive("oracle.jdbc.driver.OracleDriver");
        String datasourceUrl = "jdbc:oracle:thin:@" + tLrDatasourceTable.getDatasourceIp() + ":" + tLrDatasourceTable.getDatasourcePort() + ":" + tLrDatasourceTable.getDatasourceInstantname();
        tLrDatasourceTable.setDatasourceUrl(datasourceUrl);
    }


    /**
     * 功能描述：查询数据源表列表
     *
     * @param tLrDatasourceTable 接口数据源信息
     * @return: java.util.List<com.garnedor.engine.metadata.model.TLrDatasourceTable>
     */
    @Override
    public List<TLrDatasourceTable> selectTLrDatasourceTableList(TLrDatasourceTable tLrDatasourceTable) {
        // Non-empty filters are wrapped in % for a LIKE match. The passed object is changed in
        // place.
        if (!StringUtils.isEmpty(tLrDatasourceTable.getDatasourceName())) {
            tLrDatasourceTable.setDatasourceName("%" + tLrDatasourceTable.getDatasourceName() + "%");
        }
        if (!StringUtils.isEmpty(tLrDatasourceTable.getDatasorceChname())) {
            tLrDatasourceTable.setDatasorceChname("%" + tLrDatasourceTable.getDatasorceChname() + "%");
        }
        if (!StringUtils.isEmpty(tLrDatasourceTable.getRemark())) {
            tLrDatasourceTable.setRemark("%" + tLrDatasourceTable.getRemark() + "%");
        }
        if (!StringUtils.isEmpty(tLrDatasourceTable.getDatasourceUsername())) {
            tLrDatasourceTable.setDatasourceUsername("%" + tLrDatasourceTable.getDatasourceUsername() + "%");
        }

        // The tenant filter always comes from the current context, whatever the caller set.
        tLrDatasourceTable.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        return tLrDatasourceTableMapper.selectTLrDatasourceTableList(tLrDatasourceTable);
    }

    /**
     * 通过数据源名称查询数据源表
     *
     * @param tLrDatasourceTable
     * @return 返回条件匹配的数据源
     */
    @Override
    public TLrDatasourceTable selectTLrDatasourceTableByDatasourceName(TLrDatasourceTable tLrDatasourceTable) {
        // Like the list query, this forces the current tenant onto the argument before matching by
        // name.
        tLrDatasourceTable.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        return tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceName(tLrDatasourceTable);
    }

    /**
     * 功能描述：校验数据源名称是否重复
     *
     * @param tLrDatasourceTable 接口数据源信息
     * @return: java.lang.String
     */
    private String checkDatasourceNameUnique(TLrDatasourceTable tLrDatasourceTable) {
        // Returns "1" when the mapper finds a matching record and "0" when it does not. It also
        // sets the tenant on the argument, which the insert later relies on.
        tLrDatasourceTable.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        TLrDatasourceTable tLrDatasourceTableExist = tLrDatasourceTableMapper.checkdatasourceNameUnique(tLrDatasourceTable);
        if (StringUtils.isNotNull(tLrDatasourceTableExist)) {
            return "1";
        }
        return "0";
    }

    /**
     * 新增数据源表
     *
     * @param tLrDatasourceTable 数据源表
     * @return 结果
     */
    @Override
    public boolean insertTLrDatasourceTable(TLrDatasourceTable tLrDatasourceTable) throws EngineException {
        // Rejects a duplicate name before any field is filled in or any row is written.
        if (!checkDatasourceNameUnique(tLrDatasourceTable).equals("0")) {
            throw new EngineException(EngineExceptionEnum.DUPLICATE_DATE_SOURCE_NAME);
        }
        this.putDataSource(tLrDatasourceTable);
        // Status 1 marks the record active, which is also the filter the cache rebuild uses.
        tLrDatasourceTable.setStatus(1);
        tLrDatasourceTable.setCreateTime(DateUtils.getNowDate());
        // A fresh id is generated here, so any id the caller sent is replaced.
        tLrDatasourceTable.setDatasourceId(IdGenerateUtils.getId().toString());
        tLrDatasourceTable.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        tLrDatasourceTable.setUserId(IdAcquisitionUtil.getCurrentUserId());
        boolean result = tLrDatasourceTableMapper.insertTLrDatasourceTable(tLrDatasourceTable);
        // The cache is refreshed after the insert, whatever the insert's result was.
        updateDataSourceEhcache();
        return result;
    }

    /**
     * 修改数据源表
     *
     * @param tLrDatasourceTable 数据源表
     * @return 结果
     */
    @Override
    public boolean updateTLrDatasourceTable(TLrDatasourceTable tLrDatasourceTable) throws EngineException {
        // The stored row, not the request, decides ownership. Missing rows and rows of another
        // tenant are rejected, with the tenant compared case-insensitively.
        TLrDatasourceTable storedDatasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(tLrDatasourceTable.getDatasourceId());
        if(Objects.isNull(storedDatasourceTable)){
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        String tenantId = storedDatasourceTable.getTenantId();
        if(!IdAcquisitionUtil.getCurrentTenantId().equalsIgnoreCase(tenantId)){
            throw new EngineException(EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED);
        }
        if (!checkDatasourceNameUnique(tLrDatasourceTable).equals("0")) {
            throw new EngineException(EngineExceptionEnum.DUPLICATE_DATE_SOURCE_NAME);
        }
        // The JDBC URL is rebuilt from the submitted host, port and instance name on every edit.
        this.putDataSource(tLrDatasourceTable);
        tLrDatasourceTable.setStatus(1);
        tLrDatasourceTable.setUpdateByUserid(IdAcquisitionUtil.getCurrentUserId());
        tLrDatasourceTable.setUpdateTime(DateUtils.getNowDate());
        tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(tLrDatasourceTable.getDatasourceId());
        // Failures from either the update or the cache refresh are rethrown as
        // EDIT_DATE_SOURCE_FAILED, with the cause kept.
        try {
            boolean result = tLrDatasourceTableMapper.updateTLrDatasourceTable(tLrDatasourceTable);
            updateDataSourceEhcache();
            return result;
        }catch (Exception e){
            throw new EngineException(EngineExceptionEnum.EDIT_DATE_SOURCE_FAILED, e);
        }
    }

    /**
     * 重新加载已入库的数据源并刷新数据源缓存
     */
    private Map<String, TLrDatasourceTable> updateDataSourceEhcache(){
        // Only status is set on the query object, so the rebuilt map holds every active record the
        // list query returns.
        TLrDatasourceTable datasourceQuery = new TLrDatasourceTable();
        datasourceQuery.setStatus(1);
        List<TLrDatasourceTable> dataSources = tLrDatasourceTableMapper.selectTLrDatasourceTableList(datasourceQuery);
        // With no active rows it returns early and leaves the previous cache entry unchanged.
        if(CollectionUtils.isEmpty(dataSources)){
            return Maps.newHashMapWithExpectedSize(0);
        }
        // Keyed by datasourceId. Collectors.toMap throws if two rows share an id.
        Map<String,TLrDatasourceTable> dataSourceIdMap =

                dataSources.stream().collect(Collectors.toMap(TLrDatasourceTable::getDatasourceId, Function.identity()));
        // The whole map is replaced, so records no longer active drop out of the cache.
        cacheService.put("lr-core","LR:CORE:DATASOURCE",dataSourceIdMap);
        return dataSourceIdMap;
    }

}
