package com.garnedor.engine.common.util;

import com.garnedor.hussar.core.util.SpringContextHolder;

import org.springframework.core.env.Environment;

/**
 * 当前租户与用户：平台登录不在本工程中，取自配置 engine.tenant-id / engine.user-id
 */
public class LrTenantUtil {

    public static String getTenantId() {
        return getProperty("engine.tenant-id");
    }

    public static String getUserId() {
        return getProperty("engine.user-id");
    }

    private static String getProperty(String key) {
        return SpringContextHolder.getBean(Environment.class).getProperty(key);
    }
}
