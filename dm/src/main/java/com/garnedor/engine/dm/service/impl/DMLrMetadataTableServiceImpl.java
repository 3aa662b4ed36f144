/*
 * Creates, edits and records metadata for tables kept in a tenant's business datasource. Each
 * public entry point first checks that the datasource exists and belongs to the current tenant,
 * then switches the dynamic datasource to run DDL there, and clears the switch in a finally block
 * before writing metadata rows. insertTLrMetadataManageTable creates the physical table and then
 * calls insertTableInfo. updateTLrMetadataManageTable compares stored and incoming columns,
 * applies the changes through the private helpers, and then calls updateTableInfo. insertView only
 * records metadata for a view-flagged entry and runs no DDL.
 */
package com.garnedor.engine.dm.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.garnedor.engine.dm.dao.DMTargetDataBaseMapper;
import com.garnedor.engine.metadata.dao.TLrDatasourceTableMapper;
import com.garnedor.engine.metadata.dao.TLrMetadataDetailMapper;
import com.garnedor.engine.metadata.dao.TLrMetadataManageTableMapper;
import com.garnedor.engine.metadata.dao.TLrPlatformTableMapper;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.TLrDatasourceTable;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrMetadataParam;
import com.garnedor.engine.metadata.service.DynamicDataSourceService;
import com.garnedor.engine.metadata.strategy.TLrPlatformTableFactory;
import com.garnedor.engine.metadata.util.DateUtils;
import com.garnedor.engine.metadata.util.IdAcquisitionUtil;
import com.garnedor.engine.metadata.util.IdGenerateUtils;
import com.garnedor.engine.metadata.util.StringUtils;
import com.garnedor.hussar.core.util.ToolUtil;

import java.util.ArrayList;
import java.util.Date;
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
import org.springframework.util.CollectionUtils;

/**
 * 元数据模块-元数据管理模块-dm实现类
 *
 */
@Service
@DS("master")
public class DMLrMetadataTableServiceImpl {

	private static final Logger logger = LoggerFactory.getLogger(DMLrMetadataTableServiceImpl.class);

	@Autowired
	private DMTargetDataBaseMapper targetDataBaseMapper;

	@Autowired
	private TLrMetadataManageTableMapper generalMetadataManageTableMapper;
	@Autowired
	private TLrMetadataDetailMapper generalMetadataDetailMapper;

	@Autowired
	private TLrDatasourceTableMapper tLrDatasourceTableMapper;

	@Autowired
	private DynamicDataSourceService dynamicDataSourceService;

	/**
	 * Column-detail mappers keyed by datasource type string, taken from the factory's
	 * "metadataDetail" group; a type missing from this map gives null on lookup.
	 */
	private Map<String,TLrPlatformTableMapper> metadataDetailMapper;

	{
		// Runs as an instance initializer, before Spring injects the @Autowired fields, so it can
		// rely only on the static factory.
		metadataDetailMapper = TLrPlatformTableFactory.getMappers("metadataDetail");
	}

