package com.garnedor.engine.metadata.dao;

import com.garnedor.engine.metadata.model.TLrServiceDetailTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 业务服务明细
 */
@Repository("lrServiceDetailMapper")
public interface TLrServiceDetailMapper {
    /**
     * 根据业务服务ID集合查询明细（按树节点排序，主表在前）
     * @param serviceIds 业务服务ID集合
     * @return 明细集合
     */
    List<TLrServiceDetailTable> selectByServiceIds(@Param("serviceIds") List<String> serviceIds);


    /**
     * 新增明细
     * @param tLrServiceDetailTable 明细
     * @return 影响行数
     */
    int insertTlrServiceDeatilTable(TLrServiceDetailTable tLrServiceDetailTable);
}
