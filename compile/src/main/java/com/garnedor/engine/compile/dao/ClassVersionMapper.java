/*
 * MyBatis-Plus mapper for ClassVersion rows. Besides the inherited CRUD methods, it fetches
 * several class versions at once by their IDs, limited to one tenant.
 */
package com.garnedor.engine.compile.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.engine.compile.model.ClassVersion;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ClassVersionMapper extends BaseMapper<ClassVersion> {
    /**
     * 根据版本ID集合查询类版本
     * @param ids 版本ID集合
     * @param tenantId 租户ID
     * @return 类版本集合
     */
    List<ClassVersion> getListByIds(@Param("ids") List<String> ids, @Param("tenantId") String tenantId);
}
