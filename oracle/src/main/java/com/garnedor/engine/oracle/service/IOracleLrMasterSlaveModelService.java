package com.garnedor.engine.oracle.service;

import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.MasterSlaveColumnDefinedVO;
import com.garnedor.engine.metadata.model.MasterSlaveQueryColumnVO;
import com.garnedor.engine.metadata.model.TLrMasterslaveModel;

import java.util.List;

/**
 * Master-slave model records and configuration. saveMasterSlaveService, selectMasterSlaveService
 * and checkModelNameUnique return a String, not a boolean, so callers read the outcome from that
 * text. checkModelNameUnique is the only method that declares no EngineException.
 */
public interface IOracleLrMasterSlaveModelService {

    /**
     * 查询主从模型表列表
     * @param tLrMasterslaveModel 要查询的主从模型表
     * @return 主从模型表集合
     */
    List<TLrMasterslaveModel> selectTLrMasterSlaveModelList(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException;


    /**
     * 根据模型表名查询主从模型表列表
     * @param tLrMasterslaveModel 要查询的模型表
     * @return 主从模型表集合
     */
    List<TLrMasterslaveModel> selectTLrMasterSlaveModelByModelName(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException;


    /**
     * 保存主从模型表
     * @param tLrMasterslaveModel 要保存的主从模型信息
     * @return 保存成功标识
     */
    boolean insertTLrMasterSlaveModel(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException;


    /**
     *  修改主从模型表
     * @param tLrMasterslaveModel 要修改的主从模型信息
     * @return 修改成功标识
     */
    boolean updateTLrMasterSlaveModel(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException;


    /**
     * 主从配置保存数据库
     * @param masterSlaveColumnDefinedVO 主从配置信息
     * @return 执行情况
     */
    String saveMasterSlaveService(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO) throws EngineException;


    /**
     * 主从表查询数据库
     * @param masterSlaveQueryColumnVO 主从配置查询信息
     * @return 主从表查询结果
     */
    String selectMasterSlaveService(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO) throws EngineException;



    /**
     * 验证主从模型名称是否唯一
     * @param tLrMasterslaveModel 主从配置查询信息
     * @return 是否唯一
     */
    String checkModelNameUnique(TLrMasterslaveModel tLrMasterslaveModel);
}
