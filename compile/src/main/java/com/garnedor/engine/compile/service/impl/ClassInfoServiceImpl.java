/*
 * MyBatis-Plus service for ClassInfo rows, pinned to the dynamic data source named master. On top
 * of the inherited CRUD, it offers an update that changes only the description.
 */
package com.garnedor.engine.compile.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.engine.compile.dao.ClassInfoMapper;
import com.garnedor.engine.compile.model.ClassInfo;
import com.garnedor.engine.compile.service.ClassInfoService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 编译类信息 服务实现类
 * </p>
 */
@Service
@DS("master")
public class ClassInfoServiceImpl extends ServiceImpl<ClassInfoMapper, ClassInfo> implements ClassInfoService {

    @Override
    public void updateClassDescription(String classId, String description) {
        // A fresh entity with only the key and description set. Under MyBatis-Plus's default
        // not-null field strategy, updateById skips null fields, so the other columns keep their
        // values.
        ClassInfo classInfo = new ClassInfo();
        classInfo.setClassId(classId);
        classInfo.setClassDescription(description);
        // The boolean result is dropped, so an unknown classId updates nothing and raises no
        // error.
        updateById(classInfo);
    }
}
