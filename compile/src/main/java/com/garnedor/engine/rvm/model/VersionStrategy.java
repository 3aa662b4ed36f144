package com.garnedor.engine.rvm.model;

/**
 * 版本策略
 */
public enum VersionStrategy {
    /**
     * 补丁版本递增
     */
    PATCH
}