	/**
	 * 插入元数据表信息
	 *
	 * @param paramData 表基础信息及字段相关信息
	 * @return 插入结果
	 */
	public boolean insertTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException {

		//获取上传的表基本信息及字段信息
		TLrMetadataManageTable baseInfo = paramData.getBaseInfo();
		List<TLrMetadataDetail> columns = paramData.getColumnInfo();
		List<Map<String,String>> columnInfos = new ArrayList<>();
		List<String> setPkColumnNames = new ArrayList<>();
		// The column count is taken from the incoming list, so three submitted columns give a
		// countColumn of 3.
		baseInfo.setCountColumn((long)columns.size());
		baseInfo.setCreateTime(DateUtils.getNowDate());
		baseInfo.setVersion(0L);
		baseInfo.setStatus(1);
		baseInfo.setCharacterSet("UTF8");
		// A fresh table id is assigned here because insertTableInfo copies baseInfo's table id
		// onto every column row.
		baseInfo.setTableId(IdGenerateUtils.getId().toString());

		// An empty Chinese name, comment or remark falls back to the table name.
		if(StringUtils.isEmpty(baseInfo.getTableChname())){
			baseInfo.setTableChname(baseInfo.getTableName());
		}
		if(StringUtils.isEmpty(baseInfo.getTableComment())){
			baseInfo.setTableComment(baseInfo.getTableName());
		}
		if(StringUtils.isEmpty(baseInfo.getRemark())){
			baseInfo.setRemark(baseInfo.getTableName());
		}

		//所创建模型表在业务数据源中，和基础的业务管理表不是同一个库
		String dataSourceId = baseInfo.getDatasourceId();
		TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(dataSourceId);

		//查看数据源是否存在
		if(Objects.isNull(datasourceTable)){
			throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
		}

		//当前租户下数据源才能被使用
		String tenantId = IdAcquisitionUtil.getCurrentTenantId();
		// The tenant check is case-insensitive; on a mismatch the exception message has the
		// datasource name appended.
		if(!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
			throw new EngineException(EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode(), EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() + datasourceTable.getDatasourceName() + "的表");
		}


		//组装建表字段信息
		for(TLrMetadataDetail column : columns){
			// Primary-key column names are collected in input order and later passed to
			// createTable.
			if(column.getIsPk()==1){
				setPkColumnNames.add(column.getColumnName());
			}

			Map<String,String> columnInfo = new HashMap<>();
			columnInfo.put("columnName", column.getColumnName());
			columnInfo.put("isRequired", column.getIsRequired().toString());
			// Auto-increment is always sent as "0", so table creation never asks for an
			// auto-increment column.
			columnInfo.put("isIncre", "0");
			columnInfo.put("columnComment", column.getColumnComment());
			columnInfo.put("defaultValue", column.getDefaultValue());
			columnInfo.put("columnType", column.getColumnType());
			// The map above already holds the submitted comment, so these fallbacks change only
			// the stored metadata row; the comment loop after createTable skips columns whose
			// submitted comment was empty.
			if(StringUtils.isEmpty(column.getColumnChname())){
				column.setColumnChname(column.getColumnName());
			}
			if(StringUtils.isEmpty(column.getColumnComment())){
				column.setColumnComment(column.getColumnName());
			}
			// Length and scale keys are left out when null, so the create template sees them as
			// absent rather than empty.
			if(column.getColumnLength() != null ){
				columnInfo.put("columnLength", column.getColumnLength().toString());
			}
			if(column.getPointLength() != null) {
				columnInfo.put("pointLength", column.getPointLength().toString());
			}
			columnInfos.add(columnInfo);
		}

		// The flag is true when at least one column is marked as primary key.
		boolean needSetPk = StringUtils.isNotEmpty(setPkColumnNames);

		try {
			// Everything up to the finally block runs against the business datasource chosen
			// above.
			dynamicDataSourceService.switchDataSource(datasourceTable);
			// 物理表已存在但数据模型管理中不存在时，建表会中断，需先判断数据库中是否存在同名表
			List<TLrMetadataDetail> tLrMetadataDetails = targetDataBaseMapper.selectColumnsByTableNames(
					new ArrayList<String>(){{add(baseInfo.getTableName()); }});
			// Any returned column means a physical table with this name already exists. The plain
			// exception thrown here is wrapped below as CREATE_DATABASE_TABLE_FAILED.
			if(ToolUtil.isNotEmpty(tLrMetadataDetails)){
				throw new Exception(baseInfo.getTableName() + "表已存在");
			}
			// Create, table comment and column comments run as separate statements in this order,
			// because comments need the table to exist.
			targetDataBaseMapper.createTable(baseInfo.getTableName(), columnInfos, needSetPk, setPkColumnNames);
			targetDataBaseMapper.updateTableComment(baseInfo.getTableName(), baseInfo.getTableComment());
			for(Map<String, String> columnInfo : columnInfos){
				String columnComment = columnInfo.get("columnComment");
				if(StringUtils.isNotEmpty(columnComment))
					targetDataBaseMapper.executeColumnComment(baseInfo.getTableName(), columnInfo.get("columnName"), columnComment);
			}
		} catch (Exception e) {
			throw new EngineException(EngineExceptionEnum.CREATE_DATABASE_TABLE_FAILED,e);
		}finally {
			// The finally block clears the switch on success and failure alike, so the metadata
			// writes below run on the default datasource.
			dynamicDataSourceService.clearDataSourceType();
		}

		//若表已经存在，删除表信息，详情表相关字段信息
		TLrMetadataManageTable tableExit = generalMetadataManageTableMapper.selectTLrMetadataManageTableByTableName(baseInfo);
		// A stored metadata record with the same name is replaced: its table row and column rows
		// are deleted. This happens only after the physical table was created.
		if (!StringUtils.isNull(tableExit)) {
			generalMetadataManageTableMapper.deleteTLrMetadataManageTableById(tableExit.getTableId());
			generalMetadataDetailMapper.delColumn(tableExit.getTableId());
		}
		return insertTableInfo(paramData);
	}

