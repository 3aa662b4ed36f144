package com.garnedor.engine.compile.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.engine.compile.dao.ClassVersionMapper;
import com.garnedor.engine.compile.model.ClassVersion;
import com.garnedor.engine.compile.service.ClassVersionService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 编译类版本 服务实现类
 * </p>
 */
@Service
@DS("master")
public class ClassVersionServiceImpl extends ServiceImpl<ClassVersionMapper, ClassVersion> implements ClassVersionService {
}
