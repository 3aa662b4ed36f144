/*
 * Manages master-slave table models and turns them into published data services whose SQL is built
 * here as text. Model listing and lookup attach each model's relationship rows. Insert and update
 * check that the master and slave tables belong to the current tenant and share one datasource,
 * then delete and reinsert the relationship rows through a mapper picked by datasource type.
 * saveMasterSlaveService and selectMasterSlaveService create one data-service configuration row
 * per generated statement, store its input/output auto-config rows and its SQL row, then register
 * a service, ordered service-detail rows and an implements row with a URL, and sync the interface
 * cache. Order matters: the master statement is built first because it fills the alias map that
 * the slave statements read.
 */
package com.garnedor.engine.mysql.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.dynamic.datasource.annotation.DS;
import com.google.common.base.CaseFormat;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garnedor.engine.metadata.constant.LRConstants;
import com.garnedor.engine.metadata.dao.TLrDataServiceSqlMapper;
import com.garnedor.engine.metadata.dao.TLrDataserviceConfigrationTableMapper;
import com.garnedor.engine.metadata.dao.TLrDatasourceTableMapper;
import com.garnedor.engine.metadata.dao.TLrImplementsMapper;
import com.garnedor.engine.metadata.dao.TLrMasterslaveModelMapper;
import com.garnedor.engine.metadata.dao.TLrMetadataDetailMapper;
import com.garnedor.engine.metadata.dao.TLrMetadataManageTableMapper;
import com.garnedor.engine.metadata.dao.TLrPlatformTableMapper;
import com.garnedor.engine.metadata.dao.TLrServiceDetailMapper;
import com.garnedor.engine.metadata.dao.TLrServiceTableMapper;
import com.garnedor.engine.metadata.dao.TLrTableRelationshipMapper;
import com.garnedor.engine.metadata.enums.ConnectEnum;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.enums.MapperTypeEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.ColumnNameDefinedVO;
import com.garnedor.engine.metadata.model.ConstraintionVO;
import com.garnedor.engine.metadata.model.InputColumnVO;
import com.garnedor.engine.metadata.model.MasterSlaveColumnDefinedVO;
import com.garnedor.engine.metadata.model.MasterSlaveQueryColumnVO;
import com.garnedor.engine.metadata.model.OutputColumnVO;
import com.garnedor.engine.metadata.model.SlaveMultiOutputColumnVO;
import com.garnedor.engine.metadata.model.TLrDataServiceSql;
import com.garnedor.engine.metadata.model.TLrDataserviceAutoConfig;
import com.garnedor.engine.metadata.model.TLrDataserviceConfigurationTable;
import com.garnedor.engine.metadata.model.TLrDatasourceTable;
import com.garnedor.engine.metadata.model.TLrImplements;
import com.garnedor.engine.metadata.model.TLrMasterslaveModel;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrServiceDetailTable;
import com.garnedor.engine.metadata.model.TLrServiceTable;
import com.garnedor.engine.metadata.model.TLrTableRelationship;
import com.garnedor.engine.metadata.service.DynamicDataSourceService;
import com.garnedor.engine.metadata.strategy.TLrPlatformTableFactory;
import com.garnedor.engine.metadata.util.DateUtils;
import com.garnedor.engine.metadata.util.IdAcquisitionUtil;
import com.garnedor.engine.metadata.util.IdGenerateUtils;
import com.garnedor.engine.mysql.service.IMysqlLrMasterSlaveModelService;
import com.garnedor.engine.mysql.util.MysqlQueryConditionUtil;
import com.garnedor.engine.oracle.service.impl.OracleLrCacheSyncServiceImpl;
import com.garnedor.engine.oracle.service.impl.OracleLrMetadataManageTableServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 *  主从模型
 *
 */
@Service
@DS("master")
public class MysqlLrMasterSlaveModelServiceImpl implements IMysqlLrMasterSlaveModelService {

    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(MysqlLrMasterSlaveModelServiceImpl.class);

    /**
     *主从关联类型
     */
    public static final Long MASTER_SLAVE_RELATION_ASSOCIATION = 1L;
    /**
     * Any relation type other than MASTER_SLAVE_RELATION_ASSOCIATION is handled as a collection in
     * insertSelectDataServiceTable, where each slave listed in the request gets its own separate
     * query instead of being joined into the master query.
     */
    public static final Long MASTER_SLAVE_RELATION_COLLECTION = 2L;

    /**
     * 主从结果类型
     */
    public static final Byte MASTER_SLAVE_RESULT_TYPE_SINGLE = (byte) 0;
    /**
     * A result type equal to this constant turns on the pagination settings in
     * insetDataServiceConfiguration; MASTER_SLAVE_RESULT_TYPE_SINGLE instead makes the 1:n
     * builders bind the slave query to the first input column's alias.
     */
    public static final Byte MASTER_SLAVE_RESULT_TYPE_MULTIPLE = (byte) 1;


    @Autowired
    private TLrMasterslaveModelMapper tLrMasterslaveModelMapper;

    /**
     * Source of the relationship rows that link a model's master columns to slave columns; every
     * SQL builder in this class reads its join and key pairs from these rows.
     */
    @Autowired
    private TLrTableRelationshipMapper relationshipMapper;

    @Autowired
    private TLrMetadataManageTableMapper tLrMetadataManageTableMapper;

    @Autowired
    private TLrDatasourceTableMapper tLrDatasourceTableMapper;

    @Autowired
    private TLrDataserviceConfigrationTableMapper tLrDataserviceConfigrationTableMapper;

    @Autowired
    private TLrDataServiceSqlMapper tLrDataServiceSqlMapper;

    @Autowired
    private TLrMetadataDetailMapper metadataDetailMapper;

    @Autowired
    private TLrServiceTableMapper tLrServiceTableMapper;

    @Autowired
    private TLrServiceDetailMapper serviceDetailMapper;

    @Autowired
    private TLrImplementsMapper implementsMapper;

    /**
     * Called once per published service with "ADD" and the new service id, after every
     * configuration row for that service has been inserted.
     */
    @Autowired
    private OracleLrCacheSyncServiceImpl oracleLrCacheSyncService;

    /**
     * getDatasourceType() supplies the key used to choose a platform-specific mapper from
     * TLrPlatformTableFactory for the batch inserts.
     */
    @Autowired
    private DynamicDataSourceService dynamicDataSourceService;

    /**
     * checkSqlParts is run on each incoming request before any of its table or column names are
     * concatenated into SQL text.
     */
    @Autowired
    private OracleLrMetadataManageTableServiceImpl oracleLrMetadataManageTableService;