	/**
	 * 插入元数据表信息
	 *
	 * @param paramData 表基础信息及字段相关信息
	 * @return 插入结果
	 */
	public boolean insertTableInfo(TLrMetadataParam paramData) throws EngineException {
		//获取上传的表基本信息及字段信息
		TLrMetadataManageTable baseInfo = paramData.getBaseInfo();
		// The datasource type is read after the caller cleared the switch. It selects the detail
		// mapper for the column batch insert below.
		String datasourceType = dynamicDataSourceService.getDatasourceType();

		//插入表信息
		try {
			baseInfo.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
			baseInfo.setUserId(IdAcquisitionUtil.getCurrentUserId());
			// The remark is first overwritten with the table comment and only then falls back. For
			// example, an empty comment gives an empty remark; the comment then becomes the table
			// name, and so does the remark.
			baseInfo.setRemark(baseInfo.getTableComment());
			if(StringUtils.isEmpty(baseInfo.getTableChname())){
				baseInfo.setTableChname(baseInfo.getTableName());
			}
			if(StringUtils.isEmpty(baseInfo.getTableComment())){
				baseInfo.setTableComment(baseInfo.getTableName());
			}
			if(StringUtils.isEmpty(baseInfo.getRemark())){
				baseInfo.setRemark(baseInfo.getTableName());
			}
			// A failure here is wrapped as INSERT_TABLE_INFORMATION_FAILED before any column row
			// is written.
			generalMetadataManageTableMapper.insertTLrMetadataManageTable(baseInfo);
		} catch (Exception e) {
			throw new EngineException(EngineExceptionEnum.INSERT_TABLE_INFORMATION_FAILED,e);
		}

		//插入字段信息
		List<TLrMetadataDetail> columns = paramData.getColumnInfo();
		// Every column gets a new column id, the table id from baseInfo, and the caller's tenant
		// and user.
		for (TLrMetadataDetail column : columns) {
			column.setColumnId(IdGenerateUtils.getId().toString());
			column.setTableId(baseInfo.getTableId());
			column.setStatus(1);
			column.setCreateTime(DateUtils.getNowDate());
			column.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
			column.setUserId(IdAcquisitionUtil.getCurrentUserId());
		}

		try {
			// The method returns true only after the batch insert of all columns succeeds.
			metadataDetailMapper.get(datasourceType).batchInsert(columns);
			return true;
		} catch (Exception e) {
			throw new EngineException(EngineExceptionEnum.INSERT_COLUMN_INFORMATION_FAILED,e);
		}
	}


