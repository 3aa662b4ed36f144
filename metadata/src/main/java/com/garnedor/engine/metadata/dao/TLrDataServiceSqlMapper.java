package com.garnedor.engine.metadata.dao;

import com.garnedor.engine.metadata.model.TLrDataServiceSql;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 数据服务SQL
 */
@Repository("lrDataServiceSqlMapper")
public interface TLrDataServiceSqlMapper {
    /**
     * 根据数据服务ID查询SQL
     * @param dataServiceId 数据服务ID
     * @return 数据服务SQL
     */
    TLrDataServiceSql selectByDataServiceId(@Param("dataServiceId") String dataServiceId);


    /**
     * 根据数据服务ID集合查询SQL
     * @param dataServiceIds 数据服务ID集合
     * @return 数据服务SQL集合
     */
    List<TLrDataServiceSql> selectByDataServiceIds(@Param("dataServiceIds") List<String> dataServiceIds);


    /**
     * 新增数据服务SQL
     * @param tLrDataServiceSql 数据服务SQL
     * @return 影响行数
     */
    int insertTLrDataServiceSqlMapper(TLrDataServiceSql tLrDataServiceSql);
}
