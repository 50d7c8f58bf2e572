package com.zenronix.dynamic.ds;

import com.zenronix.dynamic.ds.config.DynamicDataSourceRegister;
import com.zenronix.dynamic.ds.properties.MultipleDataSourceProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;

/**
 * @input: 容器启动方式
 */
@ComponentScan(basePackages = {"com.zenronix.dynamic.ds"})
@Import({DynamicDataSourceRegister.class})// 将数据源动态注册到Spring容器中
@EnableConfigurationProperties(MultipleDataSourceProperties.class)
public class DynamicDataSourceStarter {

}