	/**
	 * 更新元数据表信息，同步修改业务数据源中的物理表（表名、注释、字段增删改、主键）
	 *
	 * @param paramData 表基础信息、字段信息及删除的字段信息
	 * @return 更新结果
	 */
	public boolean updateTLrMetadataManageTable(TLrMetadataParam paramData) throws EngineException {
		TLrMetadataManageTable baseInfo = paramData.getBaseInfo();
		List<TLrMetadataDetail> newColumnInfo = paramData.getColumnInfo();
		//编辑表只需要修改业务数据源表对应的数据库
		String dataSourceId = baseInfo.getDatasourceId();
		TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(dataSourceId);

		//查看数据源是否存在
		if(Objects.isNull(datasourceTable)){
			throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
		}

		//当前租户下数据源才能被使用
		String tenantId = IdAcquisitionUtil.getCurrentTenantId();
		if(!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
			throw new EngineException(EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode(), EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() + datasourceTable.getDatasourceName() + "的表");
		}


		// Stored columns for this table id are the baseline that the incoming columns are compared
		// against.
		List<TLrMetadataDetail> oldColumnInfo = generalMetadataDetailMapper.selectColumnInfo(baseInfo.getTableId());

		//更新表信息
		baseInfo.setCountColumn((long) newColumnInfo.size());
		baseInfo.setUpdateTime(DateUtils.getNowDate());
		baseInfo.setUpdateByUserid(IdAcquisitionUtil.getCurrentUserId());
		baseInfo.setTenantId(tenantId);
		if(StringUtils.isEmpty(baseInfo.getTableChname())){
			baseInfo.setTableChname(baseInfo.getTableName());
		}
		if(StringUtils.isEmpty(baseInfo.getTableComment())){
			baseInfo.setTableComment(baseInfo.getTableName());
		}
		if(StringUtils.isEmpty(baseInfo.getRemark())){
			baseInfo.setRemark(baseInfo.getTableName());
		}

		// The old name is read from metadata before the update, so a difference means the physical
		// table must be renamed.
		String oldTableName = generalMetadataManageTableMapper.getTableNameById(baseInfo.getTableId());
		String newTableName = baseInfo.getTableName();
		// The stored version is copied onto baseInfo unchanged, so the update writes back the same
		// version number.
		Long tableVersion = generalMetadataManageTableMapper.getVersion(baseInfo.getTableId());		//获取当前版本号
		baseInfo.setVersion(tableVersion);		//更新表的版本号

		List<Map<String,String>> editColumnNames = new ArrayList<>();
		List<Map<String,String>> editComments = Lists.newArrayListWithCapacity(3);
		List<TLrMetadataDetail> editColumns = new ArrayList<>();
		List<TLrMetadataDetail> addColumns = new ArrayList<>();
		Set<String> setPkColumnNames = Sets.newHashSet();
		List<String> delColNames = new ArrayList<>();
		List<TLrMetadataDetail> delColList = paramData.getDeletedCols();
		// Collectors.toMap throws IllegalStateException on duplicate column names in any of these
		// three lists, so such input fails before any DDL runs.
		Map<String, TLrMetadataDetail> columnMapOld = oldColumnInfo.stream().collect(Collectors.toMap(TLrMetadataDetail :: getColumnName, Function.identity()));
		Map<String, TLrMetadataDetail> columnMapNew = newColumnInfo.stream().collect(Collectors.toMap(TLrMetadataDetail :: getColumnName, Function.identity()));
		Map<String, TLrMetadataDetail> columnMapDel = delColList.stream().collect(Collectors.toMap(TLrMetadataDetail :: getColumnName, Function.identity()));

		// A stored primary-key column whose name is in neither the new nor the deleted list stays
		// a key, unless a new column has the same columnId, which marks it as renamed. For
		// example, stored key "id" with column id 7 and a new column "uid" with id 7: "id" is
		// added, then removed, and "uid" comes in through its own isPk flag.
		for (Map.Entry<String, TLrMetadataDetail> entry : columnMapOld.entrySet()) {
			if(columnMapNew.get(entry.getKey()) == null && columnMapDel.get(entry.getKey()) == null && (entry.getValue().getIsPk().byteValue() == 1))	{
				setPkColumnNames.add(entry.getKey());
				for(Map.Entry<String, TLrMetadataDetail> entryNew : columnMapNew.entrySet()) {
					if(entry.getValue().getColumnId().equals(entryNew.getValue().getColumnId())) {
						setPkColumnNames.remove(entry.getKey());
						break;
					}
				}
			}

		}
		// An index by columnId, used to look up the stored version of edited columns and to
		// resolve the names of deleted columns.
		Map<String, TLrMetadataDetail> oldColumnMap = oldColumnInfo.stream().collect(Collectors.toMap(TLrMetadataDetail :: getColumnId, Function.identity()));

		for(TLrMetadataDetail newColumn : newColumnInfo){
			//不存在null场景,同步修改tLrMetadataParam中的空值
			newColumn.setDefaultValue(newColumn.getDefaultValue()==null?"":newColumn.getDefaultValue());
			newColumn.setUpdateTime(DateUtils.getNowDate());
			newColumn.setStatus(1);
			// Added columns get their id and create time here. The primary-key check below applies
			// to every incoming column, whatever its operation.
			if (null != newColumn.getOperation() && "add".equalsIgnoreCase(newColumn.getOperation())) {
				newColumn.setColumnId(IdGenerateUtils.getId().toString());
				newColumn.setCreateTime(DateUtils.getNowDate());
				addColumns.add(newColumn);
			}
			if(newColumn.getIsPk().byteValue() == 1) {
				setPkColumnNames.add(newColumn.getColumnName());
			}

			String columnId = newColumn.getColumnId();
			// An edit needs a columnId present in the stored columns; that stored row gives the
			// old name, comment and required flag to compare against.
			if( null != columnId && "edit".equalsIgnoreCase(newColumn.getOperation())){
				TLrMetadataDetail detail = oldColumnMap.get(columnId);
				String columnComment = newColumn.getColumnComment();
				String columnName = newColumn.getColumnName();
				// A name change is recorded as an oldColumnName to columnName pair for
				// renameColumnNames.
				if (!columnName.equals(detail.getColumnName())){
					Map<String,String> editColumnMap = Maps.newHashMapWithExpectedSize(3);
					editColumnMap.put("oldColumnName",detail.getColumnName());
					editColumnMap.put("columnName",columnName);
					editColumnNames.add(editColumnMap);
				}
				// A comment change is recorded only when the new comment is non-empty and differs
				// from the stored one.
				if (!StringUtils.isEmpty(columnComment) && !columnComment.equals(detail.getColumnComment())){
					Map<String,String> commentsMap = Maps.newHashMapWithExpectedSize(3);
					commentsMap.put("columnName",columnName);
					commentsMap.put("comment",columnComment);
					editComments.add(commentsMap);
				}
				// A change in the required flag is marked on the column, so the modify template
				// can tell it apart from type or length edits.
				if(!newColumn.getIsRequired().equals(oldColumnMap.get(newColumn.getColumnId()).getIsRequired())) {
					newColumn.setNeedChangeIsRequired(true);
				}
				// Every edited column goes to modifyColumns, even if only its name or comment
				// changed.
				editColumns.add(newColumn);
			}

		}

		try {
			// DDL order matters. The table is renamed first, so every later statement can use
			// newTableName. Columns are then added, edited and re-keyed, and deleted last.
			dynamicDataSourceService.switchDataSource(datasourceTable);
			if(!oldTableName.equals(newTableName)) {
				try{
					targetDataBaseMapper.changeTableName(oldTableName, newTableName);
				} catch (Exception e) {
					throw new EngineException(EngineExceptionEnum.EDIT_TABLE_INFORMATION_FAILED, e);
				}
			}
			if(StringUtils.isNotEmpty(baseInfo.getTableComment())) {
				try{
					targetDataBaseMapper.updateTableComment(newTableName, baseInfo.getTableComment());
				} catch (Exception e) {
					throw new EngineException(EngineExceptionEnum.EDIT_TABLE_INFORMATION_FAILED, e);
				}
			}

			if(StringUtils.isNotEmpty(addColumns)) {
				try{
					targetDataBaseMapper.addTableCols(newTableName, addColumns);
				} catch (Exception e) {
					throw new EngineException(EngineExceptionEnum.INSERT_COLUMN_FAILED,e);
				}
			}

			// Stored keys are compared with the computed key set. For example, stored {id} against
			// new {id, code} differ, so the key rebuild runs even when no column is edited.
			Set<String> oldPrimaryKeys = oldColumnInfo.stream().filter(d -> d.getIsPk() == 1).map(TLrMetadataDetail :: getColumnName).collect(Collectors.toSet());
			if(StringUtils.isNotEmpty(editColumns) || !oldPrimaryKeys.equals(setPkColumnNames)) {
				try{
					// Renames run before the key rebuild and the comment and modify steps, because
					// those use the new column names.
					renameColumnNames(newTableName, editColumnNames);
					rebuildPrimaryKeys(newTableName, oldPrimaryKeys, setPkColumnNames);
					updateColumnComments(newTableName, editComments);
					modifyColumns(newTableName, editColumns);
				} catch (Exception e) {
					throw new EngineException(EngineExceptionEnum.EDIT_COLUMN_FAILED,e);
				}
			}
			if(StringUtils.isNotEmpty(delColList)) {
				for(TLrMetadataDetail delColumn : delColList) {
					// Names of deleted columns come from the stored metadata looked up by
					// columnId, not from the names in the request.
					delColNames.add( oldColumnMap.get(delColumn.getColumnId()).getColumnName());
				}
				try{
					targetDataBaseMapper.delTableCols(newTableName, delColNames);
				} catch (Exception e) {
					throw new EngineException(EngineExceptionEnum.DELETE_COLUMN_FAILED,e);
				}

			}

		} catch (Exception e) {
			// Every failure in the block, including the specific EngineExceptions above, is
			// rethrown with only its message, so the specific error code is not carried on.
			throw new EngineException(e.getMessage());
		} finally {
			dynamicDataSourceService.clearDataSourceType();
		}

		// Metadata is updated only after all DDL on the business table has succeeded.
		return updateTableInfo(paramData);
	}

