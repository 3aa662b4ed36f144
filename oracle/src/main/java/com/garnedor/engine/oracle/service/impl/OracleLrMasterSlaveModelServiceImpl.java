/*
 * Manages master-slave models, a master table plus relationship rows tying its columns to slave
 * tables, and turns column selections into published data services. Model writes check each
 * table's existence, tenant and datasource, then replace the model's relationship rows in one
 * transaction. The save methods create one configuration row per generated statement, build its
 * SQL with quoted identifiers and #{} placeholders, store the text and auto-config rows, then add
 * a service, ordered detail rows and an endpoint before syncing the cache. Helpers share only
 * passed lists and maps; master statements fill masterWhereColumnMap before slave statements read
 * it.
 */
package com.garnedor.engine.oracle.service.impl;

import com.alibaba.fastjson.JSON;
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
import com.garnedor.engine.oracle.service.IOracleLrMasterSlaveModelService;
import com.garnedor.engine.oracle.util.OracleQueryConditionUtil;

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
 * <p>
 *  服务实现类
 * </p>
 *
 */
@Service
@DS("master")
public class OracleLrMasterSlaveModelServiceImpl implements IOracleLrMasterSlaveModelService {

    private static final Logger logger = LoggerFactory.getLogger(OracleLrMasterSlaveModelServiceImpl.class);
    /**
     * Relation type keys compared against TLrTableRelationship.getRelationType(). Relationships
     * whose type equals 1 are merged into one joined one-to-one query in
     * insertSelectDataServiceTable. Every other key falls to the one-to-many branch there, which
     * builds one statement per slave multi-output of the request. The comparison goes through
     * Long.equals, so a stored value of 1 matches while a null relation type never does and lands
     * in the one-to-many branch.
     */
    public static final Long  MASTER_SLAVE_RELATION_ASSOCIATION = 1L;
    public static final Long MASTER_SLAVE_RELATION_COLLECTION = 2L;

    /**
     * Result type markers compared with equals against the request's Byte result type. SINGLE
     * makes the one-to-many builders bind the slave join column to the first input column's alias;
     * MULTIPLE lets insetDataServiceConfiguration store pagination settings. Because equals is
     * used, any Byte holding 0 or 1 matches, not only these instances.
     */
    public static final Byte MASTER_SLAVE_RESULT_TYPE_SINGLE = Byte.valueOf("0");
    public static final Byte MASTER_SLAVE_RESULT_TYPE_MULTIPLE = Byte.valueOf("1");
    /**
     * 主从建模模型 映射
     */
    @Autowired
    private TLrMasterslaveModelMapper tLrMasterslaveModelMapper;
    /**
     * 表关联关系 映射
     */
    @Autowired
    private TLrTableRelationshipMapper relationshipMapper;
    /**
     * 数据表管理信息 映射
     */
    @Autowired
    private TLrMetadataManageTableMapper tLrMetadataManageTableMapper;

    /**
     * 数据源信息 映射
     */
    @Autowired
    private TLrDatasourceTableMapper tLrDatasourceTableMapper;

    /**
     * 数据服务映射(OeaDataserviceConfigrationTable) 映射
     */
    @Autowired
    private TLrDataserviceConfigrationTableMapper tLrDataserviceConfigrationTableMapper;

    /**
     * 数据服务脚本SQL映射  映射
     */
    @Autowired
    private TLrDataServiceSqlMapper tLrDataServiceSqlMapper;

    /**
     * 数据表字段信息(OeaMetadataDetail) 映射
     */
    @Autowired
    private TLrMetadataDetailMapper metadataDetailMapper;

    /**
     * 服务管理（发布成服务）(OeaService) 映射
     */
    @Autowired
    private TLrServiceTableMapper tLrServiceTableMapper;

    /**
     * 服务统筹数据服务(TlrServiceDeatilTable) 映射
     */
    @Autowired
    private TLrServiceDetailMapper serviceDetailMapper;

    /**
     * 实现名管理(OeaImplements) 映射
     */
    @Autowired
    private TLrImplementsMapper implementsMapper;

    /**
     * oracle缓存同步
     */
    @Autowired
    private OracleLrCacheSyncServiceImpl oracleLrCacheSyncService;

    /**
     * 动态数据源
     */
    @Autowired
    private DynamicDataSourceService dynamicDataSourceService;

    /**
     * Used only for checkSqlParts at the very start of both save methods; that call must stay
     * before any SQL is built, because every builder below splices table and column names straight
     * into the statement text.
     */
    @Autowired
    private OracleLrMetadataManageTableServiceImpl oracleLrMetadataManageTableService;

