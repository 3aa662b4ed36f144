/*
 * Builds an Oracle WHERE clause with #{name} placeholders from a tree of InputColumnVO conditions,
 * then strips away whatever skipped conditions leave behind. dynamicWhereSql calls renderQueryCon,
 * which walks the list and writes one predicate for each row whose parameter is present and
 * non-blank. It recurses into child groups, wraps them in parentheses, and writes each condition's
 * connector after it. Skipped rows can leave dangling connectors and empty parentheses, so the
 * rendered text ends in a "WHERE" marker, which dynamicWhereSql cuts off before cleanSql runs
 * cleanEmptyBrackets and cleanNoAvailConnect until no leftover pattern remains. All methods are
 * static and share no state.
 */
package com.garnedor.engine.oracle.util;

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
 * @Description 查询条件拼装
 **/
public class OracleQuerySingleConditionUtil {

    private static Logger logger = LoggerFactory.getLogger(OracleQueryConditionUtil.class);

    /**
     * Renders one level of conditions: flow=false is the top level, which opens with "WHERE " and
     * closes with the bare "WHERE" marker; flow=true is a nested group, wrapped in parentheses and
     * followed by childConnectFlag. Each row writes its own connector after its predicate, and
     * that connector replaces lastConnect before it is used, so the passed-in value only reaches
     * the recursive call.
     */
    public static String renderQueryCon(List<InputColumnVO> queryConditionFieldBases,
                                        boolean flow, String lastConnect, Map<String, Object> params, String childConnectFlag) {
        // With an empty params map, no row could pass the presence check below, so the level
        // renders as nothing at all, not even its brackets.
        if (CollectionUtils.isEmpty(params)){
            return "";
        }
        if (CollectionUtils.isEmpty(queryConditionFieldBases)){
            return "";
        }
        StringBuilder whereResult = new StringBuilder(128);
        if (!flow) {
            whereResult.append("WHERE ");
        } else {
            whereResult.append("(");
        }

          for (InputColumnVO queryConditionFieldBase : queryConditionFieldBases) {
            if (ConnectEnum._ROW.getType().equals(queryConditionFieldBase.getType())) {
                String columnName = queryConditionFieldBase.getColumnName();
                String queryAttrName = queryConditionFieldBase.getColumnAliasDefined();
                String symbol = queryConditionFieldBase.getWhereFlag();
                // The connector is taken even when the value check below skips the row, so a later
                // child group receives this row's connector.
                lastConnect = queryConditionFieldBase.getInConnectFlag();
                // A row is emitted only when its alias key maps to a non-null value whose
                // toString() is not blank; a value of "  " is skipped like a missing one.
                if(params.containsKey(queryAttrName) && Objects.nonNull(params.get(queryAttrName))  && !"".equals(params.get(queryAttrName).toString().trim())) {   //加非空校验
                    // The three LIKE keys share one branch; the symbol must be non-null, since
                    // every branch calls symbol.toUpperCase().
                    if (SqlConnectEnum._LEFT_LIKE.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._RIGHT_LIKE.getKey().equalsIgnoreCase(symbol)||SqlConnectEnum._FULL_LIKE.getKey().equalsIgnoreCase(symbol)) {
                        // The sub-case is picked from the symbol text, not the enum: text
                        // containing LEFT puts the wildcard before the value, text containing
                        // RIGHT puts it after, and any other LIKE key puts it on both sides. For
                        // column NAME, alias name and connector "and", the output is "NAME" LIKE
                        // '%'||#{name} AND .
                        if (symbol.toUpperCase().contains("LEFT")){
                            whereResult.append("\"").append(columnName).append("\" LIKE  '%'||#{").append(queryAttrName).append("}").append(" ").append(lastConnect.toUpperCase()).append(" ");
                        }else if(symbol.toUpperCase().contains("RIGHT")){
                            whereResult.append("\"").append(columnName).append("\" LIKE #{").append(queryAttrName).append("}||'%'").append(" ").append(lastConnect.toUpperCase()).append(" ");
                        }else{
                            whereResult.append("\"").append(columnName).append("\" LIKE  '%'||#{").append(queryAttrName).append("}||'%'").append(" ").append(lastConnect.toUpperCase()).append(" ");
                        }
                    }else if(SqlConnectEnum._EQUAL.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._GREAT_THAN.getKey().equalsIgnoreCase(symbol)|| SqlConnectEnum._LESS_THAN.getKey().equalsIgnoreCase(symbol)|| SqlConnectEnum._GREAT_AND_THAN.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._LESS_AND_THAN.getKey().equalsIgnoreCase(symbol) || SqlConnectEnum._NOT_EQUAL.getKey().equalsIgnoreCase(symbol)){
                        // Comparison keys are written verbatim, upper-cased, between the quoted
                        // column and the placeholder, e.g. "AGE" >= #{age} OR .
                        whereResult.append("\"").append(columnName).append("\"").append(" ").append(symbol.toUpperCase()).append(" #{").append(queryAttrName).append("}").append(" ").append(lastConnect.toUpperCase()).append(" ");
                    } else {
                        // Any other symbol is treated as a list operator. The placeholder gets a
                        // foreach_ prefix inside parentheses, so symbol "in" with alias ids gives
                        // "ID" IN (#{foreach_ids}) AND .
                        whereResult.append("\"").append(columnName).append("\"").append(" ")
                                .append(symbol.toUpperCase()).append(" (#{foreach_").append(queryAttrName).append("})").append(" ")
                                .append(lastConnect.toUpperCase()).append(" ");
                    }
                }
            } else if (ConnectEnum._CHILD.getType().equals(queryConditionFieldBase.getType())) {
                List<InputColumnVO> children =  queryConditionFieldBase.getChildren();
                if (!CollectionUtils.isEmpty(children)){
                    // The child group gets flow=true and the group row's own connector, so it is
                    // written as "( ... ) CONNECTOR ".
                    whereResult.append(renderQueryCon(children, true, lastConnect, params, queryConditionFieldBase.getInConnectFlag()));
                }
            }
        }

        if (!flow) {
            // The marker has no trailing space, so dynamicWhereSql can drop exactly the last five
            // characters.
            whereResult.append("WHERE");
        } else {
            // An empty childConnectFlag closes the group with ")" alone; otherwise the group's
            // connector follows it.
            if(StringUtils.isEmpty(childConnectFlag)){
                whereResult.append(")");
            }else {
                whereResult.append(")").append(" ").append(childConnectFlag.toUpperCase()).append(" ");
            }
        }
        return whereResult.toString();

    }
    /**
     * Removes every "() ", then a last "()" with nothing after it, and repeats, since one removal
     * can expose another. For example, "(() ) " becomes "() " and then "".
     */
    public static String cleanEmptyBrackets(String wheresql){
        String wheresqlresult = wheresql;
        // wheresql must be non-null; text without "()" comes back unchanged.
        if(wheresql.contains("()")){
            wheresqlresult=wheresql.replace("() ","").replace("()","");
            wheresqlresult = cleanEmptyBrackets(wheresqlresult);
        }
        return wheresqlresult;
    }

