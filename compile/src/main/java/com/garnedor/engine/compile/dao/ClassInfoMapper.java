package com.garnedor.engine.compile.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.engine.compile.model.ClassInfo;

import org.apache.ibatis.annotations.Param;

public interface ClassInfoMapper extends BaseMapper<ClassInfo> {
    /**
     * 根据完整类名查询类ID
     * @param classPath 完整类名
     * @param tenantId 租户ID
     * @return 类ID
     */
    String getClassIdByPath(@Param("classPath") String classPath, @Param("tenantId") String tenantId);
}
