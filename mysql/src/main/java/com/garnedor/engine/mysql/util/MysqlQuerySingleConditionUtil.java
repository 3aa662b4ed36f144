/*
 * Builds a WHERE clause string with #{alias} placeholders from a tree of InputColumnVO conditions,
 * keeping only conditions whose parameter has a non-blank value. dynamicWhereSql is the entry
 * point. renderQueryCon emits raw text that starts with "WHERE ", ends with a "WHERE" marker,
 * wraps child groups in parentheses and follows every condition with its own connector. cleanSql
 * then repeatedly removes empty "()" groups, rewrites connector pairs left dangling by skipped
 * conditions through cleanNoAvailConnect, and trims a trailing OR or AND.
 */
package com.garnedor.engine.mysql.util;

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

// 自定义mysql查询条件语句
public class MysqlQuerySingleConditionUtil {

    private static Logger logger = LoggerFactory.getLogger(MysqlQueryConditionUtil.class);

    /**
     * With flow false this is the top level: it starts with "WHERE " and ends with a bare "WHERE"
     * marker. With flow true it renders a group wrapped in "(" and ")", followed by
     * childConnectFlag. Every emitted condition ends with its own connector, so raw output always
     * carries a trailing connector for the cleaners to remove.
     */
    public static String renderQueryCon(List<InputColumnVO> queryConditionFieldBases,boolean flow,String lastConnect,Map<String, Object> params,String childConnectFlag) {
        String symbol;
        String columnName;
        String queryAttrName;
        String inColumnType;
        String whereSql;

        // An empty parameter map or condition list yields "", which dynamicWhereSql returns
        // unchanged.
        if (CollectionUtils.isEmpty(params)){
            return "";
        }

        if (CollectionUtils.isEmpty(queryConditionFieldBases)){
            return "";
        }

        StringBuilder whereResult = new StringBuilder(128);
        if (!flow){
            whereResult.append("WHERE ");
        }else {
            whereResult.append("(");
        }

        for (InputColumnVO queryConditionFieldBase : queryConditionFieldBases) {
            if (ConnectEnum._ROW.getType().equals(queryConditionFieldBase.getType())){
                columnName= queryConditionFieldBase.getColumnName();
                queryAttrName = queryConditionFieldBase.getColumnAliasDefined();
                inColumnType = queryConditionFieldBase.getInColumnType();
                symbol = queryConditionFieldBase.getWhereFlag();
                // lastConnect is overwritten by each row, so the connector written after a
                // condition is always that condition's own inConnectFlag.
                lastConnect = queryConditionFieldBase.getInConnectFlag();
                // A condition is skipped when its parameter is absent, null or whitespace-only.
                // That can leave its neighbours' connectors adjacent or dangling for the cleaners.
                if (params.containsKey(queryAttrName) && Objects.nonNull(params.get(queryAttrName)) && !"".equals(params.get(queryAttrName).toString().trim())){
                    // The LIKE pattern is picked by the upper-cased flag text. Containing LEFT
                    // puts '%' before the value, RIGHT puts it after, and anything else puts it on
                    // both sides. For example, alias name with connector "and" and a LEFT flag
                    // gives "`col` LIKE CONCAT ('%',#{name}) AND ".
                    if (SqlConnectEnum._LEFT_LIKE.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._RIGHT_LIKE.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._FULL_LIKE.getKey().equalsIgnoreCase(symbol)){
                        // 模糊查询单独处理
                        if (symbol.toUpperCase().contains("LEFT")){
                            whereSql="`" + columnName + "`" + " " + "LIKE CONCAT ('%',#{" + queryAttrName + "})"+ " " + lastConnect.toUpperCase() + " ";
                        } else if (symbol.toUpperCase().contains("RIGHT")){
                            whereSql="`" + columnName + "`" + " " + "LIKE CONCAT (#{" + queryAttrName + "},'%')"+ " " + lastConnect.toUpperCase() + " ";
                        }else {
                            whereSql="`" + columnName + "`" + " " + "LIKE CONCAT ('%',#{" + queryAttrName + "},'%')"+ " " + lastConnect.toUpperCase() + " ";
                        }
                        whereResult.append(whereSql);
                    }else if (SqlConnectEnum._EQUAL.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._GREAT_THAN.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._LESS_THAN.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._GREAT_AND_THAN.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._LESS_AND_THAN.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._NOT_EQUAL.getKey().equalsIgnoreCase(symbol)) {
                        whereSql="`" + columnName + "`" + " " + symbol.toUpperCase() + " " + "#{" + queryAttrName + "}"+ " " + lastConnect.toUpperCase() + " ";
                        whereResult.append(whereSql);
                    }else {
                        // 其余操作符使用foreach集合参数拼接
                        whereSql="`" + columnName + "`" + " " + symbol.toUpperCase() + " " + "(#{foreach_"+ queryAttrName +"})" + " " + lastConnect.toUpperCase() + " ";
                        whereResult.append(whereSql);
                    }
                }

            }else if (ConnectEnum._CHILD.getType().equals(queryConditionFieldBase.getType())){
                List<InputColumnVO> children = queryConditionFieldBase.getChildren();
                if (!CollectionUtils.isEmpty(children)){
                    // A child group is rendered recursively, and its own inConnectFlag goes after
                    // its closing parenthesis. If none of a group's conditions has a value, it
                    // renders as "()" plus that connector, which cleanEmptyBrackets later removes.
                    whereResult.append(renderQueryCon(children,true,lastConnect,params,queryConditionFieldBase.getInConnectFlag()));
                }
            }
        }
        if (!flow){
            // This marker is exactly five characters long, and dynamicWhereSql cuts them off
            // before cleaning.
            whereResult.append("WHERE");
        }else {
            if (StringUtils.isEmpty(childConnectFlag)){
                whereResult.append(")");
            }else {
                whereResult.append(")"+" " + childConnectFlag.toUpperCase() + " ");
            }
        }

        return whereResult.toString();
    }

