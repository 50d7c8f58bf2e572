/*
 * Runs the application, looks up both services and prints one line per call: three databases
 * picked by a Long id, three picked by the dsType field and three Elasticsearch hosts picked by
 * the esType field. It then closes the context and exits with its exit code.
 */
package com.zenronix.example;

import com.zenronix.example.db.DbService;
import com.zenronix.example.search.SearchService;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * Starts with both starters, prints which database and which Elasticsearch host each call reached, then ends.
 */
@SpringBootApplication
public class ExampleApplication {

    /** The default client; Boot's Elasticsearch auto-configuration needs it to be primary. */
    @Bean
    @Primary
    public RestHighLevelClient defaultClient() {
        return new RestHighLevelClient(RestClient.builder(new HttpHost("localhost", 9200)));
    }

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        DbService db = context.getBean(DbService.class);
        SearchService search = context.getBean(SearchService.class);
        for (long id : new long[]{1, 2, 99}) {
            System.out.println("database by id " + id + ": " + db.databaseById(id));
        }
        for (String type : new String[]{"1", "2", "unknown"}) {
            // Each Request sets only the field its service reads, and the other field stays null.
            System.out.println("database by dsType " + type + ": " + db.databaseByType(new Request(type, null)));
        }
        for (String type : new String[]{"a", "b", "unknown"}) {
            System.out.println("Elasticsearch host by esType " + type + ": " + search.host(new Request(null, type)));
        }
        // SpringApplication.exit closes the context and returns the code from any exit code
        // generators, or 0 when there are none, and System.exit then ends the JVM with it.
        System.exit(SpringApplication.exit(context));
    }
}
