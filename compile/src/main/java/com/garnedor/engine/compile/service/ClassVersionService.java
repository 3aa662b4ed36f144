package com.garnedor.engine.compile.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.engine.compile.model.ClassVersion;

/**
 * <p>
 * 编译类版本 服务类
 * </p>
 */
public interface ClassVersionService extends IService<ClassVersion> {
}
