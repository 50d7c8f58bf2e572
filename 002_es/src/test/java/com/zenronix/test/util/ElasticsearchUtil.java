package com.zenronix.test.util;

import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** A caller's util, as the advice expects it: one RestHighLevelClient field. */
@Component
public class ElasticsearchUtil {
    @Autowired
    private RestHighLevelClient client;

    public RestHighLevelClient getClient() {
        return client;
    }
}
