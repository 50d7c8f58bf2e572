/*
 * Works like the data source advisor, but for Elasticsearch: the advice gets the application
 * context and the configured type field name. Per the tests, the caller's util then holds the
 * named client for the duration of the call, or the primary client when the type is unknown or
 * empty.
 */
package com.zenronix.dynamic.es;

import com.zenronix.dynamic.es.advice.DynamicEsClientByPointCutAdvice;
import com.zenronix.dynamic.es.properties.MultipleEsClientProperties;

import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Declares the client-switching advisor on slave.es.pointcut-package when slave.es.open-mes is true.
 */
@Configuration
@ConditionalOnProperty(prefix = "slave.es", name = "open-mes", havingValue = "true")
public class DynamicEsClientAdvisorConfig {

    @Bean
    public AspectJExpressionPointcutAdvisor dynamicEsClientAdvisor(MultipleEsClientProperties properties,
                                                                   ApplicationContext applicationContext) {
        AspectJExpressionPointcutAdvisor advisor = new AspectJExpressionPointcutAdvisor();
        // With package com.example.svc the expression reads execution(* com.example.svc..*.*(..)),
        // matching every method of every class in that package or a subpackage.
        advisor.setExpression("execution(* " + properties.getPointcutPackage() + "..*.*(..))");
        advisor.setAdvice(new DynamicEsClientByPointCutAdvice(applicationContext, properties.getEsTypeFieldName()));
        return advisor;
    }
}
