/*
 * Thin static wrappers that return the current tenant and user identifiers straight from
 * LrTenantUtil, with no checks or defaults.
 */
package com.garnedor.engine.metadata.util;

import com.garnedor.engine.common.util.LrTenantUtil;

/**
 * 当前租户与用户标识
 */
public class IdAcquisitionUtil {

    public static String getCurrentTenantId() {
        return LrTenantUtil.getTenantId();
    }

    public static String getCurrentUserId() {
        return LrTenantUtil.getUserId();
    }
}
