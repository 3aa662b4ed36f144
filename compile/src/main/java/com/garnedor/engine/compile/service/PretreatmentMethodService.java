package com.garnedor.engine.compile.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.engine.compile.model.PretreatmentMethod;

/**
 * <p>
 * 预处理方法 服务类
 * </p>
 */
public interface PretreatmentMethodService extends IService<PretreatmentMethod> {
}
