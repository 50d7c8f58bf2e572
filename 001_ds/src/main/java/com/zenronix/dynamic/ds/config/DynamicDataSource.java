/*
 * Picks the target data source for each connection from the current thread's key in
 * DynamicDataSourceContextHolder.
 */
package com.zenronix.dynamic.ds.config;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * @description: 新建一个DataSource的子类，用于包装真正的数据源，上下文环境为前面设置的 dataSourceType
 */
public class DynamicDataSource extends AbstractRoutingDataSource {
    @Override
    protected Object determineCurrentLookupKey() {
        return DynamicDataSourceContextHolder.getDataSourceType();
    }
}
