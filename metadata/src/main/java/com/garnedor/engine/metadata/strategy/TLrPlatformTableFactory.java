/*
 * A registry of platform mappers grouped by name, with each group keyed by database type. The
 * constructor registers the one injected mapper under the platform database's type in three
 * groups. getMappers returns the live map for a group and creates an empty one for a group name it
 * has not seen.
 */
package com.garnedor.engine.metadata.strategy;

import com.garnedor.engine.metadata.dao.TLrPlatformTableMapper;
import com.garnedor.engine.metadata.service.DynamicDataSourceService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 平台库批量写入Mapper工厂：按分组取得以平台库类型为键的Mapper
 */
@Component
public class TLrPlatformTableFactory {

    /**
     * Static, so registrations are shared by every instance and outlive the bean; concurrent maps
     * allow lookups while other threads register.
     */
    private static final Map<String, Map<String, TLrPlatformTableMapper>> GROUPS = new ConcurrentHashMap<>();

    /**
     * 以平台库类型登记平台库Mapper
     * @param platformTableMapper 平台库Mapper
     * @param dynamicDataSourceService 数据源服务（提供平台库类型）
     */
    public TLrPlatformTableFactory(TLrPlatformTableMapper platformTableMapper, DynamicDataSourceService dynamicDataSourceService) {
        String datasourceType = dynamicDataSourceService.getDatasourceType();
        getMappers("metadataDetail").put(datasourceType, platformTableMapper);
        getMappers("dataServiceAutoConfig").put(datasourceType, platformTableMapper);
        getMappers("relationship").put(datasourceType, platformTableMapper);
    }

    /**
     * 取得分组的Mapper（返回的Map随登记更新）
     * @param group 分组
     * @return 平台库类型与Mapper的映射
     */
    public static Map<String, TLrPlatformTableMapper> getMappers(String group) {
        return GROUPS.computeIfAbsent(group, k -> new ConcurrentHashMap<>());
    }
}
