/*
 * Builds the default data source from spring.datasource.* and one data source per name in
 * slave.datasource.names when the environment is handed in, then registers a single
 * DynamicDataSource bean named dataSource that holds them. Spring calls setEnvironment on this
 * registrar before registerBeanDefinitions, so both fields are filled when the bean definition
 * reads them. Each slave name is also appended to the static
 * DynamicDataSourceContextHolder.dataSourceIds list, so a second context in the same JVM appends
 * the names again.
 */
package com.zenronix.dynamic.ds.config;

import com.zenronix.dynamic.ds.exception.DataSourceInitializationException;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.StringUtils;

/**
 * @description: 动态数据源注册，启动时读取默认数据源和 slave.datasource.names 中的数据源，注册为 dataSource
 */
public class DynamicDataSourceRegister implements ImportBeanDefinitionRegistrar, EnvironmentAware {
    private static final Logger log = LoggerFactory.getLogger(DynamicDataSourceRegister.class);

    private DataSource defaultDataSource;
    private final Map<Object, Object> slaveDataSources = new HashMap<>();

    @Override
    public void setEnvironment(Environment environment) {
        defaultDataSource = buildDataSource(environment, "spring.datasource.");
        // "1,2" gives data sources 1 and 2, read from slave.datasource.1.* and slave.datasource.2.*
        for (String name : StringUtils.commaDelimitedListToStringArray(environment.getProperty("slave.datasource.names"))) {
            // A missing names property yields no slaves. Names are not trimmed, so "1, 2" gives
            // the keys "1" and " 2". A repeated name replaces its map entry but is added to the id
            // list twice.
            slaveDataSources.put(name, buildDataSource(environment, "slave.datasource." + name + "."));
            DynamicDataSourceContextHolder.dataSourceIds.add(name);
        }
    }

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        GenericBeanDefinition beanDefinition = new GenericBeanDefinition();
        beanDefinition.setBeanClass(DynamicDataSource.class);
        beanDefinition.getPropertyValues().add("defaultTargetDataSource", defaultDataSource);
        beanDefinition.getPropertyValues().add("targetDataSources", slaveDataSources);
        // Because a DataSource bean already exists under this name, Boot's own DataSource
        // auto-configuration backs off.
        registry.registerBeanDefinition("dataSource", beanDefinition);
        log.info("动态数据源注册成功，从数据源：{}", slaveDataSources.keySet());
    }

    private DataSource buildDataSource(Environment env, String prefix) {
        try {
            return DataSourceBuilder.create()
                    .driverClassName(env.getProperty(prefix + "driver-class-name"))
                    .url(env.getProperty(prefix + "url"))
                    .username(env.getProperty(prefix + "username"))
                    .password(env.getProperty(prefix + "password"))
                    .build();
        } catch (RuntimeException e) {
            // The prefix in the message, such as slave.datasource.2.*, shows which source failed,
            // and the builder's exception stays as the cause; startup stops here.
            throw new DataSourceInitializationException("数据源 " + prefix + "* 初始化失败", e);
        }
    }
}