	/**
	 * 更新元数据表信息
	 * updateTLrMetadataManageTable的后续步骤，更新元数据表及字段信息
	 *
	 * @param paramData 表基础信息、字段信息及删除的字段信息
	 * @return 更新结果
	 */
	public boolean updateTableInfo(TLrMetadataParam paramData) throws EngineException {

		String datasourceType = dynamicDataSourceService.getDatasourceType();
		
		//更新表信息
		try {
			// baseInfo already carries the update time, user, tenant and the version read earlier.
			generalMetadataManageTableMapper.updateTLrMetadataManageTable(paramData.getBaseInfo());
		} catch (Exception e) {
			throw new EngineException(EngineExceptionEnum.EDIT_TABLE_INFORMATION_FAILED);
		}

		//若删除的字段信息非空，进行删除操作
		List<TLrMetadataDetail> delColsInfo = paramData.getDeletedCols();
		if (StringUtils.isNotEmpty(paramData.getDeletedCols())) {
			try {
				// Deleted column rows are removed using the request's deleted-column list as it
				// was sent.
				generalMetadataDetailMapper.delColInfo(delColsInfo);
			} catch (Exception e) {
				throw new EngineException(EngineExceptionEnum.EDIT_COLUMN_INFORMATION_FAILED);
			}
		}

		//按操作类型"edit"、"add"整理字段信息，分别批量保存
		List<TLrMetadataDetail> columnInfo = paramData.getColumnInfo();
		List<TLrMetadataDetail> editColumnInfo = new ArrayList<>();
		List<TLrMetadataDetail> addColumnInfo = new ArrayList<>();
		// One timestamp is shared by all columns edited or added in this call.
		Date date = DateUtils.getNowDate();
		for (TLrMetadataDetail tLrMetadataDetail : columnInfo) {
			// The operation is matched case-sensitively here. Columns with no operation or any
			// other value are not saved in this step.
			if (tLrMetadataDetail.getOperation() != null && "edit".equals(tLrMetadataDetail.getOperation())) {
				if (null == tLrMetadataDetail.getColumnComment() || "".equals(tLrMetadataDetail.getColumnComment())) {
					tLrMetadataDetail.setColumnComment(tLrMetadataDetail.getColumnName());
				}
				if (null == tLrMetadataDetail.getColumnChname() || "".equals(tLrMetadataDetail.getColumnChname())) {
					tLrMetadataDetail.setColumnChname(tLrMetadataDetail.getColumnName());
				}
				if (null == tLrMetadataDetail.getRemark() || "".equals(tLrMetadataDetail.getRemark())) {
					tLrMetadataDetail.setRemark(tLrMetadataDetail.getColumnName());
				}
				tLrMetadataDetail.setUpdateTime(date);
				tLrMetadataDetail.setStatus(1);
				//记录修改人信息
				tLrMetadataDetail.setUpdateByUserid(IdAcquisitionUtil.getCurrentUserId());
				tLrMetadataDetail.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
				editColumnInfo.add(tLrMetadataDetail);
			} else if (tLrMetadataDetail.getOperation() != null && "add".equals(tLrMetadataDetail.getOperation())) {
				// Added columns get another fresh id here, replacing the one assigned in
				// updateTLrMetadataManageTable.
				tLrMetadataDetail.setColumnId(IdGenerateUtils.getId().toString());
				if (null == tLrMetadataDetail.getColumnComment() || "".equals(tLrMetadataDetail.getColumnComment())) {
					tLrMetadataDetail.setColumnComment(tLrMetadataDetail.getColumnName());
				}
				if (null == tLrMetadataDetail.getColumnChname() || "".equals(tLrMetadataDetail.getColumnChname())) {
					tLrMetadataDetail.setColumnChname(tLrMetadataDetail.getColumnName());
				}
				if (null == tLrMetadataDetail.getRemark() || "".equals(tLrMetadataDetail.getRemark())) {
					tLrMetadataDetail.setRemark(tLrMetadataDetail.getColumnName());
				}
				tLrMetadataDetail.setStatus(1);
				tLrMetadataDetail.setCreateTime(date);
				//记录创建者信息
				tLrMetadataDetail.setTenantId(IdAcquisitionUtil.getCurrentTenantId());
				tLrMetadataDetail.setUserId(IdAcquisitionUtil.getCurrentUserId());
				addColumnInfo.add(tLrMetadataDetail);
			}

		}
		if (StringUtils.isNotEmpty(editColumnInfo)) {
			//批量保存修改的字段信息
			try {
				// Edited columns are saved through the same batchInsert call as added columns,
				// using the mapper for the current datasource type.
				metadataDetailMapper.get(datasourceType).batchInsert(editColumnInfo);
			} catch (Exception e) {
				throw new EngineException(EngineExceptionEnum.EDIT_COLUMN_INFORMATION_FAILED);
			}

		}
		if(StringUtils.isNotEmpty(addColumnInfo)){
			//若新增字段非空，执行批量插入
			try {
				metadataDetailMapper.get(datasourceType).batchInsert(addColumnInfo);
			} catch (Exception e) {
				throw new EngineException(EngineExceptionEnum.EDIT_COLUMN_INFORMATION_FAILED);
			}

		}

		return true;
	}

