package com.garnedor.engine.mysql.service;

import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.MasterSlaveColumnDefinedVO;
import com.garnedor.engine.metadata.model.MasterSlaveQueryColumnVO;
import com.garnedor.engine.metadata.model.TLrMasterslaveModel;

import java.util.List;

/**
 * MySQL 主从模型：模型维护及主从接口发布
 */
public interface IMysqlLrMasterSlaveModelService {

    /**
     * 查询主从模型列表（模型名模糊匹配）
     * @param tLrMasterslaveModel 查询条件
     * @return 主从模型及其关联关系
     * @throws EngineException 自定义异常
     */
    List<TLrMasterslaveModel> selectTLrMasterSlaveModelList(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException;

    /**
     * 按模型名查询主从模型
     * @param tLrMasterslaveModel 模型名
     * @return 主从模型及其关联关系
     */
    List<TLrMasterslaveModel> selectTLrMasterSlaveModelByModelName(TLrMasterslaveModel tLrMasterslaveModel);

    /**
     * 保存主从模型（同名则覆盖）
     * @param tLrMasterslaveModel 主从模型及关联关系
     * @return 是否成功
     * @throws EngineException 自定义异常
     */
    boolean insertTLrMasterSlaveModel(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException;

    /**
     * 修改主从模型
     * @param tLrMasterslaveModel 主从模型及关联关系
     * @return 是否成功
     * @throws EngineException 自定义异常
     */
    boolean updateTLrMasterSlaveModel(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException;

    /**
     * 主从配置（增删改）发布为接口
     * @param masterSlaveColumnDefinedVO 主从配置信息
     * @return 业务服务id
     * @throws EngineException 自定义异常
     */
    String saveMasterSlaveService(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO) throws EngineException;

    /**
     * 主从查询发布为接口
     * @param masterSlaveQueryColumnVO 主从查询配置信息
     * @return 业务服务id
     * @throws EngineException 自定义异常
     */
    String selectMasterSlaveService(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO) throws EngineException;

    /**
     * 校验模型名是否已被使用
     * @param tLrMasterslaveModel 模型名
     * @return "1" 已存在，"0" 不存在
     */
    String checkModelNameUnique(TLrMasterslaveModel tLrMasterslaveModel);
}
