package com.garnedor.engine;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 引擎启动类
 */
@SpringBootApplication(scanBasePackages = "com.garnedor")
@MapperScan("com.garnedor.engine.**.dao")
public class EngineApplication {

    public static void main(String[] args) {
        SpringApplication.run(EngineApplication.class, args);
    }
}
