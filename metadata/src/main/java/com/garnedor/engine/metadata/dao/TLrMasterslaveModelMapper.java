package com.garnedor.engine.metadata.dao;

import com.garnedor.engine.metadata.model.TLrMasterslaveModel;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 主从建模模型
 */
public interface TLrMasterslaveModelMapper {
    /**
     * 查询模型列表（模型名称为模糊匹配）
     * @param tLrMasterslaveModel 查询条件，可为空
     * @return 模型集合
     */
    List<TLrMasterslaveModel> selectTLrMasterslaveModelList(TLrMasterslaveModel tLrMasterslaveModel);


    /**
     * 根据模型名称和租户查询模型（带模型ID时排除自身）
     * @param tLrMasterslaveModel 查询条件
     * @return 模型集合
     */
    List<TLrMasterslaveModel> selectTLrMasterslaveModelByModelName(TLrMasterslaveModel tLrMasterslaveModel);


    /**
     * 根据ID查询模型
     * @param modelId 模型ID
     * @return 模型
     */
    TLrMasterslaveModel selectTLrMasterslaveModelById(@Param("modelId") String modelId);


    /**
     * 新增模型
     * @param tLrMasterslaveModel 模型
     * @return 影响行数
     */
    int insertTLrMasterslaveModel(TLrMasterslaveModel tLrMasterslaveModel);


    /**
     * 修改模型
     * @param tLrMasterslaveModel 模型
     * @return 影响行数
     */
    int updateTLrMasterslaveModel(TLrMasterslaveModel tLrMasterslaveModel);
}
