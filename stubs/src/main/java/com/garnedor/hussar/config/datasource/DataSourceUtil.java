package com.garnedor.hussar.config.datasource;

import com.baomidou.dynamic.datasource.DynamicRoutingDataSource;
import com.garnedor.hussar.core.util.SpringContextHolder;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the platform's DataSourceUtil: a connection of the master datasource.
 */
public class DataSourceUtil {

    public static Connection getConnection() throws SQLException {
        return SpringContextHolder.getBean(DynamicRoutingDataSource.class).getDataSource("master").getConnection();
    }
}
