/*
 * Turns a tree of input conditions into a MySQL WHERE clause for master-slave queries. Each value
 * is bound as a #{alias} placeholder, and each column is prefixed with its table name in lower
 * camel case. renderQueryCon walks the tree depth first and skips conditions whose value is null
 * or blank. Every predicate is written with its own connector, so the raw text can end with a
 * dangling connector, hold empty "()" groups and finish with a "WHERE" marker. dynamicWhereSql
 * cuts the marker off and hands the rest to MysqlQuerySingleConditionUtil.cleanSql.
 */
package com.garnedor.engine.mysql.util;

import com.google.common.base.CaseFormat;
import com.garnedor.engine.metadata.enums.ConnectEnum;
import com.garnedor.engine.metadata.enums.SqlConnectEnum;
import com.garnedor.engine.metadata.model.InputColumnVO;
import com.garnedor.engine.metadata.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.util.CollectionUtils;

/**
 * MySQL 主从查询条件：条件树渲染为 WHERE 子句，列带表别名（表名驼峰），模糊查询用 CONCAT；
 * 渲染后的净化同单表条件工具
 */
public class MysqlQueryConditionUtil {

    /**
     * 生成查询条件
     * @param queryConditionFieldBases 查询条件
     * @param params 查询条件别名及对应的值（无值的条件不渲染）
     * @return "WHERE ..."，无条件时为 ""
     */
    public static String dynamicWhereSql(List<InputColumnVO> queryConditionFieldBases, Map<String, Object> params) {
        // At the top level, flow false opens the text with "WHERE " and ends it with the "WHERE"
        // marker; the tree as a whole gets no connector.
        String sqlStr = renderQueryCon(queryConditionFieldBases, false, params, null);
        // An empty render, from empty params or an empty condition list, yields no clause at all.
        if (StringUtils.isEmpty(sqlStr) || sqlStr.length() <= 5) {
            return "";
        }
        // 去除渲染时末尾追加的WHERE
        String sql = MysqlQuerySingleConditionUtil.cleanSql(sqlStr.substring(0, sqlStr.length() - 5));
        // When every condition was skipped, nothing follows the keyword, so "" is returned instead
        // of a bare WHERE.
        return StringUtils.isEmpty(sql.split("WHERE")[1].trim()) ? "" : sql;
    }

    private static String renderQueryCon(List<InputColumnVO> queryConditionFieldBases, boolean flow,
            Map<String, Object> params, String childConnectFlag) {
        if (CollectionUtils.isEmpty(params) || CollectionUtils.isEmpty(queryConditionFieldBases)) {
            return "";
        }
        StringBuilder whereResult = new StringBuilder(flow ? "(" : "WHERE ");
        for (InputColumnVO condition : queryConditionFieldBases) {
            // Types other than the row and child types fall through and write nothing.
            if (ConnectEnum._ROW.getType().equals(condition.getType())) {
                String queryAttrName = condition.getColumnAliasDefined();
                Object value = params.get(queryAttrName);
                // A blank value drops the predicate together with its connector; in the tests a
                // note of " " empties the whole last group.
                if (Objects.isNull(value) || "".equals(value.toString().trim())) {
                    continue;
                }
                String symbol = condition.getWhereFlag();
                String bind = "#{" + queryAttrName + "}";
                String predicate;
                if (SqlConnectEnum._LEFT_LIKE.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._RIGHT_LIKE.getKey()
                        .equalsIgnoreCase(symbol) || SqlConnectEnum._FULL_LIKE.getKey().equalsIgnoreCase(symbol)) {
                    // The wildcard side is picked from the symbol text, and a symbol naming
                    // neither LEFT nor RIGHT wraps both sides: LIKE on name renders LIKE
                    // CONCAT('%',#{name},'%').
                    if (symbol.toUpperCase().contains("LEFT")) {
                        predicate = "LIKE CONCAT('%'," + bind + ")";
                    } else if (symbol.toUpperCase().contains("RIGHT")) {
                        predicate = "LIKE CONCAT(" + bind + ",'%')";
                    } else {
                        predicate = "LIKE CONCAT('%'," + bind + ",'%')";
                    }
                } else if (SqlConnectEnum._EQUAL.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._GREAT_THAN
                        .getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._LESS_THAN.getKey()
                        .equalsIgnoreCase(symbol) || SqlConnectEnum._GREAT_AND_THAN.getKey()
                        .equalsIgnoreCase(symbol) || SqlConnectEnum._LESS_AND_THAN.getKey()
                        .equalsIgnoreCase(symbol) || SqlConnectEnum._NOT_EQUAL.getKey().equalsIgnoreCase(symbol)) {
                    predicate = symbol.toUpperCase() + " " + bind;
                } else {
                    // Any other symbol, such as IN, binds the list placeholder foreach_ plus the
                    // alias, so ids gives IN (#{foreach_ids}).
                    predicate = symbol.toUpperCase() + " (#{foreach_" + queryAttrName + "})";
                }
                // For example, MY_T becomes myT, so the column renders as `myT`.`NAME`.
                String tableNameHump = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, condition.getTableName());
                whereResult.append("`").append(tableNameHump).append("`.`").append(condition.getColumnName()).append("` ")
                        .append(predicate).append(" ").append(condition.getInConnectFlag().toUpperCase()).append(" ");
            } else if (ConnectEnum._CHILD.getType().equals(condition.getType())) {
                if (!CollectionUtils.isEmpty(condition.getChildren())) {
                    // The group's connector is handed to the nested call, which writes it after
                    // the group's closing bracket and so joins the group to its next sibling.
                    whereResult.append(renderQueryCon(condition.getChildren(), true, params, condition.getInConnectFlag()));
                }
            }
        }
        if (!flow) {
            whereResult.append("WHERE");
        } else if (StringUtils.isEmpty(childConnectFlag)) {
            whereResult.append(")");
        } else {
            whereResult.append(") ").append(childConnectFlag.toUpperCase()).append(" ");
        }
        return whereResult.toString();
    }
}
