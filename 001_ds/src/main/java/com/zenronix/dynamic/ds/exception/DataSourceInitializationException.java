/*
 * Unchecked exception that wraps the cause of a data source setup failure with a message.
 */
package com.zenronix.dynamic.ds.exception;

/**
 * @description: 标记数据源初始化失败异常
 */
public class DataSourceInitializationException extends RuntimeException {

    public DataSourceInitializationException(String message, Throwable cause) {
        super(message, cause);
    }

}
