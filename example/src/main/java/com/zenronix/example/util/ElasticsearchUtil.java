package com.zenronix.example.util;

import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The caller's util: DynamicEsClientByPointCutAdvice swaps its RestHighLevelClient field per call.
 * It stays outside the pointcut packages, so that the bean is not proxied.
 */
@Component
public class ElasticsearchUtil {
    @Autowired
    private RestHighLevelClient client;

    public RestHighLevelClient getClient() {
        return client;
    }
}
