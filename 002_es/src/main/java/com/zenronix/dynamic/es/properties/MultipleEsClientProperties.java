/*
 * Binds the slave.es settings: an enable flag defaulting to false, a pointcut package and a type
 * field name.
 */
package com.zenronix.dynamic.es.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "slave.es")
public class MultipleEsClientProperties {

    private Boolean openMes = false;

    private String pointcutPackage;

    private String esTypeFieldName;

}
