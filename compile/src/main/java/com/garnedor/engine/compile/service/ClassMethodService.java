package com.garnedor.engine.compile.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.engine.compile.model.ClassMethod;

/**
 * <p>
 * 编译类方法 服务类
 * </p>
 */
public interface ClassMethodService extends IService<ClassMethod> {
}
