/*
 * Saves resources as new patch versions and reads them back by coordinates through
 * ResourceVersionMapper on the master data source. save finds the highest patch already stored for
 * the same type, name, label, major and minor. It inserts the resource as the next patch and
 * returns the resulting coordinates.
 */
package com.garnedor.engine.rvm.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.garnedor.engine.rvm.dao.ResourceVersionMapper;
import com.garnedor.engine.rvm.model.Coordinates;
import com.garnedor.engine.rvm.model.VersionResource;
import com.garnedor.engine.rvm.model.VersionStrategy;
import com.garnedor.engine.rvm.service.ResourceVersionManageService;

import java.util.Date;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 资源版本管理 服务实现类
 */
@Service
@DS("master")
public class ResourceVersionManageServiceImpl implements ResourceVersionManageService {

    @Autowired
    private ResourceVersionMapper resourceVersionMapper;

    /**
     * synchronized makes the read of the highest patch and the insert a single step for this bean
     * within one JVM. Other processes writing the same table are not covered.
     */
    @Override
    public synchronized Coordinates save(VersionResource resource, VersionStrategy strategy) {
        Integer maxPatch = resourceVersionMapper.selectMaxPatch(resource);
        // With no earlier version the patch is 1. For example, stored 1.0.1 and 1.0.2 make the new
        // row 1.0.3.
        resource.setPatch(maxPatch == null ? 1 : maxPatch + 1);
        // A fresh random key on every save, so saving the same object twice inserts two rows.
        resource.setId(UUID.randomUUID().toString().replace("-", ""));
        resource.setCreateTime(new Date());
        resourceVersionMapper.insert(resource);
        // Coordinates are copied from the resource after insert, so they carry the patch just
        // assigned.
        Coordinates coordinates = new Coordinates();
        coordinates.setType(resource.getType());
        coordinates.setName(resource.getName());
        coordinates.setLabel(resource.getLabel());
        coordinates.setMajor(resource.getMajor());
        coordinates.setMinor(resource.getMinor());
        coordinates.setPatch(resource.getPatch());
        return coordinates;
    }

    @Override
    public VersionResource get(Coordinates coordinates) {
        // Per the mapper contract, returns null when no row matches.
        return resourceVersionMapper.selectByCoordinates(coordinates);
    }
}
