/*
 * Builds an Oracle WHERE clause with #{name} placeholders from a tree of condition columns and a
 * map of parameter values. dynamicWhereSql calls renderQueryCon, which walks the tree. It writes
 * one quoted "table"."column" condition for each row whose parameter has a value, and recurses
 * into child groups wrapped in parentheses. Dropped rows are simply skipped, so the raw text can
 * hold empty brackets, stray connectors and a trailing WHERE marker. dynamicWhereSql cuts the
 * marker, and cleanSql then runs cleanEmptyBrackets and cleanNoAvailConnect and strips a trailing
 * connector, repeating until none of these remain.
 */
package com.garnedor.engine.oracle.util;

import com.google.common.base.CaseFormat;
import com.garnedor.engine.metadata.enums.ConnectEnum;
import com.garnedor.engine.metadata.enums.SqlConnectEnum;
import com.garnedor.engine.metadata.model.InputColumnVO;
import com.garnedor.engine.metadata.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 查询条件-数据集构建工具类
 */
public class OracleQueryConditionUtil {

    private static Logger logger = LoggerFactory.getLogger(OracleQueryConditionUtil.class);

    /**
     * 渲染查询条件
     * 
     * @param queryConditionFieldBases 查询条件字段
     * @param flow 是否分组
     * @param lastConnect 查询条件间连接符
     * @param params 入参查询字段
     * @param childConnectFlag 查询条件组间连接符
     * @return 查询条件
     */
    public static String renderQueryCon(List<InputColumnVO> queryConditionFieldBases,
            boolean flow,
            String lastConnect, Map<String, Object> params, String childConnectFlag) {
        // No params or no conditions render as "", which dynamicWhereSql turns into no WHERE
        // clause.
        if (CollectionUtils.isEmpty(params)) {
            return "";
        }
        if (CollectionUtils.isEmpty(queryConditionFieldBases)) {
            return "";
        }
        StringBuilder whereResult = new StringBuilder(128);
        // The top level opens with "WHERE " and a group opens with "(". Every rendered condition
        // ends with its own connector, so the text always ends in a dangling connector that
        // cleanSql strips.
        if (!flow) {
            whereResult.append("WHERE ");
        } else {
            whereResult.append("(");
        }
        for (InputColumnVO queryConditionFieldBase : queryConditionFieldBases) {
            // A _ROW entry becomes a single condition and a _CHILD entry becomes a parenthesised
            // group; an entry of any other type adds nothing to the text.
            if (ConnectEnum._ROW.getType().equals(queryConditionFieldBase.getType())) {
                //表名
                String tableName = queryConditionFieldBase.getTableName();
                //驼峰表名
                String tableNameHump = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, tableName);
                //字段名称
                String columnName = queryConditionFieldBase.getColumnName();

                //查询条件别名
                String queryAttrName = queryConditionFieldBase.getColumnAliasDefined();
                //字段类型
                String columnType = queryConditionFieldBase.getInColumnType();
                //查询条件
                String symbol = queryConditionFieldBase.getWhereFlag();
                //查询条件间连接关系
                lastConnect = queryConditionFieldBase.getInConnectFlag();

                // A condition is dropped when its parameter is absent, null, or blank after trim.
                // Dropping can leave "()" groups and doubled connectors behind for the clean-up
                // methods to remove.
                if (!params.containsKey(queryAttrName) || Objects.isNull(params.get(queryAttrName))
                        || "".equals(params.get(queryAttrName).toString().trim())) {
                    continue;
                }
                if (SqlConnectEnum._LEFT_LIKE.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._RIGHT_LIKE.getKey()
                        .equalsIgnoreCase(symbol) || SqlConnectEnum._FULL_LIKE.getKey().equalsIgnoreCase(symbol)) {
                    // The branch is chosen by substring. LEFT gives '%'||#{x}, matching values
                    // that end with x. RIGHT gives #{x}||'%'. Anything else gives '%'||#{x}||'%'.
                    if (symbol.toUpperCase().contains("LEFT")) {
                        // Identifiers are double-quoted, so Oracle matches them case-sensitively.
                        // The table part is the camel-case form of the table name, for example
                        // order_item becomes "orderItem".
                        whereResult.append("\"").append(tableNameHump).append("\".")
                                .append("\"").append(columnName).append("\" ")
                                .append("LIKE  ").append("'%'||#{").append(queryAttrName).append("}")
                                .append(" ").append(lastConnect.toUpperCase()).append(" ");
                    } else if (symbol.toUpperCase().contains("RIGHT")) {
                        whereResult.append("\"").append(tableNameHump).append("\".")
                                .append("\"").append(columnName).append("\" ")
                                .append("LIKE ").append("#{").append(queryAttrName).append("}").append("||'%'")
                                .append(" ").append(lastConnect.toUpperCase()).append(" ");
                    } else {
                        whereResult.append("\"").append(tableNameHump).append("\".")
                                .append("\"").append(columnName).append("\" ")
                                .append("LIKE  ").append("'%'||#{").append(queryAttrName).append("}").append("||'%'")
                                .append(" ").append(lastConnect.toUpperCase()).append(" ");
                    }
                } else if (SqlConnectEnum._EQUAL.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._GREAT_THAN
                        .getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._LESS_THAN.getKey()
                        .equalsIgnoreCase(symbol) || SqlConnectEnum._GREAT_AND_THAN.getKey()
                        .equalsIgnoreCase(symbol) || SqlConnectEnum._LESS_AND_THAN.getKey()
                        .equalsIgnoreCase(symbol) || SqlConnectEnum._NOT_EQUAL.getKey().equalsIgnoreCase(symbol)) {
                    // Comparison symbols are upper-cased and placed between the column and the
                    // placeholder. For example, a price column on order_item with connector "and"
                    // gives "orderItem"."price" <SYMBOL> #{price} AND.
                    whereResult.append("\"").append(tableNameHump).append("\".")
                            .append("\"").append(columnName).append("\"").append(" ")
                            .append(symbol.toUpperCase())
                            .append(" #{").append(queryAttrName).append("}")
                            .append(" ")
                            .append(lastConnect.toUpperCase()).append(" ");
                } else {
                    // Every other symbol renders a parenthesised #{foreach_x} placeholder after
                    // the upper-cased symbol.
                    whereResult.append("\"").append(tableNameHump).append("\".")
                            .append("\"").append(columnName).append("\"").append(" ").append(symbol.toUpperCase())
                            .append(" (#{foreach_").append(queryAttrName).append("})").append(" ")
                            .append(lastConnect.toUpperCase()).append(" ");
                }
            } else if (ConnectEnum._CHILD.getType().equals(queryConditionFieldBase.getType())) {
                //递归条件组
                List<InputColumnVO> children = queryConditionFieldBase.getChildren();
                if (!CollectionUtils.isEmpty(children)) {
                    // The group's own connector flag becomes childConnectFlag, so the recursive
                    // call closes its "(" and appends that connector after the ")". A group with
                    // no children writes nothing at all, not even "()".
                    whereResult.append(renderQueryCon(children, true, lastConnect, params, queryConditionFieldBase.getInConnectFlag()));
                }
            }
        }
        // The top level ends with a bare "WHERE" marker that dynamicWhereSql removes by cutting
        // the last 5 characters.
        if (!flow) {
            whereResult.append("WHERE");
        } else {
            if (StringUtils.isEmpty(childConnectFlag)) {
                // A group without a connector flag closes with a bare ")". Anything rendered after
                // it then follows the parenthesis directly, with no connector in between.
                whereResult.append(")");
            } else {
                whereResult.append(")").append(" ").append(childConnectFlag.toUpperCase()).append(" ");
            }
        }
        return whereResult.toString();
    }

    /**
     * 净化()
     *
     * @param wheresql 查询语句
     * @return 查询语句
     */
    public static String cleanEmptyBrackets(String wheresql) {
        String wheresqlresult = wheresql;
        // This recurses because removing one "() " can expose another.
        if (wheresql.contains("()")) {
            // "() " is removed before the bare "()" so that the following space goes too. Example:
            // "(()) AND " loses its inner "()" to become "() AND ", and the recursive pass turns
            // that into "AND ".
            wheresqlresult = wheresql.replace("() ", "").replace("()", "");
            // Each pass removes at least two characters, so the recursion ends once no "()" is
            // left.
            wheresqlresult = OracleQueryConditionUtil.cleanEmptyBrackets(wheresqlresult);
        }
        return wheresqlresult;
    }

    /**
     * 净化无效连接符
     *
     * @param whereSql 查询语句
     * @return 查询语句
     */
    public static String cleanNoAvailConnect(String whereSql) {
        // Each check lowercases the text before comparing it with the enum type, but the
        // replacement targets the upper-cased type. Only upper-case occurrences, as renderQueryCon
        // writes them, are rewritten. After each rewrite the method calls itself on the result, so
        // an invalid pair exposed by one rewrite is handled in the next pass.
        String whereSqlResult = whereSql;
        //括号内置空
        if (whereSql.toLowerCase().contains(ConnectEnum._ANDNO.getType())) {
            whereSqlResult = whereSql.replace(ConnectEnum._ANDNO.getType().toUpperCase(), ")");

            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._ORNO.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._ORNO.getType().toUpperCase(), ")");

            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        if (whereSql.toLowerCase().contains(ConnectEnum._ANDAND.getType())) {
            whereSqlResult = whereSql.replace(ConnectEnum._ANDAND.getType().toUpperCase(), "AND");

            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        if (whereSql.toLowerCase().contains(ConnectEnum._ANDOR.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._ANDOR.getType().toUpperCase(), "OR");

            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        if (whereSql.toLowerCase().contains(ConnectEnum._OROR.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._OROR.getType().toUpperCase(), "OR");

            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        if (whereSql.toLowerCase().contains(ConnectEnum._ORAND.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._ORAND.getType().toUpperCase(), "AND");

            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._WHEREAND.getType())) {
            // Both WHERE pairs collapse to a plain WHERE, which removes a connector left directly
            // after the keyword when the conditions before it were dropped.
            whereSqlResult = whereSqlResult.replace(ConnectEnum._WHEREAND.getType().toUpperCase(), "WHERE");

            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._WHEREOR.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._WHEREOR.getType().toUpperCase(), "WHERE");

            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._SIGNAND.getType())) {
            // Both pairs handled here are rewritten to "(", which keeps the group's opening
            // bracket and removes the connector paired with it.
            whereSqlResult = whereSqlResult.replace(ConnectEnum._SIGNAND.getType().toUpperCase(), "(");

            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._SIGNOR.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._SIGNOR.getType().toUpperCase(), "(");

            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        return whereSqlResult;
    }

    /**
     * 生成查询条件
     * 
     * @param queryConditionFieldBases 查询条件实体
     * @param params 查询条件属性及对应的值
     * @return 查询条件
     */
    public static String dynamicWhereSql(List<InputColumnVO> queryConditionFieldBases, Map<String, Object> params) {
        // The top level never reads this flag. Only groups (flow == true) append it after their
        // closing parenthesis.
        String childConnectFlag = null;
        // flow is false so the rendering starts with "WHERE " and ends with the "WHERE" marker.
        // The lastConnect passed in is replaced by each row's own connector before that row is
        // rendered.
        String sqlStr = renderQueryCon(queryConditionFieldBases, false, "", params, childConnectFlag);
        // The length check guards the five-character cut below. An empty result, from empty params
        // or an empty list, yields "" with no clause.
        if (!StringUtils.isEmpty(sqlStr) && sqlStr.length() > 5) {
            // For example, "WHERE (a = #{a} AND ) AND WHERE" becomes "WHERE (a = #{a} AND ) AND "
            // before cleaning.
            String resultSql = sqlStr.substring(0, sqlStr.length() - 5);// 去除渲染时末尾追加的WHERE
            String sql = cleanSql(resultSql);
            // If nothing is left after WHERE because every condition was dropped, no clause is
            // returned.
            if (StringUtils.isEmpty(sql.split("WHERE")[1].trim())) {
                return "";
            }
            // The returned text starts with "WHERE " and contains only placeholders. Values stay
            // in params and are bound by whatever runs the SQL.
            return sql;
        }
        return "";
    }

    /**
     * Expects text at least four characters long, since it always reads the last three and four
     * characters. Empty brackets are removed first because removing them can place two connectors
     * side by side, which cleanNoAvailConnect then merges.
     */
    public static String cleanSql(String sql) {
        String resultSql = cleanEmptyBrackets(sql);
        String resultSql2 = cleanNoAvailConnect(resultSql);
        // 往往渲染之后，最后一组条件总是连接符号结束，这种情况需要特别处理，先净化掉最后一个连接符号
        String orEnd = resultSql2.substring(resultSql2.length() - 3, resultSql2.length());
        // The last three characters are compared in lower case with the _OR type and cut on a
        // match. This removes the connector that every rendered condition or group leaves at its
        // end.
        if (orEnd.toLowerCase().equals(ConnectEnum._OR.getType())) {
            resultSql2 = resultSql2.substring(0, (resultSql2.length() - 3));
        }
        String andEnd = resultSql2.substring(resultSql2.length() - 4, resultSql2.length());
        if (andEnd.toLowerCase().equals(ConnectEnum._AND.getType())) {
            // The same check runs with the four-character _AND type. It follows the OR cut, so a
            // text ending in both forms loses one of each in a single pass.
            resultSql2 = resultSql2.substring(0, (resultSql2.length() - 4));
        }
        // 仍存在无效连接符、空括号或末尾连接符时继续净化
        orEnd = resultSql2.substring(resultSql2.length() - 3, resultSql2.length());
        andEnd = resultSql2.substring(resultSql2.length() - 4, resultSql2.length());
        // Cleaning repeats until no invalid connector pair, empty "()" or trailing connector
        // remains.
        if (resultSql2.toLowerCase().contains(ConnectEnum._ANDNO.getType())
                || resultSql2.toLowerCase().contains(ConnectEnum._ORNO.getType())
                || resultSql2.toLowerCase().contains(ConnectEnum._ANDAND.getType())
                || resultSql2.toLowerCase().contains(ConnectEnum._ANDOR.getType())
                || resultSql2.toLowerCase().contains(ConnectEnum._ORAND.getType())
                || resultSql2.toLowerCase().contains(ConnectEnum._OROR.getType())
                || resultSql2.toLowerCase().contains(ConnectEnum._WHEREAND.getType())
                || resultSql2.toLowerCase().contains(ConnectEnum._WHEREOR.getType())
                || resultSql2.toLowerCase().contains(ConnectEnum._SIGNAND.getType())
                || resultSql2.toLowerCase().contains(ConnectEnum._SIGNOR.getType())
                || resultSql2.contains("()")
                || orEnd.equalsIgnoreCase(ConnectEnum._OR.getType())
                || andEnd.equalsIgnoreCase(ConnectEnum._AND.getType())) {
            // Each recursive pass changes the text, and the recursion stops once none of the
            // listed pairs, no "()" and no trailing connector remain.
            resultSql2 = cleanSql(resultSql2);
        }
        return resultSql2;
    }

}