    /**
     * 查询主从建模模型
     *
     * @param tLrMasterslaveModel
     * @return
     */
    @Override
    public List<TLrMasterslaveModel> selectTLrMasterSlaveModelList(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException {
        // Turns a non-blank model name into a LIKE pattern by wrapping it in percent signs, e.g.
        // "order" becomes "%order%", so the mapper can match names containing it. The blank check
        // trims, but the stored pattern keeps any original spaces; a null or blank name is left
        // untouched. The caller's object is modified in place, so reusing it afterwards sees the
        // pattern.
        if (null != tLrMasterslaveModel  && null != tLrMasterslaveModel.getModelName()
                && !"".equals(tLrMasterslaveModel.getModelName().trim())){
            tLrMasterslaveModel.setModelName("%"+tLrMasterslaveModel.getModelName()+"%");
        }
        // 获取租户id
        if(tLrMasterslaveModel != null) {
            // A null query object skips the tenant stamp and is handed to the mapper as is;
            // otherwise any tenant id the caller supplied is overwritten with the current tenant,
            // so callers cannot list another tenant's models this way.
            tLrMasterslaveModel.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        }
        List<TLrMasterslaveModel> modelList = tLrMasterslaveModelMapper.selectTLrMasterslaveModelList(tLrMasterslaveModel);
        if (CollectionUtils.isEmpty(modelList)) {
            // 为空直接返回数据
            return modelList;
        }
        // Attaches each model's relationship rows with one extra mapper call per model, so n
        // returned models cost n+1 queries in total. The relationship query carries the current
        // tenant as well as the model id.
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
     * 根据模型名称查询主从建模模型
     *
     * @param tLrMasterslaveModel
     * @return
     */
    @Override
    public List<TLrMasterslaveModel> selectTLrMasterSlaveModelByModelName(TLrMasterslaveModel tLrMasterslaveModel) {
        // The argument must not be null: its tenant id is overwritten before the lookup, and
        // unlike the list query no percent signs are added, so the mapper receives the name
        // exactly as given.
        tLrMasterslaveModel.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        List<TLrMasterslaveModel> modelList = tLrMasterslaveModelMapper.selectTLrMasterslaveModelByModelName(tLrMasterslaveModel);
        if (CollectionUtils.isEmpty(modelList)) {
            // 为空直接返回数据
            return modelList;
        }
        // Same enrichment as the list query: one tenant-scoped relationship lookup per returned
        // model, stored on that model's relation list.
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
     * 插入主从建模模型和主从建模模型关联关系表信息（新建）
     *
     * @param tLrMasterslaveModel
     * @return
     */
    @Override
    @Transactional(rollbackFor = EngineException.class)
    public boolean insertTLrMasterSlaveModel(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException {
        // 获取 tenantId 和userId
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        // Master table checks come first: a missing table or one owned by another tenant aborts
        // before any model row is touched. The error messages quote the master table name sent by
        // the caller, not the name stored for the looked-up id.
        String userId = IdAcquisitionUtil.getCurrentUserId();
        TLrMetadataManageTable masterTable = tLrMetadataManageTableMapper
                .selectTLrMetadataManageTableById(tLrMasterslaveModel.getMasterTableid());
        if(Objects.isNull(masterTable)){
            // 该表不存在
            int code = EngineExceptionEnum.TABLE_NOT_EXIST.getCode();
            String message = EngineExceptionEnum.TABLE_NOT_EXIST.getMessage() + ": " + tLrMasterslaveModel.getMasterTablename();
            throw new EngineException(code, message);
        }
        // Tenant ids are compared ignoring case; a stored tenant of null never matches and
        // therefore also aborts with OPERATION_TABLE_FAILED.
        if(!tenantId.equalsIgnoreCase(masterTable.getTenantId())){
            // 该表不属于本租户的
            int code = EngineExceptionEnum.OPERATION_TABLE_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_TABLE_FAILED.getMessage() + ": " + tLrMasterslaveModel.getMasterTablename();
            throw new EngineException(code, message);
        }
        // 根据模型名称查询已存在的模型
        tLrMasterslaveModel.setTenantId(tenantId);
        // Acts as an upsert keyed on model name within the tenant. When a model with this name
        // exists, its id is reused, its row updated and its old relationships deleted; otherwise a
        // new id is generated and a fresh row inserted. Either way the relationship rows are
        // rebuilt from the request below.
        List<TLrMasterslaveModel> masterSlaveModelList = tLrMasterslaveModelMapper.selectTLrMasterslaveModelByModelName(tLrMasterslaveModel);

        String modelId;
       // When several models share the name, only the first one returned is reused. Deleting
       // relationships before validating the new ones relies on the transaction: an
       // EngineException thrown in the loop below rolls back the update and the delete together.
       if (!CollectionUtils.isEmpty(masterSlaveModelList)) {
           modelId = masterSlaveModelList.get(0).getModelId();
           tLrMasterslaveModel.setModelId(modelId);
           // 更新模型基本信息
           tLrMasterslaveModel.setUpdateTime(DateUtils.getNowDate());
           tLrMasterslaveModel.setUpdateByUserid(userId);
           tLrMasterslaveModel.setStatus(1);
           tLrMasterslaveModelMapper.updateTLrMasterslaveModel(tLrMasterslaveModel);
           // 删除对应模型的关联关系
           relationshipMapper.deleteRelationShipByModelid(modelId);
       } else {
           // New models get a generated id, the current user as creator and a create time; status
           // 1 is set on both branches, so a reused model is always active again after saving.
           tLrMasterslaveModel.setCreateTime(DateUtils.getNowDate());
           modelId = String.valueOf(IdGenerateUtils.getId());
           tLrMasterslaveModel.setModelId(modelId);
           tLrMasterslaveModel.setUserId(userId);
           tLrMasterslaveModel.setStatus(1);
           // 保存模型基本信息
           tLrMasterslaveModelMapper.insertTLrMasterslaveModel(tLrMasterslaveModel);
       }
        // 新建关联关系
        List<TLrTableRelationship>  relationList = tLrMasterslaveModel.getRelationlist();
        int row;
        // Validates every submitted relationship before the batch insert runs, so one bad slave
        // table means no relationship rows are written. Each slave must exist, belong to the
        // tenant and share the master's datasource, because the generated queries join master and
        // slave in one statement. Passing entries get a new id, the model id, creator, time,
        // status and tenant stamped onto the request objects themselves, which are then inserted
        // as they are.
        for (TLrTableRelationship relationship : relationList) {
            TLrMetadataManageTable slaveTable = tLrMetadataManageTableMapper
                    .selectTLrMetadataManageTableById(relationship.getSlaveTableId());
            if(Objects.isNull(slaveTable)){
                // 该表不存在
                int code = EngineExceptionEnum.TABLE_NOT_EXIST.getCode();
                String message = EngineExceptionEnum.TABLE_NOT_EXIST.getMessage() + ": " + relationship.getSlaveTableId();
                throw new EngineException(code, message);
            }
            if(!tenantId.equalsIgnoreCase(slaveTable.getTenantId())){
                // 该表不属于本租户的
                int code = EngineExceptionEnum.OPERATION_TABLE_FAILED.getCode();
                String message = EngineExceptionEnum.OPERATION_TABLE_FAILED.getMessage() + ": " + relationship.getSlaveTableId();
                throw new EngineException(code, message);
            }
            // Datasource ids are compared with equals on the slave's value; e.g. master on
            // datasource A and slave on datasource B throws MASTER_SLAVE_NOT_SAME_DATASOURCE and
            // rolls back the model change.
            if (!slaveTable.getDatasourceId().equals(masterTable.getDatasourceId())) {
                throw new EngineException(EngineExceptionEnum.MASTER_SLAVE_NOT_SAME_DATASOURCE);
            }
            relationship.setId(String.valueOf(IdGenerateUtils.getId()));
            relationship.setModelId(modelId);
            relationship.setCreateTime(DateUtils.getNowDate());
            relationship.setUserId(userId);
            relationship.setStatus(1);
            relationship.setTenantId(tenantId);
        }
        // 批量插入
        String dsType = dynamicDataSourceService.getDatasourceType();
        // The relationship batch insert is dialect specific: the factory returns mappers keyed by
        // datasource type and the current type picks one. The method reports true only when that
        // insert returns a positive affected-row count.
        Map<String, TLrPlatformTableMapper> mapperMap = TLrPlatformTableFactory.getMappers("relationship");
        row = mapperMap.get(dsType).batchInsertTLrTableRelationship(relationList);
        return row > 0;
    }

    /**
     * 更新主从建模模型和主从建模模型关联关系表信息（编辑）
     *
     * @param tLrMasterslaveModel
     * @return
     */
    @Override
    @Transactional(rollbackFor = EngineException.class)
    public boolean updateTLrMasterSlaveModel(TLrMasterslaveModel tLrMasterslaveModel) throws EngineException {
        // 获取 tenantId
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        // Editing requires an existing model owned by the current tenant; the checks use the
        // stored row, while the error messages quote the model id from the request.
        TLrMasterslaveModel masterSlaveModel = tLrMasterslaveModelMapper
                .selectTLrMasterslaveModelById(tLrMasterslaveModel.getModelId());
        if(Objects.isNull(masterSlaveModel)){
            // 该模型不存在
            int code = EngineExceptionEnum.MASTER_SLAVE_NOT_EXIST.getCode();
            String message = EngineExceptionEnum.MASTER_SLAVE_NOT_EXIST.getMessage() + ": "
                    + tLrMasterslaveModel.getModelId();
            throw new EngineException(code, message);
        }
        if(!tenantId.equalsIgnoreCase(masterSlaveModel.getTenantId())){
            // 该模型不属于本租户的
            int code = EngineExceptionEnum.OPERATION_MASTER_SLAVE_MODEL_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_MASTER_SLAVE_MODEL_FAILED.getMessage() + ": "
                    + tLrMasterslaveModel.getModelId();
            throw new EngineException(code, message);
        }
        // The master table is taken from the request, not from the stored model, so an edit can
        // point the model at another master table as long as that table exists and belongs to the
        // tenant.
        TLrMetadataManageTable masterTable = tLrMetadataManageTableMapper
                .selectTLrMetadataManageTableById(tLrMasterslaveModel.getMasterTableid());
        if(Objects.isNull(masterTable)){
            // 该表不存在
            int code = EngineExceptionEnum.TABLE_NOT_EXIST.getCode();
            String message = EngineExceptionEnum.TABLE_NOT_EXIST.getMessage() + ": " + tLrMasterslaveModel.getMasterTablename();
            throw new EngineException(code, message);
        }
        if(!tenantId.equalsIgnoreCase(masterTable.getTenantId())){
            // 该表不属于本租户的
            int code = EngineExceptionEnum.OPERATION_TABLE_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_TABLE_FAILED.getMessage() + ": " + tLrMasterslaveModel.getMasterTablename();
            throw new EngineException(code, message);
        }
        // 校验模型名称重复
        String key = checkModelNameUnique(tLrMasterslaveModel);
        if ("1".equals(key)) {
            throw new EngineException(EngineExceptionEnum.DUPLICATE_MODEL_NAME);
        }
        // 模型基本信息更新
        tLrMasterslaveModel.setUpdateTime(DateUtils.getNowDate());
        tLrMasterslaveModel.setUpdateByUserid(IdAcquisitionUtil.getCurrentUserId());
        tLrMasterslaveModel.setStatus(1);
        tLrMasterslaveModelMapper.updateTLrMasterslaveModel(tLrMasterslaveModel);
        // 关联表信息更新
        // 删除之前的关联表信息
        relationshipMapper.deleteRelationShipByModelid(tLrMasterslaveModel.getModelId());
        List<TLrTableRelationship> relationList = tLrMasterslaveModel.getRelationlist();
        // Same per-slave validation and stamping as in insert: existence, tenant, shared
        // datasource with the new master, then a new id, the request's model id, creator, time,
        // status and tenant.
        for (TLrTableRelationship relationship : relationList) {
            TLrMetadataManageTable slaveTable = tLrMetadataManageTableMapper
                    .selectTLrMetadataManageTableById(relationship.getSlaveTableId());
            if(Objects.isNull(slaveTable)){
                // 该表不存在
                int code = EngineExceptionEnum.TABLE_NOT_EXIST.getCode();
                String message = EngineExceptionEnum.TABLE_NOT_EXIST.getMessage() + ": " + relationship.getSlaveTableId();
                throw new EngineException(code, message);
            }
            if(!tenantId.equalsIgnoreCase(slaveTable.getTenantId())){
                // 该表不属于本租户的
                int code = EngineExceptionEnum.OPERATION_TABLE_FAILED.getCode();
                String message = EngineExceptionEnum.OPERATION_TABLE_FAILED.getMessage() + ": " + relationship.getSlaveTableId();
                throw new EngineException(code, message);
            }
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
        int row;
        // 批量插入
        String dsType = dynamicDataSourceService.getDatasourceType();
        // As in insert, the batch goes through the dialect mapper for the current datasource type,
        // and the result is true only for a positive affected-row count.
        Map<String, TLrPlatformTableMapper> mapperMap = TLrPlatformTableFactory.getMappers("relationship");
        row = mapperMap.get(dsType).batchInsertTLrTableRelationship(relationList);
        return row > 0;
    }

    /**
     * 保存主从管理配置
     *
     * @param masterSlaveColumnDefinedVO 配置实体
     */
    @Override
    public String saveMasterSlaveService(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO) throws EngineException {
        // 方法暂未实现事务管理
        //拼入SQL的表名、列名只接受所涉表元数据中的名称
        oracleLrMetadataManageTableService.checkSqlParts(masterSlaveColumnDefinedVO);
        // 获取主表基本信息
        TLrMetadataManageTable baseInfo = tLrMetadataManageTableMapper
                .selectTLrMetadataManageTableById(masterSlaveColumnDefinedVO.getTableId());
        // 根据数据源Id获取数据源信息
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper
                .selectTLrDatasourceTableByDatasourceId(baseInfo.getDatasourceId());
        // The datasource is reached through the master table's datasource id; a missing
        // datasource, or one owned by another tenant, stops the save before any configuration row
        // is written.
        if(Objects.isNull(datasourceTable)){
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        // Tenant ids are compared ignoring case, the same rule the model methods apply to tables.
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            int code = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage()
                    + datasourceTable.getDatasourceName();
            throw new EngineException(code, message);
        }
        // 数据服务表信息
        List<TLrDataserviceConfigurationTable> dataServiceList = Lists.newArrayList();
        // 数据源类型
        String dsType = dynamicDataSourceService.getDatasourceType();
        // 拼装SQL
        insertDataServiceTable(dataServiceList, baseInfo, masterSlaveColumnDefinedVO, datasourceTable, dsType);
        // 初始化接口表信息
        TLrImplements lrImplements = insertServiceAndImp(masterSlaveColumnDefinedVO,
                dataServiceList);
        // 更新缓存
        oracleLrCacheSyncService.syncInterfaceCache("ADD", lrImplements.getServiceId());
        // Returns the id of the service just created. The order matters: insertDataServiceTable
        // fills dataServiceList, insertServiceAndImp turns that list into ordered detail rows
        // under one new service, and the cache sync runs last so it sees the finished service and
        // endpoint.
        return lrImplements.getServiceId();
    }

    /**
     * 查询主从管理配置
     *
     * @param masterSlaveQueryColumnVO 配置实体
     */
    @Override
    public String selectMasterSlaveService(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO)
            throws EngineException {
        // 方法暂未实现事务管理
        //拼入SQL的标识符、关键字只接受已知取值
        oracleLrMetadataManageTableService.checkSqlParts(masterSlaveQueryColumnVO);
        // 获取主从表信息
        TLrMasterslaveModel masterSlaveModel = tLrMasterslaveModelMapper
                .selectTLrMasterslaveModelById(masterSlaveQueryColumnVO.getModelId());
        // 获取主表基本信息
        TLrMetadataManageTable baseInfo = tLrMetadataManageTableMapper
                .selectTLrMetadataManageTableById(masterSlaveModel.getMasterTableid());
        // 根据数据源Id获取数据源信息
        TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper
                .selectTLrDatasourceTableByDatasourceId(baseInfo.getDatasourceId());
        // Unlike the save path, the master table comes from the stored model found by the
        // request's model id; its datasource must exist and belong to the current tenant before
        // anything is generated.
        if(Objects.isNull(datasourceTable)){
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
        }
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        if (!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
            int code = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode();
            String message = EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage()
                    + datasourceTable.getDatasourceName();
            throw new EngineException(code, message);
        }
        // 数据服务表信息
        List<TLrDataserviceConfigurationTable> dataServiceList = Lists.newArrayList();
        // 数据源类型
        String dsType = dynamicDataSourceService.getDatasourceType();
        // 拼装SQL
        insertSelectDataServiceTable(dataServiceList, baseInfo, masterSlaveQueryColumnVO, dsType);
        // 初始化接口表信息
        TLrImplements lrImplements = insertSelectServiceAndImp(masterSlaveQueryColumnVO,
                dataServiceList);
        // 更新缓存
        oracleLrCacheSyncService.syncInterfaceCache("ADD", lrImplements.getServiceId());
        // Returns the new service id after the same generate, publish and cache-sync sequence used
        // by the save path.
        return lrImplements.getServiceId();
    }

    /**
     * Publishes a generated query set: one service row, one detail row per data service and one
     * endpoint row, all stamped with the current user and tenant. The name is mapper type +
     * service id + current milliseconds, e.g. type SELECT, id 88 and clock 5000 give SELECT885000,
     * used as both service name and display name.
     */
    private TLrImplements insertSelectServiceAndImp(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO,
                                                    List<TLrDataserviceConfigurationTable> dataServiceList) {
        String userId = IdAcquisitionUtil.getCurrentUserId();
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        String serviceId = String.valueOf(IdGenerateUtils.getId());
        String nameFlag = masterSlaveQueryColumnVO.getMapperType() + serviceId + System.currentTimeMillis();
        TLrServiceTable serviceTable = new TLrServiceTable();
        // serviceID
        serviceTable.setServiceId(serviceId);
        // serviceName
        serviceTable.setServiceName(nameFlag);
        // serviceversion
        serviceTable.setServiceVersion(1L);
        // serviceChname
        serviceTable.setServiceChname(nameFlag);
        // serivceType
        serviceTable.setServiceType("00");
        // 发布状态
        serviceTable.setServiceStatuts(LRConstants.service_statuts_release);
        // 设置有效状态
        serviceTable.setStatus(1);
        // 创建人
        serviceTable.setUserId(userId);
        // 创建时间
        serviceTable.setCreateTime(DateUtils.getNowDate());
        serviceTable.setTenantId(tenantId);
        // 业务功能
        serviceTable.setRemark("主从表管理业务服务:" + getRemarkDetail(masterSlaveQueryColumnVO.getMapperType()));
        // Marks the service as created by master-slave management; the endpoint row below gets the
        // same marker in rsv1.
        serviceTable.setRsv1("masterSlave");
        tLrServiceTableMapper.insertTLrServiceTable(serviceTable);

        // 插入服务统筹数据服务配置表
        for (int i = 0; i < dataServiceList.size(); i++) {
            // Detail rows keep the order in which insertSelectDataServiceTable appended data
            // services: list position i gets treeSort i+1. Every detail row uses the same new
            // service id and a count of 1. The cast to byte holds positions 1 to 127.
            TLrServiceDetailTable serviceDetailTable = new TLrServiceDetailTable();
            // detailId
            serviceDetailTable.setDetailId(String.valueOf(IdGenerateUtils.getId()));
            // serviceID
            serviceDetailTable.setServiceId(serviceId);
            // DataserviceID
            serviceDetailTable.setDataserviceId(dataServiceList.get(i).getDataserviceId());
            // 数据服务执行顺序
            serviceDetailTable.setTreeSort((byte) (i + 1));
            // 数据服务执行次数默认
            serviceDetailTable.setSortNumber(1);
            // 设置有效状态
            serviceDetailTable.setStatus(1);
            // userId
            serviceDetailTable.setUserId(userId);
            // createtime
            serviceDetailTable.setCreateTime(DateUtils.getNowDate());
            serviceDetailTable.setTenantId(tenantId);
            serviceDetailMapper.insertTlrServiceDeatilTable(serviceDetailTable);
        }

        // 插入发布接口
        String url = masterSlaveQueryColumnVO.getMapperType() + serviceId + System.currentTimeMillis();
        TLrImplements lrImplements = new TLrImplements();
        lrImplements.setId(String.valueOf(IdGenerateUtils.getId()));
        lrImplements.setImpFlag(nameFlag);
        lrImplements.setImpName(nameFlag);
        lrImplements.setServiceId(serviceId);
        lrImplements.setUrl("/T_LR/masterSlave/" + url);
        // Uses contains rather than equals, so any mapper type with DELETE anywhere in it is
        // exposed as GET; every other type, including all query types, becomes POST.
        if (masterSlaveQueryColumnVO.getMapperType().contains("DELETE")) {
            // 请求类型
            lrImplements.setRequestType("GET");
        } else {
            // 请求类型
            lrImplements.setRequestType("POST");
        }
        // serviceversion
        lrImplements.setImpVersion(1L);
        // 发布状态
        lrImplements.setImpStatus(1);
        // 设置有效状态
        lrImplements.setStatus(1);
        // 创建人
        lrImplements.setUserId(userId);
        // 创建时间
        lrImplements.setCreateTime(DateUtils.getNowDate());
        lrImplements.setTenantId(tenantId);
        lrImplements.setVersion(1L);
        // 实现名发布来源默认主从表管理
        lrImplements.setReleaseSource(3);
        lrImplements.setRemark("主从表管理发布接口:" + getRemarkDetail(masterSlaveQueryColumnVO.getMapperType()));
        lrImplements.setRsv1("masterSlave");
        implementsMapper.insertTLrImplements(lrImplements);
        return lrImplements;
    }

    /**
     * @param dataServiceList        数据服务脚本
     * @param baseInfo               主表基本信息
     * @param masterSlaveQueryColumnVO 生成语句的大合集
     * @param dsType                 数据源类型
     */
    private void insertSelectDataServiceTable(
            List<TLrDataserviceConfigurationTable> dataServiceList, TLrMetadataManageTable baseInfo,
            MasterSlaveQueryColumnVO masterSlaveQueryColumnVO,String dsType) {
        // Reloads the model only for its name, which appears in the log lines, and fetches all
        // relationship rows of the model; every branch below is derived from that one list.
        TLrMasterslaveModel masterSlaveModel = tLrMasterslaveModelMapper
                .selectTLrMasterslaveModelById(masterSlaveQueryColumnVO.getModelId());
        String masterSlaveModelName = masterSlaveModel.getModelName();
        List<TLrTableRelationship> relationshipList = relationshipMapper
                .selectTLrTableRelationshipListByModelId(masterSlaveQueryColumnVO.getModelId());
        // tableId是否是视图
        Map<String, Byte> tableIdFlag = Maps.newLinkedHashMap();
        // tableId视图的sql语句
        Map<String, String> tableIdSql = Maps.newLinkedHashMap();
        // First pass caches, for every table id seen as master or slave, its view flag and stored
        // view SQL, so the branches below need no more metadata lookups. Entries keep first-seen
        // order in linked maps; a master table is read once for each map on first sight, a slave
        // table is read on every relationship but stored only once.
        for (TLrTableRelationship relationship : relationshipList) {
            String masterTableId = relationship.getMasterTableId();
            String slaveTableId = relationship.getSlaveTableId();
            TLrMetadataManageTable slaveMetadataManageTable = tLrMetadataManageTableMapper
                    .selectTLrMetadataManageTableById(slaveTableId);
            if (!tableIdFlag.containsKey(masterTableId)) {
                TLrMetadataManageTable masterMetadataManageTable = tLrMetadataManageTableMapper
                        .selectTLrMetadataManageTableById(masterTableId);
                tableIdFlag.put(masterTableId, masterMetadataManageTable.getViewFlag());
            }
            if (!tableIdSql.containsKey(masterTableId)) {
                TLrMetadataManageTable masterMetadataManageTable = tLrMetadataManageTableMapper
                        .selectTLrMetadataManageTableById(masterTableId);
                tableIdSql.put(masterTableId, masterMetadataManageTable.getViewSql());
            }
            if (!tableIdFlag.containsKey(slaveTableId)) {
                tableIdFlag.put(slaveTableId, slaveMetadataManageTable.getViewFlag());
            }
            if (!tableIdSql.containsKey(slaveTableId)) {
                tableIdSql.put(slaveTableId, slaveMetadataManageTable.getViewSql());
            }
        }
        // 根据建模类型分别生成sql语句
        Map<Long, Map<String, List<TLrTableRelationship>>> relationTypeMap = Maps.newLinkedHashMap();
        // Second pass groups relationships by relation type and then by slave table, keeping
        // first-seen order. Example: (type 1, S1), (type 1, S1), (type 2, S2) gives {1: {S1: [r1,
        // r2]}, 2: {S2: [r3]}}. The SQL builders read only the first relationship of each slave
        // list.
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
        // A mapper type equal to PROCESELECT, ignoring case, selects the workflow branch; its
        // queries join the ACT_* workflow tables and ignore the cached view flags.
        String mapperType = masterSlaveQueryColumnVO.getMapperType();
        // 这一段判断是判断 如果查询页面是代办流新建就走这个if
        if(mapperType.equalsIgnoreCase(MapperTypeEnum.PROCESELECT.name())) {
            // Without any relation of type 1 a separate master-only query is generated; with one,
            // the joined one-to-one query already returns the master columns. The empty table id
            // marks the configuration row as the master data service.
            if (!relationTypeMap.containsKey(MASTER_SLAVE_RELATION_ASSOCIATION)) {
                // 主表的查询逻辑
                TLrDataserviceConfigurationTable oneInsertDataServiceVo = insetDataServiceConfiguration(
                        masterSlaveQueryColumnVO, baseInfo, "");
                dataServiceList.add(oneInsertDataServiceVo);
                // 数据服务配置信息
                List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();
                // 生成主表查询Sql拼接语句
                String selectOneSql = getMasterProcessSelectSql(masterSlaveQueryColumnVO, oneInsertDataServiceVo,
                        autoList);
                logger.info(" 主从表管理:主从查询,主从模型{}创建的主表sql======={}", masterSlaveModelName, selectOneSql);
                insertDataServiceDetailAndSQL(dsType, autoList,
                        oneInsertDataServiceVo.getDataserviceId(), selectOneSql,
                        masterSlaveQueryColumnVO.getInputColumnVoList());
            }
            // Type 1 yields exactly one joined query for all one-to-one slaves. Any other type key
            // loops over the whole slave multi-output list from the request, creating one
            // configuration row and one query per listed slave, tagged with that slave's table id.
            for (Map.Entry<Long, Map<String, List<TLrTableRelationship>>> entry : relationTypeMap.entrySet()) {
                Map<String, List<TLrTableRelationship>> tableIdRelationMap = entry.getValue();
                if (MASTER_SLAVE_RELATION_ASSOCIATION.equals(entry.getKey())) {
                    // 关联关系 一对一的 查询逻辑
                    // 创建1对1的数据服务配置信息
                    TLrDataserviceConfigurationTable oneInsertDataServiceVo = insetDataServiceConfiguration(
                            masterSlaveQueryColumnVO, baseInfo, "");
                    dataServiceList.add(oneInsertDataServiceVo);
                    // 数据服务配置信息
                    List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();
                    String selectOneSql = getOneProcessSelectSql(tableIdRelationMap,
                            masterSlaveQueryColumnVO, oneInsertDataServiceVo, autoList);
                    logger.info(" 主从表管理:主从1:1查询,主从模型{}创建的1:1的sql======={}", masterSlaveModelName, selectOneSql);
                    insertDataServiceDetailAndSQL(dsType, autoList,
                            oneInsertDataServiceVo.getDataserviceId(), selectOneSql,
                            masterSlaveQueryColumnVO.getInputColumnVoList());
                } else {
                    // 关联关系 一对多的 查询逻辑
                    for (SlaveMultiOutputColumnVO slaveMultiOutputColumnVO : masterSlaveQueryColumnVO
                            .getSlavemultioutputColumnVoList()) {
                        String slaveTableId = slaveMultiOutputColumnVO.getSlaveTableId();
                        // 创建1对多的数据服务配置信息
                        TLrDataserviceConfigurationTable multiInsertDataServiceVo = insetDataServiceConfiguration(
                                masterSlaveQueryColumnVO, baseInfo, slaveTableId);
                        dataServiceList.add(multiInsertDataServiceVo);
                        // 数据服务配置信息
                        List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();
                        String selectMultiSql;
                        selectMultiSql = getMultiSelectSql(tableIdRelationMap,
                                    masterSlaveQueryColumnVO, multiInsertDataServiceVo, slaveMultiOutputColumnVO,
                                    autoList);
                        logger.info(" 主从表管理:主从1:n查询,从表{}创建的1:n的sql======={}", slaveMultiOutputColumnVO.getSlavetableName(),
                                selectMultiSql);
                        // One-to-many statements store no input tree: their only condition binds
                        // the slave join column to a master alias inside the SQL builder.
                        insertDataServiceDetailAndSQL(dsType, autoList,
                                multiInsertDataServiceVo.getDataserviceId(), selectMultiSql, null);
                    }
                }
            }
        } else {
            // Non-workflow branch. The master's view flag is read through the first relationship's
            // master table id; a flag of 1 wraps the cached view SQL as a subquery instead of
            // naming the table.
            if (!relationTypeMap.containsKey(MASTER_SLAVE_RELATION_ASSOCIATION)) {
                // 主表的查询逻辑
                TLrDataserviceConfigurationTable oneInsertDataServiceVo = insetDataServiceConfiguration(
                        masterSlaveQueryColumnVO, baseInfo, "");
                dataServiceList.add(oneInsertDataServiceVo);
                // 数据服务配置信息
                List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();
                // 生成主表查询Sql拼接语句
                String selectOneSql;
                // 主表的相关操作需要判断是否是视图
                if (tableIdFlag.get(relationshipList.get(0).getMasterTableId()) != null
                        && tableIdFlag.get(relationshipList.get(0).getMasterTableId()) == 1) {
                    selectOneSql = getViewMasterSelectSql(masterSlaveQueryColumnVO, oneInsertDataServiceVo, autoList,
                            tableIdSql);
                } else {
                    selectOneSql = getMasterSelectSql(masterSlaveQueryColumnVO, oneInsertDataServiceVo,
                            autoList);
                }
                logger.info(" 主从表管理:主从查询,主从模型{}创建的主表sql======={}", masterSlaveModelName, selectOneSql);
                insertDataServiceDetailAndSQL(dsType, autoList,
                        oneInsertDataServiceVo.getDataserviceId(), selectOneSql,
                        masterSlaveQueryColumnVO.getInputColumnVoList());
            }
            for (Map.Entry<Long, Map<String, List<TLrTableRelationship>>> entry : relationTypeMap.entrySet()) {
                Map<String, List<TLrTableRelationship>> tableIdRelationMap = entry.getValue();
                if (MASTER_SLAVE_RELATION_ASSOCIATION.equals(entry.getKey())) {
                    // 关联关系 一对一的 查询逻辑
                    // 创建1对1的数据服务配置信息
                    TLrDataserviceConfigurationTable oneInsertDataServiceVo = insetDataServiceConfiguration(
                            masterSlaveQueryColumnVO, baseInfo, "");
                    dataServiceList.add(oneInsertDataServiceVo);
                    // 数据服务配置信息
                    List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();
                    // 根据tableId判断表是否是视图
                    String masterTableId = relationshipList.get(0).getMasterTableId();
                    byte viewFlag = 0;
                    for (String slaveTableId : tableIdRelationMap.keySet()) {
                        if (tableIdFlag.get(slaveTableId) != null && tableIdFlag.get(slaveTableId) == 1) {
                            viewFlag = 1;
                            break;
                        }
                    }
                    String selectOneSql;
                    if (tableIdFlag.get(masterTableId) != null
                            && (tableIdFlag.get(masterTableId) == 1 || viewFlag == 1)) {
                        selectOneSql = getOneViewSelectSql(tableIdRelationMap,
                                masterSlaveQueryColumnVO, oneInsertDataServiceVo, autoList, tableIdFlag,
                                tableIdSql);
                    } else {
                        selectOneSql = getOneSelectSql(tableIdRelationMap,
                                masterSlaveQueryColumnVO, oneInsertDataServiceVo, autoList);
                    }
                    logger.info(" 主从表管理:主从1:1查询,主从模型{}创建的1:1的sql======={}", masterSlaveModelName, selectOneSql);
                    insertDataServiceDetailAndSQL(dsType, autoList,
                            oneInsertDataServiceVo.getDataserviceId(), selectOneSql,
                            masterSlaveQueryColumnVO.getInputColumnVoList());
                } else {
                    for (SlaveMultiOutputColumnVO slaveMultiOutputColumnVO : masterSlaveQueryColumnVO
                            .getSlavemultioutputColumnVoList()) {
                        String slaveTableId = slaveMultiOutputColumnVO.getSlaveTableId();
                        // 创建1对多的数据服务配置信息
                        TLrDataserviceConfigurationTable multiInsertDataServiceVo = insetDataServiceConfiguration(
                                masterSlaveQueryColumnVO, baseInfo, slaveTableId);
                        dataServiceList.add(multiInsertDataServiceVo);
                        // 数据服务配置信息
                        List<TLrDataserviceAutoConfig> autoList = new ArrayList<>();
                        // 根据tableId判断表是否是视图
                        String selectMultiSql;
                        // Each one-to-many slave is checked on its own view flag; flag 1 selects
                        // from its cached view SQL, otherwise from the slave table by name.
                        if (tableIdFlag.get(slaveTableId) != null
                                && tableIdFlag.get(slaveTableId) == 1) {
                            selectMultiSql = getMultiViewSelectSql(tableIdRelationMap,
                                    masterSlaveQueryColumnVO, multiInsertDataServiceVo, slaveMultiOutputColumnVO,
                                    autoList, tableIdSql);
                        } else {
                            selectMultiSql = getMultiSelectSql(tableIdRelationMap,
                                    masterSlaveQueryColumnVO, multiInsertDataServiceVo, slaveMultiOutputColumnVO,
                                    autoList);
                        }
                        logger.info(" 主从表管理:主从1:n查询,从表{}创建的1:n的sql======={}", slaveMultiOutputColumnVO.getSlavetableName(),
                                selectMultiSql);
                        insertDataServiceDetailAndSQL(dsType, autoList,
                                multiInsertDataServiceVo.getDataserviceId(), selectMultiSql, null);
                    }
                }
            }
        }
    }

    /**
     * 获取流程待办/已办的主从一对一查询sql语句
     * @param tableIdRelationMap  从表，对应的关联关系
     * @param masterSlaveQueryColumnVO  查询信息
     * @param dataServiceVo 配置表对象信息
     * @param autoList 数据服务配置信息 返回
     * @return sql
     */
    private String getOneProcessSelectSql(
            Map<String, List<TLrTableRelationship>> tableIdRelationMap,
            MasterSlaveQueryColumnVO masterSlaveQueryColumnVO,
            TLrDataserviceConfigurationTable dataServiceVo,
            List<TLrDataserviceAutoConfig> autoList) {
        // Builds a UNION ALL of two queries over the same master and one-to-one slaves. The first
        // half finds open work through ACT_RU_TASK and ACT_RU_IDENTITYLINK, the second finished
        // work through ACT_HI_TASKINST. Both halves share the master and slave columns and differ
        // only in the task columns and the fixed status columns appended to each.
        StringBuilder outBuilder = new StringBuilder();
        StringBuilder outBuilderFirst = new StringBuilder();
        StringBuilder outBuilderSecond = new StringBuilder();
        // 拼接out语句
        outBuilder.append("SELECT");
        List<OutputColumnVO> masterOutputList= masterSlaveQueryColumnVO
                .getMasteroutputColumnVoList();
        // 获取主表tableId和主表名
        Map<String, String> outTable =  masterOutputList.stream().collect(Collectors.toMap(e -> {
            return e.getTableName();
        }, e -> {
            return e.getOutTableId();
        },(key1, key2) -> key2));
        String masterTableId = null;
        String masterTableName = null;
        for (Map.Entry<String,String> entry : outTable.entrySet()) {
            if(!"ACT_RU_TASK".equals(entry.getKey()) && !"ACT_RU_IDENTITYLINK".equals(entry.getKey())
                    && !"ACT_HI_PROCINST".equals(entry.getKey()) && !"ACT_HI_TASKINST".equals(entry.getKey())) {
                masterTableId = entry.getValue();
                masterTableName = entry.getKey();
            }
        }
        // Aliases are the table name converted from lower_underscore to lowerCamel, e.g.
        // "order_item" to "orderItem" and "ACT_RU_TASK" to "actRuTask", which is why the fixed
        // join text below can name actRuTask, actHiProcinst and actHiTaskinst as aliases.
        String masterTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterTableName);
        List<OutputColumnVO> slaveSingleOutputList= masterSlaveQueryColumnVO
                .getSlavesingleoutputColumnVoList();
        // TODO 这段代码以下代码可以优化
        Map<String, OutputColumnVO> outputColumnFirst = new HashMap<>();
        Map<String, OutputColumnVO> outputColumnSecond = new HashMap<>();
        // Sorts master outputs three ways: ACT_RU_TASK or ACT_RU_IDENTITYLINK columns go to the
        // first-half map and ACT_HI_TASKINST columns to the second-half map, both keyed by column
        // alias; everything else, ACT_HI_PROCINST included, is written into the shared select
        // list. Every output still gets an output auto-config row whichever way it goes.
        for (OutputColumnVO masterOutput : masterOutputList) {
            String tableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterOutput.getTableName());
            // 保存自动分页字段配置
            getOutAutoConfig(autoList, "01", masterOutput, dataServiceVo
                    .getDataserviceId());
            if(null != masterOutput.getFunctionFlag() && !"".equals(masterOutput.getFunctionFlag())) {
                // 表都不是查询待办的
                if (!masterOutput.getTableName().equals("ACT_RU_TASK") && !masterOutput.getTableName().equals("ACT_RU_IDENTITYLINK")) {
                    // 表都不是查询已办的
                    if (masterOutput.getTableName().equals("ACT_HI_TASKINST")) {
                        outputColumnSecond.put(masterOutput.getColumnAliasDefined(), masterOutput);
                    } else {
                        // 代办已办都能查询
                        outBuilder.append(" ").append(masterOutput.getFunctionFlag()).append("(\"").append(tableNameAlias)
                                .append("\".").append("\"").append(masterOutput.getColumnName())
                                .append("\"").append(")").append(" \"")
                                .append(masterOutput.getColumnAliasDefined())
                                .append("\" ").append(",");
                    }
                } else {
                    outputColumnFirst.put(masterOutput.getColumnAliasDefined(), masterOutput);
                }
            } else {
                if (!masterOutput.getTableName().equals("ACT_RU_TASK") && !masterOutput.getTableName().equals("ACT_RU_IDENTITYLINK")) {
                    if (masterOutput.getTableName().equals("ACT_HI_TASKINST")) {
                        outputColumnSecond.put(masterOutput.getColumnAliasDefined(), masterOutput);
                    } else {
                        // 代办已办都能查询
                        outBuilder.append(" \"").append(tableNameAlias)
                                .append("\".").append("\"").append(masterOutput.getColumnName()).append("\" ")
                                .append("\"").append(masterOutput.getColumnAliasDefined()).append("\" ").append(",");
                    }
                } else {
                    outputColumnFirst.put(masterOutput.getColumnAliasDefined(), masterOutput);
                }
            }
        }
        // Pairs each first-half column with the second-half column under the same alias, so both
        // halves keep equal column counts for UNION ALL. Each first-half alias needs a matching
        // second-half column; the first-half column's function flag decides whether both sides are
        // wrapped, e.g. alias "assignee" from ACT_RU_TASK pairs with "assignee" from
        // ACT_HI_TASKINST.
        for(Map.Entry<String,OutputColumnVO> entry : outputColumnFirst.entrySet()) {
            OutputColumnVO outputFirst = entry.getValue();
            OutputColumnVO outputSecond = outputColumnSecond.get(entry.getKey());
            String tableNameAliasFirst = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, outputFirst.getTableName());
            String tableNameAliasSecond = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, outputSecond.getTableName());
            if (null != outputFirst.getFunctionFlag() && !"".equals(outputFirst.getFunctionFlag())) {
                // 代办已办都能查询
                outBuilderFirst.append(" ").append(outputFirst.getFunctionFlag()).append("(\"")
                        .append(tableNameAliasFirst)
                        .append("\".").append("\"").append(outputFirst.getColumnName())
                        .append("\"").append(")")
                        .append(" \"").append(outputFirst.getColumnAliasDefined())
                        .append("\" ").append(",");
                // 代办已办都能查询
                outBuilderSecond.append(" ").append(outputSecond.getFunctionFlag()).append("(\"")
                        .append(tableNameAliasSecond)
                        .append("\".").append("\"").append(outputSecond.getColumnName())
                        .append("\"").append(")")
                        .append(" \"").append(outputSecond.getColumnAliasDefined())
                        .append("\" ").append(",");
            } else {
                // 代办已办都能查询
                outBuilderFirst.append(" \"").append(tableNameAliasFirst)
                        .append("\".").append("\"").append(outputFirst.getColumnName()).append("\" ")
                        .append("\"").append(outputFirst.getColumnAliasDefined()).append("\" ").append(",");
                // 代办已办都能查询
                outBuilderSecond.append(" \"").append(tableNameAliasSecond)
                        .append("\".").append("\"").append(outputSecond.getColumnName()).append("\" ")
                        .append("\"").append(outputSecond.getColumnAliasDefined()).append("\" ").append(",");
            }
        }
        // Slave one-to-one columns join the shared builder after the master loop, so each half's
        // column order is shared master columns, slave columns, its own task columns, then the
        // fixed taskEndTime and procStatus.
        for (OutputColumnVO slaveOutput : slaveSingleOutputList) {
            // 保存自动分页字段配置
            getOutAutoConfig(autoList, "01", slaveOutput, dataServiceVo
                    .getDataserviceId());
            String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,slaveOutput.getTableName());
            if (null != slaveOutput.getFunctionFlag() && !"".equals(slaveOutput.getFunctionFlag().trim())) {
                // 代办已办全能查询
                outBuilder.append(" ").append(slaveOutput.getFunctionFlag()).append("(\"")
                        .append(slaveTableNameAlias)
                        .append("\".").append("\"").append(slaveOutput.getColumnName())
                        .append("\"").append(")")
                        .append("  \"").append(slaveOutput.getColumnAliasDefined())
                        .append("\"  ").append(",");
            } else {
                // 代办已办全能查询
                outBuilder.append(" \"").append(slaveTableNameAlias)
                        .append("\".").append("\"").append(slaveOutput.getColumnName()).append("\" ")
                        .append("\"").append(slaveOutput.getColumnAliasDefined())
                        .append("\"  ").append(",");
            }
        }
        // 拼接from语句
        StringBuilder firstRelate = new StringBuilder();
        // The FROM part names the chosen business table with its alias and LEFT JOINs each
        // one-to-one slave on the first relationship's column pair. A slave whose join column is
        // not among the selected slave outputs gets no join.
        StringBuilder relate = new StringBuilder();
        // 主表基本信息
        firstRelate.append("FROM").append(" \"").append(masterTableName)
                .append("\"")
                .append(" \"").append(masterTableNameAlias).append("\" ");
        // Both maps are keyed by output column id; Collectors.toMap without a merge function
        // throws IllegalStateException if the request lists the same column id twice.
        Map<String, OutputColumnVO> masterColumnMap = masterOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId,
                        Function.identity()));
        Map<String, OutputColumnVO> slaveColumnMap = slaveSingleOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId,
                        Function.identity()));
        for (Map.Entry<String, List<TLrTableRelationship>> entry : tableIdRelationMap
                .entrySet()) {
            TLrTableRelationship relationship = entry.getValue().get(0);
            // 存入TableId的关联信息
            OutputColumnVO masterRelateColumn = masterColumnMap.get(relationship.getMasterColumnId());
            OutputColumnVO slaveRelateColumn = slaveColumnMap.get(relationship.getSlaveColumnId());
            if (null != slaveRelateColumn) {
                String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,
                        slaveRelateColumn.getTableName());
                // 这里目前按照全部left join来做的目前所有的都能查到数据
                relate.append("LEFT JOIN").append(" ").append(" \"")
                        .append(slaveRelateColumn.getTableName()).append("\"")
                        .append(" \"").append(slaveTableNameAlias).append("\" ")
                        .append(" ON \"").append(masterTableNameAlias).append("\".")
                        .append("\"").append(masterRelateColumn.getColumnName()).append("\"")
                        .append(" = \"").append(slaveTableNameAlias).append("\".")
                        .append("\"").append(slaveRelateColumn.getColumnName())
                        .append("\" ");
            }
        }
        // 处理请求参数
        List<InputColumnVO> inputColumnVOList = masterSlaveQueryColumnVO.getInputColumnVoList();
        Map<String, Object> params = Maps.newLinkedHashMap();
        // handleParams is called here only for its side effect of adding input auto-config rows;
        // the condition stays the literal ${WHERE} token, followed directly by each half's fixed
        // workflow condition.
        handleParams(params, inputColumnVOList, autoList, dataServiceVo.getDataserviceId());
        String whereSql = " ${WHERE} ";
        // 构建分组SQL
        StringBuilder groupByBuilder = new StringBuilder();
        groupByBuilder.append(" ").append(" GROUP BY ");
        boolean groupBy = false;
        // 构建排序sql
        StringBuilder sortBuilder = new StringBuilder();
        sortBuilder.append(" ORDER BY  ");
        boolean sortFlag = false;
        // 数据过滤条件（GROUP BY 和order by 放在这里处理）
        List<ConstraintionVO> constraintionVoList =
                masterSlaveQueryColumnVO.getConstraintionVoList();
        // Constraint type 1 adds a GROUP BY column qualified by table alias, type 2 an ORDER BY
        // item by column alias; operator 21 gives ASC, 22 gives DESC, and any other operator adds
        // nothing yet still sets sortFlag. Example: type 2, alias "amount", operator 22 appends
        // "amount" DESC,.
        if(!CollectionUtils.isEmpty(constraintionVoList)) {
            List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c ->
                    c.getConstraintType().equals(1)).collect(Collectors.toList());
            List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c ->
                    c.getConstraintType().equals(2)).collect(Collectors.toList());
            if(!CollectionUtils.isEmpty(groupByCon)) {
                for (ConstraintionVO c : groupByCon) {
                    groupBy = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    groupByBuilder.append("\"").append(tableStr)
                            .append("\".").append("\"").append(c.getColumnName())
                            .append("\" ").append(",");
                }
            }
            if(!CollectionUtils.isEmpty(sortCon)) {
                for (ConstraintionVO c : sortCon) {
                    sortFlag = true;
                    // 按字段别名排序，不区分是否为函数
                    String columnNameSort = "\"" + c.getColumnAliasDefined() + "\"";
                    if(c.getConstraintOper().equals(21)) {
                        sortBuilder.append(columnNameSort).append(" ASC,");
                    } else if (c.getConstraintOper().equals(22)) {
                        sortBuilder.append(columnNameSort).append(" DESC,");
                    }
                }
            }
        }
        //TODO 目前只是写死的两张表的最后查询函数不用function 到时候还需要修改
        // 主表主键
        List<TLrMetadataDetail> metadataDetailList = metadataDetailMapper.selectColumnInfo(masterTableId);
        // The business table's first metadata column flagged as primary key is joined to
        // ACT_HI_PROCINST.BUSINESS_KEY_, linking each business row to its process instance in both
        // halves.
        String masterPk = null;
        for (TLrMetadataDetail metadataDetail : metadataDetailList) {
            if (metadataDetail.getIsPk().byteValue() == 1) {
                masterPk = metadataDetail.getColumnName();
                break;
            }
        }
       // First half: runtime tasks where the user is a candidate through the identity link or is
       // the assignee; taskEndTime is NULL and procStatus 0. The #{userIdLR} parameter appears
       // twice and must be supplied when the statement runs.
       String outFirst = "NULL AS \"taskEndTime\", 0 \"procStatus\" ";
       String connectionFirst = "LEFT JOIN \"ACT_HI_PROCINST\" \"actHiProcinst\" ON \"" + masterTableNameAlias + "\".\""
           +  masterPk
           + "\" = \"actHiProcinst\".\"BUSINESS_KEY_\" " +
           "LEFT JOIN \"ACT_RU_TASK\" \"actRuTask\" ON \"actRuTask\".\"PROC_INST_ID_\" = \"actHiProcinst\".\"ID_\" " +
           "LEFT JOIN \"ACT_RU_IDENTITYLINK\" \"actRuIdentitylink\" ON \"actRuIdentitylink\".\"TASK_ID_\" = \"actRuTask\".\"ID_\"";
       String whereFirst = "(( \"actRuIdentitylink\".\"TYPE_\" = 'candidate' AND \"actRuIdentitylink\".\"USER_ID_\" = #{userIdLR} ) " +
               "OR \"actRuTask\".\"ASSIGNEE_\" = #{userIdLR}) ";
        // Second half: history tasks with an end time whose assignee is the user; END_TIME_ is
        // returned as taskEndTime, and procStatus comes from the CASE, 1 when END_TIME_ is null,
        // otherwise 2.
        String outSecond = "\"actHiTaskinst\".\"END_TIME_\" AS \"taskEndTime\", " +
                "CASE WHEN \"actHiTaskinst\".\"END_TIME_\" IS NULL THEN 1 ELSE 2 END AS \"procStatus\" ";
        String connectionSecond = "LEFT JOIN \"ACT_HI_PROCINST\" \"actHiProcinst\" " +
                "ON \"" + masterTableNameAlias + "\".\""
                +  masterPk
                + "\" = \"actHiProcinst\".\"BUSINESS_KEY_\" " +
                "LEFT JOIN \"ACT_HI_TASKINST\" \"actHiTaskinst\" " +
                "ON \"actHiTaskinst\".\"PROC_INST_ID_\" = \"actHiProcinst\".\"ID_\" ";
        String whereSecond = "\"actHiTaskinst\".\"END_TIME_\" IS NOT NULL AND \"actHiTaskinst\".\"ASSIGNEE_\" = #{userIdLR}" ;
       // 处理各段SQL
        String outStrFirst = outBuilder.toString() + outBuilderFirst.toString();
        String outStrSecond = outBuilder.toString() + outBuilderSecond.toString();
        String fromStr = firstRelate.toString() + relate.toString();
        // Dropping the last character removes the trailing comma, e.g. '  GROUP BY
        // "orderItem"."ID" ,' becomes '  GROUP BY "orderItem"."ID" '. When nothing was appended
        // the flags stay false and the trimmed text is never used.
        String groupStr = groupByBuilder.toString()
                .substring(0, groupByBuilder.length() - 1);
        String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
        // The select lists are not trimmed here: their trailing comma separates the chosen columns
        // from the fixed taskEndTime and procStatus columns that follow. GROUP BY goes inside each
        // half, before the parentheses close.
        String sqlFirst = outStrFirst + " " + outFirst + fromStr + connectionFirst + whereSql + whereFirst;
        String sqlSecond = outStrSecond + " " + outSecond + fromStr + connectionSecond + whereSql + whereSecond;
        if (groupBy) {
            sqlFirst += groupStr;
            sqlSecond += groupStr;
        }
        // ORDER BY is appended after the union, where only the output aliases are visible, which
        // is why the sort items above are built from column aliases rather than table-qualified
        // names.
        String sql = "(" + sqlFirst + ") UNION ALL (" + sqlSecond + ")";
        if (sortFlag) {
            sql += sortStr;
        }
        return sql;
    }

    /**
     * 获取流程待办/已办的主表查询sql语句
     * @param masterSlaveQueryColumnVO  查询信息
     * @param dataServiceVo 配置表对象信息
     * @param autoList 数据服务配置信息 返回
     * @return sql
     */
    private String getMasterProcessSelectSql(
            MasterSlaveQueryColumnVO masterSlaveQueryColumnVO,
            TLrDataserviceConfigurationTable dataServiceVo,
            List<TLrDataserviceAutoConfig> autoList) {
        // Master-only variant of the workflow union query: the same first-half and second-half
        // split and fixed workflow joins, but no slave columns or slave joins, so FROM holds just
        // the chosen business table.
        StringBuilder outBuilder = new StringBuilder();
        StringBuilder outBuilderFirst = new StringBuilder();
        StringBuilder outBuilderSecond = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        // 拼接out语句
        outBuilder.append("SELECT");
        whereBuilder.append("WHERE");
        List<OutputColumnVO> masterOutputList= masterSlaveQueryColumnVO
                .getMasteroutputColumnVoList();
        // 获取主表tableId和主表名
        Map<String, String> outTable =  masterOutputList.stream().collect(Collectors.toMap(e -> {
            return e.getTableName();
        }, e -> {
            return e.getOutTableId();
        },(key1, key2) -> key2));
        String masterTableId = null;
        String masterTableName = null;
        for (Map.Entry<String,String> entry : outTable.entrySet()) {
            if(!"ACT_RU_TASK".equals(entry.getKey()) && !"ACT_RU_IDENTITYLINK".equals(entry.getKey())
                    && !"ACT_HI_PROCINST".equals(entry.getKey()) && !"ACT_HI_TASKINST".equals(entry.getKey())) {
                masterTableName = entry.getKey();
                masterTableId = entry.getValue();
            }
        }
        String masterTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterTableName);
        // TODO 这段代码以下代码可以优化
        Map<String, OutputColumnVO> outputColumnFirst = new HashMap<>();
        Map<String, OutputColumnVO> outputColumnSecond = new HashMap<>();
        // ACT_RU_TASK and ACT_RU_IDENTITYLINK columns feed only the first half, ACT_HI_TASKINST
        // columns only the second, and all others both; output auto-config rows are added for
        // every column.
        for (OutputColumnVO masterOutput : masterOutputList) {
            String tableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterOutput.getTableName());
            // 保存自动分页字段配置
            getOutAutoConfig(autoList, "01", masterOutput, dataServiceVo
                    .getDataserviceId());
            if(null != masterOutput.getFunctionFlag() && !"".equals(masterOutput.getFunctionFlag())) {
                // 表都不是查询待办的
                if (!masterOutput.getTableName().equals("ACT_RU_TASK") && !masterOutput.getTableName().equals("ACT_RU_IDENTITYLINK")) {
                    // 表都不是查询已办的
                    if (masterOutput.getTableName().equals("ACT_HI_TASKINST")) {
                        outputColumnSecond.put(masterOutput.getColumnAliasDefined(), masterOutput);
                    } else {
                        // 代办已办都能查询
                        outBuilder.append(" ").append(masterOutput.getFunctionFlag()).append("(\"").append(tableNameAlias)
                                .append("\".").append("\"").append(masterOutput.getColumnName())
                                .append("\"").append(")").append(" \"")
                                .append(masterOutput.getColumnAliasDefined())
                                .append("\" ").append(",");
                    }
                } else {
                    outputColumnFirst.put(masterOutput.getColumnAliasDefined(), masterOutput);
                }
            } else {
                if (!masterOutput.getTableName().equals("ACT_RU_TASK") && !masterOutput.getTableName().equals("ACT_RU_IDENTITYLINK")) {
                    if (masterOutput.getTableName().equals("ACT_HI_TASKINST")) {
                        outputColumnSecond.put(masterOutput.getColumnAliasDefined(), masterOutput);
                    } else {
                        // 代办已办都能查询
                        outBuilder.append(" \"").append(tableNameAlias)
                                .append("\".").append("\"").append(masterOutput.getColumnName()).append("\" ")
                                .append("\"").append(masterOutput.getColumnAliasDefined()).append("\" ").append(",");
                    }
                } else {
                    outputColumnFirst.put(masterOutput.getColumnAliasDefined(), masterOutput);
                }
            }
        }
        // Requires, for each first-half alias, a second-half column with the same alias so the two
        // halves of the union line up column by column.
        for(Map.Entry<String,OutputColumnVO> entry : outputColumnFirst.entrySet()) {
            OutputColumnVO outputFirst = entry.getValue();
            OutputColumnVO outputSecond = outputColumnSecond.get(entry.getKey());
            String tableNameAliasFirst = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, outputFirst.getTableName());
            String tableNameAliasSecond = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, outputSecond.getTableName());
            if (null != outputFirst.getFunctionFlag() && !"".equals(outputFirst.getFunctionFlag())) {
                // 代办已办都能查询
                outBuilderFirst.append(" ").append(outputFirst.getFunctionFlag()).append("(\"")
                        .append(tableNameAliasFirst)
                        .append("\".").append("\"").append(outputFirst.getColumnName())
                        .append("\"").append(")")
                        .append(" \"").append(outputFirst.getColumnAliasDefined())
                        .append("\" ").append(",");
                // 代办已办都能查询
                outBuilderSecond.append(" ").append(outputSecond.getFunctionFlag()).append("(\"")
                        .append(tableNameAliasSecond)
                        .append("\".").append("\"").append(outputSecond.getColumnName())
                        .append("\"").append(")")
                        .append(" \"").append(outputSecond.getColumnAliasDefined())
                        .append("\" ").append(",");
            } else {
                // 代办已办都能查询
                outBuilderFirst.append(" \"").append(tableNameAliasFirst)
                        .append("\".").append("\"").append(outputFirst.getColumnName()).append("\" ")
                        .append("\"").append(outputFirst.getColumnAliasDefined()).append("\" ").append(",");
                // 代办已办都能查询
                outBuilderSecond.append(" \"").append(tableNameAliasSecond)
                        .append("\".").append("\"").append(outputSecond.getColumnName()).append("\" ")
                        .append("\"").append(outputSecond.getColumnAliasDefined()).append("\" ").append(",");
            }
        }
        // 拼接from语句
        StringBuilder fromRelate = new StringBuilder();
        // 主表基本信息
        fromRelate.append("FROM").append(" \"").append(masterTableName)
                .append("\"")
                .append(" \"").append(masterTableNameAlias).append("\" ");
        // 处理请求参数
        List<InputColumnVO> inputColumnVOList = masterSlaveQueryColumnVO.getInputColumnVoList();
        Map<String, Object> params = Maps.newLinkedHashMap();
        handleParams(params, inputColumnVOList, autoList, dataServiceVo.getDataserviceId());
        String whereSql = " ${WHERE} ";
        // 构建分组SQL
        StringBuilder groupByBuilder = new StringBuilder();
        groupByBuilder.append(" ").append(" GROUP BY ");
        boolean groupBy = false;
        // 构建排序sql
        StringBuilder sortBuilder = new StringBuilder();
        sortBuilder.append(" ORDER BY  ");
        boolean sortFlag = false;
        // 数据过滤条件（GROUP BY 和order by 放在这里处理）
        List<ConstraintionVO> constraintionVoList =
                masterSlaveQueryColumnVO.getConstraintionVoList();
        if(!CollectionUtils.isEmpty(constraintionVoList)) {
            List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c ->
                    c.getConstraintType().equals(1)).collect(Collectors.toList());
            List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c ->
                    c.getConstraintType().equals(2)).collect(Collectors.toList());
            if(!CollectionUtils.isEmpty(groupByCon)) {
                for (ConstraintionVO c : groupByCon) {
                    groupBy = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    groupByBuilder.append("\"").append(tableStr)
                            .append("\".").append("\"").append(c.getColumnName())
                            .append("\" ").append(",");
                }
            }
            if(!CollectionUtils.isEmpty(sortCon)) {
                for (ConstraintionVO c : sortCon) {
                    sortFlag = true;
                    // 按字段别名排序，不区分是否为函数
                    String columnNameSort = "\"" + c.getColumnAliasDefined() + "\"";
                    if(c.getConstraintOper().equals(21)) {
                        sortBuilder.append(columnNameSort).append(" ASC,");
                    } else if (c.getConstraintOper().equals(22)) {
                        sortBuilder.append(columnNameSort).append(" DESC,");
                    }
                }
            }
        }
        //TODO 目前只是写死的两张表的最后查询函数不用function 到时候还需要修改
        // 主表主键
        List<TLrMetadataDetail> metadataDetailList = metadataDetailMapper.selectColumnInfo(masterTableId);
        // The business table's first primary-key column links its rows to
        // ACT_HI_PROCINST.BUSINESS_KEY_ in both halves of the union.
        String masterPk = null;
        for (TLrMetadataDetail metadataDetail : metadataDetailList) {
            if (metadataDetail.getIsPk().byteValue() == 1) {
                masterPk = metadataDetail.getColumnName();
                break;
            }
        }
        String outFirst = "NULL AS \"taskEndTime\", 0 \"procStatus\" ";
        String connectionFirst = "LEFT JOIN \"ACT_HI_PROCINST\" \"actHiProcinst\" ON \"" + masterTableNameAlias + "\".\""
                +  masterPk
                + "\" = \"actHiProcinst\".\"BUSINESS_KEY_\" " +
                "LEFT JOIN \"ACT_RU_TASK\" \"actRuTask\" ON \"actRuTask\".\"PROC_INST_ID_\" = \"actHiProcinst\".\"ID_\" " +
                "LEFT JOIN \"ACT_RU_IDENTITYLINK\" \"actRuIdentitylink\" ON \"actRuIdentitylink\".\"TASK_ID_\" = \"actRuTask\".\"ID_\"";
        String whereFirst = "(( \"actRuIdentitylink\".\"TYPE_\" = 'candidate' AND \"actRuIdentitylink\".\"USER_ID_\" = #{userIdLR} ) " +
                "OR \"actRuTask\".\"ASSIGNEE_\" = #{userIdLR}) ";
        String outSecond = "\"actHiTaskinst\".\"END_TIME_\" AS \"taskEndTime\", " +
                "CASE WHEN \"actHiTaskinst\".\"END_TIME_\" IS NULL THEN 1 ELSE 2 END AS \"procStatus\" ";
        String connectionSecond = "LEFT JOIN \"ACT_HI_PROCINST\" \"actHiProcinst\" " +
                "ON \"" + masterTableNameAlias + "\".\""
                +  masterPk
                + "\" = \"actHiProcinst\".\"BUSINESS_KEY_\" " +
                "LEFT JOIN \"ACT_HI_TASKINST\" \"actHiTaskinst\" " +
                "ON \"actHiTaskinst\".\"PROC_INST_ID_\" = \"actHiProcinst\".\"ID_\" ";
        String whereSecond = "\"actHiTaskinst\".\"END_TIME_\" IS NOT NULL AND \"actHiTaskinst\".\"ASSIGNEE_\" = #{userIdLR}" ;
        // 处理各段SQL
        String outStrFirst = outBuilder.toString() + outBuilderFirst.toString();
        String outStrSecond = outBuilder.toString() + outBuilderSecond.toString();
        String fromStr = fromRelate.toString();
        String groupStr = groupByBuilder.toString()
                .substring(0, groupByBuilder.length() - 1);
        String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
        // Assembled like the one-to-one workflow query: untrimmed select lists end in a comma that
        // separates them from the fixed status columns, GROUP BY sits inside each half and ORDER
        // BY after the union.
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
     * 获取查询从一对多存在视图的sql语句  不是复杂视图
     * @param tableIdRelationMap  从表，对应的关联关系
     * @param masterSlaveQueryColumnVO  查询信息
     * @param dataServiceVo 配置表对象信息
     * @param slaveMultiOutputColumnVO 单个从表对象信息
     * @param autoList 数据服务配置信息 返回
     * @param tableIdSql 查询视图的相关sql语句
     * @return sql
     */
    private String getMultiViewSelectSql(
            Map<String, List<TLrTableRelationship>> tableIdRelationMap,
            MasterSlaveQueryColumnVO masterSlaveQueryColumnVO,
            TLrDataserviceConfigurationTable dataServiceVo,
            SlaveMultiOutputColumnVO slaveMultiOutputColumnVO,
            List<TLrDataserviceAutoConfig> autoList, Map<String, String> tableIdSql) {
        // Builds a one-to-many query over a slave view: slave columns are selected unqualified
        // from the cached view SQL wrapped as an unaliased subquery, and the only condition binds
        // the slave join column to a master value. No grouping or sorting is added.
        StringBuilder outBuilder = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        // 拼接out语句
        outBuilder.append("SELECT");
        whereBuilder.append("WHERE");
        List<OutputColumnVO> masterOutputList = masterSlaveQueryColumnVO
                .getMasteroutputColumnVoList();
        List<OutputColumnVO> slaveOutputList = slaveMultiOutputColumnVO
                .getSlaveoutputColumnVoList();
        // Columns carry no table qualifier because the subquery has no alias. A function flag
        // wraps the column, e.g. flag MAX on AMOUNT aliased total gives MAX("AMOUNT") "total",;
        // each column also gets an output auto-config row.
        for (OutputColumnVO slaveOutput : slaveOutputList) {
            // 保存自动分页字段配置
            getOutAutoConfig(autoList, "01", slaveOutput, dataServiceVo
                    .getDataserviceId());
            if(null != slaveOutput.getFunctionFlag() && !"".equals(slaveOutput.getFunctionFlag().trim())) {
                outBuilder.append(" ").append(slaveOutput.getFunctionFlag()).append("(").append("\"")
                        .append(slaveOutput.getColumnName())
                        .append("\"").append(")").append(" \"")
                        .append(slaveOutput.getColumnAliasDefined()).append("\"")
                        .append(",");
            } else {
                outBuilder.append(" ").append("\"")
                        .append(slaveOutput.getColumnName()).append("\"").append(" \"")
                        .append(slaveOutput.getColumnAliasDefined()).append("\"").append(",");
            }
        }
        // 拼接from语句
        StringBuilder fromBuilder = new StringBuilder();
        // 拼接from (视图语句) 语句
        String tableId = slaveOutputList.get(0).getOutTableId();
        fromBuilder.append(" FROM").append(" (").append(tableIdSql.get(tableId)).append(") ");
        // Only the first relationship stored for this slave is used; its slave column id gives the
        // column name placed in the WHERE clause.
        TLrTableRelationship relationship = tableIdRelationMap.get(slaveMultiOutputColumnVO.getSlaveTableId()).get(0);
        TLrMetadataDetail slaveColumn =  metadataDetailMapper.selectMetadataDetailBycolumnId(relationship.getSlaveColumnId());
        // 拼接where语句
        String masterPkColumnNameAlias;
        // Chooses the placeholder name for the master value: with a single result, the first input
        // column's alias; otherwise the alias of the master output matching the relationship's
        // master column. Example: master output ID aliased "orderId" gives WHERE "ORDER_ID" =
        // #{orderId}.
        if (MASTER_SLAVE_RESULT_TYPE_SINGLE.equals(masterSlaveQueryColumnVO.getResultType())) {
            masterPkColumnNameAlias = masterSlaveQueryColumnVO.getInputColumnVoList().get(0).getColumnAliasDefined();
        } else {
            Map<String, OutputColumnVO> masterColumnMap = masterOutputList.stream()
                    .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
            OutputColumnVO masterOutputColumnVo = masterColumnMap.get(relationship.getMasterColumnId());
            masterPkColumnNameAlias = masterOutputColumnVo.getColumnAliasDefined();
        }
        whereBuilder.append(" \"").append(slaveColumn.getColumnName()).append("\" = #{").append(masterPkColumnNameAlias).append("}");
        // 保存查询条件的自动分页信息
        Map<String, OutputColumnVO> slaveColumnMap = slaveOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
        // The slave join column's output object is renamed to the master alias and recorded as an
        // input row (put type 00), so callers pass the master value under that name. The select
        // list was built earlier, and the earlier output row copied the old alias, so neither
        // changes.
        OutputColumnVO slaveOutputColumnVo = slaveColumnMap.get(relationship.getSlaveColumnId());
        slaveOutputColumnVo.setColumnAliasDefined(masterPkColumnNameAlias);
        getOutAutoConfig(autoList, "00", slaveOutputColumnVo, dataServiceVo
                .getDataserviceId());
        // 处理各段SQL
        String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
        String whereStr = whereBuilder.toString();
        // 生成SQL
        StringBuilder selectBuilder = new StringBuilder();
        selectBuilder.append(outStr).append(fromBuilder).append(whereStr);
        return selectBuilder.toString();
    }

    /**
     * 获取查询主表一对一存在视图的sql语句
     * @param tableIdRelationMap  从表，对应的关联关系
     * @param masterSlaveQueryColumnVO  查询信息
     * @param dataServiceVo 配置表对象信息
     * @param autoList 数据服务配置信息 返回
     * @param tableIdFlag 表是不是视图
     * @param tableIdSql 查询视图的sql语句
     * @return sql
     */
    private String getOneViewSelectSql(
            Map<String, List<TLrTableRelationship>> tableIdRelationMap,
            MasterSlaveQueryColumnVO masterSlaveQueryColumnVO,
            TLrDataserviceConfigurationTable dataServiceVo,
            List<TLrDataserviceAutoConfig> autoList,
            Map<String, Byte> tableIdFlag,Map<String, String> tableIdSql) {
        // Builds the joined one-to-one query when the master or a slave is a view: each view
        // becomes its cached SQL as an aliased subquery, ordinary tables are named directly, and
        // every slave is LEFT JOINed on its first relationship.
        StringBuilder outBuilder = new StringBuilder();
        // 拼接out语句
        outBuilder.append("SELECT");
        List<OutputColumnVO> masterOutputList= masterSlaveQueryColumnVO
                .getMasteroutputColumnVoList();
        // The first master output fixes the master table, its id and alias; every master column is
        // qualified with that alias.
        String masterTableName = masterOutputList.get(0).getTableName();
        String masterTableId = masterOutputList.get(0).getOutTableId();
        String masterTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterTableName);
        List<OutputColumnVO> slaveSingleOutputList= masterSlaveQueryColumnVO
                .getSlavesingleoutputColumnVoList();
        // Master columns are written as "alias"."column" "columnAlias", optionally wrapped in the
        // function flag, each followed by two spaces and a comma that the final trim shortens.
        for (OutputColumnVO masterOutput : masterOutputList) {
            // 保存自动分页字段配置
            getOutAutoConfig(autoList, "01", masterOutput, dataServiceVo
                    .getDataserviceId());
            if(null != masterOutput.getFunctionFlag() && !"".equals(masterOutput.getFunctionFlag().trim())) {
                outBuilder.append(" ").append(masterOutput.getFunctionFlag()).append("(\"")
                        .append(masterTableNameAlias)
                        .append("\".").append("\"").append(masterOutput.getColumnName())
                        .append("\"").append(")")
                        .append("  \"").append(masterOutput.getColumnAliasDefined())
                        .append("\"  ").append(",");
            } else {
                outBuilder.append(" \"").append(masterTableNameAlias)
                        .append("\".").append("\"").append(masterOutput.getColumnName()).append("\"")
                        .append(" \"").append(masterOutput.getColumnAliasDefined())
                        .append("\"  ").append(",");
            }
        }
        // Slave columns are qualified by the alias of their own table, so they resolve against the
        // aliased table or view subquery joined below.
        for (OutputColumnVO slaveOutput : slaveSingleOutputList) {
            // 保存自动分页字段配置
            getOutAutoConfig(autoList, "01", slaveOutput, dataServiceVo
                    .getDataserviceId());
            String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,slaveOutput.getTableName());
            if (null != slaveOutput.getFunctionFlag() && !"".equals(slaveOutput.getFunctionFlag().trim())) {
                outBuilder.append(" ").append(slaveOutput.getFunctionFlag()).append("(\"")
                        .append(slaveTableNameAlias)
                        .append("\".").append("\"").append(slaveOutput.getColumnName())
                        .append("\"").append(")")
                        .append("  \"").append(slaveOutput.getColumnAliasDefined())
                        .append("\"  ").append(",");
            } else {
                outBuilder.append(" \"").append(slaveTableNameAlias)
                        .append("\".").append("\"").append(slaveOutput.getColumnName()).append("\"")
                        .append(" \"").append(slaveOutput.getColumnAliasDefined())
                        .append("\"  ").append(",");
            }
        }
        // 拼接from语句
        StringBuilder firstRelate = new StringBuilder();
        StringBuilder relate = new StringBuilder();
        // A master view flag of 1 puts the cached SQL in parentheses under the master alias, so
        // column references stay "alias"."column" either way.
        if (tableIdFlag.get(masterTableId) != null && tableIdFlag.get(masterTableId) == 1) {
            // 主表基本信息 拼接From (视图语句)
            firstRelate.append("FROM").append(" (").append(tableIdSql.get(masterTableId)).append(")")
                    .append(" \"").append(masterTableNameAlias).append("\" ");
        } else {
            // 主表基本信息
            firstRelate.append("FROM").append(" \"").append(masterTableName).append("\"")
                    .append(" \"").append(masterTableNameAlias).append("\" ");
        }
        Map<String, OutputColumnVO> masterColumnMap = masterOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId,
                        Function.identity()));
        Map<String, OutputColumnVO> slaveColumnMap = slaveSingleOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId,
                        Function.identity()));
        for (Map.Entry<String, List<TLrTableRelationship>> entry : tableIdRelationMap
                .entrySet()) {
            TLrTableRelationship relationship = entry.getValue().get(0);
            // 存入TableId的关联信息
            String slaveTableId = entry.getKey();
            OutputColumnVO masterRelateColumn = masterColumnMap.get(relationship.getMasterColumnId());
            OutputColumnVO slaveRelateColumn = slaveColumnMap.get(relationship.getSlaveColumnId());
            // Slave view flags are checked per slave id; each join is built only when the slave
            // join column is among the selected slave outputs, with the view's SQL or the table
            // name as join source.
            if (tableIdFlag.get(slaveTableId) != null && tableIdFlag.get(slaveTableId) == 1) {
                if (null != slaveRelateColumn) {
                    String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,
                            slaveRelateColumn.getTableName());
                    relate.append("LEFT JOIN").append(" ").append(" (").append(tableIdSql.get(slaveTableId)).append(") ").append("\"")
                            .append(slaveTableNameAlias).append("\" ")
                            .append(" ON \"").append(masterTableNameAlias).append("\".")
                            .append("\"").append(masterRelateColumn.getColumnName()).append("\"")
                            .append(" = \"").append(slaveTableNameAlias).append("\".")
                            .append("\"").append(slaveRelateColumn.getColumnName())
                            .append("\" ");
                }
            } else {
                if (null != slaveRelateColumn) {
                    String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,
                            slaveRelateColumn.getTableName());
                    relate.append("LEFT JOIN").append(" ").append(" \"")
                            .append(slaveRelateColumn.getTableName()).append("\"")
                            .append(" \"").append(slaveTableNameAlias).append("\" ")
                            .append(" ON \"").append(masterTableNameAlias).append("\".")
                            .append("\"").append(masterRelateColumn.getColumnName()).append("\"")
                            .append(" = \"").append(slaveTableNameAlias).append("\".")
                            .append("\"").append(slaveRelateColumn.getColumnName())
                            .append("\" ");
                }
            }
        }
        // 处理请求参数
        List<InputColumnVO> inputColumnVOList = masterSlaveQueryColumnVO.getInputColumnVoList();
        Map<String, Object> params = Maps.newLinkedHashMap();
        handleParams(params, inputColumnVOList, autoList, dataServiceVo.getDataserviceId());
        // 有条件时写入条件；无条件时留下 WHERE，运行时从最后一个 WHERE 处截断并拼入条件，视图自身的 SQL 不受影响
        String whereSql = CollectionUtils.isEmpty(inputColumnVOList) ? " WHERE "
                : OracleQueryConditionUtil.dynamicWhereSql(inputColumnVOList, params);
        // 构建分组SQL
        StringBuilder groupByBuilder = new StringBuilder();
        groupByBuilder.append(" ").append(" GROUP BY ");
        boolean groupBy = false;
        // 构建排序sql
        StringBuilder sortBuilder = new StringBuilder();
        sortBuilder.append(" ORDER BY  ");
        boolean sortFlag = false;
        // 数据过滤条件（GROUP BY 和order by 放在这里处理）
        List<ConstraintionVO> constraintionVoList =
                masterSlaveQueryColumnVO.getConstraintionVoList();
        if(!CollectionUtils.isEmpty(constraintionVoList)) {
            List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c ->
                    c.getConstraintType().equals(1)).collect(Collectors.toList());
            List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c ->
                    c.getConstraintType().equals(2)).collect(Collectors.toList());
            if(!CollectionUtils.isEmpty(groupByCon)) {
                for (ConstraintionVO c : groupByCon) {
                    groupBy = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    groupByBuilder.append("\"").append(tableStr)
                            .append("\".").append("\"").append(c.getColumnName())
                            .append("\" ").append(",");
                }
            }
            if(!CollectionUtils.isEmpty(sortCon)) {
                for (ConstraintionVO c : sortCon) {
                    sortFlag = true;
                    // With function flag 1 the sort item is the quoted column name alone;
                    // otherwise it is table alias plus column. Example: table order_item, column
                    // PRICE, flag 0 gives "orderItem"."PRICE"; operator 21 then appends ASC.
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    String columnNameSort;
                    if (c.getFunctionFlag().equals(1)) {
                        columnNameSort = "\"" + c.getColumnName() + "\"";
                    } else {
                        columnNameSort = "\"" + tableStr + "\".\"" + c.getColumnName() + "\"";
                    }
                    if(c.getConstraintOper().equals(21)) {
                        sortBuilder.append(columnNameSort).append(" ASC,");
                    } else if (c.getConstraintOper().equals(22)) {
                        sortBuilder.append(columnNameSort).append(" DESC,");
                    }
                }
            }
        }
        // 处理各段SQL
        String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
        String relateStr = firstRelate.append(relate.toString()).toString();
        String groupStr = groupByBuilder.toString()
                .substring(0, groupByBuilder.length() - 1);
        String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
        // 生成SQL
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
     * 获取主表为视图时的主表查询sql语句
     * @param masterSlaveQueryColumnVO  查询信息
     * @param dataServiceVo 配置表对象信息
     * @param autoList 数据服务配置信息 返回
     * @param tableIdSql 查询视图的sql语句
     * @return sql
     */
    private String getViewMasterSelectSql(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO,
                                          TLrDataserviceConfigurationTable dataServiceVo,
                                          List<TLrDataserviceAutoConfig> autoList, 
                                          Map<String, String> tableIdSql) {
        // Master-only query for a master that is a view: master columns qualified by the alias,
        // FROM its cached SQL as an aliased subquery, then condition, GROUP BY and ORDER BY built
        // as in the other master queries.
        StringBuilder outBuilder = new StringBuilder();
        // 拼接out语句
        outBuilder.append("SELECT");
        List<OutputColumnVO> masterOutputList= masterSlaveQueryColumnVO
                .getMasteroutputColumnVoList();
        // The first master output supplies both the table id used to fetch the cached view SQL and
        // the name the alias is derived from.
        String masterTableName = masterOutputList.get(0).getTableName();
        String masterTableId = masterOutputList.get(0).getOutTableId();
        String masterTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterTableName);
        for (OutputColumnVO masterOutput : masterOutputList) {
            // 保存自动分页字段配置
            getOutAutoConfig(autoList, "01", masterOutput, dataServiceVo
                    .getDataserviceId());
            if(null != masterOutput.getFunctionFlag() && !"".equals(masterOutput.getFunctionFlag())) {
                outBuilder.append(" ").append(masterOutput.getFunctionFlag()).append("(\"")
                        .append(masterTableNameAlias)
                        .append("\".").append("\"").append(masterOutput.getColumnName())
                        .append("\"").append(")")
                        .append(" \"").append(masterOutput.getColumnAliasDefined())
                        .append("\" ").append(",");
            } else {
                outBuilder.append(" \"").append(masterTableNameAlias)
                        .append("\".").append("\"").append(masterOutput.getColumnName()).append("\"")
                        .append(" \"").append(masterOutput.getColumnAliasDefined())
                        .append("\" ").append(",");
            }
        }
        // 拼接from语句
        StringBuilder fromRelate = new StringBuilder();
        // 拼接from语句
        fromRelate.append("FROM").append(" (").append(tableIdSql.get(masterTableId)).append(")")
                .append(" \"").append(masterTableNameAlias).append("\" ");
        // 处理请求参数
        List<InputColumnVO> inputColumnVOList = masterSlaveQueryColumnVO.getInputColumnVoList();
        Map<String, Object> params = Maps.newLinkedHashMap();
        handleParams(params, inputColumnVOList, autoList, dataServiceVo.getDataserviceId());
        // 有条件时写入条件；无条件时留下 WHERE，运行时从最后一个 WHERE 处截断并拼入条件，视图自身的 SQL 不受影响
        String whereSql = CollectionUtils.isEmpty(inputColumnVOList) ? " WHERE "
                : OracleQueryConditionUtil.dynamicWhereSql(inputColumnVOList, params);
        // 构建分组SQL
        StringBuilder groupByBuilder = new StringBuilder();
        groupByBuilder.append(" ").append(" GROUP BY ");
        boolean groupBy = false;
        // 构建排序sql
        StringBuilder sortBuilder = new StringBuilder();
        sortBuilder.append(" ORDER BY  ");
        boolean sortFlag = false;
        // 数据过滤条件（GROUP BY 和order by 放在这里处理）
        List<ConstraintionVO> constraintionVoList =
                masterSlaveQueryColumnVO.getConstraintionVoList();
        if(!CollectionUtils.isEmpty(constraintionVoList)) {
            List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c ->
                    c.getConstraintType().equals(1)).collect(Collectors.toList());
            List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c ->
                    c.getConstraintType().equals(2)).collect(Collectors.toList());
            if(!CollectionUtils.isEmpty(groupByCon)) {
                for (ConstraintionVO c : groupByCon) {
                    groupBy = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    groupByBuilder.append("\"").append(tableStr)
                            .append("\".").append("\"").append(c.getColumnName())
                            .append("\" ").append(",");
                }
            }
            if(!CollectionUtils.isEmpty(sortCon)) {
                for (ConstraintionVO c : sortCon) {
                    sortFlag = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    String columnNameSort;
                    if (c.getFunctionFlag().equals(1)) {
                        columnNameSort = "\"" + c.getColumnName() + "\"";
                    } else {
                        columnNameSort = "\"" + tableStr + "\".\"" + c.getColumnName() + "\"";
                    }
                    if(c.getConstraintOper().equals(21)) {
                        sortBuilder.append(columnNameSort).append(" ASC,");
                    } else if (c.getConstraintOper().equals(22)) {
                        sortBuilder.append(columnNameSort).append(" DESC,");
                    }
                }
            }
        }
        // 处理各段SQL
        String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
        String fromStr = fromRelate.toString();
        String groupStr = groupByBuilder.toString()
                .substring(0, groupByBuilder.length() - 1);
        String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
        // 生成SQL
        StringBuilder selectBuilder = new StringBuilder();
        // With no inputs the condition is a bare WHERE; grouping and sorting are appended only
        // when a constraint of that type was found.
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
     * 生成主表查询sql语句
     * @param masterSlaveQueryColumnVO  查询信息
     * @param dataServiceVo 配置表对象信息
     * @param autoList 数据服务配置信息 返回
     * @return sql
     */
    private String getMasterSelectSql(MasterSlaveQueryColumnVO masterSlaveQueryColumnVO,
                                        TLrDataserviceConfigurationTable dataServiceVo,
                                        List<TLrDataserviceAutoConfig> autoList) {
        // Master-only query on a plain table: master columns qualified by the alias, FROM the
        // quoted table name, then the condition from OracleQueryConditionUtil and optional GROUP
        // BY and ORDER BY.
        StringBuilder outBuilder = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        // 拼接out语句
        outBuilder.append("SELECT");
        whereBuilder.append("WHERE");
        List<OutputColumnVO> masterOutputList= masterSlaveQueryColumnVO
                .getMasteroutputColumnVoList();
        String masterTableName = masterOutputList.get(0).getTableName();
        String masterTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterTableName);
        for (OutputColumnVO masterOutput : masterOutputList) {
            // 保存自动分页字段配置
            getOutAutoConfig(autoList, "01", masterOutput, dataServiceVo
                    .getDataserviceId());
            if(null != masterOutput.getFunctionFlag() && !"".equals(masterOutput.getFunctionFlag())) {
                outBuilder.append(" ").append(masterOutput.getFunctionFlag()).append("(\"")
                        .append(masterTableNameAlias)
                        .append("\".").append("\"").append(masterOutput.getColumnName())
                        .append("\"").append(")")
                        .append(" \"").append(masterOutput.getColumnAliasDefined())
                        .append("\" ").append(",");
            } else {
                outBuilder.append(" \"").append(masterTableNameAlias)
                        .append("\".").append("\"").append(masterOutput.getColumnName()).append("\"")
                        .append(" \"").append(masterOutput.getColumnAliasDefined())
                        .append("\" ").append(",");
            }
        }
        // 拼接from语句
        StringBuilder fromRelate = new StringBuilder();
        // 拼接from语句
        fromRelate.append("FROM").append(" \"").append(masterTableName)
                .append("\"")
                .append(" \"").append(masterTableNameAlias).append("\" ");
        // 处理请求参数
        List<InputColumnVO> inputColumnVOList = masterSlaveQueryColumnVO.getInputColumnVoList();
        Map<String, Object> params = Maps.newLinkedHashMap();
        handleParams(params, inputColumnVOList, autoList, dataServiceVo.getDataserviceId());
        // 处理请求参数 的筛选条件
        String whereSql =
                OracleQueryConditionUtil.dynamicWhereSql(masterSlaveQueryColumnVO.getInputColumnVoList(), params);
        // 构建分组SQL
        StringBuilder groupByBuilder = new StringBuilder();
        groupByBuilder.append(" ").append(" GROUP BY ");
        boolean groupBy = false;
        // 构建排序sql
        StringBuilder sortBuilder = new StringBuilder();
        sortBuilder.append(" ORDER BY  ");
        boolean  sortFlag = false;
        // 数据过滤条件（GROUP BY 和order by 放在这里处理）
        List<ConstraintionVO> constraintionVoList =
                masterSlaveQueryColumnVO.getConstraintionVoList();
        if(!CollectionUtils.isEmpty(constraintionVoList)) {
            List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c ->
                    c.getConstraintType().equals(1)).collect(Collectors.toList());
            List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c ->
                    c.getConstraintType().equals(2)).collect(Collectors.toList());
            if(!CollectionUtils.isEmpty(groupByCon)) {
                for (ConstraintionVO c : groupByCon) {
                    groupBy = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    groupByBuilder.append("\"").append(tableStr)
                            .append("\".").append("\"").append(c.getColumnName())
                            .append("\" ").append(",");
                }
            }
            if(!CollectionUtils.isEmpty(sortCon)) {
                for (ConstraintionVO c : sortCon) {
                    sortFlag = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    String columnNameSort;
                    if (c.getFunctionFlag().equals(1)) {
                        columnNameSort = "\"" + c.getColumnName() + "\"";
                    } else {
                        columnNameSort = "\"" + tableStr + "\".\"" + c.getColumnName() + "\"";
                    }
                    if(c.getConstraintOper().equals(21)) {
                        sortBuilder.append(columnNameSort).append(" ASC,");
                    } else if (c.getConstraintOper().equals(22)) {
                        sortBuilder.append(columnNameSort).append(" DESC,");
                    }
                }
            }
        }
        // 处理各段SQL
        String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
        String fromStr = fromRelate.toString();
        String groupStr = groupByBuilder.toString()
                .substring(0, groupByBuilder.length() - 1);
        String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
        // 生成SQL
        StringBuilder selectBuilder = new StringBuilder();
        // Assembled as select list without its trailing comma, FROM, condition, then GROUP BY and
        // ORDER BY only when a constraint of that type exists.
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
     * 获取查询从一对多不存在视图的sql语句
     * @param tableIdRelationMap  从表，对应的关联关系
     * @param masterSlaveQueryColumnVO  查询信息
     * @param dataServiceVo 配置表对象信息
     * @param slaveMultiOutputColumnVO 单个从表对象信息
     * @param autoList 数据服务配置信息 返回
     * @return sql
     */
    private String getMultiSelectSql(
            Map<String, List<TLrTableRelationship>> tableIdRelationMap,
            MasterSlaveQueryColumnVO masterSlaveQueryColumnVO,
            TLrDataserviceConfigurationTable dataServiceVo,
            SlaveMultiOutputColumnVO slaveMultiOutputColumnVO,
            List<TLrDataserviceAutoConfig> autoList) {
        // One-to-many query on a plain slave table: unqualified slave columns FROM the quoted
        // table name of the first slave output, with one condition binding the slave join column
        // to a master value.
        StringBuilder outBuilder = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        // 拼接out语句
        outBuilder.append("SELECT");
        whereBuilder.append("WHERE");
        List<OutputColumnVO> masterOutputList = masterSlaveQueryColumnVO
                .getMasteroutputColumnVoList();
        List<OutputColumnVO> slaveOutputList = slaveMultiOutputColumnVO
                .getSlaveoutputColumnVoList();
        for (OutputColumnVO slaveOutput : slaveOutputList) {
            // 保存自动分页字段配置
            getOutAutoConfig(autoList, "01", slaveOutput, dataServiceVo
                    .getDataserviceId());
            if(null != slaveOutput.getFunctionFlag() && !"".equals(slaveOutput.getFunctionFlag().trim())) {
                outBuilder.append(" ").append(slaveOutput.getFunctionFlag()).append("(").append("\"")
                        .append(slaveOutput.getColumnName())
                        .append("\"").append(")").append(" \"")
                        .append(slaveOutput.getColumnAliasDefined()).append("\"")
                        .append(",");
            } else {
                outBuilder.append(" ").append("\"")
                        .append(slaveOutput.getColumnName()).append("\"").append(" \"")
                        .append(slaveOutput.getColumnAliasDefined()).append("\"").append(",");
            }
        }
        // 拼接from语句
        StringBuilder fromBuilder = new StringBuilder();
        // 拼接from语句
        fromBuilder.append(" FROM").append(" \"").append(slaveOutputList.get(0).getTableName()).append("\" ");
        // Uses the first relationship stored for this slave within the current relation-type
        // group.
        TLrTableRelationship relationship = tableIdRelationMap.get(slaveMultiOutputColumnVO.getSlaveTableId()).get(0);
        TLrMetadataDetail slaveColumn =  metadataDetailMapper.selectMetadataDetailBycolumnId(relationship.getSlaveColumnId());
        // 拼接where语句
        String masterPkColumnNameAlias;
        // Same placeholder choice as the view variant: a single result uses the first input's
        // alias, otherwise the master output found by the relationship's master column id.
        if (MASTER_SLAVE_RESULT_TYPE_SINGLE.equals(masterSlaveQueryColumnVO.getResultType())) {
            masterPkColumnNameAlias = masterSlaveQueryColumnVO.getInputColumnVoList().get(0).getColumnAliasDefined();
        } else {
            Map<String, OutputColumnVO> masterColumnMap = masterOutputList.stream()
                    .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
            OutputColumnVO masterOutputColumnVo = masterColumnMap.get(relationship.getMasterColumnId());
            masterPkColumnNameAlias = masterOutputColumnVo.getColumnAliasDefined();
        }
        whereBuilder.append(" \"").append(slaveColumn.getColumnName()).append("\" = #{").append(masterPkColumnNameAlias).append("}");
        // 保存查询条件的自动分页信息
        Map<String, OutputColumnVO> slaveColumnMap = slaveOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId, Function.identity()));
        // Renames the slave join column's output to the master alias and registers it as an input
        // row, so the run-time parameter name matches the #{...} placeholder written above.
        OutputColumnVO slaveOutputColumnVo = slaveColumnMap.get(relationship.getSlaveColumnId());
        slaveOutputColumnVo.setColumnAliasDefined(masterPkColumnNameAlias);
        getOutAutoConfig(autoList, "00", slaveOutputColumnVo, dataServiceVo
                .getDataserviceId());
        // 处理各段SQL
        String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
        String whereStr = whereBuilder.toString();
        // 生成SQL
        StringBuilder selectBuilder = new StringBuilder();
        selectBuilder.append(outStr).append(fromBuilder).append(whereStr);
        return selectBuilder.toString();
    }

    /**
     * 获取查询主表一对一不存在视图的sql语句
     * @param tableIdRelationMap  从表，对应的关联关系
     * @param masterSlaveQueryColumnVO  查询信息
     * @param dataServiceVo 配置表对象信息
     * @param autoList 数据服务配置信息 返回
     * @return sql
     */
    private String getOneSelectSql(
            Map<String, List<TLrTableRelationship>> tableIdRelationMap,
            MasterSlaveQueryColumnVO masterSlaveQueryColumnVO,
            TLrDataserviceConfigurationTable dataServiceVo,
            List<TLrDataserviceAutoConfig> autoList) {
        // Joined one-to-one query over plain tables: master columns qualified by the first master
        // output's alias, slave columns by their own table aliases, one LEFT JOIN per slave on its
        // first relationship, then condition, grouping and sorting.
        StringBuilder outBuilder = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        // 拼接out语句
        outBuilder.append("SELECT");
        whereBuilder.append("WHERE");
        List<OutputColumnVO> masterOutputList= masterSlaveQueryColumnVO
                .getMasteroutputColumnVoList();
        String masterTableName = masterOutputList.get(0).getTableName();
        String masterTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, masterTableName);
        List<OutputColumnVO> slaveSingleOutputList= masterSlaveQueryColumnVO
                .getSlavesingleoutputColumnVoList();
        for (OutputColumnVO masterOutput : masterOutputList) {
            // 保存自动分页字段配置
            getOutAutoConfig(autoList, "01", masterOutput, dataServiceVo
                    .getDataserviceId());
            if(null != masterOutput.getFunctionFlag() && !"".equals(masterOutput.getFunctionFlag().trim())) {
                outBuilder.append(" ").append(masterOutput.getFunctionFlag()).append("(\"")
                        .append(masterTableNameAlias)
                        .append("\".").append("\"").append(masterOutput.getColumnName())
                        .append("\"").append(")")
                        .append("  \"").append(masterOutput.getColumnAliasDefined())
                        .append("\"  ").append(",");
            } else {
                outBuilder.append(" \"").append(masterTableNameAlias)
                        .append("\".").append("\"").append(masterOutput.getColumnName()).append("\"")
                        .append(" \"").append(masterOutput.getColumnAliasDefined())
                        .append("\"  ").append(",");
            }
        }
        for (OutputColumnVO slaveOutput : slaveSingleOutputList) {
            // 保存自动分页字段配置
            getOutAutoConfig(autoList, "01", slaveOutput, dataServiceVo
                    .getDataserviceId());
            String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,slaveOutput.getTableName());
            if (null != slaveOutput.getFunctionFlag() && !"".equals(slaveOutput.getFunctionFlag().trim())) {
                outBuilder.append(" ").append(slaveOutput.getFunctionFlag()).append("(\"")
                        .append(slaveTableNameAlias)
                        .append("\".").append("\"").append(slaveOutput.getColumnName())
                        .append("\"").append(")")
                        .append("  \"").append(slaveOutput.getColumnAliasDefined())
                        .append("\"  ").append(",");
            } else {
                outBuilder.append(" \"").append(slaveTableNameAlias)
                        .append("\".").append("\"").append(slaveOutput.getColumnName()).append("\"")
                        .append(" \"").append(slaveOutput.getColumnAliasDefined())
                        .append("\"  ").append(",");
            }
        }
        // 拼接from语句
        StringBuilder firstRelate = new StringBuilder();
        StringBuilder relate = new StringBuilder();
        // 主表基本信息
        firstRelate.append("FROM").append(" \"").append(masterTableName)
                .append("\"")
                .append(" \"").append(masterTableNameAlias).append("\" ");
        Map<String, OutputColumnVO> masterColumnMap = masterOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId,
                        Function.identity()));
        Map<String, OutputColumnVO> slaveColumnMap = slaveSingleOutputList.stream()
                .collect(Collectors.toMap(OutputColumnVO::getOutColumnId,
                        Function.identity()));
        for (Map.Entry<String, List<TLrTableRelationship>> entry : tableIdRelationMap
                .entrySet()) {
            TLrTableRelationship relationship = entry.getValue().get(0);
            // 存入TableId的关联信息
            OutputColumnVO masterRelateColumn = masterColumnMap.get(relationship.getMasterColumnId());
            OutputColumnVO slaveRelateColumn = slaveColumnMap.get(relationship.getSlaveColumnId());
            // Joins only slaves whose join column is among the selected slave outputs; the master
            // side of the ON clause uses the master output with the relationship's master column
            // id.
            if (null != slaveRelateColumn) {
                String slaveTableNameAlias = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,
                        slaveRelateColumn.getTableName());
                // 这里目前按照全部left join来做的目前所有的都能查到数据
                relate.append("LEFT JOIN").append(" ").append(" \"")
                        .append(slaveRelateColumn.getTableName()).append("\"")
                        .append(" \"").append(slaveTableNameAlias).append("\" ")
                        .append(" ON \"").append(masterTableNameAlias).append("\".")
                        .append("\"").append(masterRelateColumn.getColumnName()).append("\"")
                        .append(" = \"").append(slaveTableNameAlias).append("\".")
                        .append("\"").append(slaveRelateColumn.getColumnName())
                        .append("\" ");
            }
        }
        // 处理请求参数
        List<InputColumnVO> inputColumnVOList = masterSlaveQueryColumnVO.getInputColumnVoList();
        Map<String, Object> params = Maps.newLinkedHashMap();
        handleParams(params, inputColumnVOList, autoList, dataServiceVo.getDataserviceId());
        // The condition text comes from OracleQueryConditionUtil, given the input tree and the
        // params map filled just above.
        String whereSql =
                OracleQueryConditionUtil.dynamicWhereSql(masterSlaveQueryColumnVO.getInputColumnVoList(), params);
        // 构建分组SQL
        StringBuilder groupByBuilder = new StringBuilder();
        groupByBuilder.append(" ").append(" GROUP BY ");
        boolean groupBy = false;
        // 构建排序sql
        StringBuilder sortBuilder = new StringBuilder();
        sortBuilder.append(" ORDER BY  ");
        boolean sortFlag = false;
        // 数据过滤条件（GROUP BY 和order by 放在这里处理）
        List<ConstraintionVO> constraintionVoList =
                masterSlaveQueryColumnVO.getConstraintionVoList();
        if(!CollectionUtils.isEmpty(constraintionVoList)) {
            List<ConstraintionVO> groupByCon = constraintionVoList.stream().filter(c ->
                    c.getConstraintType().equals(1)).collect(Collectors.toList());
            List<ConstraintionVO> sortCon = constraintionVoList.stream().filter(c ->
                    c.getConstraintType().equals(2)).collect(Collectors.toList());
            if(!CollectionUtils.isEmpty(groupByCon)) {
                for (ConstraintionVO c : groupByCon) {
                    groupBy = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    groupByBuilder.append("\"").append(tableStr)
                            .append("\".").append("\"").append(c.getColumnName())
                            .append("\" ").append(",");
                }
            }
            if(!CollectionUtils.isEmpty(sortCon)) {
                for (ConstraintionVO c : sortCon) {
                    sortFlag = true;
                    String tableStr = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c.getTableName());
                    String columnNameSort;
                    if (c.getFunctionFlag().equals(1)) {
                        columnNameSort = "\"" + c.getColumnName() + "\"";
                    } else {
                        columnNameSort = "\"" + tableStr + "\".\"" + c.getColumnName() + "\"";
                    }
                    if(c.getConstraintOper().equals(21)) {
                        sortBuilder.append(columnNameSort).append(" ASC,");
                    } else if (c.getConstraintOper().equals(22)) {
                        sortBuilder.append(columnNameSort).append(" DESC,");
                    }
                }
            }
        }
        // 处理各段SQL
        String outStr = outBuilder.toString().substring(0, outBuilder.length() - 1);
        String relateStr = firstRelate.append(relate.toString()).toString();
        String groupStr = groupByBuilder.toString()
                .substring(0, groupByBuilder.length() - 1);
        String sortStr = sortBuilder.toString().substring(0, sortBuilder.length() - 1);
        // 生成SQL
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
     * 保存请求参数，生成自动配置信息
     *
     * @param autoList    存放自动配置信息
     * @param putType     put类型  00代表进，01代表出
     * @param inputColumnVO   进参
     * @param dataServiceId 配置表ID
     */
    private void getInAutoConfig(List<TLrDataserviceAutoConfig> autoList, String putType,
                                 InputColumnVO inputColumnVO, String dataServiceId) {
        // Creates an input-side auto-config row from a request input: alias as both alias fields,
        // column and table ids, dictionary code and put type, plus a new id, user, time and
        // tenant. Rows only collect in autoList; nothing is written until batchInsertAutoconfig.
        TLrDataserviceAutoConfig auto = new TLrDataserviceAutoConfig();
        auto.setColumnAliasDefined(inputColumnVO.getColumnAliasDefined());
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
     * 保存分页出参字段自动配置信息
     *
     * @param autoList        存放自动配置信息
     * @param putType         put类型 00代表进，01代表出
     * @param outputColumnVO  出参
     * @param dataServiceId 配置表ID
     */
    private void getOutAutoConfig(List<TLrDataserviceAutoConfig> autoList, String putType,
                                  OutputColumnVO outputColumnVO, String dataServiceId) {
        // Output-side counterpart: copies the output's current alias, column, table and dictionary
        // code into a new row. Values are copied at call time, so renaming the output later leaves
        // this row unchanged.
        TLrDataserviceAutoConfig auto = new TLrDataserviceAutoConfig();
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
     * 插入数据服务配置表信息
     *
     * @param masterSlaveQueryColumnVO  选择器数据
     * @param baseInfo         数据表
     * @return OeaDataserviceConfigurationTable  已插入的数据服务配置表信息
     */
    private TLrDataserviceConfigurationTable insetDataServiceConfiguration(
            MasterSlaveQueryColumnVO masterSlaveQueryColumnVO, TLrMetadataManageTable baseInfo,
            String tableId) {
        // 数据服务配置表信息
        TLrDataserviceConfigurationTable dataServiceVo = new TLrDataserviceConfigurationTable();
        // Creates the query configuration row and inserts it at once, so its id exists before the
        // SQL builders reference it. The name is mapper type + id + milliseconds, e.g. SELECT, 42
        // and 5000 give SELECT425000.
        String dataServiceId = String.valueOf(IdGenerateUtils.getId());
        String nameFlag = masterSlaveQueryColumnVO.getMapperType()
                + dataServiceId + System.currentTimeMillis();
        dataServiceVo.setDataserviceId(dataServiceId);
        dataServiceVo.setMapperType(masterSlaveQueryColumnVO.getMapperType());
        dataServiceVo.setDataserviceName(nameFlag);
        dataServiceVo.setDataserviceChname(nameFlag);
        dataServiceVo.setDataserviceVersion(1L);
        dataServiceVo.setDataserviceStatus(LRConstants.data_statuts_release);
        dataServiceVo.setDatasourceId(baseInfo.getDatasourceId());
        dataServiceVo.setOperType("00");
        dataServiceVo.setResultType(masterSlaveQueryColumnVO.getResultType());
        dataServiceVo.setUpdateByUserid(masterSlaveQueryColumnVO.getUserId());
        dataServiceVo.setResultType(masterSlaveQueryColumnVO.getResultType());
        // Pagination is stored only for multiple results: paging on sets page size 50 and flag 1,
        // paging off sets flag 0 and leaves the size unset; single results leave both unset.
        if (MASTER_SLAVE_RESULT_TYPE_MULTIPLE.equals(masterSlaveQueryColumnVO.getResultType())) {
            if (masterSlaveQueryColumnVO.getPagination()) {
                // 分页
                dataServiceVo.setPageSize(50);
                dataServiceVo.setPagination((byte) 1);
            }else {
                // todo 这里分页和不分页是不是都应该赋值，另外默认pageSize是否需设置成0
                dataServiceVo.setPagination((byte) 0);
            }
        }
        // An empty table id marks the master data service; one-to-many rows carry the slave table
        // id instead and no master flag.
        if ("".equals(tableId)) {
            dataServiceVo.setMasterDataserviceFalg(1);
        }
        dataServiceVo.setCreateTime(DateUtils.getNowDate());
        dataServiceVo.setModelId(masterSlaveQueryColumnVO.getModelId());
        dataServiceVo.setTableId(tableId);
        dataServiceVo.setUserId(IdAcquisitionUtil.getCurrentUserId());
        dataServiceVo.setStatus(1);
        dataServiceVo.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        tLrDataserviceConfigrationTableMapper
                .insertTLrDataServiceConfigurationTable(dataServiceVo);
        return dataServiceVo;
    }

    /**
     * 修改主从建模 校验模型名称是否重复
     *
     * @param tLrMasterSlaveModel
     * @return
     */
    @Override
    public String checkModelNameUnique(TLrMasterslaveModel tLrMasterSlaveModel) {
        // 校验模型名称是否重复
        tLrMasterSlaveModel.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        // Returns the string "1" when the tenant has any model with this name and "0" otherwise,
        // including when the mapper returns null.
        List<TLrMasterslaveModel> masterSlaveModelList = tLrMasterslaveModelMapper
                .selectTLrMasterslaveModelByModelName(tLrMasterSlaveModel);
        if (null != masterSlaveModelList && masterSlaveModelList.size() > 0) {
            return "1";
        }
        return "0";
    }

    /**
     * 初始化 服务表，服务统筹表信息，发布接口表信息
     *
     * @param masterSlaveColumnDefinedVO 选择器数据
     * @param dataServiceList 传入的数据服务运行语句
     */
    private TLrImplements insertServiceAndImp(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO,
                                              List<TLrDataserviceConfigurationTable> dataServiceList) {
        // Publishes the save-path data services the same way as insertSelectServiceAndImp: one
        // service, detail rows ordered by dataServiceList position starting at 1, and an endpoint
        // whose URL ends in mapper type, service id and milliseconds.
        String userId = IdAcquisitionUtil.getCurrentUserId();
        String tenantId = IdAcquisitionUtil.getCurrentTenantId();
        String serviceId = String.valueOf(IdGenerateUtils.getId());
        String nameFlag = masterSlaveColumnDefinedVO.getMapperType() + serviceId + System.currentTimeMillis();
        TLrServiceTable serviceTable = new TLrServiceTable();
        // serviceID
        serviceTable.setServiceId(serviceId);
        // serviceName
        serviceTable.setServiceName(nameFlag);
        // serviceversion
        serviceTable.setServiceVersion(1L);
        // serviceChname
        serviceTable.setServiceChname(nameFlag);
        // serivceType
        serviceTable.setServiceType("00");
        // 发布状态
        serviceTable.setServiceStatuts(LRConstants.service_statuts_release);
        // 设置有效状态
        serviceTable.setStatus(1);
        // 创建人
        serviceTable.setUserId(userId);
        // 创建时间
        serviceTable.setCreateTime(DateUtils.getNowDate());
        serviceTable.setTenantId(tenantId);
        // 业务功能
        serviceTable.setRemark("主从表管理业务服务:" + getRemarkDetail(masterSlaveColumnDefinedVO.getMapperType()));
        serviceTable.setRsv1("masterSlave");
        tLrServiceTableMapper.insertTLrServiceTable(serviceTable);

        // 插入服务统筹数据服务配置表
        for (int i = 0; i < dataServiceList.size(); i++) {
            // Positions follow the order insertDataServiceTable appended rows, so the master
            // statement always gets treeSort 1 and each slave follows in list order.
            TLrServiceDetailTable serviceDetailTable = new TLrServiceDetailTable();
            // detailId
            serviceDetailTable.setDetailId(String.valueOf(IdGenerateUtils.getId()));
            // serviceID
            serviceDetailTable.setServiceId(serviceId);
            // DataserviceID
            serviceDetailTable.setDataserviceId(dataServiceList.get(i).getDataserviceId());
            // 数据服务执行顺序
            serviceDetailTable.setTreeSort((byte) (i + 1));
            // 数据服务执行次数默认
            serviceDetailTable.setSortNumber(1);
            // 设置有效状态
            serviceDetailTable.setStatus(1);
            // userId
            serviceDetailTable.setUserId(userId);
            // createtime
            serviceDetailTable.setCreateTime(DateUtils.getNowDate());
            serviceDetailTable.setTenantId(tenantId);
            serviceDetailMapper.insertTlrServiceDeatilTable(serviceDetailTable);
        }

        // 插入发布接口
        String url = masterSlaveColumnDefinedVO.getMapperType() + serviceId + System.currentTimeMillis();
        TLrImplements lrImplements = new TLrImplements();
        lrImplements.setId(String.valueOf(IdGenerateUtils.getId()));
        lrImplements.setImpFlag(nameFlag);
        lrImplements.setImpName(nameFlag);
        lrImplements.setServiceId(serviceId);
        lrImplements.setUrl("/T_LR/masterSlave/" + url);
        // Endpoints whose mapper type contains DELETE are registered as GET; INSERT, UPDATE and
        // SAVEORUPDATE are POST.
        if (masterSlaveColumnDefinedVO.getMapperType().contains("DELETE")) {
            // 请求类型
            lrImplements.setRequestType("GET");
        } else {
            // 请求类型
            lrImplements.setRequestType("POST");
        }
        // serviceversion
        lrImplements.setImpVersion(1L);
        // 发布状态
        lrImplements.setImpStatus(1);
        // 设置有效状态
        lrImplements.setStatus(1);
        // 创建人
        lrImplements.setUserId(userId);
        // 创建时间
        lrImplements.setCreateTime(DateUtils.getNowDate());
        lrImplements.setTenantId(tenantId);
        lrImplements.setVersion(1L);
        // 实现名发布来源默认主从表管理
        lrImplements.setReleaseSource(3);
        lrImplements.setRemark("主从表管理一键发布接口:" + getRemarkDetail(masterSlaveColumnDefinedVO.getMapperType()));
        lrImplements.setRsv1("masterSlave");
        implementsMapper.insertTLrImplements(lrImplements);
        return lrImplements;
    }

    /**
     * @param dataServiceList 数据服务脚本
     * @param baseInfo        主表基本信息
     * @param masterSlaveColumnDefinedVO 生成语句的大合集
     * @param datasourceTable 数据源信息表
     * @param dsType          数据源类型
     * @throws EngineException 引擎异常
     */
    private void insertDataServiceTable(
            List<TLrDataserviceConfigurationTable> dataServiceList, TLrMetadataManageTable baseInfo,
            MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO,
            TLrDatasourceTable datasourceTable, String dsType) throws EngineException {
        // A datasource without a type is rejected first. Dispatch then goes by mapper type:
        // INSERT, UPDATE and DELETE form one if-else chain and SAVEORUPDATE a separate check. Any
        // other type creates no data services, so dataServiceList stays empty and the caller still
        // publishes a service with no detail rows.
        String tableDsType = datasourceTable.getDatasourceType();
        if (tableDsType == null) {
            throw new EngineException(EngineExceptionEnum.DATA_SOURCE_TYPE_NOT_EXIST);
        }
        // INSERT: the master INSERT is built first because it records every master input column id
        // against its alias in masterWhereColumnMap; each slave INSERT then reuses those aliases
        // for its related columns, so one request value fills both the master key and the slave
        // foreign key.
        if ("INSERT".equals(masterSlaveColumnDefinedVO.getMapperType())) {
            // 主表的插入
            // 主表配置表信息
            TLrDataserviceConfigurationTable masterInsertDataServiceVo = dataServiceConfiguration(
                    masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(), "", masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
            dataServiceList.add(masterInsertDataServiceVo);
            // 主表数据服务配置信息
            List<TLrDataserviceAutoConfig> autoListMaster = new ArrayList<>();
            // 主表获取 关联关系ID对应字段名 map
            Map<String, String> masterWhereColumnMap = Maps.newHashMap();
            String insertMasterInSql = getMasterInsertSql(masterSlaveColumnDefinedVO, masterInsertDataServiceVo,
                    masterWhereColumnMap, autoListMaster);
            logger.info(" 主从表管理:主从插入,主表{}创建的sql=======" + "{}"
                    , masterSlaveColumnDefinedVO.getTableName(), insertMasterInSql);
            // 数据服务配置表新增数据
            insertDataServiceDetailAndSQL(dsType, autoListMaster,
                    masterInsertDataServiceVo.getDataserviceId(),
                    insertMasterInSql, null);
            // Slaves come from the request's slave list, each getting its own configuration row,
            // auto-config rows and INSERT statement.
            for (ColumnNameDefinedVO slave : masterSlaveColumnDefinedVO.getSlave()) {
                // 新建从表的数据服务配置信息
                TLrDataserviceConfigurationTable dataServiceVoSlave = dataServiceConfiguration(
                        masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(), slave.getTableName(),
                        masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
                dataServiceList.add(dataServiceVoSlave);
                // 从表数据服务配置信息
                List<TLrDataserviceAutoConfig> autoListSlave = new ArrayList<>();
                String insertSlaveInSql = getInsertSlaveInSql(masterSlaveColumnDefinedVO, slave,
                        masterWhereColumnMap, dataServiceVoSlave, autoListSlave);
                logger.info(" 主从表管理:主从插入,从表{}创建的sql" + "{}",
                        slave.getTableName(), insertSlaveInSql);
                // 插入数据服务配置语句信息
                insertDataServiceDetailAndSQL(dsType, autoListSlave,
                        dataServiceVoSlave.getDataserviceId(), insertSlaveInSql, null);
            }
        } else if ("UPDATE".equals(masterSlaveColumnDefinedVO.getMapperType())) {
            // 新建主表的数据服务配置信息
            TLrDataserviceConfigurationTable masterUpdateDataServiceVo = dataServiceConfiguration(
                    masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(), "", masterSlaveColumnDefinedVO.getMapperType(),
                    baseInfo);
            // UPDATE: the master gets an UPDATE statement while each slave gets an INSERT built
            // exactly as in the INSERT case; here masterWhereColumnMap holds only master columns
            // that appear as relationship master columns.
            dataServiceList.add(masterUpdateDataServiceVo);
            // 主表数据服务配置信息
            List<TLrDataserviceAutoConfig> autoListMaster = new ArrayList<>();
            // 主表获取 关联关系ID对应字段名 map
            Map<String, String> masterWhereColumnMap = Maps.newHashMap();
            // 主表的更新
            String updateMasterSql = getMasterUpdateSql(masterSlaveColumnDefinedVO,
                    masterUpdateDataServiceVo, autoListMaster,
                    masterWhereColumnMap);
            logger.info(" 主从表管理:主从更新,主表{}创建的sql" + "{}======"
                    , masterSlaveColumnDefinedVO.getTableName(), updateMasterSql);
            // 插入数据服务配置语句信息
            insertDataServiceDetailAndSQL(dsType, autoListMaster,
                    masterUpdateDataServiceVo.getDataserviceId(),
                    updateMasterSql, null);
            for (ColumnNameDefinedVO slave : masterSlaveColumnDefinedVO.getSlave()) {
                // 新建从表的数据服务配置信息
                TLrDataserviceConfigurationTable dataServiceVoSlave = dataServiceConfiguration(
                        masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(), slave.getTableName(),
                        masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
                dataServiceList.add(dataServiceVoSlave);
                // 从表数据服务配置信息
                List<TLrDataserviceAutoConfig> autoListSlave = new ArrayList<>();
                String insertSlaveInSql = getInsertSlaveInSql(masterSlaveColumnDefinedVO, slave,
                        masterWhereColumnMap, dataServiceVoSlave, autoListSlave);
                logger.info(" 主从表管理:主从更新,从表{}创建的sql" + "{}",
                        slave.getTableName(), insertSlaveInSql);
                insertDataServiceDetailAndSQL(dsType, autoListSlave,
                        dataServiceVoSlave.getDataserviceId(), insertSlaveInSql, null);
            }
        } else if ("DELETE".equals(masterSlaveColumnDefinedVO.getMapperType())) {
            // 新建主表的数据服务配置信息
            TLrDataserviceConfigurationTable masterDeleteDataServiceVo = dataServiceConfiguration(
                    masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(), "", masterSlaveColumnDefinedVO.getMapperType(),
                    baseInfo);
            // DELETE: the master statement deletes rows matching every submitted master input
            // column, and getSqlIn records those columns' aliases for the slave conditions.
            dataServiceList.add(masterDeleteDataServiceVo);
            // 主表数据服务配置信息
            List<TLrMetadataDetail> masterInColumnList = masterSlaveColumnDefinedVO.getMasterInColumn();
            List<TLrDataserviceAutoConfig> autoListMaster = new ArrayList<>();
            // 主表获取 关联关系ID对应字段名 map
            Map<String, String> masterWhereColumnMap = Maps.newHashMap();
            // 主表的JDBC
            String deleteTableSql = "DELETE FROM \"" + masterSlaveColumnDefinedVO.getTableName() + "\" ";
            String selectMasterInSql = getSqlIn(masterSlaveColumnDefinedVO.getTableName(),
                    masterInColumnList, masterDeleteDataServiceVo,
                    autoListMaster, masterWhereColumnMap);
            // Example: table ORDERS with input column ID aliased orderId gives DELETE FROM
            // "ORDERS"  WHERE "ID" = #{orderId}.
            String masterDeleteSql = deleteTableSql + selectMasterInSql;
            logger.info(" 主从表管理:主从删除,主表{}创建的sql=====" + "{}"
                    , masterSlaveColumnDefinedVO.getTableName(), masterDeleteSql);
            // 插入数据服务配置语句信息
            insertDataServiceDetailAndSQL(dsType, autoListMaster,
                    masterDeleteDataServiceVo.getDataserviceId(),
                    masterDeleteSql, null);
            // Slave deletes come from the stored relationships rather than the request, one entry
            // per relationship row, so a slave table linked by two relationship rows receives two
            // delete services with the same conditions.
            List<TLrTableRelationship> relationshipList = relationshipMapper
                    .selectTLrTableRelationshipListByModelId(masterSlaveColumnDefinedVO.getModelId());
            List<ColumnNameDefinedVO> columnNameDefinedVOList = Lists.newArrayList();
            for (TLrTableRelationship relationship : relationshipList) {
                ColumnNameDefinedVO columnNameDefinedVO = new ColumnNameDefinedVO();
                columnNameDefinedVO.setTableId(relationship.getSlaveTableId());
                String tableName = tLrMetadataManageTableMapper.selectTLrMetadataManageTableById(
                                relationship.getSlaveTableId()).getTableName();
                columnNameDefinedVO.setTableName(tableName);
                columnNameDefinedVOList.add(columnNameDefinedVO);
            }
            for (ColumnNameDefinedVO slave : columnNameDefinedVOList) {
                // 新建从表的数据服务配置信息
                TLrDataserviceConfigurationTable dataServiceVoSlave = dataServiceConfiguration(
                        masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(), slave.getTableName(),
                        masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
                dataServiceList.add(dataServiceVoSlave);
                // 从表数据服务配置信息
                List<TLrDataserviceAutoConfig> autoListSlave = new ArrayList<>();
                // Each slave DELETE matches its related columns against the master aliases
                // recorded when the master condition was built.
                String slaveDeleteFromTable = "DELETE FROM \"" + slave.getTableName() + "\" ";
                String slaveSqlIn = getSlaveSqlIn(masterSlaveColumnDefinedVO, slave, masterWhereColumnMap,
                        dataServiceVoSlave, autoListSlave);
                String slaveDeleteSql = slaveDeleteFromTable + slaveSqlIn;
                logger.info(" 主从表管理:主从删除,从表{}创建的sql" + "{}====",
                        slave.getTableName(), slaveDeleteSql);
                // 插入数据服务配置语句信息
                insertDataServiceDetailAndSQL(dsType, autoListSlave,
                        dataServiceVoSlave.getDataserviceId(), slaveDeleteSql, null);
            }
        }
        // SAVEORUPDATE builds the same statements as INSERT, a master INSERT then one INSERT per
        // request slave; only the mapper type stored on the configuration rows and the endpoint
        // differs.
        if ("SAVEORUPDATE".equals(masterSlaveColumnDefinedVO.getMapperType())) {
            // 新建主表的数据服务配置信息
            TLrDataserviceConfigurationTable masterSaveOrUpdateDataServiceVo = dataServiceConfiguration(
                    masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(), "", masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
            dataServiceList.add(masterSaveOrUpdateDataServiceVo);
            // 主表数据服务配置信息
            List<TLrDataserviceAutoConfig> autoListMaster = new ArrayList<>();
            // 主表获取 关联关系ID对应字段名 map
            Map<String, String> masterWhereColumnMap = Maps.newHashMap();
            // 主表的插入
            String insertMasterInSql = getMasterInsertSql(masterSlaveColumnDefinedVO, masterSaveOrUpdateDataServiceVo,
                            masterWhereColumnMap, autoListMaster);
            logger.info(" 主从表管理:主从saveOrUpdate,主表{}创建的sql" + "{}======",
                    masterSlaveColumnDefinedVO.getTableName(), insertMasterInSql);
            // 插入数据服务配置语句信息
            insertDataServiceDetailAndSQL(dsType, autoListMaster,
                    masterSaveOrUpdateDataServiceVo.getDataserviceId(),
                    insertMasterInSql, null);
            for (ColumnNameDefinedVO slave : masterSlaveColumnDefinedVO.getSlave()) {
                // 新建从表的数据服务配置信息
                TLrDataserviceConfigurationTable dataServiceVoslave = dataServiceConfiguration(
                        masterSlaveColumnDefinedVO.getModelId(), masterSlaveColumnDefinedVO.getTableName(), slave.getTableName(),
                        masterSlaveColumnDefinedVO.getMapperType(), baseInfo);
                dataServiceList.add(dataServiceVoslave);
                // 从表数据服务配置信息
                List<TLrDataserviceAutoConfig> autoListSlave = new ArrayList<>();
                String insertSlaveInSql = getInsertSlaveInSql(masterSlaveColumnDefinedVO, slave,
                        masterWhereColumnMap, dataServiceVoslave, autoListSlave);
                logger.info(" 主从表管理:主从saveOrUpdate,从表{}创建的sql" + "{}"
                        , slave.getTableName(), insertSlaveInSql);
                // 插入数据服务配置语句信息
                insertDataServiceDetailAndSQL(dsType, autoListSlave,
                        dataServiceVoslave.getDataserviceId(), insertSlaveInSql, null);
            }
        }
    }

    /**
     * 主表插入JDBCsql
     *
     * @param masterSlaveColumnDefinedVO 选择器数据
     * @param masterDataServiceVo         数据服务配置表信息
     * @param masterWhereColumnMap
     * @param autoListMaster
     * @return String  插入语句
     */
    private String getMasterInsertSql(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO,
                                      TLrDataserviceConfigurationTable masterDataServiceVo,
                                      Map<String, String> masterWhereColumnMap,
                                      List<TLrDataserviceAutoConfig> autoListMaster) {
        // 拼接主表JDBC值
        // 拼接JDBC前部
        StringBuilder insertBuilder = new StringBuilder();
        // Builds INSERT INTO "T" ( "A", "B") VALUES ( #{a}, #{b}) from the master input columns,
        // using each column's alias as placeholder name. Each column also gets an input
        // auto-config row, has its table name set on the request object, and is recorded in
        // masterWhereColumnMap by column id.
        insertBuilder.append("INSERT INTO ");
        insertBuilder.append(" \"").append(masterSlaveColumnDefinedVO.getTableName()).append("\" ").append("( ");
        // 拼接JDBC后段
        StringBuilder valueBuffer = new StringBuilder();
        valueBuffer.append("  VALUES  (");
        for (TLrMetadataDetail in : masterSlaveColumnDefinedVO.getMasterInColumn()) {
            // 拼接主表信息
            in.setTableName(masterSlaveColumnDefinedVO.getTableName());
            String columnNameAliasDefine = in.getColumnNameAlias();
            // 保存请求参数自动配置关系
            getAutoConfig(autoListMaster, "00", LRConstants.sys_dataservice_whereflag_id,
                    LRConstants.sys_dataservice_whereflag_value, in, masterDataServiceVo
                            .getDataserviceId(), columnNameAliasDefine);
            // JDBC插入
            insertBuilder.append(" \"").append(in.getColumnName()).append("\",");
            valueBuffer.append(" #{").append(columnNameAliasDefine).append("},");
            masterWhereColumnMap.put(in.getColumnId(), columnNameAliasDefine);
        }


        // The last character of each part is a comma, which is replaced by the closing
        // parenthesis.
        String insertStr = insertBuilder.toString().substring(0,
                insertBuilder.toString().length() - 1) + ")";
        String valueStr = valueBuffer.toString().substring(0, valueBuffer.toString().length() - 1) + ")";
        return insertStr + valueStr;
    }

    /**
     * 从表JDBC插入
     *
     * @param masterSlaveColumnDefinedVO 选择器数据
     * @param slave 从表名 从表Id
     * @param masterWhereColumnMap 主表 关联关系 对应字段map
     * @param dataServiceVoslave  从表 配置表对象信息
     * @param autoListSlave 配置表信息
     * @return String  插入语句
     */
    private String getInsertSlaveInSql(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO, ColumnNameDefinedVO slave,
                                       Map<String, String> masterWhereColumnMap,
                                       TLrDataserviceConfigurationTable dataServiceVoslave,
                                       List<TLrDataserviceAutoConfig> autoListSlave) {
        // 从表的JDBC插入
        StringBuilder slaveInsert = new StringBuilder();
        // Fetches this slave's relationships in the model and indexes them by slave column id, so
        // each slave input column can be recognised as a join column.
        StringBuilder slaveValue = new StringBuilder();
        // 获取与主表想关联的字段
        List<TLrTableRelationship> relationshipLists = getRelationShipListByModeId(masterSlaveColumnDefinedVO,
                slave.getTableId());
        Map<String, List<TLrTableRelationship>> slaveColumnShip = relationshipLists
                .stream().collect(Collectors.groupingBy(TLrTableRelationship::getSlaveColumnId));
        // 获取对应关联关系ID
        TLrTableRelationship relationship = relationshipLists.get(0);
        slaveInsert.append("INSERT INTO ").append(" \"").append(slave.getTableName()).append("\" ").append("( ");
        slaveValue.append(" VALUES  (");
        // Join columns take the master alias recorded for their related master column, others keep
        // their own alias. Example: slave ORDER_ID related to master ID aliased orderId gives
        // #{orderId}, so the slave row receives the master's key from the same request.
        for (TLrMetadataDetail in : slave.getInColumn()) {
            in.setTableName(slave.getTableName());
            // 从表字段名
            String columnNameAlias;
            // 如果是关联字段 字段名就是主表字段名
            if (null != slaveColumnShip.get(in.getColumnId())) {
                // 关联表字段插入主表字段名
                columnNameAlias = masterWhereColumnMap.get(slaveColumnShip.get(in.getColumnId()).get(0).getMasterColumnId());
            } else {
                // 非关联字段插入从表字段名
                columnNameAlias = in.getColumnNameAlias();
            }
            getAutoConfig(autoListSlave, "00", LRConstants.sys_dataservice_whereflag_id,
                    LRConstants.sys_dataservice_whereflag_value, in, dataServiceVoslave
                            .getDataserviceId(), columnNameAlias);
            slaveInsert.append(" \"").append(in.getColumnName()).append("\",");
            slaveValue.append(" #{").append(columnNameAlias).append("},");
        }
        // 拼接从表 JDBC
        String slaveInsertStr = slaveInsert.toString().substring(0,
                slaveInsert.toString().length() - 1) + ")";
        String slaveValueStr = slaveValue.toString().substring(0,
                slaveValue.toString().length() - 1) + ")";
        return slaveInsertStr + slaveValueStr;
    }

    /**
     * 主表更新JDBCsql
     *
     * @param masterSlaveColumnDefinedVO 选择器数据
     * @param masterDataServiceVo 数据服务配置表信息
     * @param autoListMaster 数据服务配置信息
     * @return String 更新语句
     */
    private String getMasterUpdateSql(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO,
                                      TLrDataserviceConfigurationTable masterDataServiceVo,
                                      List<TLrDataserviceAutoConfig> autoListMaster,
                                      Map<String, String> masterWhereColumnMap) {
        // 主表JDBC拼接
        List<TLrMetadataDetail> masterInColumnList = masterSlaveColumnDefinedVO.getMasterInColumn();
        // 拼接前部
        StringBuilder updateBuffer = new StringBuilder();
        // 拼接Where条件
        StringBuilder whereBuilder = new StringBuilder();
        // Produces UPDATE "T"  SET "A"=#{a},"B"=#{b} WHERE  "ID"  = #{id}: every input column is
        // set, and those whose inputWhere is "00" also become AND-joined conditions.
        updateBuffer.append("UPDATE").append(" \"").append(masterSlaveColumnDefinedVO.getTableName()).append("\" ").append(" SET ");
        whereBuilder.append(" WHERE ");
        for (TLrMetadataDetail in : masterInColumnList) {
            // 拼接主表信息
            in.setTableName(masterSlaveColumnDefinedVO.getTableName());
            String columnNameAlis = in.getColumnNameAlias();
            // 保存主表更新语句信息 往普通类型的数据服务自动配置表里插入值
            getAutoConfig(autoListMaster, "00", LRConstants.sys_dataservice_whereflag_id,
                    LRConstants.sys_dataservice_whereflag_value, in, masterDataServiceVo
                            .getDataserviceId(), columnNameAlis);
            updateBuffer.append("\"").append(in.getColumnName())
                    .append("\"").append("=#{").append(columnNameAlis).append("},");
            // 判断是否是WHRER条件 如果是就拼接WHERE
            if (null != in.getInputWhere() && "00".equals(in
                    .getInputWhere())) {
                whereBuilder.append("  \"").append(in.getColumnName())
                        .append("\" ").append(" =").append(" #{")
                        .append(columnNameAlis).append("} AND");
            }
            // 获取主表作为关联条件的字段
            List<TLrTableRelationship> relationshipLists = getRelationShipListByModeIdMasterId(
                    masterSlaveColumnDefinedVO, in.getTableId());
            // Issues one relationship query per input column to find which master columns take
            // part in relationships; only those are recorded in masterWhereColumnMap for the slave
            // statements.
            Set<String> masterColumnId = relationshipLists
                    .stream().map(TLrTableRelationship::getMasterColumnId)
                    .collect(Collectors.toSet());
            if (masterColumnId.contains(in.getColumnId())) {
                masterWhereColumnMap.put(in.getColumnId(), columnNameAlis);
            }
        }
        // Drops the final comma of the SET list and the final three characters, the trailing AND,
        // of the WHERE part.
        String updateStr = updateBuffer.toString().substring(0, updateBuffer.length() - 1);
        String whereStr = whereBuilder.substring(0, whereBuilder.length() - 3);
        return updateStr + whereStr;
    }

    /**
     * 拼接主表查询条件使用
     * @param tableName 表名
     * @param inColumnList  查询字段
     * @param masterDataServiceVo 数据服务配置信息
     * @param autoList  配置信息
     * @param masterWhereColumnMap 字段名and别名response
     * @return
     */
    private String getSqlIn(String tableName, List<TLrMetadataDetail> inColumnList,
                            TLrDataserviceConfigurationTable masterDataServiceVo,
                             List<TLrDataserviceAutoConfig> autoList, Map<String, String> masterWhereColumnMap) {
        // Builds WHERE "A" = #{a} AND "B" = #{b} over all given columns, adding an input
        // auto-config row for each and recording column id to alias in masterWhereColumnMap; the
        // trailing AND is cut by removing three characters.
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append(" WHERE");
        for (TLrMetadataDetail in : inColumnList) {
            in.setTableName(tableName);
            String columnNameAliasDefine = in.getColumnNameAlias();
            // 保存删除语句的自动配置信息
            getAutoConfig(autoList, "00", LRConstants.sys_dataservice_whereflag_id,
                    LRConstants.sys_dataservice_whereflag_value, in, masterDataServiceVo
                            .getDataserviceId(), columnNameAliasDefine);
            whereBuilder.append(" \"").append(in.getColumnName()).append("\" = #{").append
                    (columnNameAliasDefine).append("} AND");
            masterWhereColumnMap.put(in.getColumnId(), columnNameAliasDefine);
        }
        return whereBuilder.toString().substring(0, whereBuilder.toString().length() - 3);
    }

    /**
     * 从表删除使用条件
     */
    private String getSlaveSqlIn(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO, ColumnNameDefinedVO slave,
                                 Map<String, String> masterWhereColumnMap,
                                 TLrDataserviceConfigurationTable dataServiceVoslave,
                                 List<TLrDataserviceAutoConfig> autoList) {
        // For each relationship of this slave, fetches the slave column's metadata and binds it to
        // the alias recorded for the master column, e.g. "ORDER_ID" = #{orderId}, adding an input
        // auto-config row under that alias. Conditions are AND-joined and the last AND is cut.
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append(" WHERE");
        List<TLrTableRelationship> relationshipLists = getRelationShipListByModeId(masterSlaveColumnDefinedVO, slave.getTableId());
        relationshipLists.forEach(item -> {
            // 获取主表作为关联条件的字段
            String masterColumn = masterWhereColumnMap.get(item.getMasterColumnId());
            // 获取从表作为关联条件的字段
            TLrMetadataDetail detailColumn = metadataDetailMapper
                    .selectMetadataDetailBycolumnId(item.getSlaveColumnId());
            whereBuilder.append(" \"").append(detailColumn.getColumnName())
                    .append("\" = #{").append(masterColumn).append("} AND");
            getAutoConfig(autoList, "00", LRConstants.sys_dataservice_whereflag_id,
                    LRConstants.sys_dataservice_whereflag_value, detailColumn, dataServiceVoslave
                            .getDataserviceId(), masterColumn);
        });
        return whereBuilder.toString().substring(0, whereBuilder.toString().length() - 3);
    }

    /**
     * 构建并插入数据服务配置信息(就是TLrDataserviceConfigurationTable的实例)
     *
     * @param modelId        模型ID
     * @param masterTableName 主表表名
     * @param slaveTableName 从表表名
     * @param baseInfo       主表基本信息
     * @return 数据服务对象
     */
    private TLrDataserviceConfigurationTable dataServiceConfiguration(String modelId,
                                                                      String masterTableName, String slaveTableName, String mapperType,
                                                                      TLrMetadataManageTable baseInfo) {
        // 构建数据服务表对象(调用insert方法进行表插入)
        TLrDataserviceConfigurationTable dataServiceVo = new TLrDataserviceConfigurationTable();
        // Creates and immediately inserts a configuration row for one write statement. The master
        // flag is set only when no slave name is given; unlike the query variant, no table id,
        // result type or pagination is stored.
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
        // 仅主表的数据服务设置主表标志
        if (!"".equals(masterTableName) && "".equals(slaveTableName)) {
            // 主从表管理标志
            dataServiceVo.setMasterDataserviceFalg(1);
        }
        dataServiceVo.setCreateTime(DateUtils.getNowDate());
        dataServiceVo.setModelId(modelId);
        dataServiceVo.setUserId(IdAcquisitionUtil.getCurrentUserId());
        dataServiceVo.setStatus(1);
        dataServiceVo.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        tLrDataserviceConfigrationTableMapper
                .insertTLrDataServiceConfigurationTable(dataServiceVo);
        return dataServiceVo;
    }


    /**
     * @param autoList
     * @param putType              auto配置表put类型
     * @param dicId                字典ID
     * @param dictCode             字典code
     * @param metadataDetail       Oea数据字段
     * @param dataServiceId        数据服务Id
     * @param columnAliasDefined   字段别名
     */
    private void getAutoConfig(List<TLrDataserviceAutoConfig> autoList, String putType,
                               Long dicId, Long dictCode,
                               TLrMetadataDetail metadataDetail, String dataServiceId,
                               String columnAliasDefined) {
        // Auto-config row built from column metadata: the given alias, column and table ids, put
        // type and dictionary pair; every caller here passes the same whereflag constants.
        // inputWhere is copied only when non-blank.
        TLrDataserviceAutoConfig auto = new TLrDataserviceAutoConfig();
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
        if (null != metadataDetail.getInputWhere() && !"".equals(metadataDetail.getInputWhere().trim())) {
            auto.setInputWhere(metadataDetail.getInputWhere());
        }
        autoList.add(auto);
    }

    /**
     * 批量插入数据服务自动配置数据
     *
     * @param dsType   数据源类型
     * @param autoList 自动配置数据服务数据
     */
    private void batchInsertAutoconfig(String dsType, List<TLrDataserviceAutoConfig> autoList) {
        // Auto-config rows are persisted only here, in one dialect-specific batch picked by
        // datasource type, so every builder must finish filling the list first.
        Map<String, TLrPlatformTableMapper> dataServiceAutoConfigMappers = TLrPlatformTableFactory.getMappers("dataServiceAutoConfig");
        dataServiceAutoConfigMappers.get(dsType).batchInsertDataserviceAutoconfig(autoList);
    }

    /**
     * 插入sql脚本
     *
     * @param dataServiceId 数据服务id
     * @param sql           数据库操作脚本
     * @param inputColumnVOList 真实参数
     */
    private void insertTLrDataServiceSql(String dataServiceId, String sql,
                                                 List<InputColumnVO> inputColumnVOList) {
        // Stores the statement for one data service; the request's input tree is serialized to
        // JSON as the where children only when non-empty, so one-to-many and write statements,
        // passed null, store none.
        TLrDataServiceSql serviceSql = new TLrDataServiceSql();
        // id
        serviceSql.setId(String.valueOf(IdGenerateUtils.getId()));
        // dataserviceId
        serviceSql.setDataServiceId(dataServiceId);
        // sql
        serviceSql.setDataServiceSql(sql);
        // inputColumnVOList
        if (!CollectionUtils.isEmpty(inputColumnVOList)) {
            serviceSql.setWhereChildren(JSON.toJSONString(inputColumnVOList));
        }
        // 设置有效状态
        serviceSql.setStatus(1);
        // userId
        serviceSql.setUserId(IdAcquisitionUtil.getCurrentUserId());
        // createtime
        serviceSql.setCreateTime(DateUtils.getNowDate());
        // tenantId
        serviceSql.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
        tLrDataServiceSqlMapper.insertTLrDataServiceSqlMapper(serviceSql);
    }

    /**
     * 插入数据服务表及详情
     *
     * @param dsType           数据源类型
     * @param autoList         数据服务自动配置
     * @param dataServiceId    数据服务id
     * @param sql              数据库操作脚本
     * @param inputColumnVOList 真实参数
     */
    private void insertDataServiceDetailAndSQL(String dsType, List<TLrDataserviceAutoConfig> autoList,
                                               String dataServiceId,
                                               String sql,
                                               List<InputColumnVO> inputColumnVOList) {
        // Writes the collected auto-config rows first, then the SQL text, for one data service.
        batchInsertAutoconfig(dsType, autoList);
        insertTLrDataServiceSql(dataServiceId, sql, inputColumnVOList);
    }

    /**
     * 根据建模模型查询部分关联关系-关联字段方式，获取从表的数据
     *
     * @param masterSlaveColumnDefinedVO
     * @param tableId
     * @return
     */
    private List<TLrTableRelationship> getRelationShipListByModeId(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO, String tableId) {
        // Filters relationships by model and slave table id only; no tenant is set on this query.
        TLrTableRelationship relationshipQuery = new TLrTableRelationship();
        relationshipQuery.setModelId(masterSlaveColumnDefinedVO.getModelId());
        relationshipQuery.setSlaveTableId(tableId);
        return relationshipMapper.selectTLrTableRelationshipList(relationshipQuery);
    }

    /**
     * 迭代处理参数
     *
     * @param params
     * @param inputColumnVOList
     * @param autoList
     * @param dataServiceId
     */
    private void handleParams(Map<String, Object> params, List<InputColumnVO> inputColumnVOList,
                              List<TLrDataserviceAutoConfig> autoList, String dataServiceId) {
        // Walks the input tree depth first. Row entries add an input auto-config row and a params
        // entry whose value is the text "value"; child entries recurse into their children.
        // Example: [row a, group [row b, row c]] yields params a, b, c in that order and three
        // rows. Null or empty lists add nothing.
        if (CollectionUtils.isEmpty(inputColumnVOList)) {
            return;
        }
        for (InputColumnVO inputColumnVO : inputColumnVOList) {
            if (ConnectEnum._ROW.getType().equals(inputColumnVO.getType())) {
                getInAutoConfig(autoList, "00", inputColumnVO, dataServiceId);
                params.put(inputColumnVO.getColumnAliasDefined(), "value");
            }
            if (ConnectEnum._CHILD.getType().equals(inputColumnVO.getType())) {
                List<InputColumnVO> children = inputColumnVO.getChildren();
                handleParams(params, children, autoList, dataServiceId);
            }
        }
    }

    /**
     * 根据建模模型查询部分关联关系-关联主表的方式，获取主表的数据
     *
     * @param masterSlaveColumnDefinedVO
     * @param tableId
     * @return
     */
    private List<TLrTableRelationship> getRelationShipListByModeIdMasterId(MasterSlaveColumnDefinedVO masterSlaveColumnDefinedVO,
                                                                           String tableId) {
        // Filters relationships by model and master table id, used to learn which master columns
        // join to slaves.
        TLrTableRelationship relationshipQuery = new TLrTableRelationship();
        relationshipQuery.setModelId(masterSlaveColumnDefinedVO.getModelId());
        relationshipQuery.setMasterTableId(tableId);
        return relationshipMapper.selectTLrTableRelationshipList(relationshipQuery);
    }

    /**
     * 根据不同的业务功能获取备注的具体信息
     */
    private String getRemarkDetail(String mapperType) {
        // Maps mapper types to remark text; types not listed, such as PROCESELECT, leave null,
        // which the callers' string concatenation renders as the text null.
        String remark = null;
        switch (mapperType) {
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