	//字段重命名，按每项的 oldColumnName -> columnName 逐个进行单个字段重命名操作
	private boolean renameColumnNames(String tableName, List<Map<String,String>> columnNames) throws Exception {
		// An empty rename list returns at once; empty maps inside the list are skipped.
		if (CollectionUtils.isEmpty(columnNames)) {
			return true;
		}
		for (Map<String,String> columnNameMap : columnNames) {
			if (CollectionUtils.isEmpty(columnNameMap)) {
				continue;
			}
			// Each rename is its own statement, run in list order.
			targetDataBaseMapper.renameColumnName(tableName,columnNameMap.get("oldColumnName"),columnNameMap.get("columnName"));
		}

		return true;
	}

	//主键重设，删除原主键后按新的pk字段重设主键
	private boolean rebuildPrimaryKeys(String tableName, Set<String> oldPks, Set<String> newPks) {
		// With no old and no new key columns there is nothing to drop or set.
		if (CollectionUtils.isEmpty(newPks) && CollectionUtils.isEmpty(oldPks)) {
			return true;
		}

		// The existing key is dropped under the name the database reports, whatever columns it
		// covers.
		if (targetDataBaseMapper.isHavePk(tableName) > 0) {
			String keyName = targetDataBaseMapper.getPrimaryKey(tableName);
			targetDataBaseMapper.dropPrimaryKey(tableName,keyName);
		}

		// A new key is set only when newPks is non-empty; otherwise the table is left without a
		// primary key after the drop.
		if(!CollectionUtils.isEmpty(newPks) || !Sets.difference(oldPks, newPks).isEmpty()) {
			if (!CollectionUtils.isEmpty(newPks)) {
				// Building the list from a HashSet means the key's column order follows the set's
				// iteration order, not the request order.
				targetDataBaseMapper.setPk(tableName, Lists.newArrayList(newPks));
			}
		}

		return true;
	}

