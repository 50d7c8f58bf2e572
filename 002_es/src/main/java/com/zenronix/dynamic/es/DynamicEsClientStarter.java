/*
 * Marks a configuration entry point that scans the dynamic ES package for components and binds the
 * multiple-client settings class.
 */
package com.zenronix.dynamic.es;

import com.zenronix.dynamic.es.properties.MultipleEsClientProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;

@ComponentScan(basePackages = "com.zenronix.dynamic.es")
@EnableConfigurationProperties(value = MultipleEsClientProperties.class)
public class DynamicEsClientStarter {

}