    /**
     *  清理多余外括号和and、or关键词
     *  WHERE() OR() A AND(B) AND C OR(() AND (D) AND (A AND B) ) OR C AND() AND (D AND() ）
     * @param whereSql sql
     */
    public static String cleanNoAvailConnect(String whereSql) {

        // Input containing none of the ten patterns is returned as given.
        String whereSqlResult = whereSql;

        // Each check lowercases the input before the contains test but replaces the upper-cased
        // pattern, so the patterns match the rendered upper-case SQL. Each replacement is followed
        // by a recursive pass, which repeats until none of the pattern's occurrences remain.
        if (whereSql.toLowerCase().contains(ConnectEnum._ANDNO.getType())) {
            whereSqlResult = whereSql.replace(ConnectEnum._ANDNO.getType().toUpperCase(), ")");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        if (whereSql.toLowerCase().contains(ConnectEnum._ORNO.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._ORNO.getType().toUpperCase(), ")");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        //) AND (
        if (whereSql.toLowerCase().contains(ConnectEnum._ANDAND.getType())) {
            whereSqlResult = whereSql.replace(ConnectEnum._ANDAND.getType().toUpperCase(), "AND");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        if (whereSql.toLowerCase().contains(ConnectEnum._ANDOR.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._ANDOR.getType().toUpperCase(), "OR");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        //) OR (
        if (whereSql.toLowerCase().contains(ConnectEnum._OROR.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._OROR.getType().toUpperCase(), "OR");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        if (whereSql.toLowerCase().contains(ConnectEnum._ORAND.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._ORAND.getType().toUpperCase(), "AND");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        if (whereSql.toLowerCase().contains(ConnectEnum._WHEREAND.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._WHEREAND.getType().toUpperCase(), "WHERE");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        if (whereSql.toLowerCase().contains(ConnectEnum._WHEREOR.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._WHEREOR.getType().toUpperCase(), "WHERE");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        // These two patterns collapse to an opening parenthesis rather than to a keyword.
        if (whereSql.toLowerCase().contains(ConnectEnum._SIGNAND.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._SIGNAND.getType().toUpperCase(), "(");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        if (whereSql.toLowerCase().contains(ConnectEnum._SIGNOR.getType())) {
            whereSqlResult = whereSqlResult.replace(ConnectEnum._SIGNOR.getType().toUpperCase(), "(");
            whereSqlResult = cleanNoAvailConnect(whereSqlResult);
        }
        return whereSqlResult;
    }

    public static String dynamicWhereSql(List<InputColumnVO> queryConditionFieldBases, Map<String, Object> params) {
        // Stays null because the top level (flow=false) never writes a group connector.
        String childConnectFlag = null;
        String sqlStr = renderQueryCon(queryConditionFieldBases, false, "", params, childConnectFlag);
        // 删除末尾追加的 WHERE
        if(!StringUtils.isEmpty(sqlStr) && sqlStr.length() > 5) {
            // Removes the trailing "WHERE" marker. For example, "WHERE \"A\" = #{a} AND WHERE"
            // becomes "WHERE \"A\" = #{a} AND " before cleaning.
            String resultSql = sqlStr.substring(0, sqlStr.length() - 5);
            String sql = cleanSql(resultSql);
            // When nothing remains after the WHERE keyword once cleaning is done, no condition
            // survived, so the result is "" rather than a bare WHERE.
            if (StringUtils.isEmpty(sql.split("WHERE")[1].trim())){
                return "";
            }
            return sql;
           }else {
            return "";
        }

    }
    /**
     *清理无限制条件SQL
     *
     * 参考清理SQL示例 1-2-3语句清理次数
     *
     * 1）WHERE () OR()
     *
          2）A AND(B) AND C
  
          3）OR(() AND (D) AND (A AND B) ) OR C AND() AND (D AND() ）
  
          4）AND C AND(C AND D)
     *
     * @param sql sql
     */
    public static  String cleanSql(String sql){
        // Empty brackets are removed first, so connector patterns that surrounded them become
        // adjacent and can be merged by cleanNoAvailConnect.
        String resultSql1 = cleanEmptyBrackets(sql);  // 清理空括号()
        String resultSql2 = cleanNoAvailConnect(resultSql1);
        // Drops one trailing three-character OR connector and then one four-character AND
        // connector. The string must be at least four characters long, or substring throws.
        String orEnd = resultSql2.substring(resultSql2.length()-3,resultSql2.length());
        if(orEnd.toLowerCase().equals(ConnectEnum._OR.getType())){
            resultSql2= resultSql2.substring(0,resultSql2.length()-3);
        }
        String andEnd = resultSql2.substring(resultSql2.length()-4,resultSql2.length());
        if(andEnd.toLowerCase().equals(ConnectEnum._AND.getType())){
            resultSql2= resultSql2.substring(0,resultSql2.length()-4);
        }
        // The tails are read again after trimming, so the recursion test sees the current ending.
        orEnd = resultSql2.substring(resultSql2.length()-3,resultSql2.length());
        andEnd = resultSql2.substring(resultSql2.length()-4,resultSql2.length());
        // Recurses while any merge pattern, any "()" or a trailing connector is still present, so
        // cleaning repeats until the text is stable under all three steps.
        if(resultSql2.toLowerCase().contains(ConnectEnum._ANDNO.getType()) || resultSql2.toLowerCase().contains(ConnectEnum._ORNO.getType())
                || resultSql2.toLowerCase().contains(ConnectEnum._ANDAND.getType()) || resultSql2.toLowerCase().contains(ConnectEnum._ANDOR.getType())
                || resultSql2.toLowerCase().contains(ConnectEnum._ORAND.getType()) || resultSql2.toLowerCase().contains(ConnectEnum._OROR.getType())
                || resultSql2.toLowerCase().contains(ConnectEnum._WHEREAND.getType()) || resultSql2.toLowerCase().contains(ConnectEnum._WHEREOR.getType())
                || resultSql2.toLowerCase().contains(ConnectEnum._SIGNAND.getType()) || resultSql2.toLowerCase().contains(ConnectEnum._SIGNOR.getType())
                ||resultSql2.contains("()")|| orEnd.equalsIgnoreCase(ConnectEnum._OR.getType())||andEnd.equalsIgnoreCase(ConnectEnum._AND.getType())) {

            resultSql2 = cleanSql(resultSql2);
        }
        return resultSql2;
    }
}
