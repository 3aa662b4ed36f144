/*
 * MyBatis-Plus mapper that gives PretreatmentMethod rows only the inherited generic CRUD methods.
 */
package com.garnedor.engine.compile.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.engine.compile.model.PretreatmentMethod;

public interface PretreatmentMethodMapper extends BaseMapper<PretreatmentMethod> {
}
