/*
 * Declares the view operations (check a view's SQL, create, query and delete a view) and a lookup
 * of column structure for a user's tables, which the metadata configuration service delegates to.
 */
package com.garnedor.engine.oracle.service;

import com.garnedor.engine.metadata.model.TableStructureView;

import java.util.List;
import java.util.Map;

public interface IOracleLrDataModelService {

    /**
     * 视图创建 验证
     */
    List<Map> viewSqlVerify(String viewSql);

    /**
     * 视图 创建
     */
    boolean viewCreate(String viewSql);

    /**
     * 视图 查询
     */
    List<Map> viewQuery(String bdName);

    /**
     * 视图 删除
     */
    boolean viewDelete();

    /**
     * 获取表结构
     */
    List<TableStructureView> getColumnInfo(String userName, List<String> tables);
}