	//编辑注释，按每项的 columnName、comment 逐个进行单个字段设置注释
	private boolean updateColumnComments(String tableName, List<Map<String,String>> comments) {
		// An empty comment list returns at once; each remaining entry runs one comment statement.
		if (CollectionUtils.isEmpty(comments)) {
			return true;
		}

		for (Map<String,String> commentMap : comments) {
			if (CollectionUtils.isEmpty(commentMap)) {
				continue;
			}
			targetDataBaseMapper.executeColumnComment(tableName,commentMap.get("columnName"),commentMap.get("comment"));
		}

		return true;
	}

	//字段类型、长度、小数点调整，调用模板方法进行整个字段编辑修改
	private boolean modifyColumns(String tableName, List<TLrMetadataDetail> columns) {
		if (CollectionUtils.isEmpty(columns)) {
			return true;
		}
		// All edited columns are passed to the template in a single call.
		targetDataBaseMapper.editTableCols(tableName, columns);
		return true;
	}

	public boolean insertView(TLrMetadataParam paramData) throws EngineException {

		//获取上传的表基本信息及字段信息
		TLrMetadataManageTable baseInfo = paramData.getBaseInfo();
		List<TLrMetadataDetail> columns = paramData.getColumnInfo();
		baseInfo.setCountColumn((long)columns.size());
		baseInfo.setCreateTime(DateUtils.getNowDate());
		baseInfo.setVersion(0L);
		baseInfo.setStatus(1);
		// The view flag is set to 1; the other header fields are filled the same way as for a
		// table.
		baseInfo.setViewFlag((byte)1);
		baseInfo.setCharacterSet("UTF8");
		baseInfo.setTableId(IdGenerateUtils.getId().toString());

		// View columns are forced to be non-key, non-auto-increment and optional.
		for(TLrMetadataDetail column : columns){
			column.setIsPk((byte)0);
			column.setIsIncre((byte)0);
			column.setIsRequired((byte)0);
			if(StringUtils.isEmpty(column.getColumnChname())){
				column.setColumnChname(column.getColumnName());
			}
			if(StringUtils.isEmpty(column.getColumnComment())){
				column.setColumnComment(column.getColumnName());
			}
		}


		//所创建模型表在业务数据源中，和基础的业务管理表不是同一个库
		String dataSourceId = baseInfo.getDatasourceId();
		TLrDatasourceTable datasourceTable = tLrDatasourceTableMapper.selectTLrDatasourceTableByDatasourceId(dataSourceId);

		//查看数据源是否存在
		if(Objects.isNull(datasourceTable)){
			throw new EngineException(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST);
		}

		//当前租户下数据源才能被使用
		String tenantId = IdAcquisitionUtil.getCurrentTenantId();
		if(!tenantId.equalsIgnoreCase(datasourceTable.getTenantId())) {
			throw new EngineException(EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getCode(), EngineExceptionEnum.OPERATION_DATA_SOURCE_FAILED.getMessage() + datasourceTable.getDatasourceName() + "的表");
		}

		//若表已经存在，删除表信息，详情表相关字段信息
		TLrMetadataManageTable tableExit = generalMetadataManageTableMapper.selectTLrMetadataManageTableByTableName(baseInfo);
		if (!StringUtils.isNull(tableExit)) {
			generalMetadataManageTableMapper.deleteTLrMetadataManageTableById(tableExit.getTableId());
			generalMetadataDetailMapper.delColumn(tableExit.getTableId());
		}

		return insertTableInfo(paramData);
	}

}
