/*
 * Switches the current thread to a chosen data source. switchDataSource looks up the record and
 * pushes its key onto the thread's data source stack. It first creates a connection pool in the
 * routing data source when the URL, username or password differ from those last registered.
 * clearDataSourceType pops that key, so every switch needs a matching clear. Lookups by name run
 * against master and restore the earlier source afterwards.
 */
package com.garnedor.engine.metadata.service;

import com.baomidou.dynamic.datasource.DynamicRoutingDataSource;
import com.baomidou.dynamic.datasource.creator.DefaultDataSourceCreator;
import com.baomidou.dynamic.datasource.spring.boot.autoconfigure.DataSourceProperty;
import com.baomidou.dynamic.datasource.toolkit.DynamicDataSourceContextHolder;
import com.garnedor.engine.metadata.dao.TLrDatasourceTableMapper;
import com.garnedor.engine.metadata.model.TLrDatasourceTable;
import com.garnedor.engine.metadata.util.IdAcquisitionUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 动态数据源服务：切换到目标数据源（按需创建连接池）及取数据源类型
 */
@Service
public class DynamicDataSourceService {

    private static final String MASTER = "master";

    @Autowired
    private DynamicRoutingDataSource routingDataSource;

    @Autowired
    private DefaultDataSourceCreator dataSourceCreator;

    @Autowired
    private TLrDatasourceTableMapper datasourceTableMapper;

    @Value("${spring.datasource.dynamic.datasource.master.url}")
    private String masterUrl;

    /** 各连接池创建时的 URL、用户名、密码 */
    private final Map<String, List<String>> poolSettings = new HashMap<>();

    /**
     * 切换到目标数据源；只给出数据源名称时先在平台库中按名称（及租户）查出数据源；
     * URL、用户名或密码与连接池创建时不同时换用新连接池（addDataSource 关闭旧池）
     * @param datasourceTable 数据源
     */
    public void switchDataSource(TLrDatasourceTable datasourceTable) {
        // An object that carries a URL is used as is; one without a URL is swapped for the stored
        // record with that name and tenant.
        TLrDatasourceTable dataSource = datasourceTable;
        if (dataSource.getDatasourceUrl() == null) {
            dataSource = selectByName(dataSource.getDatasourceName(), dataSource.getTenantId());
        }
        String key = dataSource.getDatasourceId();
        // The settings are compared as an ordered list, so a change in any one value, including a
        // change to or from null, builds a new pool.
        List<String> settings = Arrays.asList(dataSource.getDatasourceUrl(), dataSource.getDatasourceUsername(), dataSource.getDatasourcePassword());
        // Guards the plain HashMap and keeps the check and the create together, so two threads
        // switching to the same new source build only one pool.
        synchronized (this) {
            if (!settings.equals(poolSettings.get(key))) {
                DataSourceProperty property = new DataSourceProperty();
                property.setPoolName(key);
                property.setUrl(dataSource.getDatasourceUrl());
                property.setDriverClassName(dataSource.getDatasourceDrive());
                property.setUsername(dataSource.getDatasourceUsername());
                property.setPassword(dataSource.getDatasourcePassword());
                routingDataSource.addDataSource(key, dataSourceCreator.createDataSource(property));
                poolSettings.put(key, settings);
            }
        }
        // Pushed only after the pool is registered, so the next statement on this thread finds it.
        DynamicDataSourceContextHolder.push(key);
    }

    /**
     * 取消切换，回到切换前的数据源
     */
    public void clearDataSourceType() {
        DynamicDataSourceContextHolder.poll();
    }

    /**
     * 平台库的数据库类型，如 oracle
     * @return 数据库类型
     */
    public String getDatasourceType() {
        return typeOf(masterUrl);
    }

    /**
     * 数据源的实际数据库类型
     * @param datasourceName 数据源名称
     * @return 数据库类型
     */
    public String getRealDatasourceType(String datasourceName) {
        TLrDatasourceTable dataSource = selectByName(datasourceName, null);
        // A stored datasourceType wins; the type is taken from the URL only when it is null.
        return dataSource.getDatasourceType() != null ? dataSource.getDatasourceType() : typeOf(dataSource.getDatasourceUrl());
    }

    /**
     * 数据源的用户名（模式所有者）
     * @param datasourceName 数据源名称
     * @return 用户名
     */
    public String getUserName(String datasourceName) {
        return selectByName(datasourceName, null).getDatasourceUsername().toUpperCase();
    }

    private String typeOf(String url) {
        return url.split(":")[1];
    }

    private TLrDatasourceTable selectByName(String datasourceName, String tenantId) {
        TLrDatasourceTable query = new TLrDatasourceTable();
        query.setDatasourceName(datasourceName);
        // A null tenant means the current thread's tenant, which getRealDatasourceType and
        // getUserName rely on by passing null.
        query.setTenantId(tenantId != null ? tenantId : IdAcquisitionUtil.getCurrentTenantId());
        DynamicDataSourceContextHolder.push(MASTER);
        try {
            return datasourceTableMapper.selectTLrDatasourceTableByDatasourceName(query);
        } finally {
            // Placed in finally so the earlier source is restored even if the query throws.
            DynamicDataSourceContextHolder.poll();
        }
    }
}
