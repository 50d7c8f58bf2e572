/*
 * Holds the connection settings for one ES client: cluster addresses, the name it is known by,
 * credentials, and pool and timeout limits, exposed through Lombok-generated accessors.
 */
package com.zenronix.dynamic.es.properties;

import java.io.Serializable;

import lombok.Data;

@Data
public class EsProperties implements Serializable {

    /**
     * A fixed id keeps the serialized form compatible when fields change.
     */
    private static final long serialVersionUID = 6519538425420295157L;


    /**
     * http client集群地址
     */
    private String clusterNodes;


    /**
     * 给当前ES客户端起的名字
     */
    private String esSource;

    /**
     * esClient 用户名
     */
    private String esClientUsername;

    /**
     * esClient 密码
     */
    private String esClientPassword;

    /**
     * 最大总连接数
     */
    private Integer maxTotal;

    /**
     * 连接超时时间
     */
    private Integer connectionTimeout;

    /**
     * socket超时
     */
    private Integer socketTimeout;

    /**
     * 重试超时
     */
    private Integer maxRetryTimeoutMillis;

    /**
     * 请求连接超时
     */
    private Integer connectionRequestTimeout;

}
