package com.garnedor.engine.compile.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.engine.compile.model.ClassInfo;

/**
 * <p>
 * 编译类信息 服务类
 * </p>
 */
public interface ClassInfoService extends IService<ClassInfo> {

    /**
     * 更新类描述
     * @param classId 类ID
     * @param description 类描述
     */
    void updateClassDescription(String classId, String description);
}