    // 清理()
    public static String cleanEmptyBrackets(String wheresql){
        String wheresqlresult = wheresql ;
        // Recursion handles nesting. For example, "(())" becomes "()" and then "". The spaced form
        // "() " is replaced first so that no double space is left behind.
        if (wheresql.contains("()")){
            wheresqlresult= wheresql.replace("() ","").replace("()","");
            wheresqlresult = cleanEmptyBrackets(wheresqlresult) ;
        }
        return wheresqlresult ;
    }

    // 清理不可用连接词
    public static String cleanNoAvailConnect(String whereSql){
        // Each check tests the lower-cased input for a ConnectEnum pattern, replaces its
        // upper-cased form and then recurses until the pattern is gone. Doubled connectors
        // collapse to the second one (AND AND becomes AND, AND OR becomes OR). WHERE followed by a
        // connector becomes WHERE, the SIGN patterns become "(", and the NO patterns become ")".
        String whereSqlResult =whereSql ;
        if (whereSql.toLowerCase().contains(ConnectEnum._ANDNO.getType())){
            whereSqlResult= whereSql.replace(ConnectEnum._ANDNO.getType().toUpperCase(),")");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult) ;
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._ORNO.getType())){
            whereSqlResult= whereSqlResult.replace(ConnectEnum._ORNO.getType().toUpperCase(),")");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult) ;
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._ANDAND.getType())){
            whereSqlResult= whereSql.replace(ConnectEnum._ANDAND.getType().toUpperCase(),"AND");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult) ;
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._ANDOR.getType())){
            whereSqlResult= whereSqlResult.replace(ConnectEnum._ANDOR.getType().toUpperCase(),"OR");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult) ;
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._OROR.getType())){
            whereSqlResult= whereSqlResult.replace(ConnectEnum._OROR.getType().toUpperCase(),"OR");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult) ;
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._ORAND.getType())){
            whereSqlResult= whereSqlResult.replace(ConnectEnum._ORAND.getType().toUpperCase(),"AND");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult) ;
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._WHEREAND.getType())){
            whereSqlResult= whereSqlResult.replace(ConnectEnum._WHEREAND.getType().toUpperCase(),"WHERE");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult) ;
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._WHEREOR.getType())){
            whereSqlResult= whereSqlResult.replace(ConnectEnum._WHEREOR.getType().toUpperCase(),"WHERE");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult) ;
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._SIGNAND.getType())){
            whereSqlResult= whereSqlResult.replace(ConnectEnum._SIGNAND.getType().toUpperCase(),"(");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult) ;
        }

        if (whereSql.toLowerCase().contains(ConnectEnum._SIGNOR.getType())){
            whereSqlResult= whereSqlResult.replace(ConnectEnum._SIGNOR.getType().toUpperCase(),"(");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult) ;
        }

        return whereSqlResult ;

    }

    // 动态清理sql语句
    public static String dynamicWhereSql(List<InputColumnVO> queryConditionFieldBases,Map<String, Object> params){
        // A null childConnectFlag and an empty lastConnect are passed because the top level is not
        // a group and has nothing after it.
        String sqlStr = MysqlQuerySingleConditionUtil.renderQueryCon(queryConditionFieldBases, false,"",params,null);
        if (StringUtils.isEmpty(sqlStr)){
            return "";
        }
        // The length check makes sure the five-character marker can be cut off safely.
        if (sqlStr.length() > 5){
            // 去掉末尾追加的"WHERE"
            String resultSql = sqlStr.substring(0, sqlStr.length() - 5);
            String sql = cleanSql(resultSql);
            // If nothing remains after the first WHERE, no condition survived, so no clause is
            // returned. For example, "WHERE WHERE" becomes "WHERE ", and only a blank is left
            // after it.
            if (StringUtils.isEmpty(sql.split("WHERE")[1].trim())){
                return "";
            }
            return sql;
        }else {
            return "";
        }

    }

    public static String cleanSql(String sql){
        // Empty brackets are removed before connectors are cleaned, because dropping a group such
        // as "() AND " exposes connectors that cleanNoAvailConnect must then merge.
        String resultSql2 = cleanEmptyBrackets(sql);
        String resultSql3 = cleanNoAvailConnect(resultSql2);
        // 处理  xxx OR
        String orEnd = resultSql3.substring(resultSql3.length() - 3, resultSql3.length());
        if (orEnd.toLowerCase().equals(ConnectEnum._OR.getType())){
            resultSql3 = resultSql3.substring(0, resultSql3.length() - 3);
        }
        // 处理  xxx AND
        String andEnd = resultSql3.substring(resultSql3.length() - 4, resultSql3.length());
        if (andEnd.toLowerCase().equals(ConnectEnum._AND.getType())){
            resultSql3 = resultSql3.substring(0, resultSql3.length() - 4);
        }
        // 递归调用处理不可用sql
        orEnd = resultSql3.substring(resultSql3.length() - 3, resultSql3.length());
        andEnd = resultSql3.substring(resultSql3.length() - 4, resultSql3.length());
        // The whole pass repeats while any dangling pattern, empty group or trailing connector
        // remains, since one removal can expose another, for example a trailing AND revealed after
        // an OR is trimmed.
        if ( resultSql3.toLowerCase().contains(ConnectEnum._ANDNO.getType()) || resultSql3.toLowerCase().contains(ConnectEnum._ORNO.getType()) || resultSql3.toLowerCase().contains(ConnectEnum._ANDAND.getType()) || resultSql3.toLowerCase().contains(ConnectEnum._ANDOR.getType()) || resultSql3.toLowerCase().contains(ConnectEnum._ORAND.getType()) || resultSql3.toLowerCase().contains(ConnectEnum._OROR.getType()) || resultSql3.toLowerCase().contains(ConnectEnum._WHEREAND.getType()) || resultSql3.toLowerCase().contains(ConnectEnum._WHEREOR.getType()) || resultSql3.toLowerCase().contains(ConnectEnum._SIGNAND.getType()) || resultSql3.toLowerCase().contains(ConnectEnum._SIGNOR.getType()) || resultSql3.contains("()") || orEnd.equalsIgnoreCase(ConnectEnum._OR.getType()) || andEnd.equalsIgnoreCase(ConnectEnum._AND.getType())){
            resultSql3 = cleanSql(resultSql3);
        }
        return resultSql3;
    }





}
