package com.zenronix.example.search;

import com.zenronix.example.Request;
import com.zenronix.example.util.ElasticsearchUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SearchService {
    @Autowired
    private ElasticsearchUtil elasticsearchUtil;

    /** The esType field of the argument picks the client; returns the host the util points at. */
    public String host(Request request) {
        return elasticsearchUtil.getClient().getLowLevelClient().getNodes().get(0).getHost().toHostString();
    }
}
