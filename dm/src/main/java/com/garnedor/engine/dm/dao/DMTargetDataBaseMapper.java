package com.garnedor.engine.dm.dao;

import com.garnedor.engine.oracle.dao.OracleTargetDataBaseMapper;

import org.apache.ibatis.annotations.Param;

/**
 * 达梦目标库：语句同 Oracle，另按约束名删除主键
 */
public interface DMTargetDataBaseMapper extends OracleTargetDataBaseMapper {

    /**
     * 取主键约束名
     * @param tableName 表名
     * @return 主键约束名
     */
    String getPrimaryKey(@Param("tableName") String tableName);

    /**
     * 按约束名删除主键
     * @param tableName 表名
     * @param keyName 主键约束名
     */
    void dropPrimaryKey(@Param("tableName") String tableName, @Param("keyName") String keyName);
}
