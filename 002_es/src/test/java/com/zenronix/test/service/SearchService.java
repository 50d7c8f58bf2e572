package com.zenronix.test.service;

import com.zenronix.test.util.ElasticsearchUtil;

import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SearchService {
    @Autowired
    private ElasticsearchUtil elasticsearchUtil;

    /** The client the util holds during the call. */
    public RestHighLevelClient search(Search search) {
        return elasticsearchUtil.getClient();
    }

    /** The client the util holds after a pause in the call. */
    public RestHighLevelClient searchSlowly(Search search) throws InterruptedException {
        Thread.sleep(300);
        return elasticsearchUtil.getClient();
    }

    public static class Search {
        private final String esType;

        public Search(String esType) {
            this.esType = esType;
        }
    }
}
