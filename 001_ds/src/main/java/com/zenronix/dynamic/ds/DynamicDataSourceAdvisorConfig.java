/*
 * Adds, only when slave.datasource.open-mds is exactly "true", one advisor that wraps methods
 * under the configured pointcut package in the data-source-switching advice, which is given the
 * configured type field name.
 */
package com.zenronix.dynamic.ds;

import com.zenronix.dynamic.ds.advice.DynamicDataSourceByPointCutAdvice;
import com.zenronix.dynamic.ds.properties.MultipleDataSourceProperties;

import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @description: 开启多数据源时，为 pointcut-package 下的方法织入数据源切换切面
 */
@Configuration
@ConditionalOnProperty(prefix = "slave.datasource", name = "open-mds", havingValue = "true")
public class DynamicDataSourceAdvisorConfig {

    @Bean
    public AspectJExpressionPointcutAdvisor dynamicDataSourceAdvisor(MultipleDataSourceProperties properties) {
        AspectJExpressionPointcutAdvisor advisor = new AspectJExpressionPointcutAdvisor();
        // With pointcut package com.example.svc this reads execution(* com.example.svc..*.*(..)),
        // matching any method with any return type on any class in that package or below.
        advisor.setExpression("execution(* " + properties.getPointcutPackage() + "..*.*(..))");
        advisor.setAdvice(new DynamicDataSourceByPointCutAdvice(properties.getDsTypeFieldName()));
        return advisor;
    }
}