    /**
     * 主从模型查询
     *
     * @param tLrMasterslaveModel
     * @return List<TLrMasterslaveModel>
     * @throws EngineException
     */
    @Override
    public List<TLrMasterslaveModel> selectTLrMasterSlaveModelList(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException {
        // A non-blank name is wrapped in % on both sides for a fuzzy match, so "order" becomes
        // "%order%"; the caller's object is changed in place, and a name made only of spaces is
        // left as it is.
        if(null != tLrMasterslaveModel
                && null != tLrMasterslaveModel.getModelName()
                && !"".equals(tLrMasterslaveModel.getModelName().trim())){
            tLrMasterslaveModel.setModelName("%" + tLrMasterslaveModel.getModelName() + "%");
        }
        // The tenant is added only when a filter object is given; a null filter goes to the mapper
        // unchanged.
        if(tLrMasterslaveModel!=null){
            tLrMasterslaveModel.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        }
        List<TLrMasterslaveModel> modelList = tLrMasterslaveModelMapper.selectTLrMasterslaveModelList(tLrMasterslaveModel);
        // A null or empty result is returned as is, so the caller may get null back.
        if (CollectionUtils.isEmpty(modelList )) {
            return modelList;
        }
        // Each model costs one extra relationship query, filtered by model id and the current
        // tenant, and the rows are attached through setRelationlist.
        for (TLrMasterslaveModel model : modelList) {
            TLrTableRelationship shipQuery = new TLrTableRelationship();
            shipQuery.setModelId(model.getModelId());
            shipQuery.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
            List<TLrTableRelationship> relationshipList = relationshipMapper.selectTLrTableRelationshipList(shipQuery);
            model.setRelationlist(relationshipList);
        }
        return modelList;
    }

    /**
     * @param tLrMasterslaveModel 主从模型
     * @return
     */
    @Override
    public List<TLrMasterslaveModel> selectTLrMasterSlaveModelByModelName(TLrMasterslaveModel tLrMasterslaveModel) {
        // Unlike the list method, the name is not wrapped in %, and the argument must not be null
        // because the tenant is set on it without a check.
        tLrMasterslaveModel.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        List<TLrMasterslaveModel> modelList = tLrMasterslaveModelMapper.selectTLrMasterslaveModelByModelName(tLrMasterslaveModel);
        if (CollectionUtils.isEmpty(modelList )) {
            return modelList;
        }
        for (TLrMasterslaveModel model : modelList) {
            TLrTableRelationship shipQuery = new TLrTableRelationship();
            shipQuery.setModelId(model.getModelId());
            shipQuery.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
            List<TLrTableRelationship> relationshipList = relationshipMapper.selectTLrTableRelationshipList(shipQuery);
            model.setRelationlist(relationshipList);
        }
        return modelList;
    }

    /**
     * 主从模型新增
     * @param tLrMasterslaveModel 主从模型
     * @return 结果
     */

    @Override
    @Transactional(rollbackFor = EngineException.class)
    public boolean insertTLrMasterSlaveModel(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException {
        // Runs in one transaction that rolls back on EngineException, so a bad slave table found
        // later in the loop also undoes the model update or insert and the relationship delete.
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        String userId = IdAcquisitionUtil.getCurrentUserId();
        //获取主表元数据信息
        TLrMetadataManageTable masterTable = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(
                tLrMasterslaveModel.getMasterTableid());
        //检查表是否存在
        if (Objects.isNull(masterTable)) {
            // The message shows the table name from the request, while the lookup used the table
            // id.
            int code = EngineExceptionEnum.TABLE_NOT_EXIST.getCode();
            String message = EngineExceptionEnum.TABLE_NOT_EXIST.getMessage() + ": "
                    + tLrMasterslaveModel.getMasterTablename();
            throw new EngineException(code, message);
        }
        //操作主表
        if (!tenantId.equalsIgnoreCase(masterTable.getTenantId())) {
            int code = EngineExceptionEnum.OPERATION_TABLE_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_TABLE_FAILED.getMessage() + ": "
                    + tLrMasterslaveModel.getMasterTablename();
            throw new EngineException(code, message);
        }
        //判断主从模型是否存在，存在则修改，不存在则新增
        tLrMasterslaveModel.setTenantId(tenantId);
        // Works as an upsert by name: if the tenant already has a model with this name, the first
        // match's id is reused and that row is updated instead of a second model being created.
        List<TLrMasterslaveModel> masterSlaveModelList = tLrMasterslaveModelMapper.selectTLrMasterslaveModelByModelName(tLrMasterslaveModel);
        String modelId;
        if(!CollectionUtils.isEmpty(masterSlaveModelList)){
            //获取主从模型的id
            modelId = masterSlaveModelList.get(0).getModelId();
            tLrMasterslaveModel.setModelId(modelId);
            //主从模型已存在，进行更新操作
            tLrMasterslaveModel.setUpdateTime(DateUtils.getNowDate());
            tLrMasterslaveModel.setUpdateByUserid(userId);
            tLrMasterslaveModel.setStatus(1);
            tLrMasterslaveModelMapper.updateTLrMasterslaveModel(tLrMasterslaveModel);
            //主从模型关联关系更新，首先删除原有的关联关系，然后进行添加操作
            relationshipMapper.deleteRelationShipByModelid(modelId);
        }else{
            //主从模型不存在，新增操作
            tLrMasterslaveModel.setCreateTime(DateUtils.getNowDate());
            // A new model gets a freshly generated id, and the same id is written into every
            // relationship row below.
            modelId = String.valueOf(IdGenerateUtils.getId());
            tLrMasterslaveModel.setModelId(modelId);
            tLrMasterslaveModel.setUserId(userId);
            tLrMasterslaveModel.setStatus(1);
            tLrMasterslaveModelMapper.insertTLrMasterslaveModel(tLrMasterslaveModel);
        }
        //添加主从模型与表的关联关系
        List<TLrTableRelationship> relationList = tLrMasterslaveModel.getRelationlist();
        // Each relationship object from the request is checked and then filled in place; the same
        // list object is passed to the batch insert afterwards.
        for (TLrTableRelationship relationship : relationList) {
            TLrMetadataManageTable slaveTable = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(
                    relationship.getSlaveTableId());
            //检查表是否存在
            if (Objects.isNull(slaveTable)) {
                int code = EngineExceptionEnum.TABLE_NOT_EXIST.getCode();
                String message = EngineExceptionEnum.TABLE_NOT_EXIST.getMessage() + ": "
                        + relationship.getSlaveTableId();
                throw new EngineException(code, message);
            }
            //操作从表
            if (!tenantId.equalsIgnoreCase(slaveTable.getTenantId())) {
                int code = EngineExceptionEnum.OPERATION_TABLE_FAILED.getCode();
                String message = EngineExceptionEnum.OPERATION_TABLE_FAILED.getMessage() + ": "
                        + relationship.getSlaveTableId();
                throw new EngineException(code, message);
            }
            //判断主表和从表关联表是否属于同一个数据源库
            if (!slaveTable.getDatasourceId().equals(masterTable.getDatasourceId())) {
                throw new EngineException(EngineExceptionEnum.MASTER_SLAVE_NOT_SAME_DATASOURCE);
            }
            // Every relationship row gets a new id, even on the update path, because the old rows
            // were deleted above.
            relationship.setId(String.valueOf(IdGenerateUtils.getId()));
            relationship.setModelId(modelId);
            relationship.setCreateTime(DateUtils.getNowDate());
            relationship.setUserId(userId);
            relationship.setStatus(1);
            relationship.setTenantId(tenantId);
        }
        String dsType = dynamicDataSourceService.getDatasourceType();
        // The factory map is keyed by datasource type, so the batch insert goes through the mapper
        // for the current platform.
        Map<String, TLrPlatformTableMapper> mapperMap = TLrPlatformTableFactory.getMappers("relationship");
        int row = mapperMap.get(dsType).batchInsertTLrTableRelationship(relationList);
        // The boolean reflects only the relationship insert count; the model write above does not
        // affect it.
        return row > 0;
    }

    /**
     * 主从模型修改
     *
     * @param tLrMasterslaveModel 主从模型
     * @return 结果
     */
    @Override
    @Transactional(rollbackFor = EngineException.class)
    public boolean updateTLrMasterSlaveModel(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException {
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        // Unlike insert, update needs an existing model id and does not fall back to name
        // matching.
        TLrMasterslaveModel masterSlaveModel = tLrMasterslaveModelMapper.selectTLrMasterslaveModelById(tLrMasterslaveModel.getModelId());
        if (Objects.isNull(masterSlaveModel)) {
            int code = EngineExceptionEnum.MASTER_SLAVE_NOT_EXIST.getCode();
            String message = EngineExceptionEnum.MASTER_SLAVE_NOT_EXIST.getMessage() + ": "
                    + tLrMasterslaveModel.getModelId();
            throw new EngineException(code, message);
        }
        // A model owned by another tenant is rejected before its master table is checked.
        if (!tenantId.equalsIgnoreCase(masterSlaveModel.getTenantId())) {
            int code = EngineExceptionEnum.OPERATION_MASTER_SLAVE_MODEL_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_MASTER_SLAVE_MODEL_FAILED.getMessage() + ": "
                    + tLrMasterslaveModel.getModelId();
            throw new EngineException(code, message);
        }
        //校验主表
        TLrMetadataManageTable masterTable = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(
                tLrMasterslaveModel.getMasterTableid());
        //检查表是否存在
        if (Objects.isNull(masterTable)) {
            int code = EngineExceptionEnum.TABLE_NOT_EXIST.getCode();
            String message = EngineExceptionEnum.TABLE_NOT_EXIST.getMessage() + ": "
                    + tLrMasterslaveModel.getMasterTablename();
            throw new EngineException(code, message);
        }
        //操作主表
        if (!tenantId.equalsIgnoreCase(masterTable.getTenantId())) {
            int code = EngineExceptionEnum.OPERATION_TABLE_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_TABLE_FAILED.getMessage() + ": "
                    + tLrMasterslaveModel.getMasterTablename();
            throw new EngineException(code, message);
        }
        // checkModelNameUnique sets the current tenant on the passed model and returns "1"
        // whenever the name lookup returns any row; that result rejects the update.
        String key = checkModelNameUnique(tLrMasterslaveModel);
        if("1".equals(key)){
            throw new EngineException(EngineExceptionEnum.DUPLICATE_MODEL_NAME);
        }
        tLrMasterslaveModel.setUpdateTime(DateUtils.getNowDate());
        tLrMasterslaveModel.setUpdateByUserid(IdAcquisitionUtil.getCurrentUserId());
        // Status is reset to 1 on every update, the same as on insert.
        tLrMasterslaveModel.setStatus(1);
        //主从模型更新
        tLrMasterslaveModelMapper.updateTLrMasterslaveModel(tLrMasterslaveModel);
        //主从模型关联关系更新，首先删除原有的关联关系，然后进行添加操作
        relationshipMapper.deleteRelationShipByModelid(tLrMasterslaveModel.getModelId());
        //添加主从模型与表的关联关系
        List<TLrTableRelationship> relationList = tLrMasterslaveModel.getRelationlist();
        // Same validation and fill-in as in insertTLrMasterSlaveModel, but the model id comes from
        // the request and the user id is fetched again for each row.
        for (TLrTableRelationship relationship : relationList) {
            TLrMetadataManageTable slaveTable = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(
                    relationship.getSlaveTableId());
            //检查表是否存在
            if (Objects.isNull(slaveTable)) {
                int code = EngineExceptionEnum.TABLE_NOT_EXIST.getCode();
                String message = EngineExceptionEnum.TABLE_NOT_EXIST.getMessage() + ": "
                        + relationship.getSlaveTableId();
                throw new EngineException(code, message);
            }
            //操作从表
            if (!tenantId.equalsIgnoreCase(slaveTable.getTenantId())) {
                int code = EngineExceptionEnum.OPERATION_TABLE_FAILED.getCode();
                String message = EngineExceptionEnum.OPERATION_TABLE_FAILED.getMessage() + ": "
                        + relationship.getSlaveTableId();
                throw new EngineException(code, message);
            }
            //判断主表和从表关联表是否属于同一个数据源库
            if (!slaveTable.getDatasourceId().equals(masterTable.getDatasourceId())) {
                throw new EngineException(EngineExceptionEnum.MASTER_SLAVE_NOT_SAME_DATASOURCE);
            }
            relationship.setId(String.valueOf(IdGenerateUtils.getId()));
            relationship.setModelId(tLrMasterslaveModel.getModelId());
            relationship.setCreateTime(DateUtils.getNowDate());
            relationship.setUserId(IdAcquisitionUtil.getCurrentUserId());
            relationship.setStatus(1);
            relationship.setTenantId(tenantId);
        }
        // The replacement relationship rows go through the platform mapper chosen by the current
        // datasource type.
        String dsType = dynamicDataSourceService.getDatasourceType();
        Map<String, TLrPlatformTableMapper> mapperMap = TLrPlatformTableFactory.getMappers("relationship");
        int row = mapperMap.get(dsType).batchInsertTLrTableRelationship(relationList);
        return row > 0;
    }

    /**
     *  主从增删改数据服务配置
     * @param masterSlaveColumnDefinedVO
     * @return
     */
    @Override
    public String saveMasterSlaveService(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO) throws EngineException {
        logger.info("=========================主从增删改方法配置请求参数：{}", JSONObject.toJSONString(masterSlaveColumnDefinedVO));
        //拼入SQL的表名、列名只接受所涉表元数据中的名称
        oracleLrMetadataManageTableService.checkSqlParts(masterSlaveColumnDefinedVO);
        //获取主表基础信息
        TLrMetadataManageTable baseInfo = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(masterSlaveColumnDefinedVO.getTableId());
        //获取数据源信息
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(baseInfo.getDatasourceId());
        if (Objects.isNull(datasourceTable)) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        //校验数据源权限
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            int code = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage()
                    + datasourceTable.getDatasourceName();
            throw new EngineException(code, message);
        }
        // insertDataServiceTable fills this list in creation order, and insertServiceAndImp later
        // turns that order into treeSort values 1, 2, 3 and so on.
        List<TLrDataserviceConfigurationTable> dataServiceList = Lists.newArrayList();
        String dsType = dynamicDataSourceService.getDatasourceType();
        insertDataServiceTable(dataServiceList,baseInfo,masterSlaveColumnDefinedVO,datasourceTable,dsType);
        TLrImplements lrImplements = insertServiceAndImp(masterSlaveColumnDefinedVO,dataServiceList);
        //同步缓存
        oracleLrCacheSyncService.syncInterfaceCache("ADD",lrImplements.getServiceId());
        return lrImplements.getServiceId();
    }


    /**
     * 主从查询
     *
     * @param masterSlaveQueryColumnVO
     * @return
     */
    @Override
    public String selectMasterSlaveService(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO) throws EngineException {
        logger.info("=========================主从查询方法配置请求参数：{}", JSONObject.toJSONString(masterSlaveQueryColumnVO));
        //拼入SQL的标识符、关键字只接受已知取值
        oracleLrMetadataManageTableService.checkSqlParts(masterSlaveQueryColumnVO);
        //先根据id查出主从模型
        TLrMasterslaveModel masterSlaveModel = tLrMasterslaveModelMapper.selectTLrMasterslaveModelById(masterSlaveQueryColumnVO.getModelId());
        //获取主表基础信息
        TLrMetadataManageTable baseInfo = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById
                (masterSlaveModel.getMasterTableid());
        //获取数据源信息
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId
                (baseInfo.getDatasourceId());
        if (Objects.isNull(datasourceTable)) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        //校验数据源权限
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            int code = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage()
                    + datasourceTable.getDatasourceName();
            throw new EngineException(code, message);
        }
        List<TLrDataserviceConfigurationTable> dataServiceList = Lists.newArrayList();
        String dsType = dynamicDataSourceService.getDatasourceType();
        // Builds and stores every query data service first; insertSelectServiceAndImp then links
        // them under one service and publishes it.
        insertSelectDataServiceTable(dataServiceList,baseInfo,masterSlaveQueryColumnVO,dsType);
        TLrImplements lrImplements = insertSelectServiceAndImp(masterSlaveQueryColumnVO,dataServiceList);
        //同步缓存
        oracleLrCacheSyncService.syncInterfaceCache("ADD",lrImplements.getServiceId());
        return lrImplements.getServiceId();
    }

    /**
     * 主从查询服务应用发布
     *
     * @param masterSlaveQueryColumnVO
     * @param dataServiceList
     * @return
     */
    private TLrImplements insertSelectServiceAndImp(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO, List<TLrDataserviceConfigurationTable> dataServiceList) {
        String userId = IdAcquisitionUtil.getCurrentUserId();
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        //首先保存服务表
        String serviceId = String.valueOf(IdGenerateUtils.getId());
        String nameFlag = masterSlaveQueryColumnVO.getMapperType() + serviceId + System.currentTimeMillis();
        TLrServiceTable serviceTable = new TLrServiceTable();
        serviceTable.setServiceId(serviceId);
        serviceTable.setServiceName(nameFlag);
        serviceTable.setServiceVersion(1L);
        serviceTable.setServiceChname(nameFlag);
        serviceTable.setServiceType("00");
        serviceTable.setServiceStatuts(LRConstants.service_statuts_release);
        serviceTable.setStatus(1);
        serviceTable.setUserId(userId);
        serviceTable.setCreateTime(DateUtils.getNowDate());
        serviceTable.setTenantId(tenantId);
        serviceTable.setRemark("主从表管理业务服务:" + getRemarkDetail(masterSlaveQueryColumnVO.getMapperType()));
        serviceTable.setRsv1("masterSlave");
        tLrServiceTableMapper.insertTLrServiceTable(serviceTable);
        //将服务和数据服务关联
        for(int i = 0; i < dataServiceList.size(); i++) {
            TLrServiceDetailTable serviceDetailTable = new TLrServiceDetailTable();
            serviceDetailTable.setDetailId(String.valueOf(IdGenerateUtils.getId()));
            serviceDetailTable.setServiceId(serviceId);
            serviceDetailTable.setDataserviceId(dataServiceList.get(i).getDataserviceId());
            serviceDetailTable.setTreeSort((byte)(i + 1));
            serviceDetailTable.setSortNumber(1);
            serviceDetailTable.setStatus(1);
            serviceDetailTable.setUserId(userId);
            serviceDetailTable.setCreateTime(DateUtils.getNowDate());
            serviceDetailTable.setTenantId(tenantId);
            serviceDetailMapper.insertTlrServiceDeatilTable(serviceDetailTable);
        }
        //发布应用服务
        String url = masterSlaveQueryColumnVO.getMapperType() + serviceId + System.currentTimeMillis();
        TLrImplements lrImplements = new TLrImplements();
        lrImplements.setId(String.valueOf(IdGenerateUtils.getId()));
        lrImplements.setImpFlag(nameFlag);
        lrImplements.setImpName(nameFlag);
        lrImplements.setServiceId(serviceId);
        lrImplements.setUrl("/T_LR/masterSlave/" + url);
        //删除方式请求类型为get
        if(masterSlaveQueryColumnVO.getMapperType().contains("DELETE")){
            lrImplements.setRequestType("GET");
        }else{
            lrImplements.setRequestType("POST");
        }
        lrImplements.setImpVersion(1L);
        lrImplements.setImpStatus(1);
        lrImplements.setStatus(1);
        lrImplements.setUserId(userId);
        lrImplements.setCreateTime(DateUtils.getNowDate());
        lrImplements.setTenantId(tenantId);
        lrImplements.setVersion(1L);
        lrImplements.setReleaseSource(3);
        // getRemarkDetail returns null for mapper types it does not list, such as PROCESELECT, and
        // string concatenation then writes "null" into the remark.
        lrImplements.setRemark("主从表管理发布接口:" + getRemarkDetail(masterSlaveQueryColumnVO.getMapperType()));
        lrImplements.setRsv1("masterSlave");
        implementsMapper.insertTLrImplements(lrImplements);
        return lrImplements;
    }

    /**
     * 主从查询数据服务配置数据表保存
     *
     * @param dataServiceList
     * @param baseInfo
     * @param masterSlaveQueryColumnVO
     */
    private void insertSelectDataServiceTable(List<TLrDataserviceConfigurationTable> dataServiceList, TLrMetadataManageTable baseInfo, MasterSlaveQueryColumnVO masterSlaveQueryColumnVO,String dsType) {
        //先根据id查出主从模型
        TLrMasterslaveModel masterSlaveModel = tLrMasterslaveModelMapper.selectTLrMasterslaveModelById(masterSlaveQueryColumnVO.getModelId());
        String masterSlaveModelName = masterSlaveModel.getModelName();
        List<TLrTableRelationship> relationshipList = relationshipMapper.selectTLrTableRelationshipListByModelId(masterSlaveQueryColumnVO.getModelId());
        // Both maps are keyed by table id and keep insertion order: tableIdFlag holds each table's
        // view flag and tableIdSql holds its view SQL. The first value seen for a table is kept,
        // and master tables are looked up only when not yet present.
        Map<String, Byte> tableIdFlag = Maps.newLinkedHashMap();
        Map<String, String> tableIdSql = Maps.newLinkedHashMap();
        for (TLrTableRelationship relationship : relationshipList) {
            String masterTableId = relationship.getMasterTableId();
            String slaveTableId = relationship.getSlaveTableId();
            TLrMetadataManageTable slaveMetadataManageTable = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(slaveTableId);
            if (!tableIdFlag.containsKey(masterTableId)) {
                TLrMetadataManageTable masterMetadataManageTable = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(masterTableId);
                tableIdFlag.put(masterTableId, masterMetadataManageTable.getViewFlag());
            }
            if (!tableIdSql.containsKey(masterTableId)) {
                TLrMetadataManageTable masterMetadataManageTable = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(masterTableId);
                tableIdSql.put(masterTableId, masterMetadataManageTable.getViewSql());
            }
            if (!tableIdFlag.containsKey(slaveTableId)) {
                tableIdFlag.put(slaveTableId, slaveMetadataManageTable.getViewFlag());
            }
            if (!tableIdSql.containsKey(slaveTableId)) {
                tableIdSql.put(slaveTableId, slaveMetadataManageTable.getViewSql());
            }
        }
        //根据关联关系类型和从表id分组
        Map<Long, Map<String, List<TLrTableRelationship>>> relationTypeMap = Maps.newLinkedHashMap();
        for (TLrTableRelationship relationship : relationshipList) {
            Long relationType = relationship.getRelationType();
            String slaveTableId = relationship.getSlaveTableId();
            Map<String, List<TLrTableRelationship>> slaveTableIdRelationMap;
            if (relationTypeMap.containsKey(relationType)) {
                slaveTableIdRelationMap = relationTypeMap.get(relationType);
            } else {
                slaveTableIdRelationMap = Maps.newLinkedHashMap();
                relationTypeMap.put(relationType, slaveTableIdRelationMap);
            }
            List<TLrTableRelationship> relationships;
            if (slaveTableIdRelationMap.containsKey(slaveTableId)) {
                relationships = slaveTableIdRelationMap.get(slaveTableId);
            } else {
                relationships = Lists.newArrayList();
                slaveTableIdRelationMap.put(slaveTableId, relationships);
            }
            relationships.add(relationship);
        }
        String mapperType = masterSlaveQueryColumnVO.getMapperType();
        //流程查询
        if (mapperType.equalsIgnoreCase(MapperTypeEnum.PROCESELECT.name())) {
            //主表
            if (!relationTypeMap.containsKey(MASTER_SLAVE_RELATION_ASSOCIATION)) {
                TLrDataserviceConfigurationTable oneInsertDataServiceVo = insetDataServiceConfiguration(masterSlaveQueryColumnVO,baseInfo,"");
                dataServiceList.add(oneInsertDataServiceVo);
                List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();
                String selectOneSql = getMasterProcessSelectSql(masterSlaveQueryColumnVO,oneInsertDataServiceVo,autoList);
                logger.info(" 主从表管理:主从查询,主从模型{}创建的主表sql======={}",masterSlaveModelName,selectOneSql);
                // The request's input columns are stored with the master and 1:1 queries so their
                // condition tree is saved with the SQL.
                insertDataServiceDetailAndSQL(dsType, autoList, oneInsertDataServiceVo.getDataserviceId(), selectOneSql, masterSlaveQueryColumnVO.getInputColumnVoList());
            }
            for (Map.Entry<Long, Map<String, List<TLrTableRelationship>>> entry : relationTypeMap.entrySet()) {
                Map<String, List<TLrTableRelationship>> tableIdRelationMap = entry.getValue();
                //主从单表类型
                if (MASTER_SLAVE_RELATION_ASSOCIATION.equals(entry.getKey())) {
                    TLrDataserviceConfigurationTable oneInsertDataServiceVo = insetDataServiceConfiguration(masterSlaveQueryColumnVO,baseInfo,"");
                    dataServiceList.add(oneInsertDataServiceVo);
                    List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();
                    String selectOneSql = getOneProcessSelectSql(tableIdRelationMap,masterSlaveQueryColumnVO,oneInsertDataServiceVo,autoList);
                    logger.info(" 主从表管理:主从1:1查询,主从模型{}创建的1:1的sql======={}",masterSlaveModelName,selectOneSql);
                    insertDataServiceDetailAndSQL(dsType, autoList, oneInsertDataServiceVo.getDataserviceId(), selectOneSql, masterSlaveQueryColumnVO.getInputColumnVoList());
                } else {
                    //主从集合类型
                    for(SlaveMultiOutputColumnVO slaveMultiOutputColumnVO : masterSlaveQueryColumnVO.getSlavemultioutputColumnVoList()){
                        //从表
                        String slaveTableId = slaveMultiOutputColumnVO.getSlaveTableId();
                        TLrDataserviceConfigurationTable multiInsertDataServiceVo = insetDataServiceConfiguration(masterSlaveQueryColumnVO,baseInfo,slaveTableId);
                        dataServiceList.add(multiInsertDataServiceVo);
                        List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();
                        String selectMultiSql = getMultiSelectSql(tableIdRelationMap,masterSlaveQueryColumnVO,multiInsertDataServiceVo,slaveMultiOutputColumnVO, autoList);
                        logger.info(" 主从表管理:主从1:n查询,从表{}创建的1:n的sql======={}",slaveMultiOutputColumnVO.getSlavetableName(),selectMultiSql);
                        // Slave 1:n queries are stored without input columns, so no condition tree
                        // is saved for them.
                        insertDataServiceDetailAndSQL(dsType, autoList, multiInsertDataServiceVo.getDataserviceId(), selectMultiSql, null);
                    }
                }
            }
        }

        //非流程查询
        else {
            //主表
            if(!relationTypeMap.containsKey(MASTER_SLAVE_RELATION_ASSOCIATION)) {
                TLrDataserviceConfigurationTable oneInsertDataServiceVo = insetDataServiceConfiguration(masterSlaveQueryColumnVO,baseInfo,"");
                dataServiceList.add(oneInsertDataServiceVo);
                List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();
                String selectOneSql;
                // Uses the master table of the first relationship, so at least one relationship
                // row is needed. The Byte flag is unboxed for the == 1 comparison, and a view
                // master is read through its stored SQL as a subquery.
                if(tableIdFlag.get(relationshipList.get(0).getMasterTableId())!=null&&tableIdFlag.get(relationshipList.get(0).getMasterTableId())==1){
                    selectOneSql = getViewMasterSelectSql(masterSlaveQueryColumnVO,oneInsertDataServiceVo,autoList,tableIdSql);
                }else {
                    selectOneSql = getMasterSelectSql(masterSlaveQueryColumnVO,oneInsertDataServiceVo,autoList);
                }
                logger.info(" 主从表管理:主从查询,主从模型{}创建的主表sql======={}",masterSlaveModelName,selectOneSql);
                insertDataServiceDetailAndSQL(dsType, autoList, oneInsertDataServiceVo.getDataserviceId(), selectOneSql, masterSlaveQueryColumnVO.getInputColumnVoList());
            }
            for (Map.Entry<Long, Map<String, List<TLrTableRelationship>>> entry : relationTypeMap.entrySet()) {
                Map<String, List<TLrTableRelationship>> tableIdRelationMap = entry.getValue();
                //主从单表类型
                if(MASTER_SLAVE_RELATION_ASSOCIATION.equals(entry.getKey())) {
                    TLrDataserviceConfigurationTable oneInsertDataServiceVo = insetDataServiceConfiguration(masterSlaveQueryColumnVO,baseInfo,"");
                    dataServiceList.add(oneInsertDataServiceVo);
                    List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();
                    String masterTableId = relationshipList.get(0).getMasterTableId();
                    // viewFlag becomes 1 as soon as any slave in this association group is marked
                    // as a view.
                    byte viewFlag = 0;
                    for(String slaveTableId : tableIdRelationMap.keySet()){
                        if(tableIdFlag.get(slaveTableId)!=null && tableIdFlag.get(slaveTableId)==1){
                            viewFlag = 1;
                            break;
                        }
                    }
                    String selectOneSql;
                    // The view-aware builder is used when the master is a view or any slave is,
                    // but only if the master's flag is non-null; with a null master flag the plain
                    // join builder is used whatever the slaves are.
                    if(tableIdFlag.get(masterTableId)!=null && (tableIdFlag.get(masterTableId)==1 || viewFlag ==1)){
                        selectOneSql = getOneViewSelectSql(tableIdRelationMap,masterSlaveQueryColumnVO,oneInsertDataServiceVo,autoList,tableIdFlag,tableIdSql);
                    }else {
                        selectOneSql = getOneSelectSql(tableIdRelationMap,masterSlaveQueryColumnVO,oneInsertDataServiceVo,autoList);
                    }
                    logger.info(" 主从表管理:主从1:1查询,主从模型{}创建的1:1的sql======={}",masterSlaveModelName,selectOneSql);
                    insertDataServiceDetailAndSQL(dsType, autoList, oneInsertDataServiceVo.getDataserviceId(), selectOneSql, masterSlaveQueryColumnVO.getInputColumnVoList());

                } else {
                    //主从集合类型
                    for(SlaveMultiOutputColumnVO slaveMultiOutputColumnVO : masterSlaveQueryColumnVO.getSlavemultioutputColumnVoList()){
                        //从表
                        String slaveTableId = slaveMultiOutputColumnVO.getSlaveTableId();
                        TLrDataserviceConfigurationTable multiInsertDataServiceVo = insetDataServiceConfiguration(masterSlaveQueryColumnVO,baseInfo,slaveTableId);
                        dataServiceList.add(multiInsertDataServiceVo);
                        List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();
                        String selectMultiSql;
                        // In the 1:n case only the slave's own view flag matters, because that
                        // query reads only the slave table.
                        if(tableIdFlag.get(slaveTableId)!=null && tableIdFlag.get(slaveTableId)==1){
                            selectMultiSql = getMultiViewSelectSql(tableIdRelationMap,masterSlaveQueryColumnVO,multiInsertDataServiceVo,slaveMultiOutputColumnVO, autoList,tableIdSql);
                        }else {
                            selectMultiSql = getMultiSelectSql(tableIdRelationMap,masterSlaveQueryColumnVO,multiInsertDataServiceVo,slaveMultiOutputColumnVO, autoList);
                        }
                        logger.info(" 主从表管理:主从1:n查询,从表{}创建的1:n的sql======={}",slaveMultiOutputColumnVO.getSlavetableName(),selectMultiSql);
                        insertDataServiceDetailAndSQL(dsType, autoList, multiInsertDataServiceVo.getDataserviceId(), selectMultiSql, null);
                    }
                }
            }
        }
    }

    /**
     * 1:1流程查询的sql
     * @param tableIdRelationMap
     * @param masterSlaveQueryColumnVO
     * @param dataServiceVo
     * @param autoList
     * @return
     */
    private String getOneProcessSelectSql(Map<String, List<TLrTableRelationship>> tableIdRelationMap, MasterSlaveQueryColumnVO masterSlaveQueryColumnVO, TLrDataserviceConfigurationTable dataServiceVo, List<TLrDataserviceAutoConfig> autoList) {
        // Builds a UNION ALL of two queries over the same business tables: the first finds tasks
        // the user is a candidate for or is assigned to, and the second finds finished task
        // history assigned to the user. The two select lists must line up column by column for
        // UNION ALL to work.
        StringBuilder outBuilder = new StringBuilder();
        StringBuilder outBuilderFirst = new StringBuilder();
        StringBuilder outBuilderSecond = new StringBuilder();

        outBuilder.append("SELECT");
        List<OutputColumnVO> masterOutputList = masterSlaveQueryColumnVO.getMasteroutputColumnVoList();
        // Collects the distinct tables among the master output columns (later ids win when a table
        // name repeats), which lets the business master table be told apart from the ACT_ tables.
        Map<String, String> outTable = masterOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getTableName, OutputColumnVO::getOutTableId, (key1, key2) -> key2));
        String masterTableId = null;
        String masterTableName = null;
        // The master is the table whose name is none of the four ACT_ table names; if several such
        // tables are present, the last one in the map's iteration order is used.
        for (Map.Entry<String, String> entry : outTable.entrySet()) {
            if (!"ACT_RU_TASK".equals(entry.getKey()) && !"ACT_RU_IDENTITYLINK".equals(entry.getKey())
                    && !"ACT_HI_PROCINST".equals(entry.getKey()) && !"ACT_HI_TASKINST".equals(entry.getKey())) {
                masterTableId = entry.getValue();
                masterTableName = entry.getKey();
            }
        }
        // Guava converts names to lower camel case, so "order_info" becomes "orderInfo" and
        // "ACT_RU_TASK" becomes "actRuTask"; the latter matches the fixed aliases in the join
        // strings below.
        String masterTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterTableName);
        List<OutputColumnVO> slaveSingleOutputList = masterSlaveQueryColumnVO.getSlavesingleoutputColumnVoList();

        Map<String, OutputColumnVO> outputColumnFirst = new HashMap<>();
        Map<String, OutputColumnVO> outputColumnSecond = new HashMap<>();

        // Each master output column gets an output auto-config row ("01"). ACT_RU_TASK and
        // ACT_RU_IDENTITYLINK columns go only into the first query, ACT_HI_TASKINST columns only
        // into the second, and every other column into the part shared by both queries.
        for (OutputColumnVO masterOutput : masterOutputList) {
            getOutAutoConfig(autoList,"01",masterOutput,dataServiceVo.getDataserviceId());
            String tableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterOutput.getTableName());
            if (null != masterOutput.getFunctionFlag() && !"".equals(masterOutput.getFunctionFlag().trim())) {
                if (!masterOutput.getTableName().equals("ACT_RU_TASK") && !masterOutput.getTableName().equals("ACT_RU_IDENTITYLINK")) {
                    if (masterOutput.getTableName().equals("ACT_HI_TASKINST")) {
                        outputColumnSecond.put(masterOutput.getColumnAliasDefined(), masterOutput);
                    } else {
                        // With a function flag, for example flag COUNT, table alias t, column c
                        // and alias x, the text appended is " COUNT(`t`.`c`)  `x`  ,".
                        outBuilder.append(" ").append(masterOutput.getFunctionFlag()).append("(`").append(tableNameAlias)
                                .append("`.").append("`").append(masterOutput.getColumnName()).append("`").append(")")
                                .append("  `").append(masterOutput.getColumnAliasDefined()).append("`  ").append(",");
                    }
                } else {
                    outputColumnFirst.put(masterOutput.getColumnAliasDefined(), masterOutput);
                }
            } else {
                if (!masterOutput.getTableName().equals("ACT_RU_TASK") && !masterOutput.getTableName().equals("ACT_RU_IDENTITYLINK")) {
                    if (masterOutput.getTableName().equals("ACT_HI_TASKINST")) {
                        outputColumnSecond.put(masterOutput.getColumnAliasDefined(), masterOutput);
                    } else {
                        outBuilder.append(" `").append(tableNameAlias).append("`.").append("`")
                                .append(masterOutput.getColumnName()).append("` ").append("`")
                                .append(masterOutput.getColumnAliasDefined()).append("`  ").append(",");
                    }
                } else {
                    outputColumnFirst.put(masterOutput.getColumnAliasDefined(), masterOutput);
                }

            }
        }
        // Pairs each first-query-only column with the second-query column that has the same alias,
        // so every alias in outputColumnFirst must also be in outputColumnSecond. Appending both
        // in the same loop keeps the two lists in the same order, and the first column's function
        // flag decides the form for both.
        for (Map.Entry<String, OutputColumnVO> entry : outputColumnFirst.entrySet()) {
            OutputColumnVO outputFirst = entry.getValue();
            OutputColumnVO outputSecond = outputColumnSecond.get(entry.getKey());
            String tableNameAliasFirst = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, outputFirst.getTableName());
            String tableNameAliasSecond = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, outputSecond.getTableName());
            if (null != outputFirst.getFunctionFlag() && !"".equals(outputFirst.getFunctionFlag())) {

                outBuilderFirst.append(" ").append(outputFirst.getFunctionFlag()).append("(`")
                        .append(tableNameAliasFirst).append("`.").append("`").append(outputFirst.getColumnName())
                        .append("`").append(")").append(" `").append(outputFirst.getColumnAliasDefined()).append("` ")
                        .append(",");
                outBuilderSecond.append(" ").append(outputSecond.getFunctionFlag()).append("(`")
                        .append(tableNameAliasSecond).append("`.").append("`").append(outputSecond.getColumnName())
                        .append("`").append(")").append(" `").append(outputSecond.getColumnAliasDefined()).append("` ")
                        .append(",");
            } else {
                outBuilderFirst.append(" `").append(tableNameAliasFirst).append("`.").append("`")
                        .append(outputFirst.getColumnName()).append("` ").append("`")
                        .append(outputFirst.getColumnAliasDefined()).append("` ").append(",");
                outBuilderSecond.append(" `").append(tableNameAliasSecond).append("`.").append("`")
                        .append(outputSecond.getColumnName()).append("` ").append("`")
                        .append(outputSecond.getColumnAliasDefined()).append("` ").append(",");
            }

        }
        // Slave columns are qualified with their own table alias and go into the shared part of
        // both queries.
        for (OutputColumnVO slaveOutput : slaveSingleOutputList) {
            getOutAutoConfig(autoList,"01",slaveOutput,dataServiceVo.getDataserviceId());
            String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, slaveOutput.getTableName());
            if (null != slaveOutput.getFunctionFlag() && !"".equals(slaveOutput.getFunctionFlag().trim())) {
                outBuilder.append(" ").append(slaveOutput.getFunctionFlag()).append("(`").append(slaveTableNameAlias)
                        .append("`.").append("`").append(slaveOutput.getColumnName()).append("`").append(")")
                        .append("  `").append(slaveOutput.getColumnAliasDefined()).append("`  ").append(",");
            } else {
                outBuilder.append(" `").append(slaveTableNameAlias).append("`.").append("`")
                        .append(slaveOutput.getColumnName()).append("` ").append("`")
                        .append(slaveOutput.getColumnAliasDefined()).append("`  ").append(",");
            }

        }
        StringBuilder firstRelate = new StringBuilder();
        StringBuilder relate = new StringBuilder();
        firstRelate.append("FROM").append(" `").append(masterTableName).append("`").append(" `")
                .append(masterTableNameAlias).append("` ");
        //获取关联关系
        Map<String, OutputColumnVO> masterColumnMap = masterOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
        Map<String, OutputColumnVO> slaveColumnMap = slaveSingleOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
        for (Map.Entry<String, List<TLrTableRelationship>> entry : tableIdRelationMap.entrySet()) {
            //首先各取一个就行。
            TLrTableRelationship relationship = entry.getValue().get(0);
            // Only the first relationship's column pair for each slave becomes the ON condition; a
            // slave whose join column is not among the selected slave outputs gets no LEFT JOIN at
            // all.
            OutputColumnVO masterRelateColumn = masterColumnMap.get(relationship.getMasterColumnId());
            OutputColumnVO slaveRelateColumn = slaveColumnMap.get(relationship.getSlaveColumnId());
            if (null != slaveRelateColumn) {
                String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, slaveRelateColumn.getTableName());
                relate.append("LEFT JOIN").append(" ").append(" `").append(slaveRelateColumn.getTableName())
                        .append("` `").append(slaveTableNameAlias).append("` ").append(" ON `")
                        .append(masterTableNameAlias).append("`.").append("`")
                        .append(masterRelateColumn.getColumnName()).append("`").append(" = `")
                        .append(slaveTableNameAlias).append("`.").append("`").append(slaveRelateColumn.getColumnName())
                        .append("` ");
            }
        }
        //入参设置
        List<InputColumnVO> inputColumnVOList = masterSlaveQueryColumnVO.getInputColumnVoList();
        Map<String, Object> params = Maps.newLinkedHashMap();
        // handleParams adds an input auto-config row ("00") for every row-type input column,
        // including those nested under child groups.
        handleParams(params, inputColumnVOList, autoList, dataServiceVo.getDataserviceId());
        // Instead of conditions, the query carries a literal ${WHERE} placeholder, which sits just
        // before the fixed process condition in each half.
        String whereSql = " ${WHERE} ";
        StringBuilder groupByBuilder = new StringBuilder();
        groupByBuilder.append(" ").append(" GROUP BY ");
        boolean groupBy = false;

        StringBuilder sortBuilder = new StringBuilder();
        sortBuilder.append(" ORDER BY  ");
        boolean sortFlag = false;

        //排序分组设置
        List<ConstraintionVO> constraintionVoList = masterSlaveQueryColumnVO.getConstraintionVoList();
        if (!CollectionUtils.isEmpty(constraintionVoList)) {
            // Constraint type 1 means group-by and 2 means sort; constraints of any other type are
            // ignored.
            List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(1)).collect(Collectors.toList());
            List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(2)).collect(Collectors.toList());
            //分组
            if (!CollectionUtils.isEmpty(groupByCon)) {
                for (ConstraintionVO c : groupByCon) {
                    groupBy = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    groupByBuilder.append("`").append(tableStr).append("`.").append("`").append(c.getColumnName())
                            .append("` ").append(",");
                }
            }
            //排序
            if (!CollectionUtils.isEmpty(sortCon)) {
                for (ConstraintionVO c : sortCon) {
                    sortFlag = true;
                    // Sorting uses the output alias rather than table.column, because the ORDER BY
                    // applies to the result of the UNION ALL, where only aliases are visible.
                    String columnNameSort = "`" + c.getColumnAliasDefined() + "`";
                    // Operator 21 sorts ascending and 22 descending; any other operator adds
                    // nothing, but sortFlag is still set.
                    if (c.getConstraintOper().equals(21)) {
                        sortBuilder.append(columnNameSort).append(" ASC,");
                    } else if (c.getConstraintOper().equals(22)) {
                        sortBuilder.append(columnNameSort).append(" DESC,");
                    }
                }
            }
        }

        // 待办与已办两部分通过主表主键关联流程表后合并
        List<TLrMetadataDetail> metadataDetailList = metadataDetailMapper.selectColumnInfo(masterTableId);
        String masterPk = null;
        // Only the first column flagged as primary key is used, and it is what the master rows are
        // joined on to the process instance's BUSINESS_KEY_.
        for (TLrMetadataDetail metadataDetail : metadataDetailList) {
            if (metadataDetail.getIsPk() == 1) {
                masterPk = metadataDetail.getColumnName();
                break;
            }
        }
        // The pending half always returns taskEndTime NULL and procStatus 0. In the finished half,
        // procStatus is 1 when END_TIME_ is null and 2 otherwise, and since whereSecond requires a
        // non-null END_TIME_, those rows get 2.
        String outFirst = "NULL AS `taskEndTime`, 0 `procStatus` ";
        String connectionFirst = "LEFT JOIN `ACT_HI_PROCINST` `actHiProcinst` ON `" + masterTableNameAlias + "`.`" + masterPk + "` = `actHiProcinst`.`BUSINESS_KEY_` " +
                "LEFT JOIN `ACT_RU_TASK` `actRuTask` ON `actRuTask`.`PROC_INST_ID_` = `actHiProcinst`.`ID_` " +
                "LEFT JOIN `ACT_RU_IDENTITYLINK` `actRuIdentitylink` ON `actRuIdentitylink`.`TASK_ID_` = `actRuTask`.`ID_`";
        // #{userIdLR} is a named parameter that appears twice; both halves are restricted to the
        // same user.
        String whereFirst = "(( `actRuIdentitylink`.`TYPE_` = 'candidate' AND `actRuIdentitylink`.`USER_ID_` = #{userIdLR} ) OR `actRuTask`.`ASSIGNEE_` = #{userIdLR}) ";
        String outSecond = "`actHiTaskinst`.`END_TIME_` AS `taskEndTime`, CASE WHEN `actHiTaskinst`.`END_TIME_` IS NULL THEN 1 ELSE 2 END AS `procStatus` ";
        String connectionSecond = "LEFT JOIN `ACT_HI_PROCINST` `actHiProcinst` ON `" + masterTableNameAlias + "`.`" + masterPk + "` = `actHiProcinst`.`BUSINESS_KEY_` " +
                "LEFT JOIN `ACT_HI_TASKINST` `actHiTaskinst` ON `actHiTaskinst`.`PROC_INST_ID_` = `actHiProcinst`.`ID_` ";
        String whereSecond = "`actHiTaskinst`.`END_TIME_` IS NOT NULL AND `actHiTaskinst`.`ASSIGNEE_` = #{userIdLR}";

        // The shared select text still ends with a comma, which the fixed columns outFirst and
        // outSecond complete, for example "… `x`  , NULL AS `taskEndTime`, 0 `procStatus`".
        String outStrFirst = outBuilder.toString() + outBuilderFirst.toString();
        String outStrSecond = outBuilder.toString() + outBuilderSecond.toString();
        String fromStr = firstRelate.toString() + relate.toString();
        // Dropping the last character removes the trailing comma from the group and sort lists;
        // GROUP BY goes into each half, while ORDER BY is added once after the union.
        String groupStr = groupByBuilder.toString().substring(0, groupByBuilder.length() - 1);
        String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
        String sqlFirst = outStrFirst + " " + outFirst + fromStr + connectionFirst + whereSql + whereFirst;
        String sqlSecond = outStrSecond + " " + outSecond + fromStr + connectionSecond + whereSql + whereSecond;
        if (groupBy) {
            sqlFirst += groupStr;
            sqlSecond += groupStr;
        }
        String sql = "(" + sqlFirst + ") UNION ALL (" + sqlSecond + ")";
        if (sortFlag) {
            sql += sortStr;
        }
        return sql;
    }

    /**
     * 主表流程查询sql
     * @param masterSlaveQueryColumnVO
     * @param dataServiceVo
     * @param autoList
     * @return
     */
    private String getMasterProcessSelectSql(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO, TLrDataserviceConfigurationTable dataServiceVo, List<TLrDataserviceAutoConfig> autoList) {
        // Master-only version of getOneProcessSelectSql: the same column split, fixed columns,
        // process joins and UNION ALL, but the FROM clause has only the master table and no slave
        // joins.
        StringBuilder outBuilder = new StringBuilder();
        StringBuilder outBuilderFirst = new StringBuilder();
        StringBuilder outBuilderSecond = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        outBuilder.append("SELECT");
        whereBuilder.append("WHERE");
        List<OutputColumnVO> masterOutputList = masterSlaveQueryColumnVO.getMasteroutputColumnVoList();
        Map<String, String> outTable = masterOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getTableName, OutputColumnVO::getOutTableId, (key1, key2) -> key2));
        String masterTableId = null;
        String masterTableName = null;
        for (Map.Entry<String, String> entry : outTable.entrySet()) {
            if (!"ACT_RU_TASK".equals(entry.getKey()) && !"ACT_RU_IDENTITYLINK".equals(entry.getKey())
                    && !"ACT_HI_PROCINST".equals(entry.getKey()) && !"ACT_HI_TASKINST".equals(entry.getKey())) {
                masterTableName = entry.getKey();
                masterTableId = entry.getValue();
            }
        }
        String masterTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterTableName);
        Map<String, OutputColumnVO> outputColumnFirst = new HashMap<>();
        Map<String, OutputColumnVO> outputColumnSecond = new HashMap<>();
        for (OutputColumnVO masterOutput : masterOutputList) {
            String tableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterOutput.getTableName());
            getOutAutoConfig(autoList,"01",masterOutput,dataServiceVo.getDataserviceId());
            // Unlike the 1:1 variant, the function flag is not trimmed here, so a flag made only
            // of spaces still wraps the column.
            if (null != masterOutput.getFunctionFlag() && !"".equals(masterOutput.getFunctionFlag())) {
                if (!masterOutput.getTableName().equals("ACT_RU_TASK") && !masterOutput.getTableName().equals("ACT_RU_IDENTITYLINK")) {
                    if (masterOutput.getTableName().equals("ACT_HI_TASKINST")) {
                        outputColumnSecond.put(masterOutput.getColumnAliasDefined(), masterOutput);
                    } else {
                        outBuilder.append(" ").append(masterOutput.getFunctionFlag()).append("(`").append(tableNameAlias)
                                .append("`.").append("`").append(masterOutput.getColumnName()).append("`").append(")")
                                .append(" `").append(masterOutput.getColumnAliasDefined()).append("` ").append(",");
                    }
                } else {
                    outputColumnFirst.put(masterOutput.getColumnAliasDefined(), masterOutput);
                }
            } else {
                if (!masterOutput.getTableName().equals("ACT_RU_TASK") && !masterOutput.getTableName().equals("ACT_RU_IDENTITYLINK")) {
                    if (masterOutput.getTableName().equals("ACT_HI_TASKINST")) {
                        outputColumnSecond.put(masterOutput.getColumnAliasDefined(), masterOutput);
                    } else {
                        outBuilder.append(" `").append(tableNameAlias).append("`.").append("`")
                                .append(masterOutput.getColumnName()).append("` ").append("`")
                                .append(masterOutput.getColumnAliasDefined()).append("` ").append(",");
                    }
                } else {
                    outputColumnFirst.put(masterOutput.getColumnAliasDefined(), masterOutput);
                }

            }
        }
        // Same pairing as in the 1:1 variant: each first-query-only column needs a second-query
        // column with the same alias so both halves stay aligned.
        for (Map.Entry<String, OutputColumnVO> entry : outputColumnFirst.entrySet()) {
            OutputColumnVO outputFirst = entry.getValue();
            OutputColumnVO outputSecond = outputColumnSecond.get(entry.getKey());
            String tableNameAliasFirst = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, outputFirst.getTableName());
            String tableNameAliasSecond = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, outputSecond.getTableName());
            if (null != outputFirst.getFunctionFlag() && !"".equals(outputFirst.getFunctionFlag())) {

                outBuilderFirst.append(" ").append(outputFirst.getFunctionFlag()).append("(`")
                        .append(tableNameAliasFirst).append("`.").append("`").append(outputFirst.getColumnName())
                        .append("`").append(")").append(" `").append(outputFirst.getColumnAliasDefined()).append("` ")
                        .append(",");
                outBuilderSecond.append(" ").append(outputSecond.getFunctionFlag()).append("(`")
                        .append(tableNameAliasSecond).append("`.").append("`").append(outputSecond.getColumnName())
                        .append("`").append(")").append(" `").append(outputSecond.getColumnAliasDefined()).append("` ")
                        .append(",");
            } else {
                outBuilderFirst.append(" `").append(tableNameAliasFirst).append("`.").append("`")
                        .append(outputFirst.getColumnName()).append("` ").append("`")
                        .append(outputFirst.getColumnAliasDefined()).append("` ").append(",");
                outBuilderSecond.append(" `").append(tableNameAliasSecond).append("`.").append("`")
                        .append(outputSecond.getColumnName()).append("` ").append("`")
                        .append(outputSecond.getColumnAliasDefined()).append("` ").append(",");
            }
        }
        StringBuilder fromRelate = new StringBuilder();
        fromRelate.append("FROM").append(" `").append(masterTableName).append("`").append(" `")
                .append(masterTableNameAlias).append("` ");
        //入参设置
        List<InputColumnVO> inputColumnVOList = masterSlaveQueryColumnVO.getInputColumnVoList();
        Map<String, Object> params = Maps.newLinkedHashMap();
        handleParams(params, inputColumnVOList, autoList, dataServiceVo.getDataserviceId());
        String whereSql = " ${WHERE} ";
        StringBuilder groupByBuilder = new StringBuilder();
        groupByBuilder.append(" ").append(" GROUP BY ");
        boolean groupBy = false;
        StringBuilder sortBuilder = new StringBuilder();
        sortBuilder.append(" ORDER BY  ");
        boolean sortFlag = false;
        //排序分组设置
        List<ConstraintionVO> constraintionVoList = masterSlaveQueryColumnVO.getConstraintionVoList();
        if (!CollectionUtils.isEmpty(constraintionVoList)) {
            List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(1)).collect(Collectors.toList());
            List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(2)).collect(Collectors.toList());
            //分组
            if (!CollectionUtils.isEmpty(groupByCon)) {
                for (ConstraintionVO c : groupByCon) {
                    groupBy = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    groupByBuilder.append("`").append(tableStr).append("`.").append("`").append(c.getColumnName())
                            .append("` ").append(",");
                }
            }
            //排序
            if (!CollectionUtils.isEmpty(sortCon)) {
                for (ConstraintionVO c : sortCon) {
                    sortFlag = true;
                    String columnNameSort = "`" + c.getColumnAliasDefined() + "`";
                    if (c.getConstraintOper().equals(21)) {
                        sortBuilder.append(columnNameSort).append(" ASC,");
                    } else if (c.getConstraintOper().equals(22)) {
                        sortBuilder.append(columnNameSort).append(" DESC,");
                    }
                }
            }
        }

        // 待办与已办两部分通过主表主键关联流程表后合并
        List<TLrMetadataDetail> metadataDetailList = metadataDetailMapper.selectColumnInfo(masterTableId);
        String masterPk = null;
        for (TLrMetadataDetail metadataDetail : metadataDetailList) {
            if (metadataDetail.getIsPk() == 1) {
                masterPk = metadataDetail.getColumnName();
                break;
            }
        }
        String outFirst = "NULL AS `taskEndTime`, 0 `procStatus` ";
        String connectionFirst = "LEFT JOIN `ACT_HI_PROCINST` `actHiProcinst` ON `" + masterTableNameAlias + "`.`" + masterPk + "` = `actHiProcinst`.`BUSINESS_KEY_` " +
                "LEFT JOIN `ACT_RU_TASK` `actRuTask` ON `actRuTask`.`PROC_INST_ID_` = `actHiProcinst`.`ID_` " +
                "LEFT JOIN `ACT_RU_IDENTITYLINK` `actRuIdentitylink` ON `actRuIdentitylink`.`TASK_ID_` = `actRuTask`.`ID_`";
        String whereFirst = "(( `actRuIdentitylink`.`TYPE_` = 'candidate' AND `actRuIdentitylink`.`USER_ID_` = #{userIdLR} ) OR `actRuTask`.`ASSIGNEE_` = #{userIdLR}) ";
        String outSecond = "`actHiTaskinst`.`END_TIME_` AS `taskEndTime`, CASE WHEN `actHiTaskinst`.`END_TIME_` IS NULL THEN 1 ELSE 2 END AS `procStatus` ";
        String connectionSecond = "LEFT JOIN `ACT_HI_PROCINST` `actHiProcinst` ON `" + masterTableNameAlias + "`.`" + masterPk + "` = `actHiProcinst`.`BUSINESS_KEY_` " +
                "LEFT JOIN `ACT_HI_TASKINST` `actHiTaskinst` ON `actHiTaskinst`.`PROC_INST_ID_` = `actHiProcinst`.`ID_` ";
        String whereSecond = "`actHiTaskinst`.`END_TIME_` IS NOT NULL AND `actHiTaskinst`.`ASSIGNEE_` = #{userIdLR}";

        String outStrFirst = outBuilder.toString() + outBuilderFirst.toString();
        String outStrSecond = outBuilder.toString() + outBuilderSecond.toString();
        String fromStr = fromRelate.toString();
        String groupStr = groupByBuilder.toString().substring(0, groupByBuilder.length() - 1);
        String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
        String sqlFirst = outStrFirst + " " + outFirst + fromStr + connectionFirst + whereSql + whereFirst;
        String sqlSecond = outStrSecond + " " + outSecond + fromStr + connectionSecond + whereSql + whereSecond;
        if (groupBy) {
            sqlFirst += groupStr;
            sqlSecond += groupStr;
        }
        // GROUP BY is already inside each half; ORDER BY on aliases is added once to the combined
        // result.
        String sql = "(" + sqlFirst + ") UNION ALL (" + sqlSecond + ")";
        if (sortFlag) {
            sql += sortStr;
        }
        return sql;
    }

    /**
     * 主从1:n视图sql
     * @param tableIdRelationMap
     * @param masterSlaveQueryColumnVO
     * @param dataServiceVo
     * @param slaveMultiOutputColumnVO
     * @param autoList
     * @param tableIdSql
     * @return
     */
    private String getMultiViewSelectSql(Map<String, List<TLrTableRelationship>> tableIdRelationMap, MasterSlaveQueryColumnVO masterSlaveQueryColumnVO, TLrDataserviceConfigurationTable dataServiceVo, SlaveMultiOutputColumnVO slaveMultiOutputColumnVO, List<TLrDataserviceAutoConfig> autoList, Map<String,String> tableIdSql) {
        // Builds one slave's 1:n query with the slave view's stored SQL as the FROM subquery,
        // filtered by the slave join column equal to a parameter named after the master key alias.
        // Slave columns are written without a table qualifier.
        StringBuilder outBuilder = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        outBuilder.append("SELECT");
        whereBuilder.append("WHERE");
        List<OutputColumnVO> masterOutputList = masterSlaveQueryColumnVO.getMasteroutputColumnVoList();
        List<OutputColumnVO> slaveOutputList = slaveMultiOutputColumnVO.getSlaveoutputColumnVoList();
        for (OutputColumnVO slaveOutput : slaveOutputList) {
            getOutAutoConfig(autoList,"01",slaveOutput,dataServiceVo.getDataserviceId());
            if (null != slaveOutput.getFunctionFlag() && !"".equals(slaveOutput.getFunctionFlag().trim())) {
                outBuilder.append(" ").append(slaveOutput.getFunctionFlag()).append("(").append("`")
                        .append(slaveOutput.getColumnName()).append("`").append(")").append(" `")
                        .append(slaveOutput.getColumnAliasDefined()).append("`").append(",");
            } else {
                outBuilder.append(" ").append("`").append(slaveOutput.getColumnName()).append("`").append(" `")
                        .append(slaveOutput.getColumnAliasDefined()).append("`").append(",");
            }
        }
        StringBuilder fromBuilder = new StringBuilder();
        //从表形成的视图，直接构造子查询
        String tableId = slaveOutputList.get(0).getOutTableId();
        TLrMetadataManageTable metadataManageTable = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(tableId);
        String tableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, metadataManageTable.getTableName());
        fromBuilder.append(" FROM").append(" (").append(tableIdSql.get(tableId)).append(") `").append(tableNameAlias)
                .append("` ");
        // Uses the first relationship recorded for this slave table; its slave column gives the
        // WHERE column and its master column gives the parameter name.
        TLrTableRelationship relationship = tableIdRelationMap.get(slaveMultiOutputColumnVO.getSlaveTableId()).get(0);
        //获取主表主键 和 从表关联字段，从而构造从表查询主表的输入
        TLrMetadataDetail slaveColumn = metadataDetailMapper.selectMetadataDetailBycolumnId(relationship.getSlaveColumnId());
        String masterPkColumnNameAlias;
        // For single results the parameter takes the first input column's alias. For multiple
        // results it takes the alias of the master output column named by the relationship; for
        // example, master output alias "orderId" and slave column order_id give "WHERE `order_id`
        // = #{orderId}".
        if (MASTER_SLAVE_RESULT_TYPE_SINGLE.equals(masterSlaveQueryColumnVO.getResultType())) {
            //单个数据，直接使用
            masterPkColumnNameAlias = masterSlaveQueryColumnVO.getInputColumnVoList().get(0).getColumnAliasDefined();
        } else {
            Map<String, OutputColumnVO> masterColumnMap = masterOutputList.stream()
                    .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
            OutputColumnVO masterOutputColumnVo = masterColumnMap.get(relationship.getMasterColumnId());
            masterPkColumnNameAlias = masterOutputColumnVo.getColumnAliasDefined();
        }

        whereBuilder.append(" `").append(slaveColumn.getColumnName()).append("` = #{").append(masterPkColumnNameAlias)
                .append("}");
        Map<String, OutputColumnVO> slaveColumnMap = slaveOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
        OutputColumnVO slaveOutputColumnVo = slaveColumnMap.get(relationship.getSlaveColumnId());
        //主表的别名必须和子表关联的字段别名一致，否则会导致结果不一致。
        slaveOutputColumnVo.setColumnAliasDefined(masterPkColumnNameAlias);
        getOutAutoConfig(autoList,"00",slaveOutputColumnVo,dataServiceVo.getDataserviceId());

        // Removes the trailing comma after the last selected column before FROM is appended.
        String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
        String whereStr = whereBuilder.toString();
        StringBuilder selectBuilder = new StringBuilder();
        selectBuilder.append(outStr).append(fromBuilder).append(whereStr);

        return selectBuilder.toString();
    }

    /**
     * 主从单表 视图sql查询
     * @param tableIdRelationMap
     * @param masterSlaveQueryColumnVO
     * @param dataServiceVo
     * @param autoList
     * @param tableIdFlag
     * @param tableIdSql
     * @return
     */
    private String getOneViewSelectSql(Map<String, List<TLrTableRelationship>> tableIdRelationMap, MasterSlaveQueryColumnVO masterSlaveQueryColumnVO, TLrDataserviceConfigurationTable dataServiceVo, List<TLrDataserviceAutoConfig> autoList, Map<String, Byte> tableIdFlag, Map<String,String> tableIdSql) {
        // Builds the 1:1 join query when the master or any slave is a view: each view is inlined
        // as a parenthesized subquery under its usual alias, and other tables are referenced by
        // name.
        StringBuilder outBuilder = new StringBuilder();
        outBuilder.append("SELECT");
        List<OutputColumnVO> masterOutputList = masterSlaveQueryColumnVO.getMasteroutputColumnVoList();
        // The master table name and id come from the first master output column, so that list must
        // not be empty.
        String masterTableName = masterOutputList.get(0).getTableName();
        String masterTableId = masterOutputList.get(0).getOutTableId();
        String masterTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterTableName);
        List<OutputColumnVO> slaveSingleOutputList = masterSlaveQueryColumnVO.getSlavesingleoutputColumnVoList();
        for (OutputColumnVO masterOutput : masterOutputList) {
            getOutAutoConfig(autoList,"01",masterOutput,dataServiceVo.getDataserviceId());
            if (null != masterOutput.getFunctionFlag() && !"".equals(masterOutput.getFunctionFlag().trim())) {
                outBuilder.append(" ").append(masterOutput.getFunctionFlag()).append("(`").append(masterTableNameAlias)
                        .append("`.").append("`").append(masterOutput.getColumnName()).append("`").append(")")
                        .append("  `").append(masterOutput.getColumnAliasDefined()).append("`  ").append(",");
            } else {
                outBuilder.append(" `").append(masterTableNameAlias).append("`.").append("`")
                        .append(masterOutput.getColumnName()).append("`").append(" `")
                        .append(masterOutput.getColumnAliasDefined()).append("`  ").append(",");
            }
        }
        for (OutputColumnVO slaveOutput : slaveSingleOutputList) {
            getOutAutoConfig(autoList,"01",slaveOutput,dataServiceVo.getDataserviceId());
            String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, slaveOutput.getTableName());
            if (null != slaveOutput.getFunctionFlag() && !"".equals(slaveOutput.getFunctionFlag().trim())) {
                outBuilder.append(" ").append(slaveOutput.getFunctionFlag()).append("(`").append(slaveTableNameAlias)
                        .append("`.").append("`").append(slaveOutput.getColumnName()).append("`").append(")")
                        .append("  `").append(slaveOutput.getColumnAliasDefined()).append("`  ").append(",");
            } else {
                outBuilder.append(" `").append(slaveTableNameAlias).append("`.").append("`")
                        .append(slaveOutput.getColumnName()).append("`").append(" `")
                        .append(slaveOutput.getColumnAliasDefined()).append("`  ").append(",");
            }
        }
        StringBuilder firstRelate = new StringBuilder();
        StringBuilder relate = new StringBuilder();
        // Unboxes the Byte flag; a null flag means the table is treated as a plain table.
        if(tableIdFlag.get(masterTableId)!=null && tableIdFlag.get(masterTableId)==1) {
            firstRelate.append("FROM").append(" (").append(tableIdSql.get(masterTableId)).append(")").append(" `")
                    .append(masterTableNameAlias).append("` ");
        }else {
            firstRelate.append("FROM").append(" `").append(masterTableName).append("`").append(" `")
                    .append(masterTableNameAlias).append("` ");
        }
        //获取关联关系
        Map<String, OutputColumnVO> masterColumnMap = masterOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
        Map<String, OutputColumnVO> slaveColumnMap = slaveSingleOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
        for (Map.Entry<String, List<TLrTableRelationship>> entry : tableIdRelationMap.entrySet()) {
            //首先各取一个就行。
            TLrTableRelationship relationship = entry.getValue().get(0);
            // The slave's own view flag, keyed by the map entry's table id, chooses between
            // joining a subquery and joining the table by name.
            String slaveTableId = entry.getKey();
            OutputColumnVO masterRelateColumn = masterColumnMap.get(relationship.getMasterColumnId());
            OutputColumnVO slaveRelateColumn = slaveColumnMap.get(relationship.getSlaveColumnId());
            // As in the plain builder, a slave is joined only when its join column is among the
            // selected slave outputs, and only the first relationship's columns are used.
            if(tableIdFlag.get(slaveTableId)!=null && tableIdFlag.get(slaveTableId)==1){
                if (null != slaveRelateColumn) {
                    String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, slaveRelateColumn.getTableName());
                    relate.append("LEFT JOIN").append(" ").append(" (").append(tableIdSql.get(slaveTableId))
                            .append(") `").append(slaveTableNameAlias).append("` ").append(" ON `")
                            .append(masterTableNameAlias).append("`.").append("`")
                            .append(masterRelateColumn.getColumnName()).append("`").append(" = `")
                            .append(slaveTableNameAlias).append("`.").append("`")
                            .append(slaveRelateColumn.getColumnName()).append("` ");
                }
            }else {
                if (null != slaveRelateColumn) {
                    String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, slaveRelateColumn.getTableName());
                    relate.append("LEFT JOIN").append(" ").append(" `").append(slaveRelateColumn.getTableName())
                            .append("` `").append(slaveTableNameAlias).append("` ").append(" ON `")
                            .append(masterTableNameAlias).append("`.").append("`")
                            .append(masterRelateColumn.getColumnName()).append("`").append(" = `")
                            .append(slaveTableNameAlias).append("`.").append("`").append(slaveRelateColumn.getColumnName())
                            .append("` ");
                }
            }
        }
        //入参设置
        List<InputColumnVO> inputColumnVOList = masterSlaveQueryColumnVO.getInputColumnVoList();
        Map<String, Object> params = Maps.newLinkedHashMap();
        handleParams(params, inputColumnVOList, autoList, dataServiceVo.getDataserviceId());
        // 有条件时写入条件；无条件时留下 WHERE，运行时从最后一个 WHERE 处截断并拼入条件，视图自身的 SQL 不受影响
        String whereSql = CollectionUtils.isEmpty(inputColumnVOList) ? " WHERE "
                : MysqlQueryConditionUtil.dynamicWhereSql(inputColumnVOList, params);
        StringBuilder groupByBuilder = new StringBuilder();
        groupByBuilder.append(" ").append(" GROUP BY ");
        boolean groupBy = false;
        StringBuilder sortBuilder = new StringBuilder();
        sortBuilder.append(" ORDER BY  ");
        boolean sortFlag = false;
        //排序分组设置
        List<ConstraintionVO> constraintionVoList = masterSlaveQueryColumnVO.getConstraintionVoList();
        if (!CollectionUtils.isEmpty(constraintionVoList)) {
            List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(1)).collect(Collectors.toList());
            List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(2)).collect(Collectors.toList());
            //分组
            if (!CollectionUtils.isEmpty(groupByCon)) {
                for (ConstraintionVO c : groupByCon) {
                    groupBy = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    groupByBuilder.append("`").append(tableStr).append("`.").append("`").append(c.getColumnName())
                            .append("` ").append(",");
                }
            }
            //排序
            if (!CollectionUtils.isEmpty(sortCon)) {
                for (ConstraintionVO c : sortCon) {
                    sortFlag = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    String columnNameSort;
                    // A constraint with functionFlag 1 sorts by the bare column name; any other
                    // value sorts by the table alias and column name.
                    if (c.getFunctionFlag().equals(1)) {
                        columnNameSort = "`" + c.getColumnName() + "`";
                    } else {
                        columnNameSort = '`' + tableStr + "`.`" + c.getColumnName() + "`";
                    }
                    if (c.getConstraintOper().equals(21)) {
                        sortBuilder.append(columnNameSort).append(" ASC,");
                    } else if (c.getConstraintOper().equals(22)) {
                        sortBuilder.append(columnNameSort).append(" DESC,");
                    }
                }
            }
        }
        String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
        // The joins are appended to firstRelate in place, giving FROM master followed by every
        // LEFT JOIN.
        String relateStr = firstRelate.append(relate.toString()).toString();
        String groupStr = groupByBuilder.toString().substring(0, groupByBuilder.length() - 1);
        String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
        StringBuilder selectBuilder = new StringBuilder();
        selectBuilder.append(outStr).append(relateStr).append(whereSql);
        if (groupBy) {
            selectBuilder.append(groupStr);
        }
        if (sortFlag) {
            selectBuilder.append(sortStr);
        }

        return selectBuilder.toString();
    }

    /**
     * 主表视图SQL
     * @param masterSlaveQueryColumnVO
     * @param dataServiceVo
     * @param autoList
     * @param tableIdSql
     * @return
     */
    private String getViewMasterSelectSql(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO, TLrDataserviceConfigurationTable dataServiceVo, List<TLrDataserviceAutoConfig> autoList,Map<String,String> tableIdSql) {
        // Master-only query that reads a view master through its stored SQL as a subquery, with
        // conditions, grouping and sorting as in the other non-process builders.
        StringBuilder outBuilder = new StringBuilder();
        outBuilder.append("SELECT");
        List<OutputColumnVO> masterOutputList = masterSlaveQueryColumnVO.getMasteroutputColumnVoList();
        String masterTableName = masterOutputList.get(0).getTableName();
        String masterTableId = masterOutputList.get(0).getOutTableId();
        String masterTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterTableName);
        for (OutputColumnVO masterOutput : masterOutputList) {
            getOutAutoConfig(autoList,"01",masterOutput,dataServiceVo.getDataserviceId());
            if (null != masterOutput.getFunctionFlag() && !"".equals(masterOutput.getFunctionFlag())) {
                outBuilder.append(" ").append(masterOutput.getFunctionFlag()).append("(`").append(masterTableNameAlias)
                        .append("`.").append("`").append(masterOutput.getColumnName()).append("`").append(")")
                        .append(" `").append(masterOutput.getColumnAliasDefined()).append("` ").append(",");
            } else {
                outBuilder.append(" `").append(masterTableNameAlias).append("`.").append("`")
                        .append(masterOutput.getColumnName()).append("`").append(" `")
                        .append(masterOutput.getColumnAliasDefined()).append("` ").append(",");
            }
        }

        StringBuilder fromRelate = new StringBuilder();
        // The subquery text is looked up by the master table id from the first output column;
        // tableIdSql holds the view SQL collected earlier.
        fromRelate.append("FROM").append(" (").append(tableIdSql.get(masterTableId)).append(")").append(" `")
                .append(masterTableNameAlias).append("` ");
        //入参设置
        List<InputColumnVO> inputColumnVOList = masterSlaveQueryColumnVO.getInputColumnVoList();
        Map<String, Object> params = Maps.newLinkedHashMap();
        handleParams(params, inputColumnVOList, autoList, dataServiceVo.getDataserviceId());
        // 有条件时写入条件；无条件时留下 WHERE，运行时从最后一个 WHERE 处截断并拼入条件，视图自身的 SQL 不受影响
        String whereSql = CollectionUtils.isEmpty(inputColumnVOList) ? " WHERE "
                : MysqlQueryConditionUtil.dynamicWhereSql(inputColumnVOList, params);
        StringBuilder groupByBuilder = new StringBuilder();
        groupByBuilder.append(" ").append(" GROUP BY ");
        boolean groupBy = false;
        StringBuilder sortBuilder = new StringBuilder();
        sortBuilder.append(" ORDER BY  ");
        boolean sortFlag = false;
        //排序分组设置
        List<ConstraintionVO> constraintionVoList = masterSlaveQueryColumnVO.getConstraintionVoList();
        if (!CollectionUtils.isEmpty(constraintionVoList)) {
            List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(1)).collect(Collectors.toList());
            List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(2)).collect(Collectors.toList());
            //分组
            if (!CollectionUtils.isEmpty(groupByCon)) {
                for (ConstraintionVO c : groupByCon) {
                    groupBy = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    groupByBuilder.append("`").append(tableStr).append("`.").append("`").append(c.getColumnName())
                            .append("` ").append(",");
                }
            }
            //排序
            if (!CollectionUtils.isEmpty(sortCon)) {
                for (ConstraintionVO c : sortCon) {
                    sortFlag = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    String columnNameSort;
                    if (c.getFunctionFlag().equals(1)) {
                        columnNameSort = "`" + c.getColumnName() + "`";
                    } else {
                        columnNameSort = "`" + tableStr + "`.`" + c.getColumnName() + "`";
                    }
                    if (c.getConstraintOper().equals(21)) {
                        sortBuilder.append(columnNameSort).append(" ASC,");
                    } else if (c.getConstraintOper().equals(22)) {
                        sortBuilder.append(columnNameSort).append(" DESC,");
                    }
                }
            }
        }
        String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
        String fromStr = fromRelate.toString();
        String groupStr = groupByBuilder.toString().substring(0, groupByBuilder.length() - 1);
        String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
        StringBuilder selectBuilder = new StringBuilder();
        selectBuilder.append(outStr).append(fromStr).append(whereSql);
        if (groupBy) {
            selectBuilder.append(groupStr);
        }
        if (sortFlag) {
            selectBuilder.append(sortStr);
        }
        return selectBuilder.toString();
    }

    /**
     * 单主表查询sql
     * @param masterSlaveQueryColumnVO
     * @param dataServiceVo
     * @param autoList
     * @return
     */
    private String getMasterSelectSql(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO,TLrDataserviceConfigurationTable dataServiceVo, List<TLrDataserviceAutoConfig>  autoList) {
        // Master-only query over the plain master table; the WHERE text comes straight from
        // MysqlQueryConditionUtil.
        StringBuilder outBuilder = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        outBuilder.append("SELECT");
        whereBuilder.append("WHERE");
        List<OutputColumnVO> masterOutputList = masterSlaveQueryColumnVO.getMasteroutputColumnVoList();
        String masterTableName = masterOutputList.get(0).getTableName();
        String masterTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterTableName);
        for (OutputColumnVO masterOutput : masterOutputList) {
            getOutAutoConfig(autoList,"01",masterOutput,dataServiceVo.getDataserviceId());
            if (null != masterOutput.getFunctionFlag() && !"".equals(masterOutput.getFunctionFlag())) {
                outBuilder.append(" ").append(masterOutput.getFunctionFlag()).append("(`").append(masterTableNameAlias)
                        .append("`.").append("`").append(masterOutput.getColumnName()).append("`").append(")")
                        .append(" `").append(masterOutput.getColumnAliasDefined()).append("` ").append(",");
            } else {
                outBuilder.append(" `").append(masterTableNameAlias).append("`.").append("`")
                        .append(masterOutput.getColumnName()).append("`").append(" `")
                        .append(masterOutput.getColumnAliasDefined()).append("` ").append(",");
            }
        }
        StringBuilder fromRelate = new StringBuilder();
        fromRelate.append("FROM").append(" `").append(masterTableName).append("`").append(" `")
                .append(masterTableNameAlias).append("` ");
        //入参设置
        List<InputColumnVO> inputColumnVOList = masterSlaveQueryColumnVO.getInputColumnVoList();
        Map<String, Object> params = Maps.newLinkedHashMap();
        handleParams(params,inputColumnVOList,autoList,dataServiceVo.getDataserviceId());
        // Unlike the view builders, this passes the input list to dynamicWhereSql even when it is
        // empty, so the resulting text depends wholly on that utility.
        String whereSql = MysqlQueryConditionUtil.dynamicWhereSql(masterSlaveQueryColumnVO.getInputColumnVoList(),params);
        StringBuilder groupByBuilder = new StringBuilder();
        groupByBuilder.append(" ").append(" GROUP BY ");
        boolean groupBy = false;
        StringBuilder sortBuilder = new StringBuilder();
        sortBuilder.append(" ORDER BY  ");
        boolean sortFlag = false;
        //排序分组设置
        List<ConstraintionVO> constraintionVoList = masterSlaveQueryColumnVO.getConstraintionVoList();
        if (!CollectionUtils.isEmpty(constraintionVoList)) {
            List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(1)).collect(Collectors.toList());
            List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(2)).collect(Collectors.toList());
            //分组
            if (!CollectionUtils.isEmpty(groupByCon)) {
                for (ConstraintionVO c : groupByCon) {
                    groupBy = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    groupByBuilder.append("`").append(tableStr).append("`.").append("`").append(c.getColumnName())
                            .append("` ").append(",");
                }
            }
            //排序
            if (!CollectionUtils.isEmpty(sortCon)) {
                for (ConstraintionVO c : sortCon) {
                    sortFlag = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    String columnNameSort;
                    if (c.getFunctionFlag().equals(1)) {
                        columnNameSort = "`" + c.getColumnName() + "`";
                    } else {
                        columnNameSort = "`" + tableStr + "`.`" + c.getColumnName() + "`";
                    }
                    if (c.getConstraintOper().equals(21)) {
                        sortBuilder.append(columnNameSort).append(" ASC,");
                    } else if (c.getConstraintOper().equals(22)) {
                        sortBuilder.append(columnNameSort).append(" DESC,");
                    }
                }
            }
        }
        // The select list loses its trailing comma, and GROUP BY and ORDER BY are added only when
        // constraints of that kind set their flags.
        String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
        String fromStr = fromRelate.toString();
        String groupStr = groupByBuilder.toString().substring(0, groupByBuilder.length() - 1);
        String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
        StringBuilder selectBuilder = new StringBuilder();
        selectBuilder.append(outStr).append(fromStr).append(whereSql);
        if (groupBy) {
            selectBuilder.append(groupStr);
        }
        if (sortFlag) {
            selectBuilder.append(sortStr);
        }
        return selectBuilder.toString();
    }

    /**
     * 主从1: n sql
     * @param tableIdRelationMap
     * @param masterSlaveQueryColumnVO
     * @param dataServiceVo
     * @param slaveMultiOutputColumnVO
     * @param autoList
     * @return
     */
    private String getMultiSelectSql(Map<String, List<TLrTableRelationship>> tableIdRelationMap, MasterSlaveQueryColumnVO masterSlaveQueryColumnVO, TLrDataserviceConfigurationTable dataServiceVo, SlaveMultiOutputColumnVO slaveMultiOutputColumnVO, List<TLrDataserviceAutoConfig>  autoList) {
        // Plain-table version of getMultiViewSelectSql: FROM names the slave table directly,
        // without an alias, and the same master-key parameter binding and alias rewrite are
        // applied.
        StringBuilder outBuilder = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        outBuilder.append("SELECT");
        whereBuilder.append("WHERE");
        List<OutputColumnVO> masterOutputList = masterSlaveQueryColumnVO.getMasteroutputColumnVoList();
        List<OutputColumnVO> slaveOutputList = slaveMultiOutputColumnVO.getSlaveoutputColumnVoList();
        for (OutputColumnVO slaveOutput : slaveOutputList) {
            getOutAutoConfig(autoList,"01",slaveOutput,dataServiceVo.getDataserviceId());
            if (null != slaveOutput.getFunctionFlag() && !"".equals(slaveOutput.getFunctionFlag().trim())) {
                outBuilder.append(" ").append(slaveOutput.getFunctionFlag()).append("(").append("`")
                        .append(slaveOutput.getColumnName()).append("`").append(")").append(" `")
                        .append(slaveOutput.getColumnAliasDefined()).append("`").append(",");
            } else {
                outBuilder.append(" ").append("`").append(slaveOutput.getColumnName()).append("`").append(" `")
                        .append(slaveOutput.getColumnAliasDefined()).append("`").append(",");
            }
        }
        StringBuilder fromBuilder = new StringBuilder();
        // The table name comes from the first slave output column; the unqualified column names
        // below depend on this single-table FROM.
        fromBuilder.append(" FROM").append(" `").append(slaveOutputList.get(0).getTableName()).append("` ");
        TLrTableRelationship relationship = tableIdRelationMap.get(slaveMultiOutputColumnVO.getSlaveTableId()).get(0);
        //获取主表主键 和 从表关联字段，从而构造从表查询主表的输入
        TLrMetadataDetail slaveColumn = metadataDetailMapper.selectMetadataDetailBycolumnId(relationship.getSlaveColumnId());
        String masterPkColumnNameAlias;
        // For single results the first input column's alias becomes the parameter, so that input
        // list must be non-empty in this case.
        if (MASTER_SLAVE_RESULT_TYPE_SINGLE.equals(masterSlaveQueryColumnVO.getResultType())) {
            //单个数据，直接使用
            masterPkColumnNameAlias = masterSlaveQueryColumnVO.getInputColumnVoList().get(0).getColumnAliasDefined();
        } else {
            Map<String, OutputColumnVO> masterColumnMap = masterOutputList.stream()
                    .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
            OutputColumnVO masterOutputColumnVo = masterColumnMap.get(relationship.getMasterColumnId());
            masterPkColumnNameAlias = masterOutputColumnVo.getColumnAliasDefined();
        }

        whereBuilder.append(" `").append(slaveColumn.getColumnName()).append("` = #{").append(masterPkColumnNameAlias)
                .append("}");
        Map<String, OutputColumnVO> slaveColumnMap = slaveOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
        OutputColumnVO slaveOutputColumnVo = slaveColumnMap.get(relationship.getSlaveColumnId());
        //主表的别名必须和子表关联的字段别名一致，否则会导致结果不一致。
        slaveOutputColumnVo.setColumnAliasDefined(masterPkColumnNameAlias);
        getOutAutoConfig(autoList,"00",slaveOutputColumnVo,dataServiceVo.getDataserviceId());

        String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
        String whereStr = whereBuilder.toString();
        StringBuilder selectBuilder = new StringBuilder();
        selectBuilder.append(outStr).append(fromBuilder).append(whereStr);

        return selectBuilder.toString();
    }

    /**
     * 主从1: 1 sql
     * @param tableIdRelationMap
     * @param masterSlaveQueryColumnVO
     * @param dataServiceVo
     * @param autoList
     * @return
     */
    private String getOneSelectSql(Map<String, List<TLrTableRelationship>> tableIdRelationMap, MasterSlaveQueryColumnVO masterSlaveQueryColumnVO,TLrDataserviceConfigurationTable dataServiceVo, List<TLrDataserviceAutoConfig> autoList) {
        // Plain 1:1 join query: master columns qualified by the master alias, slave columns by
        // their own aliases, and one LEFT JOIN per slave table whose join column is selected.
        StringBuilder outBuilder = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        outBuilder.append("SELECT");
        whereBuilder.append("WHERE");
        List<OutputColumnVO> masterOutputList = masterSlaveQueryColumnVO.getMasteroutputColumnVoList();
        String masterTableName = masterOutputList.get(0).getTableName();
        String masterTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterTableName);
        List<OutputColumnVO> slaveSingleOutputList = masterSlaveQueryColumnVO.getSlavesingleoutputColumnVoList();
        for (OutputColumnVO masterOutput : masterOutputList) {
            getOutAutoConfig(autoList,"01",masterOutput,dataServiceVo.getDataserviceId());
            if (null != masterOutput.getFunctionFlag() && !"".equals(masterOutput.getFunctionFlag().trim())) {
                outBuilder.append(" ").append(masterOutput.getFunctionFlag()).append("(`").append(masterTableNameAlias)
                        .append("`.").append("`").append(masterOutput.getColumnName()).append("`").append(")")
                        .append("  `").append(masterOutput.getColumnAliasDefined()).append("`  ").append(",");
            } else {
                outBuilder.append(" `").append(masterTableNameAlias).append("`.").append("`")
                        .append(masterOutput.getColumnName()).append("`").append("  `")
                        .append(masterOutput.getColumnAliasDefined()).append("`  ").append(",");
            }
        }
        for (OutputColumnVO slaveOutput : slaveSingleOutputList) {
            getOutAutoConfig(autoList,"01",slaveOutput,dataServiceVo.getDataserviceId());
            String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, slaveOutput.getTableName());
            if (null != slaveOutput.getFunctionFlag() && !"".equals(slaveOutput.getFunctionFlag().trim())) {
                outBuilder.append(" ").append(slaveOutput.getFunctionFlag()).append("(`").append(slaveTableNameAlias)
                        .append("`.").append("`").append(slaveOutput.getColumnName()).append("`").append(")")
                        .append("  `").append(slaveOutput.getColumnAliasDefined()).append("`  ").append(",");
            } else {
                outBuilder.append(" `").append(slaveTableNameAlias).append("`.").append("`")
                        .append(slaveOutput.getColumnName()).append("`").append("  `")
                        .append(slaveOutput.getColumnAliasDefined()).append("`  ").append(",");
            }
        }
        StringBuilder firstRelate = new StringBuilder();
        StringBuilder relate = new StringBuilder();
        firstRelate.append("FROM").append(" `").append(masterTableName).append("`").append(" `")
                .append(masterTableNameAlias).append("` ");
        //获取关联关系
        Map<String, OutputColumnVO> masterColumnMap = masterOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
        Map<String, OutputColumnVO> slaveColumnMap = slaveSingleOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
        // Iteration follows the LinkedHashMap order of slave table ids, so LEFT JOINs appear in
        // the order the relationships were first read.
        for (Map.Entry<String, List<TLrTableRelationship>> entry : tableIdRelationMap.entrySet()) {
            //首先各取一个就行。
            TLrTableRelationship relationship = entry.getValue().get(0);
            OutputColumnVO masterRelateColumn = masterColumnMap.get(relationship.getMasterColumnId());
            OutputColumnVO slaveRelateColumn = slaveColumnMap.get(relationship.getSlaveColumnId());
            if (null != slaveRelateColumn) {
                String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, slaveRelateColumn.getTableName());
                relate.append("LEFT JOIN").append(" ").append(" `").append(slaveRelateColumn.getTableName())
                        .append("` `").append(slaveTableNameAlias).append("` ").append(" ON `")
                        .append(masterTableNameAlias).append("`.").append("`")
                        .append(masterRelateColumn.getColumnName()).append("`").append(" = `")
                        .append(slaveTableNameAlias).append("`.").append("`").append(slaveRelateColumn.getColumnName())
                        .append("` ");
            }
        }
        //入参设置
        List<InputColumnVO> inputColumnVOList = masterSlaveQueryColumnVO.getInputColumnVoList();
        Map<String, Object> params = Maps.newLinkedHashMap();
        handleParams(params, inputColumnVOList, autoList, dataServiceVo.getDataserviceId());
        // Conditions are generated from the input columns and params, which handleParams has just
        // filled.
        String whereSql = MysqlQueryConditionUtil.dynamicWhereSql(masterSlaveQueryColumnVO.getInputColumnVoList(),params);
        StringBuilder groupByBuilder = new StringBuilder();
        groupByBuilder.append(" ").append(" GROUP BY ");
        boolean groupBy = false;
        StringBuilder sortBuilder = new StringBuilder();
        sortBuilder.append(" ORDER BY  ");
        boolean sortFlag = false;
        //排序分组设置
        List<ConstraintionVO> constraintionVoList = masterSlaveQueryColumnVO.getConstraintionVoList();
        if (!CollectionUtils.isEmpty(constraintionVoList)) {
            List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(1)).collect(Collectors.toList());
            List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c -> c.getConstraintType().equals(2)).collect(Collectors.toList());
            //分组
            if (!CollectionUtils.isEmpty(groupByCon)) {
                for (ConstraintionVO c : groupByCon) {
                    groupBy = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    groupByBuilder.append("`").append(tableStr).append("`.").append("`").append(c.getColumnName())
                            .append("` ").append(",");
                }
            }
            //排序
            if (!CollectionUtils.isEmpty(sortCon)) {
                for (ConstraintionVO c : sortCon) {
                    sortFlag = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    String columnNameSort;
                    if (c.getFunctionFlag().equals(1)) {
                        columnNameSort = "`" + c.getColumnName() + "`";
                    } else {
                        columnNameSort = "`" + tableStr + "`.`" + c.getColumnName() + "`";
                    }
                    if (c.getConstraintOper().equals(21)) {
                        sortBuilder.append(columnNameSort).append(" ASC,");
                    } else if (c.getConstraintOper().equals(22)) {
                        sortBuilder.append(columnNameSort).append(" DESC,");
                    }
                }
            }
        }
        String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
        String relateStr = firstRelate.append(relate.toString()).toString();
        String groupStr = groupByBuilder.toString().substring(0, groupByBuilder.length() - 1);
        String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
        StringBuilder selectBuilder = new StringBuilder();
        selectBuilder.append(outStr).append(relateStr).append(whereSql);
        if (groupBy) {
            selectBuilder.append(groupStr);
        }
        if (sortFlag) {
            selectBuilder.append(sortStr);
        }

        return selectBuilder.toString();
    }

    /**
     * Records one input column as an auto-config row, copying its dictionary code; callers pass
     * "00" as the put type for inputs.
     */
    private void getInAutoConfig(List<TLrDataserviceAutoConfig>  autoList, String putType, InputColumnVO inputColumnVO, String dataServiceId) {
        TLrDataserviceAutoConfig  auto = new TLrDataserviceAutoConfig();
        auto.setColumnAliasDefined(inputColumnVO.getColumnAliasDefined());
        // Alias and defined alias are both set to the request's defined alias, so the stored
        // mapping exposes the same name the SQL binds.
        auto.setColumnAlias(inputColumnVO.getColumnAliasDefined());
        auto.setId(String.valueOf(IdGenerateUtils.getId()));
        auto.setDataserviceId(dataServiceId);
        auto.setColumnId(inputColumnVO.getInColumnId());
        auto.setTableId(inputColumnVO.getInTableId());
        auto.setPutType(putType);
        auto.setDictCode(inputColumnVO.getInDictCode());
        auto.setStatus(1);
        auto.setUserId(IdAcquisitionUtil.getCurrentUserId());
        auto.setCreateTime(DateUtils.getNowDate());
        auto.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        autoList.add(auto);
    }

    /**
     * Output version of getInAutoConfig: callers pass "01" for selected columns, and "00" for the
     * rewritten slave join column in the 1:n builders.
     */
    private void getOutAutoConfig(List<TLrDataserviceAutoConfig>  autoList, String putType, OutputColumnVO outputColumnVO, String dataServiceId) {
        TLrDataserviceAutoConfig  auto = new TLrDataserviceAutoConfig();
        auto.setColumnAliasDefined(outputColumnVO.getColumnAliasDefined());
        auto.setColumnAlias(outputColumnVO.getColumnAliasDefined());
        auto.setId(String.valueOf(IdGenerateUtils.getId()));
        auto.setDataserviceId(dataServiceId);
        auto.setColumnId(outputColumnVO.getOutColumnId());
        auto.setTableId(outputColumnVO.getOutTableId());
        auto.setPutType(putType);
        auto.setDictCode(outputColumnVO.getOutDictCode());
        auto.setStatus(1);
        auto.setUserId(IdAcquisitionUtil.getCurrentUserId());
        auto.setCreateTime(DateUtils.getNowDate());
        auto.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        autoList.add(auto);
    }

    /**
     * Creates and immediately inserts the configuration row for one query, so its id exists before
     * the auto-config and SQL rows that refer to it. An empty tableId marks it as the master data
     * service.
     */
    private TLrDataserviceConfigurationTable insetDataServiceConfiguration(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO, TLrMetadataManageTable baseInfo,String tableId) {
        TLrDataserviceConfigurationTable dataServiceVo = new TLrDataserviceConfigurationTable();
        String dataServiceId = String.valueOf(IdGenerateUtils.getId());
        String nameFlag = masterSlaveQueryColumnVO.getMapperType() + dataServiceId + System.currentTimeMillis();
        dataServiceVo.setDataserviceId(dataServiceId);
        dataServiceVo.setMapperType(masterSlaveQueryColumnVO.getMapperType());
        dataServiceVo.setDataserviceName(nameFlag);
        dataServiceVo.setDataserviceChname(nameFlag);
        dataServiceVo.setDataserviceVersion(1L);
        dataServiceVo.setDataserviceStatus(LRConstants.data_statuts_release);
        dataServiceVo.setDatasourceId(baseInfo.getDatasourceId());
        dataServiceVo.setOperType("00");
        // The result type is set twice with the same value; only the second call has any effect.
        dataServiceVo.setResultType(masterSlaveQueryColumnVO.getResultType());
        dataServiceVo.setUpdateByUserid(masterSlaveQueryColumnVO.getUserId());
        dataServiceVo.setResultType(masterSlaveQueryColumnVO.getResultType());
        // Paging is decided only for multiple-row results: when the request asks for pagination
        // the page size is fixed at 50, otherwise pagination is 0. getPagination() is unboxed, so
        // it must not be null in this case.
        if ( MASTER_SLAVE_RESULT_TYPE_MULTIPLE.equals(masterSlaveQueryColumnVO.getResultType())) {
            //数据是多条
            if (masterSlaveQueryColumnVO.getPagination()) {
                //默认分页大小为50
                dataServiceVo.setPageSize(50);
                dataServiceVo.setPagination((byte) 1);
            } else {
                dataServiceVo.setPagination((byte) 0);
            }
        }
        if("".equals(tableId)) {
            dataServiceVo.setMasterDataserviceFalg(1);
        }
        dataServiceVo.setCreateTime(DateUtils.getNowDate());
        dataServiceVo.setModelId(masterSlaveQueryColumnVO.getModelId());
        // Empty for master and 1:1 queries, and the slave table id for each 1:n query.
        dataServiceVo.setTableId(tableId);
        dataServiceVo.setUserId(IdAcquisitionUtil.getCurrentUserId());
        dataServiceVo.setStatus(1);
        dataServiceVo.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        tLrDataserviceConfigrationTableMapper.insertTLrDataServiceConfigurationTable(dataServiceVo);
        return dataServiceVo;
    }

    /**
     * 校验模型名称是否有重复
     * @param tLrMasterSlaveModel
     */
    @Override
    public String checkModelNameUnique(TLrMasterslaveModel tLrMasterSlaveModel) {
        // Changes the argument by setting the current tenant; any match by name, including the
        // model being edited, makes the result "1".
        tLrMasterSlaveModel.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        List<TLrMasterslaveModel> masterSlaveModelList = tLrMasterslaveModelMapper.selectTLrMasterslaveModelByModelName(tLrMasterSlaveModel);
        if(null != masterSlaveModelList && masterSlaveModelList.size() > 0){
            return "1";
        }
        return "0";
    }

    /**
     * 主从增删改查询应用服务及发布
     *
     * @param masterSlaveColumnDefinedVO
     * @param dataServiceList
     * @return
     */
    private TLrImplements insertServiceAndImp(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO, List<TLrDataserviceConfigurationTable> dataServiceList) {
        // Same service, detail and implements sequence as insertSelectServiceAndImp, driven by the
        // write request's mapper type and with a different remark prefix.
        String userId = IdAcquisitionUtil.getCurrentUserId();
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        //首先保存服务表
        String serviceId = String.valueOf(IdGenerateUtils.getId());
        String nameFlag = masterSlaveColumnDefinedVO.getMapperType() + serviceId + System.currentTimeMillis();
        TLrServiceTable serviceTable = new TLrServiceTable();
        serviceTable.setServiceId(serviceId);
        serviceTable.setServiceName(nameFlag);
        serviceTable.setServiceVersion(1L);
        serviceTable.setServiceChname(nameFlag);
        serviceTable.setServiceType("00");
        serviceTable.setServiceStatuts(LRConstants.service_statuts_release);
        serviceTable.setStatus(1);
        serviceTable.setUserId(userId);
        serviceTable.setCreateTime(DateUtils.getNowDate());
        serviceTable.setTenantId(tenantId);
        serviceTable.setRemark("主从表管理业务服务:" + getRemarkDetail(masterSlaveColumnDefinedVO.getMapperType()));
        serviceTable.setRsv1("masterSlave");
        tLrServiceTableMapper.insertTLrServiceTable(serviceTable);
        //将服务和数据服务关联
        for(int i = 0; i < dataServiceList.size(); i++) {
            TLrServiceDetailTable serviceDetailTable = new TLrServiceDetailTable();
            serviceDetailTable.setDetailId(String.valueOf(IdGenerateUtils.getId()));
            serviceDetailTable.setServiceId(serviceId);
            serviceDetailTable.setDataserviceId(dataServiceList.get(i).getDataserviceId());
            serviceDetailTable.setTreeSort((byte)(i + 1));
            serviceDetailTable.setSortNumber(1);
            serviceDetailTable.setStatus(1);
            serviceDetailTable.setUserId(userId);
            serviceDetailTable.setCreateTime(DateUtils.getNowDate());
            serviceDetailTable.setTenantId(tenantId);
            serviceDetailMapper.insertTlrServiceDeatilTable(serviceDetailTable);
        }
        //发布应用服务
        String url = masterSlaveColumnDefinedVO.getMapperType() + serviceId + System.currentTimeMillis();
        TLrImplements lrImplements = new TLrImplements();
        lrImplements.setId(String.valueOf(IdGenerateUtils.getId()));
        lrImplements.setImpFlag(nameFlag);
        lrImplements.setImpName(nameFlag);
        lrImplements.setServiceId(serviceId);
        lrImplements.setUrl("/T_LR/masterSlave/" + url);
        //删除方式请求类型为get
        if(masterSlaveColumnDefinedVO.getMapperType().contains("DELETE")){
            lrImplements.setRequestType("GET");
        }else{
            lrImplements.setRequestType("POST");
        }
        lrImplements.setImpVersion(1L);
        lrImplements.setImpStatus(1);
        lrImplements.setStatus(1);
        lrImplements.setUserId(userId);
        lrImplements.setCreateTime(DateUtils.getNowDate());
        lrImplements.setTenantId(tenantId);
        lrImplements.setVersion(1L);
        lrImplements.setReleaseSource(3);
        lrImplements.setRemark("主从表管理一键发布接口:" + getRemarkDetail(masterSlaveColumnDefinedVO.getMapperType()));
        lrImplements.setRsv1("masterSlave");
        implementsMapper.insertTLrImplements(lrImplements);
        return lrImplements;
    }

    /**
     * Dispatches on the exact mapper type. INSERT and UPDATE return early; DELETE falls through to
     * a SAVEORUPDATE check that cannot match. Any other type creates no data services, leaving the
     * list empty.
     */
    private void insertDataServiceTable(List<TLrDataserviceConfigurationTable> dataServiceList, TLrMetadataManageTable baseInfo, MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO, TLrDatasourceTable datasourceTable, String dsType) throws EngineException {
        //数据源类型不存在
        String tableDsType = datasourceTable.getDatasourceType();
        // A datasource row without a type is rejected before any configuration row is written.
        if(tableDsType == null){
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_TYPE_NOT_EXIST);
        }
        if ("INSERT".equals(masterSlaveColumnDefinedVO.getMapperType())) {
            //主表插入配置
            TLrDataserviceConfigurationTable masterInsertDataServiceVo = dataServiceConfiguration(masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(),"", masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
            dataServiceList.add(masterInsertDataServiceVo);
            List<TLrDataserviceAutoConfig> autoListMaster = new ArrayList<>();
            //主表
            Map<String, String> masterWhereColumnMap = Maps.newHashMap();
            String insertMasterInSql = getMasterInsertSql(masterSlaveColumnDefinedVO, masterInsertDataServiceVo, masterWhereColumnMap, autoListMaster);
            logger.info(" 主从表管理:主从插入,主表{}创建的sql======={}",masterSlaveColumnDefinedVO.getTableName(),insertMasterInSql);
            insertDataServiceDetailAndSQL(dsType, autoListMaster, masterInsertDataServiceVo.getDataserviceId(), insertMasterInSql, null);

            // insert这里只需循环从表即可
            for (ColumnNameDefinedVO slave : masterSlaveColumnDefinedVO.getSlave()) {
                TLrDataserviceConfigurationTable dataServiceVoSlave = dataServiceConfiguration(masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(), slave.getTableName(), masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
                dataServiceList.add(dataServiceVoSlave);
                List<TLrDataserviceAutoConfig> autoListSlave = new ArrayList<>();
                String insertSlaveInSql =  getInsertSlaveInSql(masterSlaveColumnDefinedVO, slave, masterWhereColumnMap, dataServiceVoSlave, autoListSlave);
                logger.info(" 主从表管理:主从插入,从表{}创建的sql{}",slave.getTableName(),insertSlaveInSql);
                insertDataServiceDetailAndSQL(dsType, autoListSlave, dataServiceVoSlave.getDataserviceId(), insertSlaveInSql, null);
            }

            return;
        }
        if ("UPDATE".equals(masterSlaveColumnDefinedVO.getMapperType())) {
            //主表更新。
            TLrDataserviceConfigurationTable masterUpdateDataServiceVo = dataServiceConfiguration(masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(),"", masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
            dataServiceList.add(masterUpdateDataServiceVo);
            List< TLrDataserviceAutoConfig> autoListMaster = new ArrayList<>();
            Map<String, String> masterWhereColumnMap = Maps.newHashMap();
            // getMasterUpdateSql puts only master columns that appear on the master side of a
            // relationship into masterWhereColumnMap.
            String updateMasterSql = getMasterUpdateSql(masterSlaveColumnDefinedVO,masterUpdateDataServiceVo,autoListMaster,masterWhereColumnMap);
            logger.info(" 主从表管理:主从更新,主表{}创建的sql{}======",masterSlaveColumnDefinedVO.getTableName(),updateMasterSql);
            insertDataServiceDetailAndSQL(dsType, autoListMaster, masterUpdateDataServiceVo.getDataserviceId(), updateMasterSql, null);

            // On update, the slave statements are built with getInsertSlaveInSql, so slave rows
            // are written as INSERTs that reuse the master's aliases for the linked columns.
            for (ColumnNameDefinedVO slave : masterSlaveColumnDefinedVO.getSlave()) {
                TLrDataserviceConfigurationTable dataServiceVoSlave = dataServiceConfiguration(masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(), slave.getTableName(), masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
                dataServiceList.add(dataServiceVoSlave);
                List<TLrDataserviceAutoConfig> autoListSlave = new ArrayList<>();
                String insertSlaveInSql =  getInsertSlaveInSql(masterSlaveColumnDefinedVO, slave, masterWhereColumnMap, dataServiceVoSlave, autoListSlave);
                logger.info(" 主从表管理:主从更新,从表{}创建的sql{}",slave.getTableName(),insertSlaveInSql);
                insertDataServiceDetailAndSQL(dsType, autoListSlave,dataServiceVoSlave.getDataserviceId(), insertSlaveInSql, null);
            }
            return;
        }
        if ("DELETE".equals(masterSlaveColumnDefinedVO.getMapperType())) {
            //主表
            TLrDataserviceConfigurationTable masterDeleteDataServiceVo = dataServiceConfiguration(masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(),"", masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
            dataServiceList.add(masterDeleteDataServiceVo);
            List<TLrMetadataDetail>  masterInColumnList  = masterSlaveColumnDefinedVO.getMasterInColumn();
            List<TLrDataserviceAutoConfig> autoListMaster = new ArrayList<>();
            Map<String, String> masterWhereColumnMap = Maps.newHashMap();
            // Master rows are deleted by matching every master input column, joined with AND.
            String deleteTableSql = "DELETE FROM " + "`" + masterSlaveColumnDefinedVO.getTableName() + "`" + " ";
            String selectMasterInSql = getSqlIn(masterSlaveColumnDefinedVO.getTableName(), masterInColumnList, masterDeleteDataServiceVo, autoListMaster, masterWhereColumnMap);
            String masterDeleteSql = deleteTableSql + selectMasterInSql;
            logger.info(" 主从表管理:主从删除,主表{}创建的sql====={}",masterSlaveColumnDefinedVO.getTableName(),masterDeleteSql);
            insertDataServiceDetailAndSQL(dsType, autoListMaster,masterDeleteDataServiceVo.getDataserviceId(), masterDeleteSql, null);
            // Slaves for delete come from the stored relationships, not the request, so there is
            // one delete data service for each relationship row, and a slave table linked by two
            // rows gets two statements.
            List<TLrTableRelationship> relationshipList = relationshipMapper.selectTLrTableRelationshipListByModelId(masterSlaveColumnDefinedVO.getModelId());
            List<ColumnNameDefinedVO> columnNameDefinedVOList = Lists.newArrayList();
            for(TLrTableRelationship relationship : relationshipList){
                ColumnNameDefinedVO columnNameDefinedVO = new ColumnNameDefinedVO();
                columnNameDefinedVO.setTableId(relationship.getSlaveTableId());
                String tableName = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(relationship.getSlaveTableId()).getTableName();
                columnNameDefinedVO.setTableName(tableName);
                columnNameDefinedVOList.add(columnNameDefinedVO);
            }

            //从表
            for (ColumnNameDefinedVO slave : columnNameDefinedVOList) {
                TLrDataserviceConfigurationTable dataServiceVoSlave = dataServiceConfiguration(masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(), slave.getTableName(), masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
                dataServiceList.add(dataServiceVoSlave);
                List<TLrDataserviceAutoConfig> autoListSlave = new ArrayList<>();
                String slaveDeleteFromTable = "DELETE FROM " + "`" + slave.getTableName() + "`" + " ";
                // Each slave DELETE filters its linked columns by the master aliases that getSqlIn
                // recorded, so one request value removes both the master row and its slave rows.
                String slaveSqlIn = getSlaveSqlIn(masterSlaveColumnDefinedVO, slave, masterWhereColumnMap, dataServiceVoSlave, autoListSlave);
                String slaveDeleteSql = slaveDeleteFromTable + slaveSqlIn;
                logger.info(" 主从表管理:主从删除,从表{}创建的sql{}====",slave.getTableName(),slaveDeleteSql);
                insertDataServiceDetailAndSQL(dsType, autoListSlave,dataServiceVoSlave.getDataserviceId(), slaveDeleteSql, null);
            }
        }


        // Save-or-update uses the same INSERT builders as the INSERT branch; only the mapper type
        // stored on the rows differs.
        if ("SAVEORUPDATE".equals(masterSlaveColumnDefinedVO.getMapperType())) {
            //主表插入或者更新
            TLrDataserviceConfigurationTable masterSaveOrUpdateDataServiceVo = dataServiceConfiguration(masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(),"", masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
            dataServiceList.add(masterSaveOrUpdateDataServiceVo);
            List<TLrDataserviceAutoConfig> autoListMaster = new ArrayList<>();
            Map<String, String> masterWhereColumnMap = Maps.newHashMap();
            String insertMasterInSql = getMasterInsertSql(masterSlaveColumnDefinedVO, masterSaveOrUpdateDataServiceVo, masterWhereColumnMap, autoListMaster);
            logger.info(" 主从表管理:主从saveOrUpdate,主表{}创建的sql{}======",masterSlaveColumnDefinedVO.getTableName(),insertMasterInSql);
            insertDataServiceDetailAndSQL(dsType, autoListMaster, masterSaveOrUpdateDataServiceVo.getDataserviceId(), insertMasterInSql, null);

            //从表插入或更新
            for (ColumnNameDefinedVO slave : masterSlaveColumnDefinedVO.getSlave()) {
                TLrDataserviceConfigurationTable dataServiceVoslave = dataServiceConfiguration(masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(),slave.getTableName(), masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
                dataServiceList.add(dataServiceVoslave);
                List<TLrDataserviceAutoConfig> autoListSlave = new ArrayList<>();
                String insertSlaveInSql = getInsertSlaveInSql(masterSlaveColumnDefinedVO, slave, masterWhereColumnMap, dataServiceVoslave, autoListSlave);
                logger.info(" 主从表管理:主从saveOrUpdate,从表{}创建的sql{}",slave.getTableName(),insertSlaveInSql);
                insertDataServiceDetailAndSQL(dsType, autoListSlave, dataServiceVoslave.getDataserviceId(), insertSlaveInSql, null);

            }
        }
    }

    /**
     * 主表插入语句
     * @param masterSlaveColumnDefinedVO
     * @param masterDataServiceVo
     * @param masterWhereColumnMap
     * @param autoListMaster
     * @return
     */
    private String getMasterInsertSql(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO, TLrDataserviceConfigurationTable masterDataServiceVo, Map<String, String> masterWhereColumnMap, List<TLrDataserviceAutoConfig> autoListMaster) {
        // Every master input column becomes both a column and a named parameter. For columns a
        // (alias A) and b (alias B) on table t the result is "INSERT INTO  `t` (  `a`, `b`)
        // VALUES  ( #{A}, #{B})". Each column id is also recorded with its alias for the slave
        // statements.
        StringBuilder insertBuilder = new StringBuilder();
        insertBuilder.append("INSERT INTO ");
        insertBuilder.append(" `").append(masterSlaveColumnDefinedVO.getTableName()).append("` ").append("( ");

        StringBuilder valueBuffer = new StringBuilder();
        valueBuffer.append("  VALUES  (");

        for (TLrMetadataDetail in : masterSlaveColumnDefinedVO.getMasterInColumn()) {
            // Sets the table name on the request's detail objects themselves, so the change is
            // seen by any later use of that list.
            in.setTableName(masterSlaveColumnDefinedVO.getTableName());
            String columnNameAliasDefine = in.getColumnNameAlias();
            getAutoConfig(autoListMaster, "00", LRConstants.sys_dataservice_whereflag_id, LRConstants.sys_dataservice_whereflag_value, in, masterDataServiceVo.getDataserviceId(), columnNameAliasDefine);
            insertBuilder.append(" `").append(in.getColumnName()).append("`,");
            valueBuffer.append(" #{").append(columnNameAliasDefine).append("},");
            masterWhereColumnMap.put(in.getColumnId(), columnNameAliasDefine);
        }
        // Cuts the last comma from each list and closes the parentheses.
        String insertStr = insertBuilder.toString().substring(0, insertBuilder.toString().length() - 1) + ")";
        String valueStr = valueBuffer.toString().substring(0, valueBuffer.toString().length() - 1) + ")";
        return insertStr + valueStr;
    }

    /**
     * 从表插入语句
     * @param masterSlaveColumnDefinedVO
     * @param slave
     * @param masterWhereColumnMap
     * @param dataServiceVoslave
     * @param autoListSlave
     * @return
     */
    private String getInsertSlaveInSql(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO, ColumnNameDefinedVO slave, Map<String, String> masterWhereColumnMap, TLrDataserviceConfigurationTable dataServiceVoslave, List<TLrDataserviceAutoConfig> autoListSlave) {
        // Builds a slave INSERT from the slave's input columns. A column that is the slave side of
        // a relationship takes the master column's alias, so with master column m1 recorded as
        // "orderId" and a relationship from m1 to slave column s5, column s5 is written as
        // #{orderId}.
        StringBuilder slaveInsert = new StringBuilder();
        StringBuilder slaveValue = new StringBuilder();
        List<TLrTableRelationship> relationshipLists = getRelationShipListByModeId(masterSlaveColumnDefinedVO, slave.getTableId());
        // Groups this slave table's relationship rows by slave column id, so each linked column
        // can find its master column.
        Map<String, List<TLrTableRelationship>> slaveColumnShip = relationshipLists.stream()
                .collect(Collectors.groupingBy(TLrTableRelationship::getSlaveColumnId));
        // relationshipLists.get(0) throws if no relationship row exists for this slave table in
        // the model.
        TLrTableRelationship relationship = relationshipLists.get(0);
        slaveInsert.append("INSERT INTO ").append(" `").append(slave.getTableName()).append("` ").append("( ");
        slaveValue.append(" VALUES  (");

        for (TLrMetadataDetail in : slave.getInColumn()) {
            in.setTableName(slave.getTableName());
            String columnNameAlias;
            if (null != slaveColumnShip.get(in.getColumnId())) {
                columnNameAlias = masterWhereColumnMap.get(slaveColumnShip.get(in.getColumnId()).get(0).getMasterColumnId());
            } else {
                columnNameAlias = in.getColumnNameAlias();
            }
            // The auto-config row stores the alias actually bound in VALUES, which is the master's
            // alias for linked columns.
            getAutoConfig(autoListSlave, "00", LRConstants.sys_dataservice_whereflag_id, LRConstants.sys_dataservice_whereflag_value, in, dataServiceVoslave.getDataserviceId(), columnNameAlias);
            slaveInsert.append(" `").append(in.getColumnName()).append("`,");
            slaveValue.append(" #{").append(columnNameAlias).append("},");
        }
        String slaveInsertStr = slaveInsert.toString().substring(0, slaveInsert.toString().length() - 1) + ")";
        String slaveValueStr = slaveValue.toString().substring(0, slaveValue.toString().length() - 1) + ")";
        return slaveInsertStr + slaveValueStr;
    }


    /**
     * 主表更新
     * @param masterSlaveColumnDefinedVO
     * @param autoListMaster
     * @param masterWhereColumnMap
     */
    private String getMasterUpdateSql(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO, TLrDataserviceConfigurationTable masterDataServiceVo, List< TLrDataserviceAutoConfig> autoListMaster, Map<String, String> masterWhereColumnMap) {
        // SET lists every input column, while WHERE keeps only columns whose inputWhere is "00".
        // With id (where) and name the result is "UPDATE `t`  SET `id`=#{id},`name`=#{name} WHERE
        // `id`  = #{id} ".
        List<TLrMetadataDetail> masterInColumnList = masterSlaveColumnDefinedVO.getMasterInColumn();
        StringBuilder updateBuffer = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        updateBuffer.append("UPDATE").append(" `").append(masterSlaveColumnDefinedVO.getTableName()).append("` ").append(" SET ");

        whereBuilder.append(" WHERE ");
        for (TLrMetadataDetail in : masterInColumnList) {

            in.setTableName(masterSlaveColumnDefinedVO.getTableName());
            String columnNameAlis = in.getColumnNameAlias();
            getAutoConfig(autoListMaster, "00", LRConstants.sys_dataservice_whereflag_id, LRConstants.sys_dataservice_whereflag_value, in, masterDataServiceVo.getDataserviceId(), columnNameAlis);
            updateBuffer.append("`").append(in.getColumnName()).append("`=#{").append(columnNameAlis).append("},");
            //组装where条件
            if (null != in.getInputWhere() && "00".equals(in.getInputWhere())) {
                whereBuilder.append("  `").append(in.getColumnName()).append("` ").append(" =").append(" #{").append(columnNameAlis).append("} AND");
            }
            //根据tableId查询出来的关联关系。
            List<TLrTableRelationship> relationshipLists = getRelationShipListByModeIdMasterId(masterSlaveColumnDefinedVO, in.getTableId());
            Set<String> masterColumnId = relationshipLists.stream()
                    .map(TLrTableRelationship::getMasterColumnId).collect(Collectors.toSet());

            // Only master columns that take part in a relationship are recorded, which is all the
            // slave builders look up.
            if(masterColumnId.contains(in.getColumnId())){
                masterWhereColumnMap.put(in.getColumnId(),columnNameAlis);
            }
        }
        String updateStr = updateBuffer.toString().substring(0, updateBuffer.length() - 1);
        // Removing the last three characters deletes the final "AND", leaving a trailing space.
        String whereStr = whereBuilder.substring(0, whereBuilder.length() - 3);
        return updateStr + whereStr;
    }

    /**
     * 删除：sql的where
     * @param tableName
     * @param inColumnList
     * @param masterDataServiceVo
     * @param autoList
     * @param masterWhereColumnMap
     * @return
     */
    private String getSqlIn(String tableName, List<TLrMetadataDetail> inColumnList, TLrDataserviceConfigurationTable masterDataServiceVo, List<TLrDataserviceAutoConfig>   autoList, Map<String,String> masterWhereColumnMap) {
        // Builds an AND-joined equality filter over every given column: columns a (alias A) and b
        // (alias B) give " WHERE `a` = #{A} AND `b` = #{B} ". Every column id is recorded with its
        // alias for the slave deletes.
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append(" WHERE");
        for (TLrMetadataDetail in : inColumnList) {
            in.setTableName(tableName);
            String columnNameAliasDefine = in.getColumnNameAlias();
            getAutoConfig(autoList, "00", LRConstants.sys_dataservice_whereflag_id, LRConstants.sys_dataservice_whereflag_value, in, masterDataServiceVo.getDataserviceId(), columnNameAliasDefine);
            whereBuilder.append(" `").append(in.getColumnName()).append("` = #{").append(columnNameAliasDefine).append("} AND");
            masterWhereColumnMap.put(in.getColumnId(),columnNameAliasDefine);
        }

        return whereBuilder.toString().substring(0, whereBuilder.toString().length() - 3);
    }

    /**
     * 删除 从表sql的where
     * @param masterSlaveColumnDefinedVO
     * @param slave
     * @param masterWhereColumnMap
     * @param dataServiceVoslave
     * @param autoList
     * @return
     */
    private String getSlaveSqlIn(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO, ColumnNameDefinedVO slave, Map<String,String> masterWhereColumnMap,  TLrDataserviceConfigurationTable dataServiceVoslave, List<TLrDataserviceAutoConfig>  autoList) {
        // Each relationship row for this slave adds one condition: the slave column's stored name
        // equal to the master column's recorded alias, and the input row stores that same alias.
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append(" WHERE");
        //根据关联关系查询到 从表 关联字段。
        List<TLrTableRelationship> relationshipLists = getRelationShipListByModeId(masterSlaveColumnDefinedVO, slave.getTableId());
        relationshipLists.forEach(item ->{
            String masterColumn = masterWhereColumnMap.get(item.getMasterColumnId());
            // Loads the slave column's metadata to get its physical name; that detail object is
            // also passed to getAutoConfig, so its own table id and inputWhere are what get
            // recorded.
            TLrMetadataDetail detailColumn = metadataDetailMapper.selectMetadataDetailBycolumnId(item.getSlaveColumnId());
            whereBuilder.append(" `").append(detailColumn.getColumnName()).append("` = #{").append(masterColumn).append("} AND");
            //入参设置
            getAutoConfig(autoList,"00",LRConstants.sys_dataservice_whereflag_id,LRConstants.sys_dataservice_whereflag_value,detailColumn,dataServiceVoslave.getDataserviceId(),masterColumn);
        });

        return whereBuilder.toString().substring(0, whereBuilder.toString().length() - 3);
    }



    /**
     * 数据服务配置
     * @param modelId 模型id
     * @param masterTableName 主表名
     * @param slaveTableName 从表名
     * @param mapperType  类型
     * @param baseInfo 主表基础信息
     * @return
     */
    private TLrDataserviceConfigurationTable dataServiceConfiguration(String modelId,String masterTableName, String slaveTableName,String mapperType, TLrMetadataManageTable baseInfo) {
        // Write-side counterpart of insetDataServiceConfiguration: the same naming scheme, plus a
        // master flag set only when a master name is given and the slave name is empty. The row is
        // inserted at once so dependent rows can refer to its id.
        TLrDataserviceConfigurationTable dataServiceVo = new TLrDataserviceConfigurationTable();
        String dataServiceId = String.valueOf(IdGenerateUtils.getId());
        String nameFlag = mapperType + dataServiceId + System.currentTimeMillis();
        dataServiceVo.setDataserviceId(dataServiceId);
        dataServiceVo.setMapperType(mapperType);
        dataServiceVo.setDataserviceName(nameFlag);
        dataServiceVo.setDataserviceChname(nameFlag);
        dataServiceVo.setDataserviceVersion(1L);
        dataServiceVo.setDataserviceStatus(LRConstants.data_statuts_release);
        dataServiceVo.setDatasourceId(baseInfo.getDatasourceId());
        dataServiceVo.setOperType("00");
        if(!"".equals(masterTableName)&&"".equals(slaveTableName)) {
            dataServiceVo.setMasterDataserviceFalg(1);
        }
        dataServiceVo.setCreateTime(DateUtils.getNowDate());
        dataServiceVo.setModelId(modelId);
        dataServiceVo.setUserId(IdAcquisitionUtil.getCurrentUserId());
        dataServiceVo.setStatus(1);
        dataServiceVo.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        tLrDataserviceConfigrationTableMapper.insertTLrDataServiceConfigurationTable(dataServiceVo);
        return dataServiceVo;
    }

    /**
     * 通用方法
     * @param autoList
     * @param putType 类型
     * @param dicId
     * @param dictCode
     * @param metadataDetail
     * @param dataServiceId
     * @param columnAliasDefined
     */
    private void getAutoConfig(List< TLrDataserviceAutoConfig>  autoList, String putType, Long dicId, Long dictCode, TLrMetadataDetail metadataDetail, String dataServiceId, String columnAliasDefined) {
        // Builds one auto-config row for a metadata column, with the given put type and the
        // dictionary id and code from LRConstants. The inputWhere value is copied only when it is
        // non-blank.
        TLrDataserviceAutoConfig  auto = new TLrDataserviceAutoConfig();
        auto.setColumnAliasDefined(columnAliasDefined);
        auto.setColumnAlias(columnAliasDefined);
        auto.setId(String.valueOf(IdGenerateUtils.getId()));
        auto.setDataserviceId(dataServiceId);
        auto.setColumnId(metadataDetail.getColumnId());
        auto.setTableId(metadataDetail.getTableId());
        auto.setPutType(putType);
        auto.setDicId(dicId);
        auto.setDictCode(dictCode);
        auto.setStatus(1);
        auto.setUserId(IdAcquisitionUtil.getCurrentUserId());
        auto.setCreateTime(DateUtils.getNowDate());
        auto.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        if(null != metadataDetail.getInputWhere() && !"".equals(metadataDetail.getInputWhere().trim())) {
            auto.setInputWhere(metadataDetail.getInputWhere());
        }
        autoList.add(auto);
    }

    /**
     * 数据服务配置入参返回值保存
     * @param dsType
     * @param autoList
     */
    private void batchInsertAutoconfig(String dsType,List<TLrDataserviceAutoConfig> autoList){
        // Batch-inserts auto-config rows through the mapper registered for the current datasource
        // type.
        Map<String, TLrPlatformTableMapper> dataServiceAutoConfigMappers = TLrPlatformTableFactory.getMappers("dataServiceAutoConfig");
        dataServiceAutoConfigMappers.get(dsType).batchInsertDataserviceAutoconfig(autoList);
    }

    /**
     * Stores the final SQL text for a data service; the input column tree is saved as JSON only
     * when it is non-empty, and is absent for write statements and 1:n queries.
     */
    private void insertTLrDataServiceSql(String dataServiceId, String sql, List<InputColumnVO> inputColumnVOList) {
        TLrDataServiceSql serviceSql = new TLrDataServiceSql();
        serviceSql.setId(String.valueOf(IdGenerateUtils.getId()));
        serviceSql.setDataServiceId(dataServiceId);
        serviceSql.setDataServiceSql(sql);
        if (!CollectionUtils.isEmpty(inputColumnVOList)) {
            serviceSql.setWhereChildren(JSON.toJSONString(inputColumnVOList));
        }
        serviceSql.setStatus(1);
        serviceSql.setUserId(IdAcquisitionUtil.getCurrentUserId());
        serviceSql.setCreateTime(DateUtils.getNowDate());
        serviceSql.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        tLrDataServiceSqlMapper.insertTLrDataServiceSqlMapper(serviceSql);
    }

    /**
     * The auto-config rows are saved before the SQL row, and both refer to the data-service row
     * that the caller has already inserted.
     */
    private void insertDataServiceDetailAndSQL(String dsType,List<TLrDataserviceAutoConfig> autoList,String dataServiceId,String sql,List<InputColumnVO> inputColumnVOList){
        //保存配置的入参
        batchInsertAutoconfig(dsType, autoList);
        //保存数据服务sql
        insertTLrDataServiceSql(dataServiceId,sql,inputColumnVOList);

    }

    /**
     * 通过modeId 和 slaveTable 查询关联关系数据
     * @param masterSlaveColumnDefinedVO
     * @param tableId
     * @return
     */
    private List<TLrTableRelationship> getRelationShipListByModeId(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO, String tableId) {
        // Filters relationship rows by model id and slave table id, giving the rows that connect
        // one slave table to its master.
        TLrTableRelationship relationshipQuery = new TLrTableRelationship();
        relationshipQuery.setModelId(masterSlaveColumnDefinedVO.getModelId());
        relationshipQuery.setSlaveTableId(tableId);
        return relationshipMapper.selectTLrTableRelationshipList(relationshipQuery);
    }


    /**
     * 字段处理
     * @param params 返回值
     * @param inputColumnVOList
     * @param autoList
     */
    private void handleParams(Map<String, Object> params, List<InputColumnVO> inputColumnVOList, List<TLrDataserviceAutoConfig> autoList, String dataServiceId) {
        // Walks the condition tree depth-first. Each row-type entry gets an input auto-config row
        // and a params entry mapping its alias to the string "value", and child-group entries are
        // handled by recursion. For example, a group holding rows a and b adds a and b in that
        // order.
        if (CollectionUtils.isEmpty(inputColumnVOList)) {
            return;
        }
        for (InputColumnVO inputColumnVO : inputColumnVOList) {
            if (ConnectEnum._ROW.getType().equals(inputColumnVO.getType())) {
                //入参设置
                getInAutoConfig(autoList, "00", inputColumnVO, dataServiceId);
                params.put(inputColumnVO.getColumnAliasDefined(), "value");
            }
            if (ConnectEnum._CHILD.getType().equals(inputColumnVO.getType())) {
                List<InputColumnVO> children = inputColumnVO.getChildren();
                handleParams(params, children, autoList,dataServiceId);
            }
        }
    }

    /**
     * 通过modeId 和 主表id 查询关联关系数据
     * @param masterSlaveColumnDefinedVO
     * @param tableId
     */
    private List<TLrTableRelationship> getRelationShipListByModeIdMasterId(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO, String tableId) {
        // Filters relationship rows by model id and master table id, giving the relationships in
        // which the given table is the master side.
        TLrTableRelationship relationshipQuery = new TLrTableRelationship();
        relationshipQuery.setModelId(masterSlaveColumnDefinedVO.getModelId());
        relationshipQuery.setMasterTableId(tableId);
        return  relationshipMapper.selectTLrTableRelationshipList(relationshipQuery);

    }

    /**
     * Maps a mapper type to the remark text used for services and implementations; types not
     * listed here yield null.
     */
    private String getRemarkDetail(String mapperType) {
        String remark = null;
        switch (mapperType){
            case "INSERT":
                remark = "主从插入";
                break;
            case "SELECT":
                remark = "主从查询";
                break;
            case "DELETE":
                remark = "主从删除";
                break;
            case "UPDATE":
                remark = "主从更新";
                break;
            case "PAGESELECT":
                remark = "主表分页查询";
                break;
            case "SAVEORUPDATE":
                remark = "主从新增或更新";
                break;
            default:
                break;
        }
        return remark;
    }
}
