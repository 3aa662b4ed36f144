package com.garnedor.engine.compile.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.engine.compile.dao.ClassMethodMapper;
import com.garnedor.engine.compile.model.ClassMethod;
import com.garnedor.engine.compile.service.ClassMethodService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 编译类方法 服务实现类
 * </p>
 */
@Service
@DS("master")
public class ClassMethodServiceImpl extends ServiceImpl<ClassMethodMapper, ClassMethod> implements ClassMethodService {
}
