/*
 * Starts the engine as a Spring Boot application that scans com.garnedor, registers mapper
 * interfaces from every dao package under com.garnedor.engine, and supplies the MyBatis-Plus
 * paging interceptor.
 */
package com.garnedor.engine;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * 引擎启动类
 */
@SpringBootApplication(scanBasePackages = "com.garnedor")
@MapperScan("com.garnedor.engine.**.dao")
public class EngineApplication {

    public static void main(String[] args) {
        SpringApplication.run(EngineApplication.class, args);
    }

    /**
     * 分页插件：数据服务的分页查询按 Oracle 方言分页
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Page SQL uses the Oracle dialect fixed here, not a dialect chosen per datasource.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.ORACLE));
        return interceptor;
    }
}
