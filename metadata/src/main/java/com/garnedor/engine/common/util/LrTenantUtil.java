/*
 * Static accessors that read their values from the Spring Environment on every call, so changed
 * property sources are seen without caching.
 */
package com.garnedor.engine.common.util;

import com.garnedor.hussar.core.util.SpringContextHolder;
import com.garnedor.speedcode.datasource.FormDesignDataSource;

import org.springframework.core.env.Environment;

/**
 * 当前租户与用户：平台登录不在本工程中，取自配置 engine.tenant-id / engine.user-id，
 * 租户的默认数据源名称取自 engine.default-datasource
 */
public class LrTenantUtil {

    public static String getTenantId() {
        return getProperty("engine.tenant-id");
    }

    public static String getUserId() {
        return getProperty("engine.user-id");
    }

    public static FormDesignDataSource getDefaultDataSource() {
        // An unset property gives null rather than an empty data source. Otherwise only dbName is
        // filled.
        String dbName = getProperty("engine.default-datasource");
        if (dbName == null) {
            return null;
        }
        FormDesignDataSource dataSource = new FormDesignDataSource();
        dataSource.setDbName(dbName);
        return dataSource;
    }

    private static String getProperty(String key) {
        // Fetches the Environment bean on each call. An unset key yields null.
        return SpringContextHolder.getBean(Environment.class).getProperty(key);
    }
}
