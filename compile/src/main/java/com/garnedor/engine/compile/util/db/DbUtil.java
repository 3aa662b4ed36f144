package com.garnedor.engine.compile.util.db;

import com.garnedor.hussar.config.datasource.DataSourceUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.jdbc.SqlRunner;

public class DbUtil {
    public static Map<String, Object> selectOne(String sql, Object... args) throws SQLException {
        //使用 getSqlRunner 方法获取 SqlRunner 对象，并调用其 selectAll 方法执行查询 SQL 语句，将结果集转换为 List<Map<String, Object>> 类型。
        // 将此结果集的第一个元素返回作为查询结果；结果集为空时返回 null。
        List<Map<String, Object>> list = selectAll(sql,args);
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<Map<String, Object>> selectAll(String sql, Object... args) throws SQLException {
        return call(sqlRunner -> sqlRunner.selectAll(sql,args));
    }

    public static boolean insert(String sql, Object... args) throws SQLException {
        int num = call(sqlRunner -> sqlRunner.update(sql,args));
        // True when at least one row is affected; zero rows gives false rather than an exception.
        // update and delete follow the same rule.
        return num > 0;
    }

    public static boolean update(String sql, Object... args) throws SQLException {
        int num = call(sqlRunner -> sqlRunner.update(sql,args));
        return num > 0;
    }

    public static void run(String sql) throws SQLException {
        call(sqlRunner -> {
            sqlRunner.run(sql);
            return null;
        });
    }

    public static boolean delete(String sql, Object... args) throws SQLException {
        int num = call(sqlRunner -> sqlRunner.delete(sql,args));
        return num > 0;
    }

    private interface SqlCall<T> {
        T apply(SqlRunner sqlRunner) throws SQLException;
    }

    /**
     * Runs one call on a new SqlRunner and closes its connection when done.
     */
    private static <T> T call(SqlCall<T> sqlCall) throws SQLException {
        SqlRunner sqlRunner = getSqlRunner();
        try {
            return sqlCall.apply(sqlRunner);
        } finally {
            sqlRunner.closeConnection();
        }
    }

    /**
     * Every helper call builds a new SqlRunner around its own DataSourceUtil.getConnection()
     * result and closes that connection when done; a caller of this method closes it itself.
     */
    public static SqlRunner getSqlRunner() throws SQLException {
        //通过 getConnection 获取数据库连接。然后，使用数据库连接作为构造函数参数来创建 Mybatis 的 SqlRunner 对象。注意，
        // 需要在方法签名中声明方法可能会抛出 SQLException 异常。这是因为在获取数据库连接时可能会抛出该异常
        return new SqlRunner(DataSourceUtil.getConnection());
    }
}
