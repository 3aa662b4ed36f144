package com.garnedor.engine.compile.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.engine.compile.dao.PretreatmentMethodMapper;
import com.garnedor.engine.compile.model.PretreatmentMethod;
import com.garnedor.engine.compile.service.PretreatmentMethodService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 预处理方法 服务实现类
 * </p>
 */
@Service
@DS("master")
public class PretreatmentMethodServiceImpl extends ServiceImpl<PretreatmentMethodMapper, PretreatmentMethod> implements PretreatmentMethodService {
}
