/*
 * MyBatis-Plus mapper for ClassMethod rows. Besides the inherited CRUD methods, it fetches several
 * methods at once by their IDs, limited to one tenant.
 */
package com.garnedor.engine.compile.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.engine.compile.model.ClassMethod;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ClassMethodMapper extends BaseMapper<ClassMethod> {
    /**
     * 根据方法ID集合查询方法
     * @param ids 方法ID集合
     * @param tenantId 租户ID
     * @return 方法集合
     */
    List<ClassMethod> getListByIds(@Param("ids") List<String> ids, @Param("tenantId") String tenantId);
}
