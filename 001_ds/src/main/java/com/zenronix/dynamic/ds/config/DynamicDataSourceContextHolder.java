package com.zenronix.dynamic.ds.config;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 数据源上下文持有器，保存当前线程使用的数据源名称
 */
public class DynamicDataSourceContextHolder {

    /**
     * Per-thread data source type. DynamicDataSource reads it on every connection lookup.
     */
    private static final ThreadLocal<String> contextHolder = new ThreadLocal<>();
    /**
     * Known data source names, checked by isContainsDataSource.
     */
    public static List<String> dataSourceIds = new ArrayList<>();

    public static void setDataSourceType(String dataSourceType) {
        contextHolder.set(dataSourceType);
    }

    public static String getDataSourceType() {
        return contextHolder.get();
    }

    public static void clearDataSourceType() {
        contextHolder.remove();
    }

    public static boolean isContainsDataSource(String dataSourceId) {
        return dataSourceIds.contains(dataSourceId);
    }
}
