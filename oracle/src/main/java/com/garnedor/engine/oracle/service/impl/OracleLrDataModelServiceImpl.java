/*
 * Passes view-SQL checks, view creation, view queries, view deletion and column lookups straight
 * to the Oracle target mapper. View names come from a counter held by the service. Only viewCreate
 * advances it, and viewQuery and viewDelete reuse the current value, so they act on the view
 * created most recently through this instance.
 */
package com.garnedor.engine.oracle.service.impl;

import com.garnedor.engine.metadata.model.TableStructureView;
import com.garnedor.engine.oracle.dao.OracleTargetDataBaseMapper;
import com.garnedor.engine.oracle.service.IOracleLrDataModelService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 实体模型service
 *
 */
@Service
public class OracleLrDataModelServiceImpl implements IOracleLrDataModelService {

    /**
     * Starts at 0, so a query or delete before any create uses the name "VIEW_0".
     */
    private final AtomicInteger index = new AtomicInteger();

    @Autowired
    private OracleTargetDataBaseMapper targetDataBaseOracleMapper;

    @Override
    public List<Map> viewSqlVerify(String viewSql) {
        return targetDataBaseOracleMapper.viewSqlVerify(viewSql);
    }

    @Override
    public boolean viewCreate(String viewSql) {
        String viewTable = getViewTableName(true);
        targetDataBaseOracleMapper.viewCreate(viewSql, viewTable);
        return true;
    }

    @Override
    public List viewQuery(String dbName) {
        String viewTable = getViewTableName(false);
        return targetDataBaseOracleMapper.viewQuery(dbName, viewTable);
    }

    @Override
    public boolean viewDelete() {
        String viewTable = getViewTableName(false);
        targetDataBaseOracleMapper.viewDelete(viewTable);
        return true;
    }

    @Override
    public List<TableStructureView> getColumnInfo(String userName, List<String> tables) {
        return targetDataBaseOracleMapper.getColumnInfo(userName, tables);
    }

    /**
     * With next=true the counter goes up first. Example: two creates make VIEW_1 and then VIEW_2,
     * and a later query uses VIEW_2.
     */
    public String getViewTableName(boolean next) {
        if (next) {
            return "VIEW_" + index.incrementAndGet();
        }
        return "VIEW_" + index.get();
    }
}
