/*
 * Starts a context whose primary client points at localhost:9200 and checks that the named clients
 * a and b are registered with their configured hosts. It also checks that an advised call's esType
 * field sets which client the util holds, and that a call on another thread keeps its own client
 * while a second call switches. Building the clients and reading their nodes sends no request, so
 * no Elasticsearch node has to run.
 */
package com.zenronix.test;

import static org.assertj.core.api.Assertions.assertThat;

import com.zenronix.dynamic.es.holder.DynamicEsClientHolder;
import com.zenronix.test.service.SearchService;
import com.zenronix.test.service.SearchService.Search;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpHost;
import org.elasticsearch.client.Node;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

@SpringBootTest
class DynamicEsClientTest {

    @SpringBootApplication
    static class App {
        @Bean
        @Primary
        RestHighLevelClient defaultClient() {
            return new RestHighLevelClient(RestClient.builder(new HttpHost("localhost", 9200)));
        }
    }

    @Autowired
    @Qualifier("a")
    private RestHighLevelClient a;
    @Autowired
    @Qualifier("b")
    private RestHighLevelClient b;
    @Autowired
    private RestHighLevelClient defaultClient;
    @Autowired
    private SearchService service;

    @Test
    void namedClientsAreRegisteredForTheirHosts() {
        assertThat(a.getLowLevelClient().getNodes()).extracting(Node::getHost).extracting(HttpHost::toHostString)
                .containsExactly("localhost:9201");
        assertThat(b.getLowLevelClient().getNodes()).extracting(Node::getHost).extracting(HttpHost::toHostString)
                .containsExactly("localhost:9202", "localhost:9203");
        assertThat(DynamicEsClientHolder.esClientIds).contains("a", "b");
    }

    @Test
    void typeFieldSwitchesTheUtilClient() {
        assertThat(service.search(new Search("b"))).isSameAs(b);
        assertThat(service.search(new Search("a"))).isSameAs(a);
        // The previous call chose a, yet an unknown name yields the default client rather than a.
        assertThat(service.search(new Search("unknown"))).isSameAs(defaultClient);
        assertThat(service.search(new Search("b"))).isSameAs(b);
        assertThat(service.search(new Search(""))).isSameAs(defaultClient);
    }

    @Test
    void concurrentCallKeepsItsOwnClient() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<RestHighLevelClient> first = executor.submit(() -> service.searchSlowly(new Search("a")));
        // The pause lets the worker enter its 300 ms sleep while already on a, so the b call below
        // runs entirely inside that window.
        Thread.sleep(100);
        assertThat(service.search(new Search("b"))).isSameAs(b);
        assertThat(first.get()).isSameAs(a);
        executor.shutdown();
    }
}
