package com.zenronix.dynamic.ds.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description: 多数据源配置，读取 slave.datasource 前缀的配置项
 */
@ConfigurationProperties(prefix = "slave.datasource")
@Data
public class MultipleDataSourceProperties {

    /** 是否开启多数据源开关，默认false */
    private Boolean openMds = false;

    /** 包扫描范围 */
    private String pointcutPackage;

    /**
     * 入参对象中表示数据源的字段名称
     */
    private String dsTypeFieldName;
}
