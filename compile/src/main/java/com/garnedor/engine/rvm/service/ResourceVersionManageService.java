package com.garnedor.engine.rvm.service;

import com.garnedor.engine.rvm.model.Coordinates;
import com.garnedor.engine.rvm.model.VersionResource;
import com.garnedor.engine.rvm.model.VersionStrategy;

/**
 * 资源版本管理
 */
public interface ResourceVersionManageService {

    /**
     * 按版本策略保存资源的新版本
     * @param resource 资源
     * @param strategy 版本策略
     * @return 新版本坐标
     */
    Coordinates save(VersionResource resource, VersionStrategy strategy);

    /**
     * 按坐标获取资源
     * @param coordinates 坐标
     * @return 资源，不存在时为null
     */
    VersionResource get(Coordinates coordinates);
}
