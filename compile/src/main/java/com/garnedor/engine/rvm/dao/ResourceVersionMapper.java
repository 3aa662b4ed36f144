/*
 * MyBatis-Plus mapper for versioned resources. It adds the highest-patch query that
 * ResourceVersionManageServiceImpl.save uses to number new versions, and a lookup of one row by
 * full coordinates.
 */
package com.garnedor.engine.rvm.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.engine.rvm.model.Coordinates;
import com.garnedor.engine.rvm.model.VersionResource;

import org.apache.ibatis.annotations.Param;

public interface ResourceVersionMapper extends BaseMapper<VersionResource> {
    /**
     * 查询同一类型、名称、标签、主次版本下最大的补丁版本
     * @param resource 资源
     * @return 最大补丁版本，没有时为null
     */
    Integer selectMaxPatch(@Param("resource") VersionResource resource);

    /**
     * 根据坐标查询资源
     * @param coordinates 坐标
     * @return 资源
     */
    VersionResource selectByCoordinates(@Param("coordinates") Coordinates coordinates);
}
